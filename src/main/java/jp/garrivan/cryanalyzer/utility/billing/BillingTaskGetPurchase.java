/*
 * Collects every owned in-app item from the billing service on a background thread, following
 * continuation tokens page by page. It then passes the response code and three parallel lists to a
 * listener on the main thread. Items, purchase data and signatures share indexes, which
 * BillingRestorePurchase relies on when it picks a product.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;

public final class BillingTaskGetPurchase extends AsyncTask<Void, Void, Void> {
    /**
     * -1 when no billing service exists; otherwise the code of the last page requested.
     */
    private Integer responseCode = -1;
    private ArrayList<String> purchaseItemList = new ArrayList<>();
    private ArrayList<String> purchaseDataList = new ArrayList<>();
    private ArrayList<String> dataSignatureList = new ArrayList<>();

    private BillingTaskGetPurchaseCallback callback = null;
    public void setCallback(BillingTaskGetPurchaseCallback callback) { this.callback = callback; }

    @Override
    protected Void doInBackground(Void... skus) {
        IInAppBillingService billingService = BillingManager.getInstance().getBillingService();
        if(null == billingService) return null;

        String continueToken = null;

        // Each page is appended; a null token ends the loop through the early return, an empty
        // token through the while test.
        do {
            try {
                Bundle response = billingService.getPurchases(
                        3
                        , ContextHelper.getContext().getPackageName()
                        , "inapp"
                        , continueToken
                );
                responseCode = response.getInt("RESPONSE_CODE");
                // A non-zero code or a remote error stops paging, but lists filled by earlier
                // pages are still handed over with that code.
                if (!responseCode.equals(0)) return null;

                purchaseItemList.addAll(response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                purchaseDataList.addAll(response.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                dataSignatureList.addAll(response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));

                continueToken = response.getString("INAPP_CONTINUATION_TOKEN");
                if (null == continueToken) return null;

            } catch (RemoteException e) {
                // サービス接続エラー
                return null;
            }
        } while (continueToken.length() > 0);

        return null;
    }

    @Override
    protected void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if(this.callback != null) {
            this.callback.postExecute(responseCode, purchaseItemList, purchaseDataList, dataSignatureList);
        }
    }
}
