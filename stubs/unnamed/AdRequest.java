// Stand-in for the ads SDK's ad request and its builder. No ad network exists here: a request
// carries nothing.
package unnamed;

public class AdRequest {

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
