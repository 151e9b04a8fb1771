package com.zaltario.cell;

import android.util.Log;

import com.lanrenex.core.Achievements;

import playn.core.PlayN;

/** 
 * Achievements handler backed by Google Play game services.
 * @see Achievements
 */
public class AndroidAchievements extends Achievements {
	
	private GameHelper mHelper;	
	/**
	 * Request codes passed with the achievement and leaderboard screens. No result handling for
	 * them appears here.
	 */
	private static int REQUEST_ACHIEVEMENTS = 11111;
	private static int REQUEST_LEADERBOARDS = 22222;	


	public AndroidAchievements(GameHelper aHelper) { 
		mHelper = aHelper; 
	}


	/**
	 * These three callbacks only copy the helper's current sign-in state into authenticated.
	 */
	public void onSignInFailed() { authenticated = (mHelper.isSignedIn()); }

	public void onSignInSucceeded() { authenticated = (mHelper.isSignedIn()); }

	public void onSignOutSucceeded() { authenticated = (mHelper.isSignedIn()); }

	
	protected boolean serviceAvailableImpl() {
		return true;
	}

	
	protected void initImpl() { 
		authenticated = (mHelper.isSignedIn()); 
	}

	
	protected void signinPlayerImpl() {    
		Log.d("CELL_DEBUG", "Authenticate me!");
		mHelper.setSigningInMessage("Signing in...");
		mHelper.setSigningOutMessage("Signing out...");
		mHelper.beginUserInitiatedSignIn();
	}

	
	protected void signoutPlayerImpl() {     
		mHelper.signOut();
	}

	
	protected void showAchievementsImpl() {    
		mHelper.mActivity.startActivityForResult(mHelper.getGamesClient().getAchievementsIntent(),REQUEST_ACHIEVEMENTS);
	}


	protected void showLeaderboardImpl(String aLeaderboardId) {
		mHelper.mActivity.startActivityForResult(mHelper.getGamesClient().getLeaderboardIntent(aLeaderboardId),REQUEST_LEADERBOARDS);
	}


	protected void resetAchievementsImpl() {
	}

	
	protected void reportAchievementImpl(String achievementId) {
		mHelper.getGamesClient().unlockAchievement(achievementId);
	}
	
	
	/**
	 * Updates the cached progress. Only reports progress
	 * at 100% or when the progress has changed since the last update.
	 * @param aAchievementId
	 * @param aProgress percentage progress (0-100)
	 */
	protected void reportAchievementImpl(String aAchievementId, int aProgress) {
		int reportedSteps = 0;
		int newSteps = 0;
		//get last reported progress (percentage steps) from cache
		String localData = PlayN.storage().getItem("ach_" + aAchievementId);
		if (localData != null) {
			//player has a score locally, update as difference only
			reportedSteps = Integer.parseInt(localData);
			newSteps = aProgress - reportedSteps;
			// This always ends equal to aProgress, so the cache holds the last reported
			// percentage.
			reportedSteps += newSteps;
		} else {
			//player has no score locally, report the full progress
			newSteps = aProgress;
			reportedSteps = aProgress;
		}

		//if achievement 100% completed, unlock directly
		if (aProgress == 100) {
			newSteps = 100;
		}

		// Progress below 100 that is not above the cached value sends nothing and leaves the cache
		// untouched: steps only add up. The cache key is "ach_" plus the achievement id.
		if (newSteps > 0) {
			mHelper.getGamesClient().incrementAchievement(aAchievementId, newSteps);

			//update saved progress
			PlayN.storage().setItem("ach_" + aAchievementId,""+ reportedSteps);
		}
	}	
	
	
	protected void reportScoreImpl(String leaderBoardId, long score) {
		mHelper.getGamesClient().submitScore(leaderBoardId,score);
	}	


}
