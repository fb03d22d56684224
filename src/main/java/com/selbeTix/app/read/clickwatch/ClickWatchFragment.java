/*
 * Drives the click-watch screen: it shows the Bluetooth pen's connection and battery state, the
 * scanned book's cover, the most recent course and the remaining validity days, and it plays the
 * sound clips and videos the presenter asks for. ClickWatchPresenter receives taps, lifecycle
 * events and playback outcomes and calls back through the IClickWatchView methods, possibly from
 * other threads, so most of those methods post their view work with runOnUiThread. One MediaPlayer
 * handles sound, while a StandardGSYVideoPlayer and a plain ImageView take turns in one media
 * slot; playType records which of them is attached (1 image, 2 video) and isFullScreen records
 * whether that slot is the fragment's container or the activity's content view. initView must run
 * before initEvent and initData, because both use the views, player and presenter it creates, and
 * onDestroy undoes the receiver, sensor and player set-up that initData and the video callbacks
 * perform.
 */
package com.selbeTix.app.read.clickwatch;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.hawk.Hawk;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseFragment;
import com.selbeTix.app.common.CommonConstant;
import com.selbeTix.app.instructions.SelectBookExplainActivity;
import com.selbeTix.app.read.ReadActivity;
import com.selbeTix.app.read.ScanCodeSelectActivity;
import com.selbeTix.app.read.clickread.IBatteryLevel;
import com.selbeTix.app.read.clickwatch.entity.WatchRecordEntity;
import com.selbeTix.app.record.ClickLookListActivity;
import com.selbeTix.app.setting.ClickLookKeyActivity;
import com.selbeTix.app.utils.CheckAutoPlayUtil;
import com.selbeTix.app.utils.CommonUtils;
import com.selbeTix.app.utils.LogUtil;
import com.selbeTix.app.utils.OrientationListener;

import java.io.IOException;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates ClickWatchFragmentPermissionsDispatcher from this annotation;
 * its WithPermissionCheck methods run the CAMERA-guarded scan methods below only after the
 * permission is granted, and onRequestPermissionsResult must forward results to it for that to
 * work.
 */
