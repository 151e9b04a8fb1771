package com.zaltario.cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: {@code mvn -q test -Dtest=Play [-Dseconds=N] [-Dlink=URL] [-Dinput="T:X,Y;T:back;..."]}.
 * Starts the real CellActivity, runs N seconds of game time and feeds the input at its game
 * seconds: a tap at X,Y (720x1280 surface), back, pause, resume, or link=URL (a link arriving
 * while running). Prints each screen change and each thing shown outside the game surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @Test
    public void play() {
        double seconds = Double.parseDouble(System.getProperty("seconds", "10"));
        String link = System.getProperty("link", "");
        Host host = new Host(link.isEmpty() ? null : link, true);
        // Each step is "seconds:action", and steps are split on ';'. Blank steps are skipped.
        for (String step : System.getProperty("input", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            int colon = step.indexOf(':');
            double at = Double.parseDouble(step.substring(0, colon).trim());
            String what = step.substring(colon + 1).trim();
            // Step times are game seconds from the start, so only the gap since the current game
            // time is run.
            host.run(at - host.gameMs / 1000.0);
            if (what.equals("back")) host.back();
            else if (what.equals("pause")) host.pause();
            else if (what.equals("resume")) host.resume();
            else if (what.startsWith("link=")) host.link(what.substring(5));
            else {
                // Any other action is a tap, given as "X,Y".
                String[] xy = what.split(",");
                host.note("tap " + what);
                host.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            }
        }
        // The total run is `seconds` counted from the start, not from the last step.
        host.run(seconds - host.gameMs / 1000.0);
    }
}
