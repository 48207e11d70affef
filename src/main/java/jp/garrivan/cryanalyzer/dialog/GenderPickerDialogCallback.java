/*
 * Receives the gender chosen when a picker's confirm button is pressed.
 */
package jp.garrivan.cryanalyzer.dialog;

import jp.garrivan.cryanalyzer.model.attribute.Gender;

public interface GenderPickerDialogCallback {
    void onClickPositiveButton(Gender selectedGender);
}
