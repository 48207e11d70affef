/*
 * Fetches a purchase's details from the receipt-info server so a subscription's plan can be
 * judged. It folds ReceiptInfoApiServer's four callbacks into one ReceiptInfoResult plus a
 * response that is non-null only for OK. Unlike BillingReceipt it stores nothing, so the listener
 * alone decides what the response changes.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import jp.garrivan.cryanalyzer.model.json.ReceiptInfoResponse;
import jp.garrivan.cryanalyzer.utility.network.ReceiptInfoApiServer;
import jp.garrivan.cryanalyzer.utility.network.ReceiptInfoApiServerCallback;

/**
 * 購入情報取得（サブスクリプションのプラン判定用）
 */
public final class BillingReceiptInfo {

    /**
     * 購入情報取得の結果
     */
    public enum ReceiptInfoResult {
        /** 成功 */
        OK,
        /** 失敗 */
        FAILURE,
        /** Jsonパースエラー */
        FAILURE_WITH_JSON,
        /** 接続失敗 */
        CONNECTION_FAILURE,
    }

    /**
     * Asks the server for the purchase's details by product id and purchase token. Only OK
     * carries a response; every failure passes null.
     *
     * @param productIdentifier          課金アイテム
     * @param purchase                   購入情報
     * @param billingReceiptInfoListener 結果の通知先
     */
    public static void request(@NonNull ProductIdentifier productIdentifier,
                               @NonNull Purchase purchase,
                               @NonNull BillingReceiptInfoListener billingReceiptInfoListener) {
        // Sends the product id and purchase token rather than the signed purchase data
        // BillingReceipt sends. The 0 request code is passed back to failures and ignored here.
        ReceiptInfoApiServer.request(
                productIdentifier.getId(),
                purchase.getPurchaseToken(),
                0,
                new ReceiptInfoApiServerCallback() {
                    @Override
                    public void receiptInfoApiServerSuccess(ReceiptInfoResponse response) {
                        // OK only means a 2xx answer with a body. Its subscriptionPurchaseV2 can
                        // still be null, so the listener has to check it.
                        billingReceiptInfoListener.onFinished(ReceiptInfoResult.OK, response);
                    }

                    @Override
                    public void receiptInfoApiServerFailure(int requestCode) {
                        // A non-2xx status.
                        billingReceiptInfoListener.onFinished(ReceiptInfoResult.FAILURE, null);
                    }

                    @Override
                    public void receiptInfoApiServerFailureWithJson(int requestCode) {
                        // A 2xx answer with no body, or a body Gson could not parse.
                        billingReceiptInfoListener.onFinished(ReceiptInfoResult.FAILURE_WITH_JSON, null);
                    }

                    @Override
                    public void receiptInfoApiServerConnectionFailure() {
                        // Any other throwable, such as an I/O error.
                        billingReceiptInfoListener.onFinished(ReceiptInfoResult.CONNECTION_FAILURE, null);
                    }
                });
    }
}
