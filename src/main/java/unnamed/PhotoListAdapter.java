/*
 * Shows the photos of one album, AppData.albums at groupIndex, as a grid loaded through Universal
 * Image Loader, and toggles a photo's selection when its overlay is tapped. Selection lives in
 * each item's slot field, which both the bind and the toggle read to draw or clear the check mark.
 * A toggle also moves the static selectedCount, AppData.photoCount and the stored selection index,
 * then refreshes ImageListActivity's title. Cells scale in as they are first bound until the
 * animation is marked done.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.ImageListActivity;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		View.OnClickListener {

	private Context context;
	/**
	 * Snapshot of the item count taken in the constructor; animateIn compares against it, and it
	 * is not refreshed later.
	 */
	int itemCount = 0;
	int groupIndex = 0;
	int positionCount = 0;
	ImageLoader imageLoader;
	/**
	 * Static, so it is shared by every instance of this adapter.
	 */
	public static int selectedCount = 0;
	private static final Interpolator interpolator = new DecelerateInterpolator();
	/**
	 * Highest position bound so far; together with itemCount it decides when the scale-in
	 * animations stop.
	 */
	private int lastPosition = 0;
	private boolean animationDone = false;
	InterstitialAd interstitialAd;
	
	public PhotoListAdapter(Context context, ImageLoader imageLoader, int index) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.groupIndex = index;
		itemCount = getItemCount();
		setupAd();
	}

	private void setupAd() {
		interstitialAd = new InterstitialAd(context);

		interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

	}
	
	@Override
	public int getItemCount() {
		// An empty album list gives 0 without indexing; otherwise groupIndex must be a valid index
		// into AppData.albums.
		return AppData.albums.size() > 0 ? AppData.albums.get(groupIndex).items.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
		PhotoViewHolder holder = (PhotoViewHolder) h;
		if (getItemViewType(p) == 1) {
			bindPhoto(p, holder);
		} else if (getItemViewType(p) == 2) {
			bindPlaceholder(holder);
		}
	}

	private void bindPhoto(int p, PhotoViewHolder h) {
		// Options: a light placeholder while loading, memory and disk caching, rotation by EXIF
		// orientation, and RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
		imageLoader.displayImage(
				AppData.albums.get(groupIndex).items.get(p).uri
						.toString(),
				h.photo,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(android.R.drawable.screen_background_light)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build());
		
		// The overlay's tag is the holder itself, so toggleSelection can ask it for its current
		// position even after recycling.
		h.selectionView.setTag(h);
		// animateIn runs before lastPosition is raised, so it sees the previous highest. With 10
		// items bound in order, binding 9 still animates and then sets lastPosition to 9. The next
		// bind finds 9 equal to itemCount - 1, marks the animation done and animates once more;
		// later binds do not animate.
		animateIn(h);
		if (lastPosition < p) {
			lastPosition = p;
		}
		// slot of 0 or more means selected, and -1 means not selected. Both branches
		// reset the overlay, since a recycled holder may still show another photo's state.
		if (AppData.albums.get(groupIndex).items.get(p).slot >= 0) {
			h.selectionIcon.setImageResource(R.drawable.ic_done);
			// #66000000 is black with alpha 0x66, about 40% opacity, dimming the selected photo.
			h.selectionView.setBackgroundColor(Color.parseColor("#66000000"));

		} else {
			h.selectionIcon.setImageBitmap(null);
			h.selectionView.setBackgroundColor(Color.TRANSPARENT);
					
		}
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		PhotoViewHolder holder = null;
		View layout;
		switch (viewType) {
		case 1:
			layout = LayoutInflater.from(context).inflate(
					R.layout.adapter_photo_list, parent, false);
			holder = new PhotoViewHolder(layout);
			holder.frame = (FrameLayout) layout.findViewById(R.id.flGridCell);
			holder.photo = (ImageView) layout.findViewById(R.id.ivPhoto);
			holder.selectionView = (ImageView) layout
					.findViewById(R.id.ivSelection);
			// Only the selection overlay is wired to onClick.
			holder.selectionView.setOnClickListener(this);
			holder.selectionIcon = (ImageView) layout
					.findViewById(R.id.ivSelectionIcon);
			break;
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	private void bindPlaceholder(PhotoViewHolder h) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSelection: {
			toggleSelection(v);
		}
		}
	}

	private void toggleSelection(View v) {
		final PhotoViewHolder h = (PhotoViewHolder) v.getTag();
		// Deselecting sets -1 and lowers both the static count and AppData.photoCount before
		// the title refresh.
		if (AppData.albums.get(groupIndex).items.get(h.getPosition()).slot >= 0) {
			AppData.albums.get(groupIndex).items.get(h.getPosition()).slot = -1;
			selectedCount--;
			h.selectionIcon.setImageBitmap(null);
			h.selectionView.setBackgroundColor(Color.TRANSPARENT);
			AppData.photoCount--;
			// updateTitle is static on ImageListActivity and runs after photoCount changes, so the
			// title shows the new count.
			ImageListActivity.updateTitle();
		} else {
			// Orders come from one stored counter. Selecting with index 5 stores 5 and saves 6,
			// so orders follow tap sequence across albums and are not reused after deselecting.
			int x = PreferenceManager.getSelectionIndex();
			AppData.albums.get(groupIndex).items
					.get(h.getPosition()).slot = x;
			PreferenceManager.setSelectionIndex(x + 1);
			selectedCount++;
			h.selectionIcon.setImageResource(R.drawable.ic_done);
			h.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
			AppData.photoCount++;
			ImageListActivity.updateTitle();
		}
	}

	/**
	 * Scales the cell's frame from 0 to full size over 200 ms after a 500 ms delay, easing out.
	 */
	private void animateIn(PhotoViewHolder holder) {
		if (!animationDone) {
			if (lastPosition == (itemCount - 1)) {
				setAnimationDone(true);
			}
			holder.frame.setScaleY(0);
			holder.frame.setScaleX(0);
			holder.frame.animate().scaleY(1).scaleX(1).setDuration(200)
				.setInterpolator(interpolator).setStartDelay(500).start();
		}
	}

	public static class PhotoViewHolder extends RecyclerView.ViewHolder {
		FrameLayout frame;
		ImageView photo;
		ImageView selectionView;
		ImageView selectionIcon;

		public PhotoViewHolder(View itemView) {
			super(itemView);
		}
	}

	public void setAnimationDone(boolean animationDone) {
        this.animationDone = animationDone;
    }
}
