/*
 * Receives the response code and the purchase intent, which is null on any failure.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.app.PendingIntent;
import android.support.annotation.NonNull;

public interface BillingTaskGetBuyIntentCallback {
    void postExecute(@NonNull Integer responseCode, PendingIntent response);
}
