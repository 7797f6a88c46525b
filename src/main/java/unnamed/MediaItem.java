/*
 * Holds one media entry's type, position, size, URI and flags.
 */
package unnamed;

import android.net.Uri;

public class MediaItem {
    public int mediaType;
    public int startPosition;
    public Integer repeatCount;
    public Boolean selected;
    public int slot;
    public Uri uri;
    public int imageId;
    public int width;
    public int height;

    public MediaItem() {
        // Starts at -1, not the int default 0.
        slot = -1;
    }
}
