/*
 * Callback with a single no-argument method where an implementer supplies its follow-up work.
 */
package jp.garrivan.cryanalyzer.utility.billing;

public interface BillingTaskWaitRestorePurchaseCallback {
    // リストア後の処理
	abstract void postExecute();
}
