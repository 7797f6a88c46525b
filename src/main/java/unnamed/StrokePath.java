package unnamed;

import android.graphics.Path;

/**
 * Contains information about a full "stroke": starting with finger down, ending
 * with finger up.
 */
public class StrokePath {
    public int color;
    /**
     * eraserWidth is used on replay only when color is transparent.
     */
    public int eraserWidth;
    public int strokeWidth;
    public Path path;
}
