/*
 * Tests the photo picking flow on four photos seeded before each test, three in a "Wedding" folder
 * and one in "Party". The album list builds AppData.albums from the media store, and tapping an
 * album opens its photo grid. Tapping a cell's selection icon picks or unpicks a photo and updates
 * the title count. Next copies the picks into AppData.selectedImages in pick order and starts
 * SelectImageActivity, or shows a toast when nothing is picked. Helpers wait for background
 * loading and for the outcome of Next.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import national.communication.marriagephotovideomaker.activity.AlbumListActivity;
import national.communication.marriagephotovideomaker.activity.ImageListActivity;
import national.communication.marriagephotovideomaker.activity.SelectImageActivity;
import unnamed.Album;
import unnamed.AppData;
import unnamed.ExportSettings;
import unnamed.MediaItem;

/** Album list from the gallery, the photo grid and its count, and Next into SelectImageActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotosTest {

    @Before
    public void setUp() throws Exception {
        // The test media host is set up before any photo is added to the gallery.
        TestMedia.host();
        // what MainActivity.onResume leaves before the album list opens
        AppData.albums.clear();
        // These lists are static, so leftovers from an earlier test would join the new albums and
        // picks.
        AppData.selectedImages.clear();
        AppData.photoCount = 0;
        TestMedia.photo("Wedding", "a.jpg", Color.RED);
        TestMedia.photo("Wedding", "b.jpg", Color.GREEN);
        TestMedia.photo("Wedding", "c.jpg", Color.BLUE);
        TestMedia.photo("Party", "d.jpg", Color.YELLOW);
    }

    @Test
    public void albumListShowsGalleryBucketsAndOpensOne() throws Exception {
        AlbumListActivity list = albumList(11);
        RecyclerView grid = list.findViewById(R.id.rvAlbumList);
        // Party is listed first and Wedding second, the order the later tests rely on by position.
        assertEquals(Arrays.asList("Party", "Wedding"), Arrays.asList(name(grid, 0), name(grid, 1)));
        // The Party album holds one photo and the Wedding album three.
        assertEquals(1, AppData.albums.get(0).items.size());
        assertEquals(3, AppData.albums.get(1).items.size());

        // Position 1 is Wedding; bucketid carries that list position, and instaidx is passed
        // through unchanged.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("bucketid", -1));
        assertEquals(11, next.getIntExtra("instaidx", -1));
    }

    @Test
    public void twoFoldersOfOneNameKeepTheirOwnPhotos() throws Exception {
        // ids interleave: DCIM/Wedding's a, b, c, then Pictures/Wedding's e, then DCIM/Wedding's f
        File storage = Environment.getExternalStorageDirectory();
        // This looks up the id of the a.jpg already seeded by setUp.
        long a = TestMedia.mediaId(new File(storage, "DCIM/Wedding/a.jpg"));
        // A second folder named "Wedding" under another parent gets its photo between the two DCIM
        // ones.
        TestMedia.mediaId(TestMedia.jpeg(new File(storage, "Pictures/Wedding/e.jpg"), Color.WHITE));
        long f = TestMedia.mediaId(TestMedia.photo("Wedding", "f.jpg", Color.BLACK));
        albumList(0);
        // Three albums: Party and the two Wedding folders, kept apart despite the shared name.
        assertEquals(3, AppData.albums.size());
        for (Album album : AppData.albums) {
            List<Long> ids = new ArrayList<>();
            for (MediaItem item : album.items) {
                ids.add((long) item.imageId);
            }
            // a and f come from one folder, so every album holds either both or neither.
            assertEquals(ids.contains(a), ids.contains(f));
        }
    }

    @Test
    public void tapsPickAndUnpickPhotosAndTheTitleCounts() throws Exception {
        ImageListActivity photos = openAlbum(1);
        TextView title = photos.findViewById(R.id.toolbar_title);
        assertEquals("Photos (0)", title.getText().toString());
        tap(photos, 0);
        tap(photos, 2);
        assertEquals("Photos (2)", title.getText().toString());
        // A slot of 0 or more marks a picked photo, and -1 an unpicked one.
        assertTrue(AppData.albums.get(1).items.get(2).slot >= 0);
        tap(photos, 2);
        assertEquals("Photos (1)", title.getText().toString());
        assertEquals(-1, AppData.albums.get(1).items.get(2).slot);
    }

    @Test
    public void nextCollectsThePicksInPickOrderIntoSelectImage() throws Exception {
        ImageListActivity photos = openAlbum(1);
        tap(photos, 2);
        tap(photos, 1);
        tap(photos, 0);
        // unpicked and picked again: it goes last
        tap(photos, 1);
        tap(photos, 1);
        List<String> expected = new ArrayList<>();
        // The expected order follows the taps: 2, then 0, then 1 once it was picked again.
        for (int p : new int[] {2, 0, 1}) {
            expected.add(AppData.albums.get(1).items.get(p).uri.toString());
        }

        Intent next = pressNext(photos);
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // openAlbum passes instaidx 0, and Next hands it on.
        assertEquals(0, next.getIntExtra("instaidx", -1));
        List<String> picked = new ArrayList<>();
        for (ExportSettings image : AppData.selectedImages) {
            picked.add(image.filePath);
        }
        assertEquals(expected, picked);
    }

    @Test
    public void nextWithNothingPickedIsRefusedAndCanBeRetried() throws Exception {
        ImageListActivity photos = openAlbum(1);
        // pressNext returns null because a toast, not a started activity, ended the wait.
        assertNull(pressNext(photos));
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppData.selectedImages.size());

        // after the refusal the user picks a photo and Next goes on
        tap(photos, 0);
        assertEquals(SelectImageActivity.class.getName(), pressNext(photos).getComponent().getClassName());
        assertEquals(1, AppData.selectedImages.size());
    }

    private static AlbumListActivity albumList(int instaidx) throws Exception {
        Intent intent = new Intent().putExtra("instaidx", instaidx);
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvAlbumList);
        // The album list loads in the background, so the test waits until the adapter is set and
        // then idles so that the cells are bound.
        TestMedia.await(() -> grid.getAdapter() != null);
        TestMedia.idle();
        return list;
    }

    /** Opens the album at that place in the list (0 Party, 1 Wedding). */
    static ImageListActivity openAlbum(int position) throws Exception {
        AlbumListActivity list = albumList(0);
        RecyclerView grid = list.findViewById(R.id.rvAlbumList);
        // Clicking only records the started intent; the grid activity is built from that intent by
        // hand.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ImageListActivity photos = Robolectric.buildActivity(ImageListActivity.class, intent).setup().get();
        // Idling binds the grid's cells before tap looks them up by position.
        TestMedia.idle();
        return photos;
    }

    private static String name(RecyclerView grid, int position) {
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) cell.findViewById(R.id.tv_album_name)).getText().toString();
    }

    static void tap(ImageListActivity photos, int position) {
        RecyclerView grid = photos.findViewById(R.id.rvAlubmPhotos);
        // The click goes to the selection icon inside the cell, not to the cell itself.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivSelection).performClick();
    }

    static Intent pressNext(Activity activity) throws Exception {
        // The toast count is taken before the click, so the wait can end on a newly shown toast as
        // well as on a started screen.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.ivBtnNext).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // return it, or null when only a toast appeared.
        TestMedia.await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(activity).getNextStartedActivity();
    }
}
