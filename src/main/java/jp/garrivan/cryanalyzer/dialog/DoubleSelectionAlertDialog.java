/*
 * Shows a non-cancelable OK/Cancel alert whose title and message come from string resource ids
 * passed to newInstance. Both ids are stored in the fragment arguments and passed back to the
 * callback on either button. One callback can therefore tell several such dialogs apart.
 */
package jp.garrivan.cryanalyzer.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public class DoubleSelectionAlertDialog extends DialogFragment {
    private static final String ARG_TITLE_ID = "ARG_TITLE_ID";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";

    /**
     * The callback is not stored in the arguments, so a recreated instance stays silent until
     * setCallback is called again.
     */
    private DoubleSelectionAlertDialogCallback callback = null;

    public static DoubleSelectionAlertDialog newInstance(@StringRes int titleId, @StringRes int messageId) {
        DoubleSelectionAlertDialog fragment = new DoubleSelectionAlertDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(DoubleSelectionAlertDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);

        // requireArguments throws if the fragment was created without newInstance. A missing id
        // reads as 0.
        Bundle args = requireArguments();
        int titleId = args.getInt(ARG_TITLE_ID, 0);
        int messageId = args.getInt(ARG_MESSAGE_ID, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(LocalizeHelper.localizedString(titleId));
        builder.setMessage(LocalizeHelper.localizedString(messageId));
        builder.setPositiveButton(LocalizeHelper.localizedString(R.string.alertDialog_button_ok), (dialog, which) -> {
            if (callback != null) {
                // The ids are echoed back so that a host showing several dialogs through one
                // callback knows which was answered.
                callback.onClickPositiveButton(titleId, messageId);
            }
        });
        builder.setNegativeButton(LocalizeHelper.localizedString(R.string.alertDialog_button_cancel), (dialog, which) -> {
            if (callback != null) {
                callback.onClickNegativeButton(titleId, messageId);
            }
        });
        return builder.create();
    }
}
