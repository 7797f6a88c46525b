/*
 * Pairs a sticker view with its list index. It holds no logic, and both fields are public and
 * mutable.
 */
package unnamed;

import national.communication.marriagephotovideomaker.sticker.SingleFingerView;

/**
 * A picture sticker placed in the video maker, and its index in VideoMakerActivity.stickerList.
 */
public class StickerItem {
    public SingleFingerView view;
    public int index;

    public StickerItem(SingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
