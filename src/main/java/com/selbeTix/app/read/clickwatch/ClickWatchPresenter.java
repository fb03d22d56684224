/*
 * Connects the click-watch page to the pen SDK and to the model's network replies. SDK events
 * (book audio, images, course status, scanned codes, language switches, book media lists) and
 * network results become calls on the view. The pen power listener lasts from construction to
 * viewIsDestroy, while the click-read, book info and language listeners follow registerListener
 * and unregisterListener. Media lists go into FIFO queues; each completion or error callback from
 * the view takes the next item until the queue is empty. Most book callbacks return at once while
 * the shared CommonConstant.clickWatchValidityDayCount is 0. That count is written here by the
 * nearly-watch and activation replies.
 */
package com.selbeTix.app.read.clickwatch;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixsatra.kernelCyberNorth.KerneltecSDK;
import com.ixsatra.kernelCyberNorth.apidata.BookMessageCallBack;
import com.ixsatra.kernelCyberNorth.apidata.ClickReadMessageCallBack;
import com.ixsatra.kernelCyberNorth.apidata.SelectLanguageCallBack;
import com.ixsatra.kernelCyberNorth.util.BleUtil;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.http.HttpApiClient_selbetix;
import com.selbeTix.app.http.HttpByteToString;
import com.selbeTix.app.read.clickwatch.entity.BtCodeCourseResponse;
import com.selbeTix.app.read.clickwatch.entity.ClickWatchRecordResponse;
import com.selbeTix.app.read.clickwatch.entity.CurrCourseEntity;
import com.selbeTix.app.read.clickwatch.entity.WatchRecordEntity;
import com.selbeTix.app.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.List;

public class ClickWatchPresenter implements IClickWatchPresenter, SelectLanguageCallBack, BleUtil.BlePowerNotifyListener, BookMessageCallBack, ClickReadMessageCallBack {

    private static final String TAG = "ClickWatchPresenter";
    private static final String mediaSourceRoot = "https://media.example/media/app/";
    /**
     * Set by viewIsCreated() and cleared by viewIsDestroy(). Almost every callback checks it
     * before calling the view, so replies that arrive after destroy are dropped.
     */
    private boolean viewIsCreated = false; // 页面已经创建
    private boolean isEnable = true;

    private IClickWatchView iClickWatchView;
    private IClickWatchModel iClickWatchModel;
    /**
     * The last picture selected or shown. videoPlayComplete shows it again once the video queue is
     * empty, so a finished video falls back to this image.
     */
    private String prePicUrl;
    private CurrCourseEntity mCurrCourseEntity;
    /**
     * The id of the most recent point record, stored as a string by nearlyWatchBookCallBack.
     */
    private String nearlyBookId;
    /**
     * Items are handed out in arrival order. For ["b.mp3", "a.mp3"], poll() returns "b.mp3" first.
     */
    private ArrayDeque<String> soundQueue;
    /**
     * Works the same way as soundQueue. makeVideoUrl fills it, and each videoPlayComplete or
     * videoPlayError takes one item.
     */
    private ArrayDeque<String> videoQueue;
    private String currBleCode = "";


    /**
     * Package-private. The model and both queues exist from construction on, so the queue
     * callbacks always have a queue to work on.
     */
    ClickWatchPresenter(IClickWatchView iClickWatchView) {
        // Pen power is registered once here, not in registerListener, so updates keep arriving
        // while paused. viewIsDestroy unregisters it.
        KerneltecSDK.mInstance().registerPenPowerNotify(this);
        this.iClickWatchView = iClickWatchView;
        iClickWatchModel = new ClickWatchModel();
        mCurrCourseEntity = new CurrCourseEntity();
        soundQueue = new ArrayDeque<>();
        videoQueue = new ArrayDeque<>();
    }


    /**
     * 获取最近的点视课
     */
    @Override
    public void recordBook() {
        LogUtil.d(TAG, "获取最近的点视课");
        // The reply comes back through nearlyWatchBookCallBack, which also updates the shared
        // validity day count that the book callbacks check.
        iClickWatchModel.getNearlyWatchBook(nearlyWatchBookCallBack);
    }

    /**
     * 音频播放完成
     */
    @Override
    public void mediaPlayerPlayComplete() {
        LogUtil.d(TAG, "音频播放完成");
        // With items left, the head is taken only while the view exists; otherwise the queue stays
        // as it is. Example with queue [a, b]: the first completion plays a, the next plays b, and
        // the third finds the queue empty and stops the SDK player.
        if (soundQueue.size() > 0) {
            if (viewIsCreated) {
                LogUtil.d(TAG, "还有其他的音频需要播放  ----" + soundQueue.peek());
                iClickWatchView.playSound(soundQueue.poll());
            }
        } else {
            LogUtil.d(TAG, "没有其他的音频了 ， isEnable 为 true");
            KerneltecSDK.mInstance().mediaPlayerStop();
        }
    }

