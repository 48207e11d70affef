/*
 * Listener for the three-button alert: positive is Yes, neutral is No and negative is Cancel, each
 * given the title and message IDs.
 */
package jp.garrivan.cryanalyzer.dialog;

import androidx.annotation.NonNull;

public interface AlertDialogTripleCallback {
    void onAlertDialogTriplePositiveButtonClicked(@NonNull Integer titleId, @NonNull Integer messageId);
    void onAlertDialogTripleNeutralButtonClicked(@NonNull Integer titleId, @NonNull Integer messageId);
    void onAlertDialogTripleNegativeButtonClicked(@NonNull Integer titleId, @NonNull Integer messageId);
}
