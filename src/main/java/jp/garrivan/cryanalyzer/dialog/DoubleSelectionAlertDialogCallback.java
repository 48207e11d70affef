/*
 * Callback for the two-button alert. Each method receives the title and message ids that identify
 * which dialog was answered.
 */
package jp.garrivan.cryanalyzer.dialog;

import androidx.annotation.StringRes;

public interface DoubleSelectionAlertDialogCallback {
    void onClickPositiveButton(@StringRes int titleId, @StringRes int messageId);
    void onClickNegativeButton(@StringRes int titleId, @StringRes int messageId);
}
