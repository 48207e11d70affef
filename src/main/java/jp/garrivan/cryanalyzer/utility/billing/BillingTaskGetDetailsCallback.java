/*
 * Receives the response code and the SKU detail strings, null on failure.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public interface BillingTaskGetDetailsCallback {
    void postExecute(@NonNull Integer responseCode, ArrayList<String> details);
}
