/*
 * Adds nothing to FrameLayout; its constructors forward unchanged. Its size comes only from its
 * layout params, and its children stack in the order they were added, later ones drawn on top.
 */
package national.communication.marriagephotovideomaker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The photo editor's canvas: a FrameLayout sized by the layout params the editor gives it. The
 * photo, stroke and text layers are its children, so drawing it captures the edited frame.
 */
public class SizedFrameLayout extends FrameLayout {

    public SizedFrameLayout(Context context) {
        super(context);
    }

    public SizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
