/*
 * Receives the Country chosen when the country picker's Done button is pressed.
 */
package jp.garrivan.cryanalyzer.dialog;

import jp.garrivan.cryanalyzer.model.attribute.Country;

public interface CountryPickerDialogCallback {
    void onClickPositiveButton(Country country);
}
