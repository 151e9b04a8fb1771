/*
 * Formats millisecond counts as text and runs one-shot callbacks after a delay, timed against one
 * static clock that update advances, so all callers share one timeline and nothing fires unless
 * update is called.
 */
package com.lanrenex.core.util;

import java.util.ArrayList;
import java.util.List;

public class TimerUtils {
    
    private static List<Timeout> timeouts = new ArrayList<Timeout>(0);
    private static float time = 0;
    
    /**
     * For 125430 ms: 2 minutes, then 5430 leaves 5 seconds and 430, whose tenths digit is 4,
     * giving "02:05.4"; minutes wrap at 60.
     */
    public static String millisToMinsSecs(long l) {
        int mins = (int) ((l / 60000) % 60);
        l = l % (1000 * 60);
        int secs = (int) (l / 1000) % 60;
        l -= secs * 1000;
        long millis = Math.round(l/100);
        return padNumber("" + mins, 2) + ":" + padNumber("" + secs, 2) + "." + millis;
    }

    private static String padNumber(String s, int padding) {
        int padTimes = padding - s.length();
        for ( int i = 0; i < padTimes; i++) {
            s = "0" + s;
        }
        return s;
    }
    
    /**
     * Tenths are rounded half up by adding 50 first, so 1950 ms gives "2.0s".
     */
    public static String millisToMinsSecsMillis(long l) {
        l += 50;
        int secs = (int) (l / 1000);
        l -= secs * 1000;
        long millis = l / 100;
        return secs + "." + millis + "s";
    }
    
    private class Timeout {
        float _timeout = 0;
        TimerFunction _tf;
        public Timeout(float timeout, final TimerFunction tf) {
            _tf = tf;
            _timeout = timeout;
        }
    }

    public interface TimerFunction {
        public void end();
    }
    
    public static void addTimeoutFunc(final float sec, final TimerFunction tf) {
        // Timeout is a non-static inner class, so an instance is needed to build one; the clock
        // restarts at 0 whenever nothing is pending.
        TimerUtils self = new TimerUtils();
        if ( timeouts.size() == 0)  time = 0;
        timeouts.add(self.new Timeout(time + (sec * 1000), tf));
    }
    
    public static void update(float delta) {
        time += delta;
        for (int i = 0; i < timeouts.size(); i++) {
            // A sec of 1.5 gives a deadline 1500 above the clock, firing on the first update where
            // the clock is strictly past it; the break means at most one timeout fires per call.
            if (timeouts.get(i)._timeout < time) {
                Timeout t =  (Timeout) timeouts.remove(i);
                t._tf.end();
                break;
            }
        }
    }
    
    public static void clear() {
        timeouts.clear();
    }

    
}
