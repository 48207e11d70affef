/*
 * Shows an alert with a single OK button that the user cannot cancel, titled and worded from
 * integer IDs, and tells an optional listener when OK is pressed. onCreateDialog restores the IDs
 * from saved state first, then from arguments. onSaveInstanceState writes them back under the same
 * keys.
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

public final class AlertDialogSingle extends DialogFragment {
    private Integer titleId = 0;
    private Integer messageId = 0;

    public static final String TITLE_ID = "AlertDialogSingle_TitleId";
    public static final String MESSAGE_ID = "AlertDialogDingle_MessageId";

    /**
     * Held only by this instance and not saved; after recreation it is null until set again, and
     * the OK click then reports nothing.
     */
    private AlertDialogSingleCallback callback = null;
    public void setCallback(AlertDialogSingleCallback callback) { this.callback = callback; }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Saved state takes priority; with neither saved state nor arguments, both IDs remain 0.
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
        // The ID pair is passed back so a shared listener can tell which alert was confirmed.
        builder.setPositiveButton(LocalizeHelper.localizedString(R.string.alertDialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) {
                    callback.onAlertDialogSinglePositiveButtonClicked(titleId, messageId);
                }
            }
        });

        // Only the OK button can close the dialog; back presses and outside taps are ignored.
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
