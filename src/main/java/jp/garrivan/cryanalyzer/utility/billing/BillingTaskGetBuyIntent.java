/*
 * Asks the billing service, on a background thread, for a PendingIntent that starts the purchase
 * of one SKU, and hands it with the response code to a listener on the main thread. Before the
 * request it stores a UTC timestamp in UserData. The developer payload is
 * SystemHelper.getUniqueId() followed by that stored timestamp, Base64 encoded.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.app.PendingIntent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;

import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.Base64Helper;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.time.Time;

public final class BillingTaskGetBuyIntent extends AsyncTask<String, Void, PendingIntent> {
    /**
     * Stays -1 when the service is missing, the SKU is null or empty, or the remote call throws,
     * since those paths return before it is set.
     */
    private Integer responseCode = -1;

    private BillingTaskGetBuyIntentCallback callback = null;
    public void setCallback(BillingTaskGetBuyIntentCallback callback) { this.callback = callback; }

    @Override
    protected PendingIntent doInBackground(String... skus) {
        IInAppBillingService billingService = BillingManager.getInstance().getBillingService();
        if(null == billingService) return null;

        // Only the first SKU argument is used.
        String sku = skus[0];
        if(null == sku || 0 == sku.length()) return null;

        try {
            // 購入処理実施指示日時保存
            final UserData userData = new UserData();
            final String timestamp = new Time().toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc);
            // Saved before the request so the payload below reads it back from UserData.
            userData.setBillingExecutedAt(timestamp);
            userData.save();

            final String developerPayload = SystemHelper.getUniqueId() + userData.getBillingExecutedAt();

            // API version 3 and item type "inapp".
            Bundle response = billingService.getBuyIntent(
                    3
                    , ContextHelper.getContext().getPackageName()
                    , sku
                    , "inapp"
                    , Base64Helper.encode(developerPayload)
            );
            responseCode = response.getInt("RESPONSE_CODE");
            // Any non-zero code yields a null intent; the code still reaches the callback.
            if(!responseCode.equals(0)) return null;

            return response.getParcelable("BUY_INTENT");

        } catch (RemoteException e) {
            // サービス接続エラー
            return null;
        }
    }

    @Override
    protected void onPostExecute(@Nullable PendingIntent response) {
        super.onPostExecute(response);
        // The listener gets null on every failure and must check responseCode to tell the cases
        // apart.
        if(this.callback != null) {
            this.callback.postExecute(responseCode, response);

        } else {
            // コールバック未設定時は購入処理実施指示日時をクリア
            final UserData userData = new UserData();
            userData.setBillingExecutedAt("");
            userData.save();
        }
    }
}
