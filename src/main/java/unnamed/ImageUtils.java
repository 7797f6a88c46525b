/*
 * Pads a bitmap with a transparent border by copying its pixels into a larger ARGB_8888 bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * A new bitmap with a transparent border of padding px around src. Null in, null out.
     */
    public static Bitmap addPadding(Bitmap src, int padding) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // A new ARGB_8888 bitmap starts fully transparent. For example, 100x50 with padding 10
        // becomes 120x70, with the source pixels written at offset (10, 10).
        Bitmap result = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, padding, padding, width, height);
        return result;
    }
}
