/*
 * Stand-in for socialauth-android's SocialAuthAdapter: Facebook and Twitter sign-in and posting,
 * services that can't be had here. authorize signs in at once and tells the DialogListener;
 * updateStatus keeps the text posted per provider and answers 200. The profile's display name is
 * unknown (null). Not the real library.
 */
package org.brickred.socialauth.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brickred.socialauth.Profile;

import android.content.Context;
import android.os.Bundle;

public class SocialAuthAdapter {

    public enum Provider { FACEBOOK, TWITTER }

    private final DialogListener listener;
    private final List<Provider> providers = new ArrayList<Provider>();
    private Provider current;
    /** The texts posted, per provider, oldest first. */
    public final Map<Provider, List<String>> posted = new HashMap<Provider, List<String>>();

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    public void addProvider(Provider provider, int logo) {
        providers.add(provider);
    }

    public void authorize(Context context, Provider provider) {
        if (!providers.contains(provider)) {
            listener.onError(new SocialAuthError("provider not added: " + provider));
            return;
        }
        current = provider;
        listener.onComplete(new Bundle());
    }

    public Profile getUserProfile() {
        Profile profile = new Profile();
        profile.setProviderId(current == null ? null : current.name().toLowerCase());
        return profile;
    }

    /**
     * shareAll is ignored: only the current provider gets the post, unlike the real adapter.
     */
    public void updateStatus(String message, SocialAuthListener<Integer> answer, boolean shareAll) {
        if (current == null) {
            answer.onError(new SocialAuthError("not signed in"));
            return;
        }
        if (!posted.containsKey(current)) posted.put(current, new ArrayList<String>());
        posted.get(current).add(message);
        answer.onExecute(current.name().toLowerCase(), 200);
    }
}
