/*
 * Base callback for interstitial ad events, which a caller subclasses to override only the events
 * it needs. The load and show hooks do nothing by default. The two failure hooks log the error
 * through LogHelper, so an override that does not call super loses that logging.
 */
package jp.garrivan.cryanalyzer.utility.ad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import jp.garrivan.cryanalyzer.utility.helper.LogHelper;

public class GoogleAdCallback {
    /**
     * コール元へ広告の読み込みが完了したことを通知します。
     * @param interstitialAd 読み込み完了した広告コンテンツ
     */
    public void onAdLoaded(InterstitialAd interstitialAd) {}

    /**
     * コール元へ広告の読み込みが失敗したことを通知します。
     * @param loadAdError 読み込み失敗時のエラー情報
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        LogHelper.e(loadAdError.toString());
    }

    /**
     * コール元へ広告の表示が完了したことを通知します。
     */
    public void onAdShowed() {}

    /**
     * コール元へ広告の表示中にクローズされたことを通知します。
     */
    public void onAdDismissed() {}

    /**
     * コール元へ広告の表示に失敗したことを通知します。
     * @param adError 表示失敗時のエラー情報
     */
    public void onAdFailedToShow(AdError adError) {
        LogHelper.e(adError.toString());
    }
}
