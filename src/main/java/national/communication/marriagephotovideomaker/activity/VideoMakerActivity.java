/*
 * Lets the user preview a slideshow of the chosen images and then render it to an MP4 file. In
 * preview, frames are read from a temp folder as index-numbered JPEGs, optionally filtered, and
 * shown one after another by an alpha animation. The animation's start loads the next frame and
 * its end shows it, while a Timer moves the seek bar and a MediaPlayer plays the chosen track from
 * its start offset. Tool buttons swap one panel at a time into the sub-menu, tracked by
 * subMenuOpen, and some of them are gated behind an interstitial ad. Saving runs in this order:
 * showSaveDialog sets the output folder, createVideo starts FrameRenderer, and FrameRenderer draws
 * each frame with the theme overlay and the stickers from the static stickerList into numbered
 * files. CoverFrameTask then adds a zero-numbered copy of the first frame, VideoEncodeTask hands
 * ffmpeg-style arguments to the encoder, and the files are cleaned up before the share screen
 * opens.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.birthdayvideo.maker.BirthVideoMaker;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.sticker.SingleFingerView;
import national.communication.marriagephotovideomaker.utils.CustomTextView;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.PreviewPagerAdapter;
import unnamed.ImageEditState;
import unnamed.FilterMenu;
import unnamed.MusicPreviewMenu;
import unnamed.ThemeMenu;
import unnamed.TimeSelectMenu;
import unnamed.StickerItem;
import unnamed.BitmapFilter;
import unnamed.AdUtils;
import unnamed.AppData;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

/**
 * Silences warnings for deprecated platform APIs used below, such as ProgressDialog, AsyncTask and
 * the BitmapDrawable(Bitmap) constructor.
 */
