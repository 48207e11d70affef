/*
 * Receives load, show and reward events of a rewarded ad from RewardedAdManager, as hooks that
 * subclasses override. The defaults do nothing except log the two error events with LogHelper.e
 * and the reward with LogHelper.d, so an override that skips super drops that logging.
 */
package jp.garrivan.cryanalyzer.utility.ad;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import jp.garrivan.cryanalyzer.utility.helper.LogHelper;

/**
 * リワード広告のコールバッククラス.
 */
public class RewardedAdCallback {

    /**
     * 広告の読み込みに成功した時のコールバック.
     * @param rewardedAd : リワード広告
     */
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
    }

    /**
     * 広告の読み込みに失敗した時のコールバック.
     * @param loadAdError : 広告読み込みエラー
     */
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // Logs the error's full toString form at error level.
        LogHelper.e(loadAdError.toString());
    }

    /**
     * モーダルが表示されたときに呼び出されるコールバック.
     */
    public void onAdShowed() {
    }

    /**
     * 広告の表示に失敗した時のコールバック.
     * @param adError : 広告エラー
     */
    public void onAdFailedToShow(@NonNull AdError adError) {
        LogHelper.e(adError.toString());
    }

    /**
     * モーダルが棄却された時に呼び出されるコールバック.
     */
    public void onAdDismissed() {
    }

    /**
     * 広告の表示が完了した時のコールバック.
     */
    public void onUserEarnedReward(@NonNull final RewardItem rewardItem) {
        LogHelper.d("The user earned the reward.");
    }

}
