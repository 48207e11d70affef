// Stand-in for Google Mobile Ads' AdRequest (no ad network can be reached here): a request for one ad, with no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
