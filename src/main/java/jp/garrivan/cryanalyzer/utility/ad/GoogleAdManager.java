/*
 * Loads one interstitial ad at a time through the Google Mobile Ads SDK and holds it until
 * showInterstitial displays it. After the ad is dismissed or fails to show, it is dropped and a
 * new one is requested. Failed loads are retried a limited number of times. Every SDK event is
 * forwarded to the GoogleAdCallback given to startInterstitial, which must be called first because
 * the callbacks and loadAd use the fields it sets.
 */
package jp.garrivan.cryanalyzer.utility.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class GoogleAdManager {
    private Activity targetActivity = null;
    private GoogleAdCallback googleAdCallback = null;
    private InterstitialAd interstitialAd = null;

    /**
     * This callback is attached to each loaded ad. Reloading after each outcome keeps a fresh ad
     * ready for the next show.
     */
    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            googleAdCallback.onAdShowed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // An ad that failed to show can't be shown again, so it goes like a dismissed one.
            interstitialAd = null;
            googleAdCallback.onAdFailedToShow(adError);
            loadAd();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Clearing the ad before reloading makes showInterstitial return false until
            // onAdLoaded stores a new one.
            interstitialAd = null;
            googleAdCallback.onAdDismissed();
            loadAd();
        }
    };

    private final InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // The outer-class qualifier is needed because the parameter shadows the field.
            GoogleAdManager.this.interstitialAd = interstitialAd;
            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            googleAdCallback.onAdLoaded(interstitialAd);
            // A successful load restores the full retry budget.
            loadRetryCount = 0;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            googleAdCallback.onAdFailedToLoad(loadAdError);
            // The post-increment compares the old value, so failures at counts 0, 1 and 2 each
            // reload. That gives one request plus three retries, and the fourth failure leaves the
            // count at 4 and stops.
            if (loadRetryCount++ < loadRetryCountMax) {
                loadAd();
            }
        }
    };

    /**
     * Counts failed loads since the last success or reset.
     */
    private int loadRetryCount = 0;

    private final int loadRetryCountMax = 3;

    /**
     * 広告表示を開始します。
     * @param targetActivity 広告を表示するActivityインスタンス。
     * @param googleAdCallback 広告表示に対するコールバック。
     */
    public void startInterstitial(Activity targetActivity, GoogleAdCallback googleAdCallback) {
        this.targetActivity = targetActivity;
        this.googleAdCallback = googleAdCallback;
        loadAd();
    }

    /**
     * Interstitial広告を読み込みます。
     */
    private void loadAd() {
        // With ads configured off, nothing loads, so showInterstitial keeps returning false.
        if (!GoogleAdConfig.isAdAvailable()) return;
        InterstitialAd.load(targetActivity, getGoogleAdUnitId(), new AdRequest.Builder().build(), interstitialAdLoadCallback);
    }

    /**
     * Interstitial広告を表示します。
     * @return Interstitial広告が表示可能な場合はtrue、そうでない場合はfalse
     */
    public boolean showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(targetActivity);
            return true;
        } else {
            // Loading restarts with a fresh budget only once the retries are used up (a count of 3
            // or more). While retries are still pending, this just reports that no ad is ready.
            if (loadRetryCountMax <= loadRetryCount) {
                loadRetryCount = 0;
                loadAd();
            }
            return false;
        }
    }

    /**
     * GoogleAdUnitIdを取得します。
     * @return Interstitial広告のユニットID。
     */
    private static String getGoogleAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }
}
