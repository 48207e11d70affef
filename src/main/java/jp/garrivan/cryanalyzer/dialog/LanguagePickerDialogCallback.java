/*
 * Receives the language confirmed with the language picker's Done button.
 */
package jp.garrivan.cryanalyzer.dialog;

import jp.garrivan.cryanalyzer.model.attribute.Language;

public interface LanguagePickerDialogCallback {
    void onClickPositiveButton(Language language);
}
