/*
 * Builds a bottom menu in which three tabs (brightness, contrast and saturation) share one
 * SeekBar, and selectedMode names the tab whose stored value the bar edits. Each user drag
 * rebuilds a ColorMatrix from all three stored values and hands it to the host activity as a live
 * preview. The done button passes the raw values through setColorValues instead. An interstitial
 * ad is loaded in the constructor; the brightness, saturation and done clicks show it when it is
 * loaded and run their action from onAdClosed, which loads a new one. The host must be a
 * PhotoEditorActivity for the casts to succeed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.PhotoEditorActivity;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

public class AdjustmentMenuController implements SeekBar.OnSeekBarChangeListener{
    /**
     * Replaced by a fresh instance in the constructor and after every ad close; the click handlers
     * attach their listener to whichever instance is current just before showing it.
     */
    InterstitialAd interstitialAd;
    LinearLayout brightnessButton,contrastButton,saturationButton,
            bottomView;

    /**
     * Shared by all three tabs; each tab switch swaps in that tab's max and its stored progress.
     */
    SeekBar seekBar;
    /**
     * Progress 0 to 100 is added directly to R, G and B by brightnessMatrix, so it can only
     * brighten; 0 leaves colors unchanged.
     */
    int brightnessMax = 100, brightness = 0;
    /**
     * Progress 0 to 100 becomes a contrast scale of 0 to 1 in onProgressChanged; 0 leaves colors
     * unchanged.
     */
    int contrastMax = 100, contrast = 0;
    /**
     * 0 is brightness, 1 is contrast and 2 is saturation; onProgressChanged writes the progress
     * into the field this selects.
     */
    int selectedMode = 0;
    /**
     * 256 is the neutral point: saturationMatrix divides by 256, so 256 gives factor 1.0
     * (unchanged colors), 0 gives 0.0 (grayscale) and 512 gives 2.0.
     */
    int saturationMax = 512, saturation = 256;

    LayoutInflater inflater;

    Activity activity;

    public AdjustmentMenuController(Activity context) {
        super();
        this.activity = context;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadInterstitialAd();
    }

    /**
     * Each call builds a new InterstitialAd, so any listener set on the previous instance is left
     * behind with it.
     */
    private void loadInterstitialAd(){
        // Create the interstitial ad and set the ad unit id.
        interstitialAd = new InterstitialAd(activity);
        // Defined in res/values/strings.xml
        interstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_unit_id));
        // Create Ad Request.
        AdRequest.Builder builderInterstitial = new AdRequest.Builder();
        // Build Ad Request.
        AdRequest adRequestInterstitial = builderInterstitial.build();
        // Load Interstitial Ads.
        interstitialAd.loadAd(adRequestInterstitial);
    }

    View.OnClickListener brightnessClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When isLoaded() reports true, the tab switch waits for onAdClosed(), which also calls
            // loadInterstitialAd again. Otherwise the switch happens at once.
            if (interstitialAd.isLoaded() ){
                // A later setAdListener call on the same instance replaces this listener, so only
                // the most recently set action runs when the ad closes.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        selectBrightness();
                    }
                });
                interstitialAd.show();
            }
            else
                selectBrightness();
        }
    };

    private void selectBrightness(){
        resetTabColors();
        brightnessButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        // Setting max before progress keeps the stored value from being clamped by the previous
        // tab's range.
        seekBar.setMax(brightnessMax);
        seekBar.setProgress(brightness);
        animateBottomView();
        // The setProgress call above arrives with fromUser false, so switching tabs never copies
        // one tab's value into another.
        selectedMode = 0;
    }

    /**
     * Contrast switches at once; this handler never shows the ad.
     */
    View.OnClickListener contrastClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTabColors();
            contrastButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
            seekBar.setMax(contrastMax);
            seekBar.setProgress(contrast);
            animateBottomView();
            selectedMode = 1;
        }
    };

    View.OnClickListener doneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same deferral applies here: when isLoaded() is true, the values reach
            // PhotoEditorActivity only after onAdClosed() runs.
            if (interstitialAd.isLoaded() ){
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        ((PhotoEditorActivity)activity).setColorValues(brightness,contrast,saturation);
                    }
                });
                interstitialAd.show();
            }
            else {
                ((PhotoEditorActivity)activity).setColorValues(brightness,contrast,saturation);
            }
        }
    };
    View.OnClickListener saturationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded() ){
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        selectSaturation();
                    }
                });
                interstitialAd.show();
            }
            else {
                selectSaturation();
            }

        }
    };

    private void selectSaturation(){
        resetTabColors();
        saturationButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        // SeekBar clamps progress to its current max, so the max must come first: restoring
        // saturation 300 while the bar still has max 100 from another tab would come back as 100.
        seekBar.setMax(saturationMax);
        seekBar.setProgress(saturation);
        animateBottomView();
        selectedMode = 2;
    }


    /**
     * Stores all three values and puts the bar back on the brightness tab. These setProgress
     * calls are not from the user, so they change no stored value.
     */
    public void setValues(int brightness, int contrast, int saturation)
    {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        // Before createMenuView the bar is null, so only the fields change; createMenuView later
        // starts the bar from the stored brightness.
        if(seekBar!=null){
            seekBar.setProgress(this.brightness);
            seekBar.setMax(brightnessMax);
            resetTabColors();
            brightnessButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
            selectedMode = 0;
        }
    }

    /**
     * Finds and wires the three tab buttons, the bar and the done button, then opens on the
     * brightness tab, highlighted and showing the stored brightness; the tab handlers use the
     * views found here.
     */
    @SuppressLint("InflateParams")
    public View createMenuView() {
        View rootView = null;
        rootView = inflater.inflate(R.layout.layout_adjustment_menu, null);

        brightnessButton = (LinearLayout) rootView.findViewById(R.id.ivbtn_brightness);
        brightnessButton.setOnClickListener(brightnessClick);
        contrastButton = (LinearLayout) rootView.findViewById(R.id.ivbtn_contrast);
        contrastButton.setOnClickListener(contrastClick);
        saturationButton = (LinearLayout) rootView.findViewById(R.id.ivbtn_saturation);
        saturationButton.setOnClickListener(saturationClick);

        bottomView = (LinearLayout) rootView.findViewById(R.id.ll_bottom_innerview);

        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar_stroke);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(brightness);
        seekBar.setMax(brightnessMax);
        resetTabColors();
        brightnessButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        LinearLayout doneButton = (LinearLayout) rootView.findViewById(R.id.ivbtn_done);
        doneButton.setOnClickListener(doneClick);
        return rootView;
    }

    /**
     * Gives all three tabs the default color; every caller then highlights the chosen tab.
     */
    private void resetTabColors(){
        brightnessButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        contrastButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        saturationButton.setBackgroundColor(Color.parseColor("#56ab2f"));
    }

    /**
     * Restarts the fade from fully transparent to opaque over 400 ms on each tab switch; clearing
     * the listener keeps an earlier animation listener from firing.
     */
    void animateBottomView()
    {
        bottomView.setAlpha(0f);
        bottomView.animate().alpha(1f).setDuration(400)
                .setListener(null);
    }


    @Override
    public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
        // Programmatic setProgress calls from tab switches and setValues arrive with fromUser
        // false and are ignored here.
        if (fromUser) {
            if(selectedMode == 0) {
                brightness = progress;
                Log.i("D3",""+brightness);
            } else if(selectedMode == 1) {
                contrast = progress;
                Log.i("D3",""+contrast);
            } else if(selectedMode == 2){
                saturation = progress;
                Log.i("D3",""+saturation);
            }
            // postConcat applies each added matrix after the ones already present, so brightness
            // acts first, then contrast, then saturation. Example: brightness 20 and contrast 50
            // (scale 0.5) turn a red of 100 into 120, then 120 × 1.5 − 63.75 = 116.25; saturation
            // 256 leaves that as is.
            ColorMatrix colorMatrix = new ColorMatrix();

            colorMatrix.postConcat(brightnessMatrix(brightness));
            // Progress 0–100 passes a scale of 0 to 1.
            colorMatrix.postConcat(contrastMatrix(contrast/100f));
            colorMatrix.postConcat(saturationMatrix(saturation));
            ((PhotoEditorActivity)activity).setColorMatrix(colorMatrix);
        }

    }



    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        if (!PreferenceManager.getOrientation().equals(
                "landscape")) {
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {

    }

    /**
     * Identity matrix with bright in the offset column of R, G and B; alpha is untouched, so
     * bright 30 turns 100 into 130.
     */
    public ColorMatrix brightnessMatrix(int bright) {
        return new ColorMatrix(new float[]{
                1f, 0, 0, 0, bright * 1,
                0, 1f, 0, 0, bright * 1,
                0, 0, 1f, 0, bright * 1,
                0, 0, 0, 1f, 0
        });

    }

    /**
     * Multiplies R, G and B by s + 1 and shifts them so that 127.5 stays fixed: 127.5 × (s + 1) +
     * (0.5 − 0.5(s + 1)) × 255 = 127.5. Scale 0 is the identity; scale 1 gives factor 2 and offset
     * −127.5.
     */
    public ColorMatrix contrastMatrix(float scale) {
        float scaleContrast = scale + 1.f;
        float translateContrast = ((-0.5f * (scale+1)) + 0.5f) * 255.f;
        return new ColorMatrix(new float[] {
                scaleContrast, 0, 0, 0, translateContrast,
                0, scaleContrast, 0, 0, translateContrast,
                0, 0, scaleContrast, 0, translateContrast,
                0, 0, 0, 1f, 0
        });

    }

    /**
     * Integer progress divided by 256 becomes the factor for setSaturation; 128 gives 0.5, halving
     * the color.
     */
    public ColorMatrix saturationMatrix(int scale) {
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(scale/256.0f);
        return saturationMatrix;
    }

}
