// Stand-in for the ads SDK's interstitial ad. No ad network exists here: no ad is ever loaded, so
// isLoaded() is always false and every caller takes its direct branch.
package unnamed;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
