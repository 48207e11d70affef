/*
 * Shows a two-button alert that the user cannot cancel, with its title and message taken from
 * integer IDs, and reports which button was pressed to a listener set through setCallback.
 * onCreateDialog reads the IDs into the two fields. onSaveInstanceState writes them back out, and
 * each click passes them to the listener.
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

public final class AlertDialogDouble extends DialogFragment {
    /**
     * Defaults to 0 and stays 0 when neither the saved state nor the arguments carry the key.
     */
    private Integer titleId = 0;
    private Integer messageId = 0;

    public static final String TITLE_ID = "AlertDialogDouble_TitleId";
    public static final String MESSAGE_ID = "AlertDialogDouble_MessageId";

    /**
     * Not written to the saved bundle, so a fragment recreated by the system has no listener until
     * setCallback is called again, and clicks are dropped until then.
     */
    private AlertDialogDoubleCallback callback = null;
    public void setCallback(AlertDialogDoubleCallback callback) { this.callback = callback; }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Saved state wins over arguments so the IDs of the earlier instance survive recreation;
        // with neither, both IDs stay 0.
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
        // OK and Cancel both hand back the title and message IDs, so one listener can tell several
        // dialogs apart.
        builder.setPositiveButton(LocalizeHelper.localizedString(R.string.alertDialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) {
                    callback.onAlertDialogDoublePositiveButtonClicked(titleId, messageId);
                }
            }
        });
        builder.setNegativeButton(LocalizeHelper.localizedString(R.string.alertDialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) {
                    callback.onAlertDialogDoubleNegativeButtonClicked(titleId, messageId);
                }
            }
        });

        // Back presses and outside touches cannot dismiss the dialog, so only one of the two
        // buttons closes it.
        this.setCancelable(false);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreateDialog reads, so a recreated dialog shows the same text.
        outState.putInt(TITLE_ID, this.titleId);
        outState.putInt(MESSAGE_ID, this.messageId);
    }
}
