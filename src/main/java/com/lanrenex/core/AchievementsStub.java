/*
 * Implements Achievements as no-ops: serviceAvailableImpl returns false, so Cell skips init and
 * sign-in, and report callbacks are never invoked.
 */
package com.lanrenex.core;

public class AchievementsStub extends Achievements {
    @Override
    protected boolean serviceAvailableImpl() {
            return false;
    }
    @Override
    protected void initImpl() {}
    @Override
    protected void signinPlayerImpl() {}
    @Override
    protected void signoutPlayerImpl() {}
    @Override
    protected void showAchievementsImpl() {}
    @Override
    protected void showLeaderboardImpl(String leaderboardId) {}
    @Override
    protected void resetAchievementsImpl() {}
    @Override
    protected void reportAchievementImpl(String achId) {}
    @Override
    protected void reportAchievementImpl(String achId, int percent) {}
    @Override
    protected void reportScoreImpl(String leaderBoardId, long score) {}
    /**
     * With these emptied, even the immediate failure for a signed-out player never reaches the
     * caller's callback.
     */
    @Override
    protected void onFailure() {}
    @Override
    protected void onSuccess() {}
}
