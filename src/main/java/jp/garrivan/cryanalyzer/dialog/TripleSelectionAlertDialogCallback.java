package jp.garrivan.cryanalyzer.dialog;

/**
 * Each method receives the dialog's title and message resource ids.
 */
public interface TripleSelectionAlertDialogCallback {
    void onClickPositiveButton(int titleId, int message);
    void onClickNegativeButton(int titleId, int message);
    void onClickNeutralButton(int titleId, int message);
}
