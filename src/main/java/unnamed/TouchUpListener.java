package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls target.onTextEdited() on ACTION_UP only. Returning false leaves the event to the view's own
 * handling.
 */
class TouchUpListener implements View.OnTouchListener {
    TextActionListener target;
    public TouchUpListener(TextActionListener target) {
        this.target = target;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                target.onTextEdited();
                break;
        }
        return false;
    }
}
