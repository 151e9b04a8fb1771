/*
 * Implements every sharing hook as an empty method, so all calls do nothing.
 */
package com.lanrenex.core;

public class SocialShareStub extends SocialShare {
    @Override
    protected void initImpl() {}
    @Override
    protected void postFacebookImpl(String msg, String url, int moves, int time) {}
    @Override
    protected void postTwitterImpl(String msg, String url, int moves, int time) {}
}
