/*
 * Checks the creations screen against two MP4s TestMedia places in the app folder. It checks their
 * order, then that a row's thumbnail, share and delete buttons start the player, a send chooser
 * and a confirmed deletion. One test drives all three actions on the newest row, so each later
 * check sees the state the earlier ones left.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import national.communication.marriagephotovideomaker.activity.CreationActivity;
import national.communication.marriagephotovideomaker.activity.ShareVideoActivity;

/** My creations: the MP4s of the app folder, newest first; open, share and delete one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationTest {

    @Before
    public void setUp() {
        TestMedia.host();
    }

    @Test
    public void listsOpensSharesAndDeletesTheVideos() throws Exception {
        File older = TestMedia.video("Engagement.mp4");
        File newer = TestMedia.video("Wedding.mp4");
        // Setting the older file 60 s back fixes the order by modification time, and assertTrue
        // fails the test if the file system refuses.
        assertTrue(older.setLastModified(newer.lastModified() - 60000));
        CreationActivity creations = Robolectric.buildActivity(CreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = creations.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The newer file's row comes first and is titled without .mp4.
        assertEquals("Wedding", ((TextView) row.findViewById(R.id.tvVideoTitle)).getText().toString());

        row.findViewById(R.id.ivVideoThumb).performClick();
        Intent play = shadowOf(creations).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the video's path in the videourl extra.
        assertEquals(newer.getPath(), play.getStringExtra("videourl"));

        row.findViewById(R.id.ivBtnShare).performClick();
        Intent chooser = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.ivBtnDelete).performClick();
        // The confirm dialog is read as the latest dialog and must keep the narrow margin
        // TestMedia checks.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TestMedia.assertNarrowMargin(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion's posted work before the file and the list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newer file is removed; the list drops to one row and a toast confirms it.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }
}
