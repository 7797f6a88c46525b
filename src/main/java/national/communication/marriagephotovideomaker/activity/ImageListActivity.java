/*
 * Shows one album bucket from AppData.albums as pages in a ViewPager so the user can pick images.
 * It then turns every selected image in every bucket into an ExportSettings record and hands the
 * sorted list to SelectImageActivity. Tapping Next shows an interstitial ad if one is loaded and
 * starts processing when the ad closes; otherwise processing starts at once. Processing chains two
 * AsyncTasks: CollectImagesTask writes the records to ImageDatabase and AppData.selectedImages,
 * then SortImagesTask orders that list and opens the next screen. Back instead stores this
 * bucket's selected count and returns RESULT_OK.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.utils.CustomTextView;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdUtils;
import unnamed.AlbumPagerAdapter;
import unnamed.AppData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.ExportSettings;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.ImageDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.InterstitialAd;

/**
 * The two AsyncTasks below are inner classes so they can reach progressDialog, preparing, context
 * and instaIndex directly.
 */
public class ImageListActivity extends AppCompatActivity {

    ViewPager viewPager;
    AlbumPagerAdapter pagerAdapter;
    int bucketId;
    Activity self = this;
    /**
     * Handed unchanged to AlbumPagerAdapter; nothing in this class changes it from 1.
     */
    int mode = 1;
    /**
     * Read from the instaidx extra in onCreate and sent on under the same key to
     * SelectImageActivity.
     */
    int instaIndex = 0;
    ImageLoader imageLoader;
    /**
     * Static so that the static updateTitle can reach it; it holds the view set by the latest
     * initViews call, so updateTitle needs some instance to have run initViews first.
     */
    static CustomTextView titleView;
    RelativeLayout backButton, nextButton;
    /**
     * Makes startImageProcessing start the collect-and-sort chain at most once at a time. The flag
     * is cleared on start and set back when nothing was picked.
     */
    Boolean preparing = true;

    LinearLayout parentView;

