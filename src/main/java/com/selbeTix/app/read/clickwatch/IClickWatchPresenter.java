/*
 * Contract the click-watch page calls into. It covers loading the latest course and reporting
 * player completions and errors so queued media move on. It also covers choosing courses, card
 * purchase and activation, and adding and removing the SDK listeners.
 */
package com.selbeTix.app.read.clickwatch;

import com.selbeTix.app.base.BaseIPresenter;

public interface IClickWatchPresenter extends BaseIPresenter {
    //    获取最近的点视课
    void recordBook();

    //    音频播放完成
    void mediaPlayerPlayComplete();

    //    音频播放异常
    void mediaPlayerPlayError();
    //    视频播放完成
    void videoPlayComplete();
    //    视频播放异常
    void videoPlayError();
    //    音频播放
    void mediaPlayerStart();

    //    扫描isbn 选择课程
    void isbnCodeSelectCourse(String isbn);

    //    查看点视课
    void selectBookByBookId(String bookId);

    //    注销所有的监听
    void unregisterListener();

    //    注册所有的监听
    void registerListener();




    //    获取购买激活卡的地址
    void getBuyCardWebUrl();

    //    执行激活操作
    void activateCard(String qrCode);

}