    /**
     * 音频播放异常
     */
    @Override
    public void mediaPlayerPlayError() {
        LogUtil.d(TAG, "音频播放错误");
        // Drains the queue the same way as on completion, so a failing URL is skipped and the next
        // queued one plays.
        if (soundQueue.size() > 0) {
            if (viewIsCreated) {
                iClickWatchView.playSound(soundQueue.poll());
            }
        } else {
            KerneltecSDK.mInstance().mediaPlayerStop();
        }
    }

    /**
     * 视频播放完成
     */
    @Override
    public void videoPlayComplete() {
        LogUtil.d(TAG, "视频播放完成");
        // When the queue is empty, the page returns to prePicUrl and the SDK player stops, but
        // only if the view exists. The audio path stops the player either way.
        if (videoQueue.size() > 0) {
            if (viewIsCreated) {
                LogUtil.d(TAG, "还有其他视频需要播放------ " + videoQueue.peek());
                iClickWatchView.playVideo(videoQueue.poll());
            }
        } else {
            if (viewIsCreated) {
                LogUtil.d(TAG, "视频播放完成， 开始展示图片 , inEnable 为true");
                iClickWatchView.showPic(prePicUrl);
                KerneltecSDK.mInstance().mediaPlayerStop();
            }
        }
    }

    /**
     * 视频播放出错
     */
    @Override
    public void videoPlayError() {
        LogUtil.d(TAG, "视频播放出错，------- ");
        // An error with an empty queue stops the player without showing prePicUrl again, unlike
        // videoPlayComplete.
        if (videoQueue.size() > 0) {
            if (viewIsCreated) {
                iClickWatchView.playVideo(videoQueue.poll());
            }
        } else {
            KerneltecSDK.mInstance().mediaPlayerStop();
        }
    }

    /**
     * 音频开始播放
     */
    @Override
    public void mediaPlayerStart() {
        KerneltecSDK.mInstance().mediaPlayerStart();
    }

    /**
     * 有书播放 并且 页面是活跃的
     */
    @Override
    public void bookAudio(String audioUrl) {
//        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            // A 0 written by nearlyWatchBookCallBack blocks this method and the other book
            // callbacks until activateCardCallBack writes a new count.
            return;
        }

