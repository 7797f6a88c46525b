/*
 * Each test starts VideoMakerActivity on the state TestMedia.exportedForVideoMaker leaves (red,
 * green and blue picks, songs lasting 4 s) and drives one tool: preview playback, seconds per
 * slide, music, filter, theme or sticker. setUp records every MediaPlayer the framework creates so
 * the music test can read the one the preview started, and tearDown ends the activity's lifecycle
 * after each test. page idles the looper and reads an image on the pager's first child. bitmap
 * unwraps an ImageView's BitmapDrawable, and isRed and differs compare pixels with tolerances that
 * absorb JPEG loss.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import national.communication.marriagephotovideomaker.activity.AudioSelectActivity;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.sticker.SingleFingerView;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;
import unnamed.AppData;

/** The video maker as SelectImageActivity's preview export opens it: preview, time, music, filter, theme, sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerTest {
    /**
     * Players are added in creation order, so the last entry is the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<VideoMakerActivity> screen;
    private VideoMakerActivity maker;

    @Before
    public void setUp() throws Exception {
        // the players the host's media framework makes are kept
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TestMedia.exportedForVideoMaker();
        Intent intent = new Intent().putExtra("instaidx", 0);
        screen = Robolectric.buildActivity(VideoMakerActivity.class, intent).setup();
        maker = screen.get();
        // Idles once more so that work posted while the activity started has run before a test
        // reads its views.
        TestMedia.idle();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @Test
    public void playShowsTheFirstSlideAndStopBringsThePagerBack() throws Exception {
        View preview = maker.findViewById(R.id.fl_preview);
        ImageView slide = maker.findViewById(R.id.iv_preview);
        View toolbar = maker.findViewById(R.id.toolbar);
        assertEquals(View.GONE, preview.getVisibility());
        // each slide lasts an animation; paused, animation frames wait for the looper's clock
        ShadowChoreographer.setPaused(true);
        maker.findViewById(R.id.ivbtn_preview).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        // The 1 ms step moves the paused animation clock slowly, so the wait stops at the first
        // slide, which must be the red pick.
        TestMedia.await(Duration.ofMillis(1), () -> bitmap(slide) != null);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(isRed(bitmap(slide)));

        // A second click stops the preview. The pager page is polled because its image arrives
        // through posted work.
        maker.findViewById(R.id.ivbtn_preview).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, preview.getVisibility());
        TestMedia.await(() -> page(R.id.ivPhoto) != null);
        assertTrue(isRed(page(R.id.ivPhoto)));
    }

    @Test
    public void timePerSlideSetsTheLength() {
        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        int[] buttons = {R.id.tv_sec_six, R.id.tv_sec_two, R.id.tv_sec_eight, R.id.tv_sec_four};
        // Three slides times the seconds per slide, shown as mm:ss: 6 gives 18 s, 2 gives 6 s, 8
        // gives 24 s and 4 gives 12 s.
        String[] lengths = {"00:18", "00:06", "00:24", "00:12"};
        for (int i = 0; i < buttons.length; i++) {
            maker.findViewById(buttons[i]).performClick();
            assertEquals(lengths[i], text(R.id.tv_seek_player));
        }
        // A custom 3.5 s gives 3 × 3.5 = 10.5 s, shown as 00:10, so the length is cut to whole
        // seconds. A valid value closes the dialog, and the label keeps the text as typed.
        Dialog dialog = customTime("3.5");
        assertFalse(dialog.isShowing());
        assertEquals("00:10", text(R.id.tv_seek_player));
        assertEquals("3.5", text(R.id.tv_sec_custom));
    }

    @Test
    public void customSlideTimeRefusesEmptyAndNonPositive() {
        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        // A lone dot is refused with the same message as an empty field.
        Dialog dialog = customTime(".");
        assertTrue(dialog.isShowing());
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        TestMedia.assertNarrowMargin(dialog);
        // 0 and -2 get the minimum-value message, while the empty string gets the enter-time
        // message; the dialog stays open every time.
        for (String refused : new String[] {"0", "", "-2"}) {
            ((EditText) dialog.findViewById(R.id.edSlideTime)).setText(refused);
            dialog.findViewById(R.id.tvSave).performClick();
            assertTrue(dialog.isShowing());
            assertEquals(refused.isEmpty() ? "Please Enter Slide Time." : "Minimum value Exceed.", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was accepted, so the length stays at 00:06, which is three slides at 2 s.
        assertEquals("00:06", text(R.id.tv_seek_player));
    }

    @Test
    public void musicStartsWithTheDefaultSongAndCanBePickedStartedAndRemoved() throws Exception {
        // Opening the music tool with no song chosen selects the default song and marks music as
        // selected in the preferences.
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        assertEquals("Default Music", text(R.id.tv_music_name));
        assertTrue(PreferenceManager.isMusicSelected());
        TestMedia.idle();
        ((SeekBar) maker.findViewById(R.id.seek_music)).setProgress(2000);
        assertEquals("00:02", text(R.id.tv_thumb_view));
        // the preview plays the song from the chosen start
        maker.findViewById(R.id.ivbtn_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest recorded player is the one the preview started, and its position must equal
        // the start chosen on the bar.
        assertEquals(2000, players.get(players.size() - 1).getCurrentPosition());
        // Stops the preview before the music menu is opened again.
        maker.findViewById(R.id.ivbtn_preview).performClick();

        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        maker.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        Intent pick = shadowOf(maker).getNextStartedActivity();
        assertEquals(AudioSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The default 0 of getIntExtra would fail this, so the extra mindex must be present and
        // set to 1.
        assertEquals(1, pick.getIntExtra("mindex", 0));
        File song = TestMedia.song("Album", "Our Song.mp3");
        // The label must show the name carried in the result, not the file name with its .mp3
        // suffix.
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", song.getPath()).putExtra("audioname", "Our Song"));
        TestMedia.idle();
        assertEquals("Our Song", text(R.id.tv_music_name));

        // Removing music brings back the music menu and clears the selected flag.
        maker.findViewById(R.id.btn_remove_music).performClick();
        assertEquals(View.VISIBLE, maker.findViewById(R.id.ll_music_menu).getVisibility());
        assertFalse(PreferenceManager.isMusicSelected());
    }

    @Test
    public void aFilterThumbnailFiltersThePreview() throws Exception {
        maker.findViewById(R.id.ivbtn_preview_filter).performClick();
        ViewGroup thumbs = maker.findViewById(R.id.ll_hs_container);
        // Nine thumbnails. The one at index 0 is the reference, and each of the other eight must
        // change some pixel by 24 or more, summed over the three channels.
        assertEquals(9, thumbs.getChildCount());
        Bitmap original = bitmap(thumbs.getChildAt(0).findViewById(R.id.ivThumb));
        for (int i = 1; i < 9; i++) {
            assertTrue("filter " + i, differs(bitmap(thumbs.getChildAt(i).findViewById(R.id.ivThumb)), original));
        }
        thumbs.getChildAt(1).findViewById(R.id.llThumb).performClick();
        // The tapped index is stored as AppData.filterIndex. The first page is then polled until
        // its centre stops being red.
        assertEquals(1, AppData.filterIndex);
        TestMedia.await(() -> page(R.id.ivPhoto) != null && !isRed(page(R.id.ivPhoto)));
    }

    @Test
    public void aThemeCardFramesThePreview() throws Exception {
        maker.findViewById(R.id.ivbtn_preview_theme).performClick();
        RecyclerView cards = maker.findViewById(R.id.recyclerView);
        TestMedia.await(() -> cards.findViewHolderForAdapterPosition(0) != null);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCard).performClick();
        assertTrue(AppData.themePath.matches("file://.*/MarriagePhotoVideoMaker/theme/n_[a-z]+_[a-z]+\\.png"));
        assertTrue(new File(AppData.themePath.substring(7)).exists());
        TestMedia.await(() -> page(R.id.ivframe) != null);
    }

    @Test
    public void aPickedStickerIsAddedOverThePreview() {
        SingleFingerView added = TestMedia.pickSticker(maker, "assets://heart/heart1.png");
        // The static stickerList must hold exactly the view added over the preview, and that
        // view's bitmap must be 96 px wide.
        assertEquals(1, VideoMakerActivity.stickerList.size());
        assertEquals(added, VideoMakerActivity.stickerList.get(0).view);
        assertEquals(96, ((BitmapDrawable) added.getBitmapDrawable()).getBitmap().getWidth());
    }

    private String text(int id) {
        return ((TextView) maker.findViewById(id)).getText().toString();
    }

    /**
     * Opens the custom-time dialog, types the value and presses save, then returns the dialog so
     * callers can check whether it stayed open.
     */
    private Dialog customTime(String seconds) {
        maker.findViewById(R.id.tv_sec_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edSlideTime)).setText(seconds);
        dialog.findViewById(R.id.tvSave).performClick();
        return dialog;
    }

    private Bitmap page(int id) {
        ViewPager pager = maker.findViewById(R.id.pager);
        TestMedia.idle();
        // An empty pager counts as not loaded, which keeps await polling.
        return pager.getChildCount() == 0 ? null : bitmap(pager.getChildAt(0).findViewById(id));
    }

    private static Bitmap bitmap(View view) {
        // Any other drawable, including null, gives null.
        Object drawable = ((ImageView) view).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Whether some pixel differs visibly: by 24 or more over the three colour channels. */
    private static boolean differs(Bitmap a, Bitmap b) {
        // Walks a's pixels and reads b at the same coordinates, so b must be at least as large as
        // a; it returns on the first visible difference.
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) >= 24) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRed(Bitmap bitmap) {
        // Only the centre pixel is tested. Red above 200 with green below 60 accepts a
        // JPEG-decoded red, and blue is not checked.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60;
    }
}
