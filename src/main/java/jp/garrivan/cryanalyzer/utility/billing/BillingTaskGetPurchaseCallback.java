package jp.garrivan.cryanalyzer.utility.billing;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public interface BillingTaskGetPurchaseCallback {
    /**
     * The three lists are index-aligned and never null, but they may be empty.
     */
    void postExecute(@NonNull Integer responseCode, ArrayList<String> purchaseItems, ArrayList<String> purchaseDatas, ArrayList<String> dataSignatures);
}
