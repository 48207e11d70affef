/*
 * Listener for the OK button of the one-button alert, given its title and message IDs.
 */
package jp.garrivan.cryanalyzer.dialog;

import androidx.annotation.NonNull;

public interface AlertDialogSingleCallback {
    void onAlertDialogSinglePositiveButtonClicked(@NonNull Integer titleId, @NonNull Integer messageId);
}