@SuppressWarnings("deprecation")
public class VideoMakerActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager pager;
    /**
     * Universal Image Loader singleton, configured once in initImageLoader; the pager adapters,
     * preview playback, frame renderer and save-dialog thumbnail all load through it.
     */
    ImageLoader imageLoader;
    /**
     * Set to this activity in the constructor.
     */
    Activity activity;

    /**
     * previewImage shows the current playback frame, themeImage shows the theme overlay above it,
     * and minimizeButton's icon shows whether the stub bar will open, collapse or close a panel.
     */
    ImageView previewImage, playButton, themeImage, minimizeButton;
    /**
     * editMenu holds the tool buttons, subMenu hosts at most one tool panel at a time, and
     * stubMenu is the clickable bar that carries minimizeButton.
     */
    LinearLayout stubMenu, editMenu, subMenu;
    /**
     * stickerFrame is the parent of the draggable sticker views; previewFrame covers the pager and
     * is visible only while a preview plays.
     */
    FrameLayout stickerFrame,previewFrame;

    /**
     * Shows the slideshow's total length as mm:ss, set by applyTiming.
     */
    CustomTextView seekTimeText;
    /**
     * musicStartPosition is the offset in milliseconds where both preview audio and the encoded
     * audio start; videoDuration receives the track length in milliseconds when the player
     * prepares and is reduced by the start offset at encode time.
     */
    int musicStartPosition, videoDuration;
    MediaPlayer musicPlayer;
    /**
     * Render counters: framesProcessed is the index of the next temp frame to read, and
     * frameNumber is the number of the next output file, starting at 1 and advancing only when a
     * frame is actually composed.
     */
    int imageCount, frameNumber, framesProcessed;
    /**
     * outputPath is the final .mp4 path, tempFramesDir is where the source frames 0.jpg, 1.jpg and
     * so on are read from, and framesDir is the app folder that receives the rendered frames and
     * the video.
     */
    String outputPath, tempFramesDir, framesDir;
    String musicName, musicPath;
    /**
     * The open music panel, or null; setMusic's prepared callback and showMusicPanel push track
     * details into it.
     */
    MusicPreviewMenu musicEditor;

    // preview player state
    SeekBar seekBar;
    /**
     * True until the music panel is first opened; on that first opening the default song is
     * reloaded if it exists.
     */
    boolean defaultMusicPending;
    boolean isPreviewPlaying;
    /**
     * Seconds per image and seconds for the whole slideshow; onCreate starts at 2 s per image, so
     * 5 images give 10 s.
     */
    float frameDuration, totalDuration;
    /**
     * Main-thread handler used to post the delayed share-screen launch after encoding.
     */
    Handler handler;
    /**
     * Drives the seek bar every 100 ms during preview; a new Timer is made on each start because a
     * cancelled Timer cannot be rescheduled.
     */
    Timer playbackTimer;
    /**
     * Frame most recently decoded for preview; showFrame treats null as the end of the slideshow.
     */
    Bitmap currentBitmap;
    /**
     * Index of the frame being animated, or -1 when playback is stopped; both animation callbacks
     * check it before continuing the chain.
     */
    int currentFrameIndex;
    /**
     * Side lengths of the square preview, both read from the same preference; the renderer also
     * uses them as the output frame size.
     */
    int previewHeight, previewWidth;
    /**
     * Shared by createVideo, VideoEncodeTask and launchShareRunnable, so whichever dialog was
     * shown last is the one dismissed.
     */
    ProgressDialog progressDialog;

    /**
     * Stickers added from StickerActivity results, each tagged with its list position; static, so
     * the list outlives a single activity instance, and FrameRenderer reads it to draw the
     * stickers into every frame.
     */
    public static ArrayList<StickerItem> stickerList = new ArrayList<StickerItem>();
    /**
     * Read from the "instaidx" intent extra in onCreate, 0 when absent.
     */
    public static int instaIndex = 0;

    /**
     * Recreated by initInterstitialAd at start and after each close, so the next gated button
     * finds a newly requested ad.
     */
    InterstitialAd interstitialAd;
    AdView bannerAd;

    /**
     * Sets defaults before onCreate runs: frameNumber 1 so the first rendered file is frame_00001,
     * and currentFrameIndex -1 meaning nothing is playing.
     */
    public VideoMakerActivity(){
        this.activity = VideoMakerActivity.this;
        this.musicName = null;
        this.musicPath = null;
        this.handler = new Handler();
        this.frameNumber = 1;
        this.imageLoader = null;
        this.defaultMusicPending = true;
        this.isPreviewPlaying = false;
        this.currentFrameIndex = -1;
        this.previewHeight = 0;
        this.previewWidth = 0;
        this.musicPlayer = null;
    }

    /**
     * Routes the toolbar back button through onBackPressed so it closes a preview or panel before
     * leaving the screen.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Stub-bar click: stops any preview, then either closes an open panel and restores the tool
     * menu, or toggles the tool menu, with the arrow pointing down while the menu is shown and up
     * while it is hidden.
     */
    View.OnClickListener minimizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPreviewPlaying) {
                stopPreview();
            }
            // subMenuOpen is 1 only while a panel put there by one of the show*Panel methods fills
            // subMenu.
            if (subMenuOpen == 1) {
                subMenuOpen = 0;
                subMenu.setVisibility(View.GONE);
                editMenu.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);

                // In landscape the stub bar stays hidden whichever branch runs.
                if (PreferenceManager.getOrientation().equals("landscape")) {
                    stubMenu.setVisibility(View.GONE);
                }
            } else {
                if (PreferenceManager.getOrientation().equals("landscape")) {
                    stubMenu.setVisibility(View.GONE);
                }
                if (editMenu.getVisibility() == View.GONE) {
                    editMenu.setVisibility(View.VISIBLE);
                    minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
                } else {
                    editMenu.setVisibility(View.GONE);
                    minimizeButton.setImageResource(R.drawable.ic_arrow_drop_up);
                }
            }
        }
    };

    /**
     * Music opens its panel at once, without the interstitial gate the time, filter and theme
     * buttons use.
     */
    View.OnClickListener musicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stubMenu.setVisibility(View.VISIBLE);
            // The clear icon tells the user that the stub bar now closes the panel.
            minimizeButton.setImageResource(R.drawable.ic_clear);
            showMusicPanel();
        }
    };

    /**
     * Stops playback first so the timer, animation chain and music are not running behind the save
     * dialog.
     */
    private void onNextPressed() {
        if (isPreviewPlaying) {
            stopPreview();
        }
        showSaveDialog();
    }

    /**
     * If an interstitial is loaded, shows it and continues to the save dialog only when it is
     * closed; otherwise continues immediately.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Requests a new ad for the next gated action before continuing.
                        initInterstitialAd();
                        onNextPressed();
                    }
                });
                interstitialAd.show();
            } else {
                onNextPressed();
            }
        }
    };

    /**
     * Play/pause toggle: playing hides both menus so the preview stands alone, and stopping brings
     * the tool menu back.
     */
    View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPreviewPlaying) {
                stopPreview();
                subMenu.setVisibility(View.GONE);
                editMenu.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
            } else {
                startPreview();
                subMenu.setVisibility(View.GONE);
                editMenu.setVisibility(View.GONE);
                minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
            }
        }
    };


    /**
     * Request code 96; onActivityResult turns the returned asset path into a new sticker.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(context, StickerActivity.class);
            startActivityForResult(in, 96);
        }
    };

    /**
     * Same ad-gate pattern as the next button: with an ad ready, the filter panel opens only after
     * the ad closes.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initInterstitialAd();
                        openEffectPanel();
                    }
                });
                interstitialAd.show();
            } else {
                openEffectPanel();
            }
        }
    };

    /**
     * Shows the stub bar with the clear icon, then fills the sub-menu with the filter panel.
     */
    private void openEffectPanel() {
        stubMenu.setVisibility(View.VISIBLE);
        minimizeButton.setImageResource(R.drawable.ic_clear);
        showEffectPanel();
    }

    View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initInterstitialAd();
                        openThemePanel();
                    }
                });
                interstitialAd.show();
            } else {
                openThemePanel();
            }
        }
    };

    private void openThemePanel() {
        stubMenu.setVisibility(View.VISIBLE);
        minimizeButton.setImageResource(R.drawable.ic_clear);
        showThemePanel();
    }

    /**
     * Replaces whatever panel is in subMenu with a new FilterMenu view and sets subMenuOpen so the
     * back key and stub bar know to close it.
     */
    void showEffectPanel() {
        this.subMenuOpen = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        this.subMenu.removeAllViews();
        this.subMenu.addView(new FilterMenu(this).createView());
    }

    /**
     * Same panel swap as showEffectPanel, with a ThemeMenu built from this activity.
     */
    void showThemePanel() {
        this.subMenuOpen = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        this.subMenu.removeAllViews();
        this.subMenu.addView(new ThemeMenu(this, this).createView());
    }

    /**
     * Gates the time panel behind a loaded interstitial in the same way as the filter button.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initInterstitialAd();
                        openTimePanel();
                    }
                });
                interstitialAd.show();
            } else {
                openTimePanel();
            }
        }
    };

    /**
     * Shows the stub bar with the clear icon, then builds the time panel.
     */
    private void openTimePanel() {
        stubMenu.setVisibility(View.VISIBLE);
        minimizeButton.setImageResource(R.drawable.ic_clear);
        showTimePanel();
    }

    /**
     * Order matters: views are bound before initPager, which resizes previewFrame and
     * stickerFrame; the loader is created before the pager adapter receives it; and seekBar must
     * exist before applyTiming sets its maximum.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker);
        instaIndex = getIntent().getIntExtra("instaidx", 0);
        context = this;
        bindViews();
        initImageLoader();
        initPager();
        if (PreferenceManager.getOrientation().equals("landscape")) {
            stubMenu.setVisibility(View.GONE);
        }
        String themefile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/theme/" + getString(R.string.app_name) + ".png";
        File themecheck = new File(themefile);
        if (themecheck.exists()) {
            AppData.themePath = "file://" + themefile;
        }
        // Default timing: 2 s per image, so 6 selected images give 12 s and the label reads 00:12.
        this.frameDuration = 2.0f;
        this.totalDuration = ((float) AppData.selectedImages.size()) * this.frameDuration;
        applyTiming(this.frameDuration, this.totalDuration, 0);
        // If the default song exists it is loaded at once; setMusic also sets the music preference
        // flag that makes the encoder add an audio track.
        String bulkMusicPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/song.mp3";
        File temp = new File(bulkMusicPath);
        if (temp.exists()) {
            setMusic(bulkMusicPath, "Default Music");
        }

        initBannerAd();
        initInterstitialAd();
    }

    /**
     * Finds the toolbar, preview, seek bar and menu views and attaches the click listeners defined
     * above.
     */
    private void bindViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout tit = (RelativeLayout) findViewById(R.id.ivBtnBack);
        tit.setOnClickListener(this.backClickListener);
        tit = (RelativeLayout) findViewById(R.id.ivBtnNext);
        tit.setOnClickListener(this.nextClickListener);

        ((CustomTextView) findViewById(R.id.toolbar_title)).setText("Preview (" + AppData.selectedImages.size() + ")");

        previewFrame = findViewById(R.id.fl_preview);
        previewImage = findViewById(R.id.iv_preview);
        themeImage = findViewById(R.id.iv_preview_theme);
        seekBar = findViewById(R.id.seekbar_player);
        // Returning true consumes every touch, so the user cannot drag the seek bar; it only
        // reflects playback progress.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekTimeText = (CustomTextView) findViewById(R.id.tv_seek_player);

        editMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
        subMenu = (LinearLayout) findViewById(R.id.ll_sub_menu);
        minimizeButton = (ImageView) findViewById(R.id.ivbtn_minimize);
        stubMenu = (LinearLayout) findViewById(R.id.ivbtnStub);
        // The whole stub bar, not just its icon, acts as the minimize toggle.
        stubMenu.setOnClickListener(this.minimizeClickListener);

        LinearLayout li = (LinearLayout) findViewById(R.id.ivbtn_preview_time);
        li.setOnClickListener(this.timeClickListener);

        li = (LinearLayout) findViewById(R.id.ivbtn_preview_music);
        li.setOnClickListener(this.musicClickListener);

        li = (LinearLayout) findViewById(R.id.ivbtn_preview_filter);
        li.setOnClickListener(this.filterClickListener);

        li = (LinearLayout) findViewById(R.id.ivbtn_preview_theme);
        li.setOnClickListener(this.themeClickListener);

        li = (LinearLayout) findViewById(R.id.ivbtn_preview_sticker);
        li.setOnClickListener(this.stickerClickListener);

        playButton = (ImageView) findViewById(R.id.ivbtn_preview);
        playButton.setOnClickListener(this.previewClickListener);

        stickerFrame = (FrameLayout) findViewById(R.id.fl_sticker);
    }

    /**
     * Ends a preview: restores the toolbar and menus, stops the animation chain, pauses and
     * rewinds music, cancels the timer and rebuilds the pager.
     */
    void stopPreview() {
        toolbar.setVisibility(View.VISIBLE);
        // Gravity 1 (center horizontal) at preview size puts the sticker layer back in line with
        // the pager, after startPreview had centered it.
        stickerFrame.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, 1));
        if (!PreferenceManager.getOrientation().equals("landscape")) {
            // In portrait the stub bar returns; landscape keeps it hidden.
            stubMenu.setVisibility(View.VISIBLE);
        }
        subMenu.setVisibility(View.GONE);
        editMenu.setVisibility(View.VISIBLE);
        isPreviewPlaying = false;
        seekBar.setProgress(seekBar.getMax());
        previewFrame.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_play);
        // With -1, a pending animation callback neither loads nor shows another frame, which
        // breaks the chain.
        this.currentFrameIndex = -1;
        // Only a playing player is paused, and it is rewound to the chosen start so the next
        // preview begins there.
        if (!(this.musicPlayer == null || !this.musicPlayer.isPlaying())) {
            this.musicPlayer.pause();
            this.musicPlayer.seekTo(this.musicStartPosition);
        }
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
        }

        // Leaves the bar at zero for the next run.
        seekBar.setProgress(0);
        // A new adapter rebuilds the pages that startPreview removed from the pager.
        pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));

        if (this.currentBitmap != null) {
            this.currentBitmap.recycle();
        }
    }

    /**
     * Starts a preview: hides the chrome, loads frame 0 (which starts the animation chain), starts
     * music and schedules the seek-bar timer.
     */
    void startPreview() {
        toolbar.setVisibility(View.GONE);
        pager.removeAllViews();
        stubMenu.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_pause);
        // Preview frames are read from the temp folder under the app folder as 0.jpg, 1.jpg and so
        // on.
        this.tempFramesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
        // Gravity 17 (center) while playing, matching the centered previewFrame.
        stickerFrame.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, 17));
        // loadFrame(0) ends in setFrameBitmap, whose index-0 branch calls showFrame(0) and starts
        // the animation chain.
        loadFrame(0);
        if (this.musicPlayer != null) {
            // Position 0 means the track has not been played or was just prepared, so it is first
            // moved to the chosen start; otherwise it resumes where it is.
            if (this.musicPlayer.getCurrentPosition() == 0) {
                this.musicPlayer.seekTo(this.musicStartPosition);
            }
            this.musicPlayer.start();
        }
        // Total length in milliseconds; progressStep is that length divided by the number of 100
        // ms ticks, e.g. 10000 / (10000 / 100) = 100, so each tick adds about the time that has
        // passed.
        final int durationMs = Math.round(this.totalDuration * 1000.0f);
        this.progressStep = durationMs / (durationMs / 100);
        seekBar.setMax(durationMs);
        this.playbackProgress = 0;
        seekBar.setProgress(0);
        this.isPreviewPlaying = true;
        this.playbackTimer = new Timer();
        // Ticks first after 100 ms and then every 100 ms; the work is posted to the UI thread
        // because the TimerTask runs on the Timer's own thread and the seek bar must be touched on
        // the main thread.
        this.playbackTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoMakerActivity.this.playbackProgress += VideoMakerActivity.this.progressStep;
                        seekBar.setProgress(VideoMakerActivity.this.playbackProgress);
                        // When the counter lands on the total, the bar is pinned to its maximum
                        // and the timer is cancelled; the frame chain ends on its own through
                        // showFrame.
                        if (VideoMakerActivity.this.playbackProgress == durationMs) {
                            seekBar.setProgress(seekBar.getMax());
                            if (VideoMakerActivity.this.playbackTimer != null) {
                                VideoMakerActivity.this.playbackTimer.cancel();
                            }
                        }
                    }
                });
            }
        }, 100, 100);
    }

    /**
     * Stores the new timing and updates the label and the seek-bar range; the (long) cast applies
     * to totalDuration before the multiply, so 12.5 s shows as 12000 ms, "00:12", while the bar's
     * maximum is rounded to 12500.
     */
    public void applyTiming(float frameDuration, float totalDuration, int msDurationOnly) {
        this.frameDuration = frameDuration;
        this.totalDuration = totalDuration;
        this.seekTimeText.setText(formatTime((long) this.totalDuration * 1000L));
        seekBar.setMax(Math.round(this.totalDuration * 1000.0f));
    }


    /**
     * Formats milliseconds as two-digit minutes and leftover seconds, e.g. 125000 ms gives 2
     * minutes and 125 - 120 = 5 seconds, "02:05"; lengths of 100 minutes or more print more
     * digits.
     */
    public static String formatTime(long millis) {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Swaps the time panel into the sub-menu, then gives it the current durations so its controls
     * start from the values in effect.
     */
    void showTimePanel() {
        this.subMenuOpen = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        TimeSelectMenu timeMenu = new TimeSelectMenu(this);
        View timeView = timeMenu.createView();
        timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.subMenu.removeAllViews();
        this.subMenu.addView(timeView);

        timeMenu.updateSlideTime(this.frameDuration, this.totalDuration);
    }

    /**
     * Rebuilds the pager's pages from the current image data when the pager exists.
     */
    public void refreshPager() {
        if (pager != null) {
            pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        }
    }

    /**
     * Swaps a new music panel into the sub-menu; if a track is already set, the panel shows its
     * name, start and length.
     */
    void showMusicPanel() {
        this.subMenuOpen = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        this.subMenu.removeAllViews();
        // musicEditor is assigned before the default-song block, so a setMusic call from that
        // block sees this panel as open.
        this.musicEditor = new MusicPreviewMenu(this);
        View musicView = this.musicEditor.createView();
        musicView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (this.musicPath != null) {
            this.musicEditor.showTrack(this.musicPath, this.musicName, this.musicStartPosition, this.videoDuration);
        }
        // Runs once per activity: the first opening reloads the default song if its file exists.
        if (this.defaultMusicPending) {
            this.defaultMusicPending = false;
            String defaultpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/song.mp3";
            File temp = new File(defaultpath);
            if (temp.exists()) {
                setMusic(defaultpath, "Default Music");
            }
        }
        this.subMenu.addView(musicView);
    }

    /**
     * Opens the audio picker with request code 97, passing requestId as "mindex"; the picker's
     * "audiopath" and "audioname" come back through onActivityResult.
     */
    public void openAudioSelect(int requestId) {
        Intent in = new Intent(this, AudioSelectActivity.class);
        in.putExtra("mindex", requestId);
        startActivityForResult(in, 97);
    }

    /**
     * Replaces the current track: the old player is released first so only one MediaPlayer is
     * held, then the new one is prepared synchronously. Errors are printed and the method carries
     * on, still setting the listeners, the path and the music flag.
     */
    public void setMusic(final String path, final String name) {
        this.musicPath = path;
        this.musicName = name;
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        this.musicPlayer = new MediaPlayer();
        try {
            this.musicPlayer.setDataSource(path);
            this.musicPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        // When preparation completes, the track length becomes videoDuration, the start resets to
        // 0, and an open music panel is refreshed.
        this.musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VideoMakerActivity.this.videoDuration = VideoMakerActivity.this.musicPlayer.getDuration();
                VideoMakerActivity.this.musicStartPosition = 0;
                if (VideoMakerActivity.this.musicEditor != null) {
                    VideoMakerActivity.this.musicEditor.showTrack(path, name, VideoMakerActivity.this.musicStartPosition, VideoMakerActivity.this.videoDuration);
                }
            }
        });
        // At the end of the track the player returns to the chosen start.
        this.musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoMakerActivity.this.musicPlayer.seekTo(VideoMakerActivity.this.musicStartPosition);
            }
        });
        // runEncoder reads this flag to decide whether to add the music as an audio input.
        PreferenceManager.setMusicSelected(true);
    }

    /**
     * Offset in milliseconds; startPreview and stopPreview seek to it, and runEncoder passes it to
     * the encoder in whole seconds.
     */
    public void setMusicStart(int start) {
        this.musicStartPosition = start;
    }

    /**
     * Removes the track; the flag set to false makes the encoder produce a video without audio.
     */
    public void clearMusic() {
        this.musicPath = null;
        this.musicName = null;
        this.musicStartPosition = 0;
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
        }
        this.musicPlayer = null;
        PreferenceManager.setMusicSelected(false);
    }

    /**
     * Removes the panel views and restores the tool menu; callers reset subMenuOpen themselves.
     */
    void hideSubMenu() {
        this.subMenu.removeAllViews();
        this.editMenu.setVisibility(View.VISIBLE);
        this.subMenu.setVisibility(View.GONE);
    }

    /**
     * Same play/pause toggle as previewClickListener; as a public method taking a View it has the
     * signature an android:onClick layout attribute needs.
     */
    public void mClick(View view) {
        if (isPreviewPlaying) {
            stopPreview();
            this.subMenu.setVisibility(View.GONE);
            this.editMenu.setVisibility(View.VISIBLE);
            minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
        } else {
            startPreview();
            this.subMenu.setVisibility(View.GONE);
            this.editMenu.setVisibility(View.GONE);
            minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
        }
    }

    /**
     * Sizes the pager as a square from the preview-size preference, fills it with image pages, and
     * makes a tap on it toggle the preview.
     */
    void initPager() {
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.previewWidth = PreferenceManager.getPreviewSize();
        this.previewHeight = PreferenceManager.getPreviewSize();
        this.pager.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, 1));
        this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        this.pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPreviewPlaying) {
                    stopPreview();
                    subMenu.setVisibility(View.GONE);
                    editMenu.setVisibility(View.VISIBLE);
                    minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
                } else {
                    startPreview();
                    subMenu.setVisibility(View.GONE);
                    editMenu.setVisibility(View.GONE);
                    minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
                }
            }
        });
        // Turns a tap without movement into a click: ACTION_DOWN clears the flag, any ACTION_MOVE
        // sets it, and ACTION_UP clicks only if it stayed clear. Returning false leaves paging to
        // the ViewPager.
        this.pager.setOnTouchListener(new View.OnTouchListener() {
            private boolean scrolled;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.scrolled = false;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    this.scrolled = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && !this.scrolled) {
                    v.performClick();
                }
                return false;
            }
        });
        // previewFrame is centered at preview size, then hidden until startPreview's first frame
        // makes it visible.
        this.previewFrame.setVisibility(View.VISIBLE);
        this.previewFrame.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, 17));
        this.previewFrame.setVisibility(View.GONE);
        this.stickerFrame.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, 1));
    }

    /**
     * Back works in three levels: stop a running preview, else close an open panel, else clear
     * theme and filter, delete the temp frames and return to image selection. super is never
     * called, so the activity is not finished directly here.
     */
    @Override
    public void onBackPressed() {
        if (isPreviewPlaying) {
            stopPreview();
            this.subMenu.setVisibility(View.GONE);
            this.subMenu.removeAllViews();
            this.editMenu.setVisibility(View.VISIBLE);
            if (PreferenceManager.getOrientation().equals("landscape")) {
                stubMenu.setVisibility(View.GONE);
            }
            minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
        } else if (this.subMenuOpen == 1) {
            hideSubMenu();
            if (PreferenceManager.getOrientation().equals("landscape")) {
                stubMenu.setVisibility(View.GONE);
            }
            minimizeButton.setImageResource(R.drawable.ic_arrow_drop_down);
            this.subMenuOpen = 0;
            // Dropping the panel reference stops setMusic's prepared callback from updating a
            // panel that is no longer shown.
            if (this.musicEditor != null) {
                this.musicEditor = null;
            }
        } else {
            AppData.themePath = null;
            AppData.filterIndex = -1;
            clearTempFrames();
            // Select mode 1 is handed to the selection screen through the shared AppData.
            AppData.selectMode = 1;
            Intent in = new Intent(this, SelectImageActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    /**
     * Configures the loader once per activity instance: weak-reference memory cache, memory and
     * disk caching, RGB_565 bitmaps (2 bytes per pixel instead of 4 for ARGB_8888), and a 400 ms
     * fade-in on display.
     */
    private void initImageLoader() {
        if (this.imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        }
    }

    /**
     * Opens the editor for one image with request code 99; the "position" it returns is used to
     * reopen the pager on that page.
     */
    public void openPhotoEditor(int index) {
        Intent in = new Intent(this.context, PhotoEditorActivity.class);
        in.putExtra("position", index);
        in.putExtra("viewsave", 1);
        startActivityForResult(in, 99);
    }

    /**
     * Handles results by request code: 99 and 98 rebuild the pager after edits, 97 applies a
     * picked track when the result is OK, and 96 adds a sticker when the result is OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (this.pager != null) {
                this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
                this.pager.setCurrentItem(data.getIntExtra("position", 0));
            }
        } else if (requestCode == 98) {
            if (this.pager != null) {
                this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
            }
        } else if (requestCode == 97) {
            if (resultCode == RESULT_OK) {
                setMusic(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
            }
        } else if (requestCode == 96 && resultCode == RESULT_OK) {
            try {
                String stickerAssetPath = data.getStringExtra("app.videomaker/sticker");
                Bitmap stickerBitmap = BitmapFactory.decodeStream(getAssets().open(stickerAssetPath.replace("assets://", "")));
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflating with stickerFrame as root attaches the layout to it and returns
                // stickerFrame, so the new sticker view is its last child.
                FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.layout_single_finger, this.stickerFrame);
                SingleFingerView fingerView = (SingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
                // Both tags are the list size before adding, which is also the index the new item
                // gets; the third sticker, for example, is tagged "2".
                fingerView.setTag(String.valueOf(stickerList.size()));

                fingerView.setViewTag(new StringBuilder(String.valueOf(stickerList.size())).toString());

                StickerItem fingerData = new StickerItem(fingerView, stickerList.size());
                stickerList.add(fingerData);

                BitmapDrawable bitmapDrawable = new BitmapDrawable(stickerBitmap);
                fingerView.setDrawable(bitmapDrawable);
                // Deselects every sticker, then selects only the new one.
                for (int i = 0; i < stickerList.size(); i++) {
                    stickerList.get(i).view.deselect();
                }
                fingerView.select();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the staged frame and animates it; a null bitmap means loadFrame ran past the last
     * image or decoding failed, so playback stops and whichever menu was open before comes back.
     * With 3 images, loadFrame(3) stages null and showFrame(3) ends the preview.
     */
    void showFrame(int i) {
        if (this.currentBitmap == null) {
            this.previewFrame.setVisibility(View.GONE);
            stopPreview();
            if (this.subMenuOpen == 1) {
                this.subMenu.setVisibility(View.VISIBLE);
                return;
            } else {
                this.editMenu.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.previewFrame.setVisibility(View.VISIBLE);
        this.previewImage.setImageBitmap(this.currentBitmap);
        animateFrame(this.previewImage, i, true);
    }

    /**
     * The Runnable is run directly, so this code runs on the calling thread. An index past the
     * last image stages null; otherwise the loader's callbacks hand a bitmap, or null on failure
     * or cancel, to setFrameBitmap.
     */
    void loadFrame(final int index) {
        new Runnable() {
            @Override
            public void run() {
                String imageUri;
                if (index >= AppData.selectedImages.size()) {
                    VideoMakerActivity.this.currentBitmap = null;
                    return;
                }
                imageUri = "file://" + VideoMakerActivity.this.tempFramesDir  + "/" + index + ".jpg";
                VideoMakerActivity.this.imageLoader.loadImage(imageUri, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        VideoMakerActivity.this.setFrameBitmap(loadedImage, index);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        VideoMakerActivity.this.setFrameBitmap(null, index);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        VideoMakerActivity.this.setFrameBitmap(null, index);
                    }

                });
            }
        }.run();
    }

    /**
     * Stages one frame for preview. If the loader gave nothing, the file is decoded directly in
     * two passes, first bounds only, then subsampled to near preview size; a missing file leaves
     * null. A filter index other than -1 applies that filter. Only index 0 builds the theme
     * overlay and calls showFrame; later frames are just staged for the next animation end.
     */
    void setFrameBitmap(Bitmap decoded, int index) {
        String imageUri = "file://" + this.tempFramesDir+ "/" + index + ".jpg";
        if (decoded == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageUri.replace("file://", ""), opts);
            opts.inSampleSize = calculateSampleSize(opts, this.previewWidth, this.previewHeight);
            opts.inJustDecodeBounds = false;
            decoded = BitmapFactory.decodeFile(imageUri.replace("file://", ""), opts);
        }
        this.currentBitmap = decoded;
        if (AppData.filterIndex != -1) {
            BitmapFilter filterUtils = new BitmapFilter(this, decoded);
            decoded = filterUtils.apply(AppData.filterIndex, false);
            this.currentBitmap = decoded;
        }
        // The theme is decoded, filtered like the frames, scaled to exactly the preview size, and
        // shown once on themeImage, where it stays above every frame of the run.
        if (index == 0) {
            if (AppData.themePath != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), opts);
                opts.inSampleSize = calculateSampleSize(opts, this.previewWidth, this.previewHeight);
                opts.inJustDecodeBounds = false;
                Bitmap decoded2 = BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), opts);
                if (AppData.filterIndex != -1) {
                    decoded = new BitmapFilter(this.context, decoded2).apply(AppData.filterIndex, false);
                } else {
                    decoded = decoded2;
                }
                decoded = Bitmap.createScaledBitmap(decoded, this.previewWidth, this.previewHeight, false);
                this.themeImage.setImageBitmap(decoded);
            } else {
                this.themeImage.setImageBitmap(null);
            }
            showFrame(0);
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For
     * 4000x3000 against 1080x1080, the halves are 2000x1500; a factor of 1 passes and the size
     * doubles to 2, then 2000/2 = 1000 fails, so 2 is returned and decoding yields 2000x1500.
     * Images not larger than the request give 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int prevSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / prevSize > reqHeight && halfWidth / prevSize > reqWidth) {
                prevSize *= 2;
            }
        }
        return prevSize;
    }

    /**
     * A zero-length fade-in shows the frame at once, and a 1 ms fade-out starting after
     * frameDuration hides it; at 2.0 s the frame stays visible for 2000 ms. The start callback
     * loads the next frame so it is staged by the end callback, which shows it, and both stop once
     * currentFrameIndex is -1.
     */
    private void animateFrame(ImageView iv, final int i, boolean showDialog) {
        final int durationMs = (int) (this.frameDuration * 1000.0f);
        this.currentFrameIndex = i;

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(0);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(durationMs + 0);
        fadeOut.setDuration(1);

        AnimationSet anims = new AnimationSet(false);
        anims.addAnimation(fadeIn);
        anims.addAnimation(fadeOut);
        anims.setRepeatCount(1);
        iv.setAnimation(anims);
        anims.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (VideoMakerActivity.this.currentFrameIndex != -1) {
                    VideoMakerActivity.this.showFrame(i + 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (VideoMakerActivity.this.currentFrameIndex != -1) {
                    VideoMakerActivity.this.loadFrame(i + 1);
                }
            }
        });
    }

    /**
     * Asks for a story name, then starts rendering. On screens at least 720 px wide the dialog is
     * 320 dp wide; on narrower ones it fills the width, with an 8 dp margin given as a fraction of
     * the screen width (16 px on a 600 px screen is about 0.027).
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        dialog.setContentView(R.layout.dialog_story_title);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        if (AppData.getScreenWidth() >= 720) {
            layoutParams.width = AppData.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        final EditText storyName = (EditText) dialog.findViewById(R.id.edStoryName);
        long time1 = System.currentTimeMillis();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        // The default name is the app name plus a timestamp; the month name follows the device
        // locale because no locale is given. The text is selected so typing replaces it.
        storyName.setText(getString(R.string.app_name) + "_" + new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss").format(cal1.getTime()));
        storyName.selectAll();
        storyName.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView thumbnail = (ImageView) dialog.findViewById(R.id.ivStoryThumb);
        String imageUri = AppData.selectedImages.get(0).isFile ? "file://" + AppData.selectedImages.get(0).filePath : AppData.selectedImages.get(0).filePath;
        this.imageLoader.displayImage(imageUri, thumbnail);
        CustomTextView tv = (CustomTextView) dialog.findViewById(R.id.tvSave);
        ((CustomTextView) dialog.findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name, or a name whose .mp4 already exists in the app folder, shows a
                // toast and keeps the dialog open.
                boolean canCreate = false;
                String name = String.valueOf(storyName.getText());
                if (name.equals("")) {
                    Toast.makeText(VideoMakerActivity.this.context, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
                    storyName.setFocusable(true);
                    storyName.setSelected(true);
                } else {
                    // The only place framesDir is set, so createVideo and the renderer rely on
                    // this dialog having run first.
                    VideoMakerActivity.this.framesDir = Environment.getExternalStorageDirectory().getPath() + "/" + VideoMakerActivity.this.getResources().getString(R.string.app_folder_name);
                    File storyFile = new File(VideoMakerActivity.this.framesDir, name + ".mp4");
                    if (storyFile.exists()) {
                        Toast.makeText(VideoMakerActivity.this.context, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
                        storyName.setFocusable(true);
                        storyName.setSelected(true);
                    } else {
                        canCreate = true;
                    }

                }
                if (canCreate) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                    VideoMakerActivity.this.createVideo(name);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog, releases the preview player, makes sure the app
     * folder exists, builds outputPath as folder/name.mp4, and starts the render chain.
     */
    private void createVideo(String name) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Creating Video");
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        this.outputPath = this.framesDir;
        File destDir = new File(this.outputPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        this.outputPath = destDir.getAbsolutePath() + "/" +  name + ".mp4";
        // The constructor resets the counters and decodes the theme overlay before the first frame
        // is requested.
        FrameRenderer frameRenderer = new FrameRenderer();
        frameRenderer.renderNextFrame();
    }

    /**
     * Deletes only .jpg and .png files directly inside the folder and leaves subfolders alone;
     * after encoding this removes the rendered frame_*.jpg files from the app folder.
     */
    private void deleteImagesIn(String bulkPath) {
        File f = new File(bulkPath);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Creates one default edit state per selected image: no transform or strokes, brightness and
     * contrast 0, saturation 256.
     */
    void initFrameSettings() {
        AppData.editStates = new ArrayList();
        int size = AppData.selectedImages.size();
        for (int i = 0; i < size; i++) {
            ImageEditState state = new ImageEditState();
            state.transform = null;
            state.strokes = null;
            state.brightness = 0;
            state.contrast = 0;
            state.saturation = 256;
            AppData.editStates.add(state);
        }
    }

    /**
     * Deletes the whole temp frame folder, the folder itself included.
     */
    private void clearTempFrames() {
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp");
        deleteRecursive(f);
    }

    /**
     * Deletes depth-first, so children go before their directory; it stops and returns false at
     * the first failed delete, and otherwise returns the result of deleting the item itself.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Scales with filtering to width x height, then rotates by the given degrees into a new
     * bitmap. For angles that are not multiples of 90 the result is the rotated bounding box, so
     * 100x100 at 45 degrees comes out about 142x142.
     */
    public Bitmap rotateBitmap(Bitmap bmp, int rotate, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotate);
        bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Runs the encoder off the main thread, then does cleanup and the share hand-off back on the
     * main thread.
     */
    class VideoEncodeTask extends AsyncTask<Void, Integer, Boolean> {
        String[] ffmpegArgs;

        VideoEncodeTask() {
            this.ffmpegArgs = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog field with a new dialog; the render's dialog has already
            // been dismissed in onCoverWritten.
            VideoMakerActivity.this.progressDialog = new ProgressDialog(VideoMakerActivity.this.context);
            VideoMakerActivity.this.progressDialog.setMessage("Creating Video");
            VideoMakerActivity.this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
            VideoMakerActivity.this.progressDialog.setCancelable(false);
            VideoMakerActivity.this.progressDialog.show();
        }

        /**
         * Builds ffmpeg-style arguments. Images frame_%5d.jpg are read at one frame per
         * frameDuration seconds ("1/2.0" for 2 s), encoded with libx264 and yuv420p at an output
         * rate of 2 fps. With music, -ss gives the start in whole seconds (2500 ms gives 2) before
         * the audio input, and -map takes the first stream of each input.
         */
        protected Boolean runEncoder(Void... p1) {
            new BirthVideoMaker();
            if (PreferenceManager.isMusicSelected()) {
                // expectedVideo rounds the slideshow to whole seconds (12.4 s gives 12000 ms).
                // videoDuration becomes the audio left after the start, e.g. 30000 - 5000 = 25000.
                // If that is shorter than the video, no -shortest is passed; otherwise -shortest
                // ends the output with the shorter stream, the video.
                int expectedVideo = Math.round(VideoMakerActivity.this.totalDuration) * 1000;
                VideoMakerActivity.this.videoDuration -= VideoMakerActivity.this.musicStartPosition;
                if (VideoMakerActivity.this.videoDuration < expectedVideo) {
                    this.ffmpegArgs = new String[]{"ve", "-y", "-r", "1/" + VideoMakerActivity.this.frameDuration, "-i", VideoMakerActivity.this.framesDir + "/frame_%5d.jpg", "-ss", String.valueOf(VideoMakerActivity.this.musicStartPosition / 1000), "-i", VideoMakerActivity.this.musicPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-preset", "ultrafast", VideoMakerActivity.this.outputPath};
                    BirthVideoMaker.makeBirthVid(this.ffmpegArgs);
                } else {
                    this.ffmpegArgs = new String[]{"ve", "-y", "-r", "1/" + VideoMakerActivity.this.frameDuration, "-i", VideoMakerActivity.this.framesDir + "/frame_%5d.jpg", "-ss", String.valueOf(VideoMakerActivity.this.musicStartPosition / 1000), "-i", VideoMakerActivity.this.musicPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-shortest", "-preset", "ultrafast", VideoMakerActivity.this.outputPath};
                    BirthVideoMaker.makeBirthVid(this.ffmpegArgs);
                }
            } else {
                // Without music there is no audio input and no audio codec options.
                this.ffmpegArgs = new String[]{"ve", "-y", "-r", "1/" + VideoMakerActivity.this.frameDuration, "-i", VideoMakerActivity.this.framesDir + "/frame_%5d.jpg", "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast", VideoMakerActivity.this.outputPath};
                BirthVideoMaker.makeBirthVid(this.ffmpegArgs);
            }
            // Returns true in every branch.
            return Boolean.valueOf(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return runEncoder(params);
        }

        @Override
        protected void onPostExecute(Boolean done) {
            onEncodeDone(done);

        }

        /**
         * Deletes the rendered frames and the temp folder, resets the edit state to 0, registers
         * the new .mp4 with the media scanner, and opens the share screen 2000 ms later.
         */
        protected void onEncodeDone(Boolean result) {
            super.onPostExecute(result);
            VideoMakerActivity.this.deleteImagesIn(VideoMakerActivity.this.framesDir);
            VideoMakerActivity.this.clearTempFrames();
            PreferenceManager.setEditState(0);
            MediaScannerConnection.scanFile(VideoMakerActivity.this.context, new String[]{VideoMakerActivity.this.outputPath}, new String[]{"mp4"}, null);
            VideoMakerActivity.this.handler.postDelayed(VideoMakerActivity.this.launchShareRunnable, 2000);
        }
    }

    /**
     * Closes the progress dialog, drops any other pending copy of itself, and opens the share
     * screen with the video path and "vmaker" as the source, then System.exit(0) ends the app
     * process right after starting it.
     */
    Runnable launchShareRunnable = new Runnable() {
        @Override
        public void run() {
            if (VideoMakerActivity.this.progressDialog != null && VideoMakerActivity.this.progressDialog.isShowing()) {
                VideoMakerActivity.this.progressDialog.dismiss();
            }
            VideoMakerActivity.this.handler.removeCallbacks(launchShareRunnable);
            Intent intent = new Intent(VideoMakerActivity.this.context, ShareVideoActivity.class);
            intent.putExtra("videourl", VideoMakerActivity.this.outputPath);
            intent.putExtra("fromactivity", "vmaker");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);
        }
    };

    /**
     * Renders one pass, one frame at a time: renderNextFrame loads temp frame framesProcessed,
     * composeFrame draws it with the overlay and stickers into frameBitmap, and
     * saveFrameAndAdvance writes it and requests the next. Because each frame starts only after
     * the previous one is handled, the shared counters are updated in sequence. After the last
     * frame, CoverFrameTask runs and then the encode.
     */
    public class FrameRenderer {
        Bitmap frameBitmap;
        Bitmap overlayBitmap;

        /**
         * Writes frame_00000.jpg as a copy of frame_00001.jpg, so the numbered sequence the
         * encoder reads starts at zero with the first rendered frame.
         */
        class CoverFrameTask extends AsyncTask<Void, Integer, Boolean> {
            CoverFrameTask() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return writeCoverFrame(params);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                onCoverWritten(done);
            }

            protected Boolean writeCoverFrame(Void... p1) {
                try {
                    File imgFile = null;
                    // If the folder is missing, imgFile stays null and opening the stream throws;
                    // failures in this method are printed and still return true, so the encode
                    // step follows either way.
                    File framesDir = new File(VideoMakerActivity.this.framesDir);
                    if (framesDir.exists()) {
                        imgFile = new File(framesDir, "frame_" + String.format(Locale.US, "%05d", Integer.valueOf(0)) + ".jpg");
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(imgFile);
                        try {
                            // decodeFile returns null when frame_00001 is missing, and the
                            // resulting exception lands in the catch below.
                            BitmapFactory.decodeFile(VideoMakerActivity.this.framesDir + "/frame_00001.jpg").compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            out.close();
                            return Boolean.valueOf(true);
                        }
                        return Boolean.valueOf(true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return Boolean.valueOf(true);
                    }
                } catch (Exception e3) {
                    return Boolean.valueOf(false);
                }
            }

            protected void onCoverWritten(Boolean result) {
                super.onPostExecute(result);
                // The render's progress closes as the encode shows its own. Frees the preview
                // bitmap and the loader's resources before the encode runs in the background.
                VideoMakerActivity.this.progressDialog.dismiss();
                // Emptying the list makes onResume rebuild default edit states.
                AppData.editStates.clear();
                if (VideoMakerActivity.this.currentBitmap != null) {
                    VideoMakerActivity.this.currentBitmap.recycle();
                }
                if (VideoMakerActivity.this.imageLoader != null) {
                    // Clears only the loader's own caches; the rendered frames in framesDir are
                    // left for the encoder.
                    VideoMakerActivity.this.imageLoader.clearDiskCache();
                    VideoMakerActivity.this.imageLoader.clearMemoryCache();
                }
                new VideoEncodeTask().execute(new Void[0]);
            }
        }

        /**
         * Resets the counters, points at the temp frame folder, and prepares the theme overlay
         * once: decoded subsampled, filtered if a filter is set, and scaled to exactly the preview
         * size so it can be drawn at the origin on every frame.
         */
        public FrameRenderer() {
            frameBitmap = null;
            overlayBitmap = null;
            VideoMakerActivity.this.imageCount = AppData.selectedImages.size();
            VideoMakerActivity.this.frameNumber = 1;
            VideoMakerActivity.this.framesProcessed = 0;
            VideoMakerActivity.this.tempFramesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
            if (AppData.themePath != null) {
                BitmapFactory.Options opts;
                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), opts);
                opts.inSampleSize = calculateSampleSize(opts, VideoMakerActivity.this.previewWidth, VideoMakerActivity.this.previewHeight);
                opts.inJustDecodeBounds = false;
                this.overlayBitmap = BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), opts);
                if (AppData.filterIndex != -1) {
                    Bitmap decoded2 = new BitmapFilter(VideoMakerActivity.this.context, this.overlayBitmap).apply(AppData.filterIndex, false);
                    this.overlayBitmap = Bitmap.createScaledBitmap(decoded2, VideoMakerActivity.this.previewWidth, VideoMakerActivity.this.previewHeight, false);
                } else {
                    this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, VideoMakerActivity.this.previewWidth, VideoMakerActivity.this.previewHeight, false);
                }
            }
        }

        /**
         * Requests the temp frame whose index equals the number of frames handled so far.
         */
        void renderNextFrame() {
            loadFrameAsync(VideoMakerActivity.this.framesProcessed);
        }

        /**
         * With no composed bitmap the frame is skipped without using a file number, so names stay
         * consecutive; 4 images with the second unreadable give frame_00001 to frame_00003.
         * Otherwise the frame is saved as JPEG at quality 100 under the next five-digit number.
         * Every path advances framesProcessed and then renders the next frame or, after the last,
         * starts CoverFrameTask.
         */
        private void saveFrameAndAdvance() {
            if (this.frameBitmap == null) {
                VideoMakerActivity.this.framesProcessed++;
                if (VideoMakerActivity.this.framesProcessed < VideoMakerActivity.this.imageCount) {
                    renderNextFrame();
                } else {
                    new CoverFrameTask().execute(new Void[0]);
                }
            } else {
                File opdir = null;
                File framesDir = new File(VideoMakerActivity.this.framesDir);
                if (!framesDir.exists()) {
                    framesDir.mkdirs();
                }
                opdir = new File(framesDir, "frame_" + String.format(Locale.US, "%05d", Integer.valueOf(VideoMakerActivity.this.frameNumber)) + ".jpg");
                VideoMakerActivity.this.frameNumber++;
                try {
                    FileOutputStream out = new FileOutputStream(opdir);
                    try {
                        this.frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        out.close();
                        VideoMakerActivity.this.framesProcessed++;
                        if (VideoMakerActivity.this.framesProcessed < VideoMakerActivity.this.imageCount) {
                            renderNextFrame();
                        } else {
                            new CoverFrameTask().execute(new Void[0]);
                        }
                        return;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    VideoMakerActivity.this.framesProcessed++;
                    if (VideoMakerActivity.this.framesProcessed < VideoMakerActivity.this.imageCount) {
                        renderNextFrame();
                    } else {
                        new CoverFrameTask().execute(new Void[0]);
                    }
                    return;
                }
                VideoMakerActivity.this.framesProcessed++;
                if (VideoMakerActivity.this.framesProcessed < VideoMakerActivity.this.imageCount) {
                    renderNextFrame();
                } else {
                    new CoverFrameTask().execute(new Void[0]);
                }
            }
        }

        /**
         * Loads temp frame idx through the image loader; failure and cancel pass null, so
         * composeFrame falls back to decoding the file directly.
         */
        public void loadFrameAsync(final int idx) {
            VideoMakerActivity.this.imageLoader.loadImage("file://" + VideoMakerActivity.this.tempFramesDir + "/" + idx + ".jpg", new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    FrameRenderer.this.composeFrame(loadedImage, idx);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    FrameRenderer.this.composeFrame(null, idx);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    FrameRenderer.this.composeFrame(null, idx);
                }

            });
        }

        /**
         * Decodes with the same two-pass fallback as preview and applies the selected filter. It
         * then draws the frame, the theme overlay and every sticker onto a new ARGB_8888 canvas of
         * preview size and passes the result on for saving.
         */
        public void composeFrame(Bitmap decoded, int idx) {
            String imageUri = "file://" + VideoMakerActivity.this.tempFramesDir + "/" + idx + ".jpg";
            if (decoded == null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageUri.replace("file://", ""), opts);
                opts.inSampleSize = calculateSampleSize(opts, VideoMakerActivity.this.previewWidth, VideoMakerActivity.this.previewHeight);
                opts.inJustDecodeBounds = false;
                decoded = BitmapFactory.decodeFile(imageUri.replace("file://", ""), opts);
            }
            if (AppData.filterIndex != -1) {
                decoded = new BitmapFilter(VideoMakerActivity.this.context, decoded).apply(AppData.filterIndex, false);
            }
            // A frame that cannot be read leaves none, so the previous one is not saved again.
            this.frameBitmap = null;
            if (decoded != null) {
                // The frame is drawn unscaled at the origin, so a 1080 px image on a 720 px canvas
                // keeps only its top-left 720x720.
                this.frameBitmap = Bitmap.createBitmap(VideoMakerActivity.this.previewWidth, VideoMakerActivity.this.previewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(this.frameBitmap);
                canvas.drawBitmap(decoded, 0.0f, 0.0f, null);
                if (this.overlayBitmap != null) {
                    canvas.drawBitmap(this.overlayBitmap, 0.0f, 0.0f, null);
                }
                if (stickerList.size() != 0) {
                    for (int j = 0; j < stickerList.size(); j++) {
                        SingleFingerView v = stickerList.get(j).view;
                        // Each sticker's position, size and rotation come from its view, the
                        // rotation truncated to whole degrees; rotateBitmap rebuilds the image at
                        // that size and angle, and it is drawn with its top-left corner at x, y.
                        int x = (int) v.getImageX();
                        int y = (int) v.getImageY();
                        int nWidth = v.getImageWidth();
                        int nHeight = v.getImageHeight();
                        int nDegree = (int) v.getRotation();
                        BitmapDrawable drawable = (BitmapDrawable) v.getBitmapDrawable();
                        if (drawable.getBitmap() != null) {
                            Bitmap resultBitmap = rotateBitmap(drawable.getBitmap(), nDegree, nWidth, nHeight);
                            canvas.drawBitmap(resultBitmap, (float) x, (float) y, null);

                        }
                    }
                }
            }
            // Called for unreadable frames too; the null frameBitmap then tells
            // saveFrameAndAdvance to skip the write.
            saveFrameAndAdvance();
        }
    }

    /**
     * Makes a new interstitial on the application context and starts loading it at once; until
     * loading finishes isLoaded is false, and the gated buttons continue without an ad.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Requests a banner only when AdUtils reports a network; otherwise the banner view is hidden.
     */
    private void initBannerAd() {
        bannerAd = (AdView) findViewById(R.id.mAdView);

        if (AdUtils.isNetworkAvailable(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        } else {

            bannerAd.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the banner and stops any preview, so the timer, animation chain and music do not run
     * while the screen is in the background.
     */
    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (isPreviewPlaying) {
            stopPreview();
        }
        super.onPause();
    }

    /**
     * Rebuilds edit states if they are empty, sends the user to MainActivity when no images are
     * selected, and refreshes the pager to show edits made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (AppData.editStates.size() <= 0) {
            initFrameSettings();
        }
        if (AppData.selectedImages.size() <= 0) {
            Intent intent = new Intent(VideoMakerActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        if (pager != null) {
            pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        }
    }

    /**
     * Destroys the banner and clears the loader's disk and memory caches before the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        super.onDestroy();
    }

    /**
     * 1 while a tool panel fills the sub-menu, 0 otherwise.
     */
    int subMenuOpen;
    /**
     * Set to this activity in onCreate; used for intents, dialogs, toasts and filters.
     */
    Context context;
    /**
     * progressStep is the seek-bar increment per 100 ms tick, and playbackProgress is the running
     * total it is added to, both reset by startPreview.
     */
    int progressStep;
    int playbackProgress;
}
