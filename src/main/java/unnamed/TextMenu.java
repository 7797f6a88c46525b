/*
 * Builds the text-editing toolbar for the photo editor: a font tab, a color tab and a done button,
 * with color picks passed to the activity. createView must run before any click, because it fills
 * the widget fields that the handlers use. The font tab and the done button wait for a loaded
 * interstitial ad to close before acting, while the color tab switches at once. Which font list
 * view is toggled depends on the stored orientation: a landscape row in landscape, and the
 * RecyclerView otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.PhotoEditorActivity;
import national.communication.marriagephotovideomaker.utils.ColorSlider;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

public class TextMenu {

    Activity activity;
    LayoutInflater inflater;
    /**
     * In landscape, landscapeBottomView is shown or hidden in the place where fontList is in
     * portrait.
     */
    LinearLayout colorButton, fontButton, bottomView, landscapeBottomView;
    RecyclerView fontList;
    ColorSlider colorSlider;

    InterstitialAd interstitialAd;

    // Creates a new interstitial ad and starts loading it
    private void initAd(){
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Starts the first ad load.
     */
    public TextMenu(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAd();
    }

    View.OnClickListener colorClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears both tab highlights first, so only the color tab ends up marked.
            resetTabColors();
            colorButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
            // Only the exact string "landscape" selects the landscape view; any other value is
            // treated as portrait.
            if (PreferenceManager.getOrientation().equals("landscape")) {
                landscapeBottomView.setVisibility(View.GONE);
            } else {
                fontList.setVisibility(View.GONE);
            }
            colorSlider.setVisibility(View.VISIBLE);

            animateBottomView();
        }
    };

    /**
     * When interstitialAd.isLoaded() is true, saving waits for onAdClosed(). The activity must be a
     * PhotoEditorActivity.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Loads the next ad, then saves; the activity must be a
                        // PhotoEditorActivity.
                        initAd();
                        ((PhotoEditorActivity) activity).saveTextViews();
                    }
                });
                interstitialAd.show();
            } else {
                ((PhotoEditorActivity) activity).saveTextViews();
            }
        }
    };

    View.OnClickListener fontClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initAd();
                        showFontMenu();
                    }
                });
                interstitialAd.show();
            } else {
                showFontMenu();
            }
        }
    };

    /**
     * Shows the font list for the current orientation and hides the slider. In portrait only
     * fontList is shown and landscapeBottomView is left as it was; landscape is the reverse.
     */
    private void showFontMenu(){
        resetTabColors();
        fontButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        if (PreferenceManager.getOrientation().equals("landscape")) {
            landscapeBottomView.setVisibility(View.VISIBLE);
        } else {
            fontList.setVisibility(View.VISIBLE);
        }
        colorSlider.setVisibility(View.GONE);

        animateBottomView();
    }

    /**
     * Each slider change goes straight to the activity as the text color.
     */
    private ColorSlider.OnColorChangeListener colorListener = new ColorSlider.OnColorChangeListener() {
        @Override
        public void onColorChanged(int index, int color) {
            setTextColor(color);
        }
    };

    /**
     * Starts with the font tab marked and the slider hidden, while the font list keeps the
     * visibility the layout gives it. initFontList runs first, so fontList is set before any tab
     * handler can use it.
     */
    public View createView() {
        View editscreen = inflater.inflate(R.layout.layout_text_menu, null);

        initFontList(editscreen);

        fontButton = (LinearLayout) editscreen.findViewById(R.id.ivbtn_font);
        fontButton.setOnClickListener(fontClickListener);
        colorButton = (LinearLayout) editscreen.findViewById(R.id.ivbtn_color);
        colorButton.setOnClickListener(colorClickListener);

        fontButton.setBackgroundColor(Color.parseColor("#4E9A2B"));
        bottomView = (LinearLayout) editscreen.findViewById(R.id.ll_bottom_innerview);
        landscapeBottomView = (LinearLayout) editscreen.findViewById(R.id.ll_fontlist);
        colorSlider = (ColorSlider) editscreen.findViewById(R.id.colorSlider);
        colorSlider.setListener(colorListener);
        colorSlider.setVisibility(View.GONE);

        LinearLayout doneButton = (LinearLayout) editscreen.findViewById(R.id.ivbtn_done);
        doneButton.setOnClickListener(doneClickListener);

        return editscreen;
    }

    /**
     * The activity must be a PhotoEditorActivity.
     */
    private void setTextColor(@ColorInt int color) {
        ((PhotoEditorActivity)activity).setTextColor(color);
    }

    private void initFontList(View layout) {
        fontList = (RecyclerView)layout.findViewById(R.id.rv_fontlist);
        // Lays out the fonts in one horizontal row that is not reversed.
        fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
        fontList.setAdapter(new FontListAdapter(activity));
    }

    /**
     * Sets both tabs to the unselected shade; callers then mark one tab.
     */
    void resetTabColors() {
        fontButton.setBackgroundColor(Color.parseColor("#56ab2f"));
        colorButton.setBackgroundColor(Color.parseColor("#56ab2f"));
    }

    boolean colorMenuOpen = false, fontMenuOpen = false;

    /**
     * Fades the bottom area in from fully transparent over 400 ms each time a tab is chosen.
     */
    void animateBottomView() {
        bottomView.setAlpha(0f);
        bottomView.animate().alpha(1f).setDuration(400).setListener(null);
    }

}
