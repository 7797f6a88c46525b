/*
 * Exercises the arranging screen, its save-draft dialog and the drafts list under Robolectric with
 * native graphics, judging each screen by the snapped centre colour of tile bitmaps and of JPEG
 * frames written under appFolder. A test usually seeds a pick with collect, then opens
 * SelectImageActivity through arrange, which waits for the tiles and checks them with assertTiles.
 * From there it drags tiles, touches tile corners or feeds activity results.
 * SelectImageActivity.gridView and AppData are static and shared, so every assertion reads the
 * grid of the activity set up last, and setUp must empty AppData first. Waiting steps the main
 * looper by STEP through TestMedia.await.
 */
package national.communication.marriagephotovideomaker;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.MAGENTA;
import static android.graphics.Color.RED;
import static android.graphics.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import national.communication.marriagephotovideomaker.activity.AlbumListActivity;
import national.communication.marriagephotovideomaker.activity.DraftActivity;
import national.communication.marriagephotovideomaker.activity.ImageListActivity;
import national.communication.marriagephotovideomaker.activity.MainActivity;
import national.communication.marriagephotovideomaker.activity.PhotoEditorActivity;
import national.communication.marriagephotovideomaker.activity.SelectImageActivity;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import unnamed.AppData;
import unnamed.DraftFragment;
import unnamed.ExportSettings;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;
import unnamed.ImageDatabase;
import unnamed.ImageEditState;

