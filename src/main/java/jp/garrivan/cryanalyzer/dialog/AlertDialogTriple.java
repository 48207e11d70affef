/*
 * Shows an alert with Yes, No and Cancel buttons that the user cannot cancel, with title and
 * message taken from integer IDs, and routes each press to a matching listener method. In
 * onCreateDialog the IDs come from saved state or fragment arguments into the two fields, and
 * every click hands them on. onSaveInstanceState writes them back so a recreated dialog shows the
 * same text.
 */
package jp.garrivan.cryanalyzer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public class AlertDialogTriple extends DialogFragment {
    private Integer titleId = 0;
    private Integer messageId = 0;

    public static final String TITLE_ID = "AlertDialogTriple_TitleId";
    public static final String MESSAGE_ID = "AlertDialogTriple_MessageId";

    /**
     * Not saved across recreation; set it again after the fragment is restored or presses go
     * unreported.
     */
    private AlertDialogTripleCallback callback = null;
    public void setCallback(AlertDialogTripleCallback callback) { this.callback = callback; }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Saved state takes priority; without it and without arguments both IDs stay 0.
        if(savedInstanceState != null) {
            // savedInstanceState に保存されている値があればそちらを優先して復元
            this.titleId = savedInstanceState.getInt(TITLE_ID, 0);
            this.messageId = savedInstanceState.getInt(MESSAGE_ID, 0);
        } else {
            if(this.getArguments() != null) {
                this.titleId = this.getArguments().getInt(TITLE_ID, 0);
                this.messageId = this.getArguments().getInt(MESSAGE_ID, 0);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(LocalizeHelper.localizedString(this.titleId));
        builder.setMessage(LocalizeHelper.localizedString(this.messageId));
        // Yes takes the positive slot; the next button puts No in the neutral slot, not the
        // negative one.
        builder.setPositiveButton(LocalizeHelper.localizedString(R.string.alertDialog_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) {
                    callback.onAlertDialogTriplePositiveButtonClicked(titleId, messageId);
                }
            }
        });
        // No is reported through onAlertDialogTripleNeutralButtonClicked, so listeners must treat
        // neutral as the "no" answer.
        builder.setNeutralButton(LocalizeHelper.localizedString(R.string.alertDialog_button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) {
                    callback.onAlertDialogTripleNeutralButtonClicked(titleId, messageId);
                }
            }
        });
        // Cancel takes the negative slot and reports through the negative method.
        builder.setNegativeButton(LocalizeHelper.localizedString(R.string.alertDialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) {
                    callback.onAlertDialogTripleNegativeButtonClicked(titleId, messageId);
                }
            }
        });

        // With cancel disabled, only the three buttons can close the dialog.
        this.setCancelable(false);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TITLE_ID, this.titleId);
        outState.putInt(MESSAGE_ID, this.messageId);
    }
}
