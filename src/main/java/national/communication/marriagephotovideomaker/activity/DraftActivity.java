/*
 * Shows drafts by placing a DraftFragment, built with this activity and an ImageLoader, in the
 * R.id.framefragment container. initImageLoader has to run before the fragment is constructed,
 * because the fragment receives imageLoader when it is created. The back layout calls
 * onBackPressed. The banner ad is loaded only when a network is available, and it is paused,
 * resumed and destroyed with the activity.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import national.communication.marriagephotovideomaker.R;

import unnamed.AdUtils;
import unnamed.DraftFragment;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.AdRequest;

public class DraftActivity extends AppCompatActivity {

    Activity activity = this;

    AdView adView;
    RelativeLayout backLayout;
    TextView titleText;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draft);

        initImageLoader();

        DraftFragment fragment = new DraftFragment(this, imageLoader);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops the fragment that a recreation restores, so only this one shows.
        ft.replace(R.id.framefragment, fragment);
        // commit only schedules the transaction; the fragment is attached after onCreate returns,
        // not at this line.
        ft.commit();

        backLayout = findViewById(R.id.layBack);
        titleText = findViewById(R.id.textView);
        titleText.setText(this.getString(R.string.DraftActivity));

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadAd();
    }

    /**
     * Uses the same options as CreationActivity: RGB_565 bitmaps, a weak memory cache, memory and
     * disk caching, and a 400 ms fade-in, all applied to the shared singleton.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400))
                        .build())
                .build();

        imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);
    }

    private void loadAd(){
        adView = findViewById(R.id.mAdView);
        // With no network the banner is hidden with GONE and no request is sent.
        if (AdUtils.isNetworkAvailable(getApplicationContext())){
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else{
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The null check covers a pause that happens before onCreate reached loadAd; the banner
        // pauses before super.onPause.
        if (adView != null) {
            adView.pause();
        }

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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
