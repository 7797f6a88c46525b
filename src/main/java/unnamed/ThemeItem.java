/*
 * Describes one theme card: its label, thumbnail URI string and selection flag, unselected by
 * default.
 */
package unnamed;

public class ThemeItem {
    public String name;
    public boolean selected;
    public String thumbUrl;

    public ThemeItem() {
        this.selected = false;
    }
}
