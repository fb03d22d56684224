package com.selbeTix.app.read.clickwatch;

import com.selbeTix.app.base.BaseIView;
import com.selbeTix.app.read.clickwatch.entity.WatchRecordEntity;

/**
 * Page driven by ClickWatchPresenter. showBatteryLevel receives the pen power level as its
 * level parameter. validityLessDay gets 1 to 3 days, overValidity fires at 0, and hasWatch is true
 * when point_view_status is 1.
 */
public interface IClickWatchView extends BaseIView {


    /**
     * 播放音频
     */
    void playSound(String url);

//    播放视频
    void playVideo(String url);

    /**
     * 展示最近学习的点视课
     */
    void showRecordBookInfo(WatchRecordEntity watchRecordEntity,boolean hasWatch);

    /**
     * 蓝牙正在连接
     */
    void bleSearching();

    /**
     * 蓝牙连接成功
     */
    void bleConnected();

    /**
     * 蓝牙断开连接
     */
    void bleDisconnect();

    /**
     * 收到蓝牙发送的消息
     */
    void receiveBleMsg(String msg);

    /**
     * 跳转页面
     */
    void changePage(String page);

    /**
     * 打开购买激活卡页面
     */
    void openBuyCardWebPage(String url);

    /**
     * 激活成功
     */
    void activateCardSuccess(int day);

    /**
     * 点读课激活天数
     */
    void showActivateDay(int day);

    /**
     * 电量
     */
    void showBatteryLevel(int level);

    
//    点视课到期
    void overValidity();
//    点视课即将到期
    void validityLessDay(int day);

    /**
     * 展示图片
     */
    void showPic(String url);
//    展示选中的书信息
    void showSelectedBookInfo(String url);
//    是否显示视频图标动画
void    showSelectedBookVideoIcon(boolean show);

}
