/*
 * Holds a bitmap that the user paints on with a finger, plus an optional record of each finished
 * stroke. Touches pass from onTouchEvent to touchDown, touchMove and touchUp, which draw the
 * current path into the bitmap, and onDraw copies the bitmap to the screen. A transparent paint
 * color means erasing: onDraw then sets a clearing transfer mode, which the later moves draw with.
 * Strokes are recorded only after setPathArr has created the list, and setPathArr also redraws a
 * saved list onto the bitmap.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawingView extends View {

    private Canvas canvas;
    private Paint bitmapPaint;
    private Path currentPath;
    private Paint pathPaint;
    private Bitmap bitmap;

    /**
     * Null until setPathArr runs, and null again after clear; while it is null, finished strokes
     * are drawn but not recorded.
     */
    ArrayList<StrokePath> paths;
    int width, height;

    /**
     * The bitmap takes the given size; a touch that starts while resizePending is set replaces it
     * with a screen-sized one.
     */
    public DrawingView(Context context, int strokeWidth, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;

        currentPath = new Path();
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.RED);
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // Matches the default brush and eraser widths below.
        pathPaint.setStrokeWidth(20);
        pathPaint.setXfermode(null);
        pathPaint.setAlpha(0xff);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * Drops the picture and the stroke list; strokes are not recorded again until setPathArr is
     * called.
     */
    public void clear() {
        destroyDrawingCache();
        currentPath = new Path();
        paths = null;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    public void setPaintColor(int color) {
        pathPaint.setColor(color);
    }

    /**
     * Stores the width for the tool that the current color selects, so callers must set the color
     * first. Example: with a transparent color, setStroke(35) sets eraserStrokeWidth to 35 and
     * leaves colorStrokeWidth unchanged.
     */
    public void setStroke(int stroke) {
        if (pathPaint.getColor() == Color.TRANSPARENT) {
            eraserStrokeWidth = stroke;
        } else {
            colorStrokeWidth = stroke;
        }
        pathPaint.setStrokeWidth(stroke);
    }

    int colorStrokeWidth = 20, eraserStrokeWidth = 20;

    public int getEraserStroke() {
        return eraserStrokeWidth;
    }

    public int getColorStroke() {
        return colorStrokeWidth;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // While a resize is pending, nothing is drawn.
        if ( !resizePending) {
            // In eraser mode touchMove has already cleared the path from the bitmap, so only the
            // bitmap is shown here; the CLEAR mode set here is what those bitmap draws use.
            if (pathPaint.getColor() == Color.TRANSPARENT) {
                pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            } else {
                pathPaint.setXfermode(null);
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                // Also draws the path in progress over the bitmap.
                canvas.drawPath(currentPath, pathPaint);
            }
        }
    }

    Context context;
    private float lastX;
    private float lastY;

    private void touchDown(float x, float y) {
        // Begin a new path. Each path is from finger down to finger up
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        // A pending resize replaces the bitmap with an empty screen-sized one, so any earlier
        // drawing is lost. The context must be an Activity for the display lookup.
        if (resizePending) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        resizePending = false;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // A move under 4 pixels on both axes adds no segment and keeps the anchor point. Example:
        // anchor (10,10), touch at (13,12) adds nothing; a touch at (16,12) adds a curve with
        // control point (10,10) ending at (13,11), and the anchor becomes (16,12).
        if (dx >= 4 || dy >= 4) {
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
        // The whole path so far is drawn into the bitmap again on every move, even when no segment
        // was added.
        canvas.drawPath(currentPath,pathPaint);
    }

    private void touchUp() {
        // Ends the path at the last anchor, which can lie up to 4 pixels short of where the finger
        // lifted.
        currentPath.lineTo(lastX, lastY);
        canvas.drawPath(currentPath, pathPaint);
        // This mode lasts only until the next onDraw, which sets it again from the paint color.
        pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Finish the path represented by this stroke and add it to the list
        if (paths != null) {
            StrokePath item = new StrokePath();
            item.color = pathPaint.getColor();
            // Copies the path, because currentPath is reset and reused for the next stroke.
            item.path = new Path(currentPath);
            // Both widths are kept; the replay in setPathArr picks one by the stroke's color.
            item.eraserWidth = getEraserStroke();
            item.strokeWidth = getColorStroke();
            paths.add(item);
        }
        currentPath.reset();
    }

    boolean resizePending = false;

    /**
     * Replaces the record with a copy of the given list and replays each stroke onto the current
     * bitmap in order: erasing strokes with CLEAR at their eraser width, colored ones at their
     * brush width. A null list leaves an empty record and draws nothing, but recording is still
     * turned on.
     */
    public void setPathArr(ArrayList<StrokePath> pathArr) {
        paths = new ArrayList<StrokePath>();
        if (pathArr != null) {
            paths.addAll(pathArr);
            int n = paths.size();
            Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setDither(true);
            tempPaint.setStyle(Paint.Style.STROKE);
            tempPaint.setStrokeJoin(Paint.Join.ROUND);
            tempPaint.setStrokeCap(Paint.Cap.ROUND);
            for (int i=0; i<n; i++) {
                if (paths.get(i).color == Color.TRANSPARENT) {
                    tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    tempPaint.setStrokeWidth(paths.get(i).eraserWidth);
                    canvas.drawPath(paths.get(i).path, tempPaint);
                } else {
                    tempPaint.setXfermode(null);
                    tempPaint.setColor(paths.get(i).color);
                    tempPaint.setStrokeWidth(paths.get(i).strokeWidth);
                    canvas.drawPath(paths.get(i).path, tempPaint);
                }
            }

            invalidate();
        }
    }

    public ArrayList<StrokePath> getPathArr() {
        return paths;
    }

    enum ViewMode { VIEWING, EDITING }

    private ViewMode viewState = ViewMode.VIEWING;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In viewing mode touches are not consumed and nothing is drawn.
        if (viewState == ViewMode.VIEWING) return false;
        float x = ev.getX();
        float y = ev.getY();

        // Any other action changes nothing but is still consumed.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                break;
        }

        return true;
    }

    /**
     * 0 selects viewing; any other value selects editing.
     */
    public void setViewState(int state) {
        if (state == 0) {
            viewState = ViewMode.VIEWING;
        } else {
            viewState = ViewMode.EDITING;
        }
    }
}
