/*
 * Keeps the image's centre, unturned size and angle as floats; touch handling changes them, and
 * onDraw and the getters read them. place sets the first size and centre only when both a drawable
 * and a measured size exist, whichever comes last. ACTION_DOWN picks the gesture and, for turning,
 * takes the starting values that later moves are measured against. The gesture lasts until up or
 * cancel.
 */
package national.communication.marriagephotovideomaker.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import national.communication.marriagephotovideomaker.R;

/**
 * A picture sticker that fills its parent and draws one image in it. One finger drags the image;
 * the handle on its bottom-right corner, shown while selected, turns and scales it about its
 * centre. Touches that miss the image and the handle are left to the views below. The getters
 * give the image as VideoMakerActivity draws it into the video frames: the size before turning,
 * the angle in degrees (clockwise), and the top-left corner of the turned image's bounding box,
 * all in the parent's coordinates.
 */
public class SingleFingerView extends View {

    /**
     * The gesture chosen on ACTION_DOWN; in MODE_NONE moves change nothing, and up and cancel
     * return to it.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_TURN = 2;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable handle;
    private final int handleSize;
    private Drawable drawable;
    private String viewTag;
    private boolean selected;
    /**
     * True once place has sized the current drawable. setDrawable clears it; while it is set,
     * later size changes keep the user's position and size.
     */
    private boolean placed;
    /**
     * The image's centre in this view's coordinates, which are the parent's because the view fills
     * it.
     */
    private float centerX, centerY;
    private float imageWidth, imageHeight;
    /**
     * Clockwise degrees, kept between -360 and 360 by the remainder taken in the turn gesture.
     */
    private float angle;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * Values taken when a turn starts. Each move scales and turns from these, not from the
     * previous move, so the result depends only on where the finger is now.
     */
    private float startWidth, startHeight, startAngle, startDistance, startTouchAngle;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handle = context.getResources().getDrawable(R.drawable.icon_resize);
        // The handle is drawn, and hit-tested, as a 32 dp square centred on the image's turned
        // bottom-right corner.
        handleSize = (int) (32 * density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
    }

    public void setViewTag(String tag) {
        viewTag = tag;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Clearing placed makes place size and centre the new drawable afresh; if the view has no
        // size yet, onSizeChanged does it later.
        placed = false;
        place();
        invalidate();
    }

    public Drawable getBitmapDrawable() {
        return drawable;
    }

    public void select() {
        selected = true;
        invalidate();
    }

    public void deselect() {
        selected = false;
        invalidate();
    }

    public int getImageWidth() {
        // Rounded and at least 1, so a caller sizing a bitmap from it never gets zero.
        return Math.max(1, Math.round(imageWidth));
    }

    public int getImageHeight() {
        return Math.max(1, Math.round(imageHeight));
    }

    /**
     * The image's angle in degrees, clockwise. The view itself is never turned.
     */
    @Override
    public float getRotation() {
        return angle;
    }

    public float getImageX() {
        // Example: a 300 by 150 image turned 90 degrees has a 150 by 300 bounding box, so with its
        // centre at (450, 600) this gives 375 and getImageY gives 450.
        return centerX - boundsWidth() / 2f;
    }

    public float getImageY() {
        return centerY - boundsHeight() / 2f;
    }

    private float boundsWidth() {
        // A w by h box turned by a has bounds w|cos a| + h|sin a| wide. The angle is cut to whole
        // degrees first.
        double radians = Math.toRadians((int) angle);
        return (float) (getImageWidth() * Math.abs(Math.cos(radians)) + getImageHeight() * Math.abs(Math.sin(radians)));
    }

    private float boundsHeight() {
        double radians = Math.toRadians((int) angle);
        return (float) (getImageWidth() * Math.abs(Math.sin(radians)) + getImageHeight() * Math.abs(Math.cos(radians)));
    }

