// Stand-in for Google Mobile Ads' OnAdInspectorClosedListener (no ad network can be reached here): told when the ad inspector closes; the error is null when it opened.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
