package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoType (not served): how the picture is fitted into the
 * player. Show type 1 shows a 16:9 picture; any other type keeps the video's own aspect ratio.
 */
public class GSYVideoType {

    private static int showType = 0;

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }
}
