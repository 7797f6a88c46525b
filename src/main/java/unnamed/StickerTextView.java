/*
 * Builds its child views in the constructor and marks itself as the listener's selected text.
 * setControlIcons then sizes the box inset and the corner icons. TextBody handles taps, double
 * taps and dragging, and ResizeTouchListener handles resizing. Both take a snapshot of the layout
 * params at ACTION_DOWN and compute each move from it, and they pass new params to
 * listener.setSelectedTextParams instead of setting them directly. updateText and setTextFontStyle
 * make the width fit the longest line.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A movable text on the photo editor's canvas. It holds a bordered box with the text inside it,
 * and, centred on the box's corners, a delete icon (top left) and a resize icon (bottom right).
 * The box sits `margin` px inside this view so that the icons fit. Position is given by the
 * layout params (margins from the centre of the parent), the angle by the view's rotation.
 * Everything the user does is reported to the Context, which is a TextActionListener.
 */
public class StickerTextView extends FrameLayout {

    /**
     * New text starts at 20 sp, and resizing never shrinks it below 6 sp.
     */
    private static final float DEFAULT_TEXT_SP = 20f;
    private static final float MIN_TEXT_SP = 6f;

    private final TextActionListener listener;
    private final FrameLayout box;
    private final TextView textView;
    private final ImageView deleteIcon;
    private final ImageView resizeIcon;
    private final int boxPadding;
    private final int touchSlop;
    /**
     * Stays 0 until setControlIcons, so the box fills the view and the icons have no size until
     * then.
     */
    private int margin;
    private int borderRes;
    /**
     * Starts true, so the first setControlIcons call also shows the border and the icons.
     */
    private boolean controlsShown = true;
    private String fontStyle = "";

