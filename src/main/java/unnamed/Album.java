/*
 * Groups media items under a title, with a separately stored count.
 */
package unnamed;

import java.util.ArrayList;

public class Album {
    public int count;
    public ArrayList<MediaItem> items;
    public String title;
}
