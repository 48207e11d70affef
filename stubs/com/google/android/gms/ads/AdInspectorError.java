// Stand-in for Google Mobile Ads' AdInspectorError (no ad network can be reached here): why the ad inspector could not open.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