    /**
     * Centres the image at a third of the smaller side, once the view has a size.
     */
    private void place() {
        if (placed || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Drawables with no intrinsic size report -1, hence the floor of 1.
        float w = Math.max(1, drawable.getIntrinsicWidth());
        float h = Math.max(1, drawable.getIntrinsicHeight());
        // The larger side becomes a third of the view's smaller side: a 400 by 200 drawable in a
        // 900 by 1200 view gets scale 0.75, becomes 300 by 150, and is centred at (450, 600).
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(w, h);
        imageWidth = w * scale;
        imageHeight = h * scale;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        angle = 0;
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Covers a setDrawable that ran before layout. After the first placement, the placed flag
        // makes this call do nothing.
        place();
    }

    private float[] handleCenter() {
        // Turning the corner offset (w/2, h/2) by the angle with the y-down rotation gives the
        // bottom-right corner exactly where canvas.rotate draws it, since both turn clockwise on
        // screen.
        double radians = Math.toRadians(angle);
        float hx = imageWidth / 2f, hy = imageHeight / 2f;
        return new float[]{(float) (centerX + hx * Math.cos(radians) - hy * Math.sin(radians)),
                (float) (centerY + hx * Math.sin(radians) + hy * Math.cos(radians))};
    }

    private boolean onHandle(float x, float y) {
        if (!selected) {
            // While deselected the handle is hidden and cannot be hit, so a touch there falls to
            // onImage instead.
            return false;
        }
        float[] c = handleCenter();
        return Math.abs(x - c[0]) <= handleSize / 2f && Math.abs(y - c[1]) <= handleSize / 2f;
    }

    private boolean onImage(float x, float y) {
        // Turns the touch back by the angle about the centre, so the test becomes a plain box
        // check against half the unturned size.
        double radians = Math.toRadians(-angle);
        float dx = x - centerX, dy = y - centerY;
        float lx = (float) (dx * Math.cos(radians) - dy * Math.sin(radians));
        float ly = (float) (dx * Math.sin(radians) + dy * Math.cos(radians));
        return Math.abs(lx) <= imageWidth / 2f && Math.abs(ly) <= imageHeight / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (drawable == null) {
                    return false;
                }
                // The handle is tested first, so it wins where it overlaps the image's corner.
                if (onHandle(x, y)) {
                    mode = MODE_TURN;
                    startWidth = imageWidth;
                    startHeight = imageHeight;
                    startAngle = angle;
                    // Distance and direction from the centre to the finger at the start. The
                    // distance is floored at 1 so later moves never divide by zero when the touch
                    // lands on the centre.
                    startDistance = Math.max(1f, (float) Math.hypot(x - centerX, y - centerY));
                    startTouchAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                } else if (onImage(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    // Returning false declines the gesture, so the touch goes to the views below
                    // and this view gets no further events for it.
                    return false;
                }
                lastX = x;
                lastY = y;
                // Selecting on touch removes the handle and frame from every other sticker in the
                // same parent.
                selectOnly();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Adds the finger's movement since the last event, so the image keeps its
                    // offset from the finger.
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == MODE_TURN) {
                    // Example: a turn that started 100 px from the centre on a 300 by 150 image,
                    // with the finger now 150 px away, gives scale 1.5 and 450 by 225. Moving the
                    // finger 30 degrees clockwise round the centre adds 30 to the starting angle.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    imageWidth = Math.max(1f, startWidth * scale);
                    imageHeight = Math.max(1f, startHeight * scale);
                    float touchAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    angle = (startAngle + touchAngle - startTouchAngle) % 360f;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Selects this sticker and deselects its sibling stickers.
     */
    private void selectOnly() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof SingleFingerView && child != this) {
                    ((SingleFingerView) child).deselect();
                }
            }
        }
        select();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        float hw = imageWidth / 2f, hh = imageHeight / 2f;
        canvas.save();
        // Moving the canvas to the centre and turning it lets the image and its frame be drawn as
        // the plain unturned box around the origin.
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        drawable.setBounds(Math.round(-hw), Math.round(-hh), Math.round(hw), Math.round(hh));
        drawable.draw(canvas);
        if (selected) {
            canvas.drawRect(-hw, -hh, hw, hh, framePaint);
        }
        canvas.restore();
        // The handle is drawn after restore, so its icon stays upright, at the turned corner from
        // handleCenter.
        if (selected) {
            float[] c = handleCenter();
            int half = handleSize / 2;
            handle.setBounds(Math.round(c[0]) - half, Math.round(c[1]) - half, Math.round(c[0]) + half, Math.round(c[1]) + half);
            handle.draw(canvas);
        }
    }
}
