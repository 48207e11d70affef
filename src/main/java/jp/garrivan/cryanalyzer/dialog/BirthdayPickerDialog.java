/*
 * Shows a non-cancelable date picker for a birthday and reports the chosen date to a callback when
 * Done is pressed. The starting date comes from saved state if present, otherwise from fragment
 * arguments, otherwise from a default Birthday. Months are 1-based in bundles, arguments and the
 * Birthday passed to the callback. The DatePicker's 0-based month is converted at every boundary.
 */
package jp.garrivan.cryanalyzer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.time.Birthday;

public final class BirthdayPickerDialog extends DialogFragment {
    /**
     * These keys are used both for caller-supplied arguments and for saved instance state, so one
     * set of values serves both sources.
     */
    public static final String BIRTHDAY_YEAR = "BirthdayPickerDialog_BirthdayYear";
    public static final String BIRTHDAY_MONTH = "BirthdayPickerDialog_BirthdayMonth";
    public static final String BIRTHDAY_DAY = "BirthdayPickerDialog_BirthdayDay";

    private DatePicker birthdayDatePicker = null;
    /**
     * The callback is a plain field and is not stored in any bundle, so it is null on an instance
     * the system recreates until setCallback is called again.
     */
    private BirthdayPickerDialogCallback callback = null;

    public void setCallback(BirthdayPickerDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        setCancelable(false);

        View view = createView();
        setupBirthdayDatePicker(view, savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(LocalizeHelper.localizedString(R.string.birthdayPickerDialog_title));
        builder.setPositiveButton(LocalizeHelper.localizedString(R.string.pickerDialog_button_done), (dialog, which) -> {
            if (callback != null) {
                // DatePicker.getMonth is 0-based, so adding 1 yields the 1-based month Birthday
                // expects; a picked March arrives as 3.
                Birthday birthday = new Birthday(birthdayDatePicker.getYear(), birthdayDatePicker.getMonth() + 1, birthdayDatePicker.getDayOfMonth());
                callback.onBirthdayPickerDialogPositiveButtonClicked(birthday);
            }
        });
        // A null listener means Cancel only dismisses the dialog and the callback is not told.
        builder.setNegativeButton(LocalizeHelper.localizedString(R.string.pickerDialog_button_cancel), null);
        builder.setView(view);

        return builder.create();
    }

    private View createView() {
        // Inflating against a throwaway FrameLayout without attaching gives the root view its
        // layout params, while AlertDialog.setView becomes its real parent.
        return requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_picker_birthday, new FrameLayout(requireContext()), false);
    }

    private void setupBirthdayDatePicker(View view, Bundle savedInstanceState) {
        birthdayDatePicker = view.findViewById(R.id.fragment_dialog_picker_birthday_datePicker);
        if (birthdayDatePicker == null) {
            return;
        }

        Birthday birthday = new Birthday();
        // A fresh Birthday supplies the upper bound, so dates after its range maximum cannot be
        // picked.
        birthdayDatePicker.setMaxDate(birthday.getRangeMax().getTimeInMillis());

        int year = -1;
        int month = -1;
        int day = -1;
        // Saved state wins over arguments, so a rotation keeps the user's in-progress pick rather
        // than resetting to the caller's value.
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(BIRTHDAY_YEAR, -1);
            month = savedInstanceState.getInt(BIRTHDAY_MONTH, -1);
            day = savedInstanceState.getInt(BIRTHDAY_DAY, -1);
        }
        else if (getArguments() != null) {
            year = getArguments().getInt(BIRTHDAY_YEAR, -1);
            month = getArguments().getInt(BIRTHDAY_MONTH, -1);
            day = getArguments().getInt(BIRTHDAY_DAY, -1);
        }
        // The value -1 marks a missing key. If any one of the three parts is missing, all three
        // come from the default Birthday, so a partial date is never mixed with defaults.
        if (year < 0 || month < 0 || day < 0) {
            year = birthday.getYear();
            month = birthday.getMonth();
            day = birthday.getDay();
        }
        // Every source holds a 1-based month, so subtracting 1 converts to DatePicker's 0-based
        // month; a stored 12 becomes 11.
        birthdayDatePicker.updateDate(year, month - 1, day);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The month is saved 1-based, matching the argument convention that
        // setupBirthdayDatePicker reads back.
        outState.putInt(BIRTHDAY_YEAR, birthdayDatePicker.getYear());
        outState.putInt(BIRTHDAY_MONTH, birthdayDatePicker.getMonth() + 1);
        outState.putInt(BIRTHDAY_DAY, birthdayDatePicker.getDayOfMonth());
    }
}
