/*
 * Verifies a store purchase with the receipt server and folds the server call's four callbacks
 * into one ReceiptResult. verifyPurchase gets the Base64 purchase data and signature from
 * PurchaseInfo and sends them through ReceiptApiServer. The listener is then called through
 * Retrofit's callback executor, which ApiServer sets to post on the main looper.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import jp.garrivan.cryanalyzer.utility.network.ReceiptApiServer;
import jp.garrivan.cryanalyzer.utility.network.ReceiptApiServerCallback;

/**
 * 購入検証
 */
public final class BillingReceipt {

    /**
     * 購入検証の結果
     */
    public enum ReceiptResult {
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
     * Sends the purchase to the receipt server. Only a verified purchase is stored with
     * PurchaseInfo.put, which lifts the analysis limit; every other result stores nothing.
     *
     * @param productIdentifier      課金アイテム
     * @param subscriptionPlan       プラン（買い切りはnull）
     * @param purchase               購入情報
     * @param isRestore              復元（再検証）の場合 true
     * @param billingReceiptListener 結果の通知先
     */
    public static void verifyPurchase(@NonNull ProductIdentifier productIdentifier,
                                      @Nullable SubscriptionPlan subscriptionPlan,
                                      @NonNull Purchase purchase,
                                      @NonNull Boolean isRestore,
                                      @NonNull BillingReceiptListener billingReceiptListener) {
        // The 0 is the request code, which is only passed back to the failure callbacks, and they
        // ignore it.
        ReceiptApiServer.request(
                PurchaseInfo.INSTANCE.makePurchaseData(purchase),
                PurchaseInfo.INSTANCE.makeDataSignature(purchase),
                isRestore,
                0,
                new ReceiptApiServerCallback() {
                    @Override
                    public void receiptApiServerSuccess() {
                        // Stored before the listener runs, so a listener that reads PurchaseInfo
                        // on OK already sees the new purchase.
                        PurchaseInfo.INSTANCE.put(productIdentifier, subscriptionPlan, purchase);

                        billingReceiptListener.onFinished(ReceiptResult.OK);
                    }

                    @Override
                    public void receiptApiServerFailure(int requestCode) {
                        // FAILURE covers a non-2xx status and a 2xx answer whose success is not
                        // true, including a missing success key.
                        billingReceiptListener.onFinished(ReceiptResult.FAILURE);
                    }

                    @Override
                    public void receiptApiServerFailureWithJson(int requestCode) {
                        // A 2xx answer with no body, or a body Gson could not parse.
                        billingReceiptListener.onFinished(ReceiptResult.FAILURE_WITH_JSON);
                    }

                    @Override
                    public void receiptApiServerConnectionFailure() {
                        // Any other throwable from Retrofit, such as an I/O error.
                        billingReceiptListener.onFinished(ReceiptResult.CONNECTION_FAILURE);
                    }
                });
    }
}
