package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's GSYSampleCallBack (not served): the player's events, empty here so
 * a caller overrides only those it needs. url is the video being played.
 */
public class GSYSampleCallBack {

    /** The video is prepared and starts playing. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The video played to its end. */
    public void onAutoComplete(String url, Object... objects) {
    }
}
