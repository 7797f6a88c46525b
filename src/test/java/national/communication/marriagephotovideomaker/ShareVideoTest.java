/*
 * Drives ShareVideoActivity under Robolectric with a real one-second MP4 from TestMedia.video, and
 * checks playback, the player's toolbar menu, the home button and the delete confirmation. open
 * builds the activity from its two intent extras and idles it, child finds a direct child of the
 * player by view type, swipe sends a horizontal drag across the player, and assertLeftForHome
 * checks that MainActivity was started and the share screen is finishing. The test opens the
 * screen twice because leaving for home finishes the first instance.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import national.communication.marriagephotovideomaker.activity.MainActivity;
import national.communication.marriagephotovideomaker.activity.ShareVideoActivity;

/** The share screen as the video maker opens it after saving: play, menu toggles, home, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareVideoTest {

    @Before
    public void setUp() {
        // Storage must be granted and the media provider registered before any activity is built.
        TestMedia.host();
    }

    @Test
    public void playsTogglesBarAndSwipeGoesHomeAndDeletes() throws Exception {
        File video = TestMedia.video("Wedding.mp4");
        ShareVideoActivity share = open(video);
        BetterVideoPlayer player = share.findViewById(R.id.bvp);
        // The shadow of the inner VideoView exposes the URI it was given and lets the test fire
        // the prepared callback itself.
        VideoView screen = child(player, VideoView.class);
        ShadowVideoView host = shadowOf(screen);
        assertEquals(Uri.fromFile(video).toString(), host.getVideoURIString());
        // The duration is set before prepare is fired, so the assertion below shows the player
        // starts playback on prepare, and the later swipe has 1000 ms to move within.
        host.setDuration(1000);
        host.getOnPreparedListener().onPrepared(null);
        assertTrue(screen.isPlaying());

        Menu menu = player.getToolbar().getMenu();
        ProgressBar bar = child(player, ProgressBar.class);
        menu.performIdentifierAction(R.id.action_show_bottombar, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        menu.performIdentifierAction(R.id.action_hide_bottombar, 0);
        assertEquals(View.GONE, bar.getVisibility());
        // With swipe disabled the drag must leave the position at 0; after enabling it, the same
        // drag must move the position forward.
        menu.performIdentifierAction(R.id.action_disable_swipe, 0);
        swipe(player);
        assertEquals(0, screen.getCurrentPosition());
        menu.performIdentifierAction(R.id.action_enable_swipe, 0);
        swipe(player);
        assertTrue(screen.getCurrentPosition() > 0);

        share.findViewById(R.id.ivBtnHome).performClick();
        assertLeftForHome(share);

        // A fresh instance is needed because the home click left the first one finishing.
        share = open(video);
        share.findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(video.exists());
        assertLeftForHome(share);
    }

    private static ShareVideoActivity open(File video) {
        // The screen reads the video path from videourl; fromactivity carries vmaker, as the video
        // maker passes it.
        Intent intent = new Intent().putExtra("videourl", video.getPath()).putExtra("fromactivity", "vmaker");
        // setup runs the lifecycle through resume, and idling afterwards lets work posted during
        // start run before views are read.
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    private static void assertLeftForHome(ShareVideoActivity share) {
        // getNextStartedActivity returns null when nothing was started, so a missing home launch
        // fails here with a NullPointerException rather than an assertion message.
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    private static void swipe(View player) {
        // The drag runs along the vertical middle from 10 px in from the left edge to 10 px in
        // from the right, at 0, 10 and 20 ms; for a player 400 px wide, x goes from 10 to 390.
        float y = player.getHeight() / 2f;
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, player.getWidth() - 10, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, player.getWidth() - 10, y, 0));
    }

    /**
     * Only direct children are searched, and the first instance of type wins; no match fails the
     * test with an AssertionError that names the type.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
