/*
 * Builds a random puzzle level of triangles on a cols×rows grid from one packed seed and returns
 * it as a PlayN JSON object, or null when the draw fails its checks. generate first calls init to
 * rebuild the shared static levelObj. It then places tris on free cells, draws each tri's three
 * edge moves, freezes edges that face out of the bounding box, and rejects the level if any moving
 * edge lacks a partner. Last, it colors the tris so that no two edge neighbors match under
 * brightnessMatch. The find* and color helpers answer these questions by scanning the whole tri
 * list, with cell parity (i+j) deciding which neighbors share an edge.
 */
package com.lanrenex.core.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.Json;
import playn.core.PlayN;

public class TriLevelGenerator extends Generator {	
	/**
	 * Shared by every method here; each generate call replaces it through init, so its contents
	 * only describe the most recent level.
	 */
	static LevelObj levelObj;

	/**
	 * generate runs it with the count packed into its seed, so each level starts from fresh tris.
	 */
	public static void init(int triCount) {
	    // LevelObj and TriObj are inner, non-static classes, so an enclosing instance is needed to
	    // create them with self.new.
	    TriLevelGenerator self = new TriLevelGenerator();
	    // init phase, create list of tri objects since triCount it's known
        levelObj = self.new LevelObj();
        for(int index=0; index < triCount; index++) {
            TriObj triObj = self.new TriObj();        
            levelObj.triArr.add(triObj);
        }
	}

