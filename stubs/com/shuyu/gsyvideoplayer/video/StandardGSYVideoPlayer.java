/*
 * Plays one url at a time through a MediaPlayer that startPlayLogic creates and release frees. The
 * display is attached whenever a surface exists, whether the surface or the player comes first.
 * Pause and resume act only while a player exists. A pause made during preparation keeps
 * onPrepared from starting playback, and a later resume starts it. The back, title and full-screen
 * views get no click handlers here.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

/**
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not served): a video view over Android's
 * MediaPlayer drawing into a SurfaceView, with a back button, a title and a full-screen button.
 * startPlayLogic() streams the url set by GSYVideoOptionBuilder.build; the callback's onPrepared
 * and onAutoComplete follow the MediaPlayer's prepared and completion events.
 */
public class StandardGSYVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "StandardGSYVideoPlayer";

    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView fullscreenButton;
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private String url;
    private GSYSampleCallBack callBack;
    private boolean touchWiget = true;
    private boolean prepared;
    /** Paused by onVideoPause while playing or preparing; onVideoResume goes on from there. */
    private boolean pausedByUser;
    private int videoWidth;
    private int videoHeight;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // 按显示类型的宽高比居中适配
                int width = MeasureSpec.getSize(widthSpec);
                int height = MeasureSpec.getSize(heightSpec);
                float ratio = GSYVideoType.getShowType() == 1 ? 16f / 9
                        : videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
                if (ratio > 0 && width > 0 && height > 0) {
                    if (width > height * ratio) {
                        width = Math.round(height * ratio);
                    } else {
                        height = Math.round(width / ratio);
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /** Used by GSYVideoOptionBuilder.build. */
    public void setUp(String url) {
        this.url = url;
    }

    /** Used by GSYVideoOptionBuilder.build. */
    public void setIsTouchWiget(boolean touchWiget) {
        this.touchWiget = touchWiget;
    }

    /** Used by GSYVideoOptionBuilder.build. */
    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    /** The player that plays now: this view itself, having no full-screen copy. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    /** Drops any earlier video and starts preparing the url; it plays once prepared. */
    public void startPlayLogic() {
        release();
        if (url == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            release();
        }
    }

    public void onVideoPause() {
        if (mediaPlayer != null && (!prepared || mediaPlayer.isPlaying())) {
            pausedByUser = true;
            if (prepared) {
                mediaPlayer.pause();
            }
        }
    }

    /** Goes on from where onVideoPause stopped; seek is not needed since pause keeps the position. */
    public void onVideoResume(boolean seek) {
        if (mediaPlayer != null && pausedByUser) {
            pausedByUser = false;
            if (prepared) {
                mediaPlayer.start();
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        pausedByUser = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (!pausedByUser) {
            mp.start();
        }
        if (callBack != null) {
            callBack.onPrepared(url);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callBack != null) {
            callBack.onAutoComplete(url);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "play error " + what + "/" + extra + ": " + url);
        release();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        surfaceView.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchWiget || !prepared) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            performClick();
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
