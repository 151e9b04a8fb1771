/*
 * Stand-in for socialauth-android's SocialAuthError. See SocialAuthAdapter.
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
    public SocialAuthError(String message) {
        super(message);
    }
}
