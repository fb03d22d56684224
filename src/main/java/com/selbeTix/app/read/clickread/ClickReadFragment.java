/*
 * Shows the main screen for a Bluetooth reading pen: its connection and battery state, the cover
 * of the selected book, the last reading record, up to two recommended books, and audio playback.
 * The fragment is the view for ClickReadPresenter, which initData creates. The presenter calls
 * back through the IClickReadView methods, and most of those post their view changes with
 * runOnUiThread. Taps either open other activities, open a URL in the browser, or pass an ISBN or
 * book id to the presenter. Choosing a book by QR code goes through
 * ClickReadFragmentPermissionsDispatcher, then ScanCodeSelectActivity, then onActivityResult. One
 * MediaPlayer is created in initView, reset for each sound and released in onDestroy.
 */
package com.selbeTix.app.read.clickread;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selbeTix.app.R;
import com.selbeTix.app.base.BaseFragment;
import com.selbeTix.app.classify.ClassifyListActivity;
import com.selbeTix.app.instructions.SelectBookExplainActivity;
import com.selbeTix.app.read.ReadActivity;
import com.selbeTix.app.read.ScanCodeSelectActivity;
import com.selbeTix.app.read.clickread.entity.ReadRecordEntity;
import com.selbeTix.app.read.clickread.entity.RecordAndRecommendResponse;
import com.selbeTix.app.record.ClickReadListActivity;
import com.selbeTix.app.utils.CommonUtils;
import com.selbeTix.app.utils.LogUtil;

import java.io.IOException;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import permissions.dispatcher.PermissionRequest;

