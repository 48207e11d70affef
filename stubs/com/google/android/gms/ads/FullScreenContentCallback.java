// Stand-in for Google Mobile Ads' FullScreenContentCallback (no ad network can be reached here): told as a full-screen ad opens, fails to open, or is closed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
