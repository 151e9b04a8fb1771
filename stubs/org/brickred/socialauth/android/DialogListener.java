/*
 * Stand-in for socialauth-android's DialogListener (Facebook/Twitter sign-in, which can't be had
 * here). See SocialAuthAdapter.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);
    void onError(SocialAuthError error);
    void onCancel();
    void onBack();
}
