/*
 * Shows a non-cancelable wheel of countries and reports the selected Country to a callback on
 * Done. Before the picker is set up, onCreateDialog builds two parallel lists: displayCountries
 * and displayNames. The picker's integer value is an index into both. The initial selection is
 * resolved from saved state, then arguments, then the device country. The current selection is
 * saved back as a country code. onDestroyView clears the view-bound fields, so each later use
 * guards against null.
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
import java.util.Map;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.attribute.Country;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public final class CountryPickerDialog extends DialogFragment {
    /**
     * The key is shared by the arguments from newInstance and by saved instance state.
     */
    private static final String ARG_COUNTRY_CODE = "COUNTRY_CODE";

    private CountryPickerDialogCallback callback;
    private NumberPicker numberPicker;
    private List<Country> displayCountries;
    private String[] displayNames;

    /**
     * A null code leaves the key out, which makes resolveInitialCountryCode fall back to the
     * device country.
     */
    public static CountryPickerDialog newInstance(@Nullable String countryCode) {
        CountryPickerDialog fragment = new CountryPickerDialog();

        Bundle args = new Bundle();
        if (countryCode != null) {
            args.putString(ARG_COUNTRY_CODE, countryCode);
        }
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(CountryPickerDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        // This must run before setupCountryNumberPicker, which reads displayNames and
        // displayCountries.
        buildDisplayData();

        View contentView = inflateContentView();
        setupCountryNumberPicker(contentView, savedInstanceState);

        return new AlertDialog.Builder(requireContext())
                .setTitle(LocalizeHelper.localizedString(R.string.countryPickerDialog_title))
                .setPositiveButton(
                        LocalizeHelper.localizedString(R.string.pickerDialog_button_done),
                        (dialog, which) -> {
                            // These fields are nulled in onDestroyView, so a click arriving
                            // afterwards is ignored rather than dereferencing them.
                            if (callback == null || numberPicker == null || displayCountries == null)
                                return;

                            int value = numberPicker.getValue();
                            if (value >= 0 && value < displayCountries.size()) {
                                Country selectedCountry = displayCountries.get(value);
                                callback.onClickPositiveButton(selectedCountry);
                            }
                        })
                .setNegativeButton(
                        LocalizeHelper.localizedString(R.string.pickerDialog_button_cancel),
                        null)
                .setView(contentView)
                .create();
    }

    private void buildDisplayData() {
        // One map feeds both the ordering and the names, so index i of displayNames labels index i
        // of displayCountries.
        Map<String, String> codeToLocalizedName = Country.buildCodeToLocalizedNameMap();
        displayCountries = Country.getDisplayOrder(codeToLocalizedName);
        displayNames = Country.getDisplayNameArray(displayCountries, codeToLocalizedName);
    }

    private View inflateContentView() {
        return requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_picker_country, new FrameLayout(requireContext()), false);
    }

    private void setupCountryNumberPicker(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        numberPicker = contentView.findViewById(R.id.fragment_dialog_picker_country_numberPicker);
        if (numberPicker == null || displayNames == null) {
            return;
        }

        String initCountryCode = resolveInitialCountryCode(savedInstanceState);
        int initIndex = findIndexByCodeOrDefault(initCountryCode);

        numberPicker.setMinValue(0);
        // The picker's values run from 0 to the last name index. Each value is a position in
        // displayCountries, not a country code.
        numberPicker.setMaxValue(displayNames.length - 1);
        numberPicker.setDisplayedValues(displayNames);
        numberPicker.setValue(initIndex);
        // Wrapping is off, so scrolling stops at the first and last country instead of cycling.
        numberPicker.setWrapSelectorWheel(false);
    }

    private @NonNull String resolveInitialCountryCode(@Nullable Bundle savedInstanceState) {
        // The key is checked and the value null-tested, so a saved entry that is absent or null
        // falls through to the arguments.
        if (savedInstanceState != null &&
            savedInstanceState.containsKey(ARG_COUNTRY_CODE)) {
            String code = savedInstanceState.getString(ARG_COUNTRY_CODE);
            if (code != null) {
                return code;
            }
        }

        Bundle args = getArguments();
        String fromArgs = (args != null)
                ? args.getString(ARG_COUNTRY_CODE)
                : null;
        if (fromArgs != null) {
            return fromArgs;
        }

        return Country.getDeviceCountry().getCode();
    }

    /**
     * This is a linear scan of the display list. An unknown code, or a list already cleared,
     * selects index 0, the first country in display order.
     */
    private int findIndexByCodeOrDefault(@NonNull String code) {
        if (displayCountries == null) {
            return 0;
        }

        for (int i = 0; i < displayCountries.size(); i++) {
            if (code.equals(displayCountries.get(i).getCode())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (numberPicker == null || displayCountries == null) {
            return;
        }

        int value = numberPicker.getValue();
        // Out-of-range values save nothing, so a recreated dialog falls back to the arguments or
        // the device country.
        if (value < 0 || value >= displayCountries.size()) {
            return;
        }

        Country selected = displayCountries.get(value);
        outState.putString(ARG_COUNTRY_CODE, selected.getCode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The picker belongs to the destroyed view hierarchy, and the lists are rebuilt by the
        // next onCreateDialog.
        numberPicker = null;
        displayCountries = null;
        displayNames = null;
    }
}
