/*
 * Builds a pie level from one packed long by unpacking the pie count, difficulty, movable option
 * and random seed. Each pie then gets a distinct ring position, two edge values (0 static, 1 or -1
 * movable) and a colour. The layout is rejected with null when a movable edge has no matching edge
 * on the neighbouring pie, so callers retry with other seeds. An accepted layout is returned as
 * JSON with a "pies" array whose entries hold "i", "color" and a two-entry "move". Working data
 * lives in the static levelObj, which init rebuilds on every call.
 */
package com.lanrenex.core.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.Json;
import playn.core.PlayN;

public class PieLevelGenerator extends Generator {
	private class PieObj {
		int i = 0;
		List<Integer> move = new ArrayList<Integer>();
		int color = 0;
	}
	private class LevelObj {
		List<PieObj> pieArr = new ArrayList<PieObj>();
	}
	/**
	 * Shared static state, sized by generate() to the pie count packed in its seed.
	 */
	static LevelObj levelObj;
	
	/**
	 * Replaces levelObj with triCount fresh pies at position 0 with colour 0, which the colouring
	 * steps treat as uncoloured.
	 */
	public static void init(int triCount) {
		PieLevelGenerator self = new PieLevelGenerator();
		
		levelObj = self.new LevelObj();
		
		for(int pieIndex = 0; pieIndex < triCount; pieIndex++) {
			PieObj triObj = self.new PieObj();
			levelObj.pieArr.add(triObj);
		}
	}
	public static Json.Object generate(long packedSeed) {
		int pieCount = unpackCount(packedSeed);
		int difficulty = unpackDifficulty(packedSeed);
		int movableOption = unpackMovableOption(packedSeed);
		int randomSeed = unpackSeed(packedSeed);
		init(pieCount);
		
		Random pr = new Random(randomSeed);
		
		long positionTable = 0;
		for(int pieIndex = 0; pieIndex < pieCount; pieIndex++) {
			// Bit i of positionTable marks position i as taken, and draws repeat until a free slot
			// comes up, so each pie gets a distinct position from 0 to pieCount-1.
			int i = pr.nextInt(pieCount);
			while((1<<i & positionTable)!=0) i = pr.nextInt(pieCount); //occupied position
			positionTable |= 1<<i;
			
			PieObj pieObj = levelObj.pieArr.get(pieIndex);
			pieObj.i = i;
			
			// Percent chance that an edge stays static: difficulty 0 gives 80, difficulty 99 gives
			// 10 (10.7 truncated), so higher difficulty yields more movable edges.
			int staticEdgeChance = (int)((100-difficulty)*0.7f+10);
			
			int movables = 0;
			// Both edges are rolled again until at least one is movable.
			while(movables == 0) {
				pieObj.move.clear();
				int moveCount = 2;
				while(moveCount-- > 0) {
					int moveRandomNumber = pr.nextInt(100);
					if (staticEdgeChance > moveRandomNumber) {
						pieObj.move.add(0);
					} else {
						// Option 0 makes every movable edge 1 and option 1 makes it -1; any other
						// value picks either one at random.
						if (movableOption == 0) { pieObj.move.add(1); movables++; }
						else if (movableOption == 1) { pieObj.move.add(-1); movables++; }
						else { //both directions
							if (pr.nextBoolean()) { pieObj.move.add(1); movables++; }
							else { pieObj.move.add(-1); movables++; }
						}
					}
				}
			}
		}
		
		//check if puzzle valid
		int size = levelObj.pieArr.size();
		for(int index = 0; index < size; index++) {
			List<Integer> movableRaysObj = levelObj.pieArr.get(index).move;
			int i = levelObj.pieArr.get(index).i;
			
			boolean empty = true;
			for(int edgeInd = 1; edgeInd >= 0; edgeInd--) {
				boolean valid = false;
				// Edge 0 faces position i-1, wrapped so that position 0 faces size-1, and must
				// meet that pie's edge 1 with the same value; edge 1 faces i+1 and must meet its
				// edge 0. For example, a pie at 2 with move [0, 1] needs the pie at 3 to have
				// move[0] equal to 1.
				if (movableRaysObj.get(edgeInd) != 0) {
					if (edgeInd == 0) {
						int modI = ((i-1)%size+size)%size;
						valid |= findOppositeMovable(levelObj.pieArr, modI, 1-edgeInd, movableRaysObj.get(edgeInd));
					} else {
						valid |= findOppositeMovable(levelObj.pieArr, (i+1)%size, 1-edgeInd, movableRaysObj.get(edgeInd));
					}
					if (!valid) return null;
					
					empty = false;
				}
			}
			if (empty) return null;
			
		}
		
		List<Integer> colorList = getFlatColorPack(pr);
		int colorInd = pr.nextInt(colorList.size());
		int color = colorList.get(colorInd);
		
		//add colors
		for(int index = 0; index < levelObj.pieArr.size(); index++) {
			int i = levelObj.pieArr.get(index).i;
			// A pie next to an already coloured one takes the colour after that neighbour's;
			// otherwise it takes the next colour in the pack, cycling from a random start.
			int ncolor = getNeighborColor(levelObj.pieArr, i);
			if (ncolor == 0) {
				//get next color from list
				colorInd = (colorInd+1)%colorList.size();
				ncolor = colorList.get(colorInd);
			}
			levelObj.pieArr.get(index).color = ncolor;
		}
		
		//check colors
		boolean colorsValid = false;
		// When a pie's colour brightness-matches a neighbour, it is shifted one step in a random
		// direction and the scan restarts from the first pie.
		while(!colorsValid) {
			colorsValid = true;
			for(int index = 0; index < levelObj.pieArr.size(); index++) {
				int i = levelObj.pieArr.get(index).i;
				int pieColor = levelObj.pieArr.get(index).color;
				
				if (matchWithNeighborColor(levelObj.pieArr, i, pieColor)) {
					int nextColor = getNextColor(pieColor, pr.nextBoolean());
					levelObj.pieArr.get(index).color = nextColor;
					colorsValid = false;
					break;
				}
			}
		}
		
		//output json
		Json.Object levelJson = PlayN.json().createObject();
		Json.Array pieJsonArr = PlayN.json().createArray();
		for(PieObj pie : levelObj.pieArr) {
			Json.Object pieObj = PlayN.json().createObject();
			pieObj.put("i", pie.i);
			pieObj.put("color", pie.color);
			
			Json.Array moveArr = PlayN.json().createArray();
			for(Integer move : pie.move) {
				moveArr.add(move);
			}
			pieObj.put("move", moveArr);
			
			pieJsonArr.add(pieObj);
		}
		levelJson.put("pies", pieJsonArr);
		
		return levelJson;
	}
	
