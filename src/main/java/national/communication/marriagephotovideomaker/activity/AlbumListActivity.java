/*
 * Lists the device's gallery images as one cover per bucket in a two-column grid, and then turns
 * the user's picks into ordered export rows. LoadAlbumsTask runs loadAlbums off the main thread.
 * That fills albumList with the covers and the static AppData.albums with every existing image of
 * each bucket, using the shared fields bucketId, currentBucket and currentBucketImages. openBucket
 * starts ImageListActivity for one bucket, and its result refreshes the grid. The next button may
 * first show an interstitial ad. Then BuildImagesTask writes each picked image to ImageDatabase
 * and AppData.selectedImages, and SortAlbumsTask orders them before SelectImageActivity starts.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.utils.CustomTextView;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

import unnamed.AdUtils;
import unnamed.AlbumAdapter;
import unnamed.AppData;
import unnamed.ImageDatabase;
import unnamed.ExportSettings;
import unnamed.MediaItem;
import unnamed.Album;
import unnamed.TrackInfo;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

/** Lists the gallery's image albums and gathers the picked images for the next screen. */
public class AlbumListActivity extends AppCompatActivity {

    AlbumAdapter adapter;
    RecyclerView recyclerView;
    ImageLoader imageLoader;
    RelativeLayout backLayout;
    CustomTextView titleText;

    /**
     * Images gathered for the bucket that loadAlbums is reading; it is replaced by a new list at
     * each bucket change.
     */
    ArrayList<MediaItem> currentBucketImages = null;

    /**
     * Bucket id of the bucket being gathered; each row's bucket is compared with it to detect
     * where one bucket ends.
     */
    String bucketId = "";

    Context context;

    AdView adView;

    InterstitialAd interstitialAd;

