/*
 * Builds the music panel for VideoMakerActivity, with a menu section holding the offline and
 * remove buttons and a track section holding the name, seek bar and time label. hideMenu hides
 * both sections, and every show path calls it first, so at most one section is visible. createView
 * must run before showTrack, showMenu or hideMenu, since it finds the views they use. Seek bar
 * changes move the time label and pass the progress to the activity as the music start.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.concurrent.TimeUnit;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.utils.CustomTextView;

public class MusicPreviewMenu implements SeekBar.OnSeekBarChangeListener {
    Context context;
    LayoutInflater inflater;
    /**
     * Replaced by a new instance on every loadAd call, so each click handler sets its listener on
     * whichever instance is current at click time.
     */
    InterstitialAd interstitialAd;
    LinearLayout menuLayout;
    LinearLayout trackLayout;
    SeekBar seekBar;
    CustomTextView nameText;
    RelativeLayout.LayoutParams thumbLayoutParams;
    CustomTextView thumbText;
    /**
     * Created with the constructing thread's looper, so thumbUpdater runs on that thread, which
     * must be the UI thread for its view updates.
     */
    Handler handler=new Handler();
    /**
     * When interstitialAd.isLoaded() is true, the audio picker opens only from the onAdClosed()
     * callback after show(). The return keeps it from also opening directly.
     */
    View.OnClickListener offlineClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Replaces interstitialAd with a new instance before the next click checks
                        // isLoaded() again.
                        loadAd();
                        ((VideoMakerActivity) context).openAudioSelect(1);
                    }
                });
                interstitialAd.show();
                return;
            }
            ((VideoMakerActivity) context).openAudioSelect(1);
        }
    };
    /**
     * Uses the same deferral as the offline button, so showMenu runs once, either from onAdClosed() or
     * directly.
     */
    View.OnClickListener removeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadAd();
                        showMenu();
                    }
                });
                interstitialAd.show();
                return;
            }
            showMenu();
        }
    };
    // Places the time label under the seek bar thumb once the layout is measured
    Runnable thumbUpdater=new Runnable() {
        @Override
        public void run() {
            thumbLayoutParams.addRule(RelativeLayout.BELOW, seekBar.getId());
            // The left margin is the thumb centre minus half the label width, which centres the
            // label on the thumb; e.g. a thumb centre of 200 px and a label width of 60 px give a
            // margin of 170 px.
            thumbLayoutParams.setMargins(seekBar.getThumb().getBounds().centerX() - (thumbText.getWidth() / 2), 0, 0, 0);
            thumbText.setLayoutParams(thumbLayoutParams);
            thumbText.setText(MusicPreviewMenu.formatTime((long) seekBar.getProgress()));
            // Drops any copies still queued, so several quick showTrack calls end in one update.
            handler.removeCallbacks(thumbUpdater);
        }
    };

    public MusicPreviewMenu(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts loading the first ad so that isLoaded() can be true by the first button click.
        loadAd();
    }

    private void loadAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showMenu() {
        // Hiding both sections first makes sure the track section is gone before the menu appears;
        // the activity's clearMusic then runs.
        hideMenu();
        this.menuLayout.setVisibility(View.VISIBLE);
        ((VideoMakerActivity) this.context).clearMusic();
    }

    @SuppressLint({"InflateParams"})
    public View createView() {
        View view = this.inflater.inflate(R.layout.layout_music_preview_menu, null);
        this.menuLayout = (LinearLayout) view.findViewById(R.id.ll_music_menu);
        this.trackLayout = (LinearLayout) view.findViewById(R.id.ll_music_view);
        ((LinearLayout) view.findViewById(R.id.ivbtn_preview_music_offline)).setOnClickListener(this.offlineClickListener);
        this.nameText = (CustomTextView) view.findViewById(R.id.tv_music_name);
        this.thumbText = (CustomTextView) view.findViewById(R.id.tv_thumb_view);
        // Keeps the label's own params object, which is changed and reapplied on each thumb move;
        // the cast needs the label's parent to be a RelativeLayout.
        this.thumbLayoutParams = (RelativeLayout.LayoutParams) this.thumbText.getLayoutParams();
        ((LinearLayout) view.findViewById(R.id.btn_remove_music)).setOnClickListener(this.removeClickListener);
        this.seekBar = (SeekBar) view.findViewById(R.id.seek_music);
        this.seekBar.setOnSeekBarChangeListener(this);
        hideMenu();
        this.menuLayout.setVisibility(View.VISIBLE);
        return view;
    }

    void hideMenu() {
        this.menuLayout.setVisibility(View.GONE);
        this.trackLayout.setVisibility(View.GONE);
    }

    public void showTrack(String path, String name, int startPosition, int length) {
        hideMenu();
        this.trackLayout.setVisibility(View.VISIBLE);
        this.nameText.setText(name);
        // The max is set before the progress because SeekBar clamps progress to the current max.
        // formatTime reads both values as milliseconds, so a length of 180000 makes the bar end at
        // 03:00.
        this.seekBar.setMax(length);
        // If the value changes, setProgress calls onProgressChanged, which also reports this start
        // to the activity.
        this.seekBar.setProgress(startPosition);
        this.handler.postDelayed(this.thumbUpdater, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.thumbLayoutParams.addRule(RelativeLayout.BELOW, seekBar.getId());
        this.thumbLayoutParams.setMargins(seekBar.getThumb().getBounds().centerX() - (this.thumbText.getWidth() / 2), 0, 0, 0);
        this.thumbText.setLayoutParams(this.thumbLayoutParams);
        this.thumbText.setText(formatTime((long) progress));
        ((VideoMakerActivity) this.context).setMusicStart(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Takes whole minutes, then the seconds left over: 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, so "02:05". Minutes are not wrapped into hours, so 3600000 ms gives "60:00".
     */
    public static String formatTime(long millis) {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }
}
