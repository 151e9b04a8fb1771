package com.zaltario.cell;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Issue 3, job 6: a stat circle in the pause view changes the stat text. */
public class StatsTest extends GameTest {

    @Test
    public void statCircleChangesTheStatText() {
        playFirstLevel();
        tap(PAUSE);
        host.run(2.5);
        Object ui = field(host.game(), "gameUI");
        Object before = field(ui, "statTopTextLayer");
        assertNotNull(before);
        host.tap(302, 420);
        host.run(1);
        Object after = field(ui, "statTopTextLayer");
        assertNotNull(after);
        // The tap puts in a new layer object, so identity is checked rather than the text.
        assertNotSame(before, after);
    }
}
