package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.InterstitialAd;
import unnamed.StickerAdapter;

public class StickerActivity extends AppCompatActivity implements View.OnClickListener {

    Activity activity=this;
    TextView titleView;
    LinearLayout balloonButton, cakeButton, flowerButton, heartButton, loveButton, textButton;
    RelativeLayout backLayout;

    int selectedPosition=0;

    RecyclerView recyclerView;
    ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Static, so the value is shared by every instance of this activity. -1 means no selection,
     * and it is reset to -1 once used so a later visit starts empty.
     */
    public static int selectedIndex = -1;

    StickerAdapter stickerAdapter;
    ImageLoader imageLoader;

    // for google ads
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader must exist before initRecyclerView passes it to the adapter. The adapter must
        // exist before loadStickers so setPaths reaches it.
        initImageLoader();
        setContentView(R.layout.activity_sticker);
        initViews();
        initRecyclerView();
        loadStickers(categories[0]);
        // Highlights balloon to match categories[0], which is loaded just above.
        balloonButton.setBackgroundColor(Color.parseColor("#4E9A2B"));

        initAdView();
        initInterstitialAd();
    }

    public void initViews(){
        backLayout=(RelativeLayout)findViewById(R.id.layBack);
        backLayout.setOnClickListener(backClickListener);
        titleView=(TextView)findViewById(R.id.textView);
        titleView.setText("Select Sticker");

        balloonButton=(LinearLayout)findViewById(R.id.ivbtn_balloon);
        balloonButton.setOnClickListener(this);
        cakeButton=(LinearLayout)findViewById(R.id.ivbtn_cake);
        cakeButton.setOnClickListener(this);
        flowerButton=(LinearLayout)findViewById(R.id.ivbtn_flower);
        flowerButton.setOnClickListener(this);
        heartButton=(LinearLayout)findViewById(R.id.ivbtn_heart);
        heartButton.setOnClickListener(this);
        loveButton=(LinearLayout)findViewById(R.id.ivbtn_love);
        loveButton.setOnClickListener(this);
        textButton=(LinearLayout)findViewById(R.id.ivbtn_text);
        textButton.setOnClickListener(this);
    }
    /**
     * Sets all six buttons to the normal green so that only the one recolored afterwards shows the
     * darker selected shade.
     */
    void resetButtonColors(){
        balloonButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        cakeButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        flowerButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        heartButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        loveButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        textButton.setBackgroundColor(Color.parseColor("#56ab2f"));
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        stickerAdapter = new StickerAdapter(this, imageLoader);
        recyclerView.setAdapter(stickerAdapter);
    }

    View.OnClickListener backClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Same selection logic as finishWithSelection.
     */
    View.OnClickListener doneClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imageUri = stickerAdapter.getSelectedPath();
            if (imageUri.equals("")) {
                imageUri = "assets://love/love" + (selectedIndex + 1) + ".png";
                if (selectedIndex == -1)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                imageUri = stickerPaths.get(selectedIndex);

                selectedIndex = -1;
            }
            Intent intent = new Intent();
            intent.putExtra("app.videomaker/sticker", imageUri);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    public void finishWithSelection(){
        String imageUri = stickerAdapter.getSelectedPath();
        if (imageUri.equals("")) {
            imageUri = "assets://love/love" + (selectedIndex + 1) + ".png";
            if (selectedIndex == -1)
            {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // selectedIndex must index the category currently loaded, so it has to be below
            // stickerPaths.size().
            imageUri = stickerPaths.get(selectedIndex);

            selectedIndex = -1;
        }
        Intent intent = new Intent();
        // The caller reads the chosen URI from this extra in its onActivityResult.
        intent.putExtra("app.videomaker/sticker", imageUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The order must match the switch in onCategoryClick, index 0 for balloon up to 5 for text.
     * Each name is also an asset folder.
     */
    String[] categories = new String[]{"balloon", "cake", "flower", "heart", "love", "text"};

    private void loadStickers(String category) {
        String[] paths = null;
        stickerPaths.clear();

        try {
            paths = getAssets().list(category);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String path : paths) {
            String fullPath = "assets://" + category + "/" + path;
            stickerPaths.add(fullPath);
        }
        // Guards a call made before initRecyclerView has created the adapter.
        if (stickerAdapter != null) {
            stickerAdapter.setPaths(stickerPaths);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, even if a sticker is highlighted.
        setResult(RESULT_CANCELED);
        finish();
    }
    private void initImageLoader() {

        // The weak memory cache lets bitmaps be reclaimed under memory pressure. RGB_565 uses 2
        // bytes per pixel instead of ARGB_8888's 4. Images fade in over 400 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400))
                        .build())
                .build();
        // getInstance returns the process-wide loader, so this configuration and the cache
        // clearing in onDestroy affect every user of it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onClick(View v) {
        onCategoryClick(v);
    }

    /**
     * Balloon, flower and love switch at once. Cake, heart and text wait for the ad to close when
     * one is loaded, leaving the grid and highlight unchanged while it shows.
     */
    private void onCategoryClick(View v) {

        switch (v.getId()) {
            case R.id.ivbtn_balloon:
                loadStickers(categories[0]);
                resetButtonColors();
                balloonButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                break;
            case R.id.ivbtn_cake:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            // A new ad is requested before the switch so the next gated tap can
                            // show one.
                            initInterstitialAd();
                            loadStickers(categories[1]);
                            resetButtonColors();
                            cakeButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                        }
                    });
                    interstitialAd.show();
                }
                else{
                    loadStickers(categories[1]);
                    resetButtonColors();
                    cakeButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                }



                break;
            case R.id.ivbtn_flower:
                loadStickers(categories[2]);
                resetButtonColors();
                flowerButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                break;
            case R.id.ivbtn_heart:

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            initInterstitialAd();
                            loadStickers(categories[3]);
                            resetButtonColors();
                            heartButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                        }
                    });
                    interstitialAd.show();
                }
                else{
                    loadStickers(categories[3]);
                    resetButtonColors();
                    heartButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                }


                break;
            case R.id.ivbtn_love:
                loadStickers(categories[4]);
                resetButtonColors();
                loveButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                break;
            case R.id.ivbtn_text:

                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            initInterstitialAd();
                            loadStickers(categories[5]);
                            resetButtonColors();
                            textButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                        }
                    });
                    interstitialAd.show();
                }
                else{
                    loadStickers(categories[5]);
                    resetButtonColors();
                    textButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
                }


                break;
        }
    }

    //---------------google ad feed--------------------
    private void initInterstitialAd() {
        // Each call creates a new instance and load request. The isLoaded() checks make a
        // not-yet-loaded ad fall through to the direct category switch.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void initAdView() {
        adView = (AdView) findViewById(R.id.mAdView);
        // Without network, the banner is hidden rather than requested.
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
        if (adView != null){
            adView.destroy();
        }
        // Clears both caches of the shared singleton. Any other screen using it then reloads
        // images from their source.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        super.onDestroy();
    }
}
