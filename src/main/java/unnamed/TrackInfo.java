/*
 * Holds one audio track's title, duration and location as both a path and a URI.
 */
package unnamed;

import android.net.Uri;

public class TrackInfo {
    public int duration;
    public String path;
    public Uri uri;
    public String title;
}
