package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (not served): collects a video's options and
 * hands them to a player in build(). The player streams without a cache and has no full-screen mode
 * of its own (the app does its own), so the rotation, full-screen and cache options are accepted
 * and have nothing to change.
 */
public class GSYVideoOptionBuilder {

    private String url;
    private boolean touchWiget = true;
    private GSYSampleCallBack callBack;

    /** Whether a tap on the player pauses and resumes it. */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        this.touchWiget = isTouchWiget;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(url);
        player.setIsTouchWiget(touchWiget);
        player.setVideoAllCallBack(callBack);
    }
}
