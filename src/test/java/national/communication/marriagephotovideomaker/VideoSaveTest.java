/*
 * Drives VideoMakerActivity under Robolectric with native graphics through its save flow, then
 * checks the finished MP4 by running the ffprobe and ffmpeg programs on it. setUp prepares media
 * through TestMedia and builds the activity. It also installs a security manager that turns
 * System.exit into a SecurityException, and tearDown removes that manager again. Each test sets up
 * the music, a sticker or the photos, then presses Next and hands the name dialog to save. save
 * enters a name, taps save and blocks until the media scanner has been given the video's path,
 * after which probe reads the stream durations so they can be compared with the slide count and
 * the song's length.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import national.communication.marriagephotovideomaker.activity.ShareVideoActivity;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.sticker.SingleFingerView;

/** Save in the video maker: name dialog, rendered frames, the MP4 ffmpeg makes, the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSaveTest {
    /**
     * The app's output folder on external storage, where the tests look for the MP4, the temporary
     * frames and the pre-created name clash.
     */
    private File folder;
    private VideoMakerActivity maker;

    @Before
    public void setUp() throws Exception {
        TestMedia.exportedForVideoMaker();
        folder = new File(Environment.getExternalStorageDirectory(), "MarriagePhotoVideoMaker");
        // setup() runs the activity through create, start and resume, so its views exist for
        // findViewById in every test.
        maker = Robolectric.buildActivity(VideoMakerActivity.class, new Intent().putExtra("instaidx", 0)).setup().get();
        // the share step ends the process (System.exit) right after starting the share screen
        System.setSecurityManager(new SecurityManager() {
            // Every permission other than exit is allowed, so the tests' file and process work
            // still runs and tearDown may remove the manager again.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown out of the app's System.exit call so that the JVM running the tests keeps
                // going; the exit status travels in the message.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
    }

    @Test
    public void saveRefusesBadNamesThenMakesTheMp4AndOpensTheShareScreen() throws Exception {
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        // Runs the main-thread work the preview click posted before the seek bar is moved.
        shadowOf(Looper.getMainLooper()).idle();
        // the song starts at 1 s; it ends before the 2 s slides do
        ((SeekBar) maker.findViewById(R.id.seek_music)).setProgress(1000);

        maker.findViewById(R.id.ivBtnNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edStoryName);
        name.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        // An empty name is refused with a toast before any file is checked.
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        // createNewFile returning true also shows that the folder exists and held no Taken.mp4
        // yet, so the next save fails only on the name clash.
        assertTrue(new File(folder, "Taken.mp4").createNewFile());
        name.setText("Taken");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        // The refused dialog stays open, so save can reuse it with a new name.
        assertTrue(dialog.isShowing());

        File video = save(dialog, "Wedding");
        // The names run from frame_00000 to frame_00003, one per image (the cover plus three
        // slides), and none may be left once the MP4 exists.
        for (int i = 0; i <= 3; i++) {
            assertFalse(new File(folder, "frame_0000" + i + ".jpg").exists());
        }
        Map<String, Double> seconds = probe(video);
        // cover + three slides at 2 s (the last output frame at -r 2 may be cut by half a second)
        assertEquals(8.0, seconds.get("video"), 0.5);
        // the 4 s song from -ss 1; shorter than the slides, so no -shortest cuts the file
        assertEquals(3.0, seconds.get("audio"), 0.2);
        // The container's length follows the longer stream: with 8 s of video and 3 s of audio,
        // the format duration is the video's.
        assertEquals(seconds.get("video"), seconds.get("format"), 0.1);

        // Advancing the clock 2 s runs the delayed share step, and its exit call surfaces here as
        // the SecurityException.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } catch (SecurityException exit) {
            // the app ends its process here, after starting the share screen
        }
        // Robolectric records started activities instead of launching them, so the share intent
        // can still be read after the exit.
        Intent share = shadowOf(maker).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getPath(), share.getStringExtra("videourl"));
    }

    @Test
    public void afterRemoveMusicTheVideoHasNoSound() throws Exception {
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        maker.findViewById(R.id.btn_remove_music).performClick();
        maker.findViewById(R.id.ivBtnNext).performClick();
        Map<String, Double> seconds = probe(save(ShadowDialog.getLatestDialog(), "Quiet"));
        // probe only adds a key for a stream ffprobe reports, so a missing "audio" key means the
        // file has no sound track.
        assertFalse(seconds.containsKey("audio"));
        assertEquals(8.0, seconds.get("video"), 0.5);
    }

    @Test
    public void aMovedStickerIsDrawnInTheVideoWhereItWasMoved() throws Exception {
        SingleFingerView sticker = TestMedia.pickSticker(maker, "assets://heart/heart1.png");
        TestMedia.idle();
        // one finger drags the red heart from the middle of the preview to three quarters across and down
        float w = sticker.getWidth(), h = sticker.getHeight();
        // The events are timed at 0, 50 and 100 ms, and the finger moves a quarter of the view's
        // width and height, from (w/2, h/2) to (3w/4, 3h/4).
        TestMedia.touch(sticker, MotionEvent.ACTION_DOWN, 0, w / 2, h / 2);
        TestMedia.touch(sticker, MotionEvent.ACTION_MOVE, 50, w * 3 / 4, h * 3 / 4);
        TestMedia.touch(sticker, MotionEvent.ACTION_UP, 100, w * 3 / 4, h * 3 / 4);
        maker.findViewById(R.id.ivBtnNext).performClick();
        File video = save(ShadowDialog.getLatestDialog(), "Sticker");
        File png = new File(folder, "first.png");
        // -y overwrites a first.png left by an earlier run, and -v error keeps ffmpeg's merged
        // output short, since it is never read.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1",
                png.getPath()).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        // the video's first frame, its size to the sticker frame's as the renderer maps them
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        // Maps sticker-view coordinates to frame pixels: for a 1000 px wide view and a 500 px wide
        // frame, sx is 0.5 and the drop point at 750 becomes pixel 375.
        float sx = frame.getWidth() / w, sy = frame.getHeight() / h;
        assertTrue(isHeart(frame.getPixel((int) (w * 3 / 4 * sx), (int) (h * 3 / 4 * sy))));
        // The old centre must no longer show the heart, so a heart drawn at both places fails the
        // test.
        assertFalse(isHeart(frame.getPixel((int) (w / 2 * sx), (int) (h / 2 * sy))));
    }

    @Test
    public void aPhotoWithoutAFrameIsLeftOutOfTheVideo() throws Exception {
        // the export wrote no frame for the third photo (it could not be decoded)
        assertTrue(new File(folder, "QyzxcTmp/2.jpg").delete());
        // Because delete returned true, the third photo's file was there before, so the shorter
        // video comes only from its absence: three images at 2 s each give 6 s.
        maker.findViewById(R.id.ivBtnNext).performClick();
        // cover + two slides at 2 s
        assertEquals(6.0, probe(save(ShadowDialog.getLatestDialog(), "Two")).get("video"), 0.5);
    }

    private static boolean isHeart(int pixel) {
        // A pixel counts as the red heart when red is above 150 and green and blue are both below
        // 80, which leaves room for colour drift from video encoding.
        return Color.red(pixel) > 150 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    private File save(Dialog dialog, String name) throws Exception {
        TestMedia.assertNarrowMargin(dialog);
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
        // the progress shows while the frames render
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The video is named after the story name, so "Wedding" becomes Wedding.mp4 in folder.
        File video = new File(folder, name + ".mp4");
        // the app hands the finished video to the media scanner
        TestMedia.await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        // Returning only once the scanner has the path means the MP4 is written before ffprobe or
        // ffmpeg reads it.
        return video;
    }

    /** Durations in seconds by stream type ("video", "audio") and of the whole file ("format"), from ffprobe. */
    private static Map<String, Double> probe(File file) throws Exception {
        // -show_entries asks for each stream's type and duration and for the file's duration; -of
        // default=nw=1 prints them as bare key=value lines without section headers.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,duration:format=duration", "-of", "default=nw=1", file.getPath()).start();
        Map<String, Double> seconds = new HashMap<>();
        // A file with video and audio prints codec_type=video, duration=8.0, codec_type=audio,
        // duration=3.0, duration=8.0. type is reset to "format" after each stream's duration, so
        // the last duration, which has no type line, lands under "format".
        String type = "format";
        for (String line : new String(ffprobe.getInputStream().readAllBytes()).split("\n")) {
            if (line.startsWith("codec_type=")) {
                // 11 is the length of "codec_type=", which leaves the type, such as "video".
                type = line.substring(11);
            } else if (line.startsWith("duration=")) {
                // 9 is the length of "duration="; a value that ffprobe prints as N/A would throw
                // NumberFormatException here.
                seconds.put(type, Double.parseDouble(line.substring(9)));
                type = "format";
            }
        }
        // Checked only after the output has been read to its end, so a full pipe cannot keep
        // ffprobe from exiting.
        assertEquals(0, ffprobe.waitFor());
        return seconds;
    }
}
