/*
 * Switches the three Options rows off and then on, checking each step in the stored settings JSON,
 * with a helper popup shown for each. With everything off, a back tap and reopening Options must
 * play no sound. After a restart the settings must come back from storage, and turning them on
 * again must give one vibration and a click sound on back.
 */
package com.zaltario.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import com.lanrenex.core.Cell;
import com.lanrenex.core.game.GameData;
import com.lanrenex.core.util.SoundLoader;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5, job 2: Sound FX, Music and Vibration switch off and on, are stored and read back. */
public class OptionsTest extends GameTest {

    /**
     * Reads SoundLoader's static soundMapNoCache by reflection; the test clears it and then checks
     * what was added to it.
     */
    private Map<String, ?> lastSound() {
        return ReflectionHelpers.getStaticField(SoundLoader.class, "soundMapNoCache");
    }

    @Test
    public void togglesAreStoredShownAndReadBack() {
        start(null);
        row(3);
        assertEquals(Cell.UserSelect.OPTIONS, menu());
        String[] keys = {"soundOn", "musicOn", "vibrationOn"};
        for (int k = 0; k < 3; k++) {
            // Rows 0, 1 and 2 are tapped in order and matched to soundOn, musicOn and vibrationOn.
            host.tap(ROW_X, ROW_Y[k]);
            host.run(0.3);
            assertTrue(helperPopupShown());
            host.run(1.5);
            assertTrue(storage("st"), storage("st").contains("\"" + keys[k] + "\":false"));
        }
        assertFalse(GameData.isSoundOn() || GameData.isMusicOn() || GameData.isVibrationOn());
        host.run(1.5);

        // with sound off, no sound is played: a back tap and a page change stay silent
        lastSound().clear();
        tap(BACK);
        host.run(1.5);
        row(3);
        assertTrue(lastSound().isEmpty());

        // a new process: the settings come back from storage
        ReflectionHelpers.setStaticField(GameData.class, "soundOn", true);
        ReflectionHelpers.setStaticField(GameData.class, "musicOn", true);
        ReflectionHelpers.setStaticField(GameData.class, "vibrationOn", true);
        host = host.restart();
        assertTrue(until(10, () -> menu() == Cell.UserSelect.MAINPAGE));
        assertFalse(GameData.isSoundOn() || GameData.isMusicOn() || GameData.isVibrationOn());
        host.run(1.5);

        row(3);
        int vibrations = host.vibrations;
        for (int k = 0; k < 3; k++) {
            host.tap(ROW_X, ROW_Y[k]);
            host.run(0.3);
            assertTrue(helperPopupShown());
            host.run(1.5);
            assertTrue(storage("st"), storage("st").contains("\"" + keys[k] + "\":true"));
        }
        assertEquals(vibrations + 1, host.vibrations);
        lastSound().clear();
        tap(BACK);
        host.run(1.5);
        assertTrue(lastSound().containsKey("click"));
    }
}
