/*
 * Shows a non-cancelable wheel of feelings whose order is built from two prediction codes, and
 * reports the chosen Feeling on Done. The selected feeling code and both prediction codes are read
 * from saved state when present, otherwise from arguments, otherwise Feeling.None.
 * onSaveInstanceState writes all three back, so a recreated dialog rebuilds the same order. The
 * picker value is an index into displayFeelings, which onDestroyView clears.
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
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public final class FeelingPickerDialog extends DialogFragment {
    private static final String ARG_FEELING_CODE = "FEELING_CODE";
    /**
     * The two prediction codes are passed to Feeling.getDisplayOrder and so decide the list order,
     * not the initial selection.
     */
    private static final String ARG_PREDICTION_FEELING_CODE_0 = "PREDICTION_FEELING_CODE_0";
    private static final String ARG_PREDICTION_FEELING_CODE_1 = "PREDICTION_FEELING_CODE_1";

    private FeelingPickerDialogCallback callback;
    private NumberPicker numberPicker;
    private List<Feeling> displayFeelings;

    public static FeelingPickerDialog newInstance(int feelingCode, int predictionFeelingCode0, int predictionFeelingCode1) {
        FeelingPickerDialog fragment = new FeelingPickerDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_FEELING_CODE, feelingCode);
        args.putInt(ARG_PREDICTION_FEELING_CODE_0, predictionFeelingCode0);
        args.putInt(ARG_PREDICTION_FEELING_CODE_1, predictionFeelingCode1);
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(FeelingPickerDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        // The order must be built before setupNumberPicker, which maps the selected code to an
        // index in displayFeelings.
        buildDisplayData(savedInstanceState);

        View contentView = inflateContentView();
        setupNumberPicker(contentView, savedInstanceState);

        return new AlertDialog.Builder(requireContext())
                .setTitle(LocalizeHelper.localizedString(R.string.feelingPickerDialog_title))
                .setPositiveButton(
                        LocalizeHelper.localizedString(R.string.pickerDialog_button_done),
                        (dialog, which) -> {
                            // These fields are cleared in onDestroyView, so a late click does
                            // nothing.
                            if (callback == null || numberPicker == null || displayFeelings == null)
                                return;

                            int value = numberPicker.getValue();
                            if (value >= 0 && value < displayFeelings.size()) {
                                Feeling selectedFeeling = displayFeelings.get(value);
                                callback.onClickPositiveButton(selectedFeeling);
                            }
                        })
                .setNegativeButton(
                        LocalizeHelper.localizedString(R.string.pickerDialog_button_cancel),
                        null)
                .setView(contentView)
                .create();
    }

    private void buildDisplayData(@Nullable Bundle savedInstanceState) {
        // If both codes are absent everywhere, Feeling.None's code is passed for each.
        int predictionFeelingCode0 = resolveInt(ARG_PREDICTION_FEELING_CODE_0, savedInstanceState, Feeling.None.getCode());
        int predictionFeelingCode1 = resolveInt(ARG_PREDICTION_FEELING_CODE_1, savedInstanceState, Feeling.None.getCode());

        displayFeelings = Feeling.getDisplayOrder(predictionFeelingCode0, predictionFeelingCode1);
    }

    private View inflateContentView() {
        return requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_picker_feeling, new FrameLayout(requireContext()), false);
    }

    private void setupNumberPicker(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        numberPicker = contentView.findViewById(R.id.fragment_dialog_picker_feeling_numberPicker);
        if (numberPicker == null || displayFeelings == null) {
            return;
        }

        // The names are derived from displayFeelings itself, so picker index i labels
        // displayFeelings.get(i).
        String[] displayNames = Feeling.getDisplayNameArray(displayFeelings);
        int feelingCode = resolveInt(ARG_FEELING_CODE, savedInstanceState, Feeling.None.getCode());
        int initIndex = Feeling.indexOfCode(displayFeelings, feelingCode);

        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(displayNames.length - 1);
        numberPicker.setDisplayedValues(displayNames);
        numberPicker.setValue(initIndex);
        numberPicker.setWrapSelectorWheel(false);
    }

    /**
     * When a saved bundle exists it is the only source consulted. A key missing from it yields
     * defaultValue rather than the argument value. For example, a selection not saved because the
     * picker was null resolves to Feeling.None.
     */
    private int resolveInt(@NonNull String key, @Nullable Bundle bundle, int defaultValue) {
        if (bundle != null) {
            return bundle.getInt(key, defaultValue);
        }
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (numberPicker != null && displayFeelings != null) {
            int value = numberPicker.getValue();
            if (value >= 0 && value < displayFeelings.size()) {
                outState.putInt(ARG_FEELING_CODE, displayFeelings.get(value).getCode());
            }
        }

        // The prediction codes are copied into the saved state because resolveInt ignores
        // arguments whenever a saved bundle exists. Without this copy, recreation would rebuild
        // the order from Feeling.None.
        Bundle args = getArguments();
        if (args != null) {
            outState.putInt(ARG_PREDICTION_FEELING_CODE_0, args.getInt(ARG_PREDICTION_FEELING_CODE_0, Feeling.None.getCode()));
            outState.putInt(ARG_PREDICTION_FEELING_CODE_1, args.getInt(ARG_PREDICTION_FEELING_CODE_1, Feeling.None.getCode()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are rebuilt by the next onCreateDialog.
        numberPicker = null;
        displayFeelings = null;
    }
}
