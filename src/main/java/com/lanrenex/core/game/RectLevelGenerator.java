/*
 * Turns one packed long into a puzzle level. The seed is unpacked into a rect count, a difficulty,
 * a move-sign option and the number that seeds a Random. generate places the rects on distinct
 * cells and draws four edge moves for each. It zeroes the edges that lie on the outer bounds, then
 * returns null if any rect is left unable to move or has a movable edge that nothing on the next
 * line answers. A layout that passes is shifted to start at cell (0,0), recolored until no
 * neighbors pass brightnessMatch, and written out as a PlayN Json object.
 */
package com.lanrenex.core.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import playn.core.Json;
import playn.core.PlayN;

/**
 * Builds a random level of rects on a cols x rows grid from a packed seed. All state lives in the
 * shared static levelObj, so calls must not overlap.
 */
public class RectLevelGenerator extends Generator{
    /**
     * One placed rect. i and j are its cell, move holds four edge entries (0 fixed, 1 or -1
     * movable with that sign), and color stays 0 until the coloring pass, which getNeighborColor
     * reads as uncolored.
     */
    private class RectObj {
        int i = 0;
        int j = 0;
        List<Integer> move = new ArrayList<Integer>();
        int color = 0;
    }
    /**
     * The level being built: the grid size, plus the rects in placement order, which is also the
     * order they are colored and written out.
     */
    private class LevelObj {
        int cols;
        int rows;
        List<RectObj> rectArr = new ArrayList<RectObj>();
    }

    /**
     * Made anew by each generate call, with the rect count packed in its seed.
     */
    static LevelObj levelObj;

    /**
     * Preallocates triCount rects.
     */
    public static void init(int triCount) {
        // LevelObj and RectObj are non-static inner classes, so this static method needs a
        // throwaway outer instance to create them; each call replaces levelObj and drops any
        // earlier rects.
        RectLevelGenerator rectLevelGenerator = new RectLevelGenerator();
        levelObj = rectLevelGenerator.new LevelObj();
        for (int i = 0; i < triCount; ++i) {
            RectObj rectObj = rectLevelGenerator.new RectObj();
            levelObj.rectArr.add(rectObj);
        }
    }

