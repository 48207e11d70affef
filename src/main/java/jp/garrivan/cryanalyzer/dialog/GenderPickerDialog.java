/*
 * Shows a non-cancelable wheel of genders and reports the chosen Gender on Done. The picker labels
 * come from Gender.getDisplayNameArray, while the selected value indexes displayGenders from
 * Gender.getDisplayList. The two are therefore treated as parallel lists of equal order. The
 * initial gender code comes from saved state, then arguments, then Gender.Male. The selection is
 * saved back as a code.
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
import jp.garrivan.cryanalyzer.model.attribute.Gender;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public final class GenderPickerDialog extends DialogFragment {
    private static final String ARG_GENDER_CODE = "GENDER_CODE";

    private GenderPickerDialogCallback callback;
    private NumberPicker numberPicker;
    private List<Gender> displayGenders;

    /**
     * The code is stored in the arguments so it survives recreation, and is used when no saved
     * selection exists.
     */
    public static GenderPickerDialog newInstance(int genderCode) {
        GenderPickerDialog fragment = new GenderPickerDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_GENDER_CODE, genderCode);
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(GenderPickerDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        buildDisplayData();

        View contentView = inflateContentView();
        setupNumberPicker(contentView, savedInstanceState);

        return new AlertDialog.Builder(requireContext())
                .setTitle(LocalizeHelper.localizedString(R.string.genderPickerDialog_title))
                .setPositiveButton(
                        LocalizeHelper.localizedString(R.string.pickerDialog_button_done),
                        (dialog, which) -> {
                            // These fields are cleared in onDestroyView, so a late click does
                            // nothing.
                            if (callback == null || numberPicker == null || displayGenders == null)
                                return;

                            int value = numberPicker.getValue();
                            if (value >= 0 && value < displayGenders.size()) {
                                Gender selectedGender = displayGenders.get(value);
                                callback.onClickPositiveButton(selectedGender);
                            }
                        })
                .setNegativeButton(
                        LocalizeHelper.localizedString(R.string.pickerDialog_button_cancel),
                        null)
                .setView(contentView)
                .create();
    }

    private void buildDisplayData() {
        displayGenders = Gender.getDisplayList();
    }

    private View inflateContentView() {
        return requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_picker_gender, new FrameLayout(requireContext()), false);
    }

    private void setupNumberPicker(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        numberPicker = contentView.findViewById(R.id.fragment_dialog_picker_gender_numberPicker);
        // Unlike the other pickers, only the picker is checked here. The names come straight from
        // Gender rather than from displayGenders.
        if (numberPicker == null) {
            return;
        }

        String[] displayNames = Gender.getDisplayNameArray();
        int genderCode = resolveInitialGenderCode(savedInstanceState);
        int initIndex = Gender.indexOfCode(genderCode);

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(displayNames.length - 1);
        numberPicker.setDisplayedValues(displayNames);
        numberPicker.setValue(initIndex);
        numberPicker.setWrapSelectorWheel(false);
    }

    /**
     * Saved state is used only if it holds the key. Otherwise the arguments are read, and
     * Bundle.getInt returns 0 when the key is absent there. Gender.Male is reached only when the
     * fragment has no arguments at all.
     */
    private int resolveInitialGenderCode(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_GENDER_CODE)) {
            return savedInstanceState.getInt(ARG_GENDER_CODE);
        }

        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_GENDER_CODE);
        }

        return Gender.Male.getCode();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (numberPicker == null || displayGenders == null) {
            return;
        }

        int value = numberPicker.getValue();
        // An out-of-range value saves nothing, so recreation falls back to the argument code.
        if (value < 0 || value >= displayGenders.size()) {
            return;
        }

        Gender selected = displayGenders.get(value);
        outState.putInt(ARG_GENDER_CODE, selected.getCode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are reassigned by the next onCreateDialog.
        numberPicker = null;
        displayGenders = null;
    }
}
