/*
 * Shows a non-cancelable alert with positive, negative and neutral buttons, and tells an optional
 * callback which one was pressed, along with the title and message ids. The resource ids travel in
 * the fragment arguments. onCreateDialog reads them back and uses yes and no labels when no button
 * ids were given. The neutral button is always labelled cancel.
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

public class TripleSelectionAlertDialog extends DialogFragment {

    private static final String ARG_TITLE_ID = "ARG_TITLE_ID";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";
    private static final String ARG_POSITIVE_ID = "ARG_POSITIVE_ID";
    private static final String ARG_NEGATIVE_ID = "ARG_NEGATIVE_ID";

    /**
     * When it is null, every button only closes the dialog.
     */
    private TripleSelectionAlertDialogCallback callback = null;

    /**
     * Leaves the button keys out, so the buttons read yes and no.
     */
    public static TripleSelectionAlertDialog newInstance(int titleId, int messageId) {
        TripleSelectionAlertDialog fragment = new TripleSelectionAlertDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sets custom positive and negative labels, while the neutral button stays cancel.
     */
    public static TripleSelectionAlertDialog newInstance(
            int titleId, int messageId, int positiveId, int negativeId) {
        TripleSelectionAlertDialog fragment = new TripleSelectionAlertDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_MESSAGE_ID, messageId);
        args.putInt(ARG_POSITIVE_ID, positiveId);
        args.putInt(ARG_NEGATIVE_ID, negativeId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(TripleSelectionAlertDialogCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back and outside taps are ignored, so one of the three buttons must close the alert.
        setCancelable(false);

        Bundle args = requireArguments();
        int titleId = args.getInt(ARG_TITLE_ID, 0);
        int messageId = args.getInt(ARG_MESSAGE_ID, 0);
        // The defaults apply only when a key is missing. newInstance(titleId, messageId) therefore
        // gives yes and no, while the four-argument form always stores its own ids.
        int positiveId = args.getInt(ARG_POSITIVE_ID, R.string.alertDialog_button_yes);
        int negativeId = args.getInt(ARG_NEGATIVE_ID, R.string.alertDialog_button_no);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(LocalizeHelper.localizedString(titleId));
        builder.setMessage(LocalizeHelper.localizedString(messageId));
        builder.setPositiveButton(
                LocalizeHelper.localizedString(positiveId),
                (dialog, which) -> {
                    // Each handler passes titleId and messageId, so one callback can serve several
                    // alerts and tell them apart.
                    if (callback != null) {
                        callback.onClickPositiveButton(titleId, messageId);
                    }
                });
        builder.setNegativeButton(
                LocalizeHelper.localizedString(negativeId),
                (dialog, which) -> {
                    if (callback != null) {
                        callback.onClickNegativeButton(titleId, messageId);
                    }
                });
        builder.setNeutralButton(
                LocalizeHelper.localizedString(R.string.alertDialog_button_cancel),
                (dialog, which) -> {
                    if (callback != null) {
                        callback.onClickNeutralButton(titleId, messageId);
                    }
                });

        return builder.create();
    }
}
