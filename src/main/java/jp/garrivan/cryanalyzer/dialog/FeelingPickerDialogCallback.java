/*
 * Receives the Feeling chosen when the feeling picker's Done button is pressed.
 */
package jp.garrivan.cryanalyzer.dialog;

import jp.garrivan.cryanalyzer.model.attribute.Feeling;

public interface FeelingPickerDialogCallback {
    void onClickPositiveButton(Feeling feeling);
}
