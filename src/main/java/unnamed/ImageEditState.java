package unnamed;

import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * Fields are public. strokes and texts stay null until assigned.
 */
public class ImageEditState {
    public int xOffset = 0, yOffset = 0;
    public Matrix transform = null;
    public int scale = 256;
    public ArrayList<StrokePath> strokes;
    public ArrayList<TextItem> texts = null;
}
