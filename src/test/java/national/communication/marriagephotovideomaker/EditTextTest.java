/*
 * Drives the text editing screen under Robolectric, opening it with the extra the photo editor
 * sends and checking its three buttons: clear empties the field, done finishes with RESULT_OK and
 * returns the text plus its longest line, and cancel finishes with RESULT_CANCELED and no result
 * intent.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import national.communication.marriagephotovideomaker.activity.EditTextActivity;

@RunWith(RobolectricTestRunner.class)
public class EditTextTest {

    /** Opened as PhotoEditorActivity.editSelectedText opens it. */
    static EditTextActivity open() {
        Intent in = new Intent().putExtra("stringtext", "Some Text Here...");
        // setup() runs create, start and resume, so the returned activity already shows the
        // "stringtext" extra in its field.
        return Robolectric.buildActivity(EditTextActivity.class, in).setup().get();
    }

    @Test
    public void doneReturnsTextAndLongestLineClearEmptiesCancelReturnsNothing() {
        EditTextActivity edit = open();
        EditText field = edit.findViewById(R.id.edText);
        assertEquals("Some Text Here...", field.getText().toString());
        // Clearing first makes the appended text the whole field, so the returned extras depend
        // only on it.
        edit.findViewById(R.id.btn_clear).performClick();
        assertEquals("", field.getText().toString());
        // "ab" has 2 characters while "cde" and "fgh" have 3 each, which gives the tie that the
        // later longest-line check relies on.
        field.append("ab\ncde\nfgh");
        edit.findViewById(R.id.btn_done).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals("ab\ncde\nfgh", result.getCharSequenceExtra("stringtext").toString());
        // the first of the equally long lines
        assertEquals("cde", result.getStringExtra("rectstring"));

        // A second activity is built because the first is already finishing after done.
        EditTextActivity cancelled = open();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
