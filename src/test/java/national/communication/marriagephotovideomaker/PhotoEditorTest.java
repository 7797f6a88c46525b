/*
 * Drives the photo editor under Robolectric with native graphics, so views really draw and their
 * pixels can be read. Each test adds photos to the media store through TestMedia and lists them in
 * AppData.selectedImages as content URIs, usually with matching ImageEditState entries in
 * AppData.editStates. It then opens the editor, waits until the photo is drawn and clicks, drags
 * and reads pixels. Pressing Next or switching photo writes the edits into the shared edit states
 * that the assertions read. The last tests compare the shown colour matrix with the exporter's and
 * check the decode sample size.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import national.communication.marriagephotovideomaker.activity.EditTextActivity;
import national.communication.marriagephotovideomaker.activity.PhotoEditorActivity;
import national.communication.marriagephotovideomaker.activity.SelectImageActivity;
import unnamed.AppData;
import unnamed.ExportSettings;
import unnamed.ImageEditState;
import unnamed.StrokePath;
import unnamed.TextItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Set by open and used by every helper, so open must run before shown, click, pickColour or
     * settle.
     */
    PhotoEditorActivity editor;
    /** false opens the editor before any edit state is made. */
    boolean withStates = true;

    @Before
    public void setUp() {
        TestMedia.host();
        // AppData's lists are static and outlive a test, so both are reset before each one.
        AppData.selectedImages.clear();
        AppData.editStates = new ArrayList<>();
    }

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton; destroying it when it was initialised lets the
        // next test's editor set it up again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Photos as the album list leaves them (content URIs); extras as SelectImageActivity (viewsave 0) or VideoMakerActivity (1) set them. */
    void open(int viewsave, int position, int... colors) throws Exception {
        // One JPEG per colour, named p0.jpg, p1.jpg and so on, in a "Wedding" album.
        for (int i = 0; i < colors.length; i++) {
            File f = TestMedia.photo("Wedding", "p" + i + ".jpg", colors[i]);
            ExportSettings e = new ExportSettings();
            e.filePath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + TestMedia.mediaId(f);
            AppData.selectedImages.add(e);
            // The size check keeps states a test added before calling open, and withStates false
            // adds none, so the editor must create them itself.
            if (withStates && AppData.editStates.size() <= i) {
                AppData.editStates.add(new ImageEditState());
            }
        }
        Intent in = new Intent().putExtra("position", position).putExtra("viewsave", viewsave);
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, in).setup().get();
    }

    /** Waits (bounded) until the photo view shows a picture of that colour. */
    void shown(int color) throws Exception {
        // At most 500 rounds, each of 200 ms looper time plus a real 10 ms sleep, since image
        // loading can run on other threads that need wall-clock time.
        for (int i = 0; i < 500; i++) {
            settle();
            ImageView photo = editor.findViewById(R.id.iv_matrix);
            // A drawable alone could still be a placeholder, so the centre pixel must also match
            // the photo's colour.
            if (photo.getDrawable() != null && near(pixel(photo), color)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("photo not shown");
    }

    void settle() {
        // The main looper is paused in Robolectric; idleFor advances its clock and runs every
        // message due within 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    static int pixel(View v) {
        return pixel(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    static int pixel(View v, int x, int y) {
        // The bitmap is at least 1 by 1 so a view not yet laid out can still be drawn; only what
        // the view itself draws is read.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /** Taps the colour slider on swatch index (of 12). */
    void pickColour(int index) {
        View s = editor.findViewById(R.id.colorSlider);
        // Aims at the centre of the swatch: a 1200 px wide slider with index 6 gives x = 1200 ×
        // 6.5 / 12 = 650.
        float x = s.getWidth() * (index + 0.5f) / 12;
        // Down, move and up at one point act as a tap on the slider.
        drag(s, x, 5, x, 5);
    }

    static boolean near(int a, int b) {
        // A tolerance of 10 per channel absorbs JPEG and rounding error, while alpha must match
        // exactly.
        int tol = 10;
        return Math.abs(Color.red(a) - Color.red(b)) <= tol && Math.abs(Color.green(a) - Color.green(b)) <= tol
                && Math.abs(Color.blue(a) - Color.blue(b)) <= tol && Color.alpha(a) == Color.alpha(b);
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // Event times 0, 20 and 40 ms make a short press-move-release gesture.
        TestMedia.touch(v, MotionEvent.ACTION_DOWN, 0, x0, y0);
        TestMedia.touch(v, MotionEvent.ACTION_MOVE, 20, x1, y1);
        TestMedia.touch(v, MotionEvent.ACTION_UP, 40, x1, y1);
    }

    static float[] values(Matrix m) {
        float[] v = new float[9];
        // getValues fills the nine entries in row-major order.
        m.getValues(v);
        return v;
    }

    @Test
    public void moveAndZoomArePutInTheSavedState() throws Exception {
        // Without a prepared state the test also checks that the editor creates and fills one.
        withStates = false;
        open(0, 0, Color.RED);
        shown(Color.RED);
        ImageView photo = editor.findViewById(R.id.iv_matrix);
        // Copied before any gesture, so it holds the editor's initial fit of the photo.
        Matrix expected = new Matrix(photo.getImageMatrix());
        // A one-finger drag from (100, 100) to (130, 110) moves by (30, 10).
        drag(photo, 100, 100, 130, 110);
        TestMedia.touch(photo, MotionEvent.ACTION_DOWN, 0, 100, 100);
        // The second finger goes down at (200, 100), with pointer index 1 packed into the action
        // bits.
        TestMedia.touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10,
                100, 100, 200, 100);
        // The fingers move to 50 and 250, so their spacing grows from 100 to 200, a scale of 2,
        // while the midpoint stays at (150, 100).
        TestMedia.touch(photo, MotionEvent.ACTION_MOVE, 20, 50, 100, 250, 100);
        TestMedia.touch(photo, MotionEvent.ACTION_UP, 30, 50, 100);
        // postTranslate then postScale applies the drag before the pinch, in the order the
        // gestures happened.
        expected.postTranslate(30, 10);
        expected.postScale(2, 2, 150, 100);

        click(R.id.ivBtnNext);
        assertArrayEquals(values(expected), values(AppData.editStates.get(0).transform), 0.01f);
        assertTrue(editor.isFinishing());
        // The result intent hands back the position of the edited photo.
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void contrastTintsThePhotoAndIsSaved() throws Exception {
        open(0, 0, Color.rgb(120, 100, 80));
        shown(Color.rgb(120, 100, 80));
        // Adjustment opens the adjustment tools and contrast chooses which value the shared slider
        // sets.
        click(R.id.ivbtn_adjustment);
        click(R.id.ivbtn_contrast);
        View bar = editor.findViewById(R.id.seekbar_stroke);
        // Dragging from the start to the middle of the bar leaves the value only roughly known,
        // hence the loose 20 to 80 check.
        drag(bar, 1, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
        click(R.id.ivbtn_done);
        // Read after done, while the editor's colour filter is still applied to the photo view.
        int shown = pixel(editor.findViewById(R.id.iv_matrix));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_edit_menu).getVisibility());
        click(R.id.ivBtnNext);
        int contrast = AppData.editStates.get(0).contrast;
        assertTrue(contrast > 20 && contrast < 80);
        // a slider value c scales each channel by 1 + c / 100 about mid-grey
        float scale = 1 + contrast / 100f;
        // For example a saved contrast of 50 gives scale 1.5: 120 becomes (120 − 127.5) × 1.5 +
        // 127.5 = 116.25, so 116; 100 gives 86 and 80 gives 56.
        assertTrue(near(shown, Color.rgb(Math.round((120 - 127.5f) * scale + 127.5f),
                Math.round((100 - 127.5f) * scale + 127.5f), Math.round((80 - 127.5f) * scale + 127.5f))));
    }

    @Test
    public void drawnAndErasedStrokesAreSaved() throws Exception {
        open(0, 0, Color.WHITE);
        shown(Color.WHITE);
        click(R.id.ivbtn_draw);
        // Child 1 of the frame is the drawing layer, above the photo at child 0.
        View drawing = ((ViewGroup) editor.findViewById(R.id.fl_view)).getChildAt(1);
        // This first stroke uses the default brush colour, later read as red.
        drag(drawing, 20, 100, 300, 100);
        // Swatch 6 of 12 is the one later read and saved as Color.BLUE.
        pickColour(6);
        drag(drawing, 20, 200, 300, 200);
        click(R.id.ivbtn_eraser);
        View size = editor.findViewById(R.id.seekbar_stroke);
        // Dragging the size bar to 80 % widens the eraser, whose vertical stroke at x = 160 then
        // crosses both lines.
        drag(size, 1, size.getHeight() / 2f, size.getWidth() * 0.8f, size.getHeight() / 2f);
        drag(drawing, 160, 20, 160, 300);
        // back on the colour tab the brush draws at its own width, as it is saved, not the wide eraser's
        click(R.id.ivbtn_color);
        drag(drawing, 20, 260, 100, 260);
        assertEquals(Color.BLUE, pixel(drawing, 60, 260));
        // A point 20 px below the short blue line stays transparent, which proves the narrow brush
        // width.
        assertEquals(Color.TRANSPARENT, pixel(drawing, 60, 280));
        click(R.id.ivbtn_done);
        // x = 80 lies left of the erased band, so both lines keep their colour there, while at x =
        // 160 the red line was erased.
        assertEquals(Color.RED, pixel(drawing, 80, 100));
        assertEquals(Color.BLUE, pixel(drawing, 80, 200));
        assertEquals(Color.TRANSPARENT, pixel(drawing, 160, 100));
        click(R.id.ivBtnNext);
        ArrayList<StrokePath> strokes = AppData.editStates.get(0).strokes;
        // Four strokes: red, blue, the eraser saved as Color.TRANSPARENT, and the short blue line.
        assertEquals(4, strokes.size());
        assertEquals(Color.BLUE, strokes.get(1).color);
        assertEquals(Color.TRANSPARENT, strokes.get(2).color);
    }

    @Test
    public void textIsEditedColouredGivenAFontAndSaved() throws Exception {
        open(0, 0, Color.BLACK);
        shown(Color.BLACK);
        // The text tool adds a sticker layer as child 2 of the frame; the view path below depends
        // on that layout.
        click(R.id.ivbtn_text);
        ViewGroup sticker = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.fl_view)).getChildAt(2)).getChildAt(0);
        TextView body = (TextView) ((ViewGroup) sticker.getChildAt(0)).getChildAt(0);
        // Two taps at 0 and 100 ms on the text open the text editor for a result with request code
        // 12.
        for (int t : new int[]{0, 100}) {
            TestMedia.touch(body, MotionEvent.ACTION_DOWN, t, 10, 10);
            TestMedia.touch(body, MotionEvent.ACTION_UP, t + 30, 10, 10);
        }
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(12, request.requestCode);
        // The editor is built from the very intent the photo editor started, as the system would
        // do.
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, request.intent).setup().get();
        EditText field = edit.findViewById(R.id.edText);
        assertEquals("Some Text Here...", field.getText().toString());
        field.setText("Just\nMarried");
        edit.findViewById(R.id.btn_done).performClick();
        // Robolectric does not pass results between activities, so the text editor's result is
        // handed back by hand.
        shadowOf(editor).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Just\nMarried", body.getText().toString());
        settle();
        ((RecyclerView) editor.findViewById(R.id.rv_fontlist)).getChildAt(1).findViewById(R.id.rlGridCell).performClick();
        settle();
        // Two lines after the font change show the newline survived the round trip through the
        // text editor.
        assertEquals(2, body.getLineCount());
        click(R.id.ivbtn_color);
        // Swatch 2 of 12 is the one saved as Color.YELLOW.
        pickColour(2);
        click(R.id.ivbtn_done);
        click(R.id.ivBtnNext);
        TextItem item = AppData.editStates.get(0).texts.get(0);
        assertEquals("Just\nMarried", item.text);
        assertEquals("font/curlz.ttf", item.fontName);
        assertEquals(Color.YELLOW, item.color);
    }

    @Test
    public void previousAndNextFromTheVideoMakerWriteTheFrameAndKeepStates() throws Exception {
        File frames = new File(Environment.getExternalStorageDirectory(), "MarriagePhotoVideoMaker/QyzxcTmp");
        // The frame folder exists before the editor opens; with viewsave 1 the editor writes each
        // left photo as a numbered JPEG into it.
        frames.mkdirs();
        // viewsave 1 opens as the video maker does, starting on the second, blue photo.
        open(1, 1, Color.RED, Color.BLUE);
        shown(Color.BLUE);
        TextView count = editor.findViewById(R.id.tv_no_photos);
        // The counter is 1-based: position 1 of two photos reads "2 of 2".
        assertEquals("2 of 2", count.getText().toString());
        click(R.id.ivbtn_previous_photo);
        shown(Color.RED);
        assertEquals("1 of 2", count.getText().toString());
        // Leaving the second photo stored its transform.
        assertTrue(AppData.editStates.get(1).transform != null);
        // The frame for index 1 is named 1.jpg and shows that photo's blue.
        Bitmap frame = BitmapFactory.decodeFile(new File(frames, "1.jpg").getPath());
        assertTrue(near(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2), Color.BLUE));
        // Pressing previous on the first photo keeps the count unchanged.
        click(R.id.ivbtn_previous_photo);
        assertEquals("1 of 2", count.getText().toString());
        click(R.id.ivbtn_next_photo);
        shown(Color.BLUE);
        assertEquals("2 of 2", count.getText().toString());
        // Leaving the first photo stored its transform as well.
        assertTrue(AppData.editStates.get(0).transform != null);
    }

    /** Brightness adds, contrast slider / 100, saturation / 256; export computes the same. */
    @Test
    public void colourMathsMatchesTheExport() throws Exception {
        // Each row is brightness, contrast and saturation for one photo.
        int[][] states = {{40, 50, 256}, {0, 100, 0}};
        for (int[] s : states) {
            ImageEditState e = new ImageEditState();
            e.brightness = s[0];
            e.contrast = s[1];
            e.saturation = s[2];
            AppData.editStates.add(e);
        }
        open(0, 0, Color.rgb(100, 150, 200), Color.rgb(120, 100, 80));
        // Brightness is added before contrast scales about 127.5: 100 + 40 = 140, then (140 −
        // 127.5) × 1.5 + 127.5 = 146.25; 150 gives 221.25; 200 gives 296, clamped to 255;
        // saturation 256 leaves colour as it is.
        shown(Color.rgb(146, 221, 255));
        // Only create() is run, since just the exporter's colour matrix is needed.
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).create().get();
        // FrameExporter is an inner class, so it needs the enclosing activity instance.
        SelectImageActivity.FrameExporter exporter = select.new FrameExporter();
        Method build = SelectImageActivity.FrameExporter.class.getDeclaredMethod("buildColorMatrix", int.class);
        build.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                click(R.id.ivbtn_next_photo);
                // Contrast 100 doubles each channel's distance from 127.5 and saturation 0 turns
                // the result grey: (112.5, 72.5, 32.5) weighted 0.213, 0.715 and 0.072 gives about
                // 78.
                shown(Color.rgb(78, 78, 78));
            }
            ColorMatrix shownMatrix = new ColorMatrix();
            ((ColorMatrixColorFilter) ((ImageView) editor.findViewById(R.id.iv_matrix)).getColorFilter()).getColorMatrix(shownMatrix);
            // All 20 entries of the two matrices must agree within 0.001.
            assertArrayEquals(((ColorMatrix) build.invoke(exporter, i)).getArray(), shownMatrix.getArray(), 0.001f);
        }
    }

    @Test
    public void sampleSizeIsThePowerOfTwoKeepingBothSidesAboveTheView() {
        // Halving stops as soon as either half side drops below the request: 4000 by 3000 halves
        // to 2000 by 1500, still both at least 1080, giving 2; the next halving, to 1000 by 750,
        // would go below, so 2 stays. 4000 by 600 is already below on one side, giving 1.
        assertEquals(1, sample(300, 200, 320));
        assertEquals(1, sample(4000, 600, 1080));
        assertEquals(2, sample(4000, 3000, 1080));
        assertEquals(4, sample(8000, 6000, 1080));
    }

    static int sample(int w, int h, int req) {
        // Only outWidth and outHeight are filled in, so no bitmap is decoded.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = w;
        o.outHeight = h;
        return PhotoEditorActivity.calculateInSampleSize(o, req, req);
    }
}
