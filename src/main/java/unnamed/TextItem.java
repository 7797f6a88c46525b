/*
 * Holds one text overlay's string, font name, color, layout placement and rotation.
 */
package unnamed;

import android.widget.FrameLayout;

public class TextItem {
    public String text, fontName;
    public int color;

    public FrameLayout.LayoutParams layoutParams;
    public float rotation = 0;
}
