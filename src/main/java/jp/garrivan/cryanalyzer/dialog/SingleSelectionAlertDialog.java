/*
 * Shows a non-cancelable alert with a localized title, a message and a single OK button, and tells
 * an optional callback when OK is pressed. The title and message resource ids travel in the
 * fragment arguments. The callback gets them back, so one listener can tell which alert was
 * confirmed.
 */
package jp.garrivan.cryanalyzer.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public class SingleSelectionAlertDialog extends DialogFragment {

    private static final String ARG_TITLE_ID = "ARG_TITLE_ID";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";

    /**
     * Set after creation through setCallback; when it is null, OK only closes the dialog.
     */
    private SingleSelectionAlertDialogCallback callback = null;

    public static SingleSelectionAlertDialog newInstance(int titleId, int messageId) {
        SingleSelectionAlertDialog fragment = new SingleSelectionAlertDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(SingleSelectionAlertDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses and outside taps leave the alert open until OK is pressed.
        setCancelable(false);
        Bundle args = requireArguments();
        // Zero is the fallback for a missing key, but newInstance always writes both keys.
        int titleId = args.getInt(ARG_TITLE_ID, 0);
        int messageId = args.getInt(ARG_MESSAGE_ID, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(LocalizeHelper.localizedString(titleId));
        builder.setMessage(LocalizeHelper.localizedString(messageId));
        builder.setPositiveButton(
                LocalizeHelper.localizedString(R.string.alertDialog_button_ok),
                (dialog, which) -> {
                    if (callback != null) {
                        callback.onClickPositiveButton(titleId, messageId);
                    }
                });

        return builder.create();
    }
}
