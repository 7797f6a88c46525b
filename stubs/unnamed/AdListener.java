// Stand-in for the ads SDK's ad listener. No ad network exists here, so no ad ever closes and
// onAdClosed() is never called by the stand-in; callers override it and call super.
package unnamed;

public class AdListener {

    public AdListener() {
    }

    public void onAdClosed() {
    }
}
