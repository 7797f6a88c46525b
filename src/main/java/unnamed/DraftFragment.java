/*
 * Lists the draft projects stored in the app folder and opens or deletes them. onCreateView scans
 * the folder into the static drafts list before building a VideoListAdapter, which reads that
 * list. openDraft rebuilds AppData's selection and the ImageDatabase rows from a draft's frames,
 * then starts SelectImageActivity. deleteDraft removes the folder on disk. The static current
 * field lets onDraftsEmpty switch the empty view on without a reference to the fragment.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.MainActivity;
import national.communication.marriagephotovideomaker.activity.SelectImageActivity;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

/**
 * Two-column grid of saved drafts: the sub-folders of the app folder that hold frame_00001.jpg.
 * Built with the no-arg constructor, activity stays null and no list is built.
 */
@SuppressLint("ValidFragment")
public class DraftFragment extends Fragment {

    /**
     * Static and shared with VideoListAdapter. It is emptied and refilled on every onCreateView,
     * so it always reflects the latest folder scan.
     */
    public static ArrayList<String> drafts = new ArrayList<String>();

    /**
     * Set to the last fragment whose view was created. onDraftsEmpty reads it, so it must not be
     * called before any onCreateView.
     */
    private static DraftFragment current;

    Activity activity;
    ImageLoader imageLoader;

    RelativeLayout emptyView;
    RecyclerView recyclerView;

    public DraftFragment() {
    }

    public DraftFragment(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.noVideo);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        // Two columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false));
        current = this;

        if (activity != null) {
            // VideoListAdapter reads the count in its constructor, so the names come first.
            drafts.clear();
            File[] folders = getAppFolder().listFiles();
            if (folders != null) {
                // File sorts by path, so drafts appear in name order.
                Arrays.sort(folders);
                for (File folder : folders) {
                    // A folder counts as a draft only if frame_00001.jpg exists and is a regular
                    // file.
                    if (new File(folder, "frame_00001.jpg").isFile()) {
                        drafts.add(folder.getName());
                    }
                }
            }
            recyclerView.setAdapter(new VideoListAdapter(activity, imageLoader, this));
            // With at least one draft the list is shown; otherwise the empty view takes its place.
            if (drafts.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                onDraftsEmpty();
            }
        }
        return rootView;
    }

    /**
     * Uses activity, so it may only be called on a fragment built with the two-argument
     * constructor.
     */
    private File getAppFolder() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + activity.getResources().getString(R.string.app_folder_name));
    }

    /**
     * The frames of a draft are already edited, so they come back as plain files (isFile = true)
     * with fresh edit states, in frame order from frame_00001.jpg (frame_00000.jpg is the cover).
     * They are written to the database as the pickers write theirs, so that moves and the reload
     * after a restart act on the draft. Their pick numbers come from the pick counter, so later
     * picks come after them.
     */
    public void openDraft(String name) {
        AppData.selectedImages.clear();
        AppData.editStates.clear();
        ImageDatabase database = null;
        try {
            database = new ImageDatabase(activity.getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The five-digit zero padding makes name order the same as frame order, so frame_00002.jpg
        // sorts before frame_00010.jpg. The regex accepts exactly five digits.
        File[] frames = new File(getAppFolder(), name).listFiles();
        Arrays.sort(frames);
        int index = 0;
        for (File frame : frames) {
            if (frame.getName().matches("frame_\\d{5}\\.jpg") && !frame.getName().equals("frame_00000.jpg")) {
                ExportSettings image = new ExportSettings();
                image.id = PreferenceManager.getImageCounter();
                PreferenceManager.setImageCounter(image.id + 1);
                image.filePath = frame.getAbsolutePath();
                image.isFile = true;
                // position counts only matching frames, so frame_00001.jpg gets 0 and
                // frame_00002.jpg gets 1.
                image.position = index;
                image.selectionIndex = PreferenceManager.getSelectionIndex();
                PreferenceManager.setSelectionIndex(image.selectionIndex + 1);
                image.imageId = -1;
                image.edited = false;
                database.insert(image);
                AppData.selectedImages.add(image);
                index++;
            }
        }
        // The connection is closed only after every frame has been inserted.
        database.close();
        // selectMode is set to 1, and the folder name is passed as "foldername" with "instaidx" 0
        // for SelectImageActivity to read.
        AppData.selectMode = 1;
        Intent intent = new Intent(activity, SelectImageActivity.class);
        intent.putExtra("foldername", name);
        intent.putExtra("instaidx", 0);
        activity.startActivity(intent);
    }

    /** Deletes the draft's folder; the caller removes the name from drafts. */
    public void deleteDraft(String name) {
        MainActivity.deleteRecursive(new File(getAppFolder(), name));
    }

    /**
     * Static so that code without a reference to the fragment can call it. It acts on whichever
     * fragment is in current.
     */
    public static void onDraftsEmpty() {
        current.emptyView.setVisibility(View.VISIBLE);
        current.recyclerView.setVisibility(View.GONE);
    }
}
