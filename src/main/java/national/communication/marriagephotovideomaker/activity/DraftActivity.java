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
import unnamed.bqt;
import unnamed.bqw;
import unnamed.bqx;
import unnamed.bqy;
import unnamed.brt;
import unnamed.li;

/**
 * Hosts DraftFragment in framefragment, with a back button and a banner ad.
 */
public class DraftActivity extends AppCompatActivity {

    Activity activity = this;

    AdView adView;
    RelativeLayout backLayout;
    TextView titleText;
    bqx imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draft);

        // Must run before the fragment is constructed, because the fragment receives imageLoader.
        initImageLoader();

        DraftFragment fragment = new DraftFragment(this, imageLoader);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.framefragment, fragment);
        // commit() only schedules the transaction, so the fragment is attached after onCreate
        // returns.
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
     * Builds the same configuration as CreationActivity.initImageLoader, so keep the two in step.
     */
    private void initImageLoader() {
        bqy config = new bqy.a(getApplicationContext())
                .a(new bqt())
                .a(new bqw.a()
                        .a(true)
                        .b(true)
                        .a(Bitmap.Config.RGB_565)
                        .a(new brt(400))
                        .a())
                .a();

        imageLoader = bqx.a();

        imageLoader.a(config);
    }

    /**
     * When AdUtils disallows ads, the banner is hidden and no request is made.
     */
    private void loadAd(){
        adView = findViewById(R.id.mAdView);
        if (AdUtils.canShowAds(getApplicationContext())){
            li request = new li.a().a();
            adView.a(request);
        } else{
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
        super.onDestroy();
    }
}
