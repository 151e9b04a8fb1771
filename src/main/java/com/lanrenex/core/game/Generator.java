/*
 * Holds the static grid size and colour-palette state used to build levels. setGrid stores the
 * column and row counts that the three-argument pack reads to size the triangle count, so it must
 * run before that pack. pack and the unpack methods round-trip a count, difficulty, movable option
 * and seed through one long. The colour helpers convert RGB ints to HSB to step or compare
 * brightness. getFlatColorPack records which of four palettes it drew so that getCurrentColorPack
 * can return the same palette later.
 */
package com.lanrenex.core.game;

import com.lanrenex.core.util.MyColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Generator {

    public static void setGrid(int newCols, int newRows) {
        cols = newCols;
        rows = newRows;
    }

    /**
     * Packs the settings of a level into a long.
     * Upper 32 bits: triangle count shifted left by 12, combined with
     * difficulty + movableOption * 100 in the lowest 12 bits.
     * Lower 32 bits: seed
     */
    public static long pack(int difficulty, int movableOption, long seed) {
    	// With an 8x6 grid and difficulty 50 the max is 48 and 48*50/100 = 24, which is then
    	// clamped to the range 2 to 48; if setGrid was never called the max is 0, and the final
    	// Math.min yields 0 despite the minimum of 2.
    	int maxTrisCount = cols * rows;
    	int minTrisCount = 2;
        int triCount = maxTrisCount * difficulty / 100;
        triCount = Math.max(minTrisCount, triCount);
        return pack(Math.min(maxTrisCount, triCount), difficulty, movableOption, seed);
    }


    public static long pack(int count, int difficulty, int movableOption, long seed) {
        // Difficulty sits in the two low decimal digits and the option in the hundreds, so
        // unpacking relies on difficulty staying below 100; count sits above bit 12. Example:
        // count 24, difficulty 50 and option 1 give 150 | 98304 = 98454 in the upper half.
        int packedDifficulty = difficulty + movableOption*100;
        long xPacked = ((long) (packedDifficulty | (count << 12))) << 32;
        // Only the low 32 bits of the seed are kept; unpackSeed returns them as an int.
        long yPacked = seed & 0xFFFFFFFFL;
        return xPacked | yPacked;
    }

    public static int unpackCount(long packed) {
        int packedDifficulty = (int) (packed >> 32);
        // The shift drops the 12-bit difficulty field, so 98454 >> 12 gives back 24.
        return packedDifficulty >> 12;
    }

    public static int unpackDifficulty(long packed) {
        int packedDifficulty = (int) (packed >> 32) & 0x00000fff;
        // Masking keeps the 12-bit field, so 150 % 100 gives back 50.
        return packedDifficulty % 100;
    }

    public static int unpackMovableOption(long packed) {
        int packedDifficulty = (int) (packed >> 32) & 0x00000fff;
        // With the same field, 150 / 100 floors to option 1.
        return (int) Math.floor( (float) packedDifficulty / 100);
    }

    public static int unpackSeed(long packed) {
        return (int) (packed & 0xffffffffL);
    }


    /**
     * @param increase lighter
     */
    public static int getNextColor(int color, boolean increase) {
        // Channels are read from the low 24 bits, so the alpha byte has no effect.
        float[] hsbvals = new float[3];
        MyColor.rgbToHsb(
                (color >> 16) & 0xFF ,
                (color >> 8) & 0xFF,
                color & 0xFF,
                hsbvals);
        // Brightens and desaturates when asked and brightness is below 0.8, and always when it is
        // below 0.4, so a dark colour is never darkened; otherwise it darkens and saturates. For
        // example, brightness 0.3 with increase false still rises to 0.36.
        if((increase && hsbvals[2] < 0.8f) || hsbvals[2] < 0.4f) {
            hsbvals[2] += 0.06f;
            hsbvals[1] -= 0.07f;
        } else {
            hsbvals[2] -= 0.06f;
            hsbvals[1] += 0.07f;
        }
        return MyColor.rgbFromHsb(hsbvals[0], hsbvals[1], hsbvals[2]);
    }


    public static float getBrightness(int triColor) {
        float[] hsbvals = new float[3];
        MyColor.rgbToHsb((triColor >> 16) & 0xFF,
                (triColor >> 8) & 0xFF, triColor & 0xFF, hsbvals);
        return hsbvals[2];
    }


    public static boolean brightnessMatch(int color1, int color2) {
        float brDiff = getBrightness(color1) - getBrightness(color2);
        // A squared difference under 0.001 means the brightness values differ by less than about
        // 0.0316.
        return brDiff*brDiff < 0.001f;
    }


    public static List<Integer> getFlatColorPack(Random rng) {
        int[] flatColors;
        // Each palette gets a quarter of the 0-99 range. The chosen index is stored for
        // getCurrentColorPack, and each call builds a new list.
        int colorChooser = rng.nextInt(100);
        if(colorChooser < 25) {
            flatColors = blueFlatColors;
            currentColorPackInd = 0;
        } else if(colorChooser < 50) {
            flatColors = redFlatColors;
            currentColorPackInd = 1;
        } else if(colorChooser < 75) {
            flatColors = greenFlatColors;
            currentColorPackInd = 2;
        } else {
            flatColors = violetFlatColors;
            currentColorPackInd = 3;
        }
        List<Integer> res = new ArrayList<Integer>();
        for(int i = 0; i < flatColors.length; i++) {
            res.add(flatColors[i]);
        }
        return res;
    }

    public static List<Integer> getCurrentColorPack() {
        int[] flatColors;
        if(currentColorPackInd == 0) {
            flatColors = blueFlatColors;
        } else if(currentColorPackInd == 1) {
            flatColors = redFlatColors;
        } else if(currentColorPackInd == 2) {
            flatColors = greenFlatColors;
        } else {
            flatColors = violetFlatColors;
        }
        List<Integer> res = new ArrayList<Integer>();
        for(int i = 0; i < flatColors.length; i++) {
            res.add(flatColors[i]);
        }
        return res;
    }


    protected static int rows;
    protected static int cols;

    static int[] blueFlatColors = { 0xff3498DB, 0xffBBCEDA };
    static int[] redFlatColors = { 0xffC0392B, 0xffBAE4C6 };
    static int[] greenFlatColors = { 0xff27AE60, 0xff16A085 };
    static int[] violetFlatColors = { 0xffB662D9, 0xffD96262 };

    // 0: blue, 1: red, 2: green, 3: violet
    private static int currentColorPackInd = 0;
}
