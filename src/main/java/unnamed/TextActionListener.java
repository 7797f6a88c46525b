/*
 * Callbacks a StickerTextView makes into its host: a tap on a view, deleting or editing the
 * selected text, a finished edit, its layout params and itself, and canEnlargeText, which answers
 * a boolean for the given enlarge flag.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

/**
 * What a StickerTextView reports to the activity that hosts it (the Context it was built with).
 */
public interface TextActionListener {
    void onTapListener(View view);

    void deleteSelectedText();

    void onTextEdited();

    void editSelectedText();

    void setSelectedTextParams(FrameLayout.LayoutParams params);

    void setSelectedTextView(StickerTextView view);

    boolean canEnlargeText(boolean enlarge);
}
