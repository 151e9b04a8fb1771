package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.util.TimerUtils;

import org.junit.Test;

import playn.core.PlayN;

/** Rules under the jobs: what storage gives back, the achievement progress cache, the time texts. */
public class StorageRulesTest extends GameTest {

    /**
     * Builds a pack's stored text of 40 levels where the first finished ones are done; levels(39)
     * leaves only level 39 unfinished.
     */
    private String levels(int finished) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            b.append(i > 0 ? "," : "").append("{\"id\":").append(i).append(",\"stars\":1,\"finished\":").append(i < finished).append("}");
        }
        return "{\"levels\":[" + b + "]}";
    }

    @Test
    public void storageReadBackAndProgressCache() {
        start(null);
        // a corrupt block keeps its defaults, the others are read
        PlayN.storage().setItem("st", "{\"musicOn\":fal");
        PlayN.storage().setItem("game", "{\"endlessLevel\":7,\"endlessPack\":99}");
        // a pack is finished only when all its 40 levels are
        PlayN.storage().setItem("pack0", levels(40));
        PlayN.storage().setItem("pack1", levels(39));
        // Storage is written first, so init reads these values back.
        GameData.init();
        assertTrue(GameData.isMusicOn());
        assertEquals(7, GameData.getEndlessLevel());
        assertEquals(99, GameData.getEndlessPack());
        assertFalse(GameData.isTimeAttackLocked());
        assertTrue(GameData.isEndlessLocked());
        // Pack 0 finished opens Time Attack and pack 1; Endless stays locked with pack 1 one level
        // short.
        assertFalse(GameData.getPackData(1).locked);

        // progress is sent as steps since the last report; the same progress again sends nothing
        GameHelper.GamesClient games = games();
        Cell.achievements.reportAchievement("a", 30, null);
        Cell.achievements.reportAchievement("a", 30, null);
        // The same 30 twice gives 30 steps, not 60.
        assertEquals(30, (int) games.steps.get("a"));
        Cell.achievements.reportAchievement("a", 45, null);
        // Only 15 more steps go out, making 45 in all.
        assertEquals(45, (int) games.steps.get("a"));
        assertEquals("45", PlayN.storage().getItem("ach_a"));
        // a lower progress sends no steps back
        Cell.achievements.reportAchievement("a", 20, null);
        assertEquals(45, (int) games.steps.get("a"));
        assertEquals("45", PlayN.storage().getItem("ach_a"));
        // a report of 100 unlocks it with all 100 steps
        Cell.achievements.reportAchievement("b", 100, null);
        assertEquals(100, (int) games.steps.get("b"));
        // signed out, nothing is sent or cached
        Cell.achievements.signoutPlayer();
        Cell.achievements.reportAchievement("c", 10, null);
        assertNull(games.steps.get("c"));
        assertNull(PlayN.storage().getItem("ach_c"));

        // the level times of the stats and end labels round to tenths
        assertEquals("2.0s", TimerUtils.millisToMinsSecsMillis(1950));
    }
}
