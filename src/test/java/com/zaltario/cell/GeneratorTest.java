package com.zaltario.cell;

import static org.junit.Assert.assertEquals;

import com.lanrenex.core.game.Generator;

import org.junit.Test;

/** The packed level number that every level, link and endless save rests on. */
public class GeneratorTest {

    @Test
    public void packKeepsCountDifficultyMovableOptionAndSeed() {
        long packed = Generator.pack(12, 57, 2, 0x89abcdefL);
        assertEquals(12, Generator.unpackCount(packed));
        assertEquals(57, Generator.unpackDifficulty(packed));
        assertEquals(2, Generator.unpackMovableOption(packed));
        assertEquals(0x89abcdef, Generator.unpackSeed(packed));
    }

    @Test
    public void packFromDifficultySizesTheCountToTheGrid() {
        Generator.setGrid(3, 4);
        assertEquals(6, Generator.unpackCount(Generator.pack(50, 0, 1L)));
        assertEquals(2, Generator.unpackCount(Generator.pack(5, 0, 1L)));
        assertEquals(11, Generator.unpackCount(Generator.pack(99, 1, 1L)));
    }
}