    public StickerTextView(Context context, String text) {
        super(context);
        // The Context must implement TextActionListener, or this cast throws.
        listener = (TextActionListener) context;
        boxPadding = dp(4);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Centre gravity makes the margins offsets from the parent's centre, which the move and
        // resize math relies on.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        box = new FrameLayout(context);
        box.setPadding(boxPadding, boxPadding, boxPadding, boxPadding);
        textView = new TextBody(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SP);
        textView.setGravity(Gravity.CENTER);
        // Android gives this touch listener each event before TextBody.onTouchEvent sees it.
        textView.setOnTouchListener(new TouchUpListener(listener));
        box.addView(textView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(box, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        deleteIcon = new ImageView(context);
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setSelectedTextView(StickerTextView.this);
                listener.deleteSelectedText();
            }
        });
        // The icons are 0x0 until setControlIcons gives them a size.
        addView(deleteIcon, new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.LEFT));

        resizeIcon = new ImageView(context);
        resizeIcon.setOnTouchListener(new ResizeTouchListener());
        addView(resizeIcon, new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM | Gravity.RIGHT));

        // A new sticker makes itself the selected text as soon as it is created.
        listener.setSelectedTextView(this);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 4 dp at density 2.625 gives 10.5 + 0.5, which is 11 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets the icons and the border, and puts the box marginPx inside this view, with icons of
     * twice that size centred on its corners.
     */
    public void setControlIcons(int resizeRes, int deleteRes, int borderRes, int marginPx) {
        this.borderRes = borderRes;
        this.margin = marginPx;
        resizeIcon.setImageResource(resizeRes);
        deleteIcon.setImageResource(deleteRes);
        FrameLayout.LayoutParams boxParams = (FrameLayout.LayoutParams) box.getLayoutParams();
        // The box is inset by marginPx on every side, which puts its corners at the centres of
        // icons 2 * marginPx wide.
        boxParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        box.setLayoutParams(boxParams);
        for (ImageView icon : new ImageView[]{deleteIcon, resizeIcon}) {
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
            // For example, a margin of 20 px gives 40 px icons, half inside and half outside the
            // box.
            iconParams.width = 2 * marginPx;
            iconParams.height = 2 * marginPx;
            icon.setLayoutParams(iconParams);
        }
        if (controlsShown) {
            showControls(borderRes);
        }
    }

    public void setTextString(String text) {
        textView.setText(text);
    }

    public String getTextString() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    /**
     * A text already sized by updateText is measured again with the new font, so that each of its
     * lines stays one line.
     */
    public void setTextFontStyle(Typeface typeface, String fontAssetPath) {
        textView.setTypeface(typeface);
        fontStyle = fontAssetPath;
        // A width of 0 or more was set by updateText. WRAP_CONTENT and MATCH_PARENT are negative,
        // so an unsized text is left to wrap.
        if (getLayoutParams().width >= 0) {
            String widest = "";
            for (String line : getTextString().split("\n")) {
                // Lines are measured with the new typeface. On a tie the earlier line stays the
                // widest.
                if (textView.getPaint().measureText(line) > textView.getPaint().measureText(widest)) {
                    widest = line;
                }
            }
            updateText(getTextString(), widest);
        }
    }

    public String getTextFontStyle() {
        return fontStyle;
    }

    /**
     * Places the view with a copy of the given params and turns it by rotation degrees.
     */
    public void setTextParams(FrameLayout.LayoutParams params, float rotation) {
        // The params are copied, so the caller's object is never attached to this view.
        setLayoutParams(new FrameLayout.LayoutParams(params));
        setRotation(rotation);
    }

    public FrameLayout.LayoutParams getTextParams() {
        // Returns a copy, so changing it does not move the view until it is set again.
        return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) getLayoutParams());
    }

    public float getTextRotation() {
        return getRotation();
    }

    public void setLayoutParamsExistView(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
    }

    /**
     * Shows the edited text (it may hold several lines) and makes the view as wide as its longest
     * line and as tall as its lines.
     */
    public void updateText(String text, String longestLine) {
        textView.setText(text);
        FrameLayout.LayoutParams params = getTextParams();
        // Width is the longest line plus the text padding, plus the box padding and the margin on
        // both sides. For example, a line of 100 px with boxPadding 11 and margin 20 gives 100 +
        // 22 + 40 = 162, with no text padding.
        params.width = (int) Math.ceil(textView.getPaint().measureText(longestLine)) + textView.getTotalPaddingLeft()
                + textView.getTotalPaddingRight() + 2 * boxPadding + 2 * margin;
        params.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    public void showControls(int borderRes) {
        controlsShown = true;
        box.setBackgroundResource(borderRes);
        // The padding is set again after the background change, because setting a background can
        // replace the view's padding with the drawable's own.
        box.setPadding(boxPadding, boxPadding, boxPadding, boxPadding);
        deleteIcon.setVisibility(View.VISIBLE);
        resizeIcon.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        controlsShown = false;
        box.setBackgroundResource(0);
        box.setPadding(boxPadding, boxPadding, boxPadding, boxPadding);
        deleteIcon.setVisibility(View.INVISIBLE);
        resizeIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * The text size in sp.
     */
    public float getTextSize() {
        // getTextSize is in px, so dividing by scaledDensity gives sp. For example, 60 px at a
        // scaledDensity of 3 is 20 sp.
        return textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The current params with a WRAP_CONTENT size replaced by the size on screen, so that moving
     * or resizing starts from what the user sees.
     */
    private FrameLayout.LayoutParams currentParams() {
        FrameLayout.LayoutParams params = getTextParams();
        if (params.width < 0) {
            params.width = getWidth();
        }
        if (params.height < 0) {
            params.height = getHeight();
        }
        return params;
    }

    /**
     * The text: a tap selects the sticker, a double tap opens the text for editing, and dragging
     * moves the sticker while its controls are shown.
     */
    private class TextBody extends TextView {

        private final GestureDetector gestureDetector;
        private FrameLayout.LayoutParams startParams;
        private float downRawX, downRawY;
        private boolean dragging;

        TextBody(Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    listener.onTapListener(TextBody.this);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    listener.setSelectedTextView(StickerTextView.this);
                    listener.editSelectedText();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // The start params and the down point are kept, so each move applies the total
                    // offset from the down point. Errors therefore do not add up across events.
                    startParams = currentParams();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // The slop test only decides when a drag starts. Once dragging, even small
                    // moves apply. While the controls are hidden the text never moves.
                    if (controlsShown && (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging = true;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(startParams);
                        params.leftMargin += (int) dx;
                        params.topMargin += (int) dy;
                        listener.setSelectedTextView(StickerTextView.this);
                        listener.setSelectedTextParams(params);
                    }
                    break;
            }
            // Every event is consumed, so the view keeps receiving ACTION_MOVE after the down.
            return true;
        }
    }

    /**
     * Dragging the resize icon moves the bottom-right corner, keeping the top-left corner in
     * place, and scales the text with the height. The text grows only while the listener allows
     * it.
     */
    private class ResizeTouchListener implements OnTouchListener {

        private FrameLayout.LayoutParams startParams;
        private float downRawX, downRawY;
        private float startTextPx;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    startParams = currentParams();
                    startTextPx = textView.getTextSize();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The box keeps at least 16 dp of content. For example, with a margin of 20,
                    // boxPadding 11 and dp(16) = 42, the minimum side is 40 + 22 + 42 = 104 px.
                    int minSide = 2 * margin + 2 * boxPadding + dp(16);
                    int width = Math.max(minSide, startParams.width + (int) (event.getRawX() - downRawX));
                    int height = Math.max(minSide, startParams.height + (int) (event.getRawY() - downRawY));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(startParams);
                    params.width = width;
                    params.height = height;
                    // The params are centred in the parent, so half the growth keeps the top-left
                    // corner where it was.
                    params.leftMargin += (width - startParams.width) / 2;
                    params.topMargin += (height - startParams.height) / 2;
                    listener.setSelectedTextView(StickerTextView.this);
                    // The text scales by the height ratio from the start of the gesture. For
                    // example, 60 px text with the height going from 200 to 300 becomes 90 px,
                    // floored at 6 sp.
                    float textPx = Math.max(startTextPx * height / startParams.height,
                            MIN_TEXT_SP * getResources().getDisplayMetrics().scaledDensity);
                    // Shrinking is always allowed. Growing needs canEnlargeText(true), and when
                    // that is refused the box still resizes.
                    if (textPx < textView.getTextSize() || listener.canEnlargeText(true)) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx);
                    }
                    // The new params go to the listener on every move, whether or not the text
                    // size changed.
                    listener.setSelectedTextParams(params);
                    break;
            }
            return true;
        }
    }
}
