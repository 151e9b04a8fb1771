package com.zaltario.cell;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import com.lanrenex.core.game.Generator;
import com.lanrenex.core.game.PieLevelGenerator;
import com.lanrenex.core.game.RectLevelGenerator;
import com.lanrenex.core.game.TriLevelGenerator;

import org.junit.Test;

import playn.core.Json;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.json.JsonImpl;

/** The packed level number that every level, link and endless save rests on, and the levels built from it. */
public class GeneratorTest {

    /** The level has the given number of entities, each with the given number of edge moves. */
    private static void assertLevel(Json.Object level, String key, int count, int moves) {
        Json.Array entities = level.getArray(key);
        assertEquals(count, entities.length());
        for (int e = 0; e < count; e++) {
            assertEquals(moves, entities.getObject(e).getArray("move").length());
        }
    }

    @Test
    public void generatorsBuildTheLevelOfTheSeed() {
        final Json json = new JsonImpl();
        // The proxy answers only json(). Every other platform call returns null, so the generators
        // may use only PlayN.json().
        PlayN.setPlatform((Platform) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Platform.class},
            (proxy, method, args) -> method.getName().equals("json") ? json : null));
        Generator.setGrid(3, 4);
        // seeds where an entity first drew only static edges and drew again (the tri's too)
        PieLevelGenerator.init(2);
        assertLevel(PieLevelGenerator.generate(35193233639160L), "pies", 2, 2);
        RectLevelGenerator.init(2);
        assertLevel(RectLevelGenerator.generate(35250064583685L), "rects", 2, 4);
        // a level of 4 tris, after a level of more
        TriLevelGenerator.init(12);
        assertLevel(TriLevelGenerator.generate(70917887899767L), "tris", 4, 3);
        // rects checked against each other before they are moved to the origin, after a level of more
        RectLevelGenerator.init(12);
        assertLevel(RectLevelGenerator.generate(35346806336405L), "rects", 2, 4);
    }

    @Test
    public void packKeepsCountDifficultyMovableOptionAndSeed() {
        // The int literal 0x89abcdef is negative, so the seed is expected back as a 32-bit value
        // with its top bit as the sign.
        long packed = Generator.pack(12, 57, 2, 0x89abcdefL);
        assertEquals(12, Generator.unpackCount(packed));
        assertEquals(57, Generator.unpackDifficulty(packed));
        assertEquals(2, Generator.unpackMovableOption(packed));
        assertEquals(0x89abcdef, Generator.unpackSeed(packed));
    }

    @Test
    public void packFromDifficultySizesTheCountToTheGrid() {
        Generator.setGrid(3, 4);
        // On a 3x4 grid the count follows difficulty: 5 gives 2, 50 gives 6 and 99 gives 11, one
        // below the grid's 12 cells.
        assertEquals(6, Generator.unpackCount(Generator.pack(50, 0, 1L)));
        assertEquals(2, Generator.unpackCount(Generator.pack(5, 0, 1L)));
        assertEquals(11, Generator.unpackCount(Generator.pack(99, 1, 1L)));
    }
}
