// Stand-in for the BetterVideoPlayer library (com.halilibo.bettervideoplayer), which no registry
// here serves. A plain player built in code: an android.widget.VideoView, a Toolbar on top and a
// bottom progress bar. setSource plays the file once it is prepared; then a tap pauses or resumes,
// and while swipe gestures are on, a horizontal swipe seeks.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import unnamed.VideoPlayerCallback;

public class BetterVideoPlayer extends RelativeLayout {
    private static final int PROGRESS_INTERVAL_MS = 100;

    private VideoView videoView;
    private Toolbar toolbar;
    private ProgressBar bottomProgressBar;
    private VideoPlayerCallback callback;
    private boolean prepared;
    private boolean swipeEnabled;
    private float downX;
    private int downPosition;
    private boolean swiping;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            bottomProgressBar.setProgress(videoView.getCurrentPosition());
            if (videoView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);

        toolbar = new Toolbar(context);
        LayoutParams toolbarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        toolbarParams.addRule(ALIGN_PARENT_TOP);
        addView(toolbar, toolbarParams);

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomProgressBar, barParams);
        bottomProgressBar.setVisibility(View.GONE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                bottomProgressBar.setMax(videoView.getDuration());
                if (callback != null) {
                    callback.onPrepared(BetterVideoPlayer.this);
                }
                start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(progressUpdater);
                bottomProgressBar.setProgress(bottomProgressBar.getMax());
                if (callback != null) {
                    callback.onCompletion(BetterVideoPlayer.this);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeCallbacks(progressUpdater);
                if (callback != null) {
                    callback.onError(BetterVideoPlayer.this,
                            new Exception("Playback error " + what + " (" + extra + ")"));
                }
                return true;
            }
        });
    }

    /** Loads the video; it starts playing once prepared. */
    public void setSource(Uri source) {
        prepared = false;
        videoView.setVideoURI(source);
        if (callback != null) {
            callback.onPreparing(this);
        }
    }

    public void setCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setBottomProgressBarVisibility(boolean visible) {
        bottomProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void enableSwipeGestures() {
        swipeEnabled = true;
    }

    /** The library also swipes the window's brightness; this stand-in only seeks. */
    public void enableSwipeGestures(Window window) {
        swipeEnabled = true;
    }

    public void disableSwipeGestures() {
        swipeEnabled = false;
    }

    public void pause() {
        if (!videoView.isPlaying()) {
            return;
        }
        videoView.pause();
        removeCallbacks(progressUpdater);
        if (callback != null) {
            callback.onPaused(this);
        }
    }

    /**
     * Private in this stub, so callers can only start playback through a tap or by preparing a new
     * source; in the library, start() is a public method on the player.
     */
    private void start() {
        videoView.start();
        removeCallbacks(progressUpdater);
        post(progressUpdater);
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = videoView.getCurrentPosition();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    swiping = true;
                }
                int duration = videoView.getDuration();
                if (swiping && swipeEnabled && duration > 0 && getWidth() > 0) {
                    int position = downPosition + (int) (dx / getWidth() * duration);
                    position = Math.max(0, Math.min(position, duration));
                    videoView.seekTo(position);
                    bottomProgressBar.setProgress(position);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap here pauses or resumes playback directly; the library's player instead
                // shows or hides its playback controls on a tap.
                if (prepared && !swiping) {
                    if (videoView.isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }
}