	/**
	 * Returns null when fewer than three tris are drawn, when a tri ends with no moving edge, or
	 * when a moving edge has no partner. All draws come from one Random seeded from packedSeed, so
	 * the same packed value gives the same level.
	 */
	public static Json.Object generate(long packedSeed){
	    // Extract parameters
	    int triCount = unpackCount(packedSeed);
	    int difficulty = unpackDifficulty(packedSeed);
	    int movableOption = unpackMovableOption(packedSeed);
	    int randomSeed = unpackSeed(packedSeed);
	    init(triCount);
	    
	    // Create random object
	    Random random = new Random(randomSeed);   
	    // Percent chance that an edge stays static, so easier levels freeze more edges: difficulty
	    // 50 gives 50*0.7+10 = 45, difficulty 0 gives 80, difficulty 100 gives 10.
	    int staticEdgeChance = (int)( (100-difficulty)*0.7f + 10);
	    
	    // Bit mask of taken cells, one bit at index i + cols*j; for example, cell (2,1) on 5
	    // columns uses bit 7.
	    long positionTable = 0;
	    levelObj.cols = cols;
	    levelObj.rows = rows;
	    for(int a=0; a < triCount; a++) {
	        // Search a random position that is free
	        int i = random.nextInt(cols);
	        int j = random.nextInt(rows);
	        // Redraws until an empty cell comes up, so no two tris share a cell; the loop only
	        // ends while a free cell remains.
	        while( (1 << ( i + cols*j ) & positionTable) != 0 ){
	            i = random.nextInt(cols);
	            j = random.nextInt(rows);
	        }
	        positionTable |= (1 << ( i + cols*j ));
	        // Assign the position
	        TriObj triObj = levelObj.triArr.get(a);
	        triObj.i = i;
	        triObj.j = j;
	        boolean flagMovable = false;
	        // Redraws all three edges until at least one moves, since a single pass may leave all
	        // three static.
	        while( flagMovable == false ){    
	            // Fill the moving edges, clear array first
	            triObj.move.clear();
	            for(int edge=3; edge > 0; edge--){
	                int edgeRdValue = random.nextInt(100) ;
	                // nextInt(100) gives 0..99, so an edge is static with probability
	                // staticEdgeChance/100. Otherwise movableOption 0 forces direction 1, option 1
	                // forces -1, and any other value picks either at random.
	                if( staticEdgeChance > edgeRdValue){
	                    triObj.move.add(0);
	                } else {
	                    if( movableOption == 0){
	                        triObj.move.add(1);
	                        flagMovable = true;
	                    } else if( movableOption == 1){
	                        triObj.move.add(-1);
	                        flagMovable = true;
	                    } else {
	                        if( random.nextBoolean() ){
	                            triObj.move.add(1);
	                            flagMovable = true;
	                        } else {
	                            triObj.move.add(-1);
	                            flagMovable = true;
	                        }
	                    }
	                }
	            }
	        }
	    }
	    
	    // At least 3 tris are needed
	    if( levelObj.triArr.size()  < 3){
	        return null;
	    }
	    
        // Find boundary tris
        int minI = 1000;
        int minJ = 1000;
        int maxI = -1;
        int maxJ = -1;
        for( int ind = 0; ind < levelObj.triArr.size(); ind++) {
            int i = levelObj.triArr.get(ind).i;
            int j = levelObj.triArr.get(ind).j;
            if( minI > i ){ minI = i;}
            if( minJ > j ){ minJ = j;}
            if( maxI < i ){ maxI = i;}
            if( maxJ < j ){ maxJ = j;}
        }
        // Make the outer edges of boundary tris static
	    for( int ind = 0; ind < levelObj.triArr.size(); ind++) {
	        int i = levelObj.triArr.get(ind).i;
	        int j = levelObj.triArr.get(ind).j;
	        // knowing if is a even narrow tile
	        boolean even;
	        // Even (i+j) marks an upward cell: (3,1) sums to 4 and points up, while (2,1) sums to
	        // 3 and points down, so neighbors in a row alternate.
	        if( (i + j) % 2 == 0){
	            even = true; // even = ^ , not even = v
	        } else {
	            even = false;
	        }	        
	        // check the 3 edges
            if( minI == i ){
                int edgeInd = even ? 2 : 0; // a-slope
                levelObj.triArr.get(ind).move.set(edgeInd, 0);
            }
            if( maxI == i ){
                int edgeInd = even ? 0 : 2; // a-slope
                levelObj.triArr.get(ind).move.set(edgeInd, 0);
            }
            // Horizontal edge 1 faces row j-1 for a downward tri and row j+1 for an upward one, so
            // only downward tris in the lowest row and upward tris in the highest row get it
            // frozen.
            if( minJ == j && even == false ){
                int edgeInd = 1; // horizontal
                levelObj.triArr.get(ind).move.set(edgeInd, 0);
            }
	        if( maxJ == j && even == true){
	            int edgeInd = 1; // horizontal
	            levelObj.triArr.get(ind).move.set(edgeInd, 0);
	        }      
	    }
	    
	    // Check that every moving edge has something to collide with
	    List<TriObj> triArr = levelObj.triArr;
	    for( int ind = 0; ind < levelObj.triArr.size(); ind++) {
	        // Prepare the all data needed
	        List<Integer> movableRaysObj = levelObj.triArr.get(ind).move;
	        int i = levelObj.triArr.get(ind).i;
	        int j = levelObj.triArr.get(ind).j;
	        
            boolean even;
            if( (i + j) % 2 == 0){
                even = true; // even = ^ , not even = v
            } else {
                even = false;
            }

            // Analize each ray projection of moving rays only
            boolean flag = true;
            boolean empty = true;
            // A moving edge has a partner in one of two cases: a tri of the other parity on the
            // line across moves the same way, or a tri of the same parity on this tri's own line
            // moves the opposite way. A tri must also exist on the line across. The tri itself
            // never counts, since its own value cannot equal its negated direction.
            for( int edgeInd = 2; edgeInd >= 0; edgeInd--) {	            
	            // All tris must have at lest one move, to avoid circular logic
                boolean rayPathValid = false;
	            if( movableRaysObj.get(edgeInd) != 0){
	                if( edgeInd == 1){
	                    // Only if there is a opposite one to collide with
	                    int jj = j + ( even ? 1 : -1);
	                    rayPathValid |= findOppositeMovable( triArr, i, jj, edgeInd, !even, movableRaysObj.get(edgeInd));
	                    rayPathValid |= findOppositeMovable( triArr, i, j, edgeInd, even, -movableRaysObj.get(edgeInd));
	                    // Only if there is a opposite tile to collide with
	                    rayPathValid &= findOppositeTri( triArr, i, jj, edgeInd);
	                } else if ( edgeInd == 0){
	                    // Edge 0 of an upward tri at (2,2) looks across from ii=3, along the
	                    // diagonal through (3,2) where i-j stays 1, such as (4,3).
	                    int ii = i + (even ? 1 : -1);
                        rayPathValid |= findOppositeAslopeMovable( triArr, ii, j, edgeInd, !even, movableRaysObj.get(edgeInd));
                        rayPathValid |= findOppositeAslopeMovable( triArr, i, j, edgeInd, even, -movableRaysObj.get(edgeInd));
                        // Only if there is a opposite tile to collide with
                        rayPathValid &= findOppositeAslopeTri( triArr, ii, j, edgeInd);
	                } else { // must be 2
	                    // Edge 2 uses the other diagonal, where i+j stays constant, starting one
	                    // column the opposite way.
	                    int ii = i + (even ? -1 : 1 );
                        rayPathValid |= findOppositeAslopeMovable( triArr, ii, j, edgeInd, !even, movableRaysObj.get(edgeInd));
                        rayPathValid |= findOppositeAslopeMovable( triArr, i, j, edgeInd, even, -movableRaysObj.get(edgeInd));
                        // Only if there is a opposite tile to collide with
                        rayPathValid &= findOppositeAslopeTri( triArr, ii, j, edgeInd);
	                }
                    if( rayPathValid == false){
                        flag = false;
                        break;
                    }
                    empty = false;
	            }
	        }
            // empty is still true when the boundary step froze every edge that had been drawn as
            // moving.
            if( flag == false || empty){
                return null;
            }
        }

	    // Fill palette options
	    List<Integer> colorList = getFlatColorPack(random);
	    int colorInd = random.nextInt(colorList.size());
	    colorList.get(colorInd);
	    int color;
	    for( int ind = 0; ind < levelObj.triArr.size(); ind++) {
            int i = levelObj.triArr.get(ind).i;
            int j = levelObj.triArr.get(ind).j;
            boolean even;
            if( (i + j) % 2 == 0){
                even = true; // even = ^ , not even = v
            } else {
                even = false;
            }
            int ncolor = getNeighborColor( triArr, i, j, even);
            // With no colored neighbor, the tri takes the next palette entry cyclically; with 4
            // colors and colorInd 3, it gets index 0.
            if( ncolor == 0 ){
                colorInd = (colorInd+1)%colorList.size();
                color = colorList.get(colorInd);
            } else {
                color = ncolor; 
            }
	        levelObj.triArr.get(ind).color = color;
	    }
	    
	    // Resolve palette conflicts
	    boolean goodLevel = false;
	    // Recolors the first tri found matching a neighbor by brightness, then rescans from the
	    // start; the loop ends only when a full pass finds no match.
	    while( goodLevel == false ){
	        goodLevel = true;
	        for( int ind = 0; ind < levelObj.triArr.size(); ind++) {
                int i = levelObj.triArr.get(ind).i;
                int j = levelObj.triArr.get(ind).j;
                int triColor = levelObj.triArr.get(ind).color;
                boolean even;
                if( (i + j) % 2 == 0){
                    even = true; // even = ^ , not even = v
                } else {
                    even = false;
                }
                if( matchWithNeighborColor(triArr, i, j, even, triColor) ){
                    color = getNextColor( triColor, random.nextBoolean());
                    levelObj.triArr.get(ind).color = color;
                    goodLevel = false;
                    break;
                }
            }	        
	    }

	    
        // Transform levelObj into a json object based only on use data: cols,rows,tris = i,j@move[]@color
	    Json.Object levelObj_J = PlayN.json().createObject();
	    Json.Array triArr_J = PlayN.json().createArray();
	    levelObj_J.put("cols", levelObj.cols);
	    levelObj_J.put("rows", levelObj.rows);        
        for( TriObj tri: levelObj.triArr ){
            Json.Object triObj = PlayN.json().createObject();
            triObj.put("i", tri.i);
            triObj.put("j", tri.j);
            triObj.put("color", tri.color);            
            Json.Array moveArr = PlayN.json().createArray();
            for( Integer integer: tri.move ){
                moveArr.add(integer.intValue());
            }
            triObj.put("move", moveArr);
            triArr_J.add(triObj);
        }        
        levelObj_J.put("tris", triArr_J);
        return levelObj_J;
	    
	}

