/*
 * Reads every source pixel into one int array, changes each pixel's red, green and blue by the
 * chosen formula, clamps them to 0..255, and writes the array into a new bitmap of the same size.
 * The filter is chosen per pixel inside the loop, and only the gradient and the vignette depend on
 * where the pixel is.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The video filters, by FilterMenu's index: 0 Original, 1 Grayscale, 2 Aamro, 3 Solarise,
 * 4 Gradient, 5 Posterise, 6 Rescale, 7 Exposure, 8 Vignette. apply returns a new ARGB_8888
 * bitmap and leaves the source untouched; alpha is kept, so overlays stay see-through. Any other
 * index gives an unchanged copy, and a null source gives null.
 */
public class BitmapFilter {

    private final Bitmap src;

    public BitmapFilter(Context context, Bitmap src) {
        this.src = src;
    }

    public Bitmap apply(int index, boolean thumbnail) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        // The buffer holds width times height ints, so a 1080 by 1080 frame needs about 4.7 MB on
        // top of the two bitmaps.
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        float cx = width / 2f;
        float cy = height / 2f;
        // Squared distance from the centre to a corner. The vignette factor therefore falls from
        // about 1 at the centre to about 0.2 at the corners.
        float maxDistance = cx * cx + cy * cy;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = pixels[i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                switch (index) {
                    case 1: {
                        // Grayscale: luma.
                        int l = (299 * r + 587 * g + 114 * b) / 1000;
                        r = l;
                        g = l;
                        b = l;
                        break;
                    }
                    case 2:
                        // Aamro: warmer, brighter, with lifted (faded) blacks.
                        r = (int) (r * 0.9f + 40);
                        g = (int) (g * 0.88f + 30);
                        b = (int) (b * 0.78f + 25);
                        break;
                    case 3:
                        // Solarise: dark values are inverted and stretched, bright ones stretched.
                        r = solarise(r);
                        g = solarise(g);
                        b = solarise(b);
                        break;
                    case 4: {
                        // Gradient: a pink to blue diagonal gradient blended over the picture.
                        float t = ((float) x / width + (float) y / height) / 2f;
                        r = (int) (r * 0.65f + (255 + (60 - 255) * t) * 0.35f);
                        g = (int) (g * 0.65f + (60 + (120 - 60) * t) * 0.35f);
                        b = (int) (b * 0.65f + (120 + (255 - 120) * t) * 0.35f);
                        break;
                    }
                    case 5:
                        // Posterise: four levels per channel, each the middle of its band.
                        r = (r / 64) * 64 + 32;
                        g = (g / 64) * 64 + 32;
                        b = (b / 64) * 64 + 32;
                        break;
                    case 6:
                        // Rescale: the range 0..255 is scaled into 40..215.
                        r = 40 + r * 175 / 255;
                        g = 40 + g * 175 / 255;
                        b = 40 + b * 175 / 255;
                        break;
                    case 7:
                        // Exposure: 1 - e^(-2.2 v), brightening the darks and mid tones.
                        r = exposure(r);
                        g = exposure(g);
                        b = exposure(b);
                        break;
                    case 8: {
                        // Vignette: darker toward the corners.
                        float dx = x + 0.5f - cx;
                        float dy = y + 0.5f - cy;
                        float f = 1f - 0.8f * (dx * dx + dy * dy) / maxDistance;
                        r = (int) (r * f);
                        g = (int) (g * f);
                        b = (int) (b * f);
                        break;
                    }
                    default:
                        break;
                }
                // The source's alpha byte is copied unchanged; only the colour channels are
                // clamped and packed back.
                pixels[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int solarise(int v) {
        return v < 128 ? 255 - 2 * v : 2 * v - 255;
    }

    private static int exposure(int v) {
        return (int) (255 * (1 - Math.exp(-2.2 * v / 255.0)));
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
