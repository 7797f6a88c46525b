/*
 * Shared setup helpers for the Robolectric tests. host grants the storage permissions and
 * registers MediaStoreProvider under the media authority. The file makers write solid-colour
 * JPEGs, a copied MP3 and an ffmpeg MP4 on the emulated external storage, and
 * exportedForVideoMaker combines them into the static state that must be in place before
 * VideoMakerActivity is built. The looper helpers differ in how they move the main looper's clock:
 * idle advances it 500 ms once, while await polls a condition for up to 3000 rounds with a 10 ms
 * real sleep between them. touch builds multi-pointer MotionEvents for callers to dispatch.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import national.communication.marriagephotovideomaker.activity.MainActivity;
import national.communication.marriagephotovideomaker.activity.StickerActivity;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.sticker.SingleFingerView;
import unnamed.AppData;
import unnamed.ExportSettings;
import unnamed.MediaStoreProvider;

/**
 * The host's part for the tests (storage granted, media provider present), media files they make, and the looper
 * waits and touch events they share.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static void host() {
        // Permissions are granted on the application's shadow so runtime permission checks pass.
        // The provider answers ContentResolver queries made against the media authority, such as
        // the one in mediaId.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A solid-colour JPEG photo at external storage/DCIM/folder/name. */
    public static File photo(String folder, String name, int color) throws IOException {
        return jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name), color);
    }

    /** A solid-colour JPEG at the given file (e.g. a draft frame under the app folder). */
    public static File jpeg(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        // The image is 64x48 pixels in one colour. JPEG at quality 90 is lossy, so decoded pixels
        // are close to color but not exact, which is why the tests compare colours with
        // tolerances.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A song at external storage/Music/folder/name: a copy of the app's asset music/song.mp3. */
    public static File song(String folder, String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("music/song.mp3")) {
            // REPLACE_EXISTING lets the same song be written again without Files.copy throwing
            // FileAlreadyExistsException.
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** A one-second MP4 at external storage/<app folder>/name, made by ffmpeg as the app's videos are. */
    public static File video(String name) throws Exception {
        // The folder is named by the app_folder_name string resource.
        File file = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder_name) + "/" + name);
        file.getParentFile().mkdirs();
        // Needs an ffmpeg executable on the PATH of the machine running the tests. It renders one
        // second of solid blue 64x64 frames from the lavfi colour source in yuv420p; -y overwrites
        // an existing file and -v error limits output to errors.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1",
                "-pix_fmt", "yuv420p", file.getPath()).redirectErrorStream(true).start();
        // Error output is merged into stdout, so on a non-zero exit the exception message carries
        // ffmpeg's own complaint.
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + new String(ffmpeg.getInputStream().readAllBytes()));
        }
        return file;
    }

    /** The _id the media provider gives the photo (what the gallery query reads for it). */
    public static long mediaId(File photo) {
        // Looks up the provider's row by the photo's _data path and returns the first row's first
        // column, so the photo must already be known to the provider.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{photo.getPath()}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * What SelectImageActivity's export leaves before it opens the video maker: the launcher's copies of the default
     * song and the themes in the app folder, the picks (red, green, blue photos in DCIM/Wedding) in
     * AppData.selectedImages with no edits, filter, theme or stickers, and their frames 0.jpg.. in QyzxcTmp.
     * The host's media framework makes every song last 4 s.
     */
    public static void exportedForVideoMaker() throws IOException {
        // The media-info provider is set before any activity creates a player, so every data
        // source reports 4000 ms with no preparation delay.
        host();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Building MainActivity once runs the launcher's own start, before the shared state is
        // reset.
        Robolectric.buildActivity(MainActivity.class).setup();
        // These fields are static, so whatever an earlier test left in them is cleared before the
        // picks are added.
        AppData.selectedImages.clear();
        AppData.editStates.clear();
        AppData.filterIndex = -1;
        AppData.themePath = null;
        VideoMakerActivity.stickerList.clear();
        File frames = new File(Environment.getExternalStorageDirectory(), "MarriagePhotoVideoMaker/QyzxcTmp");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Photo i and frame i.jpg share colour i, so the first slide is red, the second green and
        // the third blue.
        for (int i = 0; i < colors.length; i++) {
            ExportSettings image = new ExportSettings();
            image.filePath = photo("Wedding", i + ".jpg", colors[i]).getPath();
            image.isFile = true;
            AppData.selectedImages.add(image);
            jpeg(new File(frames, i + ".jpg"), colors[i]);
        }
    }

    /** Taps Sticker in the video maker and returns StickerActivity's pick of the asset; the new sticker view. */
    public static SingleFingerView pickSticker(VideoMakerActivity maker, String asset) {
        // The sticker button must start StickerActivity. The picker itself is never run: its
        // result is delivered with receiveResult, and the last child of fl_sticker is taken as the
        // new view, so the container must add stickers at the end.
        maker.findViewById(R.id.ivbtn_preview_sticker).performClick();
        Intent pick = shadowOf(maker).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("app.videomaker/sticker", asset));
        ViewGroup stickers = maker.findViewById(R.id.fl_sticker);
        return (SingleFingerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    /** Runs the main looper for half a second of its clock. */
    public static void idle() {
        // Delayed posts due within 500 ms run; later ones stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A condition polled while waiting; it may throw (e.g. reading an asset to compare with). */
    public interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper (its clock kept) until the background work has posted what done checks for (bounded). */
    public static void await(Check done) throws Exception {
        // A zero step runs only what is already due and leaves the clock where it is, so work
        // chained through delayed posts needs the two-argument form.
        await(Duration.ZERO, done);
    }

    /** As await(done), moving the main looper's clock by step each round, for work chained through delayed posts. */
    public static void await(Duration step, Check done) throws Exception {
        // 3000 rounds of 10 ms real sleep allow about 30 s for background threads to post. With a
        // 1 ms step, the looper clock moves at most 3 s over the whole wait. done() is evaluated
        // once more afterwards, so the assertion reflects the state after the last round.
        for (int i = 0; i < 3000 && !done.done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        assertTrue("the awaited state did not come (bounded wait)", done.done());
    }

    /** A dialog on this narrow screen keeps an 8 dp margin at each side (horizontalMargin is a fraction of the width). */
    public static void assertNarrowMargin(Dialog dialog) {
        // horizontalMargin times the screen width gives pixels. On a 360 px wide screen where
        // dpToPx(8) is 8, the fraction must be about 0.022, within half a pixel.
        assertEquals(AppData.dpToPx(8), dialog.getWindow().getAttributes().horizontalMargin * AppData.getScreenWidth(), 0.5f);
    }

    /** Sends one touch event, time ms after now; xy holds the pointers' coordinates. */
    public static void touch(View v, int action, long time, float... xy) {
        // Pointer i is at (xy[2i], xy[2i+1]) with id i, and the integer division drops an odd
        // trailing value. touch(v, ACTION_MOVE, 20, 10, 10, 50, 50) moves two pointers at (10,10)
        // and (50,50), stamped 20 ms ahead.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both now plus time. The action is passed as given, so the
        // caller must encode a pointer index for pointer-down or pointer-up actions.
        long t = SystemClock.uptimeMillis() + time;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
