/*
 * Adds no behaviour to TextView: its three constructors only forward to the matching TextView
 * ones, so it inflates from XML and acts exactly like a TextView.
 */
package national.communication.marriagephotovideomaker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view. It keeps TextView's plain buffer, so getText() returns the String that was
 * set (ThemeMenu casts it to String).
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