    public static Json.Object generate(long seed) {
        int triCount = unpackCount(seed);
        int difficulty = unpackDifficulty(seed);
        int movableOption = unpackMovableOption(seed);
        int seedNum = unpackSeed(seed);
        Random rng = new Random(seedNum);
        init(triCount);

        Json.Object level;
        // cols and rows are not unpacked from the seed; they come from the superclass side.
        levelObj.cols = cols; levelObj.rows = rows;

        // gi and gj track the smallest i and j over the placed rects; 1000 only has to exceed any
        // cell index so that the first rect replaces it.
        int gi = 1000; int gj = 1000;

        // Percent chance that an edge stays fixed, falling as difficulty rises: difficulty 100
        // gives 0*0.7+10 = 10, 50 gives 45, and 0 gives 80.
        int edgeStatic = (int) ((100 - difficulty) * 0.7f + 10);


        // Occupancy mask: a placed cell sets bit i + j*cols, and a draw whose bit is already set
        // is redrawn, so two rects never share a cell.
        long triUsed = 0;
        for (int t = 0; t < triCount; ++t) {
            int i = rng.nextInt(cols); int j = rng.nextInt(rows);
            while ((triUsed & (1 << (i + j * cols))) != 0) {
                i = rng.nextInt(cols);
                j = rng.nextInt(rows);
            }
            triUsed |= 1 << (i + j * cols);

            if (gi > i) gi = i;
            if (gj > j) gj = j;
            RectObj rectObj = levelObj.rectArr.get(t);
            rectObj.i = i; rectObj.j = j;

            // movable counts the non-fixed edges in the current draw; all four edges are redrawn
            // until it is non-zero, so each rect leaves with at least one movable edge.
            int movable = 0;
            while (movable == 0) {
                // The list is cleared so that each redraw gives the rect's four edges anew.
                rectObj.move.clear();
                // Fills move indices 0 to 3 in order; an edge is fixed when r < edgeStatic, e.g.
                // edgeStatic 45 fixes it for r = 0..44.
                for (int s = 4; s > 0; --s) {
                    int r = rng.nextInt(100);
                    if (edgeStatic > r)
                        rectObj.move.add(0);
                    else {
                        // Option 0 gives every movable edge 1, option 1 gives -1, and any other
                        // value flips a coin per edge.
                        if (movableOption == 0) {
                            rectObj.move.add(1);
                            ++movable;
                        }else if (movableOption == 1) {
                            rectObj.move.add(-1);
                            ++movable;
                        }else {
                            if (rng.nextBoolean()) {
                                rectObj.move.add(1);
                                ++movable;
                            }else {
                                rectObj.move.add(-1);
                                ++movable;
                            }
                        }
                    }
                }
            }

        }

        // Bounding box of the placed rects, with minrow/maxrow taken over i and mincol/maxcol over
        // j.
        int minrow = 1000; int mincol = 1000; int maxrow = -1; int maxcol = -1;

        for (int t2 = 0; t2 < levelObj.rectArr.size(); ++t2) {
            int i = levelObj.rectArr.get(t2).i;
            int j = levelObj.rectArr.get(t2).j;

            if (minrow > i)
                minrow = i;
            if (mincol > j)
                mincol = j;
            if (maxrow < i)
                maxrow = i;
            if (maxcol < j)
                maxcol = j;
        }
        // One bit per edge, indexed like the move list: 0 = min j, 1 = max i, 2 = max j, 3 = min i
        int checkmap = 0b1111;

        for (int t3 = 0; t3 < levelObj.rectArr.size(); ++t3) {
            List<Integer> move = levelObj.rectArr.get(t3).move;
            // Each rect starts with all four edges eligible. An edge on the bounding box is zeroed
            // and its bit cleared, since no rect lies beyond it to answer it.
            int checkmap2 = checkmap;
            int i = levelObj.rectArr.get(t3).i;
            int j = levelObj.rectArr.get(t3).j;

            if (minrow == i) {
                move.set(3, 0);
                checkmap2 &= ~(0b1000);
            }
            if (maxrow == i) {
                move.set(1, 0);
                checkmap2 &= ~(0b0010);
            }
            if (mincol == j) {
                move.set(0, 0);
                checkmap2 &= ~(0b0001);
            }
            if (maxcol == j) {
                move.set(2, 0);
                checkmap2 &= ~(0b0100);
            }
            boolean allZero = true;
            // For m = 0 or 2 the neighbor line is j-1 or j+1 (j + m - 1), and mLoc = 2-m picks the
            // facing edge 2 or 0; for m = 1 or 3 it is i+1 or i-1, with facing edge 3 or 1.
            for (int m = 3; m >= 0; --m) {
                boolean enableSwipe = false;
                if ((checkmap2 & (1 << m)) != 0 && move.get(m) != 0) {
                    if (m % 2 == 0) {
                        int mLoc = 2-m;
                        enableSwipe |= findOppositeMovable(levelObj.rectArr, i, j + m - 1, true, mLoc, move.get(m));
                        enableSwipe |= findOppositeMovable(levelObj.rectArr, i, j, true, m, -move.get(m));
                        enableSwipe &= findOppositeRect(levelObj.rectArr, i, j + m - 1, true);
                    }
                    else {
                        int mLoc = 4-m;
                        enableSwipe |= findOppositeMovable(levelObj.rectArr, i + 2 - m, j, false, mLoc, move.get(m));
                        enableSwipe |= findOppositeMovable(levelObj.rectArr, i, j, false, m, -move.get(m));
                        enableSwipe &= findOppositeRect(levelObj.rectArr, i + 2 - m, j, false);
                    }

                    // One unanswered edge rejects the whole level; levelObj is left as it is until
                    // the next init replaces it.
                    if (enableSwipe == false)
                        return null;
                    allZero = false;
                }
            }
            // allZero stays true only when no edge was both eligible and non-zero, so a rect that
            // cannot move at all also rejects the level.
            if (allZero == true) {
                level = null;
                return level;
            }
        }

        // Shift to origin once every rect is checked, so the checks compare unshifted positions.
        for (RectObj rectObj : levelObj.rectArr) {
            // Example: with gi = 2 and gj = 1, a rect at (3, 4) is written as (1, 3).
            rectObj.i -= gi;
            rectObj.j -= gj;
        }

        List<Integer> flatcol = Generator.getFlatColorPack(rng);
        // fci starts at a random palette index and steps cyclically for each rect with no colored
        // neighbor; with 5 colors, fci = 4 steps to 0.
        int fci = rng.nextInt(flatcol.size());
        int fc = flatcol.get(fci);

        for (int t4 = 0; t4 < levelObj.rectArr.size(); ++t4) {
            int i = levelObj.rectArr.get(t4).i;
            int j = levelObj.rectArr.get(t4).j;
            // A rect next to an already colored rect takes getNextColor of the first such neighbor
            // in list order; 0 means none is colored yet.
            int nc = getNeighborColor(levelObj.rectArr, i, j);
            if (nc == 0) {
                fci = (fci + 1) % flatcol.size();
                fc = flatcol.get(fci);
                nc = fc;
            }
            levelObj.rectArr.get(t4).color = nc;

        }

        boolean colorful = false;
        // Each hit recolors one rect with getNextColor in a random direction and restarts the scan
        // from the first rect; the loop exits only after a full pass with no match.
        while (!colorful) {
            colorful = true;
            for (int p = 0; p < levelObj.rectArr.size(); ++p) {
                int i = levelObj.rectArr.get(p).i;
                int j = levelObj.rectArr.get(p).j;
                int c = levelObj.rectArr.get(p).color;
                if (matchWithNeighborColor(levelObj.rectArr, i, j, c)) {
                    int nc = getNextColor(c, rng.nextBoolean());
                    levelObj.rectArr.get(p).color = nc;
                    colorful = false;
                    break;
                }
            }
        }

        // The output mirrors levelObj after the shift, and each move array keeps its four entries
        // in edge order 0 to 3.
        level = PlayN.json().createObject();

        Json.Array rectsJson = PlayN.json().createArray();
        level.put("cols", levelObj.cols);
        level.put("rows", levelObj.rows);
        for (RectObj rectObj : levelObj.rectArr) {
            Json.Object rectJson = PlayN.json().createObject();

            rectJson.put("i", rectObj.i);
            rectJson.put("j", rectObj.j);

            rectJson.put("color", rectObj.color);

            Json.Array moveJson = PlayN.json().createArray();
            for (Integer elem:rectObj.move) {
                moveJson.add(elem);
            }

            rectJson.put("move", moveJson);

            rectsJson.add(rectJson);
        }
        level.put("rects", rectsJson);

        return level;
    }