/** SelectImageActivity (tiles, drag, delete, add, editor), the save-draft dialog and the drafts list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrangeDraftTest {
    /** The main looper's clock step while waiting: the frame export chains through 120 ms delayed posts. */
    private static final Duration STEP = Duration.ofMillis(150);
    /**
     * The app's folder on external storage: drafts are subfolders of frame_0000n.jpg files, and
     * tests create folders here to make a name or a frame path already taken.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "MarriagePhotoVideoMaker");

    @Before
    public void setUp() {
        TestMedia.host();
        // AppData's lists and selectMode are static, so emptying them first keeps an earlier
        // test's picks and edit states out of this test's tiles.
        AppData.selectedImages.clear();
        AppData.editStates.clear();
        AppData.selectMode = 0;
    }

    /** AppData and ImageDatabase as the album list's collect step leaves them (its walk meets the photos in reverse pick order). */
    private void collect(int... colors) throws Exception {
        ImageDatabase db = new ImageDatabase(RuntimeEnvironment.getApplication());
        // Walks from the last colour back to the first, the order the album list's walk meets the
        // photos; the files are still named by pick index, so p0.jpg holds colors[0].
        for (int i = colors.length - 1; i >= 0; i--) {
            File photo = TestMedia.photo("Wedding", "p" + i + ".jpg", colors[i]);
            ExportSettings e = new ExportSettings();
            // Ids count in walk order: for RED, GREEN, BLUE the BLUE row gets id 0 and the RED row
            // gets id 2.
            e.id = colors.length - 1 - i;
            e.imageId = (int) TestMedia.mediaId(photo);
            // filePath holds the content URI built from the photo's media id, not the file's path.
            e.filePath = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, e.imageId).toString();
            e.position = -1;
            // selectionIndex keeps the pick index, so it runs 0, 1, 2 in colour order even though
            // the rows are written last-first.
            e.selectionIndex = i;
            db.insert(e);
            // Adding at the front undoes the reversed walk: selectedImages ends in colour order,
            // RED, GREEN, BLUE, while the database received its rows last-first.
            AppData.selectedImages.add(0, e);
        }
        db.close();
        // Both counters are set to the photo count, as the collect step would leave them after
        // this many picks.
        PreferenceManager.setImageCounter(colors.length);
        PreferenceManager.setSelectionIndex(colors.length);
        AppData.selectMode = 1;
    }

    private SelectImageActivity arrange(Intent intent, int... colors) throws Exception {
        SelectImageActivity a = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
        // The tiles may appear after setup() returns, so the wait polls the static grid until it
        // holds one child per colour; only then are the exact colours and tags checked. A 0 in
        // colors stands for a tile with no bitmap.
        TestMedia.await(STEP, () -> SelectImageActivity.gridView.getChildCount() == colors.length);
        assertTiles(colors);
        return a;
    }

    private static Intent fromAlbumList() {
        // The intent the album list sends, carrying instaidx 0; the drafts list sends the same
        // extra plus foldername.
        return new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class).putExtra("instaidx", 0);
    }

    /** The colour at the middle of a bitmap, each channel snapped to 0 or 255; 0 for no bitmap (an empty tile). */
    private static int color(Bitmap b) {
        if (b == null) {
            return 0;
        }
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Snapping at 127 absorbs JPEG noise: a decoded pixel of (250, 3, 12) becomes (255, 0, 0),
        // which equals RED, so results compare directly with the Color constants.
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
    }

    private static void assertTiles(int... colors) {
        ViewGroup grid = SelectImageActivity.gridView;
        // Checking the count first keeps every getChildAt below in range.
        assertEquals(colors.length, grid.getChildCount());
        for (int i = 0; i < colors.length; i++) {
            assertEquals(colors[i], color(((BitmapDrawable) grid.getChildAt(i).getBackground()).getBitmap()));
            // Each tile's tag must equal its index, so tags are expected to be renumbered after
            // every drag, delete or reload.
            assertEquals(i, grid.getChildAt(i).getTag());
        }
    }

    /** Long-presses the tile in cell from and drops it on cell to (one row of cells). */
    private static void drag(int from, int to) {
        ViewGroup grid = SelectImageActivity.gridView;
        // Cells are taken as square and as wide as the first tile, so y = cell / 2 is the middle
        // of the first row. With a cell of 100, drag(0, 2) presses at (50, 50) and lifts at (250,
        // 50).
        int cell = grid.getChildAt(0).getWidth();
        TestMedia.touch(grid, MotionEvent.ACTION_DOWN, 0, cell * (from + 0.5f), cell / 2f);
        // Holding the finger down through a full second of looper time lets the long-press fire
        // before the move, and that long-press is what starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestMedia.touch(grid, MotionEvent.ACTION_MOVE, 0, cell * (to + 0.5f), cell / 2f);
        TestMedia.touch(grid, MotionEvent.ACTION_UP, 0, cell * (to + 0.5f), cell / 2f);
        // Runs whatever the drop posted, so the tiles and AppData are settled when drag returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts SelectImageActivity again with AppData emptied, as after a restart: it reloads from the database. */
    private void reload(int... colors) throws Exception {
        // With the lists empty, arrange can only get its tiles from the database, so the colours
        // passed must be the order the database holds.
        AppData.selectedImages.clear();
        AppData.editStates.clear();
        arrange(fromAlbumList(), colors);
    }

    private static String toolbarTitle(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void tilesReorderDeleteAddMoreAndEditor() throws Exception {
        collect(RED, GREEN, BLUE);
        // YELLOW sits in a second album and is not picked here; it is picked later from the Party
        // album.
        TestMedia.photo("Party", "y.jpg", YELLOW);
        SelectImageActivity a = arrange(fromAlbumList(), RED, GREEN, BLUE);
        assertEquals("Edit Photos (3)", toolbarTitle(a));
        ViewGroup grid = SelectImageActivity.gridView;
        // Kept to follow the same ExportSettings object through the drag and the delete.
        ExportSettings first = AppData.selectedImages.get(0);
        // Tile width, used to aim touches at tile corners.
        int cell = grid.getChildAt(0).getWidth();

        // long-press the first tile, drag it onto the third cell
        drag(0, 2);
        // Moving index 0 to 2 shifts the others left: RED, GREEN, BLUE becomes GREEN, BLUE, RED,
        // and the ExportSettings moves with its tile.
        assertTiles(GREEN, BLUE, RED);
        assertEquals(first, AppData.selectedImages.get(2));

        // the bottom-right corner of a tile deletes it once confirmed
        TestMedia.touch(grid, MotionEvent.ACTION_DOWN, 0, cell - 4, cell - 4);
        TestMedia.assertNarrowMargin(ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work the click posted finish before the tiles are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTiles(BLUE, RED);
        assertEquals(2, AppData.selectedImages.size());
        assertEquals(first, AppData.selectedImages.get(1));
        assertEquals("Edit Photos (2)", toolbarTitle(a));

        // the bottom-left corner opens the editor on that photo
        TestMedia.touch(grid, MotionEvent.ACTION_DOWN, 0, cell + 4, cell - 4);
        IntentForResult editor = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1, editor.intent.getIntExtra("position", -1));
        assertEquals(0, editor.intent.getIntExtra("viewsave", -1));
        // what the editor leaves for a brightness at the top, then its return rebuilds the tiles
        ImageEditState edited = AppData.editStates.get(1);
        edited.brightness = 100;
        // The result carries no data, so the brighter tile can come only from the edit state
        // changed in place at index 1.
        shadowOf(a).receiveResult(editor.intent, Activity.RESULT_OK, null);
        TestMedia.await(STEP, () -> grid.getChildCount() == 2);
        // tile(1) is unsnapped. Pure red has a green channel near 0, so a value above 64 shows the
        // brightness reached the rebuilt tile.
        assertTrue(Color.green(tile(1)) > 64);

        // add more opens the album list; coming back without picks rebuilds the tiles
        a.findViewById(R.id.ivBtnAddPhoto).performClick();
        IntentForResult albums = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AlbumListActivity.class.getName(), albums.intent.getComponent().getClassName());
        assertEquals(0, albums.intent.getIntExtra("instaidx", -1));
        // The album list must be started for a result with request code 98.
        assertEquals(98, albums.requestCode);
        // A cancelled return still rebuilds the grid, and it keeps the same order.
        shadowOf(a).receiveResult(albums.intent, Activity.RESULT_CANCELED, null);
        TestMedia.await(STEP, () -> grid.getChildCount() == 2);
        assertTiles(BLUE, RED);

        // a pick from another album comes after the arrangement, and the edit stays on its photo
        ImageListActivity party = PickPhotosTest.openAlbum(0);
        PickPhotosTest.tap(party, 0);
        // pressNext yields the intent for a new SelectImageActivity, and the new pick is appended
        // after BLUE, RED.
        arrange(PickPhotosTest.pressNext(party), BLUE, RED, YELLOW);
        assertEquals(first, AppData.selectedImages.get(1));
        assertEquals(edited, AppData.editStates.get(1));
        // The photo at index 0 keeps its own state, untouched by the edit made at index 1.
        assertEquals(0, AppData.editStates.get(0).brightness);
        assertTrue(Color.green(tile(1)) > 64);

        // After a restart the database must give back the dragged, trimmed and extended order.
        reload(BLUE, RED, YELLOW);
    }

    /** The unsnapped colour at the middle of a tile's photo. */
    private static int tile(int i) {
        Bitmap b = ((BitmapDrawable) SelectImageActivity.gridView.getChildAt(i).getBackground()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private Dialog draftDialog(Activity a, String name) {
        // Back on the arranging screen opens the save-draft dialog instead of leaving.
        a.findViewById(R.id.ivBtnBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestMedia.assertNarrowMargin(dialog);
        ((EditText) dialog.findViewById(R.id.edDraftName)).setText(name);
        // Returns the dialog so a caller can check that it stays open after a refusal.
        dialog.findViewById(R.id.tvSave).performClick();
        return dialog;
    }

    @Test
    public void backSavesDraftFramesAlsoAfterAPreview() throws Exception {
        collect(GREEN, BLUE);
        SelectImageActivity a = arrange(fromAlbumList(), GREEN, BLUE);
        // the preview's last frame cannot be written (its name is taken by a folder): the video maker opens once
        a.findViewById(R.id.ivBtnNext).performClick();
        // The folder goes in after the click but before the looper is stepped, so it is already
        // there when the export's delayed posts reach frame 1.
        new File(appFolder, "QyzxcTmp/1.jpg").mkdirs();
        TestMedia.await(STEP, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VideoMakerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the failed frame started the video maker again.
        assertNull(shadowOf(a).getNextStartedActivity());
        // back on this screen, the editor's return rebuilds the tiles
        ViewGroup grid = SelectImageActivity.gridView;
        // (4, cell - 4) is the bottom-left corner of the first tile, which opens the editor. Its
        // intent is the next started activity, because the video maker's intent was already taken.
        TestMedia.touch(grid, MotionEvent.ACTION_DOWN, 0, 4, grid.getChildAt(0).getWidth() - 4);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestMedia.await(STEP, () -> grid.getChildCount() == 2);
        assertTiles(GREEN, BLUE);
        draftDialog(a, "Party");
        TestMedia.await(STEP, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        File draft = new File(appFolder, "Party");
        // Frame 0 repeats the first photo, then there is one frame per photo: GREEN, BLUE gives
        // GREEN, GREEN, BLUE, and no frame_00003.
        int[] expected = {GREEN, GREEN, BLUE};
        for (int n = 0; n < expected.length; n++) {
            // The name pads to five digits only while n is below 10, which is enough for these
            // three frames.
            Bitmap frame = BitmapFactory.decodeFile(new File(draft, "frame_0000" + n + ".jpg").getPath());
            assertEquals(expected[n], color(frame));
        }
        assertFalse(new File(draft, "frame_00003.jpg").exists());
    }

    @Test
    public void unreadablePhotosAndAnUnwritableFrameAreSkippedOnce() throws Exception {
        collect(RED, GREEN, BLUE, YELLOW);
        // the first and third files hold no image: empty tiles, and no draft frames
        for (String name : new String[] {"p0.jpg", "p2.jpg"}) {
            Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Wedding/" + name).toPath(), "no photo".getBytes());
        }
        // The 0s mark the two unreadable photos as tiles without a bitmap.
        SelectImageActivity a = arrange(fromAlbumList(), 0, GREEN, 0, YELLOW);
        // cover tasks run as they are started, so a second one would show
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        draftDialog(a, "Party");
        File draft = new File(appFolder, "Party");
        // the last frame's name is taken by a folder
        new File(draft, "frame_00002.jpg").mkdirs();
        TestMedia.await(STEP, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // MainActivity must start exactly once, even though one frame failed.
        assertNull(shadowOf(a).getNextStartedActivity());
        for (int n = 0; n < 2; n++) {
            assertEquals(GREEN, color(BitmapFactory.decodeFile(new File(draft, "frame_0000" + n + ".jpg").getPath())));
        }
        assertFalse(new File(draft, "frame_00003.jpg").exists());
    }

    @Test
    public void refusalsOfNamesAndOfFewerThanTwoPhotos() throws Exception {
        collect(RED);
        SelectImageActivity a = arrange(fromAlbumList(), RED);
        // With a single photo, Next is refused by a toast and starts nothing.
        a.findViewById(R.id.ivBtnNext).performClick();
        assertEquals("Select at Least 2 images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // An empty name is refused. This first dialog is kept so the end of the test can check
        // that refusals leave it open.
        Dialog dialog = draftDialog(a, "");
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        new File(appFolder, "Taken").mkdirs();
        draftDialog(a, "Taken");
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        // The taken folder stays empty, so nothing was written into it.
        assertEquals(0, new File(appFolder, "Taken").list().length);
        draftDialog(a, "Fresh");
        assertEquals("Select At Least 2 Images.", ShadowToast.getTextOfLatestToast());
        // A fresh name with only one photo is refused before its folder is created.
        assertFalse(new File(appFolder, "Fresh").exists());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void restoresSelectionFromDatabaseAfterRestart() throws Exception {
        // With no picks and an empty database, the screen gives up and opens MainActivity.
        Activity empty = Robolectric.buildActivity(SelectImageActivity.class, fromAlbumList()).setup().get();
        TestMedia.await(STEP, () -> shadowOf(empty).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        collect(RED, GREEN, BLUE);
        // Then the same screen, with AppData empty, rebuilds RED, GREEN, BLUE from the rows
        // collect stored.
        reload(RED, GREEN, BLUE);
    }

    private void draft(String name, int... colors) throws Exception {
        // Writes colors.length + 1 frames, with frame 0 repeating the first colour: draft("Alpha",
        // RED, GREEN) writes RED, RED, GREEN as frames 0 to 2, the layout a saved draft has.
        for (int n = 0; n <= colors.length; n++) {
            TestMedia.jpeg(new File(appFolder, name + "/frame_0000" + n + ".jpg"), colors[Math.max(0, n - 1)]);
        }
    }

    private static View row(RecyclerView list, String title) {
        // Rows are found by their title, since the list's child order is not assumed to follow the
        // draft order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvVideoTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void draftsOpenIntoSelectImageAndDelete() throws Exception {
        // both counters as in a fresh process
        PreferenceManager.setImageCounter(0);
        PreferenceManager.setSelectionIndex(0);
        draft("Alpha", RED, GREEN);
        draft("Beta", BLUE);
        // after a rotation one list shows, with both drafts
        Activity drafts = Robolectric.buildActivity(DraftActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) drafts.findViewById(R.id.framefragment)).getChildCount());
        RecyclerView list = drafts.findViewById(R.id.rvAlubmPhotos);
        // Two rows, one per folder that holds frames.
        assertEquals(2, list.getChildCount());
        // Alpha's row, rebound to Beta and back while Beta's thumbnail still loads (a scroll), keeps Alpha's frame
        ImageView thumb = row(list, "Alpha").findViewById(R.id.ivVideoThumb);
        TestMedia.await(() -> thumb.getDrawable() instanceof BitmapDrawable);
        // Removing Beta's frame_00001 from the memory cache forces the bind to Beta to start a
        // background load instead of a cache hit.
        MemoryCacheUtils.removeFromCache("file://" + new File(appFolder, "Beta/frame_00001.jpg"), ImageLoader.getInstance().getMemoryCache());
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, "Alpha"));
        // DraftFragment.drafts holds the draft names, and an index into it is the adapter
        // position.
        list.getAdapter().bindViewHolder(holder, DraftFragment.drafts.indexOf("Beta"));
        list.getAdapter().bindViewHolder(holder, DraftFragment.drafts.indexOf("Alpha"));
        // The sleep lets the loader thread finish Beta's load, and idling then delivers it. The
        // thumbnail must still show Alpha's frame_00001, RED, and not Beta's BLUE.
        Thread.sleep(1000);
        TestMedia.idle();
        TestMedia.await(() -> thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals(RED, color(((BitmapDrawable) thumb.getDrawable()).getBitmap()));

        row(list, "Alpha").findViewById(R.id.ivVideoThumb).performClick();
        Intent open = shadowOf(drafts).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Alpha", open.getStringExtra("foldername"));
        assertEquals(0, open.getIntExtra("instaidx", -1));
        // The draft's three frames reopen as two tiles, RED and GREEN.
        arrange(open, RED, GREEN);
        drag(0, 1);
        assertTiles(GREEN, RED);
        // The swapped order survives a reload from the database.
        reload(GREEN, RED);
        // a photo added to the reopened draft comes after the draft's own (albums: Alpha, Beta, Party)
        TestMedia.photo("Party", "m.jpg", MAGENTA);
        ImageListActivity party = PickPhotosTest.openAlbum(2);
        PickPhotosTest.tap(party, 0);
        arrange(PickPhotosTest.pressNext(party), GREEN, RED, MAGENTA);

        row(list, "Beta").findViewById(R.id.ivBtnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        TestMedia.assertNarrowMargin(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Beta folder is removed, while Alpha's files and its row remain.
        assertFalse(new File(appFolder, "Beta").exists());
        assertEquals("Draft Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertTrue(new File(appFolder, "Alpha/frame_00001.jpg").exists());
    }

    @Test
    public void foldersWithoutFramesAreNoDrafts() throws Exception {
        // A folder holding only 0.jpg and no frame_ files must not count as a draft: the empty
        // view shows and the list is hidden.
        TestMedia.jpeg(new File(appFolder, "QyzxcTmp/0.jpg"), RED);
        Activity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.noVideo).getVisibility());
        assertEquals(View.GONE, drafts.findViewById(R.id.rvAlubmPhotos).getVisibility());
    }
}
