/*
 * Divides its width into equal cells, one for each entry of COLORS, and outlines the selected
 * cell. A touch maps its x to a cell, stores that index, redraws and tells the listener. The index
 * is the only state, and the clamp keeps it inside the array.
 */
package national.communication.marriagephotovideomaker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal strip of colour swatches. Touching or dragging over it selects the swatch under the
 * finger and reports it. All colours are opaque (DrawingView takes transparent paint for the
 * eraser), and red is selected at first.
 */
public class ColorSlider extends View {

    public interface OnColorChangeListener {
        void onColorChanged(int index, int color);
    }

    /**
     * This order fixes the index the listener receives and the cell each colour occupies.
     */
    private static final int[] COLORS = new int[]{Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.WHITE, Color.GRAY, Color.BLACK};

    private final Paint swatchPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedIndex = 0;
    private OnColorChangeListener listener;

    public ColorSlider(Context context) {
        super(context);
        init();
    }

    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return COLORS[selectedIndex];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp of height, which the parent's height spec may override; the width is
        // whatever the parent offers.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            swatchPaint.setColor(COLORS[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), swatchPaint);
        }
        // The stroke is centred on the rect's edges, so an inset of half its width keeps the whole
        // outline inside the selected cell.
        float inset = markPaint.getStrokeWidth() / 2;
        // The outline is black on the white swatch and white on all others, so it stays visible.
        markPaint.setColor(COLORS[selectedIndex] == Color.WHITE ? Color.BLACK : Color.WHITE);
        canvas.drawRect(selectedIndex * cell + inset, inset, (selectedIndex + 1) * cell - inset,
                getHeight() - inset, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Example: on a 600 px strip, x 130 gives 130 * 12 / 600 = 2.6, cut to index 2. A
            // finger dragged past either end is clamped to the first or last cell.
            int index = (int) (event.getX() * COLORS.length / getWidth());
            index = Math.max(0, Math.min(COLORS.length - 1, index));
            // A down always reports, even on the current colour. A move reports only when it
            // enters a new cell, so dragging within one cell does not repeat the callback.
            if (index != selectedIndex || action == MotionEvent.ACTION_DOWN) {
                selectedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(index, COLORS[index]);
                }
            }
        }
        return true;
    }
}
