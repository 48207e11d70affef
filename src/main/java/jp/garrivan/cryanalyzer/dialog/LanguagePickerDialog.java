/*
 * Shows a non-cancelable dialog with a wheel of languages and reports the confirmed one to a
 * callback. The starting language comes from the saved state first, then the factory argument,
 * then the device language, and the same key carries the code in both bundles. onCreateDialog
 * loads the language list, inflates the layout and sets up the picker before it builds the
 * AlertDialog. The Done handler and onSaveInstanceState both turn the picker's index back into a
 * Language through that list. onDestroyView clears the view-bound fields, so they hold values only
 * between onCreateDialog and the view's destruction.
 */
package jp.garrivan.cryanalyzer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.attribute.Language;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public final class LanguagePickerDialog extends DialogFragment {

    /**
     * Key for the language code in both the factory arguments and the saved instance state, so
     * resolveInitialLanguageCode can read either one.
     */
    private static final String ARG_LANGUAGE_CODE = "LANGUAGE_CODE";

    @Nullable
    private NumberPicker numberPicker;
    @Nullable
    private List<Language> displayLanguages;
    @Nullable
    private LanguagePickerDialogCallback callback;

    public static LanguagePickerDialog newInstance(@Nullable String initialLanguageCode) {
        LanguagePickerDialog fragment = new LanguagePickerDialog();
        Bundle args = new Bundle();

        // A null code leaves the key out of the arguments, so the dialog falls back to the device
        // language.
        if (initialLanguageCode != null) {
            args.putString(ARG_LANGUAGE_CODE, initialLanguageCode);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Without a callback, pressing Done only closes the dialog.
     */
    public void setCallback(@Nullable LanguagePickerDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses and outside touches are ignored, so only Done or Cancel closes the dialog.
        setCancelable(false);

        buildDisplayData();

        View contentView = inflateContentView();
        setupNumberPicker(contentView, savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(LocalizeHelper.localizedString(R.string.languagePickerDialog_title));
        builder.setPositiveButton(LocalizeHelper.localizedString(R.string.pickerDialog_button_done),
                (dialog, which) -> {
                    // Covers a layout without the picker view and a click that arrives after
                    // onDestroyView cleared the fields.
                    if (callback == null || numberPicker == null || displayLanguages == null) {
                        return;
                    }
                    int selectedIndex = numberPicker.getValue();
                    if (selectedIndex < 0 || selectedIndex >= displayLanguages.size()) {
                        return;
                    }
                    callback.onClickPositiveButton(displayLanguages.get(selectedIndex));
                });
        builder.setNegativeButton(
                LocalizeHelper.localizedString(R.string.pickerDialog_button_cancel), null);
        builder.setView(contentView);

        return builder.create();
    }

    private void buildDisplayData() {
        displayLanguages = Language.getDisplayList();
    }

    private View inflateContentView() {
        // A throwaway FrameLayout supplies layout params for the root without attaching it; the
        // AlertDialog attaches the view through setView.
        return requireActivity().getLayoutInflater().inflate(
                R.layout.fragment_dialog_picker_language, new FrameLayout(requireContext()), false);
    }

    private void setupNumberPicker(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        numberPicker = contentView.findViewById(R.id.fragment_dialog_picker_language_numberPicker);
        if (numberPicker == null) {
            return;
        }

        // The picker value is used as an index into displayLanguages, so this name array must
        // follow the same order as Language.getDisplayList().
        String[] displayedValues = Language.getDisplayNameArray();
        String initialLanguageCode = resolveInitialLanguageCode(savedInstanceState);
        int initialLanguageIndex = Language.indexOfCode(initialLanguageCode);

        // With five names the range is 0 to 4, and because wrapping is turned off, scrolling stops
        // at the first and last language.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(displayedValues.length - 1);
        numberPicker.setDisplayedValues(displayedValues);
        numberPicker.setValue(initialLanguageIndex);
        numberPicker.setWrapSelectorWheel(false);
    }

    /**
     * A code saved across recreation wins over the one passed to newInstance. For example, if the
     * user scrolled to another language before a rotation, the dialog reopens on that language.
     */
    @NonNull
    private String resolveInitialLanguageCode(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_LANGUAGE_CODE)) {
            String restoredCode = savedInstanceState.getString(ARG_LANGUAGE_CODE);
            if (restoredCode != null) {
                return restoredCode;
            }
        }

        Bundle args = getArguments();
        String argumentCode = (args != null) ? args.getString(ARG_LANGUAGE_CODE) : null;
        if (argumentCode != null) {
            return argumentCode;
        }

        return Language.getDeviceLanguage().getCode();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (numberPicker == null || displayLanguages == null) {
            return;
        }

        // The code is saved instead of the index, and resolveInitialLanguageCode reads it back
        // after recreation.
        int selectedIndex = numberPicker.getValue();
        if (selectedIndex < 0 || selectedIndex >= displayLanguages.size()) {
            return;
        }

        outState.putString(ARG_LANGUAGE_CODE, displayLanguages.get(selectedIndex).getCode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both are released with the view, and onCreateDialog rebuilds them when the dialog is
        // created again.
        numberPicker = null;
        displayLanguages = null;
    }
}
