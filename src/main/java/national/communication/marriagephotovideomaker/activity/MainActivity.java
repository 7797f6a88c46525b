/*
 * Home screen of the app. On creation it measures the action-bar height once and prepares the app
 * folder on external storage: it deletes leftover images and temp folders, copies the bundled
 * music and theme assets, and loads ads. Each of the three buttons stores a choice and checks
 * storage permission; once access is granted, it shows a loaded interstitial ad and then opens the
 * album list, drafts or creations screen. onResume resets the shared AppData lists, the stored
 * indices and the image counter, so each return here starts a fresh selection. folderPath is
 * filled lazily by whichever method needs it first.
 */
package national.communication.marriagephotovideomaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdUtils;
import unnamed.AppData;
import unnamed.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    /**
     * 0 opens the album list, 1 drafts and 2 creations; llStart, llDraft and llCreation set it
     * before the permission check, and openSelectedScreen reads it only after permission and any
     * ad.
     */
    int choice;
    Activity self = this;
    /**
     * Set by the first back press and never cleared in this class, so every later back press
     * closes the activity.
     */
    boolean exitPressed = false;
    /**
     * Null until onResume or one of the folder helpers fills it; each helper builds the same path
     * when it is still null, since setupStorage runs in onCreate before onResume.
     */
    String folderPath = null;
    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Both permissions are asked for together under request code 102, though only
     * storagePermission is checked before asking.
     */
    public static String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);


        setupStorage();

        initBannerAd();
        initInterstitialAd();
    }

    private void initInterstitialAd(){
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest interstialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstialRequest);

    }

    private void initBannerAd(){
        adView = (AdView) findViewById(R.id.mAdView);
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

        try {

            // Rebuilt on every resume from the external storage root and the app folder name
            // resource.
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            // Returning to this screen drops all album, selection, edit and track data, so an
            // ImageListActivity left in the back stack finds no bucket on its next resume.
            AppData.photoCount = 0;
            if (AppData.albums.size() > 0) {
                AppData.albums.clear();
            }
            if (AppData.selectedImages.size() > 0) {
                AppData.selectedImages.clear();
            }
            if(AppData.editStates.size() > 0) {
                AppData.editStates.clear();
            }
            if(AppData.tracks.size() > 0) {
                AppData.tracks.clear();
            }

            // Resetting the image counter to 0 restarts the ids that
            // ImageListActivity.collectImages gives to selected images.
            PreferenceManager.setPrimaryIndex(0);
            PreferenceManager.setSecondaryIndex(0);
            PreferenceManager.setImageCounter(0);
            PreferenceManager.setMusicSelected(false);

        } catch (Exception e) {
            // Any exception during the reset is shown as a long toast with its text instead of
            // ending the activity.
            Toast.makeText(this,"" + e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {

        if(adView != null) adView.destroy();

        super.onDestroy();
    }

    public void showAdThenNavigate() {
        // Each show gets a fresh listener that loads a new ad and then navigates when the ad
        // closes; with no ad loaded, navigation happens at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    initInterstitialAd();
                    openSelectedScreen();

                }
            });
            interstitialAd.show();
        } else {
            openSelectedScreen();
        }
    }

    private void openSelectedScreen() {
        // Choice 0 passes a zero-filled width and height pair, while openAlbumList passes the
        // canvas size from AppData; overridePendingTransition(0, 0) turns off the switch
        // animation. Any choice other than 0, 1 or 2 opens nothing.
        if (choice == 0) {
            AlbumListActivity.start(new int[2], this, 0);
            overridePendingTransition(0, 0);
        } else if (choice == 1) {
            startActivity(new Intent(this, DraftActivity.class));
        } else if (choice == 2) {
            startActivity(new Intent(this, CreationActivity.class));
        }
    }

    /** PERMISSION CODES **/

    public void checkPermissionsAndProceed(){

        // When write permission is missing, the answer arrives later in
        // onRequestPermissionsResult, which then navigates or explains.
        int permissionCheck = ContextCompat.checkSelfPermission(this, storagePermission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,permissionList,102);
        } else {
            showAdThenNavigate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry, for WRITE_EXTERNAL_STORAGE as listed first in permissionList,
        // decides, and the request code is not compared. An empty result array, which Android
        // delivers when the request is interrupted, does nothing.
        if(grantResults.length > 0){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                showAdThenNavigate();
            } else {
                showPermissionDialog();
            }
        }
    }

    public void showPermissionDialog(){

        // shouldShowRequestPermissionRationale is true after a plain denial, so the dialog offers
        // to ask again. When it is false, as after a denial with don't ask again, a new request
        // would be denied at once, so the dialog sends the user to this app's settings page
        // instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(self, storagePermission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.permission_denied));
            builder.setMessage(getString(R.string.permission_storage_save));

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(self, permissionList,102);
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.permission_denied));
            builder.setMessage(getString(R.string.permission_storage_save_settings));

            builder.setPositiveButton(getString(R.string.goToSettings), new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package uri naming this app makes the settings screen open on this app's
                    // details page.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 102);
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();

        }

    }


    private void setupStorage(){

        // A stored 0 means not measured yet, so the theme's actionBarSize is read only once.
        // getDimensionPixelSize gives -1 when the attribute is absent, and that -1 is stored too,
        // so no later launch measures again.
        if(PreferenceManager.getActionBarSize() == 0){
            int[] attrs = new int[] { android.R.attr.actionBarSize };
            TypedArray ta = this.obtainStyledAttributes(attrs);
            int actionbarSize = ta.getDimensionPixelSize(0, -1);
            ta.recycle();
            PreferenceManager.setActionBarSize(actionbarSize);
        };

        // A createmore extra of 1 opens the album list straight away, before the folder work
        // below.
        if (((getIntent()) != null) && (getIntent().getIntExtra("createmore", 0)) == 1) {
            openAlbumList();
        }

        // run is called directly, not on a new thread, so all the file work below happens on the
        // UI thread inside onCreate. prepareFolder comes first so it also creates the app folder
        // when missing, and the deletions come before the copies.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                prepareFolder();

                deleteCachedImages();
                deleteTempFolder();
                deleteTempDirectory();

                // copy music assets
                copyMusicAssets();
                copyThemeAssets();
            }
        };

        runnable.run();

    }

    private void copyMusicAssets(){
        // hasMusicAssets creates folderPath/music when it is missing, so the copies below have a
        // parent folder; assets.list gives the file names under music in the APK assets.
        if(!hasMusicAssets()){
            if (folderPath == null)
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

            String path = folderPath + "/music";

            String[] files = null;
            AssetManager assets = getAssets();
            try {
                files = assets.list("music");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            int size = files.length;
            for (int i = 0; i < size; i++) {
                copyMusicAsset(files[i], path);
            }
        }
    }

    /**
     * Streams the asset in 1024-byte chunks. The asset is opened before the existence check, and
     * the streams still open at a return or an error are closed in finally. A copy cut short by an
     * error is removed, so a later pass copies the file again.
     */
    private void copyMusicAsset(String fileName, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("music/" + fileName);

            File checkExists = new File(path + "/" + fileName);
            if (checkExists.exists()) return;

            out = new FileOutputStream(path + "/" + fileName);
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
        catch (IOException e) {
            if (out != null) new File(path + "/" + fileName).delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Same copy as copyMusicAsset but from the theme asset folder: a target that exists is
     * skipped, a copy stopped by an IOException is deleted, and leftover streams are closed in
     * finally.
     */
    private void copyThemeAsset(String fileName, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("theme/" + fileName);

            File checkExists = new File(path + "/" + fileName);
            if (checkExists.exists()) return;

            out = new FileOutputStream(path + "/" + fileName);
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
        catch (IOException e) {
            if (out != null) new File(path + "/" + fileName).delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A missing app folder is created with any parents; an existing one loses only its top-level
     * .jpg files, while subfolders such as music and theme are left.
     */
    private void prepareFolder(){

        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        File filePath = new File(folderPath);
        if(!filePath.exists()){
            filePath.mkdirs();
        } else if(filePath.exists()){
            File[] filesList = filePath.listFiles();
            if(filesList != null){
                for (File file : filesList) {
                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    }
                }
            }
        }
    }

    private void copyThemeAssets(){
        if(!hasThemeAssets()) {
            if (folderPath == null)
                folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

            String path = folderPath + "/theme";
            File filePath = new File(path);
            // hasThemeAssets has created the theme folder by now; the .nomedia marker tells the
            // Android media scanner to skip it.
            File nomediaFile = new File(filePath, ".nomedia");
            try {
                if(!nomediaFile.exists()) nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String[] files = null;
            AssetManager assets = getAssets();
            try {
                files = assets.list("theme");
            } catch (IOException e) {
                e.printStackTrace();
            }
            int size = files.length;
            for (int i = 0; i < size; i++) {
                copyThemeAsset(files[i], path);
            }
        }
    }

    private Boolean hasMusicAssets(){

        // Besides checking, this creates the music folder and its .nomedia file on first use and
        // reports false, which sends copyMusicAssets into a copy pass.
        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        String path = folderPath + "/music";

        File musicFolder = new File(path);
        if(!musicFolder.exists()){
            musicFolder.mkdirs();
            File nomediaFile = new File(musicFolder, ".nomedia");
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // An existing folder counts as complete only when it lists exactly 2 entries, the
            // .nomedia file included; with 1 or 5 entries a copy pass runs, and files already
            // present are skipped there.
            int size = musicFolder.list().length;
            if(size == 2){
                return true;
            } else {
                return false;
            }
        }
    }

    private Boolean hasThemeAssets(){

        if (folderPath == null)
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        String path = folderPath + "/theme";

        File themeFolder = new File(path);
        if(!themeFolder.exists()){
            themeFolder.mkdirs();
            File nomediaFile = new File(themeFolder, ".nomedia");
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Unlike hasMusicAssets, any entry counts here, so a theme folder holding only its
            // .nomedia file is reported as complete.
            int size = themeFolder.list().length;
            if(size > 0){
                return true;
            } else {
                return false;
            }
        }

    }

    private void deleteTempFolder(){
        // Removes a fixed subfolder of the app folder along with everything in it.
        File deleteMatchingFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp");
        deleteRecursive(deleteMatchingFile);
    }

    /**
     * Depth-first: children go before their folder. The first child that cannot be deleted stops
     * the walk and makes it return false, leaving the remaining children and the folder. For a
     * path that is not a directory only delete is tried, which also returns false when nothing
     * exists there.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean ret = false;
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                ret = deleteRecursive(new File(fileOrDirectory, child));
                if (!ret) {
                    return ret;
                }
            }
        }
        ret = fileOrDirectory.delete();
        return ret;
    }

    private void deleteTempDirectory(){
        // Only the direct files are deleted, and File.delete removes a folder only when it is
        // empty, so the final delete fails if any subfolder remains.
        File dir = new File(Environment.getExternalStorageDirectory() + "/temp");
        if(dir.exists()) {
            File[] flist = dir.listFiles();
            if (flist != null)
                for (File f : flist) {
                    f.delete();
                }
            dir.delete();
        }
    }


    private void deleteCachedImages(){
        // Top-level .jpg and .png files are deleted; prepareFolder has already removed the .jpg
        // files, so this pass mainly catches .png ones.
        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name));

        if (directory.exists()) {
            File[] files = directory.listFiles();
            if(files != null){
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") ||file.getName().endsWith(".png") )
                        file.delete();
                }
            }
        }
    }


    /** LL CODES **/

    public void llStart(View v){
        // Each of these three handlers only records the choice and then goes through the same
        // permission check.
        choice = 0;
        checkPermissionsAndProceed();
    }

    public void llDraft(View v){
        choice = 1;
        checkPermissionsAndProceed();
    }

    public void llCreation(View v){
        choice = 2;
        checkPermissionsAndProceed();
    }

    public void openAlbumList(){
        AlbumListActivity.start(new int [] {
                AppData.getCanvasWidth(), AppData.getCanvasHeight()
        }
                , MainActivity.this, 0);
        overridePendingTransition(0,0);
    }

    public void reopenAlbumList(){
        openAlbumList();
    }

    @Override
    public void onBackPressed() {
        if(!exitPressed){
            Toast.makeText(MainActivity.this,"Please click Back again to exit", Toast.LENGTH_SHORT).show();
            exitPressed = true;
        } else {
            super.onBackPressed();
        }
    }
}
