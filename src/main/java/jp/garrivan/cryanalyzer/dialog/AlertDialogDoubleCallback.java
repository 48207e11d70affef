/*
 * Listener for the two buttons of the two-button alert, each given the title and message IDs the
 * alert showed.
 */
package jp.garrivan.cryanalyzer.dialog;

import androidx.annotation.NonNull;

public interface AlertDialogDoubleCallback {
    void onAlertDialogDoublePositiveButtonClicked(@NonNull Integer titleId, @NonNull Integer messageId);
    void onAlertDialogDoubleNegativeButtonClicked(@NonNull Integer titleId, @NonNull Integer messageId);
}
