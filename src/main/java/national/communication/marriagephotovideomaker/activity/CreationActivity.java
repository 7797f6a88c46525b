/*
 * Configures the shared ImageLoader singleton, then prepares the app folder on external storage
 * and shows a one-page ViewPager from VideoPagerAdapter. Preparation deletes leftover jpg and png
 * images, removes two temporary directories, and copies bundled music and theme assets into
 * subfolders when the readiness checks call them incomplete. folderPath is filled lazily by
 * whichever helper runs first. onResume recomputes it, empties the static AppData collections and
 * resets PreferenceManager values, so each return here starts a fresh selection. shareVideo sends
 * a file URI through a chooser, onActivityResult shows a toast on success, and the banner ad
 * follows the activity lifecycle.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

import unnamed.AdUtils;
import unnamed.AppData;
import unnamed.VideoPagerAdapter;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.AdRequest;

public class CreationActivity extends AppCompatActivity {

    AdView adView;
    /**
     * Set in onCreate; the pager adapter and the share toast use it.
     */
    Context context;
    Activity activity = this;
    RelativeLayout backLayout;
    TextView titleText;
    Toolbar toolbar;

    /**
     * Number of pages handed to VideoPagerAdapter; with 1 the pager holds a single page, which
     * setupViewPager selects as item 0.
     */
    int pageCount = 1;
    /**
     * Root of the app folder on external storage. It stays null until clearJpgFiles, isMusicReady,
     * isThemeReady or a copy helper first fills it, and onResume rebuilds it on every resume.
     */
    String folderPath = null;

    ViewPager viewPager;
    VideoPagerAdapter pagerAdapter;
    ImageLoader imageLoader;

    private String videoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);

        context = this;

        toolbar = findViewById(R.id.maintoolbar);
        backLayout = findViewById(R.id.layBack);

        titleText = findViewById(R.id.textView);
        titleText.setText(getString(R.string.CreationActivity));
        // The loader and context must be set before prepareFolders, because setupViewPager at its
        // end passes both to the adapter.
        initImageLoader();
        prepareFolders();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadAd();
    }

    private void prepareFolders() {
        // The Runnable is invoked with run() directly, so all file work happens synchronously on
        // the calling main thread and is finished before setupViewPager runs.
        new Runnable() {
            @Override
            public void run() {
                clearJpgFiles(); //Create the app folder or clear its jpg files
                clearImageFiles(); //Clear jpg and png files from the app folder
                // Both temporary directories are removed before the assets are checked;
                // deleteTempFolder works inside the app folder, deleteTempDir at the storage root.
                deleteTempFolder();
                deleteTempDir();
                copyMusicAssets(); //Copy bundled music assets if missing
                copyThemeAssets(); //Copy bundled theme assets if missing
            }
        }.run();

        setupViewPager();
    }

    /**
     * Uses RGB_565 bitmaps at two bytes per pixel instead of four for ARGB_8888, so a 1000x1000
     * image takes about 2 MB rather than 4 MB. The weak memory cache lets the garbage collector
     * drop cached bitmaps, and images fade in over 400 ms.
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

        // The configuration goes to the process-wide singleton, which DraftActivity configures
        // with the same options.
        imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);
    }

    /**
     * Copies every file listed under the music assets folder into folderPath/music, but only when
     * isMusicReady returns false. isMusicReady also creates the folder when it is missing, so the
     * copies have a target.
     */
    private void copyMusicAssets() {
        if (!isMusicReady()) {
            if (folderPath == null)
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

            String musicFolder = folderPath + "/music";

            String[] fileNames = null;
            try {
                fileNames = getAssets().list("music");
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (String string : fileNames) {
                copyMusicFile(string, musicFolder);
            }
        }
    }

    /**
     * A file with the same name in the target folder is never overwritten. IOException is ignored,
     * and a copy cut short by it is removed, so a failed copy shows up only as an absent file.
     */
    private void copyMusicFile(String filename, String folder) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("music/" + filename);

            File outFile = new File(folder + "/" + filename);

            // An existing file is left as is, so a rerun only fills in the missing files.
            if (!outFile.exists()) {
                out = new FileOutputStream(folder + "/" + filename);

                // Copies in 1 KB chunks: a 2500-byte asset is written as 1024, 1024 and 452 bytes,
                // and the loop ends when read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int read;

                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                // Once both streams are nulled, the catch block no longer deletes the finished
                // file and the finally block has nothing left to close.
                out.close();
                in.close();
                in = null;
                out = null;
            }
        } catch (IOException e) {
            if (out != null) new File(folder + "/" + filename).delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the adapter with pageCount pages, the context and the shared loader, then shows the
     * first page.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), pageCount, context, imageLoader);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Fills folderPath if needed. If the app folder is missing it is created together with any
     * missing parents. Otherwise the top-level files whose names end in lowercase .jpg are
     * deleted, and subfolders such as music and theme are not entered.
     */
    private void clearJpgFiles() {
        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        File appFolder = new File(folderPath);

        if (!appFolder.exists()) {
            appFolder.mkdirs();
        } else if (appFolder.exists()) {
            File[] files = appFolder.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        //Delete the file
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Mirrors copyMusicAssets for the theme assets. It also makes sure a .nomedia file exists in
     * the theme folder on every copy pass, not only when the folder was just created.
     */
    private void copyThemeAssets() {
        if (!isThemeReady()) {
            if (folderPath == null)
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

            String themeFolder = folderPath + "/theme";

            // A .nomedia file tells the Android media scanner to skip this folder, so theme files
            // stay out of gallery apps.
            File noMedia = new File(new File(themeFolder), ".nomedia");

            try {
                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String[] fileNames = null;

            try {
                fileNames = getAssets().list("theme");
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (String fileName : fileNames) {
                copyThemeFile(fileName, themeFolder);
            }
        }
    }

    /**
     * Reports the music folder ready only when it lists exactly two entries, and the .nomedia file
     * is one of them. For example, .nomedia plus one track gives 2 and true, while .nomedia alone
     * gives 1 and false. A missing folder is created, along with the app folder if needed, given a
     * .nomedia file and reported as not ready, so copyMusicAssets fills it.
     */
    private Boolean isMusicReady() {
        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        String musicFolderString = folderPath + "/music";

        File musicFolder = new File(musicFolderString);

        Boolean ready = false;

        if (!musicFolder.exists()) {
            musicFolder.mkdirs();

            File noMedia = new File(musicFolder, ".nomedia");

            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ready = false;
        } else {
            String[] files = musicFolder.list();

            if (files.length == 2)
                ready = true;
            else
                ready = false;
        }

        return ready;
    }

    /**
     * Reports the theme folder ready when it lists at least one entry of any kind, so a folder
     * holding only .nomedia already counts. A missing folder is created with .nomedia and reported
     * as not ready.
     */
    private Boolean isThemeReady() {
        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        String themeFolderString = folderPath + "/theme";

        File themeFolder = new File(themeFolderString);

        Boolean ready = false;

        if (!themeFolder.exists()) {
            themeFolder.mkdirs();

            File nomedia = new File(themeFolder, ".nomedia");

            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ready = false;
        } else {
            String[] files = themeFolder.list();

            if (files.length > 0)
                ready = true;
            else
                ready = false;
        }

        return ready;
    }

    /**
     * Builds its own path from the storage root rather than reading the folderPath field, and
     * removes that subfolder with everything under it.
     */
    private void deleteTempFolder() {
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";

        File folder = new File(folderPath);

        deleteRecursively(folder);
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. It returns false at
     * the first child that cannot be deleted, which leaves that child's later siblings and the
     * parent in place. A missing file yields false from delete.
     */
    public static boolean deleteRecursively(File delfile) {

        if (delfile.isDirectory()) {

            for (String child : delfile.list()) {

                if (!deleteRecursively(new File(delfile, child))) {

                    return false;
                }
            }
        }
        return delfile.delete();
    }

    /**
     * Targets a temp folder at the root of external storage, not inside the app folder. Only its
     * direct children are deleted, so the final folder.delete succeeds only if none of them was a
     * non-empty directory.
     */
    private void deleteTempDir() {
        String folderPath = Environment.getExternalStorageDirectory() + "/temp";

        File folder = new File(folderPath);

        if (folder.exists()) {
            File[] files = folder.listFiles();

            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }

            //Finally delete the folder
            folder.delete();
        }
    }

    /**
     * Recomputes the app folder path itself and removes top-level files ending in .jpg or .png.
     * Because prepareFolders runs clearJpgFiles first, the .jpg files are already gone when this
     * pass runs there.
     */
    private void clearImageFiles() {
        String folderLoc = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        File f = new File(folderLoc);

        if (f.exists()) {
            File childFiles[] = f.listFiles();

            if (childFiles != null) {
                for (File child : childFiles) {

                    if (child.getName().endsWith(".jpg") || child.getName().endsWith(".png"))
                        child.delete();
                }
            }
        }
    }

    /**
     * Same copy as copyMusicFile, reading from the theme assets folder: existing targets are kept,
     * and a copy cut short by IOException is deleted.
     */
    private void copyThemeFile(String filename, String folder) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = getAssets().open("theme/" + filename);

            File outFile = new File(folder + "/" + filename);

            if (!outFile.exists()) {
                out = new FileOutputStream(folder + "/" + filename);

                byte[] buffer = new byte[1024];
                int read;

                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                out.close();
                in.close();
                in = null;
                out = null;
            }
        } catch (IOException e) {
            if (out != null) new File(folder + "/" + filename).delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    public void shareVideo(String videoPath) {
        this.videoPath = videoPath;

        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri videoURI = Uri.parse("file://" + this.videoPath);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoURI);
        startActivityForResult(Intent.createChooser(intent, "Share Video"), 98);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return for request 98 shows the toast; a cancelled chooser shows
        // nothing.
        if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(context, "Share Successfully", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
    }

    /**
     * When AdUtils.isNetworkAvailable reports no network, no request is made and the banner is set
     * to GONE so it takes no layout space.
     */
    private void loadAd(){
        adView = findViewById(R.id.mAdView);

        if (AdUtils.isNetworkAvailable(getApplicationContext())){
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else{
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // adView is null only if a pause comes before loadAd ran; the banner is paused before
        // super.onPause.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        try {


            // Runs on every resume, including the first one right after onCreate, and resets the
            // shared editing state so a new creation starts empty.
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

            // Resets the static AppData photo count and collections; the size checks only skip
            // clear() on collections that are already empty.
            AppData.photoCount = 0;

            if (AppData.selectedImages.size() > 0) {
                AppData.selectedImages.clear();
            }

            if (AppData.albums.size() > 0) {
                AppData.albums.clear();
            }

            if (AppData.editStates.size() > 0) {
                AppData.editStates.clear();
            }
            if (AppData.tracks.size() > 0) {
                AppData.tracks.clear();
            }

            // The stored image counter, theme and music positions go back to 0, with no music
            // selected.
            PreferenceManager.setImageCounter(0);

            PreferenceManager.setThemePosition(0);
            PreferenceManager.setMusicPosition(0);
            PreferenceManager.setMusicSelected(false);


        } catch (Exception e) {
            Toast.makeText(this, "" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