@RuntimePermissions
public class ClickWatchFragment extends BaseFragment implements IClickWatchView, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Created in initView with this fragment as its view; every tap, lifecycle step and playback
     * result is reported to it, and it answers through the IClickWatchView callbacks.
     */
    IClickWatchPresenter iClickWatchPresenter;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a book scan, a
     * card-activation scan and a pick from the recent-course list apart, and each reads a
     * different extra key.
     */
    private static final int SCAN_SELECT_BOOK_REQUEST = 1000;
    private static final int SCAN_ACTIVATE_CARD = 2000;
    private static final int REQUEST_COURSE_ID_RECORD = 3000;
    private static final String TAG = "ClickWatchFragment";
    /**
     * Set true in onPause and false in onResume.
     */
    private boolean isPause;

    // 电量图片
    private ImageView mBatteryLevelImg;
    // BLE连接状态图片
    private ImageView mBleConnectStatusImg;
    // 连接中图片
    private ImageView mSearchingPImg;
    // 搜索中的进度条
    private ImageView mSearchingProgressImg;
    // ble连接图标底下的线
    private ImageView mBleLine;
    // 封面图
    private ImageView mBookCoverImg;
    // 当前学习课程封面图
    private ImageView mRecordBookCoverImg;
    // 当前学习课程副标题
    private TextView mRecordIntroductionTv;
    // 当前点读课程名
    private TextView mRecordName;
    // 扩展
    private ImageView mRecordMoreImg;
    // 放大
    private LinearLayout mFullScreenImg;
    // 退出放大
    private ImageView mExitFullImg;
    // 放大的工具栏
    private View mFullScreenToolBar;
    // 点读跟读图片布局
    private FrameLayout mMediaContainer;
    // 有效期
    private TextView mValidityTv;
    // 查看说明
    private ImageView watchExplain;
    //扫码选择课程按钮
    private LinearLayout mSelectCourseBtn;
    //选择最近学习按钮
    private LinearLayout mRecordCourseBtn;
    //蓝牙连接状态按钮
    private LinearLayout mBleStatusBtn;
    // 扫码激活
    private LinearLayout mValidityBtn;
    /**
     * Animation of whichever validity dialog was built last; it is started when the dialog content
     * is built and stopped and set to null when that dialog closes.
     */
    private AnimationDrawable drawable;
    /**
     * One Dialog object shared by validityLessDay and overValidity; each call gives it new content
     * and a new dismiss listener, so only the most recently built variant is shown.
     */
    private Dialog validityDialog;
    /**
     * Sound-clip player; this fragment is its completion, prepared and error listener, and
     * onDestroy releases it and sets it to null so onPause can tell it is gone.
     */
    private MediaPlayer mMediaPlayer;
    // 点读图片
    private ImageView mLessonImg;
    /**
     * Background animation of the searching progress image; bleSearching starts it and
     * bleConnected or bleDisconnect stop it.
     */
    private AnimationDrawable animationDrawable;
    // 选择课程后是否有视频
    private ImageView selectVideoIcon;
    // 当前学习课程是否有视频
    private ImageView recordVideoIcon;
    //全屏
    private boolean isFullScreen = false;
    //播放类型 0:啥都没有 1:图片 2:视频
    private int playType = 0;
    /**
     * Built in code rather than from the layout, so it has no parent until mPlayVideo or the
     * full-screen path adds it to mMediaContainer or to the activity's content view.
     */
    private StandardGSYVideoPlayer myVideo;
    /**
     * Set only once the video has prepared; onDestroy releases the video player only when this is
     * true.
     */
    boolean isPlay;
    /**
     * Created disabled in initView and enabled only once a video has prepared, so the screen is
     * not rotated for a player that has nothing to show.
     */
    OrientationUtils orientationUtils;
    /**
     * Book identifier from the latest showRecordBookInfo; the recent-course button passes it to
     * selectBookByBookId, and it stays null until a record has been shown.
     */
    private String isbnBook;

    /**
     * Registered on the accelerometer in initData and unregistered in onDestroy; the callback
     * takes no action on the reported angle.
     */
    private OrientationListener mOrientationEventListener = new OrientationListener(new OrientationListener.OnOrientationChangeListener() {
        @Override
        public void orientationChanged(int orientationAngle) {

        }
    });

    /**
     * Phone layout; the pad variant below returns the same layout but changes the density first.
     */
    @Override
    protected int bindPhoneLayout() {
        return R.layout.fragment_click_watch;
    }

    /**
     * Before returning the shared layout, AndroidAutoSize converts the density against a 640dp
     * design measured along the height (isBaseOnWidth is false), so the same layout scales to a
     * tablet by its screen height.
     */
    @Override
    protected int bindPadLayout() {
        AutoSizeCompat.autoConvertDensityOfCustomAdapt(getResources(), new CustomAdapt() {
            @Override
            public float getSizeInDp() {
                return 640;
            }

            @Override
            public boolean isBaseOnWidth() {
                return false;
            }
        });
        return R.layout.fragment_click_watch;
    }

    /**
     * Besides looking up the layout's views, this builds the three views that are moved around at
     * runtime: the lesson image, the full-screen toolbar and the video player.
     */
    @Override
    protected void initView(View view) {
        //封面图
        mLessonImg = new ImageView(mActivity);
        // FIT_XY stretches each page image to fill the slot whatever its aspect ratio; the black
        // background shows until Glide has loaded an image.
        mLessonImg.setScaleType(ImageView.ScaleType.FIT_XY);
        mLessonImg.setBackgroundColor(Color.parseColor("#000000"));
        mLessonImg.setOnClickListener(this);

        //全屏工具栏view
        mFullScreenToolBar = LayoutInflater.from(mActivity).inflate(R.layout.phone_click_watch_full_screen_tool_bar, null);
        // The exit button is matched by reference in onClick's default branch, since its id
        // belongs to the toolbar layout rather than this fragment's switch.
        mExitFullImg = mFullScreenToolBar.findViewById(R.id.exit_full_screen_btn);

        myVideo = new StandardGSYVideoPlayer(mActivity);

        // 放大
        mFullScreenImg = view.findViewById(R.id.click_watch_full_img);
        // 有效期
        mValidityTv = view.findViewById(R.id.click_watch_validity_tv);
        // 底部ble连接状态img
        mBleConnectStatusImg = view.findViewById(R.id.click_watch_ble_connect_status_img);
        // ble连接中文字图片
        mSearchingPImg = view.findViewById(R.id.click_watch_ble_searching_text);
        // 连接中进度条图片
        mSearchingProgressImg = view.findViewById(R.id.click_watch_ble_searching_progress);
        // 电量图片
        mBatteryLevelImg = view.findViewById(R.id.click_watch_battery_level);
        // 封面图
        mBookCoverImg = view.findViewById(R.id.click_watch_book_cover_img);
        // 当前点课课程封面
        mRecordBookCoverImg = view.findViewById(R.id.click_watch_record_book_cover);
        // 扩展
        mRecordMoreImg = view.findViewById(R.id.click_watch_record_more_img);
        // 点读课程名
        mRecordName = view.findViewById(R.id.click_watch_record_book_name);
        // 点读课程副标题
        mRecordIntroductionTv = view.findViewById(R.id.click_watch_record_book_detail);
        // 点读跟读图片
        mMediaContainer = view.findViewById(R.id.click_watch_media_container);
        // 选择课程后是否有视频
        selectVideoIcon = view.findViewById(R.id.click_watch_select_video_icon);
        // 当前学习课程是否有视频
        recordVideoIcon = view.findViewById(R.id.click_watch_record_video_icon);
        mSelectCourseBtn = view.findViewById(R.id.click_watch_select_container);
        mRecordCourseBtn = view.findViewById(R.id.click_watch_recommend_btn_container);
        mBleStatusBtn = view.findViewById(R.id.click_watch_ble_status_btn);
        mBleLine = view.findViewById(R.id.click_watch_ble_line);
        watchExplain = view.findViewById(R.id.click_watch_explain_img);
        mValidityBtn = view.findViewById(R.id.click_watch_validity_btn);

        //初始化搜索ble的背景
        animationDrawable = (AnimationDrawable) mSearchingProgressImg.getBackground();
        //实例化声音MediaPlayer
        mMediaPlayer = new MediaPlayer();
        // The prepared, completion and error callbacks form the sound pipeline: playSound
        // prepares, onPrepared starts, and completion or error reset the player and notify the
        // presenter.
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);

        // Created after all views exist, because its callbacks may touch any of them.
        iClickWatchPresenter = new ClickWatchPresenter(this);

        // The player's own full-screen, title and back controls are hidden, since full screen is
        // handled by this fragment moving the player into the content view with its own toolbar.
        myVideo.getFullscreenButton().setVisibility(View.GONE);
        myVideo.getTitleTextView().setVisibility(View.GONE);
        myVideo.getBackButton().setVisibility(View.GONE);
        orientationUtils = new OrientationUtils(mActivity, myVideo);
        orientationUtils.setEnable(false);
        // setShowType is a static GSYVideoType setting, so it applies to every GSY player in the
        // process, not only to this one.
        GSYVideoType.setShowType(1);
    }

    /**
     * All clickable views send their taps to the single onClick switch.
     */
    @Override
    protected void initEvent() {
        mFullScreenImg.setOnClickListener(this);
        mRecordMoreImg.setOnClickListener(this);
        watchExplain.setOnClickListener(this);
        mSelectCourseBtn.setOnClickListener(this);
        mRecordCourseBtn.setOnClickListener(this);
        mBleStatusBtn.setOnClickListener(this);
        mValidityBtn.setOnClickListener(this);
        //全屏工具栏按钮
        mExitFullImg.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sensor and receiver registration happen here, once per view; both are unregistered in
        // onDestroy.
        iClickWatchPresenter.viewIsCreated();
        SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Registered at SENSOR_DELAY_UI; onDestroy unregisters the same listener object, so
            // the field must not be replaced in between.
            sensorManager.registerListener(mOrientationEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
        // Paired with unregisterReceiver in onDestroy; registering twice without unregistering
        // would leave an extra registration.
        registerBroadCast();
        //默认封面图
        mLessonImg.setImageResource(R.drawable.phone_click_watch_show_pic_default);
        // The default image fills the media slot from the start, and playType = 1 tells showPic it
        // only has to load a new image while mPlayVideo knows it must swap this view out.
        mMediaContainer.addView(mLessonImg);
        playType = 1;
    }

    /**
     * This and the other two BLE callbacks change views without runOnUiThread, so the presenter
     * must call them on the main thread.
     */
    @Override
    public void bleConnected() {
        mBleConnectStatusImg.setImageResource(R.drawable.phone_click_read_ble_connected);
        mSearchingPImg.setVisibility(View.GONE);
        mSearchingProgressImg.setVisibility(View.GONE);
        mBleLine.setVisibility(View.VISIBLE);
        // Stops the searching animation that bleSearching started; stopping one that is not
        // running has no effect.
        animationDrawable.stop();
    }

    @Override
    public void bleDisconnect() {
        mSearchingPImg.setVisibility(View.GONE);
        mSearchingProgressImg.setVisibility(View.GONE);
        mBleConnectStatusImg.setImageResource(R.drawable.phone_click_read_ble_disconnect);
        // 无法获取电量图片
        mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_unkown_img);
        mBleLine.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void bleSearching() {
        mSearchingPImg.setVisibility(View.VISIBLE);
        mSearchingProgressImg.setVisibility(View.VISIBLE);
        mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_unkown_img);
        mBleLine.setVisibility(View.GONE);
        // The battery image is cleared to unknown while searching, because a level from an earlier
        // connection may no longer be valid.
        animationDrawable.start();
    }

    @Override
    public void showBatteryLevel(int level) {
        // Maps the five IBatteryLevel buckets to five images; any other value, for example -1,
        // falls to default and shows the unknown-level image.
        switch (level) {
            case IBatteryLevel.BATTERY_LEVEL_0_20:
                mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_20_img);
                break;
            case IBatteryLevel.BATTERY_LEVEL_20_40:
                mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_40_img);
                break;
            case IBatteryLevel.BATTERY_LEVEL_40_60:
                mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_60_img);
                break;
            case IBatteryLevel.BATTERY_LEVEL_60_80:
                mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_80_img);
                break;
            case IBatteryLevel.BATTERY_LEVEL_80_100:
                mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_100_img);
                break;
            default:
                mBatteryLevelImg.setImageResource(R.drawable.phone_click_read_battery_unkown_img);
                break;
        }
    }

    @Override
    public void showSelectedBookInfo(final String coverUrl) {
        // Glide and the views need the main thread; when this is already called on it,
        // runOnUiThread runs the block at once.
        mActivity.runOnUiThread(() -> {
            // RoundedCorners takes its radius in pixels, so the 28-pixel corner looks smaller on
            // denser screens.
            RequestOptions mRequestOptions = RequestOptions.bitmapTransform(new RoundedCorners(28));
            Glide.with(mActivity).load(coverUrl).apply(mRequestOptions).into(mBookCoverImg);
            // The selected book's cover is also put in the media slot, replacing any video that is
            // playing there.
            showPic(coverUrl);
        });
    }

    @Override
    public void showSelectedBookVideoIcon(boolean hasVideo) {
        // The SDK reports the course status from its network thread.
        mActivity.runOnUiThread(() -> {
            if (hasVideo) {
                selectVideoIcon.setVisibility(View.VISIBLE);
            } else {
                selectVideoIcon.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showRecordBookInfo(WatchRecordEntity info, boolean hasVideo) {
        // A null record leaves the previous course name, cover, identifier and video icon in
        // place.
        mActivity.runOnUiThread(() -> {
            if (info != null) {
                RequestOptions mRequestOptions = RequestOptions.bitmapTransform(new RoundedCorners(28));
                Glide.with(mActivity).load(info.getImage()).apply(mRequestOptions).into(mRecordBookCoverImg);
                mRecordName.setText(info.getName());
                mRecordIntroductionTv.setText(info.getIntroduction());
                // Kept so that a later tap on the recent-course button reselects this book.
                isbnBook = info.getIsbn();

                if (hasVideo) {
                    recordVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    recordVideoIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showActivateDay(final int day) {

        // Runs on the main thread because the presenter may report the day count from another
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mValidityTv.setText("有效期" + day + "天");
            }
        });
    }

    @Override
    public void playSound(String soundUrl) {
        // reset returns the player to the Idle state, which setDataSource requires whatever clip
        // was playing before; prepareAsync returns at once and onPrepared starts playback once the
        // source is ready.
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(soundUrl);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On an IOException only the stack trace is printed; the player stays reset and
            // onPrepared is never called, so no sound plays.
            e.printStackTrace();
        }
    }

    @Override
    public void playVideo(final String videoUrl) {
        // Plays at once when the mobile-data consent is stored.
        if (Hawk.get("5G", false)) {
            // The stored "5G" flag is only ever set to true here, so after the user once agrees
            // every later video starts without asking.
            mPlayVideo(videoUrl);
        } else {
            // When CheckAutoPlayUtil.checkAutoPlay returns true the video starts without asking;
            // otherwise the user is asked whether to play on a 3G/4G/5G network.
            if (!CheckAutoPlayUtil.checkAutoPlay(mActivity)) {
                AlertDialog mDialog = new AlertDialog.Builder(mActivity).setMessage("当前网络为3G/4G/5G网络，是否要播放视频？")
                        .setPositiveButton("播放", (dialog, which) -> {
                            // Agreeing is stored with Hawk, so the consent lasts across app
                            // restarts; cancelling only closes the dialog and stores nothing, so
                            // the next video asks again.
                            Hawk.put("5G", true);
                            mPlayVideo(videoUrl);
                        }).setNegativeButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create();
                // Touching outside does not close the dialog, so the user must pick play or
                // cancel.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
                Window dialogWindow = mDialog.getWindow();
                //这两个方法必须在show()之后，不然不起效果
                Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
                if (dialogWindow != null) {
                    // For a display 1080 pixels wide the dialog becomes (int)(1080 × 0.8) = 864
                    // pixels wide, centered.
                    WindowManager.LayoutParams mLayoutParams = dialogWindow.getAttributes();
                    //设置宽度为屏幕的0.8
                    mLayoutParams.width = (int) (defaultDisplay.getWidth() * 0.8);
                    //设置Dialog居中显示
                    mLayoutParams.gravity = Gravity.CENTER;
                    dialogWindow.setAttributes(mLayoutParams);
                }
            } else {
                mPlayVideo(videoUrl);
            }
        }
    }

    /**
     * Puts the video player into the media slot and starts the given URL: any sound clip is
     * stopped, the current video paused, the image swapped out if showing, the presenter told
     * playback is starting, and playType set to 2.
     */
    private void mPlayVideo(String videoUrl) {
        Log.d("video", "url ---- " + videoUrl);
        mActivity.runOnUiThread(() -> {
            // Stopping the sound clip first keeps it from playing over the video; reset then
            // leaves the player Idle, ready for the next playSound.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            try {
                // Any exception from pausing is only logged; the finally block still does the view
                // swap and starts the new URL.
                myVideo.onVideoPause();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            } finally {
                if (isFullScreen) {
                    // When a video already fills the slot, no views are moved and only the new URL
                    // is loaded into the same player.
                    if (playType != 2) {
                        ViewGroup contentView = mActivity.getWindow().findViewById(android.R.id.content);
                        if (contentView != null) {
                            contentView.removeView(mLessonImg);
                            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                            if (myVideo.getParent() != null) {
                                ((ViewGroup)myVideo.getParent()).removeView(myVideo);
                            }
                            // Inserting at index 1 puts the video just above the activity's own
                            // layout at index 0 and below the full-screen toolbar added after it,
                            // so the exit button stays on top.
                            contentView.addView(myVideo, 1, mLayoutParams);
                        }
                    }
                } else {
                    if (playType != 2) {
                        if (mMediaContainer != null) {
                            mMediaContainer.removeView(mLessonImg);
                            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                            //解决：java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
                            if (myVideo.getParent() != null) {
                                ((ViewGroup)myVideo.getParent()).removeView(myVideo);
                            }
                            // MATCH_PARENT makes the video fill mMediaContainer the same way the
                            // image did.
                            mMediaContainer.addView(myVideo, mLayoutParams);
                        }
                    }
                }
                // The presenter gets the same start notice it gets for sound clips, here before
                // the video has actually prepared.
                iClickWatchPresenter.mediaPlayerStart();
                // Touch gestures are enabled, automatic rotation and full-screen animation
                // disabled and caching off; build applies these options and the URL to myVideo.
                new GSYVideoOptionBuilder()
                        .setIsTouchWiget(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setAutoFullWithSize(false)
                        .setShowFullAnimation(false)
                        .setNeedLockFull(true)
                        .setUrl(videoUrl)
                        .setCacheWithPlay(false)
                        .setVideoAllCallBack(new GSYSampleCallBack() {
                            // Only after preparation does the player allow rotation, and isPlay
                            // becomes true so onDestroy knows there is a player to release.
                            @Override
                            public void onPrepared(String url, Object... objects) {
                                super.onPrepared(url, objects);
                                //开始播放了才能旋转和全屏
                                orientationUtils.setEnable(true);
                                isPlay = true;
                            }

                            @Override
                            public void onAutoComplete(String url, Object... objects) {
                                super.onAutoComplete(url, objects);
                                iClickWatchPresenter.videoPlayComplete();
                            }
                        }).build(myVideo);
                myVideo.startPlayLogic();
                // Set after the start request so the next showPic sees a video in the slot and
                // swaps the image back in.
                playType = 2;
            }
        });
    }

    /**
     * 显示背景图片
     *
     * @param picUrl
     */
    @Override
    public void showPic(String picUrl) {
        // Mirror of mPlayVideo for images: pauses the video, swaps the image view back into
        // whichever parent isFullScreen selects if a video was showing, then loads the URL into
        // it.
        mActivity.runOnUiThread(() -> {
            try {
                myVideo.onVideoPause();
            } catch (Exception e) {
                // Any exception is only logged; the finally block still shows the image.
                Log.d(TAG, "视频没有全屏");
            } finally {
                if (isFullScreen) {
                    // When the image already fills the slot, nothing is moved and only the new
                    // picture is loaded.
                    if (playType != 1) {
                        ViewGroup contentView = mActivity.getWindow().findViewById(android.R.id.content);
                        if (contentView != null) {
                            contentView.removeView(myVideo);
                            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            if (mLessonImg.getParent() != null) {
                                ((ViewGroup) mLessonImg.getParent()).removeView(mLessonImg);
                            }
                            // Index 1 keeps the image under the full-screen toolbar, as in
                            // mPlayVideo.
                            contentView.addView(mLessonImg, 1, mLayoutParams);
                        }
                    }
                } else {
                    if (playType != 1) {
                        if (mMediaContainer != null) {
                            mMediaContainer.removeView(myVideo);
                            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            if (mLessonImg.getParent() != null) {
                                ((ViewGroup) mLessonImg.getParent()).removeView(mLessonImg);
                            }
                            mMediaContainer.addView(mLessonImg, mLayoutParams);
                        }
                    }
                }
                // Each call replaces the picture even if the image view was already showing, so a
                // page turn through changePage only changes the image.
                Glide.with(mActivity).load(picUrl).into(mLessonImg);
                playType = 1;
            }
        });
    }

    @Override
    public void changePage(String imgUrl) {
        // A page change is shown the same way as any background picture.
        showPic(imgUrl);
    }

    /**
     * Shows the "validity ends soon" dialog with the given day count; its buy button asks the
     * presenter for a purchase URL, which returns through openBuyCardWebPage, and its activate
     * button starts a camera-checked scan whose result arrives in onActivityResult under
     * SCAN_ACTIVATE_CARD.
     */
    @Override
    public void validityLessDay(int day) {
        mActivity.runOnUiThread(() -> {
            // The Dialog object is made once and reused; only its content is rebuilt on each call.
            if (validityDialog == null) {
                validityDialog = new Dialog(mActivity, R.style.dialog);
            }
            View view = LayoutInflater.from(mActivity).inflate(R.layout.phone_click_watch_less_time_dialog_layout, null);
            ImageView close = view.findViewById(R.id.phone_less_time_close_img);
            ImageView buyLicense = view.findViewById(R.id.phone_less_time_buy_card_img);
            ImageView activationLicense = view.findViewById(R.id.phone_less_time_jihuo_img);
            TextView describe = view.findViewById(R.id.phone_less_time_message_tv);
            // For day = 3 the text reads "点视功能有效期3天".
            describe.setText("点视功能有效期" + day + "天");
            ImageView animation = view.findViewById(R.id.phone_less_time_anim_img);
            // The close button acts only while the dialog is showing, so a second tap after
            // dismissal does not touch the animation again.
            close.setOnClickListener(v -> {
                if (validityDialog.isShowing()) {
                    validityDialog.dismiss();
                    drawable.stop();
                    drawable = null;
                }
            });
            buyLicense.setOnClickListener(v -> {
                iClickWatchPresenter.getBuyCardWebUrl();
            });
            activationLicense.setOnClickListener(v -> {
                ClickWatchFragmentPermissionsDispatcher.scanQrWithPermissionCheck(ClickWatchFragment.this, SCAN_ACTIVATE_CARD);
            });
            //播放动画
            drawable = (AnimationDrawable) animation.getBackground();
            drawable.start();

            // Replacing the content view drops whatever the other validity dialog put there
            // before.
            validityDialog.setContentView(view);
            validityDialog.setCanceledOnTouchOutside(false);
            // Each build installs a new listener, replacing the previous variant's.
            validityDialog.setOnDismissListener(dialog -> {
                // the close button may already have stopped and cleared the animation
                if (drawable != null) {
                    drawable.stop();
                    drawable = null;
                }
            });
            validityDialog.show();
        });
    }

    /**
     * Same flow as validityLessDay with the "validity ended" layout and no day count; here the
     * close button only dismisses, and the dismiss listener stops the animation.
     */
    @Override
    public void overValidity() {
        mActivity.runOnUiThread(() -> {
            if (validityDialog == null) {
                validityDialog = new Dialog(mActivity, R.style.dialog);
            }
            View view = LayoutInflater.from(mActivity).inflate(R.layout.phone_click_watch_no_time_dialog_layout, null);
            ImageView close = view.findViewById(R.id.phone_no_time_close_img);
            ImageView buyLicense = view.findViewById(R.id.phone_no_time_buy_card_img);
            ImageView activationLicense = view.findViewById(R.id.phone_no_time_jihuo_img);
            ImageView animation = view.findViewById(R.id.phone_no_time_anim_img);
            close.setOnClickListener(v -> {
                if (validityDialog.isShowing()) {
                    validityDialog.dismiss();
                }
            });
            buyLicense.setOnClickListener(v -> {
                iClickWatchPresenter.getBuyCardWebUrl();
            });
            activationLicense.setOnClickListener(v -> {
                ClickWatchFragmentPermissionsDispatcher.scanQrWithPermissionCheck(ClickWatchFragment.this, SCAN_ACTIVATE_CARD);
            });
            //播放动画
            drawable = (AnimationDrawable) animation.getBackground();
            drawable.start();

            validityDialog.setContentView(view);
            validityDialog.setCanceledOnTouchOutside(false);
            validityDialog.setOnDismissListener(dialog -> {
                drawable.stop();
                drawable = null;
            });
            validityDialog.show();
        });
    }

    @Override
    public void openBuyCardWebPage(String url) {
        // Opens the purchase page with an ACTION_VIEW intent, so the system picks the app that
        // handles the URL's scheme, usually a browser.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void activateCardSuccess(final int day) {
        // A successful activation closes any open validity dialog, whichever variant it is, and
        // shows the new day count.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (validityDialog != null) {
                    if (validityDialog.isShowing()) {
                        validityDialog.dismiss();
                    }
                }
                mValidityTv.setText("有效期" + day + "天");

            }
        });
    }

    @Override
    public void receiveBleMsg(String msg) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showToast(final String msg) {
        // Toasts must be shown from the main thread; callers include the presenter and the
        // permission handlers below.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tap handling for every button set in initEvent and initView; the exit button has no case
        // of its own and is matched by reference in default.
        switch (v.getId()) {
            case R.id.click_watch_full_img:
                // Entering full screen hides the action bar and sets the flag on the host, so the
                // host must be a ReadActivity or the cast throws ClassCastException.
                CommonUtils.hideSupportActionBar(getActivity());
                ((ReadActivity) mActivity).isFullScreen = true;
                isFullScreen = true;
                // Whichever view fills the slot, video or image, is moved with the toolbar into
                // the activity's content view at full size.
                if (playType == 2) {
                    ViewGroup contentView = mActivity.getWindow().findViewById(android.R.id.content);
                    if (contentView != null) {
                        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        if (myVideo.getParent() != null) {
                            ((ViewGroup) myVideo.getParent()).removeView(myVideo);
                        }
                        if (mFullScreenToolBar.getParent() != null) {
                            ((ViewGroup) mFullScreenToolBar.getParent()).removeView(mFullScreenToolBar);
                        }
                        FrameLayout.LayoutParams mToolLayoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        mToolLayoutParams.gravity = Gravity.TOP;
                        // 45 pixels from the top, laid over the media view because it is added
                        // after it.
                        mToolLayoutParams.topMargin = 45;
                        contentView.addView(myVideo, mLayoutParams);
                        contentView.addView(mFullScreenToolBar, mToolLayoutParams);
                        // SENSOR_LANDSCAPE allows either landscape direction, chosen by how the
                        // device is held.
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        mMediaContainer.removeView(myVideo);
                    }
                } else if (playType == 1) {
                    ViewGroup contentView = mActivity.getWindow().findViewById(android.R.id.content);
                    if (contentView != null) {
                        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        if (mLessonImg.getParent() != null) {
                            ((ViewGroup) mLessonImg.getParent()).removeView(mLessonImg);
                        }
                        FrameLayout.LayoutParams mToolLayoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        mToolLayoutParams.gravity = Gravity.TOP;
                        mToolLayoutParams.topMargin = 45;
                        contentView.addView(mLessonImg, mLayoutParams);
                        contentView.addView(mFullScreenToolBar, mToolLayoutParams);
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        mMediaContainer.removeView(mLessonImg);
                    }
                }
                break;
            case R.id.click_watch_record_more_img:
                // The chosen course comes back in onActivityResult under REQUEST_COURSE_ID_RECORD.
                startActivityForResult(new Intent(getActivity(), ClickLookListActivity.class), REQUEST_COURSE_ID_RECORD);
                break;
            case R.id.click_watch_explain_img:
                startActivity(new Intent(getActivity(), SelectBookExplainActivity.class));
                break;
            case R.id.click_watch_select_container:
                // Scanning starts only when CommonUtils.isClickAllowed returns true; the
                // dispatcher then asks for the camera permission if needed before scanQrSelectBook
                // runs.
                if (CommonUtils.isClickAllowed()) {
                    ClickWatchFragmentPermissionsDispatcher.scanQrSelectBookWithPermissionCheck(ClickWatchFragment.this,
                            SCAN_SELECT_BOOK_REQUEST);
                }
                break;
            case R.id.click_watch_recommend_btn_container:
                // Reselects the book from the last shown record, which may still be null.
                iClickWatchPresenter.selectBookByBookId(isbnBook);
                break;
            case R.id.click_watch_validity_btn:
                // The validity button opens the same dialog the presenter uses, with the day count
                // from CommonConstant.
                validityLessDay(CommonConstant.clickWatchValidityDayCount);
                break;
            case R.id.click_watch_ble_status_btn:
                break;
            default:
                // 全屏下退出全屏按钮
                if (v == mExitFullImg) {
                    exitFullScreen();
                }
                break;
        }
    }

    //退出全屏
    public void exitFullScreen() {
        isFullScreen = false;
        ((ReadActivity) mActivity).isFullScreen = false;
        // With playType 0 no view is moved; only the flags, orientation and action bar change.
        if (playType == 1) {
            ViewGroup contentView = mActivity.getWindow().findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.removeView(mLessonImg);
                contentView.removeView(mFullScreenToolBar);
            }
            // The second detach covers a view whose parent is not the content view, since addView
            // below throws if the view still has a parent.
            if (mLessonImg.getParent() != null) {
                ((ViewGroup) mLessonImg.getParent()).removeView(mLessonImg);
            }
            if (mFullScreenToolBar.getParent() != null) {
                ((ViewGroup) mFullScreenToolBar.getParent()).removeView(mFullScreenToolBar);
            }

            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mMediaContainer.addView(mLessonImg, mLayoutParams);
        } else if (playType == 2) {
            ViewGroup contentView = mActivity.getWindow().findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.removeView(myVideo);
                contentView.removeView(mFullScreenToolBar);
            }

            if (myVideo.getParent() != null) {
                ((ViewGroup) myVideo.getParent()).removeView(myVideo);
            }
            if (mFullScreenToolBar.getParent() != null) {
                ((ViewGroup) mFullScreenToolBar.getParent()).removeView(mFullScreenToolBar);
            }

            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mMediaContainer.addView(myVideo, mLayoutParams);

        }
        // SENSOR_PORTRAIT allows either portrait direction.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        CommonUtils.showSupportActionBar(mActivity);
    }

    /**
     * The player is reset to Idle first, so the presenter can start the next clip on it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        // Called after the reset so the presenter may call playSound for the next clip right away.
        iClickWatchPresenter.mediaPlayerPlayComplete();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached from prepareAsync in playSound; the presenter is told only once sound actually
        // starts.
        mp.start();
        iClickWatchPresenter.mediaPlayerStart();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, so after an error the
        // presenter gets mediaPlayerPlayError followed by mediaPlayerPlayComplete.
        iClickWatchPresenter.mediaPlayerPlayError();
        mp.reset();
        return false;
    }

    private void registerBroadCast() {
        // Plain action strings with no package prefix; the receiver below matches them exactly and
        // case-sensitively.
        IntentFilter mFilter = new IntentFilter();
        //播放
        mFilter.addAction("startPlay");
        //完成播放
        mFilter.addAction("onCompletion");
        //暂停播放
        mFilter.addAction("OnPause");
        //重新播放
        mFilter.addAction("OnResume");
        //重播
        mFilter.addAction("replay");
        //全屏返回小屏幕
        mFilter.addAction("backFull");
        //回到首页
        mFilter.addAction("homePage");

        mActivity.registerReceiver(mBroadcastReceiver, mFilter);
    }

    /**
     * Only "onCompletion" and "backFull" change anything: the first reports a finished video to
     * the presenter, the second clears isFullScreen; "startPlay", "replay" and "homePage" are only
     * logged, and "OnPause" and "OnResume" match no branch.
     */
    private android.content.BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("startPlay")) {
                LogUtil.d(TAG, "视频开始播放");
            } else if (action != null && action.equals("onCompletion")) {
                LogUtil.d(TAG, "视频播放完成");
                iClickWatchPresenter.videoPlayComplete();
            } else if (action != null && action.equals("replay")) {
                LogUtil.d(TAG, "视频开始重播");
            } else if (action != null && action.equals("backFull")) {
                LogUtil.d(TAG, "视频取消全屏");
                // Only this fragment's flag is cleared; the views, orientation and the host's flag
                // are left unchanged.
                isFullScreen = false;
            } else if (action != null && action.equals("homePage")) {
                LogUtil.d(TAG, "点击返回首页得按钮");
            }
        }
    };

    @Override
    public void onDestroy() {
        // Tears down in the reverse of set-up; unregisterReceiver throws IllegalArgumentException
        // if the receiver was never registered, so initData must have run.
        super.onDestroy();
        iClickWatchPresenter.viewIsDestroy();
        mActivity.unregisterReceiver(mBroadcastReceiver);
        SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(mOrientationEventListener);
        }
        if (mMediaPlayer != null) {
            // Set to null after release so onPause's null check skips the released player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The video player is released only if a video has prepared, which is what isPlay records.
        if (isPlay) {
            myVideo.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onResume() {
        // The video resumes before super.onResume, and the presenter then refreshes the recent
        // record and registers its listener, mirroring onPause.
        myVideo.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        iClickWatchPresenter.recordBook();
        iClickWatchPresenter.registerListener();
        isPause = false;
    }

    @Override
    public void onPause() {
        // Pausing the video and the sound clip keeps them from playing in the background; the
        // sound clip is not resumed in onResume.
        myVideo.getCurrentPlayer().onVideoPause();
        super.onPause();
        LogUtil.d(TAG, "点视---Pause");
        // The presenter is created in initView, so the null check covers a pause before the view
        // was built.
        if (iClickWatchPresenter != null) {
            iClickWatchPresenter.unregisterListener();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        isPause = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent, for example from a cancelled scan, is ignored entirely; any returned
        // result first re-registers the presenter's listener.
        if (intent != null) {
            iClickWatchPresenter.registerListener();
            switch (requestCode) {
                case SCAN_SELECT_BOOK_REQUEST:
                    // Scanned book code under the "code" extra; a null or empty string is ignored.
                    String bookNo = intent.getStringExtra("code");
                    if (!TextUtils.isEmpty(bookNo) && !"".equals(bookNo)) {
                        iClickWatchPresenter.isbnCodeSelectCourse(bookNo);
                    }
                    break;
                case SCAN_ACTIVATE_CARD:
                    // Card key under the "codeKey" extra; a non-empty key is sent to the presenter
                    // for activation.
                    String cardNo = intent.getStringExtra("codeKey");
                    if (!TextUtils.isEmpty(cardNo) && !"".equals(cardNo)) {
                        iClickWatchPresenter.activateCard(cardNo);
                    }
                    break;
                case REQUEST_COURSE_ID_RECORD:
                    // Course identifier returned by the recent-course list under the "booDS"
                    // extra.
                    String bookId = intent.getStringExtra("booDS");
                    if (!TextUtils.isEmpty(bookId) && !"".equals(bookId)) {
                        iClickWatchPresenter.selectBookByBookId(bookId);
                    }
                default:
                    break;
            }

        }
    }

    /**
     * Only reached through the generated dispatcher once CAMERA is granted; the scan result
     * returns with the given request code.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void scanQr(int requestCode) {
        startActivityForResult(new Intent(mActivity, ClickLookKeyActivity.class), requestCode);
    }

    /**
     * 获取课程Id
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void scanQrSelectBook(int requestCode) {
        // Same permission path as scanQr, opening the book-selection scanner.
        startActivityForResult(new Intent(mActivity, ScanCodeSelectActivity.class), requestCode);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA})
    void cameraPermissionDenied() {
        LogUtil.d(TAG, "相机权限被拒绝");
        showToast("扫描二维码，需要获取相机权限");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA})
    void neverAsk() {
        LogUtil.d(TAG, "相机权限被拒绝");
        showToast("扫描二维码，需要获取相机权限");
    }

    /**
     * Shows a location-permission explanation; the positive button continues the pending
     * PermissionRequest and the negative button cancels it, with the dialog resized after show()
     * the same way as in playVideo.
     */
    void showRationaleForLocal(final PermissionRequest request) {
        AlertDialog mDialog = new AlertDialog.Builder(mActivity).setMessage("避免搜索不到蓝牙设备，需要开启手机的定位权限")
                .setPositiveButton("开启权限", (dialog, which) -> request.proceed()).setNegativeButton("取消", (dialog, which) -> {
                    request.cancel();
                })
                .show();
        Window dialogWindow = mDialog.getWindow();
        //这两个方法必须在show()之后，不然不起效果
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        if (dialogWindow != null) {
            WindowManager.LayoutParams mLayoutParams = dialogWindow.getAttributes();
            //设置宽度为屏幕的0.8
            mLayoutParams.width = (int) (defaultDisplay.getWidth() * 0.8);
            //设置Dialog居中显示
            mLayoutParams.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(mLayoutParams);
        }
    }

    //动态申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The generated dispatcher turns the grant results into a call to the waiting scan method
        // or to the denied or never-ask handler.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ClickWatchFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
