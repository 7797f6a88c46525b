/*
 * Static fields hold the app's settings for the life of the process, with static getters and
 * setters and nothing saved; counters and states start at zero and false. The sizes are final and
 * computed once from the system display metrics when the class loads, so they do not follow a
 * later change of the display. getInstance returns a shared object, but every member is static.
 */
package national.communication.marriagephotovideomaker.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * App settings held in static fields for the running process; no caller hands a Context, and no
 * value is needed after a restart. Sizes default to the display size rounded down to even.
 */
public class PreferenceManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PreferenceManager instance = new PreferenceManager();

    /**
     * The whole display's metrics, read without a Context.
     */
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    private static int actionBarSize;
    private static int imageCounter;
    private static int selectionIndex;
    private static int selectionState;
    private static boolean musicSelected;
    private static int primaryIndex;
    private static int secondaryIndex;
    private static int screenState;
    private static int editState;
    private static int themePosition;
    private static int musicPosition;
    /**
     * Fixed, so getOrientation always gives "square" and AppData's canvas sizes come from
     * getSquareSize.
     */
    private static final String orientation = "square";
    /**
     * Clearing the lowest bit rounds down to an even count: 1081 becomes 1080, and 1080 stays
     * 1080.
     */
    private static final int screenWidth = metrics.widthPixels & ~1;
    /**
     * The square, preview and short-side sizes all equal the even screen width.
     */
    private static final int squareSize = screenWidth;
    private static final int previewSize = screenWidth;
    private static final int shortSide = screenWidth;
    /**
     * The only size taken from the display height.
     */
    private static final int longSide = metrics.heightPixels & ~1;

    public static PreferenceManager getInstance() {
        return instance;
    }

    public static int getActionBarSize() {
        return actionBarSize;
    }

    public static void setActionBarSize(int size) {
        actionBarSize = size;
    }

    public static int getImageCounter() {
        return imageCounter;
    }

    public static void setImageCounter(int counter) {
        imageCounter = counter;
    }

    public static int getSelectionIndex() {
        return selectionIndex;
    }

    public static void setSelectionIndex(int index) {
        selectionIndex = index;
    }

    public static int getSelectionState() {
        return selectionState;
    }

    public static void setSelectionState(int state) {
        selectionState = state;
    }

    public static boolean isMusicSelected() {
        return musicSelected;
    }

    public static void setMusicSelected(boolean selected) {
        musicSelected = selected;
    }

    public static void setPrimaryIndex(int index) {
        primaryIndex = index;
    }

    public static void setSecondaryIndex(int index) {
        secondaryIndex = index;
    }

    public static void setScreenState(int state) {
        screenState = state;
    }

    public static void setEditState(int state) {
        editState = state;
    }

    public static void setThemePosition(int position) {
        themePosition = position;
    }

    public static void setMusicPosition(int position) {
        musicPosition = position;
    }

    public static String getOrientation() {
        return orientation;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getSquareSize() {
        return squareSize;
    }

    public static int getPreviewSize() {
        return previewSize;
    }

    public static int getShortSide() {
        return shortSide;
    }

    public static int getLongSide() {
        return longSide;
    }
}