    Context context;
    InterstitialAd interstitialAd;
    AdView adView;

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishWithResult();
        }
    };

    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap installs a fresh listener, so onAdClosed starts processing for the current
            // tap. initInterstitialAd then builds and loads a new ad object for a later tap.
            if(interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initInterstitialAd();
                        startImageProcessing();
                    }
                });
                interstitialAd.show();
            } else {
                startImageProcessing();
            }
        }
    };

    /**
     * The dialog is non-cancelable and stays up until startSorting finds nothing picked or
     * openSelectImage dismisses it. preparing goes false right after execute, so taps during the
     * running chain do nothing.
     */
    private void startImageProcessing(){
        if(preparing) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Preparing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new CollectImagesTask().execute();
            preparing = false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);

      // Kept as a field because the inner tasks and listeners need the activity as a Context for
      // the dialog, toasts and ImageDatabase.
      this.context = this;

        Intent intent = getIntent();
        // bucketId is used directly as an index into AppData.albums, so the default of 0 picks
        // the first bucket.
        bucketId = intent.getIntExtra("bucketid",0);
        instaIndex = intent.getIntExtra("instaidx",0);
        parentView =(LinearLayout)findViewById(R.id.llParentView);
        initViews();
        // Must come before setupViewPager: the adapter receives the imageLoader field, which is
        // null until initImageLoader sets it.
        initImageLoader();
        setupViewPager();

        initBannerAd();
        initInterstitialAd();


    }

    private void initViews()
    {
        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        updateTitle();

        backButton = (RelativeLayout) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backListener);

        nextButton = (RelativeLayout) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextListener);
    }

    public static void updateTitle(){
        // Example: an AppData.photoCount of 3 shows Photos (3).
        titleView.setText("Photos (" + AppData.photoCount +")");
    }


    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), mode, this, imageLoader, bucketId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    ProgressDialog progressDialog = null;

    private void finishWithResult() {

        // Only a stored state of 0 is raised to 1; any other value is left as it is.
        if(PreferenceManager.getSelectionState() == 0){
            PreferenceManager.setSelectionState(1);
        }

        // count the images of this bucket that are selected
        int selected = 0;
        int size = AppData.albums.get(bucketId).items.size();
        for (int i = 0; i < size; i++) {
            if (AppData.albums.get(bucketId).items.get(i).slot >= 0)
                selected++;
        }
        // Example: items with slots -1, 0 and 4 give a count of 2, since any slot of 0 or more
        // marks a selection.
        AppData.albums.get(bucketId).count = selected;

        // ImageLoader.getInstance returns a process-wide singleton, so this empties caches shared
        // with any other user of the loader; the null check matches onDestroy, which sets the
        // field to null.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void initImageLoader() {
        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps, RGB_565 stores 2
        // bytes per pixel instead of 4 for ARGB_8888, and each image fades in over 400 ms.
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


    private void initInterstitialAd(){
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest interstialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstialRequest);
    }

    private void initBannerAd(){
        adView = (AdView) findViewById(R.id.mAdView);
        // A banner is requested only when the network is reported available; otherwise its view is
        // removed from the layout with GONE.
        if(AdUtils.isNetworkAvailable(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {


        if(adView != null) adView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adView != null) adView.resume();

        // Reading the name only checks that the bucket still exists. If AppData.albums was
        // emptied, for example by startSorting or MainActivity.onResume, get throws and the user
        // is sent to AlbumListActivity instead.
        try {
            String temp = AppData.albums.get(bucketId).title;

            // Rebuilds the loader only when the field is null, which is the state onDestroy leaves
            // it in.
            if (imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception e){
            // NEW_TASK with CLEAR_TOP finishes any activities above an existing AlbumListActivity
            // in the task before showing it.
            Intent intent = new Intent(context, AlbumListActivity.class); intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); startActivity(intent);
        }

    }

    @Override
    public void onDestroy() {

        if(adView != null) adView.destroy();

        if(imageLoader != null){
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }

        super.onDestroy();
    }

    /**
     * The database is opened in onPreExecute on the UI thread and closed in startSorting.
     */
    class CollectImagesTask extends AsyncTask<Void, Void, String> {

        /**
         * Created and opened on the UI thread, written from collectImages on the worker thread,
         * and closed by startSorting on both of its branches.
         */
        ImageDatabase database = null;

        @Override
        protected String doInBackground(Void... params) {
            return collectImages(params);
        }

        @Override
        protected void onPostExecute(String s) {
            startSorting(s);
        }

        @Override
        protected void onPreExecute() {

            try {
                database = new ImageDatabase(context);
                database.open();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Walks every bucket, not just this one. Each image with selectionIndex k >= 0 takes the
         * next value of the stored image counter and keeps k in selectionIndex. Example: with the
         * counter at 5 and three selected images, the ids are 5, 6 and 7 and the counter ends
         * at 8.
         */
        protected String collectImages(Void... v) {

            try {
                int size = AppData.albums.size();
                for (int i = 0; i < size; i++) {
                    int size2 = AppData.albums.get(i).items.size();
                    for (int j = 0; j < size2; j++) {
                        int k = AppData.albums.get(i).items.get(j).slot;
                        if (k >= 0) {
                            ExportSettings exportImage = new ExportSettings();
                            // take the next value of the running image counter
                            exportImage.id = PreferenceManager.getImageCounter();
                            PreferenceManager.setImageCounter(exportImage.id + 1);
                            exportImage.imageId = AppData.albums.get(i).items.get(j).imageId;
                            exportImage.filePath = AppData.albums.get(i).items.get(j).uri.toString();
                            exportImage.position = -1;
                            exportImage.isFile = false;
                            exportImage.selectionIndex = k;
                            exportImage.edited = false;

                            // Each record is both stored in the database and appended to
                            // AppData.selectedImages; SortImagesTask later reorders only the
                            // in-memory list.
                            database.insert(exportImage);
                            AppData.selectedImages.add(exportImage);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException aie){
            }

            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. With at least one record it clears
         * AppData.albums and AppData.tracks before sorting; with none it dismisses the dialog,
         * warns the user and sets preparing so Next works again.
         */
        protected void startSorting(String s){
            if(AppData.selectedImages.size() > 0){
                if(AppData.albums.size() > 0) {
                    AppData.albums.clear();
                }
                if(AppData.tracks.size() > 0) {
                    AppData.tracks.clear();
                }

                if(database != null) database.close();


                SortImagesTask task = new SortImagesTask();
                task.execute();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                if(database != null) database.close();
                preparing = true;
            }
        }

    }

    /**
     * Sorts on a worker thread, then opens SelectImageActivity from onPostExecute on the UI
     * thread.
     */
    class SortImagesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sortImages(params);
        }

        @Override
        protected void onPostExecute(String s) {
            openSelectImage(s);

        }

        protected String sortImages(Void... v) {

            // Compares the selectionIndex that collectImages stored for each image. For example,
            // selection indices 2, 0, 1 come out as 0, 1, 2.
            // Collections.sort is stable, so equal keys keep bucket order.
            Collections.sort(AppData.selectedImages, new Comparator<ExportSettings>() {

                @Override
                public int compare(ExportSettings o1, ExportSettings o2) {

                    Integer size1 = o1.getSelectionIndex();
                    Integer size2 = o2.getSelectionIndex();

                    return size1.compareTo(size2);
                }
            });

            return null;
        }

        protected void openSelectImage(String s){
            // This is AsyncTask's own onPostExecute, reached because openSelectImage is a method
            // of SortImagesTask.
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            AppData.selectMode = 1;
            Intent intent = new Intent(ImageListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            // With CLEAR_TOP, an existing SelectImageActivity in the task has the activities above
            // it finished instead of gaining a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }


}
