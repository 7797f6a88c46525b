/*
 * Holds one image's edit settings: brightness, contrast, saturation, transform matrix, drawn
 * strokes and text items.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.ArrayList;

public class ImageEditState {
    public int brightness = 0, contrast = 0;
    public Matrix transform = null;
    public int saturation = 256;
    public ArrayList<StrokePath> strokes;
    public ArrayList<TextItem> texts = null;
}
