/*
 * Shows the images held in AppData.selectedImages as draggable thumbnail tiles, lets the user
 * reorder, edit or delete them, and then either saves them as a numbered JPEG draft or writes them
 * as frames for the video maker. All three jobs use one FrameExporter chain, which loads one image
 * at a time, renders it with its ImageEditState (transform, colour values, strokes, texts) onto a
 * canvas-sized bitmap and then, depending on savingDraft and exportingVideo, saves it, exports it
 * or adds it as a tile. AppData.selectedImages and AppData.editStates are static parallel lists
 * indexed by grid position, and every tile's tag holds that index. Adding photos, going on to the
 * preview and deleting show a loaded interstitial ad first and continue from its close callback.
 */
package national.communication.marriagephotovideomaker.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.utils.CustomTextView;
import national.communication.marriagephotovideomaker.utils.DraggableGridView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.StickerTextView;
import unnamed.TextActionListener;
import unnamed.DrawingView;
import unnamed.ImageEditState;
import unnamed.StrokePath;
import unnamed.ExportSettings;
import unnamed.ImageDatabase;
import unnamed.RearrangeListener;
import unnamed.AdUtils;
import unnamed.AppData;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

/**
 * Only onTouch and the text-listener callbacks come from the interfaces. The text callbacks are
 * empty because the text views built here are only drawn into frames.
 */
