/*
 * Pairs a display name with a path and a URI, all given to the constructor and kept in public
 * fields.
 */
package unnamed;

import android.net.Uri;

public class SelectedFile {
    public String name;
    public String path;
    public Uri uri;

    public SelectedFile(String name, String path, Uri uri) {
        this.name = name;
        this.path = path;
        this.uri = uri;
    }
}
