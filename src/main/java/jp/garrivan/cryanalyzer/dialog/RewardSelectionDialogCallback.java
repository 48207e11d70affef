/*
 * Receives which action button of RewardSelectionDialog was tapped.
 */
package jp.garrivan.cryanalyzer.dialog;

public interface RewardSelectionDialogCallback {
    /**
     * 購入を選んだ
     */
    void onClickBillingButton();

    /**
     * 広告視聴を選んだ
     */
    void onClickRewardButton();
}