        if (viewIsCreated) {
            iClickWatchView.playSound(audioUrl);
        }
    }

    /**
     * 有书 并且页面是活跃的
     */
    @Override
    public void bookImage(String prePicUrl) {
        //        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            return;
        }
        if (viewIsCreated) {
            iClickWatchView.showSelectedBookInfo(prePicUrl);
            // prePicUrl is stored only while the view exists, so a video that finishes later
            // returns to this image.
            this.prePicUrl = prePicUrl;
        }
    }

    /**
     * 有书 并且页面是活跃的
     */
    @Override
    public void courseStatus(int status) {
        //        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            return;
        }
        if (viewIsCreated) {
            // The icon is shown whatever status value is passed in.
            iClickWatchView.showSelectedBookVideoIcon(true);
        }
    }

    /**
     * 根据点读码查询课程并展示
     */
    @Override
    public void bookCode(String code) {
        //        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            return;
        }
        // A null or empty code sends no request.
        if (!"".equals(code) && !TextUtils.isEmpty(code)) {
            // Looks up the course for the scanned code and the current user. fastjson parses the
            // reply into BtCodeCourseResponse.
            HttpApiClient_selbetix.getInstance().other_btCodeCourse(CommonConstant.user_id, code, new ApiCallback() {
                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    //                    扫描BT 结果
                    BtCodeCourseResponse courseResponse = JSON.parseObject(HttpByteToString.getResultString(request, response), BtCodeCourseResponse.class);
                    // An error status leaves no body: it is told as a failed request.
                    if (courseResponse == null) {
                        // onFailure then shows the network toast, with null passed as the
                        // exception.
                        onFailure(request, null);
                        return;
                    }
                    List<BtCodeCourseResponse.CourseDetail> courseDetail = courseResponse.getCourseDetail();
                    // An empty course list ends quietly, with no toast and no change to the view.
                    if (courseDetail.size() == 0) {
                        return;
                    }
//                    展示课程信息
                    WatchRecordEntity watchRecordEntity = new WatchRecordEntity();
                    // Only the first course detail is used. The expiration shown is the shared day
                    // count, not a value from this reply.
                    watchRecordEntity.setCourseId(courseResponse.getCourseDetail().get(0).getCourse_id() + "");
                    watchRecordEntity.setExpirationDate(CommonConstant.clickWatchValidityDayCount+"");
                    watchRecordEntity.setImage(courseDetail.get(0).getImage());
                    watchRecordEntity.setIntroduction(courseDetail.get(0).getIntroduction());
                    watchRecordEntity.setName(courseDetail.get(0).getName());
                    watchRecordEntity.setIsbn(courseDetail.get(0).getIsbn());
                    if (viewIsCreated) {
                        // hasWatch is true only when point_view_status equals 1.
                        iClickWatchView.showRecordBookInfo(watchRecordEntity, courseDetail.get(0).getPoint_view_status()==1);
                    }

                }

                @Override
                public void onFailure(ApiRequest request, Exception e) {
                    if (viewIsCreated) {
                        iClickWatchView.showToast("网络异常，请检查您的网络");
                    }
                }
            });
        }
    }

    /**
     * Same flow as bookCode, but the lookup goes by ISBN through other_btISBNcourse, and the reply
     * is handled the same way.
     */
    @Override
    public void isbnCode(String code) {
        //        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            return;
        }
        if (!"".equals(code) && !TextUtils.isEmpty(code)) {
            HttpApiClient_selbetix.getInstance().other_btISBNcourse(CommonConstant.user_id, code, new ApiCallback() {
                @Override
                public void onResponse(ApiRequest request, ApiResponse response) {
                    //                    扫描BT 结果
                    BtCodeCourseResponse courseResponse = JSON.parseObject(HttpByteToString.getResultString(request, response), BtCodeCourseResponse.class);
                    // An error status leaves no body: it is told as a failed request.
                    if (courseResponse == null) {
                        onFailure(request, null);
                        return;
                    }
                    List<BtCodeCourseResponse.CourseDetail> courseDetail = courseResponse.getCourseDetail();
                    if (courseDetail.size() == 0) {
                        return;
                    }
//                    展示课程信息
                    WatchRecordEntity watchRecordEntity = new WatchRecordEntity();
                    watchRecordEntity.setCourseId(courseResponse.getCourseDetail().get(0).getCourse_id() + "");
                    watchRecordEntity.setExpirationDate(CommonConstant.clickWatchValidityDayCount+"");
                    watchRecordEntity.setImage(courseDetail.get(0).getImage());
                    watchRecordEntity.setIntroduction(courseDetail.get(0).getIntroduction());
                    watchRecordEntity.setName(courseDetail.get(0).getName());
                    watchRecordEntity.setIsbn(courseDetail.get(0).getIsbn());
                    if (viewIsCreated) {
                        iClickWatchView.showRecordBookInfo(watchRecordEntity, courseDetail.get(0).getPoint_view_status()==1);
                    }
                }

                @Override
                public void onFailure(ApiRequest request, Exception e) {
                    if (viewIsCreated) {
                        iClickWatchView.showToast("网络异常，请检查您的网络");
                    }
                }
            });
        }
    }

    /**
     * 获取笔电量
     */
    @Override
    public void blePenPower(int power) {
        // This callback has no validity check, so the battery level is shown even when the count
        // is 0.
        if (viewIsCreated) {
            iClickWatchView.showBatteryLevel(power);
        }
    }

    /**
     * 扫描isbn选课
     */
    @Override
    public void isbnCodeSelectCourse(String isbn) {
        //        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            return;
        }
        LogUtil.d(TAG, "扫描isbn选课----isbn "+isbn);
        // Unlike selectBookByBookId, this call is blocked while the validity count is 0.
        KerneltecSDK.mInstance().bookForIsbn(isbn);
    }

    /**
     * 查看点视课
     */
    @Override
    public void selectBookByBookId(String bookId) {
        // Passes the book id to the same SDK bookForIsbn call that scanned ISBNs use, with no
        // validity check.
        KerneltecSDK.mInstance().bookForIsbn(bookId);
    }

    /**
     * 注销所有的监听
     */
    @Override
    public void unregisterListener() {
        LogUtil.d(TAG, "view 执行了 onPause");
        isEnable = true;
        // Removes the three listeners that registerListener adds. Pen power stays registered until
        // viewIsDestroy.
        KerneltecSDK.mInstance().unregisterBookInfo(this);
        KerneltecSDK.mInstance().unregisterClickRead(this);
        KerneltecSDK.mInstance().unregisterLanguage(this);
    }

    /**
     * 注册所有的监听
     */
    @Override
    public void registerListener() {
        // Each of these three has a matching unregister call in unregisterListener.
        KerneltecSDK.mInstance().registerClickRead(this);
        KerneltecSDK.mInstance().registerBookInfo(this);
        KerneltecSDK.mInstance().registerLanguage(this);
    }

    /**
     * 获取购买激活卡的地址
     */
    @Override
    public void getBuyCardWebUrl() {
        LogUtil.d(TAG, "获取激活卡购买地址");
        // buyCardUrlCallBack handles the reply and opens the page only for status "200".
        iClickWatchModel.getBuyCardWebUrl(buyCardUrlCallBack);
    }

    /**
     * 执行激活操作
     */
    @Override
    public void activateCard(String qrCode) {
        LogUtil.d(TAG, "执行激活操作");
        // activateCardCallBack handles the reply. On success it updates the shared validity day
        // count.
        iClickWatchModel.activateCard(qrCode, activateCardCallBack);
    }


    /**
     * 视图已经创建
     */
    @Override
    public void viewIsCreated() {
        LogUtil.d(TAG, "view把创建");
        // From here on, callbacks that check the view flag start to reach the page.
        viewIsCreated = true;
    }

    /**
     * 视图销毁
     */
    @Override
    public void viewIsDestroy() {
        LogUtil.d(TAG, "view 执行了 onDestroy");
        viewIsCreated = false;
        // Removes the pen power listener added in the constructor, so no battery updates arrive
        // after this.
        KerneltecSDK.mInstance().unregisterPenPowerNotify(this);
    }

    /**
     * ==============================================私有方法=================================================================================
     **/

    //    播放视频
    private void makeVideoUrl(List<String> mVideoUrl) {
        // Replaces any queued videos with the new list and plays the head at once; the rest wait
        // for videoPlayComplete. Example with [v1, v2, v3]: v1 plays now, and v2 and v3 stay
        // queued. An empty list leaves the old queue untouched.
        if (mVideoUrl.size() > 0) {
            videoQueue.clear();
            for (String item : mVideoUrl) {
                videoQueue.offer(item);
            }
            iClickWatchView.playVideo(videoQueue.poll());
        }
    }

    //    播放音频
    private void makeAudioUrl(List<String> mAudioUrl) {
        // Works like makeVideoUrl: a non-empty list discards whatever audio was still queued and
        // starts its first item.
        if (mAudioUrl.size() > 0) {
            soundQueue.clear();
            for (String item : mAudioUrl) {
                soundQueue.offer(item);
            }
            iClickWatchView.playSound(soundQueue.poll());
        }
    }

    //    显示图片
    private void makePicUrl(String mPicUrl, boolean isShowImg) {
        // A null mPicUrl passes this check and is then stopped by TextUtils.isEmpty below, so only
        // a non-empty URL is shown or remembered.
        if (!"".equals(mPicUrl)) {
            LogUtil.d(TAG, "获取到的图片的url   " + mPicUrl);
        } else {
            mPicUrl = "";
        }
        if (viewIsCreated && !TextUtils.isEmpty(mPicUrl) && !"".equals(mPicUrl)) {
            // With isShowImg false the URL would be remembered without being shown; the caller
            // here, bookDetailUrl, passes true.
            if (isShowImg) {
                iClickWatchView.showPic(mPicUrl);
            }
            this.prePicUrl = mPicUrl;
        }
    }

    /**
     * ==================================================网络接口回调===================================================================================================
     **/
    //    最近的点视课
    private IClickWatchModel.NearlyWatchBookCallBack nearlyWatchBookCallBack = new IClickWatchModel.NearlyWatchBookCallBack() {
        @Override
        public void response(String result) {
            // fastjson parses the reply. A null result skips everything, including the day count
            // update.
            ClickWatchRecordResponse clickWatchRecordResponse = JSON.parseObject(result, ClickWatchRecordResponse.class);
            if (clickWatchRecordResponse != null && viewIsCreated) {
                if (clickWatchRecordResponse.getPoint_record() != null) {
                    nearlyBookId = clickWatchRecordResponse.getPoint_record().getId() + "";
                }
                if (!TextUtils.isEmpty(clickWatchRecordResponse.getExpiration_date()) && !"".equals(clickWatchRecordResponse.getExpiration_date())) {
                    // The day count is written to the shared field before the view hears of it, so
                    // later book callbacks see the new value.
                    int expiration_date = Integer.parseInt(clickWatchRecordResponse.getExpiration_date());
                    CommonConstant.clickWatchValidityDayCount = expiration_date;
                    iClickWatchView.showActivateDay(expiration_date);
                    // Example: "2" shows 2 days and calls validityLessDay(2); "0" calls
                    // overValidity; "10" only calls showActivateDay.
                    if (expiration_date > 0 && expiration_date <= 3) {
                        iClickWatchView.validityLessDay(expiration_date);
                    } else if (expiration_date == 0) {
                        iClickWatchView.overValidity();
                    }
                }

                if (clickWatchRecordResponse.getPoint_record() != null) {
                    WatchRecordEntity watchRecordEntity = new WatchRecordEntity();
                    watchRecordEntity.setCourseId(clickWatchRecordResponse.getPoint_record().getId() + "");
                    // Here the expiration is the reply's own string, while bookCode and isbnCode
                    // use the shared count.
                    watchRecordEntity.setExpirationDate(clickWatchRecordResponse.getExpiration_date());
                    watchRecordEntity.setImage(clickWatchRecordResponse.getPoint_record().getImage());
                    watchRecordEntity.setIntroduction(clickWatchRecordResponse.getPoint_record().getIntroduction());
                    watchRecordEntity.setName(clickWatchRecordResponse.getPoint_record().getName());
                    watchRecordEntity.setIsbn(clickWatchRecordResponse.getPoint_record().getIsbn());
                    iClickWatchView.showRecordBookInfo(watchRecordEntity, clickWatchRecordResponse.getPoint_record().getPoint_view_status()==1);
                }
            }
        }

        @Override
        public void error(String error) {
            if (viewIsCreated) {
                iClickWatchView.showToast("网络异常，请检查您的网络");
            }
        }
    };
    //    购买激活卡地址
    private IClickWatchModel.BuyCardUrlCallBack buyCardUrlCallBack = new IClickWatchModel.BuyCardUrlCallBack() {
        @Override
        public void response(String result) {
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject != null) {
                String status = jsonObject.getString("status");
                // Only status "200" opens the page; any other status is ignored, with no toast.
                if (("200").equals(status)) {
                    if (viewIsCreated) {
                        iClickWatchView.openBuyCardWebPage(jsonObject.getString("toBuy"));
                    }
                }
            }

        }

        @Override
        public void error(String error) {
            if (viewIsCreated) {
                iClickWatchView.showToast(error);
            }
        }
    };

    //    执行激活操作
    private IClickWatchModel.ActivateCardCallBack activateCardCallBack = new IClickWatchModel.ActivateCardCallBack() {
        @Override
        public void response(String result) {
            JSONObject jsonObject = JSON.parseObject(result);
            // Status "200" with a non-empty expiration_date sets the day count and reports
            // success. "502" shows the used-QR-code toast, and any other status does nothing.
            if (("200").equals(jsonObject.getString("status"))) {
//                激活成功
                String expiration = jsonObject.getString("expiration_date");
                if (!TextUtils.isEmpty(expiration) && !"".equals(expiration)) {
                    int day = Integer.parseInt(expiration);
                    // This is written even when the view is gone, so the book callbacks stop
                    // returning early once activation succeeds.
                    CommonConstant.clickWatchValidityDayCount = day;
                    if (viewIsCreated) {
                        iClickWatchView.activateCardSuccess(day);
                    }
                }

            } else if (("502").equals(jsonObject.getString("status"))) {
                if (viewIsCreated) {
                    iClickWatchView.showToast("二维码已被使用");
                }
            }

        }

        @Override
        public void error(String error) {
            if (viewIsCreated) {
                iClickWatchView.showToast(error);
            }
        }
    };


    /**
     * 切换语言后的返回结果
     */
    @Override
    public void languageUrl(String url) {
        //        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            return;
        }
        if (viewIsCreated) {
            // Plays the URL directly and leaves soundQueue untouched.
            iClickWatchView.playSound(url);
        }

    }

    /**
     * 获取到需要的音频和视频
     */
    @Override
    public void bookDetailUrl(List<String> videoUrl, List<String> audioUrl, List<String> picUrl) {
        //        判断 有效期天数 如果为0 返回
        if (CommonConstant.clickWatchValidityDayCount == 0) {
            return;
        }
        // 有无视频优先播放视频，其次播放音频
        if (videoUrl.size() > 0) {
            // Video takes priority: if any video is present, the pictures and audio in this call
            // are ignored.
            makeVideoUrl(videoUrl);
        } else {
            if (picUrl.size() > 0) {
                // Only the first picture is used, and it is shown before the audio starts.
                makePicUrl(picUrl.get(0), true);
            }
            if (audioUrl.size() > 0) {
                Log.d(TAG, "bookDetailUrl: --2222--"+audioUrl.get(0));
                makeAudioUrl(audioUrl);
            }
        }
    }


}
