/*
 * Lets the user edit a text passed in the "stringtext" extra and returns it along with its longest
 * line. Orientation is read from PreferenceManager before the layout is set, and the keyboard
 * opens with the screen. Cancel returns RESULT_CANCELED and clear empties the field. Done returns
 * RESULT_OK with the text, first showing an interstitial ad when one has loaded. The result is
 * also stored in the static fields editedText and longestLine, and a banner ad follows the
 * activity lifecycle.
 */
package national.communication.marriagephotovideomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import national.communication.marriagephotovideomaker.R;
import national.communication.marriagephotovideomaker.utils.PreferenceManager;

import unnamed.AdUtils;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

public class EditTextActivity extends AppCompatActivity {

    Activity activity = this;
    AdView adView;
    InterstitialAd interstitialAd;
    EditText editText;
    /**
     * Static, so other classes can read the last returned values after this activity finishes;
     * both are set only by returnResult.
     */
    public static String longestLine;
    public static String editedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The window resizes for the keyboard, which is shown as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Only the exact stored value "landscape" locks landscape, and any other value gives
        // portrait. The lock is set before setContentView.
        if (PreferenceManager.getOrientation().equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_edit_text);

        String string = getIntent().getStringExtra("stringtext");

        editText = (EditText) findViewById(R.id.edText);

        editText.setText(string);

        // Places the cursor after the last character, so typing appends to the passed text.
        editText.setSelection(editText.getText().length());

        RelativeLayout btn_cancel = (RelativeLayout) findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(cancelListener);

        RelativeLayout btn_done = findViewById(R.id.btn_done);
        btn_done.setOnClickListener(doneListener);

        RelativeLayout btn_clear = findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(clearListener);



        loadAd();
        // Requested at startup so that it may already be loaded by the time done is tapped.
        loadInterstitialAd();
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    View.OnClickListener clearListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            editText.setText("");
        }
    };

    View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When interstitialAd.isLoaded() holds, the result is returned from the listener's onAdClosed()
            // callback instead of right away, and a new ad is requested first.
            if (interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        returnResult();
                    }
                });
                interstitialAd.show();
            } else {
                returnResult();
            }
        }
    };



    /**
     * Each call replaces interstitialAd with a new instance and starts loading it, so the ad shown
     * by done is dropped once it closes.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(activity);

        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Sets editedText and longestLine, then returns RESULT_OK with the field's text under
     * "stringtext" and the longest line under "rectstring". An exception here is only printed, and
     * the activity stays open.
     */
    private void returnResult(){
        TextView sText = new TextView(EditTextActivity.this);
        sText.setText(editText.getText() + "");
        try {
            editedText = String.valueOf(editText.getText());
            longestLine = findLongestLine(sText);
            Intent intent = new Intent();
            intent.putExtra("stringtext", editText.getText());
            intent.putExtra("rectstring", longestLine);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the field's text on newlines and keeps the first line of greatest length, since a
     * later line of equal length fails the > test. For the lines ab, cde and fgh the result is
     * cde; empty text gives an empty string.
     */
    public String findLongestLine(TextView textView) {
        String longestString = "";
        String[] strings = editText.getText().toString().split("\n");
        int longestLength = 0;
        for (String str : strings) {
            if (str.length() > longestLength) {
                longestLength = str.length();
                longestString = str;
            }
        }
        return longestString;
    }

    /**
     * Without a network the banner is set to GONE and no ad request is made.
     */
    private void loadAd(){
        adView = findViewById(R.id.mAdView);

        if (AdUtils.isNetworkAvailable(getApplicationContext())){
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else{
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // adView is null only if a pause comes before loadAd ran; the banner pauses before
        // super.onPause.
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
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }



}
