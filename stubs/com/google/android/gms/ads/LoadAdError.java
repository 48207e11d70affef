// Stand-in for Google Mobile Ads' LoadAdError (no ad network can be reached here): why an ad could not be loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
