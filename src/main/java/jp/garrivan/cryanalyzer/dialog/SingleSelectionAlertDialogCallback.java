/*
 * Reports an alert's OK press together with its title and message ids.
 */
package jp.garrivan.cryanalyzer.dialog;

public interface SingleSelectionAlertDialogCallback {
    void onClickPositiveButton(int titleId, int messageId);
}
