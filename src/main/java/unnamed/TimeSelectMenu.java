/*
 * Offers per-slide times of 2, 4, 6 or 8, or a custom value typed in a dialog. Each choice sets
 * slideTime, shows it in countText and computes totalDuration as slideTime times imageCount. It
 * then refreshes the custom button's label and passes both values to
 * VideoMakerActivity.applyTiming. createView must run before any click, since every choice writes
 * to views it finds. imageCount is read once at construction, so later changes to
 * AppData.selectedImages are not reflected.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.activity.VideoMakerActivity;
import national.communication.marriagephotovideomaker.utils.CustomTextView;

public class TimeSelectMenu {
    InterstitialAd interstitialAd;
    TextView countText;
    Context context;
    CustomTextView customButton;
    CustomTextView eightSecButton;
    CustomTextView fourSecButton;
    LayoutInflater inflater;
    CustomTextView sixSecButton;
    CustomTextView twoSecButton;
    /**
     * The last chosen time per slide; 0 until the first choice.
     */
    float slideTime;
    /**
     * slideTime times imageCount, e.g. 4 with 10 images gives 40.
     */
    float totalDuration;
    /**
     * The size of AppData.selectedImages, taken by the constructor; with no images selected, every
     * total is 0.
     */
    int imageCount;
    /**
     * When isLoaded() is true, the dialog opens only from onAdClosed() after show(). The 2 s and 6 s buttons defer
     * the same way, while the 4 s and 8 s buttons apply directly.
     */
    View.OnClickListener customClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadAd();
                        showCustomDialog();
                    }
                });
                interstitialAd.show();
                return;
            }
            showCustomDialog();
        }
    };
    View.OnClickListener eightSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Applies at once with no ad step, the same as the 4 button.
            slideTime = 8.0f;
            countText.setText("8");
            // With 10 images this gives a total of 80.
            totalDuration = slideTime * ((float) imageCount);
            updateSlideTime(slideTime, totalDuration);
            applyTime();
        }
    };
    View.OnClickListener fourSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            slideTime = 4.0f;
            countText.setText("4");
            totalDuration = slideTime * ((float) imageCount);
            updateSlideTime(slideTime, totalDuration);
            applyTime();
        }
    };
    View.OnClickListener sixSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadAd();
                        selectSix();
                    }
                });
                interstitialAd.show();
                return;
            }
            selectSix();
        }
    };
    View.OnClickListener twoSecClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadAd();
                        selectTwo();
                    }
                });
                interstitialAd.show();
                return;
            }
            selectTwo();
        }
    };

    private void loadAd() {
        // Creates a new instance on each load, so an ad shown once is never reused; the next click
        // checks the fresh one.
        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(this.context.getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public TimeSelectMenu(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageCount = AppData.selectedImages.size();
        loadAd();
    }

    /**
     * Reached from the 6 button, either directly or after its ad closes; it runs the same steps as
     * the direct buttons.
     */
    private void selectSix() {
        this.slideTime = 6.0f;
        this.countText.setText("6");
        this.totalDuration = this.slideTime * ((float) this.imageCount);
        updateSlideTime(this.slideTime, this.totalDuration);
        applyTime();
    }

    private void selectTwo() {
        this.slideTime = 2.0f;
        this.countText.setText("2");
        this.totalDuration = this.slideTime * ((float) this.imageCount);
        updateSlideTime(this.slideTime, this.totalDuration);
        applyTime();
    }

    @SuppressLint({"InflateParams"})
    public View createView() {
        // Only finds views and sets listeners; countText keeps its layout text until a choice is
        // made.
        View view = this.inflater.inflate(R.layout.layout_preview_time_menu, null);
        this.countText = (TextView) view.findViewById(R.id.countTxt);
        this.twoSecButton = (CustomTextView) view.findViewById(R.id.tv_sec_two);
        this.twoSecButton.setOnClickListener(this.twoSecClickListener);
        this.fourSecButton = (CustomTextView) view.findViewById(R.id.tv_sec_four);
        this.fourSecButton.setOnClickListener(this.fourSecClickListener);
        this.sixSecButton = (CustomTextView) view.findViewById(R.id.tv_sec_six);
        this.sixSecButton.setOnClickListener(this.sixSecClickListener);
        this.eightSecButton = (CustomTextView) view.findViewById(R.id.tv_sec_eight);
        this.eightSecButton.setOnClickListener(this.eightSecClickListener);
        this.customButton = (CustomTextView) view.findViewById(R.id.tv_sec_custom);
        this.customButton.setOnClickListener(this.customClickListener);
        return view;
    }

    void resetCustomLabel() {
        this.customButton.setText("?");
    }

    /**
     * Compares floats exactly: 2, 4, 6 and 8 leave the custom button at "?", and any other time
     * replaces that label. For example, 3.5 shows "3.5" and 5 shows "5.0". A custom entry of "2"
     * parses to exactly 2.0f, so it too shows "?". The length argument overwrites totalDuration,
     * which every caller has already set to the same value.
     */
    public void updateSlideTime(float time, float length) {
        if (time == 2.0f) {
            resetCustomLabel();
        } else if (time == 4.0f) {
            resetCustomLabel();
        } else if (time == 6.0f) {
            resetCustomLabel();
        } else if (time == 8.0f) {
            resetCustomLabel();
        } else {
            resetCustomLabel();
            this.customButton.setText("" + time);
        }
        this.totalDuration = length;
    }

    public void applyTime() {
        ((VideoMakerActivity) this.context).applyTiming(this.slideTime, this.totalDuration, 0);
    }

    private void showCustomDialog() {
        final Dialog dialog = new Dialog(this.context);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        dialog.setContentView(R.layout.dialog_slide_time);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getWindow();
        // Copying the current attributes first means only the width, height and margin change.
        layoutParams.copyFrom(dialogWindow.getAttributes());
        // Screens 720 px or wider get a fixed 320 dp. Narrower ones use -1 (match parent) less an
        // 8 dp margin, which horizontalMargin takes as a fraction of the width. The height is -2
        // (wrap content).
        if (AppData.getScreenWidth() >= 720) {
            layoutParams.width = AppData.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The float cast avoids integer division to 0. For example, if dpToPx(8) is 16 on a
            // 480 px screen, the margin is 16 / 480, about 0.033.
            layoutParams.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        // Looked up in the dialog's own content view, not in the menu's layout.
        final EditText text = (EditText) dialog.findViewById(R.id.edSlideTime);
        CustomTextView saveButton = (CustomTextView) dialog.findViewById(R.id.tvSave);
        ((CustomTextView) dialog.findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is refused, and the dialog stays open for another try.
                if (text.getText().toString().equals("")) {
                    Toast.makeText(TimeSelectMenu.this.context, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                    text.setFocusable(true);
                    text.setSelected(true);
                    return;
                }
                float slideSeconds;
                try {
                    slideSeconds = Float.parseFloat(text.getText().toString());
                } catch (NumberFormatException e) {
                    // Text that is no number, such as a lone ".", counts as no slide time.
                    Toast.makeText(TimeSelectMenu.this.context, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i("DD2", "" + slideSeconds);
                // Zero and negative times are refused, and the dialog stays open.
                if (slideSeconds <= 0.0f) {
                    Toast.makeText(TimeSelectMenu.this.context, "Minimum value Exceed.", Toast.LENGTH_SHORT).show();
                    text.setFocusable(true);
                    text.setSelected(true);
                    return;
                }
                TimeSelectMenu.this.slideTime = slideSeconds;
                // String.valueOf shows the float form, e.g. "5.0", where the preset buttons show
                // "4" or "8".
                TimeSelectMenu.this.countText.setText(String.valueOf(TimeSelectMenu.this.slideTime));
                TimeSelectMenu.this.totalDuration = TimeSelectMenu.this.slideTime * ((float) TimeSelectMenu.this.imageCount);
                TimeSelectMenu.this.updateSlideTime(TimeSelectMenu.this.slideTime, TimeSelectMenu.this.totalDuration);
                TimeSelectMenu.this.applyTime();
                // Dismissed only after a valid time is applied; cancel closes it with nothing
                // changed.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
