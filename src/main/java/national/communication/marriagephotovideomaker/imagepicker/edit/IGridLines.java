/*
 * Draws two vertical and two horizontal lines that split the rectangle from setGridRect into a
 * three by three grid, and draws nothing until a rectangle is first given. Each setGridRect call
 * stores a copy and requests a redraw, and onDraw works out the lines from that copy every time.
 */
package national.communication.marriagephotovideomaker.imagepicker.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over the photo editor's canvas: the rule of thirds inside the rect given by
 * setGridRect, in this view's coordinates. Parts outside the view are clipped.
 */
public class IGridLines extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF gridRect;

    public IGridLines(Context context) {
        super(context);
        init();
    }

    public IGridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IGridLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so the paint is always a translucent white stroke one dp
     * wide, however the view is built.
     */
    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setGridRect(RectF rect) {
        // Because the rect is copied, later changes to the caller's RectF do not move the lines
        // until it is set again.
        gridRect = new RectF(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gridRect == null) {
            return;
        }
        // For a rect from (0,0) to (300,600), w is 100 and h is 200, so lines fall at x 100 and
        // 200 and at y 200 and 400.
        float w = gridRect.width() / 3f;
        float h = gridRect.height() / 3f;
        for (int i = 1; i < 3; i++) {
            float x = gridRect.left + w * i;
            float y = gridRect.top + h * i;
            canvas.drawLine(x, gridRect.top, x, gridRect.bottom, paint);
            canvas.drawLine(gridRect.left, y, gridRect.right, y, paint);
        }
    }
}
