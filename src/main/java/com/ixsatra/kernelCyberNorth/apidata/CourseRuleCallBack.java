package com.ixsatra.kernelCyberNorth.apidata;

/**
 * 课程规则执行回调
 */
public interface CourseRuleCallBack {

    //播放视频
    void playVideo(String video);

    //播放音频
    void playSound(String sound);

    //显示图片
    void showPic(String pic);

    //翻页
    void changePage(String page, String pic);

    //视频播放完成后显示的图片
    void videoCompletePic(String pic);
}
