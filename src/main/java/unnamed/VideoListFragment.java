/*
 * Lists the app's own videos from the external MediaStore, newest first, in a two-column grid
 * through CreationListAdapter. A video counts as the app's own when its path holds the app folder
 * name as a directory. onCreateView runs the query, copies the name, path and content URI of each
 * row into videos, fills AppData.videoOffsets and shows either the grid or an empty view; tapping
 * the empty view opens AlbumListActivity. The adapter receives this fragment, and deleteVideo
 * edits videos and refreshes that same adapter. Everything past inflation is skipped when context
 * is null, as after the no-argument constructor.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.AlbumListActivity;

@SuppressLint("ValidFragment")
public class VideoListFragment extends Fragment {

    //region VAR
    Context context;
    ImageLoader imageLoader;

    /**
     * Shown in place of the grid when no videos are listed.
     */
    RelativeLayout emptyView;
    //endregion

    public VideoListFragment() {
    }

    //CONSTRUCTOR
    public VideoListFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.noVideo);
        // The context must be an Activity.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null) {
                    // Passes the AppData canvas size as a two-element width, height array.
                    AlbumListActivity.start(new int[] {AppData.getCanvasWidth(), AppData.getCanvasHeight()}, (Activity) context, 0);
                }
            }
        });

        // Must run before the adapter is set, because it finds recyclerView.
        initViews(rootView);

        if (context != null) {
            //region CURSOR
            String[] columns = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED
            };

            String album = "_data like ? ";
            // The folder name between slashes makes the _data LIKE match any file inside a
            // directory of that name, at any depth.
            String album_name = "%/" + getResources().getString(R.string.app_folder_name) + "/%";

            // Newest first, by the date-taken column.
            String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Cursor imagecursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, album, new String[]{album_name}, orderBy);
            //endregion CURSOR

            AppData.videoOffsets.clear();

            int n = 0;
            for (int i = 0; i < imagecursor.getCount(); i++) {
                AppData.videoOffsets.add(n);
                if (n > imagecursor.getCount()) {
                    break;
                } else {
                    n = n + 10;
                }
            }

            if (imagecursor.getCount() > 0) {
                if (imagecursor.moveToFirst()) {
                    int i = 0;
                    do {
                        // The row's content URI, built by appending its _ID to the external video
                        // URI.
                        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,getVideoId(imagecursor) );
                        String DATA = getColumnString(imagecursor,MediaStore.Video.Media.DATA);
                        String DISPLAY_NAME = getColumnString(imagecursor,MediaStore.Video.Media.DISPLAY_NAME);
                        videos.add(new SelectedFile(DISPLAY_NAME, DATA, uri));
                        i++;
                    } while (imagecursor.moveToNext());
                }

                adapter = new CreationListAdapter(context, this.imageLoader, this);
                recyclerView.setAdapter(adapter);
                adapter.setVideos(videos);
                if (imagecursor.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Closed once its rows are copied into videos; later changes go through that list.
                imagecursor.close();

            } else {

                // With no rows, videos stays empty, so the empty view is shown and the grid
                // hidden.
                adapter = new CreationListAdapter(context, this.imageLoader, this);
                recyclerView.setAdapter(adapter);
                adapter.setVideos(videos);
                if (imagecursor.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                imagecursor.close();

            }
        }
        return rootView;
    }

    private String getVideoId(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        return String.valueOf(id);
    }

    private String getColumnString(Cursor cursor,String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Filled from the cursor in onCreateView and handed to the adapter; deleteVideo edits it in
     * place.
     */
    ArrayList<SelectedFile> videos = new ArrayList<>();

    private void initViews(View rootView) {
        // Set the layout manager to your recyclerview
        // 2 : Numbers of columns
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2, GridLayoutManager.VERTICAL, false));
    }

    CreationListAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Position i must be a valid index into videos, or remove throws. The method changes the
     * in-memory list and the adapter, then shows the empty view if nothing is left. The progress
     * dialog is shown and dismissed within this one call.
     */
    public void deleteVideo(int i) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Deleting Video....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        videos.remove(i);
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
        if (videos.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (context != null) {
            Toast.makeText(context, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
