/*
 * Checks on a background thread whether the billing service supports "inapp" items at API version
 * 3, then reports the answer to a listener on the main thread.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;

import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;

public final class BillingTaskIsSupported extends AsyncTask<Void, Void, Boolean> {
    private BillingTaskIsSupportedCallback callback = null;
    public void setCallback(BillingTaskIsSupportedCallback callback) { this.callback = callback; }

    @Override
    protected Boolean doInBackground(Void... args) {
        IInAppBillingService billingService = BillingManager.getInstance().getBillingService();
        // A missing service, a remote error and any non-zero result all give false, so the
        // listener cannot tell them apart.
        if(null == billingService) return false;

        try {
            Integer result = billingService.isBillingSupported(
                    3
                    , ContextHelper.getContext().getPackageName()
                    , "inapp"
            );
            // Only result code 0 means supported.
            if(result.equals(0)) {
                return true;
            }
        }
        catch (RemoteException e) {
            // サービス接続エラー
            return false;
        }

        // 認証サービス利用不可
        return false;
    }

    @Override
    protected void onPostExecute(@Nullable Boolean isSupported) {
        super.onPostExecute(isSupported);
        if(this.callback != null) {
            this.callback.postExecute(isSupported);
        }
    }
}