    /**
     * True when any tri sharing an edge with cell (i,j) has a color that brightnessMatch pairs
     * with triColor. Neighbors are the cells on either side in the row, plus row j+1 for an upward
     * cell or row j-1 for a downward one; the cell itself never fits these offsets.
     */
    private static boolean matchWithNeighborColor(List<TriObj> triArr, int i, int j, boolean even, int triColor) {
        for( int ind = 0; ind < triArr.size(); ind++) {
            int ii = triArr.get(ind).i;
            int jj = triArr.get(ind).j;
            
            if( Generator.brightnessMatch( triArr.get(ind).color, triColor ) ){
                if( even ){
                    // Search left
                    if( ii+1 == i && jj == j ){
                        return true;
                    }
                    // Search right
                    if( ii-1 == i && jj == j ){
                        return true;
                    }
                    // Search across the horizontal edge
                    if( ii == i && jj-1 == j ){
                        return true;
                    }
                } else {
                    // Search left
                    if( ii+1 == i && jj == j ){
                        return true;
                    }
                    // Search right
                    if( ii-1 == i && jj == j ){
                        return true;
                    }
                    // Search across the horizontal edge
                    if( ii == i && jj+1 == j ){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns getNextColor of the first colored edge neighbor found in list order, using the same
     * neighbor offsets as matchWithNeighborColor, or 0 when no neighbor is colored yet.
     */
    private static int getNeighborColor(List<TriObj> triArr, int i, int j, boolean even) {
        for( int ind = 0; ind < triArr.size(); ind++) {
            int ii = triArr.get(ind).i;
            int jj = triArr.get(ind).j;
            int color = triArr.get(ind).color;
            
            if( color != 0 ){
                if( even ){
                    // Search left
                    if( ii+1 == i && jj == j ){
                        return getNextColor(color, true);
                    }
                    // Search right
                    if( ii-1 == i && jj == j ){
                        return getNextColor(color, true);
                    }
                    // Search across the horizontal edge
                    if( ii == i && jj-1 == j ){
                        return getNextColor(color, true);
                    }
                } else {
                    // Search left
                    if( ii+1 == i && jj == j ){
                        return getNextColor(color, true);
                    }
                    // Search right
                    if( ii-1 == i && jj == j ){
                        return getNextColor(color, true);
                    }
                    // Search across the horizontal edge
                    if( ii == i && jj+1 == j ){
                        return getNextColor(color, true);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * True when any tri lies on the line through (i,j) used by edge movableInd: i-j stays constant
     * for edge 0 and i+j for edge 2. Any other index gives false.
     */
    private static boolean findOppositeAslopeTri(List<TriObj> triArr, int i, int j, int movableInd) {
        for( int ind = 0; ind < triArr.size(); ind++) {
            int ii = triArr.get(ind).i;
            int jj = triArr.get(ind).j;

            if( movableInd == 0){
                if( ii-i == jj-j){
                    return true;
                }
            } else if( movableInd == 2){
                if( i-ii == jj-j){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Uses the same lines as findOppositeAslopeTri, but counts only tris of parity searchEven
     * whose edge movableInd holds moveDirection; it returns false on a miss.
     */
    private static boolean findOppositeAslopeMovable(List<TriObj> triArr, int i, int j, int movableInd, boolean searchEven, int moveDirection) {
        boolean result = false;
        for( int ind = 0; ind < triArr.size(); ind++) {
            List<Integer> movableRaysObj = triArr.get(ind).move;
            int ii = triArr.get(ind).i;
            int jj = triArr.get(ind).j;

            boolean even;
            if( (ii + jj) % 2 == 0){
                even = true; // even = ^ , not even = v
            } else {
                even = false;
            }
            // Only search tris of one type only
            if( even != searchEven){
                continue;
            }
   
            if( movableInd == 0){
                if( ii-i == jj-j && movableRaysObj.get(movableInd) == moveDirection){
                    return true;
                }
            } else if( movableInd == 2){
                if( i-ii == jj-j && movableRaysObj.get(movableInd) == moveDirection){
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * True when any tri sits in row j and movableInd is 1; the column is not compared, so a tri
     * anywhere in that row counts.
     */
    private static boolean findOppositeTri(List<TriObj> triArr, int i, int j, int movableInd) {
        for( int ind = 0; ind < triArr.size(); ind++) {
            int jj = triArr.get(ind).j;

            if( movableInd == 1 && jj == j){
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Row version of findOppositeAslopeMovable: true when a tri of parity searchEven in row j has
	 * edge 1 equal to moveDirection, whatever its column.
	 */
	private static boolean findOppositeMovable(List<TriObj> triArr, int i, int j, int movableInd, boolean searchEven, int moveDirection) {
	    boolean result = false;
	    for( int ind = 0; ind < triArr.size(); ind++) {
            List<Integer> movableRaysObj = triArr.get(ind).move;
            int ii = triArr.get(ind).i;
            int jj = triArr.get(ind).j;
            
            boolean even;
            if( (ii + jj) % 2 == 0){
                even = true; // even = ^ , not even = v
            } else {
                even = false;
            }
            // Only search tris of one type only
            if( even != searchEven){
                continue;
            }
            if( movableInd == 1 && jj == j && movableRaysObj.get(movableInd) == moveDirection){
                return true;
            }
        }
        return result;
    }

    /**
     * Holds one level: the grid size taken from cols and rows, and the tris in creation order.
     */
    private class LevelObj {
	    int cols;
        int rows;	    
	    List<TriObj> triArr = new ArrayList<TriObj>();
	}

	/**
	 * Holds a tri's cell, its three edge moves indexed 0 to 2 with edge 1 horizontal, and its
	 * color, where 0 means unassigned.
	 */
	private class TriObj {
	    int i = 0;
	    int j = 0;
	    List<Integer> move = new ArrayList<Integer>(); // 0: static edge, otherwise move direction
	    int color = 0;
	}
}