    /**
     * Read from the "instaidx" extra (default 0) and passed on to ImageListActivity and
     * SelectImageActivity; being static, it is shared by every instance of this screen.
     */
    static int instaIndex = 0;

    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_list);

        context = AlbumListActivity.this;
        instaIndex = getIntent().getIntExtra("instaidx", 0);

        // Must run before albums load, because LoadAlbumsTask hands imageLoader to the adapter.
        initImageLoader();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        initViews();
        // This creates the empty albumList that onResume checks; an empty list is what triggers
        // loading.
        initRecycler();

        initBannerAd();

        loadInterstitialAd();
    }


    /**
     * Launches this screen, passing instaIndex under "instaidx", which onCreate reads back.
     */
    public static void start(int output[], Activity context, int instaIndex) {
        Intent intent = new Intent(context, AlbumListActivity.class);
        intent.putExtra("instaidx", instaIndex);
        context.startActivity(intent);
    }

    /**
     * Same launch as start, but the caller receives a result under nextActivityCode.
     */
    public static void startForResult(int output[], Activity context, int nextActivityCode, int instaIndex) {
        Intent intent = new Intent(context, AlbumListActivity.class);
        intent.putExtra("instaidx", instaIndex);
        context.startActivityForResult(intent, nextActivityCode);
    }

    private void initViews() {

        titleText = (CustomTextView) findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.AlbumListActivity));


        backLayout = (RelativeLayout) findViewById(R.id.ivBtnBack);
        backLayout.setOnClickListener(backClickListener);

        nextLayout = (RelativeLayout) findViewById(R.id.ivBtnNext);
        nextLayout.setOnClickListener(nextClickListener);

        linearLayout = (LinearLayout) findViewById(R.id.ll_layout);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    RelativeLayout nextLayout;

    View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // With an ad ready, preparing waits until the ad is closed; otherwise it starts at
            // once.
            if (interstitialAd.isLoaded()) {

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // the shown ad is used up; load the next one before moving on
                        loadInterstitialAd();
                        startPreparing();
                    }

                });

                interstitialAd.show();
            } else {
                startPreparing();
            }
        }
    };
    Toolbar toolbar;
    ProgressDialog progressDialog = null;

    private void initRecycler() {

        recyclerView = (RecyclerView) findViewById(R.id.rvAlbumList);

        // Two columns, scrolling vertically.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);

        albumList = new ArrayList<>();
    }

    /**
     * One TrackInfo per bucket: title is the folder name, path is the bucket id, and uri and
     * duration are the cover image's uri and id.
     */
    ArrayList<TrackInfo> albumList = null;
    Cursor cursor;
    Activity activity = AlbumListActivity.this;

    /**
     * Runs on LoadAlbumsTask's background thread. Rows arrive sorted by folder name and bucket,
     * then by highest id first, so the first existing file met in each bucket becomes that
     * bucket's cover entry in albumList. Its images are then gathered into currentBucketImages
     * until a new bucket appears.
     */
    private void loadAlbums() {

        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;


        final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Rows of one bucket come together, and within it the highest id comes first; the cover
        // and grouping logic below depends on both.
        final String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media.BUCKET_ID + " ASC," + MediaStore.Images.Media._ID + " DESC";
        ArrayList<String> folderList = new ArrayList<>();
        // every gallery image except those in the app's own folder
        String[] selection = {getResources().getString(R.string.app_folder_name)};
        cursor = getContentResolver().query(uri, columns, "bucket_display_name != ?", selection, orderBy);
        if (cursor.getCount() >= 0) {

            int folderColumn = 0;
            int bucketColumn = 0;
            int id_Column = 0;
            TrackInfo trackInfo;
            int Id = 0;
            int width_v = 0, height_v = 0;

            if (cursor.moveToFirst()) {

                folderColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                id_Column = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                // Seeds bucketId with the first row's bucket, so the first bucket's cover row does
                // not store an album before any images are gathered.
                bucketId = cursor.getString(bucketColumn);
                currentBucket = new Album();
                currentBucketImages = new ArrayList<MediaItem>();
                currentBucket.title = bucketId;

                do {
                    trackInfo = new TrackInfo();

                    trackInfo.title = cursor.getString(folderColumn);
                    // path holds the bucket id, not a file path.
                    trackInfo.path = cursor.getString(bucketColumn);

                    Id = cursor.getInt(id_Column);
                    // For id 42 this gives the images content uri with "/42" appended.
                    final Uri uriImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(Id));

                    File f = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                    // Rows whose file is gone from disk are skipped fully: they become neither a
                    // cover nor an image.
                    if (f.exists()) {

                        // the height is only read when the width could be read
                        try {
                            // A missing or non-numeric width gives 0 by 1; a readable width with
                            // an unreadable height gives width by 1. Both values are set on every
                            // path.
                            width_v = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                            try {
                                height_v = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                            } catch (Exception e) {
                                height_v = 1;
                            }
                        } catch (Exception e) {
                            width_v = 0;
                            height_v = 1;
                        }

                        // folderList holds buckets that already have a cover. Since a bucket's
                        // rows are contiguous, only its first existing row passes this test.
                        if (!folderList.contains(trackInfo.path)) {

                            folderList.add(trackInfo.path);

                            trackInfo.uri = uriImage;
                            // duration carries the image id, not a time.
                            trackInfo.duration = Id;
                            albumList.add(trackInfo);

                            // a new bucket starts: store the images of the previous one
                            if ((bucketId.equals(trackInfo.path) == false)) {
                                // The stored album is titled with the bucket id, not the folder
                                // name.
                                currentBucket.title = bucketId;

                                currentBucket.items = new ArrayList<>();
                                currentBucket.items.addAll(currentBucketImages);
                                AppData.albums.add(currentBucket);

                                bucketId = trackInfo.path;
                                currentBucket = new Album();
                                currentBucketImages = new ArrayList<>();
                            }
                        }

                        // Added after any bucket switch above, so each image, the cover included,
                        // lands in its own bucket's list. A slot of -1 marks it as not picked, and
                        // collectImages only exports slots of 0 or more.
                        MediaItem imc;

                        imc = new MediaItem();
                        imc.uri = uriImage;
                        imc.imageId = Id;
                        imc.slot = -1;

                        imc.width = width_v;
                        imc.height = height_v;

                        imc.selected = false;
                        currentBucketImages.add(imc);
                    }
                } while (cursor.moveToNext());

                // Stores the last bucket, which no later bucket change would store. If rows
                // existed but no file did, this still stores one empty album.
                currentBucket.title = bucketId;

                currentBucket.items = new ArrayList<>();
                currentBucket.items.addAll(currentBucketImages);
                AppData.albums.add(currentBucket);
            }
            cursor.close();
        }
    }

    /**
     * Album being built; it is stored in AppData.albums when its bucket ends.
     */
    Album currentBucket = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code openBucket uses; the grid is redrawn when the bucket screen
        // returns.
        if (requestCode == 11) {

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    class LoadAlbumsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before loadAlbums, so the background work starts from an
            // empty cover list.
            albumList = new ArrayList<>();
        }

        @Override
        protected String doInBackground(Void... voids) {
            loadAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            // With no covers, no adapter is set and only a toast is shown.
            if (albumList.size() > 0) {
                adapter = new AlbumAdapter(AlbumListActivity.this, imageLoader, albumList);

                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(AlbumListActivity.this, "No Media Record Found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initImageLoader() {

        // A memory cache holding bitmaps by weak reference, so the system can reclaim them under
        // memory pressure.
        WeakMemoryCache diskCache = new WeakMemoryCache();

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and images fade in over 400
        // ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(diskCache)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // ImageLoader is a singleton. It is re-initialised here whenever this screen creates it
        // anew.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfiguration);
    }

    /**
     * Opens the bucket's image list with the id and instaIndex; request code 11 ties the result
     * back to onActivityResult.
     */
    public void openBucket(int id) {
        Intent intent = new Intent(context, ImageListActivity.class);
        intent.putExtra("bucketid", id);
        intent.putExtra("instaidx", instaIndex);
        startActivityForResult(intent, 11);
    }

    private void loadInterstitialAd() {
        // Each call makes a fresh ad object, because a shown interstitial is used up.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void initBannerAd() {
        adView = (AdView) findViewById(R.id.mAdView);
        // The banner loads only with a network connection; otherwise it is hidden.
        if (AdUtils.isNetworkAvailable(getApplicationContext())) {
            final AdRequest adRequest = new AdRequest.Builder().build();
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

        // onDestroy sets imageLoader to null, so it is rebuilt here if needed.
        if (imageLoader == null)
            initImageLoader();

        // Albums load only while albumList is empty, so returning from a bucket does not reload
        // them. An empty gallery retries on every resume.
        if (albumList.size() <= 0) {
            try {
                new LoadAlbumsTask().execute();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Both caches are emptied and the loader reference dropped when the screen is destroyed.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled. It closes once SortAlbumsTask finishes, or when
     * BuildImagesTask finds no picks.
     */
    private void startPreparing() {

        progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
        progressDialog.setMessage("Preparing...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new BuildImagesTask().execute();
    }

    class BuildImagesTask extends AsyncTask<Void, Void, String> {

        /**
         * Opened in onPreExecute on the main thread, written from the background, and closed in
         * onImagesCollected.
         */
        ImageDatabase writer = null;

        private BuildImagesTask() {
        }

        @Override
        protected void onPreExecute() {
            try {
                writer = new ImageDatabase(getApplicationContext());
                writer.open();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return collectImages(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            onImagesCollected(s);
        }

        protected String collectImages(Void[] voids) {

            try {

                // Every picked image, across all albums, becomes one ExportSettings row that is
                // written to the database and also added to AppData.selectedImages. If the loop stops
                // early on an index error, rows already written stay.
                int count = AppData.albums.size();
                for (int i = 0; i < count; i++) {
                    int count2 = AppData.albums.get(i).items.size();
                    for (int j = 0; j < count2; j++) {
                        int selectPos = AppData.albums.get(i).items.get(j).slot;

                        // only images the user picked have a position
                        if (selectPos >= 0) {
                            ExportSettings exportSettings = new ExportSettings();
                            // Ids come from a persisted counter bumped once per row: a counter of
                            // 5 with two picks gives ids 5 and 6 and leaves 7 stored.
                            exportSettings.id = PreferenceManager.getImageCounter();
                            PreferenceManager.setImageCounter(exportSettings.id + 1);
                            exportSettings.imageId = AppData.albums.get(i).items.get(j).imageId;
                            exportSettings.filePath = AppData.albums.get(i).items.get(j).uri.toString();
                            exportSettings.position = -1;
                            exportSettings.edited = false;
                            // selectionIndex carries the pick position here. imageId holds the
                            // image id and position is -1. SortAlbumsTask orders the rows by
                            // selectionIndex.
                            exportSettings.selectionIndex = selectPos;
                            exportSettings.isFile = false;

                            writer.insert(exportSettings);
                            AppData.selectedImages.add(exportSettings);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }

            return null;
        }

        protected void onImagesCollected(String s) {
            if (writer != null)
                writer.close();
            // Picks go on to sorting after the album and track lists are cleared. With no picks,
            // the dialog is dismissed and the user is asked to pick.
            if (AppData.selectedImages.size() > 0) {


                if (AppData.albums.size() > 0)
                    AppData.albums.clear();

                if (AppData.tracks.size() > 0)
                    AppData.tracks.clear();
                //sorting start!!

                new SortAlbumsTask().execute();

            } else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class SortAlbumsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            return sortAlbums(voids);
        }

        @Override
        protected void onPostExecute(String s) {

            openSelectImage(s);
        }

        protected void openSelectImage(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            AppData.selectMode = 1;
            Intent intent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            // CLEAR_TOP finishes any activities above an existing SelectImageActivity in the task
            // and brings it forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        /**
         * Sorts selectedImages ascending by pick position, so the next screen gets images in the
         * order they were picked. Positions 2, 0, 1 end up as 0, 1, 2. Using compareTo rather than
         * subtraction cannot overflow.
         */
        protected String sortAlbums(Void[] voids) {

            Collections.sort(AppData.selectedImages, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareExports((ExportSettings) lhs, (ExportSettings) rhs);
                }

                public int compareExports(ExportSettings lhs, ExportSettings rhs) {
                    return Integer.valueOf(lhs.getSelectionIndex()).compareTo(rhs.getSelectionIndex());
                }
            });

            return null;
        }
    }
}
