/*
 * Every field is public and static, so any screen reads and writes it directly. Values last as
 * long as the process and are lost only when it restarts.
 */
package unnamed;

import android.content.res.Resources;

import java.util.ArrayList;

import national.communication.marriagephotovideomaker.utils.PreferenceManager;

/**
 * The one static holder that carries the selection from screen to screen. Every list exists from
 * the start. filterIndex -1 means no filter, themePath null means no theme.
 */
public class AppData {
    public static ArrayList<Album> albums = new ArrayList<Album>();
    public static ArrayList<ExportSettings> selectedImages = new ArrayList<ExportSettings>();
    public static ArrayList<ImageEditState> editStates = new ArrayList<ImageEditState>();
    public static ArrayList<TrackInfo> tracks = new ArrayList<TrackInfo>();
    public static ArrayList<Integer> degreeValues = new ArrayList<Integer>();
    public static ArrayList<Integer> videoOffsets = new ArrayList<Integer>();
    public static int photoCount;
    public static int selectMode;
    public static int filterIndex = -1;
    public static String themePath;
    public static String selectedThemeName;
    public static int themeIndex;
    public static int pageIndex;
    public static int selectedPosition;
    public static Object previewData;

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // The raw display width, not PreferenceManager's value rounded down to even.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Width of the project canvas for the chosen orientation (as SelectImageActivity sizes it). */
    public static int getCanvasWidth() {
        // Portrait is short side wide and long side high, landscape the reverse, and any other
        // value square. On a 1080 by 1920 display, portrait gives 1080 by 1920.
        String orientation = PreferenceManager.getOrientation();
        if (orientation.equals("portrait")) {
            return PreferenceManager.getShortSide();
        } else if (orientation.equals("landscape")) {
            return PreferenceManager.getLongSide();
        }
        return PreferenceManager.getSquareSize();
    }

    /** Height of the project canvas for the chosen orientation. */
    public static int getCanvasHeight() {
        String orientation = PreferenceManager.getOrientation();
        if (orientation.equals("portrait")) {
            return PreferenceManager.getLongSide();
        } else if (orientation.equals("landscape")) {
            return PreferenceManager.getShortSide();
        }
        return PreferenceManager.getSquareSize();
    }
}
