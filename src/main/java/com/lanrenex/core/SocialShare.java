/*
 * Forwards init and both post calls straight to the abstract implementations with no checks, so a
 * platform subclass decides all posting behaviour.
 */
package com.lanrenex.core;

public abstract  class SocialShare {

    public void init() {
        initImpl();
    }

    public void postFacebook(String msg, String url, int moves, int time) {
        postFacebookImpl(msg, url, moves, time);
    }

    public void postTwitter(String msg, String url, int moves, int time) {
        postTwitterImpl(msg, url, moves, time);
    }

    /* implementation */
    protected abstract void initImpl();
    protected abstract void postFacebookImpl(String msg, String url, int moves, int time);
    protected abstract void postTwitterImpl(String msg,  String url, int moves, int time);
}
