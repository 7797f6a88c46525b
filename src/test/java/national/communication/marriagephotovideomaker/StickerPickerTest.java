/*
 * Opens StickerActivity with an empty intent and walks its six category buttons. Each time it
 * waits until the grid's first cell draws that folder's first asset, then checks that the grid has
 * one item per file in the folder. It then picks cake again, taps the second cell and reads the
 * activity's result. shows compares the centre pixel of a cell with the decoded asset, so a wait
 * passes only once the image has actually been set, not merely once the adapter changed.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import national.communication.marriagephotovideomaker.activity.StickerActivity;

/** The sticker picker as the video maker opens it: each category button shows its asset folder, a tap returns one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPickerTest {

    @Test
    public void eachCategoryShowsItsStickersAndATapReturnsOne() throws Exception {
        TestMedia.host();
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, new Intent()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // Balloon is shown on opening, before any button is clicked; the test polls because the
        // cell's image arrives later.
        TestMedia.await(() -> shows(grid, 0, "balloon/balloon1.png"));
        // The two arrays are paired by index. Balloon comes last, so the loop also checks
        // switching back to the starting category.
        int[] buttons = {R.id.ivbtn_cake, R.id.ivbtn_flower, R.id.ivbtn_heart, R.id.ivbtn_love, R.id.ivbtn_text, R.id.ivbtn_balloon};
        String[] folders = {"cake", "flower", "heart", "love", "text", "balloon"};
        for (int i = 0; i < buttons.length; i++) {
            String folder = folders[i];
            picker.findViewById(buttons[i]).performClick();
            // folder is copied into a local so that each lambda captures an effectively final
            // value for its round.
            TestMedia.await(() -> shows(grid, 0, folder + "/" + folder + "1.png"));
            // Every entry AssetManager lists in the folder counts, so the grid must show one item
            // per listed file.
            assertEquals(picker.getAssets().list(folder).length, grid.getAdapter().getItemCount());
        }

        picker.findViewById(R.id.ivbtn_cake).performClick();
        TestMedia.await(() -> shows(grid, 1, "cake/cake2.png"));
        // The holder is looked up again after the wait on position 1, which guarantees the cell is
        // laid out and not null.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_sticker).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("assets://cake/cake2.png", shadowOf(picker).getResultIntent().getStringExtra("app.videomaker/sticker"));
    }

    /** Whether the grid cell at position shows the asset (same colour at the centre). */
    private static boolean shows(RecyclerView grid, int position, String asset) throws Exception {
        // A holder that is not yet laid out, or a drawable that is not a bitmap, counts as not
        // shown, so await keeps polling.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(position);
        Drawable drawable = cell == null ? null : ((ImageView) cell.itemView.findViewById(R.id.iv_sticker)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        Bitmap expected;
        // The asset is decoded afresh on each poll and the stream is closed by try-with-resources;
        // an IOException for a missing asset propagates through Check.done and fails the test.
        try (InputStream in = grid.getContext().getAssets().open(asset)) {
            expected = BitmapFactory.decodeStream(in);
        }
        // Each bitmap is sampled at its own centre, so the two may differ in size. The summed
        // channel difference must stay under 30: red 200 against 210, with green and blue equal,
        // differs by 10 and passes.
        int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int b = expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }
}
