/*
 * Checks the audio picker opened with mindex 1. It must list the songs TestMedia places, return
 * the tapped song as a result and filter the list by a search query. setUp stores three songs in
 * two folders and keeps the activity and its list for both tests. titles() reads what the list
 * shows once the looper settles.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import national.communication.marriagephotovideomaker.activity.AudioSelectActivity;

/** The audio picker as the video maker's music menu opens it ("mindex" 1, for a result). */
@RunWith(RobolectricTestRunner.class)
public class AudioPickerTest {
    /**
     * The second song's file, whose path the result must carry.
     */
    private File firstDance;
    private AudioSelectActivity picker;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestMedia.host();
        TestMedia.song("Wedding", "Entrance.mp3");
        firstDance = TestMedia.song("Wedding", "First Dance.mp3");
        TestMedia.song("Party", "Party Mix.mp3");
        // Built with only the mindex extra; setup() takes it through resume before either test
        // touches it.
        picker = Robolectric.buildActivity(AudioSelectActivity.class, new Intent().putExtra("mindex", 1)).setup().get();
        list = picker.findViewById(R.id.rvAlubmPhotos);
    }

    @Test
    public void listsTheSongsAndReturnsThePickedOne() {
        // Titles are shown without the .mp3 extension, in this order across both folders.
        assertEquals(Arrays.asList("Entrance", "First Dance", "Party Mix"), titles());
        // Position 1 is First Dance, and clicking its grid cell must finish the picker with
        // RESULT_OK.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlGridCell).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(firstDance.getPath(), result.getStringExtra("audiopath"));
        assertEquals("First Dance", result.getStringExtra("audioname"));
    }

    @Test
    public void searchFiltersByTitleAndClearingShowsAllAgain() {
        Toolbar toolbar = picker.findViewById(R.id.maintoolbar);
        // Performing the search action expands the search view, whose text field the test types
        // into.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        EditText query = toolbar.findViewById(R.id.search_src_text);
        query.setText("dance");
        // Matching ignores case: dance finds First Dance and PARTY finds Party Mix.
        assertEquals(Arrays.asList("First Dance"), titles());
        query.setText("PARTY");
        assertEquals(Arrays.asList("Party Mix"), titles());
        query.setText("waltz");
        assertEquals(Arrays.asList(), titles());
        // Clearing the query brings back all three songs.
        query.setText("");
        assertEquals(3, titles().size());
    }

    private List<String> titles() {
        // Filtering may be posted, so 200 ms of looper time passes before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every adapter position must have a laid-out holder here, so the list is assumed to
            // fit on screen.
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvDisplayName);
            titles.add(name.getText().toString());
        }
        return titles;
    }
}
