/*
 * Binds each draft name with a thumbnail. Tapping a thumbnail opens that draft, and tapping a
 * row's delete button deletes the draft after a confirmation dialog. The list itself is the static
 * DraftFragment.drafts, while opening and deleting go through the draftStore instance. Both taps
 * first show the interstitial ad when one is loaded and run their action after it closes. Each
 * clickable view carries its row position as a tag, which onClick reads to index the list.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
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

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.utils.CustomTextView;

/**
 * Lists saved drafts by name from the static DraftFragment.drafts. Each row's thumbnail comes from
 * that draft's first frame file.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		View.OnClickListener {

	/**
	 * Instance used for openDraft and deleteDraft; the names themselves come from the static
	 * DraftFragment.drafts.
	 */
	DraftFragment draftStore;
	ImageLoader imageLoader;
	private Context context;
	/**
	 * Count taken when the adapter is built; animateIn uses it, and it is not updated after a
	 * deletion.
	 */
	int itemCount = 0;
	private static final Interpolator interpolator = new DecelerateInterpolator();
	private int lastAnimatedPosition = 0;
	private boolean animationDone = false;
	/**
	 * Replaced by setupAd after every ad close, so a listener set on the shown ad does not carry
	 * over to the next one.
	 */
	InterstitialAd interstitialAd;

	public VideoListAdapter(Context context, ImageLoader imageLoader,
			DraftFragment draft) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.draftStore = draft;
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
		return DraftFragment.drafts.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
		VideoViewHolder holder = (VideoViewHolder) h;
		bindItem(p, holder);

	}

	private void bindItem(final int p, final VideoViewHolder h) {
		// resetViewBeforeLoading clears the thumbnail before each load, so a recycled row does not
		// keep another draft's image. A failed load shows R.color.trans, and decoding is
		// downsampled by a power of two.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.color.trans)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer()).build();

		// Any exception while building the URL or starting the load is caught, and the title and
		// tags below are still set.
		try {
			String imgUrl = "file://"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ context.getResources()
							.getString(R.string.app_folder_name)
					+ "/"
					+ DraftFragment.drafts.get(p)
					+ "/frame_00001.jpg";
			imageLoader.displayImage(imgUrl,
					new ImageViewAware(h.thumbnail),
					displayImageOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

						}

						// The load is tied to the row's thumbnail, so the loader clears it first and
						// drops a load that the row was rebound from. This callback sets CENTER_CROP.
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							h.thumbnail.setImageBitmap(arg2);
							h.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

						}
					});

		} catch (Exception e) {
		}

		h.titleView.setText(DraftFragment.drafts.get(p));
		// Both the thumbnail and the delete button carry the position that onClick reads.
		h.thumbnail.setTag(p);
		h.deleteButton.setTag(p);
		// animateIn sees the previous highest position, since lastAnimatedPosition is raised only
		// after it. Rows therefore stop animating one bind after the last row is reached.
		animateIn(h);
		if (lastAnimatedPosition < p) {
			lastAnimatedPosition = p;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.adapter_video_list, parent, false);
		VideoViewHolder holder = null;

		holder = new VideoViewHolder(layout);
		holder.cardView = (CardView) layout.findViewById(R.id.card_view);
		holder.thumbnail = (ImageView) layout.findViewById(R.id.ivVideoThumb);
		holder.thumbnail.setOnClickListener(this);
		holder.titleView = (CustomTextView) layout
				.findViewById(R.id.tvVideoTitle);

		holder.deleteButton = (ImageButton) layout
				.findViewById(R.id.ivBtnDelete);
		holder.deleteButton.setOnClickListener(this);

		holder.shareButton = (ImageButton) layout.findViewById(R.id.ivBtnShare);
		holder.shareButton.setVisibility(View.GONE);

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// One view type for all rows, so onCreateViewHolder inflates the same layout each time.
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Both views wired to this listener carry an integer tag, so parsing works for either; the
		// value is the position at bind time.
		final int position = Integer.parseInt(String.valueOf(v.getTag()));
		switch (v.getId()) {

		case R.id.ivBtnDelete: {
			if (context != null) {
				// When interstitialAd.isLoaded() is true, the action waits for onAdClosed(), which also
				// calls setupAd() to get a fresh instance. Otherwise the action runs at once.
				if (interstitialAd.isLoaded()) {
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							setupAd();
							confirmDelete(v, position);
						}
					});
					interstitialAd.show();
				} else
					confirmDelete(v, position);

			}
		}
			break;
		// Same ad gate as deletion: with a loaded ad the draft opens from onAdClosed, otherwise at
		// once.
		case R.id.ivVideoThumb: {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						setupAd();
						draftStore.openDraft(DraftFragment.drafts.get(position));
					}
				});
				interstitialAd.show();
			} else
				draftStore.openDraft(DraftFragment.drafts.get(position));
			break;

		}
		}
	}

	/**
	 * On OK the draft is deleted through draftStore, removed from the static list, and every row
	 * is rebound; Cancel only dismisses the dialog.
	 */
	private void confirmDelete(final View v, final int position) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage("Are you sure to delete this draft?");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// deleteDraft gets the name before remove, since the name is read from the list by
				// position.
				draftStore.deleteDraft(DraftFragment.drafts.get(position));

				DraftFragment.drafts.remove(position);
				// Rebinding all rows resets their tags, so later taps carry the shifted positions.
				notifyDataSetChanged();

				// An emptied list is reported to DraftFragment through its static onDraftsEmpty.
				if (DraftFragment.drafts.size() == 0) {
					DraftFragment.onDraftsEmpty();
				}
				Toast.makeText(context, "Draft Deleted Successfully",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog d = alert.create();
		d.show();
		// These are applied after show(), so the dialog's own sizing on show does not override
		// them. A screen width of 720 or more gets a fixed 320dp dialog; narrower screens fill the
		// width less an 8dp margin, which horizontalMargin takes as a fraction of the width.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = d.getWindow();
		params.copyFrom(window.getAttributes());
		if (AppData.getScreenWidth() >= 720) {
			params.width = AppData.dpToPx(320);
		} else {
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The cast to float keeps the division from truncating to 0. If dpToPx(8) returns 16
			// on a screen 600 px wide, the margin is 16 / 600, about 0.027.
			params.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
		}
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	/**
	 * Scales the thumbnail from 0 to full size over 200 ms after a 500 ms delay, easing out, until
	 * animationDone is set.
	 */
	private void animateIn(VideoViewHolder holder) {
		if (!animationDone) {
			if (lastAnimatedPosition == (itemCount - 1)) {
				setAnimationDone(true);
			}
			holder.thumbnail.setScaleY(0);
			holder.thumbnail.setScaleX(0);
			holder.thumbnail.animate().scaleY(1).scaleX(1).setDuration(200)
					.setInterpolator(interpolator).setStartDelay(500).start();
		}
	}

	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		CardView cardView;
		ImageView thumbnail;
		CustomTextView titleView;
		ImageButton deleteButton;
		ImageButton shareButton;

		public VideoViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Once true, animateIn skips all later rows; animateIn sets it itself after the last row.
	 */
	public void setAnimationDone(boolean animationDone) {
		this.animationDone = animationDone;
	}
}
