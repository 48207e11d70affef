/*
 * Receives the Birthday chosen when the birthday picker's Done button is pressed.
 */
package jp.garrivan.cryanalyzer.dialog;

import jp.garrivan.cryanalyzer.utility.time.Birthday;

public interface BirthdayPickerDialogCallback {
    void onBirthdayPickerDialogPositiveButtonClicked(Birthday birthday);
}
