/*
 * Loads one rewarded ad at a time and shows it on request, passing each event on to a
 * RewardedAdCallback. startAd must run first, since loading, showing and the inner callbacks all
 * use the activity and callback it stores. After an ad is dismissed or fails to show, the held ad
 * is cleared and another is loaded, so one is usually ready for the next showAd.
 */
package jp.garrivan.cryanalyzer.utility.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * リワード広告の挙動を管理するクラス.
 */
public final class RewardedAdManager {

    /** 広告ユニットID. */
    private static String getAdUnitId() {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    /** クラスを依存させるActivity. */
    private Activity targetActivity = null;

    /** コールバック. */
    private RewardedAdCallback rewardedAdCallback = null;

    /** リワード広告. */
    private RewardedAd rewardedAd = null;

    /** フルスクリーン型コンテンツのモーダル用コールバック. */
    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            rewardedAdCallback.onAdShowed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // An ad that failed to show can't be shown again, so it goes like a dismissed one.
            rewardedAd = null;
            rewardedAdCallback.onAdFailedToShow(adError);
            loadAd();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Clearing the used ad makes showAd return false until the reload below succeeds.
            rewardedAd = null;
            rewardedAdCallback.onAdDismissed();
            loadAd();
        }
    };

    /** 広告読み込み用のコールバック. */
    private final RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Qualified because the parameter shadows the field; a bare assignment would leave the
            // field null.
            RewardedAdManager.this.rewardedAd = rewardedAd;
            // Attached before any show so dismiss and show-failure events clear the ad and trigger
            // the reload.
            rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
            rewardedAdCallback.onAdLoaded(rewardedAd);
            // A success ends any retry run, so the next failure starts counting from zero again.
            loadRetryCount = 0;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            rewardedAdCallback.onAdFailedToLoad(loadAdError);
            // Post-increment allows three retries: failures at counts 0, 1 and 2 reload, the
            // fourth failure finds 3, stops, and leaves the count at 4.
            if (loadRetryCount++ < loadRetryCountMax) {
                loadAd();
            }
        }
    };

    /** 広告読み込みのリトライ回数. */
    private int loadRetryCount = 0;

    /** 広告読み込みのリトライ最大数. */
    private final int loadRetryCountMax = 3;

    /**
     * コンストラクタ.
     */
    public RewardedAdManager() {
    }

    /**
     * 広告機能を開始する関数.
     * @param activity : このクラスを依存させるActivity
     * @param callback : コールバック
     */
    public void startAd(@NonNull final Activity activity,
                        @NonNull final RewardedAdCallback callback) {
        targetActivity = activity;
        rewardedAdCallback = callback;
        loadAd();
    }

    /**
     * 広告を読み込む関数.
     */
    private void loadAd() {
        RewardedAd.load(
                targetActivity, getAdUnitId(), new AdRequest.Builder().build(), rewardedAdLoadCallback
        );
    }

    /**
     * リワード広告を表示する関数.
     * @return true: 広告が読み込めている場合, false: 広告が読み込めていない場合
     */
    public boolean showAd() {
        if (null != rewardedAd) {
            // 広告が読み込めている場合
            rewardedAd.show(
                    targetActivity, rewardItem -> {
                        rewardedAdCallback.onUserEarnedReward(rewardItem);
                    }
            );
            return true;
        } else {
            // 広告が読み込めていない場合
            if (loadRetryCountMax <= loadRetryCount) {
                loadRetryCount = 0;
                loadAd();
            }
            return false;
        }
    }

}
