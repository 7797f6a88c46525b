package national.communication.marriagephotovideomaker;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.MediaStoreProvider;

/** The host's part for the tests (storage granted, media provider present) and media files they make. */
public final class TestMedia {

    private TestMedia() {
    }

    public static void host() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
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
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** A one-second MP4 at external storage/<app folder>/name, made by ffmpeg as the app's videos are. */
    public static File video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder_name) + "/" + name);
        file.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1",
                "-pix_fmt", "yuv420p", file.getPath()).redirectErrorStream(true).start();
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + new String(ffmpeg.getInputStream().readAllBytes()));
        }
        return file;
    }
}
