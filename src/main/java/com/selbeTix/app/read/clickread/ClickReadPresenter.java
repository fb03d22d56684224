/*
 * Links the click-read view with the pen SDK and the book web API. The SDK reports covers, audio,
 * book codes, course status and battery level through the listener methods here. Each result
 * reaches the view only while viewIsLive is true; viewIsCreated sets it and viewIsDestroy clears
 * it. Audio lists from bookDetailUrl are queued in soundQueue and played one URL at a time, each
 * player completion or error pulling the next. bookCode and isbnCode query the web API directly,
 * and the model is used only for recent and recommended books.
 */
package com.selbeTix.app.read.clickread;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.fastjson.JSON;
import com.ixsatra.kernelCyberNorth.KerneltecSDK;
import com.ixsatra.kernelCyberNorth.apidata.BookMessageCallBack;
import com.ixsatra.kernelCyberNorth.apidata.ClickReadMessageCallBack;
import com.ixsatra.kernelCyberNorth.apidata.SelectLanguageCallBack;
import com.ixsatra.kernelCyberNorth.util.BleUtil;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.http.HttpsApiClient_selbetix;
import com.selbeTix.app.read.clickread.entity.BtCodeBookResponse;
import com.selbeTix.app.read.clickread.entity.BtISBNBookResponse;
import com.selbeTix.app.read.clickread.entity.CurrSelectedBookEntity;
import com.selbeTix.app.read.clickread.entity.ReadRecordEntity;
import com.selbeTix.app.read.clickread.entity.RecordAndRecommendResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class ClickReadPresenter implements IClickReadPresenter, SelectLanguageCallBack,
        BookMessageCallBack, ClickReadMessageCallBack, BleUtil.BlePowerNotifyListener {

    private static final String TAG = "ClickReadPresenter";

    /**
     * Starts false, so nothing reaches the view before viewIsCreated. Every view call in this
     * class checks it and is dropped silently while it is false.
     */
    private boolean viewIsLive = false;
    private boolean enableCode = true;
    private boolean isEnable = true;
    private String currBleCode = "";
    private String nearlyBookId;                      //                最近阅读的书籍ID
    private IClickReadView iClickReadView;
    private IClickReadModel iClickReadModel;
    private CurrSelectedBookEntity currBook;
    private List<String> data_code;
    private List<String> data_name;
    /**
     * Hands URLs out in the order they were offered.
     */
    private ArrayDeque<String> soundQueue;

    /**
     * The pen-power listener is registered here, before viewIsCreated, so a power report that
     * arrives first is dropped by the viewIsLive check. The click-read, book-info and language
     * listeners wait for registerListener.
     */
    ClickReadPresenter(IClickReadView iClickReadView) {
        KerneltecSDK.mInstance().registerPenPowerNotify(this);
        this.iClickReadView = iClickReadView;
        this.iClickReadModel = new ClickReadModel();
        this.currBook = new CurrSelectedBookEntity();
        data_code = new ArrayList<>();
        data_name = new ArrayList<>();
        soundQueue = new ArrayDeque<>();
    }


    @Override
    public void bleCodeSelectBook() {

    }


    /**
     * Hands the isbn to the SDK; no model or table lookup is made here.
     */
    @Override
    public void isbnCodeSelectBook(String isbn) {
        KerneltecSDK.mInstance().bookForIsbn(isbn);
    }


    //   获取最近和推荐的书
    @Override
    public void recordAndRecommendBook() {
        // The answer arrives in booksCallBack below.
        iClickReadModel.getRecordAndRecommendBooks(booksCallBack);
    }


    @Override
    public void mediaPlayerStart() {
        KerneltecSDK.mInstance().mediaPlayerStart();
    }


    /**
     * For example, makeSoundUrl with two URLs plays the first and leaves one queued. The first
     * completion plays the second, and the next completion finds the queue empty and stops the
     * player. While the view is not live, a non-empty queue is left as it is and the player is not
     * stopped.
     */
    @Override
    public void mediaPlayerPlayComplete() {
        if (soundQueue.size() > 0) {
            if (viewIsLive) {
                iClickReadView.playSound(soundQueue.poll());
            }
        } else {
            KerneltecSDK.mInstance().mediaPlayerStop();
        }
    }

    /**
     * Handled like a completion, so a failing URL is skipped and the next queued one plays.
     */
    @Override
    public void mediaPlayerPlayError() {
        if (soundQueue.size() > 0) {
            if (viewIsLive) {
                iClickReadView.playSound(soundQueue.poll());
            }
        } else {
            KerneltecSDK.mInstance().mediaPlayerStop();
        }
    }

    @Override
    public void selectBookByBookId(String bookId) {
        Log.d(TAG, "selectBookByBookId: ----" + bookId);
        // The book id goes to the same SDK bookForIsbn call that isbnCodeSelectBook uses.
        KerneltecSDK.mInstance().bookForIsbn(bookId);
    }


    /**
     * A new list replaces anything still queued, and its first URL is polled and played at once if
     * the view is live; otherwise the whole list waits in the queue. ArrayDeque rejects null, so a
     * null URL in the list throws NullPointerException.
     */
    private void makeSoundUrl(List<String> urlList) {
        soundQueue.clear();
        for (String url : urlList) {
            soundQueue.offer(url);
        }
        if (viewIsLive) {
            iClickReadView.playSound(soundQueue.poll());
        }
    }


    @Override
    public void unregisterListener() {
        KerneltecSDK.mInstance().unregisterBookInfo(this);
        KerneltecSDK.mInstance().unregisterClickRead(this);
        KerneltecSDK.mInstance().unregisterLanguage(this);
    }

    @Override
    public void registerListener() {
        KerneltecSDK.mInstance().registerClickRead(this);
        KerneltecSDK.mInstance().registerBookInfo(this);
        KerneltecSDK.mInstance().registerLanguage(this);
    }

    @Override
    public void viewIsCreated() {
        this.viewIsLive = true;
    }

    /**
     * Only the pen-power listener is removed here; the other three stay registered until
     * unregisterListener is called.
     */
    @Override
    public void viewIsDestroy() {
        this.viewIsLive = false;
        KerneltecSDK.mInstance().unregisterPenPowerNotify(this);
    }

    @Override
    public void blePenPower(int devicePower) {
        if (viewIsLive) {
            iClickReadView.showBatteryLevel(devicePower);
        }
    }


    @Override
    public void bookImage(String appPicUrl) {
        if (viewIsLive) {
            iClickReadView.showSelectedBookInfo(appPicUrl);
        }
    }

    /**
     * Plays outside soundQueue and does not clear it, so the next completion can still poll a URL
     * queued earlier.
     */
    @Override
    public void bookAudio(String appMediaUrl) {
        Log.d(TAG, "bookImage: ----" + appMediaUrl);
        if (viewIsLive) {
            iClickReadView.playSound(appMediaUrl);
        }
    }


    @Override
    public void courseStatus(int status) {
        if (viewIsLive) {
            // Only status 1 shows the icon; every other value hides it.
            if (status == 1) {
                iClickReadView.showSelectedVideoIcon(true);
            } else {
                iClickReadView.showSelectedVideoIcon(false);
            }
        }
    }

    /**
     * Null or empty codes are ignored. The record view receives point_view_status == 1 as its video
     * icon flag.
     */
    @Override
    public void bookCode(String code) {
        if (!TextUtils.isEmpty(code) && !"".equals(code)) {
            // Goes straight to the web API, bypassing the model and its tables, and saves nothing.
            HttpsApiClient_selbetix.getInstance().media_btCodeBook(code, CommonConstant.user_id, new ApiCallback() {
                @Override
                public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                    String resultString = HttpByteToString.getResultString(apiRequest, apiResponse);
                    BtCodeBookResponse btCodeBookResponse = JSON.parseObject(resultString, BtCodeBookResponse.class);
                    // An error status leaves no body: it is told as a failed request.
                    if (btCodeBookResponse == null) {
                        // The handler below reads neither argument, so the null exception is never
                        // touched.
                        onFailure(apiRequest, null);
                        return;
                    }
                    ReadRecordEntity readRecordEntity = new ReadRecordEntity();
                    // The id is made a string by concatenation, so 42 would become "42".
                    readRecordEntity.setBookId("" + btCodeBookResponse.getBook_id());
                    readRecordEntity.setImage(btCodeBookResponse.getBook_image());
                    readRecordEntity.setIntroduction(btCodeBookResponse.getIntroduction());
                    readRecordEntity.setName(btCodeBookResponse.getName());
                    readRecordEntity.setIsbn(btCodeBookResponse.getIsbn());
                    if (viewIsLive) {
                        iClickReadView.showRecordBookInfo(readRecordEntity, btCodeBookResponse.getPoint_view_status() == 1);
                    }
                }

                @Override
                public void onFailure(ApiRequest apiRequest, Exception e) {
                    if (viewIsLive) {
                        iClickReadView.showToast("网络异常，请检查您的网络！");
                    }
                }
            });
        }
    }


    /**
     * Same flow as bookCode, using media_btISBNBook and BtISBNBookResponse.
     */
    @Override
    public void isbnCode(String code) {
        if (!TextUtils.isEmpty(code) && !"".equals(code)) {
            HttpsApiClient_selbetix.getInstance().media_btISBNBook(code, CommonConstant.user_id, new ApiCallback() {
                @Override
                public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                    String resultString = HttpByteToString.getResultString(apiRequest, apiResponse);
                    BtISBNBookResponse btCodeBookResponse = JSON.parseObject(resultString, BtISBNBookResponse.class);
                    // An error status leaves no body: it is told as a failed request.
                    if (btCodeBookResponse == null) {
                        onFailure(apiRequest, null);
                        return;
                    }
                    ReadRecordEntity readRecordEntity = new ReadRecordEntity();
                    readRecordEntity.setBookId("" + btCodeBookResponse.getBook_id());
                    readRecordEntity.setImage(btCodeBookResponse.getBook_image());
                    readRecordEntity.setIntroduction(btCodeBookResponse.getIntroduction());
                    readRecordEntity.setName(btCodeBookResponse.getName());
                    readRecordEntity.setIsbn(btCodeBookResponse.getIsbn());
                    if (viewIsLive) {
                        iClickReadView.showRecordBookInfo(readRecordEntity, btCodeBookResponse.getPoint_view_status() == 1);
                    }
                }

                @Override
                public void onFailure(ApiRequest apiRequest, Exception e) {
                    if (viewIsLive) {
                        iClickReadView.showToast("网络异常，请检查您的网络！");
                    }
                }
            });
        }
    }


    /**
     * Played directly, like bookAudio, without touching soundQueue.
     */
    @Override
    public void languageUrl(String appMediaUrl) {
        if (viewIsLive) {
            iClickReadView.playSound(appMediaUrl);
        }
    }


    @Override
    public void receiveBleCode(String code) {

    }


    /**
     * Only the audio list is used, and the video and picture lists are ignored. An empty audio
     * list leaves the current queue as it is.
     */
    @Override
    public void bookDetailUrl(List<String> videoUrl, List<String> audioUrl, List<String> picUrl) {
        if (audioUrl.size() > 0) {
            makeSoundUrl(audioUrl);
        }
    }


    //   获取最近和推荐的书的回调接口
    private IClickReadModel.RecordAndRecommendBooksCallBack booksCallBack = new IClickReadModel.RecordAndRecommendBooksCallBack() {
        @Override
        public void response(String result) {
            RecordAndRecommendResponse recordAndRecommendResponse = JSON.parseObject(result, RecordAndRecommendResponse.class);
            if (recordAndRecommendResponse != null) {
                if ("200".equals(recordAndRecommendResponse.getStatus()) || "201".equals(recordAndRecommendResponse.getStatus())) {
                    if (viewIsLive) {
                        if (recordAndRecommendResponse.getPoing_reading_log() != null) {
                            nearlyBookId = "" + recordAndRecommendResponse.getPoing_reading_log().getId();
                            ReadRecordEntity readRecordEntity = new ReadRecordEntity();
                            readRecordEntity.setBookId("" + recordAndRecommendResponse.getPoing_reading_log().getId());
                            readRecordEntity.setImage(recordAndRecommendResponse.getPoing_reading_log().getImage());
                            readRecordEntity.setIntroduction(recordAndRecommendResponse.getPoing_reading_log().getIntroduction());
                            readRecordEntity.setName(recordAndRecommendResponse.getPoing_reading_log().getName());
                            readRecordEntity.setIsbn(recordAndRecommendResponse.getPoing_reading_log().getIsbn());
                            //  显示最近阅读的书籍
                            iClickReadView.showRecordBookInfo(readRecordEntity, recordAndRecommendResponse.getPoing_reading_log().getPoint_view_status() == 1);
                        }
                        //   显示推荐阅读的书籍
                        iClickReadView.showRecommendBookInfo(recordAndRecommendResponse.getRecommended_books());
                    }
                } else {
                    if (viewIsLive) {
                        iClickReadView.showToast("请求失败，请稍后再试！");
                    }
                }
            }
        }

        @Override
        public void fail(String errorMsg) {
            if (viewIsLive) {
                iClickReadView.showToast("网络异常，请检查您的网络！");
            }
        }
    };

}
