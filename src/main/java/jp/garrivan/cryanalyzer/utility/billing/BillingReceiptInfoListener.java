package jp.garrivan.cryanalyzer.utility.billing;

import androidx.annotation.Nullable;

import jp.garrivan.cryanalyzer.model.json.ReceiptInfoResponse;

/**
 * 購入情報取得の結果
 */
public interface BillingReceiptInfoListener {
    /**
     * @param receiptInfoResult   結果
     * @param receiptInfoResponse レスポンス（OK以外はnull）
     */
    void onFinished(BillingReceiptInfo.ReceiptInfoResult receiptInfoResult, @Nullable ReceiptInfoResponse receiptInfoResponse);
}
