/*
 * Shows a list of SelectedFile entries as cards and turns taps on them into actions. setVideos
 * hands in the list. bindHolder loads each thumbnail through the shared ImageLoader and writes the
 * row's position into the tags of its buttons, and onClick reads that tag back to find the entry.
 * Delete goes through confirmDelete, which removes the file and its content-resolver row and then
 * asks the VideoListFragment callback to drop the row. Opening starts ShareVideoActivity, and
 * share hands the path to CreationActivity. The interstitialAd field is replaced by loadAd after
 * every ad that is shown and closed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.CreationActivity;
import national.communication.marriagephotovideomaker.activity.ShareVideoActivity;
import national.communication.marriagephotovideomaker.utils.CustomTextView;
import national.communication.marriagephotovideomaker.utils.SquareRelativeLayout;

/**
 * List of saved videos. The adapter is the single click listener for the thumbnail, delete and
 * share buttons and tells them apart by view id. Deleting and opening show an interstitial ad
 * first when one is loaded. Sharing never does.
 */
public class CreationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
	/**
	 * Starts empty, so getItemCount is 0 and nothing binds until setVideos supplies a list.
	 */
	ArrayList<SelectedFile> videos = new ArrayList<SelectedFile>();
	ImageLoader imageLoader;
	int itemCount = 0;
	/**
	 * Receives deleteVideo(position) once a confirmed delete has gone through; the adapter never
	 * removes entries from videos itself.
	 */
	VideoListFragment callback;
	/**
	 * A new instance is built by each loadAd call, so the listener attached in onClick belongs to
	 * the ad that is about to be shown.
	 */
	InterstitialAd interstitialAd;
	private Context context;

	private int maxPosition = 0;
	
	/**
	 * The first ad request starts here, so an ad may already be loaded by the time of the first
	 * click. The context is used to inflate rows, build dialogs, start activities and, for share,
	 * as a CreationActivity.
	 */
	public CreationListAdapter(Context context, ImageLoader imageLoader, VideoListFragment callback) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.callback = callback;
		loadAd();
	}
	/**
	 * Building a new InterstitialAd instead of reloading the old one leaves the ad that was just
	 * closed alone. isLoaded stays false until this asynchronous request completes.
	 */
	private void loadAd()
	{
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	public void setVideos(ArrayList<SelectedFile> videos) {
		// Keeps the caller's list itself, not a copy. itemCount is a snapshot of its size at this
		// call.
		this.videos = videos;
		itemCount = getItemCount();
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return videos.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder(position, (VideoHolder) holder);
	}
	
	/**
	 * The bound position is captured in the listener and written into the tags, so each click acts
	 * on the entry that sat at this index when the row was bound.
	 */
	private void bindHolder(final int position, final VideoHolder holder) {
		Uri uri = videos.get(position).uri;
		
		// A failed load shows the transparent colour and the view is cleared before each load, so
		// a recycled row never keeps the previous video's frame. Power-of-two sampling keeps
		// decoded thumbnails small, and the 100 ms delay lets fast scrolling cancel loads before
		// they start.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.color.trans)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		// The load is tied to this holder's thumbnail, so the loader clears it first and drops a load
		// that the holder was rebound from. The listener then sets center crop.
		imageLoader.displayImage(uri.toString(), new ImageViewAware(holder.thumbView), options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// The bitmap is set again here so that the CENTER_CROP scale type applies to the
				// finished image.
				holder.thumbView.setImageBitmap(bitmap);
				holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

		String title = videos.get(position).name;
		// Set visible on every bind, so a recycled row is always shown whatever state it was left
		// in.
		holder.contentView.setVisibility(View.VISIBLE);
		// Every ".mp4" in the name is removed for display, not just a trailing one.
		holder.titleView.setText(title.replace(".mp4", ""));
		// All three clickable views carry the adapter position, which onClick parses back from the
		// tag.
		holder.thumbView.setTag(position);
		holder.deleteButton.setTag(position);
		holder.shareButton.setTag(position);
		
		// Tracks the highest position bound so far.
		if(maxPosition < position) maxPosition = position;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_video_list, parent, false);
		VideoHolder holder = new VideoHolder(view);
		holder.cardView = (CardView) view.findViewById(R.id.card_view);
		
		holder.thumbView = (ImageView) view.findViewById(R.id.ivVideoThumb);
        // Listeners are attached once per holder. Only the tags change on each bind, so a single
        // listener instance serves every row.
        holder.thumbView.setOnClickListener(this);
		holder.titleView = (CustomTextView) view.findViewById(R.id.tvVideoTitle);
		holder.contentView = (SquareRelativeLayout) view.findViewById(R.id.ll_contentView);
		holder.deleteButton = (ImageButton) view.findViewById(R.id.ivBtnDelete);
        holder.deleteButton.setOnClickListener(this);
		holder.shareButton = (ImageButton) view.findViewById(R.id.ivBtnShare);
        holder.shareButton.setOnClickListener(this);
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// There is only one view type, so every holder comes from onCreateViewHolder, and the
		// VideoHolder cast in onBindViewHolder always holds.
		return 0;
	}

    @Override
    public void onClick(final View view) {
        // The tag holds the Integer written in bindHolder. It is turned into text and parsed back
        // into an int, which is final so the ad and dialog callbacks can use it later.
        final int position = Integer.parseInt(String.valueOf(view.getTag()));
		switch (view.getId())
        {
            case R.id.ivBtnDelete:
                // When an ad is ready, the action is deferred to onAdClosed, so it runs only after
                // the user dismisses the ad. Otherwise the action runs at once.
                if(interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // A fresh ad is created and requested before deleting, so a later
                            // click can show another ad.
                            loadAd();
                    confirmDelete(view, position);
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    confirmDelete(view, position);
                }
                break;
            case R.id.ivBtnShare:
                // Sharing requires the context to be a CreationActivity; any other context makes
                // this cast throw.
                CreationActivity creationActivity = (CreationActivity)context;
                creationActivity.shareVideo(videos.get(position).path);
                break;
            case R.id.ivVideoThumb:
                if(interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadAd();
                            openVideo(position);
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    openVideo(position);
                }
                break;
        }
    }

    /**
     * The dialog's OK handler reads the entry at the given position only when it is pressed, not
     * when the dialog is built.
     */
    private void confirmDelete(final View view, final int position)
    {
        // With no context, no dialog appears and nothing is deleted.
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure to delete this video?");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The path names the file on disk, and the uri is the content-resolver entry
                    // that is removed along with it.
                    String videoPath = videos.get(position).path;
                    Uri videoUri = videos.get(position).uri;
                    File video = new File(videoPath);

                    // The content resolver entry is removed only when the file existed. A file that
                    // cannot be deleted keeps its row. Resolver failures are logged and ignored.
                    if (video.exists()) {
                        if (!video.delete()) {
                            Toast.makeText(context, "Video could not be deleted", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            return;
                        }
                        try {
                            context.getContentResolver().delete(videoUri, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The callback also runs when the file was already missing, so that row is
                    // removed too.
                    callback.deleteVideo(position);

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // What to do on Cancel
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The size is changed after show(), starting from a copy of the window's current
            // attributes so that the other fields are kept. For example, on a 600 px wide screen
            // at density 2, the margin is 16 / 600, about 0.027.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // Screens at least 720 px wide get a fixed 320 dp dialog width; narrower screens use
            // the full width less an 8 dp margin, which horizontalMargin takes as a fraction of it.
            if(AppData.getScreenWidth() >= 720) {
                layoutParams.width = AppData.dpToPx(320);
            } else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
            }
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }
    /**
     * Opens the player screen for the path at the given position; no ad logic lives here.
     */
    private void openVideo(int position) {
        String videoPath = videos.get(position).path;
        Intent intent = new Intent(context, ShareVideoActivity.class);
        // ShareVideoActivity receives the file path under "videourl" and "main" under
        // "fromactivity".
        intent.putExtra("videourl", videoPath);
        intent.putExtra("fromactivity", "main");
        context.startActivity(intent);
    }
	/**
	 * Plain references to the row's views, filled once in onCreateViewHolder and read in
	 * bindHolder.
	 */
	public static class VideoHolder extends RecyclerView.ViewHolder {
		CardView cardView;
		ImageView thumbView;
		CustomTextView titleView;
		SquareRelativeLayout contentView;
		ImageButton deleteButton;
		ImageButton shareButton;
		
		public VideoHolder(View itemView) {
			super(itemView);
		}
	}
}
