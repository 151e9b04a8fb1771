/*
 * Shares a level result on Facebook or Twitter through a SocialAuth adapter. Each post method
 * stores the subject, URL, score and highscore in fields and sets mAuthType to 0 for Facebook or 1
 * for Twitter. If that provider is not yet authorized, it calls authorize, and
 * ResponseListener.onComplete later builds the message from the stored fields and posts it. Once a
 * provider's auth flag is set, later posts build the message and post it straight away.
 * MessageListener shows a toast for each post's outcome.
 */
package com.zaltario.cell;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanrenex.core.SocialShare;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Android implementation of social sharing
 * 
 * @see SocialShare
 */
public class AndroidSocialShare extends SocialShare {

  private GameHelper mHelper;
  public String myUrl;
  public int myMoves;
  public int myTime;
  public String message;
  public String messageBody;
  private SocialAuthAdapter adapter;
  public String facebookName = null;
  public String twitterName = null;
  public boolean mTwitterAuth;
  public boolean mFacebookAuth;
  /**
   * 0 means Facebook and 1 means Twitter. onComplete reads this to know which provider just
   * authorized, so it must be set before authorize is called.
   */
  public int mAuthType = -1;

  /**
   * @param aHelper
   *          helper is needed for the app context when starting activity
   */
  public AndroidSocialShare(GameHelper aHelper) {
    mHelper = aHelper;

    message = ""; //$NON-NLS-1$
    adapter = new SocialAuthAdapter(new ResponseListener());

    // Add providers
    adapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.icon);
    adapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.icon);
    // Both flags start false, so the first post to each provider always goes through the authorize
    // dialog.
    mTwitterAuth = false;
    mFacebookAuth = false;
  }

  protected void initImpl() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void postFacebookImpl(String aSubject, String aURL, int aScore, int aHighscore) {
    // TODO consolidate twitter and facebook auth
    mAuthType = 0;
    // These fields carry the post's data across the asynchronous authorization until onComplete
    // can build the message.
    messageBody = aSubject;
    myUrl = aURL;
    myMoves = aScore;
    myTime = aHighscore;
    
    // "adapter.authorize" shows a dialog before posting;
    // mHelper.getContext() passes the app context
    if (!mFacebookAuth) {
      adapter.authorize(mHelper.getContext(), SocialAuthAdapter.Provider.FACEBOOK);
    }
    else {
      // The message is the subject, a space, then the URL with name, score and highscore as path
      // segments. For example, subject "Beat it", URL "cell/level", name "Ann%20Lee", score 12 and
      // highscore 30 give "Beat it cell/level/Ann%20Lee/12/30".
      message = aSubject + " " + aURL+"/"+facebookName+"/"+aScore+"/"+aHighscore;
      adapter.updateStatus(message, new MessageListener(), false);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void postTwitterImpl(String aSubject, String aURL, int aScore, int aHighscore) {
    // TODO consolidate twitter and facebook auth
    mAuthType = 1;
    messageBody = aSubject;
    myUrl = aURL;
    myMoves = aScore;
    myTime = aHighscore;   
    
    // "adapter.authorize" shows a dialog before posting;
    // mHelper.getContext() passes the app context
    if (!mTwitterAuth) {
      adapter.authorize(mHelper.getContext(), SocialAuthAdapter.Provider.TWITTER);
    }
    else {
      message = aSubject + " " + aURL+"/"+twitterName+"/"+aScore+"/"+aHighscore;
      adapter.updateStatus(message, new MessageListener(), false);
    }
  }

  /**
   * Completes the post once the provider has been authorized
   * 
   */
  public class ResponseListener implements DialogListener {

    @Override
    public void onComplete(Bundle values) {
      if (mAuthType == 0) {
        // Setting the flag and caching the name here lets later Facebook posts skip authorization
        // and reuse this name.
        mFacebookAuth = true;
        String name = adapter.getUserProfile().getDisplayName();
        // A missing display name falls back to a fixed placeholder, so the URL always has a name
        // segment.
        if (name == null) {
          name = "Ano Nymous"; //$NON-NLS-1$
        }
        // Spaces become %20 because the name is placed inside the URL path.
        name = name.replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
        facebookName = name;
        message = messageBody + " " + myUrl+"/"+name+"/"+myMoves+"/"+myTime; //$NON-NLS-1$
      } else if (mAuthType == 1) {
        mTwitterAuth = true;
        String name = adapter.getUserProfile().getDisplayName();
        if (name == null) {
          name = "Ano Nymous"; //$NON-NLS-1$
        }
        name = name.replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
        twitterName = name;
        message = messageBody + " " + myUrl+"/"+name+"/"+myMoves+"/"+myTime; //$NON-NLS-1$
      }
      adapter.updateStatus(message, new MessageListener(), false);
    }

    @Override
    public void onError(SocialAuthError error) {
      Log.d("Custom-UI", "Error"); //$NON-NLS-1$
    }

    @Override
    public void onCancel() {
      Log.d("Custom-UI", "Cancelled"); //$NON-NLS-1$
    }

    @Override
    public void onBack() {
    }
  }; // Response Listener

  /**
   * Implementation of the SocialAuthListener interface
   */
  private final class MessageListener implements SocialAuthListener<Integer> {
    @Override
    public void onExecute(String provider, Integer status) {
      // Only 200, 201 and 204 count as success; any other status shows the failure toast.
      if (status == 200 || status == 201 || status == 204) {
        Toast.makeText(mHelper.getContext(), "Level shared!", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(mHelper.getContext(), "Level sharing failed.", Toast.LENGTH_LONG).show();
      }

    }

    @Override
    public void onError(SocialAuthError error) {
    }
  }
}
