package com.zaltario.cell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.lanrenex.core.SystemFeature;

/** 
 * Android implementation of SystemFeature.
 * @see SystemFeature
 */
public class AndroidSystemFeature extends SystemFeature {

	private Activity activity;
	private AlertDialog.Builder alert;

	public AndroidSystemFeature(Activity activity) {
		this.activity = activity;
	}
	

	/** 
	 * Implementation to commit vibration.
	 * @see com.lanrenex.core.SystemFeature#vibrateImpl()
	 */
	protected void vibrateImpl() {
	    // 100 ms pulse. This needs the vibrate permission in the manifest.
	    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	    // Vibrate for 100 milliseconds
	    v.vibrate(100);
	}
	

	/** 
	 * Implementation to ask the user for a review of the app.
	 * @see com.lanrenex.core.SystemFeature#reviewMePopupImpl(String)
	 */
	protected void reviewMePopupImpl(String text) {
		// The builder is kept in a field so that the Runnable posted below can create the dialog
		// from it.
		alert = new AlertDialog.Builder(activity);
	    alert.setTitle("Review Division Cell"); //$NON-NLS-1$
	    alert.setMessage(text);
	
	    alert.setPositiveButton("Review", new DialogInterface.OnClickListener() { //$NON-NLS-1$
	        public void onClick(DialogInterface dialog, int whichButton) {
				openReviewPageImpl();
	        }
	    });
	
	    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { //$NON-NLS-1$
	      public void onClick(DialogInterface dialog, int whichButton) {
	        dialog.cancel();
	      }
	    });
	
	    // The caller may be off the UI thread, and dialogs must be created and shown on the UI
	    // thread.
	    activity.runOnUiThread(new Runnable() {
	      public void run() {
		      // this code will be executed on the UI thread  
		      AlertDialog alertDialog = alert.create();
		      // Showing Alert Message
		      alertDialog.show();
	      }
	    });	    
	}

	/** 
	 * Implementation to open the app's store page.
	 * @see com.lanrenex.core.SystemFeature#openReviewPageImpl()
	 */
	protected void openReviewPageImpl() {
		// The market: scheme opens this app's store page and needs a store app to handle it.
		// Without one, nothing opens.
		Uri url = Uri.parse("market://details?id=" + activity.getPackageName()); //$NON-NLS-1$
		  
      Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, url);
      try {
        activity.startActivity(browserIntent);
      } catch (ActivityNotFoundException e) {
        Log.w("Cell", "no app opens " + url);
      }
	}
}
