/*
 * Receives the single ReceiptResult of BillingReceipt.verifyPurchase.
 */
package jp.garrivan.cryanalyzer.utility.billing;

/**
 * 購入検証の結果
 */
public interface BillingReceiptListener {
    void onFinished(BillingReceipt.ReceiptResult receiptResult);
}