	/**
	 * Neighbours are found by ring position, not list index, and each pie adjacent to position i
	 * is compared with pieColor by brightness.
	 */
	private static boolean matchWithNeighborColor(List<PieObj> pieArr, int i, int pieColor) {
		 for(int index = 0; index < pieArr.size(); index++) {
			int ii = pieArr.get(index).i;
			int nextI = (ii+1)%pieArr.size();
			int prevI = ((ii-1)%pieArr.size()+pieArr.size())%pieArr.size();
			
			if (brightnessMatch(pieArr.get(index).color, pieColor)) {
				if (nextI == i || prevI == i) {
					return true;
				}
			}
		}
		return false;
	}
	private static int getNeighborColor(List<PieObj> pieArr, int i) {
		 for(int index = 0; index < pieArr.size(); index++) {
			int ii = pieArr.get(index).i;
			int nextI = (ii+1)%pieArr.size();
			int prevI = ((ii-1)%pieArr.size()+pieArr.size())%pieArr.size();
			
			if (nextI == i || prevI == i) {
				if (pieArr.get(index).color != 0) {
					return getNextColor(pieArr.get(index).color, true);
				}
			}
		}
		// 0 means no neighbour has a colour yet, because 0 is the initial PieObj colour.
		return 0;
	}
	private static boolean findOppositeMovable(List<PieObj> pieArr, int i, int edgeInd, int movable) {
		for(int index = 0; index < pieArr.size(); index++) {
			List<Integer> movableRaysObj = pieArr.get(index).move;
			int ii = pieArr.get(index).i;
			if (ii == i) {
				// Compares the exact edge value of the pie at position i, so a movable edge needs
				// the same direction on the other side.
				if (movableRaysObj.get(edgeInd) == movable) return true;
			}
		}
		return false;
	}
}
