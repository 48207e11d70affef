/*
 * Reports which alert button was pressed, with the alert's title and message ids.
 */
package jp.garrivan.cryanalyzer.dialog;

public interface TripleSelectionAlertDialogCallback {
    void onClickPositiveButton(int titleId, int messageId);
    void onClickNegativeButton(int titleId, int messageId);
    void onClickNeutralButton(int titleId, int messageId);
}
