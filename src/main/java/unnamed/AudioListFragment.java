/*
 * Lists audio files from both the external and the internal MediaStore in a vertical list. Both
 * stores are queried with one selection, and the results are joined in a MergeCursor that is
 * handed to AudioListAdapter. Search text arrives as a local broadcast with action "searchmusic"
 * and the text in the "message" extra; each broadcast re-runs the query and swaps the adapter's
 * cursor. Queries go through managedQuery and startManagingCursor, so the context must be an
 * AudioSelectActivity. The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.AudioSelectActivity;

@SuppressLint("ValidFragment")
public class AudioListFragment extends Fragment{
    Context context;

    //CONSTRUCTOR
    public AudioListFragment(Context context) {
        this.context = context;
    }


    /**
     * The storage checks only warn; the list is still built in onCreateView.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the current sdcard state
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // if read only, pop up a toast
            Toast.makeText(context, getResources().getText(R.string.sdcard_readonly),
                    Toast.LENGTH_SHORT).show();
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            // if shared, pop up a toast
            Toast.makeText(context, getResources().getText(R.string.sdcard_shared),
                    Toast.LENGTH_SHORT).show();
        } else if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // if not mounted, pop up a toast
            Toast.makeText(context, getResources().getText(R.string.no_sdcard),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all, container, false);

        initViews(rootView);

        // Apply search
        LocalBroadcastManager.getInstance(context).
                registerReceiver(searchReceiver, new IntentFilter("searchmusic"));

        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        // Use a linear layout manager to display it as a list
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // An empty filter adds no title, artist or album condition.
        adapter = new AudioListAdapter(context,getAudioCursor(""));
        recyclerView.setAdapter(adapter);
    }

    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applySearch(intent.getStringExtra("message"));
        }
    };

    /**
     * Does nothing until initViews has created the adapter; the new cursor and its row count are
     * passed together.
     */
    private void applySearch(String filter) {
        if (adapter != null) {
            Cursor cursor = getAudioCursor(filter);
            adapter.swapCursor(cursor, cursor.getCount());
        }
    }

    /**
     * Both projections list the same columns in the same order, so rows from the two queries line
     * up in the MergeCursor; the last entry is the store's content URI wrapped in double quotes.
     */
    private static final String[] internalColumns = { MediaStore.Audio.Media._ID,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_ALARM,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_MUSIC, "\"" +
            MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "\""};

    private static final String[] externalColumns = { MediaStore.Audio.Media._ID,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_ALARM,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_MUSIC, "\"" +
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "\""};

    /**
     * managedQuery ties the cursor to the activity's lifecycle; rows come back in the store's
     * default sort order.
     */
    private Cursor queryInternalAudio(String selection, String selectionArgs[]) {
        return ((AudioSelectActivity) context).managedQuery(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, internalColumns,
                selection, selectionArgs,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    private Cursor queryExternalAudio(String selection, String selectionArgs[]) {
        return ((AudioSelectActivity) context).managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                externalColumns, selection, selectionArgs,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * Builds the selection and its arguments in step, one argument per ?, so the order of argList
     * must follow the placeholders. With matchAll false and two extensions e1 and e2, the
     * selection becomes "(((_data LIKE ?) OR (_data LIKE ?))) AND (_data NOT LIKE ?)" with the
     * arguments "%.e1", "%.e2" and "%espeak-data/scratch%".
     */
    Cursor getAudioCursor(String filter) {
        List<String> argList = new ArrayList<String>();
        String where;
        if (matchAll) {
            where = "(" + MediaStore.MediaColumns.DATA
                    + " LIKE ?)";
            argList.add("%");
        } else {
            where = "(";
            String extensions[] = AudioType.getSupportedExtensions();
            for (String extension : extensions) {
                argList.add("%." + extension);
                // The length check puts OR only between terms: after the opening "(" the length is
                // 1, so the first term gets none.
                if (where.length() > 1)
                    where = where + " OR ";
                where = where + "(" + MediaStore.MediaColumns.DATA
                        + " LIKE ?)";
            }
            where += ")";
            where = "(" + where + ") AND ("
                    + MediaStore.MediaColumns.DATA
                    + " NOT LIKE ?)";
            argList.add("%espeak-data/scratch%");
        }
        // A filter "love" adds "%love%" three times, once each for title, artist and album; these
        // are joined with OR and then joined to the path condition with AND.
        if (filter != null && filter.length() > 0) {
            String pat = "%" + filter + "%";
            where = "(" + where + " AND (("
                    + MediaStore.Audio.AudioColumns.TITLE
                    + " LIKE ?) OR ("+ MediaStore.Audio.AudioColumns.ARTIST
                    + " LIKE ?) OR (" + MediaStore.Audio.AudioColumns.ALBUM
                    + " LIKE ?)))";
            argList.add(pat);
            argList.add(pat);
            argList.add(pat);
        }
        String selectionArgs[] = argList
                .toArray(new String[argList.size()]);
        // External rows come first, then internal; both queries use the same selection and
        // arguments.
        Cursor c = new MergeCursor(new Cursor[] {
                queryExternalAudio(where, selectionArgs),
                queryInternalAudio(where, selectionArgs) });
        ((AudioSelectActivity) context).startManagingCursor(c);
        return c;
    }


    @Override
    public void onDestroy() {
        // Stop listening for updates
        LocalBroadcastManager.getInstance(context).unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    AudioListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Starts false; when true, a single LIKE "%" matches any path instead of the extension list.
     */
    private boolean matchAll;
}
