package com.zaltario.cell;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lanrenex.core.Cell;

import playn.android.GameActivity;
import playn.core.Font;
import playn.core.PlayN;

public class CellActivity extends GameActivity implements GameHelper.GameHelperListener {

	private Cell cell;	
	private GameHelper mHelper;
	private AndroidAchievements achivements;
	private AndroidSocialShare socialShare;
	/**
	 * The counter is static, so it keeps counting across activity instances. Every sign-in outcome
	 * increments it before it is passed to playServiceReady.
	 */
	private static int gameCenterSignInCounter = 0;	


	private String launchParams = null;  
	private String newIntentParams = null;  

	/**
	 * This helper goes to socialShare. main() later replaces mHelper with a new GameHelper, so
	 * sharing and achievements use different helper instances.
	 */
	public CellActivity() {
		mHelper = new GameHelper(this);
		socialShare = new AndroidSocialShare(mHelper);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		  // The link fragment is read before super.onCreate because main() passes launchParams
		  // into the Cell constructor.
		  Intent i = getIntent(); 
		  if (i != null) {
			  Uri launchIntentUri = i.getData();
			  if (launchIntentUri != null) {
				  String fragment = launchIntentUri.getFragment();
				  if (fragment != null) {
					  // The fragment comes back without its '#', so the prefix is added again. For
					  // example, a link ending in "#abc" gives "#abc".
					  launchParams = "#" +fragment;
				  }
				  Log.i("Cell", "start from level sharing link: '"+launchParams+"'");
			  }
		  }		
		
		super.onCreate(savedInstanceState);
		//Keep Screen On
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// This runs for a link that arrives while the activity is already running. Only a link
		// with a fragment is a level link. cell must already exist at this point.
		if (intent != null) {
			  Uri launchIntentUri = intent.getData();
			  if (launchIntentUri != null) {
				  String fragment = launchIntentUri.getFragment();
				  if (fragment != null) {
				    newIntentParams = "#" +fragment;
				    Log.i("Cell", "foreground from level sharing link: '" +newIntentParams+"'");
				    cell.levelShareLaunch(newIntentParams);
				  }
			  }
	    }
	}


	@Override
	public void main() {  	
	  	//Load fonts from assets
	  	platform().graphics().registerFont("fontawesome-webfont.ttf","FontAwesome",Font.Style.PLAIN); //$NON-NLS-1$ //$NON-NLS-2$
		platform().graphics().registerFont("gnuolane rg.ttf", "GnuolaneRg-Regular", Font.Style.PLAIN);//$NON-NLS-1$ //$NON-NLS-2$
		platform().graphics().registerFont("Sansation_Regular.ttf", "SansationRegular", Font.Style.PLAIN); //$NON-NLS-1$ //$NON-NLS-2$
		platform().graphics().registerFont("Roboto-Bold.ttf", "Roboto-Bold", Font.Style.PLAIN); //$NON-NLS-1$ //$NON-NLS-2$
		platform().graphics().registerFont("Roboto-Thin.ttf", "Roboto-Thin", Font.Style.PLAIN); //$NON-NLS-1$ //$NON-NLS-2$
		platform().graphics().registerFont("Roboto-Light.ttf", "Roboto-Light", Font.Style.PLAIN); //$NON-NLS-1$ //$NON-NLS-2$

	    // Create a game helper object
	    mHelper = new GameHelper(this);
	    mHelper.setup(this);
		
		//create achievements
		achivements = new AndroidAchievements(mHelper);
		
		// The static platform hooks must be set before the Cell is constructed and run.
		Cell.achievements = achivements;
		Cell.socialShare = socialShare;
		Cell.systemFeature = new AndroidSystemFeature(this);
		cell = new Cell(launchParams);
		PlayN.run(cell);		
	}
  
	@Override
	public void onPause() {
		if (cell != null) cell.onPause();		
		super.onPause();
	}

	@Override
	public void onResume() {
		if (cell != null) cell.onResume();		
		super.onResume();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onStart() {
	    super.onStart();
	    mHelper.onStart(this);
	}

	
	/** {@inheritDoc} */
	@Override
	protected void onStop() {
	    super.onStop();
	    mHelper.onStop();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
	    // Forwarding to the helper lets the sign-in resolution flow finish after an activity
	    // result.
	    super.onActivityResult(request, response, data);
	    mHelper.onActivityResult(request, response, data);
	}
	

	@Override
    public boolean usePortraitOrientation() {
        return true;
    }


	/**
	 * Player tried to sign in but it failed.
	 */
	@Override
	public void onSignInFailed() {
        gameCenterSignInCounter++;
	    achivements.onSignInFailed();
	    // Only the failure path checks for a null cell. The success and sign-out paths assume the
	    // game is already created.
	    if (cell != null) {
	        cell.updateSigningUI();
	        cell.playServiceReady(gameCenterSignInCounter);
	    }
	}

	/**
	 * Player successfully signed in to game services. 
	 */
	@Override
	public void onSignInSucceeded() {
	    gameCenterSignInCounter++;
	    achivements.onSignInSucceeded();	    
	    cell.updateSigningUI();
	    cell.playServiceReady(gameCenterSignInCounter);
	}

	/**
	 * Player signed out of game services.
	 */
	@Override
	public void onSignOutSucceeded() {
        gameCenterSignInCounter++;
	    achivements.onSignOutSucceeded();
	    cell.updateSigningUI();
        cell.playServiceReady(gameCenterSignInCounter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key only reaches the default handling, after the timers are cleared, when the game
    // accepts it. Otherwise, and before the game has started, the key is consumed by returning false.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && cell != null && (cell.backButtonPressed()))   {
        cell.clearTimers();
        return super.onKeyDown(keyCode, event);
    }
    else    {
        return false;
    }
  }	
}