    /**
     * True when a rect directly left, right, above or below cell (gi, gj) has a color that passes
     * brightnessMatch with c. The cell itself is never compared, since every test needs an offset
     * of one.
     */
    private static boolean matchWithNeighborColor(List<RectObj> rectArr, int gi, int gj, int c) {
        boolean match = false;
        for (int t = 0; t < rectArr.size(); ++t) {
            int i = rectArr.get(t).i;
            int j = rectArr.get(t).j;

            if (brightnessMatch(rectArr.get(t).color, c)) {
                if (i+1 == gi && j == gj)
                    return true;
                if (i-1 == gi && j == gj)
                    return true;
                if (i == gi && j-1 == gj)
                    return true;
                if (i == gi && j+1 == gj)
                    return true;
            }
        }
        return match;
    }

    /**
     * Returns getNextColor(color, true) for the first 4-neighbor in list order whose color is
     * non-zero, or 0 when there is none.
     */
    private static int getNeighborColor(List<RectObj> rectArr, int gi, int gj) {
        int nc = 0;
        for (int t = 0; t < rectArr.size(); ++t) {
            int i = rectArr.get(t).i;
            int j = rectArr.get(t).j;
            int c = rectArr.get(t).color;
            if (c != 0) {
                if (i+1 == gi && j == gj) {
                    nc = getNextColor(c, true);
                    return nc;
                }
                if (i-1 == gi && j == gj) {
                    nc = getNextColor(c, true);
                    return nc;
                }
                if (i == gi && j-1 == gj) {
                    nc = getNextColor(c, true);
                    return nc;
                }
                if (i == gi && j+1 == gj) {
                    nc = getNextColor(c, true);
                    return nc;
                }
            }
        }
        return nc;
    }

    /**
     * Compares one coordinate only: with xSwipe any rect whose j equals gj counts, otherwise any
     * rect whose i equals gi, so gi or gj goes unused.
     */
    private static boolean findOppositeRect(List<RectObj> rectArr, int gi, int gj, boolean xSwipe) {
        boolean result = false;
        for (int t = 0; t < rectArr.size(); ++t) {
            int i = rectArr.get(t).i;
            int j = rectArr.get(t).j;

            if (xSwipe) {
                if (j == gj) return true;

            }else {
                if (i == gi) return true;
            }
        }
        return result;
    }

    /**
     * Like findOppositeRect, except the rect found must also have move[mLoc] equal to dir; mLoc
     * must be 0 to 3, since each move list holds four entries.
     */
    private static boolean findOppositeMovable(List<RectObj> rectArr, int gi, int gj, boolean xSwipe, int mLoc, int dir) {
        boolean result = false;
        for (int t = 0; t < rectArr.size(); ++t) {
            int i = rectArr.get(t).i;
            int j = rectArr.get(t).j;
            List<Integer> move = rectArr.get(t).move;

            if (xSwipe) {
                if (j == gj && move.get(mLoc) == dir) return true;

            }else {
                if (i == gi && move.get(mLoc) == dir) return true;
            }
        }
        return result;
    }
}
