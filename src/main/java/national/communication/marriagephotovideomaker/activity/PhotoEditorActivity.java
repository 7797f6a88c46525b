/*
 * Lets the user step through the selected photos one at a time and edit each one by panning,
 * pinching and rotating it, drawing strokes, adjusting colour and placing movable text. The shown
 * photo is edited through a working ImageEditState, while AppData.editStates keeps one stored
 * entry per photo. loadEditState copies an entry into the working state, and saveEditState writes
 * it back before a switch or exit. The draw, adjustment and text panels all inflate into one
 * container; their callbacks store results and call onBackPressed, which closes the open panel or
 * finishes the activity. When the viewsave extra is non-zero, switching or leaving first renders
 * the canvas to a JPEG, and the delayed write then carries out the action held in saveAction.
 */
package national.communication.marriagephotovideomaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.imagepicker.edit.IGridLines;
import national.communication.marriagephotovideomaker.utils.CustomTextView;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;
import national.communication.marriagephotovideomaker.utils.SizedFrameLayout;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdUtils;
import unnamed.AppData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.DrawMenu;
import unnamed.DrawingView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.ImageEditState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.InterstitialAd;
import unnamed.AdjustmentMenuController;
import unnamed.StickerTextView;
import unnamed.StrokePath;
import unnamed.TextActionListener;
import unnamed.TextItem;
import unnamed.TextMenu;

/**
 * Acts as touch listener for the photo ImageView and as TextActionListener for the text stickers,
 * so their tap, delete and edit events arrive in the methods near the end of the class.
 */
@SuppressLint("NewApi")
public class PhotoEditorActivity extends AppCompatActivity implements View.OnTouchListener, TextActionListener {
    /**
     * Replaced by every loadInterstitialAd call, which the click handlers make after each close,
     * so a listener set before show() belongs to that one instance.
     */
    InterstitialAd interstitialAd;
    AdView adView;
    FrameLayout textContainer;
    /**
     * Receives the DrawingView and then the text FrameLayout as children; captureAndSave renders
     * the whole container, so everything it holds ends up in the saved JPEG.
     */
    SizedFrameLayout canvasContainer;
    DrawingView drawingView;
    ImageView photoView;
    LinearLayout adjustmentButton;
    LinearLayout drawButton;
    LinearLayout textButton;
    RelativeLayout bottomView;
    RelativeLayout backButton;
    RelativeLayout nextButton;
    LinearLayout editMenu;
    LinearLayout inflateContainer;
    Toolbar toolbar;
    LinearLayout countView;
    ImageView nextPhotoView;
    ImageView prevPhotoView;
    CustomTextView pageCountText;
    /**
     * Working copy for the photo at currentIndex. Edits change this object and reach
     * AppData.editStates only through saveEditState.
     */
    ImageEditState editState;
    /**
     * Both are set from the screen width in bindViews, so the canvas is square. They are also the
     * target size for sampling and fitting the photo.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Read once in onCreate from the selected image list; it bounds navigation in showNextPhoto.
     */
    int photoCount;

    Activity activity = this;
    AdjustmentMenuController adjustmentTool = null;

    /**
     * Holds the two pointer coordinates (x0, x1, y0, y1) while a two-finger gesture is active and
     * is null otherwise; onTouch rotates only when it is non-null.
     */
    private float[] touchPoints = null;
    /**
     * Live transform of photoView; after every touch event it is also copied into
     * editState.transform.
     */
    private Matrix imageMatrix = new Matrix();
    /**
     * Pivot for pinch scaling, set when the second finger lands.
     */
    private PointF midPoint = new PointF();
    private float currentAngle = 0;
    /**
     * Angle of the pointer pair when the second finger went down. Each move rotates by the
     * difference from this value.
     */
    private float previousAngle = 0;
    /**
     * Finger spacing at the second finger's down event, used as the divisor for scale. For
     * example, 100 px at the start and 150 px now scale the image by 1.5 from savedMatrix.
     */
    private float startDistance = 1f;
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a pinch. It is set to 2 only when the fingers
     * start more than 10 px apart.
     */
    private int touchMode = 0;
    /**
     * Non-null only while the draw panel is open; onBackPressed checks draw, then adjustment, then
     * text to decide which panel to close.
     */
    DrawMenu drawTool = null;

    /**
     * Created during construction on the main thread, so runnables posted to it run back on the
     * main thread.
     */
    Handler handler = new Handler();

