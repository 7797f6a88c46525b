/*
 * Builds one pager page per entry of AppData.selectedImages. Each page shows the file named by its
 * position from a temporary folder on external storage, with the current filter applied and an
 * optional theme image decoded into a frame view. Every page is sized from the orientation
 * preference read in the constructor, and that size also drives the downsampling in
 * calculateSampleSize. Images go through the image loader first; if loading fails or is cancelled,
 * showImage decodes the file directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

public class PreviewPagerAdapter extends PagerAdapter {

	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	String folderPath;
	/**
	 * Page size in pixels; both stay 0 if the orientation preference is none of square, portrait
	 * or landscape.
	 */
	int itemWidth = 0;
	int itemHeight = 0;

	public PreviewPagerAdapter(Context context, ImageLoader loader) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = loader;
		if (imageLoader != null) {
			// Clears what this loader holds in memory and on disk, so a page file rewritten at the
			// same path is decoded again rather than served from the cache.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		if (PreferenceManager.getOrientation().equals("square")) {
			itemWidth = PreferenceManager.getSquareSize();
			itemHeight = PreferenceManager.getSquareSize();

		} else if (PreferenceManager.getOrientation().equals("portrait")) {

			itemWidth = PreferenceManager.getShortSide();
			itemHeight = PreferenceManager.getLongSide();

		} else if (PreferenceManager.getOrientation().equals("landscape")) {
			itemWidth = PreferenceManager.getLongSide();
			itemHeight = PreferenceManager.getShortSide();

		}

		folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/"
				+ context.getResources().getString(R.string.app_folder_name)
				+ "/QyzxcTmp";
	}

	@Override
	public int getCount() {
		return AppData.selectedImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((LinearLayout) object);
	}

	@Override
	public void destroyItem(ViewGroup container, final int position,
			Object object) {
		container.removeView((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View itemView = inflater.inflate(R.layout.adapter_custom_pager,
				container, false);

		final ImageView photo = (ImageView) itemView.findViewById(R.id.ivPhoto);
		FrameLayout parentView = (FrameLayout) itemView
				.findViewById(R.id.flGridCell);
		ImageView btnEditPhoto = (ImageView) itemView
				.findViewById(R.id.ivbtn_edit_photo);
		final ImageView framevieev = (ImageView) itemView
				.findViewById(R.id.ivframe);

		// The theme image is decoded twice per page: first only for its bounds, then at the sample
		// size those bounds give for the page size.
		if (AppData.themePath != null) {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(AppData.themePath
					.replace("file://", ""), o);

			o.inSampleSize = calculateSampleSize(o, itemWidth, itemHeight);
			o.inJustDecodeBounds = false;

			Bitmap new_src = BitmapFactory.decodeFile(AppData.themePath
					.replace("file://", ""), o);

			// A filterIndex of -1 means no filter; any other value is passed to
			// BitmapFilter.apply.
			if (AppData.filterIndex != -1) {
				new_src = new BitmapFilter(context, new_src).apply(AppData.filterIndex,
						false);
			}
			framevieev.setImageBitmap(new_src);

		}

		// position is captured per page, so each button opens the photo of its own page in
		// VideoMakerActivity.
		btnEditPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoMakerActivity activity = (VideoMakerActivity) context;
				activity.openPhotoEditor(position);
			}
		});

		loadImage("file://" + folderPath + "/" + position + ".jpg", photo,
				position);

		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				itemWidth, itemHeight);
		parentView.setLayoutParams(layoutParams);

		// The page is added to the container and returned as its key; isViewFromObject and
		// destroyItem treat that key as the page view itself.
		container.addView(itemView);

		return itemView;
	}

	/**
	 * Failure and cancellation both fall back to showImage with a null bitmap, which then decodes
	 * the file itself.
	 */
	void loadImage(final String url, final ImageView imageView,
			final int position) {
		imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showImage(null, url, imageView, position);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showImage(null, url, imageView, position);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				showImage(loadedImage, url, imageView, position);
			}
		});
	}

	void showImage(Bitmap bitmap, final String url, final ImageView imageView,
			final int position) {

		if (bitmap == null) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(
					url.replace("file://", ""), o);

			o.inSampleSize = calculateSampleSize(o, itemWidth, itemHeight);
			o.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(
					url.replace("file://", ""), o);
		}
		// The unfiltered bitmap is shown first and is replaced below when a filter is active.
		imageView.setImageBitmap(bitmap);

		if (AppData.filterIndex != -1) {
			Bitmap new_src = new BitmapFilter(context, bitmap).apply(AppData.filterIndex,
					false);
			imageView.setImageBitmap(new_src);
		}
	}

	/**
	 * Returns a power of two by which to shrink the decode. For a 4000 by 3000 image and a 1080 by
	 * 1080 page, the halves are 2000 and 1500. Since 1500 > 1080 and 2000 > 1080, the size becomes
	 * 2; then 750 is not above 1080, so 2 is returned and the image decodes at 2000 by 1500. An
	 * image already within both sizes gets 1.
	 */
	public int calculateSampleSize(BitmapFactory.Options options,
			int requiredWidth, int requiredHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > requiredHeight || width > requiredWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > requiredHeight
					&& (halfWidth / inSampleSize) > requiredWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

}
