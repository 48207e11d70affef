/*
 * Fetches the store details for the given SKUs from the billing service on a background thread,
 * then passes the response code and the details list to a listener on the main thread.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;

import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;

public final class BillingTaskGetDetails extends AsyncTask<String, Void, ArrayList<String>> {
    /**
     * Remains -1 when the service is missing, no SKUs are given, or the remote call throws.
     */
    private Integer responseCode = -1;

    private BillingTaskGetDetailsCallback callback = null;
    public void setCallback(BillingTaskGetDetailsCallback callback) { this.callback = callback; }

    @Override
    protected ArrayList<String> doInBackground(String... skus) {
        IInAppBillingService billingService = BillingManager.getInstance().getBillingService();
        if(null == billingService) return null;

        ArrayList<String> skuList = new ArrayList<String>();
        Collections.addAll(skuList, skus);
        // With no SKUs nothing is queried and the listener gets -1 and null.
        if(0 == skuList.size()) return null;

        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            // One query with API version 3 for "inapp" items, sending every SKU under
            // ITEM_ID_LIST.
            Bundle response = billingService.getSkuDetails(
                    3
                    , ContextHelper.getContext().getPackageName()
                    , "inapp"
                    , querySkus
            );
            responseCode = response.getInt("RESPONSE_CODE");
            // A non-zero code gives a null list; the code is still passed on.
            if(!responseCode.equals(0)) return null;

            // Entries are the raw strings from DETAILS_LIST; parsing is left to the listener.
            return response.getStringArrayList("DETAILS_LIST");

        } catch (RemoteException e) {
            // サービス接続エラー
            return null;
        }
    }

    @Override
    protected void onPostExecute(@Nullable ArrayList<String> response) {
        super.onPostExecute(response);
        if(this.callback != null) {
            this.callback.postExecute(responseCode, response);
        }
    }
}
