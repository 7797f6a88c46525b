/*
 * Shows the photos of one album, picked by albumIndex from AppData.albums, in a three-column grid
 * fed by PhotoListAdapter. Context, loader and index arrive only through the three-argument
 * constructor. After the no-argument constructor the context is null, so the grid gets no adapter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;

public class AlbumGridFragment extends Fragment {
    Context context;
    ImageLoader imageLoader;
    int albumIndex;
    public static ArrayList<Object> items = new ArrayList<>();

    public AlbumGridFragment() {
    }

    //CONSTRUCTOR
    @SuppressLint("ValidFragment")
    public AlbumGridFragment(Context context, ImageLoader imageLoader, int albumIndex) {
        // Kept in fields because the view is built later, in onCreateView.
        this.context = context;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated against the container for layout parameters but not attached, since the
        // fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_all, container, false);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Set the layout manager to your recyclerview
        // 3 : Numbers of columns
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        // albumIndex must lie within AppData.albums or get() throws. An album with no photos
        // leaves the grid without an adapter.
        if (context != null && (AppData.albums.get(albumIndex).items.size() > 0)) {
            // The adapter is given the album index rather than the photo list.
            adapter = new PhotoListAdapter(context, imageLoader, albumIndex);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }

    PhotoListAdapter adapter;
    RecyclerView recyclerView;
}