public class SelectImageActivity extends Activity implements
		View.OnTouchListener, TextActionListener {

	/**
	 * Child i of the grid carries the Integer tag i. moveImage and deleteSelectedImage keep that
	 * true, so the tag parsed in onTouch indexes both AppData lists.
	 */
	public static DraggableGridView gridView;
	Toolbar toolbar;
	/**
	 * Static, and set again in onCreate, onResume and saveDraft. The FrameExporter constructor
	 * joins it with folderName to get storyFolder.
	 */
	private static String folderPath = null;
	CustomTextView titleText;
	ImageView addPhotoButton;
	InterstitialAd interstitialAd;
	AdView adView;
	FrameLayout templateLayout,
			containerLayout, viewLayout;
	RelativeLayout backButton, nextButton;

	ImageView matrixImage;

	/**
	 * Set by each FrameExporter constructor to the list size at that moment. The chain stops once
	 * currentIndex reaches it.
	 */
	int imageCount;
	Context context;

	Activity activity = this;
	/**
	 * Created in onResume and closed in onDestroy. moveImage and deleteSelectedImage write through
	 * it, so they depend on onResume having run.
	 */
	ImageDatabase database = null;
	/**
	 * deletePosition carries the index from confirmDelete to deleteSelectedImage, which may run
	 * later from the ad callback. frameCounter numbers output files: a draft starts at 1 and a
	 * video export at 0.
	 */
	int deletePosition = 0, frameCounter = 1;
	ImageLoader imageLoader = null;
	/**
	 * Read from the "instaidx" extra with a default of 0, and passed on to the album picker and
	 * the video maker. The back button offers the draft dialog only when it is 0.
	 */
	int instaIndex = 0;
	ProgressDialog progressDialog;
	/**
	 * drawRunnable checks savingDraft first, then exportingVideo. When neither is set, each
	 * rendered frame only becomes a thumbnail tile.
	 */
	boolean savingDraft = false, exportingVideo = false;
	/**
	 * Set by the FrameExporter constructor from the orientation preference. If the preference
	 * matches none of the three names, the old values stay.
	 */
	int canvasHeight = 0, canvasWidth = 0;

	View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// In the first branch the picker opens only from the listener's onAdClosed() callback, which
			// also reloads the interstitial. Otherwise it opens at once.
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitialAd();
						openAlbumPicker();
					}
				});
				interstitialAd.show();
			} else {
				openAlbumPicker();
			}
		}
	};
	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * Uses the same ad gate as the add button, but leads to startPreviewExport.
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitialAd();
						startPreviewExport();
					}
				});
				interstitialAd.show();
			} else {
				startPreviewExport();
			}
		}
	};

	/**
	 * currentIndex is the position the frame chain is working on. folderName comes from the
	 * "foldername" extra or from the draft dialog, and null means no named draft. storyFolder is
	 * the chain's output directory.
	 */
	int currentIndex = 0;
	String folderName = null;
	String storyFolder;

	/**
	 * The grid is emptied first because onActivityResult rebuilds the tiles for request 98 only
	 * when the grid has no children.
	 */
	private void openAlbumPicker() {
		if (gridView.getChildCount() > 0) {
			gridView.removeAllViews();
		}
		// Request code 98 is the one onActivityResult checks for the album picker's return.
		AlbumListActivity.startForResult(new int[2], this,
				98, instaIndex);
	}

	/**
	 * Needs at least two images. It writes each rendered image as a numbered JPEG into the
	 * temporary folder, and the last frame leads to VideoMakerActivity.
	 */
	private void startPreviewExport() {
		folderName = null;

		AppData.selectedPosition = -1;

		if (instaIndex != 11) {
			AppData.previewData = null;
		}

		// renderFrame reads editStates.get(position), so every image needs a state before the
		// chain starts.
		if (AppData.editStates.size() <= 0) {
			initFrameStates();
		}

		if (AppData.selectedImages.size() > 1) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Preparing Preview.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();

			if (imageLoader != null) {
				imageLoader.clearDiskCache();
				imageLoader.clearMemoryCache();
			}

			// The constructor sets storyFolder from folderPath and the null folderName. The
			// assignment below replaces it, so it has to come after construction.
			FrameExporter exporter = new FrameExporter();

			storyFolder = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_folder_name)
					+ "/QyzxcTmp";
			// Old frames are deleted first. Otherwise, if a run with 5 images is followed by one
			// with 3, the files 3.jpg and 4.jpg would stay and be picked up as extra frames.
			clearFolderImages(storyFolder);

			exportingVideo = true;
			// frameCounter rises only when a frame is written, so the files are 0.jpg, 1.jpg and
			// so on without gaps, even when an image fails to decode.
			frameCounter = 0;

			File cacheDir = new File(storyFolder);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			try {
				// An empty .nomedia file makes the Android media scanner skip the folder, so the
				// frames do not show up in galleries.
				File noMedia = new File(cacheDir, ".nomedia");
				noMedia.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only starts the chain. The remaining frames follow from image-loader and handler
			// callbacks after this method has returned.
			exporter.loadCurrentFrame();
		} else {
			Toast.makeText(context, "Select at Least 2 images",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plays a hint sequence in a loop: the hand zooms out, the centre zooms, the four side images
	 * shake, the centre zooms out again, and the hand starts again after a 2000 ms offset. The OK
	 * button only hides the hint layer.
	 */
	private void showHintAnimation() {
		final RelativeLayout rlHint = (RelativeLayout) findViewById(R.id.viewHint);
		rlHint.setVisibility(View.VISIBLE);
		final ImageView ivHand = (ImageView) findViewById(R.id.ivHandImage);
		final ImageView ivCenter = (ImageView) findViewById(R.id.ivCenter);
		final ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		final ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
		final ImageView ivTop = (ImageView) findViewById(R.id.ivTop);
		final ImageView ivBottom = (ImageView) findViewById(R.id.ivBottom);
		final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
		final Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_zoom);
		final Animation shakeLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_left);
		final Animation shakeTopAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_top);
		final Animation repeatZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
		// A separate Animation instance, set to 500 ms whatever the resource says, so that
		// changing it does not affect the hand's zoom-out.
		repeatZoomOutAnimation.setDuration(500);
		ivHand.startAnimation(zoomOutAnimation);
		zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivCenter.startAnimation(zoomAnimation);
			}
		});
		zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivLeft.startAnimation(shakeLeftAnimation);
				ivRight.startAnimation(shakeLeftAnimation);
				ivTop.startAnimation(shakeTopAnimation);
				ivBottom.startAnimation(shakeTopAnimation);
			}
		});
		// Only the left/right shake has a listener, so the cycle goes on from its end. The
		// top/bottom shake has no effect on the timing.
		shakeLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivCenter.startAnimation(repeatZoomOutAnimation);
			}
		});
		repeatZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The offset stays set on the shared animation, so every cycle after the first
				// waits 2000 ms before the hand starts.
				zoomOutAnimation.setStartOffset(2000);
				ivHand.startAnimation(zoomOutAnimation);
			}
		});
		ImageView ivBtnOKHint = (ImageView) findViewById(R.id.ivBtnOk);
		ivBtnOKHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlHint.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The order matters. The image loader, the views and the edit states must all exist before
	 * loadImageFrames starts the chain, which uses imageLoader, templateLayout, gridView and
	 * editStates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on during the long render chains. onDestroy clears the flag.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_select_image);

		context = this;
		initImageLoader();

		AppData.pageIndex = 0;

		if (getIntent() != null && getIntent().getExtras() != null) {
			folderName = getIntent().getStringExtra("foldername");
			instaIndex = getIntent().getIntExtra("instaidx", 0);
		}

		folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_folder_name);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		addPhotoButton = (ImageView) findViewById(R.id.ivBtnAddPhoto);
		addPhotoButton.setOnClickListener(addClickListener);

		initViews();
		initFrameStates();
		loadImageFrames();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A stored true means the hint was already shown. commit() writes the flag at once, so the
		// hint appears only the first time.
		boolean firstTime = preferences.getBoolean("firstTime", false);
		if (!firstTime) {
			showHintAnimation();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("firstTime", true);
			editor.commit();
		}

		loadBannerAd();
		// Loads the first interstitial. Every gated action loads a new one after its ad is closed.
		loadInterstitialAd();
	}

	private void initViews() {
		gridView = (DraggableGridView) findViewById(R.id.dragView);
		// Dragging a tile reports the old and new index, and moveImage updates the lists, the
		// database and the tags to match.
		gridView.setOnRearrangeListener(new RearrangeListener() {

			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				moveImage(oldIndex, newIndex);
			}
		});

		if (gridView.getChildCount() > 0) {
			gridView.removeAllViews();
		}

		titleText = (CustomTextView) findViewById(R.id.toolbar_title);
		updateTitle();

		backButton = (RelativeLayout) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backClickListener);

		nextButton = (RelativeLayout) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextClickListener);

		templateLayout = (FrameLayout) findViewById(R.id.fl_tmanager);
		containerLayout = (FrameLayout) findViewById(R.id.flcontainer);
		viewLayout = (FrameLayout) findViewById(R.id.fl_view);

		matrixImage = (ImageView) findViewById(R.id.iv_matrix);
	}

	void updateTitle() {
		// The title shows the current count, for example "(5)" after five images.
		// deleteSelectedImage calls this again so the count stays current.
		titleText.setPadding(AppData.dpToPx(16), 0, 0, 0);
		titleText.setText(getResources().getString(R.string.editphoto_title)
				+ " (" + AppData.selectedImages.size() + ")");
	}

	/**
	 * Corner hits are tested against the tile's width on both axes, so a square tile is assumed.
	 * With a padding of 64 px on a 300 px tile, a touch at (20, 250) opens the editor and one at
	 * (280, 250) asks to delete.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int padding = AppData.dpToPx(32);
		final int bSize = v.getWidth();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Bottom-left corner opens the editor, bottom-right corner asks to delete
		if (x < padding && y > (bSize - padding)) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					openEditor(Integer.parseInt(v.getTag().toString()));
					break;
			}
			// Returning true for every event in a corner consumes the gesture there, but only
			// ACTION_DOWN acts. Touches outside the corners return false and go on to other
			// handlers.
			return true;
		} else if (x > (bSize - padding) && y > (bSize - padding)) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					confirmDelete(Integer.parseInt(v.getTag().toString()));
					break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds the thumbnail tiles by running the chain with exportingVideo off. With an empty list
	 * it does nothing and shows no dialog.
	 */
	private void loadImageFrames() {
		updateTitle();

		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}

		if (AppData.selectedImages.size() > 0) {
			exportingVideo = false;
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading images...");
			progressDialog.setCancelable(false);
			progressDialog.show();

			FrameExporter exporter = new FrameExporter();
			exporter.loadCurrentFrame();
		}
	}

	/**
	 * setBackground needs API 16. The photo is the background and the frame drawable is drawn on
	 * top as the image, so a null bitmap gives a tile with only the frame.
	 */
	@TargetApi(16)
	private void addImageView(Bitmap bitmap, int index) {

		ImageView i = new ImageView(context);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setAdjustViewBounds(true);
		i.setBackground(new BitmapDrawable(getResources(), bitmap));

		i.setImageResource(R.drawable.drag_image_frame);
		i.setOnTouchListener(this);
		i.setTag(index);
		gridView.addView(i);
		gridView.invalidate();
	}

	/**
	 * Same as loadImageFrames without the title update. It is used after the editor returns, once
	 * the grid has been emptied.
	 */
	private void reloadImageFrames() {
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}

		if (AppData.selectedImages.size() > 0) {
			exportingVideo = false;
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading images.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();

			FrameExporter exporter = new FrameExporter();
			exporter.loadCurrentFrame();
		}
	}

	/**
	 * Shifts the images between the two positions by one place and drops the moved image into
	 * pos2. It keeps selectedImages, editStates, the stored positions and pick numbers and the
	 * child tags in step.
	 * Example: moving 4 to 1 sends items 3, 2, 1 to 4, 3, 2, and the old item 4 lands at 1.
	 */
	void moveImage(int pos1, int pos2) {
		if (pos1 == pos2) {
			return;
		}
		if (pos1 > pos2) {
			// The moved item and its state are kept aside in one-element lists before the loop
			// overwrites their slot.
			ArrayList<ExportSettings> slideList = new ArrayList<ExportSettings>();
			ArrayList<ImageEditState> framStates = new ArrayList<ImageEditState>();
			slideList.add(AppData.selectedImages.get(pos1));
			framStates.add(AppData.editStates.get(pos1));
			// Only the tags are renumbered here. The child views keep the order DraggableGridView
			// gave them.
			gridView.getChildAt(pos1).setTag(pos2);
			while (pos1 > pos2) {
				AppData.selectedImages.get(pos1 - 1).position = pos1;
				swapPick(slideList.get(0), AppData.selectedImages.get(pos1 - 1));
				// One database row is written for each shifted item, plus one for the moved item,
				// so moving 4 to 1 writes 4 rows.
				database.updatePosition(AppData.selectedImages.get(pos1 - 1).id,
						pos1, AppData.selectedImages.get(pos1 - 1).selectionIndex);
				AppData.selectedImages.set(pos1, AppData.selectedImages.get(pos1 - 1));
				AppData.editStates.set(pos1, AppData.editStates.get(pos1 - 1));
				gridView.getChildAt(pos1 - 1).setTag(pos1);
				pos1--;
			}
			slideList.get(0).position = pos2;
			database.updatePosition(slideList.get(0).id,
					pos2, slideList.get(0).selectionIndex);
			AppData.selectedImages.set(pos2, slideList.get(0));
			AppData.editStates.set(pos2, framStates.get(0));
		} else {
			ArrayList<ExportSettings> slideList = new ArrayList<ExportSettings>();
			ArrayList<ImageEditState> framStates = new ArrayList<ImageEditState>();
			slideList.add(AppData.selectedImages.get(pos1));
			framStates.add(AppData.editStates.get(pos1));
			gridView.getChildAt(pos1).setTag(pos2);
			while (pos1 < pos2) {
				AppData.selectedImages.get(pos1 + 1).position = pos1;
				swapPick(slideList.get(0), AppData.selectedImages.get(pos1 + 1));
				database.updatePosition(AppData.selectedImages.get(pos1 + 1).id,
						pos1, AppData.selectedImages.get(pos1 + 1).selectionIndex);
				AppData.selectedImages.set(pos1, AppData.selectedImages.get(pos1 + 1));
				AppData.editStates.set(pos1, AppData.editStates.get(pos1 + 1));
				gridView.getChildAt(pos1 + 1).setTag(pos1);
				pos1++;
			}
			slideList.get(0).position = pos2;
			database.updatePosition(slideList.get(0).id,
					pos2, slideList.get(0).selectionIndex);
			AppData.selectedImages.set(pos2, slideList.get(0));
			AppData.editStates.set(pos2, framStates.get(0));
		}
	}

	/**
	 * The pick numbers (selectionIndex) stay with the places, so the pickers' sort by pick number and
	 * the database reload keep the arrangement: each photo the moved one passes takes its pick
	 * number, and the moved one ends with the number of the place it lands on.
	 */
	private static void swapPick(ExportSettings moved, ExportSettings passed) {
		int pick = moved.selectionIndex;
		moved.selectionIndex = passed.selectionIndex;
		passed.selectionIndex = pick;
	}

	/**
	 * Request code 99 makes onActivityResult rebuild every tile, so edits made in the editor show
	 * up.
	 */
	public void openEditor(int position) {
		Intent i = new Intent(this, PhotoEditorActivity.class);
		i.putExtra("position", position);
		i.putExtra("viewsave", 0);
		startActivityForResult(i, 99);
	}

	public void confirmDelete(final int position) {
		// Kept in a field because deletion may happen only after the interstitial closes.
		deletePosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to delete this photo?");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadInterstitialAd();
							deleteSelectedImage();
						}
					});
					interstitialAd.show();
				} else {
					deleteSelectedImage();
				}
				// The dialog closes at once. When an ad is shown, deletion follows when the ad
				// closes.
				dialog.dismiss();
			}

		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});

		Dialog dialog = builder.create();
		// The window attributes are changed after show(). Screens at least 720 px wide get a fixed
		// 320 dp width. Narrower screens use full width with an 8 dp margin given as a fraction of
		// the screen width, so 16 px on a 480 px screen gives about 0.033.
		dialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());

		if (AppData.getScreenWidth() >= 720) {
			lp.width = AppData.dpToPx(320);
		} else {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Removes the entry from both parallel lists, the database and the grid, then renumbers the
	 * tags of the later tiles. Example: deleting index 2 of 5 gives the tiles formerly tagged 3
	 * and 4 the tags 2 and 3.
	 */
	public void deleteSelectedImage() {
		// The database row is deleted first, because its id is read from the list entry that is
		// removed next.
		database.delete(AppData.selectedImages.get(deletePosition).id);
		AppData.selectedImages.remove(deletePosition);
		AppData.editStates.remove(deletePosition);
		updateTitle();
		gridView.removeViewAt(deletePosition);
		gridView.invalidate();
		if (AppData.selectedImages.size() > 0) {
			int i = deletePosition;
			// The loop stops at the new size. The tile now at index i was at i+1 before, so it
			// gets tag i.
			while (i < AppData.selectedImages.size()) {
				gridView.getChildAt(i).setTag(i);
				i++;
			}
			gridView.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resCode, Intent data) {
		super.onActivityResult(requestCode, resCode, data);
		// This block runs only for the album picker (98) with a result other than RESULT_OK. It
		// rebuilds the tiles when openAlbumPicker left the grid empty, and adds default states for
		// any images beyond the existing states.
		if (resCode != RESULT_OK && requestCode != 99) {
			if (requestCode == 98) {
				if (gridView.getChildCount() <= 0) {
					loadImageFrames();
				}
				extendFrameStates();
			}
		}

		// Whatever the editor returned, every tile is rebuilt from the current states.
		if (requestCode == 99 && AppData.selectedImages.size() > 0) {
			gridView.removeAllViews();
			reloadImageFrames();
		}
	}

	@Override
	public void onBackPressed() {
		national.communication.marriagephotovideomaker.utils.PreferenceManager.setScreenState(2);

		// In selectMode 1 the back button never finishes the activity directly. It opens the draft
		// dialog when instaIndex is 0 and otherwise does nothing.
		if (AppData.selectMode == 1) {
			if (instaIndex == 0) {
				showSaveDraftDialog();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Asks for a draft name and checks it. The discard button returns to MainActivity without
	 * saving, and the save button hands over to saveDraft.
	 */
	private void showSaveDraftDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.drawable.screen_background_light);
		dialog.setContentView(R.layout.dialog_save_draft);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());

		if (AppData.getScreenWidth() >= 720) {
			lp.width = AppData.dpToPx(320);
		} else {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		final EditText draftName = (EditText) dialog
				.findViewById(R.id.edDraftName);

		if (folderName != null) {
			draftName.setText(folderName);
		} else {
			// With no folder name, the suggestion is "Draft_" followed by month, day, year and
			// time joined by underscores. The month abbreviation follows the default locale,
			// because no Locale is given.
			long timeInMilliseconds = System.currentTimeMillis();
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(timeInMilliseconds);
			String date = new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss")
					.format(mCalendar.getTime());
			draftName.setText("Draft_" + date);
		}

		draftName.requestFocus();
		// The name is focused and selected, and the keyboard is requested, so typing replaces the
		// suggestion.
		draftName.selectAll();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		CustomTextView discardButton = (CustomTextView) dialog
				.findViewById(R.id.tvDiscard);
		CustomTextView saveButton = (CustomTextView) dialog
				.findViewById(R.id.tvSave);
		discardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
				dialog.dismiss();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean validFolderInfo = false;

				// folderPath is static and could still be null here, so it is rebuilt before the
				// existence check.
				if (folderPath == null) {
					folderPath = Environment.getExternalStorageDirectory()
							.getPath()
							+ "/"
							+ getResources()
							.getString(R.string.app_folder_name);
				}

				folderName = draftName.getText().toString();
				if (folderName.equals("")) {
					Toast.makeText(activity, "Please Enter Story Name.",
							Toast.LENGTH_SHORT).show();
					draftName.setFocusable(true);
					draftName.setSelected(true);
					// After a rejected name folderName goes back to null, so a later draft or
					// export does not use it.
					folderName = null;
				} else {
					File storyFolder = new File(folderPath, folderName);
					// A name whose folder already exists under folderPath is refused. Only a new
					// folder name reaches saveDraft.
					if (storyFolder.exists()) {
						Toast.makeText(activity,
								"Story Name Already Exist.",
								Toast.LENGTH_SHORT).show();
						draftName.setFocusable(true);
						draftName.setSelected(true);
						folderName = null;
					} else {
						validFolderInfo = true;
					}
				}

				if (validFolderInfo) {
					saveDraft(dialog);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Needs at least two images. frameCounter starts at 1, so the frames become frame_00001.jpg
	 * onward and CoverSaveTask can copy frame_00001 as the cover.
	 */
	private void saveDraft(Dialog dialog) {
		int images = AppData.selectedImages.size();
		if (images == 0) {
			Toast.makeText(context, "Select At Least 1 Images.",
					Toast.LENGTH_SHORT).show();
		} else if (images == 1) {
			Toast.makeText(context, "Select At Least 2 Images.",
					Toast.LENGTH_SHORT).show();
		} else {
			savingDraft = true;
			frameCounter = 1;

			if (AppData.selectedImages.size() > 0) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Saving Draft.. ");
				progressDialog.setCancelable(false);
				progressDialog.show();

				// folderPath and folderName are set before the exporter is constructed, because
				// the constructor builds storyFolder from them.
				folderPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ getResources().getString(
						R.string.app_folder_name);

				File cacheDir;
				if (folderName == null) {
					cacheDir = new File(folderPath + "/tmp");
				} else {
					cacheDir = new File(folderPath + "/" + folderName);
				}
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				try {
					File noMedia = new File(cacheDir, ".nomedia");
					noMedia.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}

				FrameExporter exporter = new FrameExporter();
				exporter.loadCurrentFrame();
			}

			// Only the name dialog is closed. The progress dialog stays until finishAndGoHome.
			dialog.dismiss();
		}
	}

	/**
	 * Deletes the .jpg files directly inside the app folder, not in subfolders, and creates the
	 * folder if it is missing.
	 */
	private String prepareImageFolder() {
		String path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_folder_name);
		File cacheDir = new File(path);
		if (cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().endsWith(".jpg")) {
						f.delete();
					}
				}
			}
		}
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		return path;
	}

	private void initImageLoader() {
		if (imageLoader == null) {

			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
			// of loaded images. The memory cache holds only weak references.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(400))
					.build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCache(new WeakMemoryCache())
					.defaultDisplayImageOptions(options)
					.build();

			// ImageLoader is a process-wide singleton. The null check only guards within this
			// activity instance.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
	}

	/**
	 * Ends the draft flow. MainActivity is restarted on top of a cleared stack only when a draft
	 * name is set, and the activity finishes either way.
	 */
	public void finishAndGoHome() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}

		if (folderName != null) {
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

		finish();
	}

	/**
	 * Returns a power of two of at least 2. For an 8000×6000 image with a 1080×1080 request: the
	 * halves are 4000×3000, dividing by 2 gives 2000×1500, both above 1080, so the size becomes 4;
	 * dividing by 4 gives 1000, so the loop stops at 4 and the decode is 2000×1500. A 1000×800
	 * image still gets 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
											 int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 2;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double the sample size while both halved dimensions stay larger
			// than the requested ones
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Only files at the top level of the folder whose names end in .jpg or .png are removed.
	 */
	private void clearFolderImages(String path) {
		File cacheDir = new File(path);
		if (cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().endsWith(".jpg")
							|| f.getName().endsWith(".png")) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Runs one image at a time: loadCurrentFrame, then loadFrameImage (asynchronous), then
	 * renderFrame, then drawRunnable after 120 ms, then the mode step, which increments
	 * currentIndex and either loads the next image or finishes. frameBitmap and canvas belong to
	 * the current image only.
	 */
	public class FrameExporter {
		Bitmap frameBitmap;
		Runnable drawRunnable;
		Handler h;
		Canvas canvas;

		public FrameExporter() {
			h = new Handler();
			drawRunnable = new Runnable() {

				@Override
				public void run() {
					// Draws the overlay layer onto the frame, if this image gave one, then continues
					// with the current mode
					Bitmap overlay = captureOverlay(
							canvasWidth,
							canvasHeight);
					if (frameBitmap != null) {
						// canvas wraps frameBitmap, so the overlay ends up in the frame that the
						// mode step then writes or shows.
						canvas.drawBitmap(overlay, 0, 0, null);
					}

					// Drops any other pending post of this runnable, so each image gets exactly
					// one mode step.
					h.removeCallbacks(drawRunnable);

					if (savingDraft) {
						saveFrameJpg();
					} else if (exportingVideo) {
						exportVideoFrame();
					} else {
						advanceFrame();
					}
				}
			};

			imageCount = AppData.selectedImages.size();
			// currentIndex belongs to the activity, so each new exporter starts its chain from the
			// first image.
			currentIndex = 0;

			if (national.communication.marriagephotovideomaker.utils.PreferenceManager.getOrientation().equals("square")) {
				canvasWidth = national.communication.marriagephotovideomaker.utils.PreferenceManager.getSquareSize();
				canvasHeight = national.communication.marriagephotovideomaker.utils.PreferenceManager.getSquareSize();
			} else if (national.communication.marriagephotovideomaker.utils.PreferenceManager.getOrientation().equals("portrait")) {
				canvasWidth = national.communication.marriagephotovideomaker.utils.PreferenceManager.getShortSide();
				canvasHeight = national.communication.marriagephotovideomaker.utils.PreferenceManager.getLongSide();
			} else if (national.communication.marriagephotovideomaker.utils.PreferenceManager.getOrientation().equals("landscape")) {
				canvasWidth = national.communication.marriagephotovideomaker.utils.PreferenceManager.getLongSide();
				canvasHeight = national.communication.marriagephotovideomaker.utils.PreferenceManager.getShortSide();
			}

			// The overlay layouts are sized to the canvas, so that text and strokes captured from
			// templateLayout line up pixel for pixel with the rendered photo.
			templateLayout.setLayoutParams(new RelativeLayout.LayoutParams(canvasWidth, canvasHeight));
			containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					canvasWidth, canvasHeight));
			viewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					canvasWidth, canvasHeight));

			// startPreviewExport replaces this value after construction. saveDraft sets folderPath
			// and folderName beforehand, so the path it builds is the draft folder.
			storyFolder = folderPath + "/" + folderName;
		}

		void loadCurrentFrame() {
			loadFrameImage(currentIndex);
		}

		/**
		 * An image without a frame is skipped without using up a file number. Otherwise the frame
		 * is written at quality 100, for example frameCounter 3 gives frame_00003.jpg. Every path
		 * moves on, and after the last image CoverSaveTask runs.
		 */
		private void saveFrameJpg() {
			if (frameBitmap == null) {
				currentIndex++;
				if (currentIndex < imageCount) {
					loadCurrentFrame();
				} else {
					new CoverSaveTask().execute();
				}
			} else {
				File file = new File(
						storyFolder,
						"frame_"
								+ String.format(Locale.US, "%05d",
								frameCounter) + ".jpg");
				frameCounter++;

				FileOutputStream stream;
				try
				{
					stream = new FileOutputStream(file);

					try
					{
						frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.flush();
						stream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						stream.close();
						currentIndex++;
						if (currentIndex < imageCount)
						{
							loadCurrentFrame();
						}
						else
						{
							new CoverSaveTask().execute();
						}
						return;
					}
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
					currentIndex++;
					if (currentIndex < imageCount)
					{
						loadCurrentFrame();
					}
					else
					{
						new CoverSaveTask().execute();
					}
					return;
				}
				currentIndex++;
				if (currentIndex < imageCount) {
					loadCurrentFrame();
				} else {
					new CoverSaveTask().execute();
				}
			}
		}

		/**
		 * The same chain step as saveFrameJpg, but with plain counter names (0.jpg, 1.jpg, …).
		 * After the last image the progress dialog is closed and VideoMakerActivity is started
		 * with instaIndex. Each failure path reaches the same end.
		 */
		private void exportVideoFrame() {
			if (frameBitmap == null) {
				currentIndex++;
				if (currentIndex < imageCount) {
					loadCurrentFrame();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Intent i = new Intent(activity,
							VideoMakerActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("instaidx", instaIndex);
					startActivity(i);
				}
			} else {
				File file = new File(storyFolder, frameCounter + ".jpg");
				frameCounter++;

				FileOutputStream stream;
				try
				{
					stream = new FileOutputStream(file);

					try
					{
						frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.flush();
						stream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						stream.close();
						currentIndex++;
						if (currentIndex >= imageCount)
						{
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
							Intent i = new Intent(activity, VideoMakerActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("instaidx", instaIndex);
							startActivity(i);
						}
						else
						{
							loadCurrentFrame();
						}
						return;
					}
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
					currentIndex++;
					if (currentIndex < imageCount)
					{
						loadCurrentFrame();
						return;
					}
					else
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
						}
						Intent i = new Intent(activity, VideoMakerActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("instaidx", instaIndex);
						startActivity(i);
					}
					return;
				}

				currentIndex++;
				if (currentIndex < imageCount) {
					loadCurrentFrame();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Intent i = new Intent(activity,
							VideoMakerActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("instaidx", instaIndex);
					startActivity(i);
				}
			}
		}

		/**
		 * Thumbnail mode: each frame is added to the grid with its index as tag; an image that
		 * cannot be decoded gets an empty tile, so the tags still match the indexes. The progress
		 * dialog is closed after the last image.
		 */
		private void advanceFrame() {
			if (frameBitmap == null) {
				addImageView(null, currentIndex);
				currentIndex++;
				if (currentIndex < imageCount) {
					loadCurrentFrame();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			} else {
				addImageView(frameBitmap, currentIndex);
				currentIndex++;
				if (currentIndex < imageCount) {
					loadCurrentFrame();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}

		public void loadFrameImage(final int position) {
			String uri = AppData.selectedImages.get(position).filePath;
			if (AppData.selectedImages.get(position).isFile) {
				uri = "file://" + uri;
			}

			imageLoader.loadImage(uri, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					renderFrame(null, position);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
							  FailReason failReason) {
					renderFrame(null, position);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					renderFrame(bitmap, position);
				}
			});
		}

		public void renderFrame(Bitmap b, int position) {
			// Fallback decode, which runs when the loader gave no bitmap. It reads the bounds
			// first and then decodes again, subsampled by calculateInSampleSize.
			if (b == null) {
				if (AppData.selectedImages.get(position).isFile) {
					BitmapFactory.Options options;

					String imagePath = AppData.selectedImages.get(position).filePath;

					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, options);
					options.inSampleSize = calculateInSampleSize(options,
							canvasWidth, canvasHeight);
					options.inJustDecodeBounds = false;

					b = BitmapFactory.decodeFile(imagePath, options);
				} else {
					BitmapFactory.Options options;

					String imageUrl = AppData.selectedImages.get(position).filePath;

					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					try (InputStream in = getContentResolver()
							.openInputStream(Uri.parse(imageUrl))) {
						BitmapFactory.decodeStream(in, null, options);
					} catch (IOException e) {
						e.printStackTrace();
					}
					options.inSampleSize = calculateInSampleSize(options,
							canvasWidth, canvasHeight);
					options.inJustDecodeBounds = false;

					// A second stream is opened because the bounds pass has already read and
					// closed the first one.
					try (InputStream in = getContentResolver()
							.openInputStream(Uri.parse(imageUrl))) {
						b = BitmapFactory.decodeStream(in, null, options);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			matrixImage.setImageBitmap(b);

			// An image that cannot be decoded leaves no frame, so the previous one is not reused.
			frameBitmap = null;
			if (b != null) {
				Matrix matrix;
				// A missing transform gets a cover fit. For a 1080×1920 canvas and a 1000×1000
				// image the ratios are 1.08 and 1.92, so 1.92 is used. The image becomes 1920×1920
				// and is moved by (-420, 0), filling the canvas and cropping the sides.
				if (AppData.editStates.get(position).transform == null) {
					int bitmapWidth = b.getWidth(), bitmapHeight = b.getHeight();
					float heightRatio = (float) canvasWidth / bitmapWidth;
					float widthRatio = (float) canvasHeight / bitmapHeight;
					// Scale so the image covers the whole canvas
					if (heightRatio < widthRatio) {
						heightRatio = widthRatio;
					}
					matrix = new Matrix();
					matrix.postScale(heightRatio, heightRatio);
					matrix.postTranslate((int) (canvasWidth / 2 - bitmapWidth
							* heightRatio / 2), (int) (canvasHeight / 2 - bitmapHeight
							* heightRatio / 2));
					// The fit is stored as a copy, so later runs and the editor reuse this
					// transform instead of computing a new one.
					AppData.editStates.get(position).transform = new Matrix(matrix);
				} else {
					matrix = new Matrix(AppData.editStates.get(position).transform);
				}

				frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
						Bitmap.Config.ARGB_8888);
				frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
						Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(
						buildColorMatrix(position)));
				canvas = new Canvas(frameBitmap);
				canvas.drawBitmap(b, matrix, paint);

				// Removes the previous image's overlay views, so only this image's strokes and
				// texts are captured.
				if (templateLayout != null) {
					templateLayout.removeAllViews();
				}

				renderTextOverlays(position, canvasWidth, canvasHeight,
						AppData.editStates.get(position).strokes);
			}

			// Posted even when b is null, so the mode step still runs and the chain moves on.
			h.postDelayed(drawRunnable, 120);
		}

		/**
		 * The defaults in initFrameStates give the identity: brightness 0, contrast 0, saturation
		 * 256/256 = 1. contrast is divided by 100f, as in the photo editor.
		 */
		private ColorMatrix buildColorMatrix(int position) {
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.postConcat(brightnessMatrix(AppData.editStates.get(position).brightness));
			colorMatrix.postConcat(contrastMatrix(AppData.editStates.get(position).contrast / 100f));
			colorMatrix.postConcat(saturationMatrix(AppData.editStates.get(position).saturation));
			return colorMatrix;
		}

		/**
		 * Draws templateLayout's current view tree into a new transparent bitmap of the given
		 * size.
		 */
		private Bitmap captureOverlay(int width, int height) {
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			templateLayout.draw(canvas);
			return b;
		}

		private void renderTextOverlays(int position, int canvasWidth,
										int canvasHeight, ArrayList<StrokePath> strokes) {

			// The strokes may be null, as in default states. The drawing view comes first, so the
			// text layer added next is drawn on top of it.
			DrawingView drawingView = new DrawingView(context, 0,canvasWidth, canvasHeight);
			drawingView.setDrawingCacheEnabled(true);
			templateLayout.addView(drawingView);
			drawingView.setPathArr(strokes);


			FrameLayout textLayout = new FrameLayout(context);

			textLayout.setLayoutParams(new FrameLayout.LayoutParams(
					canvasWidth, canvasHeight));
			templateLayout.addView(textLayout);

			FrameLayout editTextLayout = textLayout;
			if (editTextLayout != null) {
				editTextLayout.removeAllViews();
				if (AppData.editStates.get(position).texts != null) {
					final int totalTextViews = AppData.editStates.get(position).texts
							.size();
					for (int iSt = 0; iSt < totalTextViews; iSt++) {
						StickerTextView textView;
						textView = new StickerTextView(context,
								"Some Text Here...");
						textView.setControlIcons(R.drawable.icon_resize,
								R.drawable.icon_delete,
								R.drawable.border_textview, AppData.dpToPx(24));
						textView.setTextString(AppData.editStates.get(position).texts.get(iSt).text);
						textView.setTextColor(AppData.editStates.get(position).texts.get(iSt).color);
						String fontName = AppData.editStates.get(position).texts.get(iSt).fontName;

						// An empty font name keeps the default font. A font that fails to load is
						// ignored, and the text is still drawn.
						if (!fontName.equals("")) {
							try {
								textView.setTextFontStyle(Typeface.createFromAsset(getAssets(), fontName), fontName);
							} catch (Exception e) {
							}
						}
						textView.setTextParams(AppData.editStates.get(position).texts.get(iSt).layoutParams, AppData.editStates.get(position).texts.get(iSt).rotation);
						editTextLayout.addView(textView);
						// The resize and delete icons are hidden, so only the text appears in the
						// captured overlay.
						textView.hideControls();
					}
				}
			}
		}

		/**
		 * Adds brightness to each colour channel's offset on the 0–255 scale, so 40 lifts every R,
		 * G and B value by 40 before clamping.
		 */
		public ColorMatrix brightnessMatrix(int brightness) {
			float a = 1;
			float b = brightness * a;

			float[] brightnessMatrix = {
					a, 0, 0, 0, b,
					0, a, 0, 0, b,
					0, 0, a, 0, b,
					0, 0, 0, 1, 0};

			return new ColorMatrix(brightnessMatrix);
		}

		/**
		 * Scales each channel by contrast+1 and shifts it so that mid-grey stays fixed. With 0.5
		 * the scale is 1.5 and the offset is -63.75, so 127.5 maps to 127.5×1.5-63.75 = 127.5.
		 */
		public ColorMatrix contrastMatrix(float contrast) {
			float a = contrast + 1;
			float b = -0.5f * (contrast + 1) + 0.5f;

			float[] contrastMatrix = {
					a, 0, 0, 0, b * 255,
					0, a, 0, 0, b * 255,
					0, 0, a, 0, b * 255,
					0, 0, 0, 1, 0};

			return new ColorMatrix(contrastMatrix);
		}

		public ColorMatrix saturationMatrix(int saturation) {
			// 256 maps to 1 (unchanged), 128 to 0.5, and 0 to greyscale.
			float f = saturation / 256f;

			ColorMatrix saturationMatrix = new ColorMatrix();
			saturationMatrix.setSaturation(f);

			return saturationMatrix;
		}

		/**
		 * Runs off the main thread after the last draft frame, then always calls finishAndGoHome.
		 * If the folder is missing, the null file makes the stream constructor throw, which is
		 * caught, and the task still returns true.
		 */
		class CoverSaveTask extends AsyncTask<Void, Void, Boolean> {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					File coverFolder = new File(storyFolder);
					File coverOutFile = null;
					if (coverFolder.exists()) {
						coverOutFile = new File(coverFolder, "frame_"
								+ String.format(Locale.US, "%05d", 0) + ".jpg");
					}

					FileOutputStream outCoverStream;
					try {
						outCoverStream = new FileOutputStream(
								coverOutFile);
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}

					try {
						// The first saved frame becomes the cover image
						Bitmap coverImage = BitmapFactory.decodeFile(storyFolder + "/frame_00001.jpg");
						coverImage.compress(Bitmap.CompressFormat.JPEG, 100,
								outCoverStream);

						outCoverStream.flush();
						outCoverStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						outCoverStream.close();
						return true;
					}

					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				finishAndGoHome();
			}
		}
	}

	/**
	 * Makes sure every selected image has a state. The defaults are no transform (renderFrame then
	 * computes a cover fit), no strokes, brightness 0, contrast 0 and saturation 256. Existing
	 * states are kept, so 3 states for 5 images gets 2 new ones, and extra states are never
	 * removed.
	 */
	void initFrameStates() {
		if (AppData.editStates.size() <= 0) {
			AppData.editStates = new ArrayList<ImageEditState>();
			int iSt = 0;
			while (iSt < AppData.selectedImages.size()) {
				ImageEditState state = new ImageEditState();
				state.transform = null;
				state.strokes = null;
				state.brightness = 0;
				state.contrast = 0;
				state.saturation = 256;
				AppData.editStates.add(state);
				iSt++;
			}
		} else {
			int iSt = AppData.editStates.size();
			while (iSt < AppData.selectedImages.size()) {
				ImageEditState state = new ImageEditState();
				state.transform = null;
				state.strokes = null;
				state.brightness = 0;
				state.contrast = 0;
				state.saturation = 256;
				AppData.editStates.add(state);
				iSt++;
			}
		}
	}

	/**
	 * Appends default states for images beyond the current count, with the same defaults as
	 * initFrameStates.
	 */
	void extendFrameStates() {
		int iSt = AppData.editStates.size();
		while (iSt < AppData.selectedImages.size()) {
			ImageEditState state = new ImageEditState();
			state.transform = null;
			state.strokes = null;
			state.brightness = 0;
			state.contrast = 0;
			state.saturation = 256;
			AppData.editStates.add(state);
			iSt++;
		}
	}

	@Override
	public void onTapListener(View view) {
	}

	@Override
	public void deleteSelectedText() {

	}

	@Override
	public void onTextEdited() {

	}

	@Override
	public boolean canEnlargeText(boolean enlarge) {
		return false;
	}

	@Override
	public void editSelectedText() {

	}

	@Override
	public void setSelectedTextParams(FrameLayout.LayoutParams layoutParams) {

	}

	@Override
	public void setSelectedTextView(StickerTextView stickerTextView) {

	}

	/**
	 * Creates a new instance every time and replaces the field. The listener is set just before
	 * each show.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(
				getApplicationContext());
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
	}

	private void loadBannerAd() {
		adView = (AdView) findViewById(R.id.mAdView);

		// Without a network the banner is hidden for the rest of this activity. No later retry is
		// made.
		if (AdUtils.isNetworkAvailable(getApplicationContext())) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}

		try {
			if (database == null) {
				// If opening fails, database stays null and the next onResume tries again.
				database = new ImageDatabase(
						getApplicationContext());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// AppData lists are static and start empty in a new process, so they are reloaded from the
		// database.
		if (AppData.selectedImages.size() <= 0) {
			new LoadDataTask().execute();
		}

		if (AppData.editStates.size() <= 0) {
			initFrameStates();
		}

		if (folderPath == null) {
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_folder_name);
		}

		prepareImageFolder();
	}

	/**
	 * Reloads the stored images in the background. On the main thread it continues with the
	 * thumbnails, or goes back to MainActivity when loading throws or AppData.selectedImages is
	 * still empty.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				database.loadImages();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Intent i = new Intent(SelectImageActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				if (AppData.selectedImages.size() > 0) {
					if (AppData.editStates.size() <= 0) {
						initFrameStates();
					}
					loadImageFrames();
				} else {
					Intent i = new Intent(SelectImageActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Close errors are ignored so that super.onDestroy() is still reached.
		if (database != null) {
			try {
				database.close();
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
}
