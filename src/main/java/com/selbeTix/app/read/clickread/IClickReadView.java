/*
 * Display operations that update the click-read screen; ClickReadPresenter calls each one only
 * while its viewIsLive flag is true.
 */
package com.selbeTix.app.read.clickread;

import com.selbeTix.app.base.BaseIView;
import com.selbeTix.app.read.clickread.entity.ReadRecordEntity;
import com.selbeTix.app.read.clickread.entity.RecordAndRecommendResponse;

import java.util.List;

public interface IClickReadView extends BaseIView {

    void playSound(String soundPath);
    void bleDisconnect();
    void bleSearching();
    void bleConnected();
    void showSelectedBookInfo(String coverUrl);
    void showRecommendBookInfo(List<RecordAndRecommendResponse.RecommendedBook> recommendList);
    /**
     * isShowVideoIcon is true when the book's point_view_status is 1.
     */
    void showRecordBookInfo(ReadRecordEntity readRecordEntity,boolean isShowVideoIcon);
    /**
     * ClickReadPresenter passes the SDK's devicePower value through unchanged.
     */
    void showBatteryLevel(int batteryLevel);
    void receiveBleMsg(String msg);
    void showSelectedVideoIcon(boolean isShow);
    void openBrowser(String url);
}
