/*
 * Builds the drawing toolbar for the photo editor and turns its taps into settings on a
 * DrawingView: a brush tab, an eraser tab, a color tab and a done button. createView must run
 * first, because it inflates the layout and fills the widget fields that every handler uses. The
 * color tab, the eraser tab and the done button first show a loaded interstitial ad and act only
 * after it is closed; if no ad is loaded they act at once. Each tab switch sets the paint color
 * before the stroke width, because DrawingView stores a width as the eraser's or the brush's
 * according to the current color.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.PhotoEditorActivity;
import national.communication.marriagephotovideomaker.utils.ColorSlider;

public class DrawMenu implements SeekBar.OnSeekBarChangeListener {

    Activity activity;
    DrawingView drawView;
    LayoutInflater inflater;
    LinearLayout colorButton, topView, strokeButton, eraserButton, bottomView;
    SeekBar strokeSeekBar;
    int photoIndex;
    TextView seekTitle;
    ColorSlider colorSlider;

    /**
     * Replaced by initAd after every closed ad, so the next click checks a newly loaded instance.
     */
    InterstitialAd interstitialAd;

    // Creates a new interstitial ad and starts loading it
    private void initAd(){
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The ad starts loading here, before the view exists; until loading finishes, clicks skip the
     * ad and act directly.
     */
    public DrawMenu(Activity activity, DrawingView view, int photoIndex) {
        this.drawView = view;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photoIndex = photoIndex;
        initAd();
    }

    /**
     * When interstitialAd.isLoaded() is true, the menu switch waits for onAdClosed(), so the ad is shown
     * before the color menu opens.
     */
    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Loads the next ad before switching, so a later click can show it; the
                        // menu switch happens only after this ad is dismissed.
                        initAd();
                        showColorMenu();
                    }
                });
                interstitialAd.show();
            } else {
                showColorMenu();
            }
        }
    };

    /**
     * Hands the view's recorded strokes to the activity, which must be a PhotoEditorActivity or
     * the cast throws. getPathArr returns null if the view was never given a list through
     * setPathArr or has been cleared since.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initAd();
                        ((PhotoEditorActivity) activity).setDrawPaths(drawView.getPathArr());
                    }
                });
                interstitialAd.show();
            } else {
                ((PhotoEditorActivity) activity).setDrawPaths(drawView.getPathArr());
            }
        }
    };

    /**
     * Shows the color slider and hides the seek bar, its title and the top view; unlike the brush
     * and eraser tabs, no fade runs here.
     */
    private void showColorMenu(){
        strokeButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        eraserButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        colorButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        colorSlider.setVisibility(View.VISIBLE);

        strokeSeekBar.setVisibility(View.GONE);
        seekTitle.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);

        // Switching back from the eraser restores the slider's color and the brush width.
        // Otherwise the paint stays transparent and strokes keep erasing, or the brush keeps the
        // eraser width.
        drawView.setPaintColor(colorSlider.getSelectedColor());
        drawView.setStroke(drawView.getColorStroke());
    }

    /**
     * Uses the same ad gate as the color tab, then switches to the eraser.
     */
    View.OnClickListener eraserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initAd();
                        showEraserMenu();
                    }
                });
                interstitialAd.show();
            } else {
                showEraserMenu();
            }
        }
    };

    /**
     * Erasing is marked only by a transparent paint color: while the paint is transparent,
     * DrawingView draws with a clearing mode.
     */
    private void showEraserMenu(){
        seekTitle.setText("Eraser Size");
        colorSlider.setVisibility(View.GONE);

        strokeSeekBar.setVisibility(View.VISIBLE);
        seekTitle.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        strokeButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        colorButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        eraserButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        // Must come before setStroke, because setStroke stores the width as the eraser width only
        // while the paint is transparent. Example: eraser 40, brush 15; calling setStroke(40)
        // while the paint was still red would set the brush width to 40.
        drawView.setPaintColor(Color.TRANSPARENT);
        // Moves the seek bar to the eraser's saved width; onProgressChanged ignores this call
        // because it is not from the user.
        strokeSeekBar.setProgress(drawView.getEraserStroke());
        drawView.setStroke(drawView.getEraserStroke());

        animateBottomView();
    }

    /**
     * The brush tab opens without an ad. It restores the slider's color before the width, so
     * setStroke stores the width as the brush width and not the eraser width.
     */
    View.OnClickListener strokeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            seekTitle.setText("Brush Size");
            colorSlider.setVisibility(View.GONE);

            strokeSeekBar.setVisibility(View.VISIBLE);
            seekTitle.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
            eraserButton.setBackgroundColor(Color.parseColor("#56ab2f"));
            colorButton.setBackgroundColor(Color.parseColor("#56ab2f"));
            strokeButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
            drawView.setPaintColor(colorSlider.getSelectedColor());
            strokeSeekBar.setProgress(drawView.getColorStroke());
            drawView.setStroke(drawView.getColorStroke());

            animateBottomView();
        }
    };

    /**
     * Each slider change goes straight to the drawing paint as its new color.
     */
    private ColorSlider.OnColorChangeListener colorListener = new ColorSlider.OnColorChangeListener() {
        @Override
        public void onColorChanged(int index, int color) {
            setColor(color);
        }
    };

    /**
     * Inflates the menu, wires each button and sets the start state: color tab marked, paint red,
     * and the seek bar, its title and the top view hidden, with the slider left as the layout sets
     * it.
     */
    public View createView() {
        View editscreen = inflater.inflate(R.layout.layout_draw_menu, null);

        topView = (LinearLayout) editscreen.findViewById(R.id.topView);
        strokeButton = (LinearLayout) editscreen.findViewById(R.id.ivbtn_stroke);
        strokeButton.setOnClickListener(strokeClickListener);
        eraserButton = (LinearLayout) editscreen.findViewById(R.id.ivbtn_eraser);
        eraserButton.setOnClickListener(eraserClickListener);
        colorButton = (LinearLayout) editscreen.findViewById(R.id.ivbtn_color);
        colorButton.setOnClickListener(colorClickListener);
        bottomView = (LinearLayout) editscreen.findViewById(R.id.ll_bottom_innerview);
        strokeSeekBar = (SeekBar)editscreen.findViewById(R.id.seekbar_stroke);
        strokeSeekBar.setOnSeekBarChangeListener(this);
        seekTitle = (TextView) editscreen.findViewById(R.id.tv_seek_title);
        colorSlider = (ColorSlider) editscreen.findViewById(R.id.colorSlider);
        colorSlider.setListener(colorListener);

        seekTitle.setText("Brush Size");
        colorButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        eraserButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        strokeButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        // The paint starts red until the slider or a tab sets another color.
        drawView.setPaintColor(Color.RED);
        strokeSeekBar.setProgress(drawView.getColorStroke());

        LinearLayout doneButton = (LinearLayout) editscreen.findViewById(R.id.ivbtn_done);
        doneButton.setOnClickListener(doneClickListener);

        strokeSeekBar.setVisibility(View.GONE);
        seekTitle.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);

        return editscreen;
    }

    private void setColor(@ColorInt int color) {
        drawView.setPaintColor(color);
    }

    /**
     * Fades the bottom row in from fully transparent over 400 ms; clearing the listener drops any
     * listener left by an earlier animation.
     */
    void animateBottomView() {
        bottomView.setAlpha(0f);
        bottomView.animate().alpha(1f).setDuration(400).setListener(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the width; the tab handlers' setProgress calls also arrive here
        // with fromUser false and are ignored. The width is stored as the eraser's or the brush's
        // by the paint color at that moment.
        if (fromUser) {
            drawView.setStroke(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
