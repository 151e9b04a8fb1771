/*
 * Wraps an achievements-and-leaderboards service behind fixed public calls: each public method
 * checks the authenticated flag and then delegates to one of the abstract *Impl methods that a
 * platform subclass supplies. Score and achievement reports store the caller's callback in one
 * shared field. The subclass reports the outcome through onSuccess or onFailure, which reach
 * whichever callback was stored last. Leaderboard ids are private and chosen by which show or
 * report method is called, so callers never pass them.
 */
package com.lanrenex.core;

import com.lanrenex.core.game.GameData;

import playn.core.util.Callback;

public abstract class Achievements {

    public static String achCompletion     = "YOUR_ACHIEVEMENT_ID_COMPLETION";
    public static String achPerfectionist  = "YOUR_ACHIEVEMENT_ID_PERFECTIONIST";
    public static String achThreeImproves  = "YOUR_ACHIEVEMENT_ID_THREE_IMPROVES";
    public static String achPlayHalfHour   = "YOUR_ACHIEVEMENT_ID_PLAY_HALF_HOUR";
    public static String achPlayHour       = "YOUR_ACHIEVEMENT_ID_PLAY_HOUR";
    public static String achTimeBonus_1    = "YOUR_ACHIEVEMENT_ID_TIME_BONUS_1";
    public static String achTimeBonus_2    = "YOUR_ACHIEVEMENT_ID_TIME_BONUS_2";
    public static String[] achPack = new String[]{
        "YOUR_ACHIEVEMENT_ID_PACK_1",
        "YOUR_ACHIEVEMENT_ID_PACK_2",
        "YOUR_ACHIEVEMENT_ID_PACK_3",
        "YOUR_ACHIEVEMENT_ID_PACK_4"
    };

    private String puzzleModeId = "YOUR_LEADERBOARD_ID_PUZZLE_MODE";
    private String timeAttackId = "YOUR_LEADERBOARD_ID_TIME_ATTACK";
    private String endlessId    = "YOUR_LEADERBOARD_ID_ENDLESS";
    private Callback<Void> callback;

    /**
     * Starts false, and only subclasses, through protected access, can mark the player signed in;
     * every public call below branches on it.
     */
    protected boolean authenticated = false;

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean serviceAvailable() {
        return serviceAvailableImpl();
    }

    public void init() {
        initImpl();
    }

    public void signinPlayer() {
        if (!authenticated) {
            signinPlayerImpl();
        }
    }

    public void signoutPlayer() {
        if (authenticated) {
            signoutPlayerImpl();
        }
    }

    /**
     * Sign-in is requested but not awaited, so showAchievementsImpl runs straight after even while
     * the player is still signed out; the three leaderboard methods follow the same pattern.
     */
    public void showAchievements() {
        if (!authenticated) {
            signinPlayerImpl();
        }
        showAchievementsImpl();
    }

    public void showPuzzleModeLeaderboard() {
        if (!authenticated) {
            signinPlayerImpl();
        }
        showLeaderboardImpl(puzzleModeId);
    }

    public void showTimeAttackLeaderboard() {
        if (!authenticated) {
            signinPlayerImpl();
        }
        showLeaderboardImpl(timeAttackId);
    }

    public void showEndlessLeaderboard() {
        if (!authenticated) {
            signinPlayerImpl();
        }
        showLeaderboardImpl(endlessId);
    }

    public void resetAchievements() {
        if (authenticated) {
            resetAchievementsImpl();
        }
    }

    /**
     * A signed-out player fails at once through onFailure. An id that GameData already records as
     * complete is skipped without invoking the callback at all. The local record is written before
     * the service call, so a later failure still leaves the id marked complete.
     */
    public void reportAchievement(String achId, Callback<Void> cb) {
        callback = cb;
        if (!authenticated) {
            onFailure();
        } else if (!GameData.isAchievementComplete(achId)) {
            GameData.storeAchievement(achId, true);
            reportAchievementImpl(achId);
        }
    }

    /* for achievements reported with a completion percentage */
    public void reportAchievement(String achId, int percent, Callback<Void> cb) {
        // Unlike the one-step version, no local completion record is checked or written, so every
        // percentage is sent.
        callback = cb;
        if (!authenticated) {
            onFailure();
        } else {
            reportAchievementImpl(achId, percent);
        }
    }

    public void reportPuzzleModeScore(long score, Callback<Void> cb) {
        callback = cb;
        if (!authenticated) {
            onFailure();
        } else {
            reportScoreImpl(puzzleModeId, score);
        }
    }

    public void reportTimeAttackScore(long score, Callback<Void> cb) {
        callback = cb;
        if (!authenticated) {
            onFailure();
        } else {
            reportScoreImpl(timeAttackId, score);
        }
    }

    public void reportEndlessScore(long score, Callback<Void> cb) {
        callback = cb;
        if (!authenticated) {
            onFailure();
        } else {
            reportScoreImpl(endlessId, score);
        }
    }

    /* implementation */
    protected abstract boolean serviceAvailableImpl();
    protected abstract void initImpl();
    protected abstract void signinPlayerImpl();
    protected abstract void signoutPlayerImpl();
    protected abstract void showAchievementsImpl();
    protected abstract void showLeaderboardImpl(String leaderboardId);
    protected abstract void resetAchievementsImpl();
    protected abstract void reportAchievementImpl(String achId);
    protected abstract void reportAchievementImpl(String achId, int percent);
    protected abstract void reportScoreImpl(String leaderBoardId, long score);

    /**
     * Both notifiers pass null as the result or cause and do nothing when no callback has been
     * stored.
     */
    protected void onFailure() {
        if (callback != null) {
            callback.onFailure(null);
        }
    }
    protected void onSuccess() {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
