/*
 * Receives whether in-app billing is supported; the task passes only true or false.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.support.annotation.Nullable;

public interface BillingTaskIsSupportedCallback {
    void postExecute(@Nullable Boolean isSupported);
}