    View.OnClickListener adjustmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When isLoaded() returns true, the tool opens from onAdClosed() after show() runs, and a fresh
            // interstitial is requested. Otherwise the tool opens straight away.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        showAdjustmentTool();
                    }
                });
                interstitialAd.show();
            } else {
                showAdjustmentTool();
            }
        }
    };
    /**
     * Sends the toolbar back button through onBackPressed, so an open panel closes before the
     * activity finishes.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Hides the toolbar, counter and edit menu while the panel is open; onBackPressed shows them
     * again.
     */
    private void showAdjustmentTool() {
        toolbar.setVisibility(View.INVISIBLE);
        countView.setVisibility(View.INVISIBLE);
        editMenu.setVisibility(View.GONE);
        openAdjustmentTool();
    }

    /**
     * Opens the drawing panel at once, with no interstitial in front of it.
     */
    View.OnClickListener drawClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            toolbar.setVisibility(View.INVISIBLE);
            countView.setVisibility(View.INVISIBLE);
            editMenu.setVisibility(View.GONE);
            openDrawTool();
        }
    };
    /**
     * Uses the same ad-then-continue pattern as the adjustment button, here ending in saveAndExit.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        saveAndExit();
                    }
                });
                interstitialAd.show();
            } else {
                saveAndExit();
            }
        }
    };

    /**
     * In plain mode the state is stored and the activity ends. In save mode, saveAction 0 tells
     * saveBitmapToFile to store the state and leave once the JPEG is written.
     */
    private void saveAndExit() {
        if (viewSaveMode == 0) {
            saveEditState(currentIndex);
            onBackPressed();
        } else {
            saveAction = 0;
            captureAndSave();
        }
    }

    /**
     * In save mode the canvas is written first, and saveAction 2 makes the delayed save continue
     * to showNextPhoto. Otherwise the next photo shows straight away.
     */
    View.OnClickListener nextPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (viewSaveMode == 0) {
                showNextPhoto();
            } else {
                saveAction = 2;
                captureAndSave();
            }
        }
    };
    /**
     * Mirrors the next-photo handler, with saveAction 1 leading to showPreviousPhoto after the
     * write.
     */
    View.OnClickListener prevPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (viewSaveMode == 0) {
                showPreviousPhoto();
            } else {
                saveAction = 1;
                captureAndSave();
            }
        }
    };
    /**
     * Shows an interstitial first when one is loaded, then opens the text tool from onAdClosed.
     */
    View.OnClickListener textClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        showTextTool();
                    }
                });
                interstitialAd.show();
            } else {
                showTextTool();
            }
        }
    };

    /**
     * Each opening through the button adds a new default sticker to the text layer, so opening it
     * twice leaves two stickers.
     */
    private void showTextTool() {
        toolbar.setVisibility(View.INVISIBLE);
        countView.setVisibility(View.INVISIBLE);
        editMenu.setVisibility(View.GONE);
        openTextTool();
        addDefaultTextView();
    }

    /**
     * Index into both AppData.selectedImages and AppData.editStates for the shown photo. It starts
     * from the position extra and is returned in the result intent.
     */
    int currentIndex = 0;
    private ImageLoader imageLoader;
    private Matrix savedMatrix = new Matrix();
    private PointF startPoint = new PointF();

    /**
     * Builds the image loader once, with a weak memory cache, memory and disk caching, RGB_565
     * bitmaps (2 bytes per pixel) and a 400 ms fade-in. Later calls keep the existing loader.
     */
    private void initImageLoader() {
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                            .displayer(new FadeInBitmapDisplayer(400)).build()).build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Non-null only while the text panel is open.
     */
    TextMenu textTool = null;
    /**
     * Taken from the viewsave extra. 0 moves and exits without writing files; any other value
     * writes the canvas to a JPEG first.
     */
    int viewSaveMode = 0;
    /**
     * Follow-up for the delayed save: 1 goes to the previous photo, 2 to the next, and any other
     * value stores the state and leaves.
     */
    int saveAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        if (getIntent().getExtras() != null) {
            currentIndex = getIntent().getIntExtra("position", 0);
            viewSaveMode = getIntent().getIntExtra("viewsave", 0);
        }

        // The loader must be ready before loadCurrentPhoto calls displayImage.
        initImageLoader();

        // Views and the drawing and text layers must exist before any state is applied to them
        // below.
        bindViews();
        photoCount = AppData.selectedImages.size();
        // An empty list is first filled with defaults, so the photo loads and is fitted. States
        // are restored only when the list then holds entries.
        if (AppData.editStates.size() <= 0) {
            initEditStates();
        }
        if (AppData.editStates.size() > 0) {
            // editState must be loaded before loadCurrentPhoto, because showBitmap reads
            // editState.transform to decide whether to fit the photo.
            loadEditState(currentIndex);
            loadCurrentPhoto();
            applyDrawPaths();
            applyColorFilter();
            restoreTextViews();
        }
        updateCountText();

        // The banner and the first interstitial are requested only after the editor is set up.
        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Copies the stored entry instead of referencing it: the Matrix and the lists are new, though
     * the StrokePath and TextItem elements are shared. A null transform stays null so showBitmap
     * fits the photo, and null lists leave those fields as new ImageEditState creates them.
     */
    void loadEditState(int index) {
        editState = new ImageEditState();
        editState.transform = AppData.editStates.get(index).transform == null ? null : new Matrix(AppData.editStates.get(index).transform);
        editState.brightness = AppData.editStates.get(index).brightness;
        editState.contrast = AppData.editStates.get(index).contrast;
        editState.saturation = AppData.editStates.get(index).saturation;
        if (AppData.editStates.get(index).strokes != null) {
            editState.strokes = new ArrayList();
            editState.strokes.addAll(AppData.editStates.get(index).strokes);
        }
        if (AppData.editStates.get(index).texts != null) {
            editState.texts = new ArrayList();
            editState.texts.addAll(AppData.editStates.get(index).texts);
        }
    }

    void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        countView = (LinearLayout) findViewById(R.id.countView);
        backButton = (RelativeLayout) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (RelativeLayout) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);
        canvasContainer = (SizedFrameLayout) findViewById(R.id.fl_view);

        // The grid overlay takes the canvas size; the rect set below reaches 32 px past each edge.
        IGridLines iGridLines = (IGridLines) findViewById(R.id.gridlines);

        photoView = (ImageView) findViewById(R.id.iv_matrix);
        photoView.setOnTouchListener(this);

        prevPhotoView = (ImageView) findViewById(R.id.ivbtn_previous_photo);
        prevPhotoView.setOnClickListener(prevPhotoClickListener);

        nextPhotoView = (ImageView) findViewById(R.id.ivbtn_next_photo);
        nextPhotoView.setOnClickListener(nextPhotoClickListener);
        pageCountText = (CustomTextView) findViewById(R.id.tv_no_photos);

        viewWidth = PreferenceManager.getScreenWidth();
        viewHeight = PreferenceManager.getScreenWidth();
        FrameLayout.LayoutParams drawBoxLayout = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        canvasContainer.setLayoutParams(drawBoxLayout);
        iGridLines.setLayoutParams(drawBoxLayout);
        int padding = 32;
        // New LayoutParams have zero margins, so on a 1080 px wide screen the rect is (-32, -32,
        // 1112, 1112).
        RectF gridRegion = new RectF(drawBoxLayout.leftMargin - padding, drawBoxLayout.topMargin - padding, drawBoxLayout.width + padding, drawBoxLayout.height + padding);
        iGridLines.setGridRect(gridRegion);
        // The drawing layer is added before the text layer, so in the FrameLayout the text is
        // drawn above the strokes.
        createDrawingView(drawBoxLayout.width, drawBoxLayout.height);
        createTextContainer(drawBoxLayout.width, drawBoxLayout.height);
        bottomView = (RelativeLayout) findViewById(R.id.ll_bottom_view);

        editMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
        inflateContainer = (LinearLayout) findViewById(R.id.ll_inflate_view);

        textButton = (LinearLayout) findViewById(R.id.ivbtn_text);
        textButton.setOnClickListener(textClickListener);

        drawButton = (LinearLayout) findViewById(R.id.ivbtn_draw);
        drawButton.setOnClickListener(drawClickListener);

        adjustmentButton = (LinearLayout) findViewById(R.id.ivbtn_adjustment);
        adjustmentButton.setOnClickListener(adjustmentClickListener);
    }

    void loadCurrentPhoto() {
        String str = "";
        if (AppData.selectedImages.get(currentIndex).isFile) {
            str = "file://" + AppData.selectedImages.get(currentIndex).filePath;
        } else {
            str = AppData.selectedImages.get(currentIndex).filePath;
        }
        displayImage(str);
    }

    /**
     * Loading is asynchronous, so the fit in showBitmap happens after onCreate or a photo switch
     * has returned. Every callback except onLoadingStarted ends in showBitmap.
     */
    void displayImage(final String path) {

        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Both the FailReason callback and onLoadingCancelled() fall back to showBitmap with null, which
                // then decodes the image here.
                showBitmap(null, path);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                showBitmap(loadedImage, path);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showBitmap(null, path);
            }
        });
    }

    /**
     * With no loaded bitmap, this decodes the image itself in two passes: bounds only, then a
     * sampled decode sized to the canvas.
     */
    void showBitmap(Bitmap loadedImage, String path) {

        if (loadedImage == null) {
            if (AppData.selectedImages.get(currentIndex).isFile) {
                String filePath = AppData.selectedImages.get(currentIndex).filePath;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = calculateInSampleSize(options, viewWidth, viewHeight);
                options.inJustDecodeBounds = false;
                loadedImage = BitmapFactory.decodeFile(filePath, options);
            } else {
                String filePath = AppData.selectedImages.get(currentIndex).filePath;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The content stream is opened twice because the bounds pass consumes it.
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(filePath))) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                options.inSampleSize = calculateInSampleSize(options, viewWidth, viewHeight);
                options.inJustDecodeBounds = false;
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(filePath))) {
                    loadedImage = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        photoView.setImageBitmap(loadedImage);
        // A null transform means the photo has no stored position yet, so it is scaled to cover
        // the square canvas and centred.
        if (editState.transform == null) {
            Drawable d = photoView.getDrawable();

            int imageWidth = d.getIntrinsicWidth();
            int imageHeight = d.getIntrinsicHeight();
            float widthScale = (float) viewWidth / (float) imageWidth;
            float heightScale = (float) viewHeight / (float) imageHeight;

            // The larger of the two scales covers the whole canvas and crops the other axis. For
            // example, a 1080 px canvas and a 2000x1000 image give scales 0.54 and 1.08. Using
            // 1.08 yields 2160x1080, translated by (-540, 0).
            float totalScale = (widthScale >= heightScale) ? widthScale : heightScale;
            Matrix temp = new Matrix();
            temp.postScale(totalScale, totalScale);
            temp.postTranslate((int) (viewWidth / 2 - (imageWidth * totalScale) / 2.0f),
                    (int) (viewHeight / 2 - (imageHeight * totalScale) / 2.0f));
            // Stored in editState, so saving the photo or coming back to it reuses this fit
            // instead of recomputing it.
            editState.transform = new Matrix(temp);
            imageMatrix = new Matrix(editState.transform);
            photoView.setImageMatrix(imageMatrix);

        } else {
            imageMatrix = new Matrix(editState.transform);
            photoView.setImageMatrix(imageMatrix);
        }

    }

    /**
     * Shows a 1-based position; index 2 of 5 photos reads "3 of 5".
     */
    void updateCountText() {
        pageCountText.setText(new StringBuilder(String.valueOf(currentIndex + 1)).append(" of ").append(photoCount).toString());
    }

    /**
     * Renders the canvas container with all its layers into an ARGB bitmap at canvas size. The
     * file write runs 100 ms later on the handler.
     */
    void captureAndSave() {
        Bitmap temp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        canvasContainer.draw(canvas);
        handler.postDelayed(new SaveBitmapRunnable(temp), 100);
    }

    /**
     * Writes the JPEG at quality 100, named with the index plus .jpg, in a fixed subfolder of the
     * app folder on external storage. Exceptions are only printed, and the action in saveAction
     * runs either way.
     */
    void saveBitmapToFile(int index, Bitmap bitmap) {
        try {
            FileOutputStream stream = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath()
                    + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp", index + ".jpg"));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // continue with the action that requested the save
        if (saveAction == 1) {
            showPreviousPhoto();
        } else if (saveAction == 2) {
            showNextPhoto();
        } else {
            saveEditState(currentIndex);
            onBackPressed();
        }
    }

    /**
     * Carries the rendered bitmap to the delayed write; currentIndex is read when the runnable
     * runs.
     */
    class SaveBitmapRunnable implements Runnable {

        Bitmap bitmap;

        SaveBitmapRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Drops any other pending run of this same runnable before writing.
            handler.removeCallbacks(this);
            saveBitmapToFile(currentIndex, bitmap);
        }

    }

    /**
     * Request code 12 comes from editSelectedText. The new text and the longest line are read from
     * static fields of EditTextActivity. If the text comes back empty, onBackPressed's text branch
     * removes the selected sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 12 && selectedTextView != null) {
                selectedTextView.updateText(EditTextActivity.editedText, EditTextActivity.longestLine);
                if (selectedTextView.getTextString().equals("")) {
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Puts the DrawingView in state 1 before inflating the draw panel; closeDrawTool sets it back
     * to 0.
     */
    void openDrawTool() {
        setDrawViewState(1);
        drawTool = new DrawMenu(this, drawingView, currentIndex);
        inflateContainer.addView(drawTool.createView());
        inflateContainer.setVisibility(View.VISIBLE);
    }

    void closeDrawTool() {
        setDrawViewState(0);
        inflateContainer.removeAllViews();
        drawTool = null;
    }

    /**
     * Seeds the panel with the current values, so it starts where the last adjustment left off.
     */
    void openAdjustmentTool() {
        adjustmentTool = new AdjustmentMenuController(this);
        adjustmentTool.setValues(editState.brightness, editState.contrast, editState.saturation);
        inflateContainer.addView(adjustmentTool.createMenuView());
        inflateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the panel view and clearing the field makes onBackPressed skip this branch on its
     * next call.
     */
    void closeAdjustmentTool() {
        inflateContainer.removeAllViews();
        adjustmentTool = null;
    }

    void openTextTool() {
        textTool = new TextMenu(this);
        inflateContainer.addView(textTool.createView());
        inflateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same as closeAdjustmentTool but for the text panel. The selected sticker is handled in
     * onBackPressed before this runs.
     */
    void closeTextTool() {
        inflateContainer.removeAllViews();
        textTool = null;
    }

    /**
     * Decrements first and undoes it at the start: from index 0 the index goes to -1 and is reset
     * to 0, with nothing saved or loaded. Otherwise the photo being left (currentIndex + 1) is
     * saved before the new state loads. Then the image, strokes, filter and text are reapplied.
     */
    void showPreviousPhoto() {
        currentIndex--;
        if (currentIndex >= 0) {
            saveEditState(currentIndex + 1);
            loadEditState(currentIndex);
            String temp = "";
            if (AppData.selectedImages.get(currentIndex).isFile) {
                temp = "file://" + AppData.selectedImages.get(currentIndex).filePath;
            } else {
                temp = AppData.selectedImages.get(currentIndex).filePath;
            }
            displayImage(temp);
            updateCountText();
            applyDrawPaths();
            applyColorFilter();
            restoreTextViews();

        } else {
            currentIndex = 0;
        }
    }

    /**
     * Mirrors showPreviousPhoto. From the last photo the index is clamped back to photoCount - 1,
     * with nothing saved or loaded.
     */
    void showNextPhoto() {
        currentIndex++;
        if (currentIndex < photoCount) {
            saveEditState(currentIndex - 1);
            loadEditState(currentIndex);
            String temp = "";
            if (AppData.selectedImages.get(currentIndex).isFile) {
                temp = "file://" + AppData.selectedImages.get(currentIndex).filePath;
            } else {
                temp = AppData.selectedImages.get(currentIndex).filePath;
            }
            displayImage(temp);
            updateCountText();
            applyDrawPaths();
            applyColorFilter();
            restoreTextViews();
        } else {
            currentIndex = photoCount - 1;
        }
    }

    /**
     * Clears the drawing layer before giving it the stored strokes, so strokes from the previous
     * photo do not carry over.
     */
    private void applyDrawPaths() {
        if (drawingView != null) {
            drawingView.clear();
            drawingView.setPathArr(editState.strokes);
        }
    }

    private void applyColorFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // The order matters: brightness is added first, contrast then scales around mid-grey, and
        // saturation comes last. contrast / 100f turns the slider's 0 to 100 into 0 to 1.
        colorMatrix.postConcat(brightnessMatrix(editState.brightness));
        colorMatrix.postConcat(contrastMatrix(editState.contrast / 100f));
        colorMatrix.postConcat(saturationMatrix(editState.saturation));
        photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Rebuilds one sticker for each stored TextItem. An empty font name keeps the default
     * typeface, and a font that fails to load is skipped without stopping the loop.
     * selectedTextView is cleared so that no restored sticker counts as selected.
     */
    private void restoreTextViews() {
        if (textContainer != null) {
            textContainer.removeAllViews();
            if (editState.texts != null) {
                int count = editState.texts.size();
                StickerTextView temp = null;
                for (int i = 0; i < count; i++) {
                    selectedTextView = null;
                    temp = new StickerTextView(this, "Some Text Here...");
                    int margin = AppData.dpToPx(24);
                    temp.setControlIcons(R.drawable.icon_resize, R.drawable.icon_delete, R.drawable.border_textview, margin);
                    temp.setTextString(editState.texts.get(i).text);
                    temp.setTextColor(editState.texts.get(i).color);
                    String style = editState.texts.get(i).fontName;
                    if (!style.equals("")) {
                        try {
                            temp.setTextFontStyle(Typeface.createFromAsset(getAssets(), style), style);
                        } catch (Exception e1) {
                        }
                    }
                    temp.setTextParams(editState.texts.get(i).layoutParams, editState.texts.get(i).rotation);
                    textContainer.addView(temp);
                    selectedTextView = null;
                    temp.hideControls();
                }
            }
        }
    }

    /**
     * Writes the working state into the AppData entry at index. Text is read from the live
     * stickers rather than from editState.texts, so stickers added or moved since the last
     * saveTextViews are still stored. Null strokes leave the stored list as it was.
     */
    private void saveEditState(int index) {
        AppData.editStates.get(index).transform = new Matrix(editState.transform);
        if (editState.strokes != null) {
            AppData.editStates.get(index).strokes = new ArrayList();
            AppData.editStates.get(index).strokes.addAll(editState.strokes);
        }
        AppData.editStates.get(index).brightness = editState.brightness;
        AppData.editStates.get(index).contrast = editState.contrast;
        AppData.editStates.get(index).saturation = editState.saturation;
        if (textContainer != null) {
            int count = textContainer.getChildCount();
            AppData.editStates.get(index).texts = new ArrayList();
            for (int i = 0; i < count; i++) {
                StickerTextView temp = (StickerTextView) textContainer.getChildAt(i);
                TextItem item = new TextItem();
                item.layoutParams = temp.getTextParams();
                item.rotation = temp.getTextRotation();
                item.color = temp.getTextColor();
                item.text = temp.getTextString();
                item.fontName = temp.getTextFontStyle();
                AppData.editStates.get(index).texts.add(item);
            }
        }
    }

    /**
     * Previews a filter on the photo without storing it. onBackPressed later reapplies editState's
     * values, which replaces this preview unless setColorValues stored new ones first.
     */
    public void setColorMatrix(ColorMatrix colorMatrix) {
        photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Copies the strokes, keeping the old ones when given null, then closes the draw panel; the
     * draw branch of onBackPressed redraws them.
     */
    public void setDrawPaths(ArrayList<StrokePath> pathArr) {
        if (pathArr != null) {
            editState.strokes = new ArrayList();
            editState.strokes.addAll(pathArr);
        }
        onBackPressed();
    }

    /**
     * The values land in ImageEditState's brightness, contrast and saturation. applyColorFilter
     * reads them back the same way.
     */
    public void setColorValues(int brightness, int contrast, int saturation) {
        editState.brightness = brightness;
        editState.contrast = contrast;
        editState.saturation = saturation;
        onBackPressed();
    }

    /**
     * Snapshots every sticker into editState.texts, then closes the text panel.
     */
    public void saveTextViews() {
        if (textContainer != null) {
            int count = textContainer.getChildCount();
            editState.texts = new ArrayList();
            for (int i = 0; i < count; i++) {
                StickerTextView temp = (StickerTextView) textContainer.getChildAt(i);
                TextItem item = new TextItem();
                item.layoutParams = temp.getTextParams();
                item.rotation = temp.getTextRotation();
                item.color = temp.getTextColor();
                item.text = temp.getTextString();
                item.fontName = temp.getTextFontStyle();
                editState.texts.add(item);
            }
        }
        onBackPressed();
    }

    /**
     * Closes whichever panel is open, checked in the order draw, adjustment, text. With none open,
     * it returns the position and finishes. setDrawPaths, setColorValues, saveTextViews and
     * saveAndExit all depend on this.
     */
    @Override
    public void onBackPressed() {
        if (drawTool != null) {
            toolbar.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            closeDrawTool();
            editMenu.setVisibility(View.VISIBLE);
            applyDrawPaths();
        } else if (adjustmentTool != null) {
            toolbar.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            closeAdjustmentTool();
            editMenu.setVisibility(View.VISIBLE);
            applyColorFilter();
        } else if (textTool != null) {
            toolbar.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            // A sticker left with empty text is removed; any other selected sticker just loses its
            // controls.
            if (selectedTextView != null) {
                if (selectedTextView.getTextString().equals("")) {
                    textContainer.removeView(selectedTextView);
                    selectedTextView = null;
                } else {
                    selectedTextView.hideControls();
                    selectedTextView = null;
                }
            }
            closeTextTool();
            editMenu.setVisibility(View.VISIBLE);
        } else {
            // The position extra tells the caller which photo was shown last.
            Intent data = new Intent();
            data.putExtra("position", currentIndex);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Starts the layer in state 0, the same state closeDrawTool sets; openDrawTool switches it to
     * 1.
     */
    private void createDrawingView(int viewWidth, int viewHeight) {
        drawingView = new DrawingView(this, 0, viewWidth, viewHeight);
        drawingView.setDrawingCacheEnabled(true);
        canvasContainer.addView(drawingView);
        setDrawViewState(0);
    }

    private void setDrawViewState(int state) {
        if (drawingView != null) {
            drawingView.setViewState(state);
        }
    }

    /**
     * For example, a 4000x3000 image with a 1080x1080 target gives halves of 2000 and 1500. At 1
     * both exceed 1080, so it doubles to 2, where 750 no longer does, and 2 is returned. Images
     * within the target return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Always returns true so the ImageView receives the whole gesture. Every event, up included,
     * ends by applying imageMatrix and copying it into editState.transform.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Drag offsets are applied to this snapshot rather than accumulated, so each move
                // sets the total offset from where the touch started.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                touchPoints = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distanceBetweenPointers(event);
                // Below 10 px the fingers count as too close to pinch, and touchMode keeps its
                // previous value.
                if (startDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    midpoint(midPoint, event);
                    touchMode = 2;
                }
                // Recorded even when no pinch started; its non-null value is what allows rotation
                // during moves.
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                previousAngle = angleBetweenPointers(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                touchPoints = null;
                break;
            case MotionEvent.ACTION_MOVE:

                // Scale is reset from savedMatrix on each move, so it stays the ratio to the
                // starting spacing.
                if (touchMode == 2) {
                    float distance = distanceBetweenPointers(event);
                    if (distance > 10f) {
                        imageMatrix.set(savedMatrix);
                        float matScale = distance / startDistance;
                        imageMatrix.postScale(matScale, matScale, midPoint.x, midPoint.y);
                    }
                    // Rotation needs exactly two pointers. The pivot is estimated from the matrix
                    // translation plus half the view size times the x scale entry.
                    if (touchPoints != null && event.getPointerCount() == 2) {
                        currentAngle = angleBetweenPointers(event);
                        float diffAngle = currentAngle - previousAngle;
                        float[] temp = new float[9];
                        imageMatrix.getValues(temp);
                        float tx = temp[Matrix.MTRANS_X];
                        float ty = temp[Matrix.MTRANS_Y];

                        float sx = temp[Matrix.MSCALE_X];
                        imageMatrix.postRotate(diffAngle, tx + view.getWidth() / 2 * sx, ty + sx * (view.getHeight() / 2));
                        // This break skips the drag translation below.
                        break;
                    }
                }
                // otherwise the gesture drags the image
                imageMatrix.set(savedMatrix);
                imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                break;
        }
        view.setImageMatrix(imageMatrix);
        editState.transform = new Matrix(imageMatrix);
        return true;
    }

    private float distanceBetweenPointers(MotionEvent event) {
        float tempX = event.getX(0) - event.getX(1);
        float tempY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(tempX * tempX + tempY * tempY);
    }

    private void midpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);

    }

    /**
     * Returns degrees from atan2, in the range -180 to 180.
     */
    private float angleBetweenPointers(MotionEvent event) {
        float tempX = event.getX(0) - event.getX(1);
        float tempY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(tempY, tempX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Adds the value to the red, green and blue offsets and leaves alpha alone. A value of 20 adds
     * 20 on the 0 to 255 scale, and 0 leaves colours unchanged.
     */
    public ColorMatrix brightnessMatrix(int value) {
        float x = value * 1;
        return new ColorMatrix(new float[]{1, 0, 0, 0, x, 0, 1, 0, 0, x, 0, 0, 1, 0, x, 0, 0, 0, 1, 0});
    }

    /**
     * Scales each colour channel by contrastValue + 1 and offsets it so mid-grey stays fixed. For
     * example, 0.5 gives scale 1.5 and offset -63.75, and 127.5 * 1.5 - 63.75 = 127.5. A value of
     * 0 gives the identity.
     */
    public ColorMatrix contrastMatrix(float contrastValue) {
        float contrast = contrastValue + 1;
        float translate = (-.5f * contrast + .5f) * 255.f;
        return new ColorMatrix(new float[]{contrast, 0, 0, 0, translate, 0, contrast, 0, 0, translate, 0, 0, contrast, 0, translate, 0, 0, 0, 1,
                0});
    }

    /**
     * Divides by 256, so the default 256 gives saturation 1 (unchanged), 128 gives half and 0
     * gives greyscale.
     */
    public ColorMatrix saturationMatrix(int s) {
        float scale = (((float) s / 256f));
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(scale);
        return saturationMatrix;
    }

    /**
     * Full-canvas layer for the text stickers; saveEditState, saveTextViews and restoreTextViews
     * cast each of its children to StickerTextView.
     */
    private void createTextContainer(int viewWidth, int viewHeight) {
        textContainer = new FrameLayout(this);
        textContainer.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
        canvasContainer.addView(textContainer);
    }

    /**
     * Adds a sticker with placeholder text and control icons, without selecting it.
     */
    private void addDefaultTextView() {
        StickerTextView temp = new StickerTextView(this, "Some Text Here...");
        int margin = AppData.dpToPx(24);
        temp.setControlIcons(R.drawable.icon_resize, R.drawable.icon_delete, R.drawable.border_textview, margin);

        textContainer.addView(temp);
    }

    /**
     * Acts on the selected sticker only; with none selected it does nothing.
     */
    public void setTextColor(int color) {
        if (selectedTextView != null) {
            selectedTextView.setTextColor(color);
        }
    }

    public void setTextTypeface(Typeface tf, String fontName) {
        if (selectedTextView != null) {
            selectedTextView.setTextFontStyle(tf, fontName);
        }
    }

    /**
     * The sticker that the text panel and editor act on; null when none is selected.
     */
    StickerTextView selectedTextView = null;

    /**
     * Ignored while the draw or adjustment panel is open. The tapped view is cast as sitting two
     * levels inside its StickerTextView. The inner Runnable is called directly rather than posted,
     * so other stickers lose their controls at once. A tap also opens the text panel if it is
     * closed.
     */
    @Override
    public void onTapListener(View view) {
        if (drawTool == null && adjustmentTool == null) {
            StickerTextView temp = (StickerTextView) view.getParent().getParent();
            if (temp != selectedTextView) {
                selectedTextView = temp;
                selectedTextView.showControls(R.drawable.border_textview);
                (new Runnable() {

                    @Override
                    public void run() {
                        int count = textContainer.getChildCount();
                        for (int i = 0; i < count; i++) {
                            StickerTextView temp = (StickerTextView) textContainer.getChildAt(i);
                            if (temp != selectedTextView) {
                                temp.hideControls();
                            }
                        }
                    }

                }).run();

            }
            if (textTool == null) {
                editMenu.setVisibility(View.GONE);
                openTextTool();
            }
        }
    }

    /**
     * Removing the selected sticker also closes the text panel if it is open.
     */
    @Override
    public void deleteSelectedText() {
        if (selectedTextView != null) {
            textContainer.removeView(selectedTextView);
            selectedTextView = null;
            if (textTool != null) {
                editMenu.setVisibility(View.VISIBLE);
                closeTextTool();
            }
        }
    }

    @Override
    public void onTextEdited() {

    }

    /**
     * Sends the selected text, or an empty string when none is selected, to EditTextActivity with
     * request code 12, which onActivityResult handles.
     */
    @Override
    public void editSelectedText() {
        Intent in = new Intent(this, EditTextActivity.class);
        String temp = "";
        if (selectedTextView != null) {
            temp = selectedTextView.getTextString();
        }

        in.putExtra("stringtext", temp);
        startActivityForResult(in, 12);
    }

    @Override
    public void setSelectedTextParams(FrameLayout.LayoutParams params) {
        if (selectedTextView != null) {
            selectedTextView.setLayoutParamsExistView(params);
        }
    }

    @Override
    public void setSelectedTextView(StickerTextView temp) {
        selectedTextView = temp;
    }

    /**
     * Replaces the shared list with identity defaults: brightness 0, contrast 0 (scale 1),
     * saturation 256 (scale 1) and a null transform, so showBitmap fits each photo on its first
     * view.
     */
    void initEditStates() {
        AppData.editStates = new ArrayList();
        int max = AppData.selectedImages.size();
        for (int i = 0; i < max; i++) {
            ImageEditState editState = new ImageEditState();
            editState.transform = null;
            editState.strokes = null;
            editState.brightness = 0;
            editState.contrast = 0;
            editState.saturation = 256;

            AppData.editStates.add(editState);
        }

    }

    /**
     * Allows enlarging only while the selected text size is below 24; 23.5 allows it and 24 does
     * not.
     */
    @Override
    public boolean canEnlargeText(boolean enlarge) {
        return !(selectedTextView.getTextSize() >= 24.0f);
    }

    /**
     * Builds a new interstitial each time and starts loading it; the click handlers check
     * isLoaded() to decide whether to show it.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Hides the banner when no network is available, so no empty ad slot takes space.
     */
    private void loadBannerAd() {
        adView = (AdView) findViewById(R.id.mAdView);
        if (AdUtils.isNetworkAvailable(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the banner with the activity; onResume resumes it and onDestroy destroys it.
     */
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
        // Recreates default states if the shared list is null or empty.
        if (AppData.editStates == null || AppData.editStates.size() <= 0) {
            initEditStates();
        }

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