public class ClickReadFragment extends BaseFragment implements IClickReadView, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Request code for ClickReadListActivity. Its result carries the book id under the extra
     * "booId".
     */
    private static final int REQUEST_BOOK_ID_RECORD = 11000;
    private static final String TAG = "ClickReadFragment";
    /**
     * Request code passed through the permission dispatcher to scanQr, and back into
     * onActivityResult once the scanner finishes.
     */
    private static final int SCAN_QR_SELECT_BOOK = 11001;
    private LinearLayout mBleStatusContainer;
    private ImageView mBleStatusImg;
    private ImageView mBleSearchingImg;
    private ImageView mBatteryStatusImg;
    private ImageView mSelectedBookCoverImg;
    private ImageView mExplainImg;
    private ImageView mSearchingProgressImg;
    private LinearLayout mRecordContainer;
    private ImageView mRecordCoverImg;
    private TextView mRecordBookNameTv;
    private TextView mRecordBookDetail;
    private ImageView mRecordMoreImg;
    private LinearLayout mRecommend1Container;
    private ImageView mRecommendCoverImg1;
    private TextView mRecommendBookNameTv1;
    private TextView mRecommendBookDetailTv1;
    private LinearLayout mRecommend2Container;
    private ImageView mRecommendCoverImg2;
    private TextView mRecommendBookNameTv2;
    private TextView mRecommendBookDetailTv2;
    private LinearLayout mSelectContainer;
    private ImageView mRecommendMoreImg;

    /**
     * Created in initData. Taps, lifecycle callbacks and MediaPlayer events are all forwarded to
     * it.
     */
    private IClickReadPresenter iClickReadPresenter;
    private MediaPlayer mMediaPlayer;
    private ImageView selectVideoIcon;

    private ImageView recommend1VideoIcon;

    private ImageView recommend2VideoIcon;

    private ImageView recordVideoIcon;

    private ImageView mBleLine;

    /**
     * Detail URL of recommended slot 1, set by showRecommendBookInfo. While it is null or empty, a
     * tap on that slot is ignored.
     */
    private String bookDetailUrl1;

    private String bookDetailUrl2;

    /**
     * Taken from the background of the searching progress image. bleSearching starts it, and
     * bleConnected and bleDisconnect stop it.
     */
    private AnimationDrawable animationDrawable;

    /**
     * ISBN of the book shown in the reading-record card. It is set only when showRecordBookInfo
     * gets a non-null record.
     */
    private String isbnBook;

    @Override
    protected int bindPhoneLayout() {
        return R.layout.fragment_click_read;
    }

    @Override
    protected int bindPadLayout() {
        // Before the pad layout is returned, AutoSize density is switched to a 640 dp design
        // measured by height (isBaseOnWidth returns false). Pad dimensions then scale against
        // screen height rather than width.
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
        return R.layout.fragment_click_read_pad;
    }

    @Override
    protected void initView(View inflate) {
        mBleStatusImg = inflate.findViewById(R.id.click_read_conn_status_img);
        mBleSearchingImg = inflate.findViewById(R.id.click_read_searching_img);
        mBatteryStatusImg = inflate.findViewById(R.id.click_read_battery_status_img);
        mSelectedBookCoverImg = inflate.findViewById(R.id.click_read_book_cover_img);
        mExplainImg = inflate.findViewById(R.id.click_read_explain_img);
        mSearchingProgressImg = inflate.findViewById(R.id.click_read_searching_progress_img);

        mRecordCoverImg = inflate.findViewById(R.id.click_read_record_book_cover);
        mRecordBookNameTv = inflate.findViewById(R.id.click_read_record_book_name);
        mRecordBookDetail = inflate.findViewById(R.id.click_read_record_book_detail);
        mRecordMoreImg = inflate.findViewById(R.id.click_read_record_more_img);

        mRecommendCoverImg1 = inflate.findViewById(R.id.click_read_recommend_book_cover);
        mRecommendBookNameTv1 = inflate.findViewById(R.id.click_read_recommend_book_name);
        mRecommendBookDetailTv1 = inflate.findViewById(R.id.click_read_recommend_book_detail);

        mRecommendCoverImg2 = inflate.findViewById(R.id.click_read_recommend_book_cover_1);
        mRecommendBookNameTv2 = inflate.findViewById(R.id.click_read_recommend_book_name_1);
        mRecommendBookDetailTv2 = inflate.findViewById(R.id.click_read_recommend_book_detail_1);

        mBleStatusContainer = inflate.findViewById(R.id.click_read_ble_status_container);
        mRecordContainer = inflate.findViewById(R.id.click_read_record_btn_container);
        mRecommend1Container = inflate.findViewById(R.id.click_read_recommend_btn_1_container);
        mRecommend2Container = inflate.findViewById(R.id.click_read_recommend_btn_2_container);
        mSelectContainer = inflate.findViewById(R.id.click_read_select_container);

        mRecommendMoreImg = inflate.findViewById(R.id.click_read_recommend_book_img);

        // The layout must give this image an AnimationDrawable background, or the cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) mSearchingProgressImg.getBackground();

        selectVideoIcon = inflate.findViewById(R.id.click_read_select_video_icon);
        recordVideoIcon = inflate.findViewById(R.id.click_read_record_video_icon);
        recommend1VideoIcon = inflate.findViewById(R.id.click_read_recommend_1_video_icon);
        recommend2VideoIcon = inflate.findViewById(R.id.click_read_recommend_2_video_icon);

        mBleLine = inflate.findViewById(R.id.click_read_ble_line);

        // The player is built here, so it already exists before the presenter can call playSound.
        initMediaPlayer();

    }

    /**
     * Registers this fragment for the prepared, completion and error events. Each event is then
     * forwarded to the presenter.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
    }

    @Override
    protected void initEvent() {
        mExplainImg.setOnClickListener(this);
        mRecordMoreImg.setOnClickListener(this);
        mRecommendMoreImg.setOnClickListener(this);
        mBleStatusContainer.setOnClickListener(this);
        mRecordContainer.setOnClickListener(this);
        mRecommend1Container.setOnClickListener(this);
        mRecommend2Container.setOnClickListener(this);
        mSelectContainer.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        iClickReadPresenter = new ClickReadPresenter(this);
        iClickReadPresenter.viewIsCreated();
        iClickReadPresenter.recordAndRecommendBook();
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }

    /**
     * Hides the searching indicators and stops the animation. The battery image is left as it is
     * until showBatteryLevel updates it.
     */
    @Override
    public void bleConnected() {
        mBleStatusImg.setImageResource(R.drawable.phone_click_read_ble_connected);
        mBleSearchingImg.setVisibility(View.GONE);
        mSearchingProgressImg.setVisibility(View.GONE);
        mBleLine.setVisibility(View.VISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void bleDisconnect() {
        // Unlike bleConnected, this also resets the battery image to unknown, because no level can
        // be read without a connection.
        mBleStatusImg.setImageResource(R.drawable.phone_click_read_ble_disconnect);
        mBleSearchingImg.setVisibility(View.GONE);
        animationDrawable.stop();
        mSearchingProgressImg.setVisibility(View.GONE);
        mBatteryStatusImg.setImageResource(R.drawable.phone_click_read_battery_unkown_img);
        mBleLine.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the connection line and shows the animated searching indicator. The battery stays
     * unknown until a connection reports a level.
     */
    @Override
    public void bleSearching() {
        mBleLine.setVisibility(View.GONE);
        mBleSearchingImg.setVisibility(View.VISIBLE);
        mSearchingProgressImg.setVisibility(View.VISIBLE);
        animationDrawable.start();
        mBatteryStatusImg.setImageResource(R.drawable.phone_click_read_battery_unkown_img);
    }

    @Override
    public void receiveBleMsg(String msg) {
        // The raw pen message is passed on unchanged. The presenter interprets it.
        iClickReadPresenter.receiveBleCode(msg);
    }

    @Override
    public void showBatteryLevel(int level) {
        int batteryDrawableId = 0;
        // Each IBatteryLevel band shows the image for its upper bound; for example,
        // BATTERY_LEVEL_40_60 shows the 60 image. Any other value falls to default and shows the
        // unknown image.
        switch (level) {
            case IBatteryLevel.BATTERY_LEVEL_0_20:
                batteryDrawableId = R.drawable.phone_click_read_battery_20_img;
                break;
            case IBatteryLevel.BATTERY_LEVEL_20_40:
                batteryDrawableId = R.drawable.phone_click_read_battery_40_img;
                break;
            case IBatteryLevel.BATTERY_LEVEL_40_60:
                batteryDrawableId = R.drawable.phone_click_read_battery_60_img;
                break;
            case IBatteryLevel.BATTERY_LEVEL_60_80:
                batteryDrawableId = R.drawable.phone_click_read_battery_80_img;
                break;
            case IBatteryLevel.BATTERY_LEVEL_80_100:
                batteryDrawableId = R.drawable.phone_click_read_battery_100_img;
                break;
            default:
                batteryDrawableId = R.drawable.phone_click_read_battery_unkown_img;
        }
        mBatteryStatusImg.setImageResource(batteryDrawableId);
    }

    @Override
    public void showSelectedBookInfo(final String imageUrl) {
        mActivity.runOnUiThread(() -> {
            // RoundedCorners takes its radius in pixels, so covers get 28 px corners at every
            // density.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(28));
            Glide.with(mActivity).load(imageUrl).apply(options).into(mSelectedBookCoverImg);
        });
    }

    @Override
    public void showSelectedVideoIcon(boolean isDisplay) {
        LogUtil.d(TAG, isDisplay + "");
        mActivity.runOnUiThread(() -> {
            if (isDisplay) {
                selectVideoIcon.setVisibility(View.VISIBLE);
            } else {
                selectVideoIcon.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showRecordBookInfo(final ReadRecordEntity response, boolean IsShowVideoIcon) {

        // When response is null nothing changes: the previous record, including isbnBook, stays on
        // screen.
        mActivity.runOnUiThread(() -> {
            if (response != null) {
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(28));
                Glide.with(mActivity).load(response.getImage()).apply(options).into(mRecordCoverImg);
                mRecordBookNameTv.setText(response.getName());
                mRecordBookDetail.setText(response.getIntroduction());
                isbnBook = response.getIsbn();
                if (IsShowVideoIcon) {
                    recordVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    recordVideoIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showRecommendBookInfo(List<RecordAndRecommendResponse.RecommendedBook> list) {
        mActivity.runOnUiThread(() -> {
            if (list.size() > 0) {
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(28));
                Glide.with(mActivity).load(list.get(0).getImage()).apply(options).into(mRecommendCoverImg1);
                mRecommendBookNameTv1.setText(list.get(0).getName());
                mRecommendBookDetailTv1.setText(list.get(0).getIntroduction());
                bookDetailUrl1 = list.get(0).getUrl();
                // Only a point_view_status of exactly 1 shows the video icon; any other value
                // hides it.
                if (list.get(0).getPoint_view_status() == 1) {
                    recommend1VideoIcon.setVisibility(View.VISIBLE);
                } else {
                    recommend1VideoIcon.setVisibility(View.GONE);
                }
            }
            if (list.size() > 1) {
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(28));
                Glide.with(mActivity).load(list.get(1).getImage()).apply(options).into(mRecommendCoverImg2);
                mRecommendBookNameTv2.setText(list.get(1).getName());
                mRecommendBookDetailTv2.setText(list.get(1).getIntroduction());
                bookDetailUrl2 = list.get(1).getUrl();
                if (list.get(1).getPoint_view_status() == 1) {
                    recommend2VideoIcon.setVisibility(View.VISIBLE);
                } else {
                    recommend2VideoIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void playSound(String url) {
        try {
            // reset returns the player to the idle state, so a new data source can be set even
            // while an earlier sound is still playing.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            // prepareAsync returns at once; playback starts later in onPrepared. If setDataSource
            // throws IOException, the trace is printed, nothing plays and the presenter gets no
            // callback.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openBrowser(String url) {
        Intent intent = new Intent();
        // A VIEW intent with the URL as data lets the system choose which app opens it.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void showToast(String msg) {
        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_read_ble_status_container:
                ((ReadActivity) mActivity).showPenConnectDialog();
                break;
            case R.id.click_read_explain_img:
                startActivity(new Intent(getActivity(), SelectBookExplainActivity.class));
                break;
            case R.id.click_read_record_more_img:
                // The chosen book comes back in onActivityResult under REQUEST_BOOK_ID_RECORD.
                startActivityForResult(new Intent(getActivity(), ClickReadListActivity.class), REQUEST_BOOK_ID_RECORD);
                break;
            case R.id.click_read_recommend_book_img:
                startActivity(new Intent(getActivity(), ClassifyListActivity.class));
                break;
            case R.id.click_read_record_btn_container:
                // No ISBN is stored until a reading record has loaded; the tap is then ignored.
                if (TextUtils.isEmpty(isbnBook)) {
                    return;
                }
                iClickReadPresenter.selectBookByBookId(isbnBook);
                break;
            case R.id.click_read_recommend_btn_1_container:
                // The tap is logged and ignored until showRecommendBookInfo has stored a URL for
                // the first slot.
                if (TextUtils.isEmpty(bookDetailUrl1) || "".equals(bookDetailUrl1)) {
                    LogUtil.d(TAG, "bookDetailUrl1 为空-----" + bookDetailUrl1);
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setAction("android.intent.action.VIEW");
                Uri content_url1 = Uri.parse(bookDetailUrl1);
                intent1.setData(content_url1);
                startActivity(intent1);
                break;
            case R.id.click_read_recommend_btn_2_container:
                // Same guard for the second slot, which is filled only when the list has at least
                // two entries.
                if (TextUtils.isEmpty(bookDetailUrl2) || "".equals(bookDetailUrl2)) {
                    LogUtil.d(TAG, "bookDetailUrl2 为空-----" + bookDetailUrl2);
                    return;
                }
                Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                Uri content_url2 = Uri.parse(bookDetailUrl2);
                intent2.setData(content_url2);
                startActivity(intent2);
                break;
            case R.id.click_read_select_container:
                // Opens the scanner only when CommonUtils.isClickAllowed() returns true, and only
                // after the camera permission check.
                if (CommonUtils.isClickAllowed()) {
                    ClickReadFragmentPermissionsDispatcher.scanQrWithPermissionCheck(this, SCAN_QR_SELECT_BOOK);

                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Tells the presenter the current sound has finished.
        iClickReadPresenter.mediaPlayerPlayComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        iClickReadPresenter.mediaPlayerPlayError();
        // Returning false makes MediaPlayer also call onCompletion. The presenter therefore gets
        // mediaPlayerPlayError and then mediaPlayerPlayComplete.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback can begin only after the asynchronous prepare started in playSound has
        // finished.
        mp.start();
        iClickReadPresenter.mediaPlayerStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is told before the player is released. The player is stopped and reset
        // only if it is playing, then released and set to null.
        iClickReadPresenter.viewIsDestroy();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterListener in onPause, so the presenter's listener is registered
        // only while this fragment is in the foreground.
        iClickReadPresenter.registerListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        iClickReadPresenter.unregisterListener();
        LogUtil.d(TAG, "点读---onPause");
        if (mMediaPlayer != null) {
            // Stops and resets only a player that is currently playing, so a later playSound
            // starts from a clean state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume. The listener is registered here so it is in place
        // before the presenter is asked to select a book.
        iClickReadPresenter.registerListener();
        // A null data intent is ignored. This covers the scanner's back button, which finishes
        // without a result intent.
        if (data != null) {
            if (requestCode == SCAN_QR_SELECT_BOOK) {
                String code = data.getStringExtra("code");
                // Example: a scan that returns a non-empty code reaches isbnCodeSelectBook; an
                // empty or missing "code" returns here without doing anything.
                if (TextUtils.isEmpty(code) || "".equals(code)) {
                    return;
                }
                iClickReadPresenter.isbnCodeSelectBook(code);
            } else if (requestCode == REQUEST_BOOK_ID_RECORD) {
                // The key is "booId" exactly as written; it has to match what
                // ClickReadListActivity puts in its result.
                String bookId = data.getStringExtra("booId");
                if (TextUtils.isEmpty(bookId) || "".equals(bookId)) {
                    return;
                }
                iClickReadPresenter.selectBookByBookId(bookId);
            }
        }
    }

    /**
     * Called by the dispatcher when the permission is denied but may still be asked for, and by
     * the rationale dialog's cancel button.
     */
    public void cameraPermissionDenied() {
        LogUtil.d(TAG, "相机权限被拒绝");
        showToast("扫描二维码，需要获取相机权限");
    }

    /**
     * Called when a denial comes with no rationale to show, meaning the system will not ask again.
     * It shows the same toast as cameraPermissionDenied.
     */
    public void neverAsk() {
        LogUtil.d(TAG, "相机权限被拒绝");
        showToast("扫描二维码，需要获取相机权限");
    }

    /**
     * Shows the rationale dialog from scanQrWithPermissionCheck. The positive button calls
     * request.proceed(), which asks for the permission again; the negative button calls
     * request.cancel(), which leads to cameraPermissionDenied.
     */
    public void showRationaleForLocal(final PermissionRequest request) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setMessage("避免搜索不到蓝牙设备，需要开启手机的定位权限")
                .setPositiveButton("开启权限", (dialog1, which) -> request.proceed())
                .setNegativeButton("取消", (dialog12, which) -> request.cancel())
                .show();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is set to 80% of the display width; for example, 1080 px gives 864 px.
        // The window attributes are changed after show() and applied with setAttributes.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to the dispatcher, which handles only its own REQUEST_SCANQR code.
        ClickReadFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher only once CAMERA is granted. code becomes the requestCode that
     * onActivityResult receives.
     */
    public void scanQr(int code) {
        Intent scanQr = new Intent(mActivity, ScanCodeSelectActivity.class);
        startActivityForResult(scanQr, code);
    }
}
