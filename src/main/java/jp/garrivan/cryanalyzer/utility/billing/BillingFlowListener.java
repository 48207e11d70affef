package jp.garrivan.cryanalyzer.utility.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Told when a billing flow ends without a purchase: a launch that failed, or an update whose
 * result is not OK.
 */
public interface BillingFlowListener {
    void onFinished(BillingResult billingResult);
}
