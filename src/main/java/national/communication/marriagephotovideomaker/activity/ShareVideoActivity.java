/*
 * Plays a video file whose filesystem path arrives in the "videourl" intent extra, and offers
 * back, home and delete buttons. onCreate sets the layout, then setupPlayer (which also binds the
 * buttons), then sets up the banner and interstitial ads. The home and delete handlers share one
 * pattern: if the interstitial reports isLoaded(), the real action is deferred to its onAdClosed
 * callback, which first requests a fresh ad; otherwise the action runs at once. Deletion goes from
 * confirmDelete's dialog to deleteVideo, which removes the matching MediaStore video row and
 * returns to MainActivity.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.io.File;

import national.communication.marriagephotovideomaker.R;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdUtils;
import unnamed.InterstitialAd;
import unnamed.VideoPlayerCallback;

public class ShareVideoActivity extends AppCompatActivity {

    Activity activity=this;
    Toolbar toolbar;
    BetterVideoPlayer videoPlayer;
    String videoUrl = "";
    RelativeLayout backLayout;
    ImageButton homeButton, deleteButton;

    // for google ads
    AdView adView;
    /**
     * Replaced by initInterstitialAd each time an ad closes, so listeners set on an earlier
     * instance are dropped with it.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);
        setupPlayer();
        initAdView();
        initInterstitialAd();
    }

    private void setupPlayer() {
        // The caller must supply this extra. new File(null) throws NullPointerException.
        videoUrl = getIntent().getStringExtra("videourl");
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);
        bindViews();

        videoPlayer.setSource(Uri.fromFile(new File(videoUrl)));
        videoPlayer.getToolbar().inflateMenu(R.menu.menu_video);
        // Each menu item toggles one player option. Returning false reports the click as not
        // consumed.
        videoPlayer.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_show_bottombar:
                        videoPlayer.setBottomProgressBarVisibility(true);
                        break;
                    case R.id.action_hide_bottombar:
                        videoPlayer.setBottomProgressBarVisibility(false);
                        break;
                    case R.id.action_enable_swipe:
                        videoPlayer.enableSwipeGestures();
                        break;
                    case R.id.action_disable_swipe:
                        videoPlayer.disableSwipeGestures();
                        break;
                }
                return false;
            }
        });
        videoPlayer.enableSwipeGestures(getWindow());
        // Every player event is received but ignored here.
        videoPlayer.setCallback(new VideoPlayerCallback() {
            @Override
            public void onStarted(BetterVideoPlayer player) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {

            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean playWhenReady) {

            }
        });
    }

    private void bindViews() {
        videoPlayer = (BetterVideoPlayer) findViewById(R.id.bvp);
        backLayout = (RelativeLayout) findViewById(R.id.ivBtnBack);
        homeButton = (ImageButton) findViewById(R.id.ivBtnHome);
        deleteButton = (ImageButton) findViewById(R.id.ivBtnDelete);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an ad is ready, navigation waits until the user closes it. CLEAR_TOP removes
                // any activities above an existing MainActivity in the task, and finish ends this
                // screen either way.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            initInterstitialAd();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else{
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ad gate as home. The confirmation dialog appears only after the ad is
                // closed, or immediately when no ad is loaded.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            initInterstitialAd();
                            confirmDelete();
                        }
                    });
                    interstitialAd.show();
                }else{
                    confirmDelete();
                }
            }
        });
    }
    private void confirmDelete() {
        // The path is captured when the dialog is built, so the existence check on Yes sees the
        // file's state at the moment of the tap.
        final File file = new File(videoUrl);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // If the file is already gone, Yes just dismisses the dialog and the user
                        // stays on this screen.
                        if (file.exists()) {
                            deleteVideo(videoUrl);
                        }
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to delete video?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Runs 100 ms later on the Handler of the calling thread, which is the UI thread when reached
     * from the dialog. Only the MediaStore entry is targeted by the delete call.
     */
    public void deleteVideo(final String path) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                String[] projection = new String[]{MediaStore.Video.Media._ID};
                String[] selectionArgs = {path};

                Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                // Matches rows whose DATA column equals the path. The path is bound as a selection
                // argument rather than concatenated into the SQL.
                Cursor c = contentResolver.query(
                        queryUri, projection,
                        MediaStore.Video.Media.DATA + " = ?",
                        selectionArgs, null);
                // Only the first matching row is used. With no match, nothing is deleted and the
                // activity stays open.
                if (c.moveToFirst()) {
                    // Remove the matching media store entry, then return to the main screen
                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    contentResolver.delete(deleteUri, null, null);

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
                // Closed on both the match and no-match paths.
                c.close();
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //---------------google ad feed--------------------
    private void initInterstitialAd() {
        // Each call builds a new instance and starts a load. Until the load completes, isLoaded()
        // is false, so the click handlers take their direct branch.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void initAdView() {
        adView = (AdView) findViewById(R.id.mAdView);
        // With no network the banner is hidden instead of being sent a request.
        if (AdUtils.isNetworkAvailable(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // The video is paused with the activity. onResume only resumes the banner, so playback
        // does not restart on its own.
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }


}
