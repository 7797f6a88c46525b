/*
 * Binds each entry of the list it is given to one inflated cell: the cover is loaded from the
 * entry's uri through the given ImageLoader, and the title is shown. The list is held by
 * reference, so any change to it shows up here once RecyclerView is told of the change.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.AlbumListActivity;

/**
 * One cell per gallery album: its cover image and its name. Item i lines up with AppData.albums[i],
 * so a tap opens the album by adapter position.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    AlbumListActivity activity;
    ImageLoader imageLoader;
    ArrayList<TrackInfo> albums;

    public AlbumAdapter(AlbumListActivity activity, ImageLoader imageLoader, ArrayList<TrackInfo> albums) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.albums = albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.adapter_album_list, parent, false);
        final AlbumViewHolder holder = new AlbumViewHolder(layout);
        // The listener is set once per holder and reads the position at click time, so it stays
        // correct after the holder is rebound to another item.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openBucket(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        TrackInfo album = albums.get(position);
        // A recycled holder reuses its ImageView, so each bind must start a fresh load for the
        // entry now shown.
        imageLoader.displayImage(album.uri.toString(), holder.cover);
        holder.name.setText(album.title);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder here, not on each bind.
            cover = (ImageView) itemView.findViewById(R.id.iv_album_cover);
            name = (TextView) itemView.findViewById(R.id.tv_album_name);
        }
    }
}
