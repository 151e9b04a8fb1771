/*
 * Stand-in for the Google Play game services sign-in helper (GameHelper) and the games client it
 * hands out. Sign-in is a service that can't be had here: signing in always succeeds, and the games
 * client only keeps what it is told and gives intents for its screens. Not the real library.
 */
package com.zaltario.cell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GameHelper {

    /** Told of each sign-in outcome. */
    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
        void onSignOutSucceeded();
    }

    public Activity mActivity;
    private GameHelperListener mListener;
    private boolean mSignedIn = false;
    private final GamesClient mGamesClient = new GamesClient();

    public GameHelper(Activity activity) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    /**
     * Only keeps the activity; the real helper starts connecting here, so this stub stays signed
     * out until beginUserInitiatedSignIn.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
    }

    public void onStop() {
    }

    /**
     * Empty here, while the real helper finishes a sign-in from this result.
     */
    public void onActivityResult(int request, int response, Intent data) {
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public void setSigningInMessage(String message) {
    }

    public void setSigningOutMessage(String message) {
    }

    /** The player asked to sign in: it succeeds and the listener is told. */
    public void beginUserInitiatedSignIn() {
        mSignedIn = true;
        if (mListener != null) mListener.onSignInSucceeded();
    }

    public void signOut() {
        mSignedIn = false;
        if (mListener != null) mListener.onSignOutSucceeded();
    }

    public Context getContext() {
        return mActivity;
    }

    public GamesClient getGamesClient() {
        return mGamesClient;
    }

    /** Keeps each unlock it is sent, the steps given per achievement and the best score per leaderboard. */
    public static class GamesClient {
        public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

        public final List<String> unlocked = new ArrayList<String>();
        public final Map<String, Integer> steps = new HashMap<String, Integer>();
        public final Map<String, Long> bestScores = new HashMap<String, Long>();

        public Intent getAchievementsIntent() {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        public Intent getLeaderboardIntent(String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public void unlockAchievement(String id) {
            unlocked.add(id);
        }

        public void incrementAchievement(String id, int numSteps) {
            Integer old = steps.get(id);
            steps.put(id, (old == null ? 0 : old) + numSteps);
        }

        public void submitScore(String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) bestScores.put(leaderboardId, score);
        }
    }
}
