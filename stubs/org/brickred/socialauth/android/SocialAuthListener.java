/*
 * Stand-in for socialauth-android's SocialAuthListener (answers to a post). See SocialAuthAdapter.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
    void onExecute(String provider, T result);
    void onError(SocialAuthError error);
}
