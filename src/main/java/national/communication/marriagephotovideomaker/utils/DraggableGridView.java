/*
 * Gives every child the same square, one third of the inner width, and lays child i out at column
 * i % 3 and row i / 3. A touch on a tile starts a long-press timer. If the timer fires, the tile
 * becomes the dragged one: translucent, drawn on top and moved with the finger by translation
 * alone, so layout does not change during the drag. Moving past the touch slop first cancels the
 * timer. Release and cancel both go through endDrag, which clears the translation, alpha and both
 * indices.
 */
package national.communication.marriagephotovideomaker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import unnamed.RearrangeListener;

/**
 * A grid of square cells, three to a row, as tall as its rows. A long press on a tile picks it up,
 * the finger drags it, and on release the listener hears (old, new) while the children are still
 * in the old order; then the tile is moved to its new place.
 */
public class DraggableGridView extends ViewGroup {

    private static final int COLUMNS = 3;

    private RearrangeListener rearrangeListener;
    /**
     * Index of the child being dragged, or -1; only the long-press timer sets it.
     */
    private int dragIndex = -1;
    /**
     * Child under the first touch, or -1 when that touch landed on an empty cell.
     */
    private int downIndex = -1;
    private float downX, downY;
    private final int touchSlop;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against the children changing between the touch and the timer firing.
            if (downIndex < 0 || downIndex >= getChildCount()) {
                return;
            }
            dragIndex = downIndex;
            View child = getChildAt(dragIndex);
            child.setAlpha(0.7f);
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the gesture while a tile is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            invalidate();
        }
    };

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Without this, getChildDrawingOrder is not consulted and the dragged tile would not be
        // raised.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(RearrangeListener listener) {
        rearrangeListener = listener;
    }

    private int cellSize() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // Rounds up: 7 children need 3 rows, so with a 900 px inner width the height is 900 plus
        // padding.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + rows * cell + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * cell;
            int top = getPaddingTop() + (i / COLUMNS) * cell;
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The tile being dragged is drawn last, above the others.
        if (dragIndex < 0 || dragIndex >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return dragIndex;
        }
        // Indices from the dragged one onward shift down one place to fill its gap: with 4
        // children and dragIndex 1 the order is 0, 2, 3, 1.
        return i >= dragIndex ? i + 1 : i;
    }

    private int cellAt(float x, float y) {
        int cell = cellSize();
        if (cell <= 0) {
            return -1;
        }
        int col = Math.max(0, Math.min(COLUMNS - 1, (int) ((x - getPaddingLeft()) / cell)));
        // The column is clamped to the grid but the row is not, so a point below the last row
        // gives an index past the children, which callers check.
        int row = Math.max(0, (int) ((y - getPaddingTop()) / cell));
        return row * COLUMNS + col;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downIndex = cellAt(downX, downY);
                if (downIndex >= getChildCount()) {
                    downIndex = -1;
                }
                if (downIndex >= 0) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    View child = getChildAt(dragIndex);
                    // Translation is measured from the first touch, so the tile follows the finger
                    // from where it was grabbed.
                    child.setTranslationX(event.getX() - downX);
                    child.setTranslationY(event.getY() - downY);
                } else if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    removeCallbacks(longPressRunnable);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragIndex >= 0) {
                    // A drop past the last tile goes to the last place.
                    int target = Math.min(cellAt(event.getX(), event.getY()), getChildCount() - 1);
                    drop(target);
                } else {
                    endDrag();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void drop(int target) {
        int from = dragIndex;
        View child = getChildAt(from);
        // The drag look is reset first, while dragIndex still names the dragged child.
        endDrag();
        if (target < 0 || target == from) {
            return;
        }
        if (rearrangeListener != null) {
            // Called before the move, so the listener sees the children still in the old order.
            rearrangeListener.onRearrange(from, target);
        }
        // After removal, inserting at target leaves the tile at index target. With six tiles,
        // moving 1 to 4 removes it, leaving five, then inserts it at 4; the tiles that were at 2
        // to 4 each move back one place.
        removeViewAt(from);
        addView(child, target);
    }

    private void endDrag() {
        removeCallbacks(longPressRunnable);
        if (dragIndex >= 0 && dragIndex < getChildCount()) {
            View child = getChildAt(dragIndex);
            child.setTranslationX(0);
            child.setTranslationY(0);
            child.setAlpha(1f);
        }
        dragIndex = -1;
        downIndex = -1;
        invalidate();
    }
}
