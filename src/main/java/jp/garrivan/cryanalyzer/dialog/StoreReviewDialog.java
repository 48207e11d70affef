/*
 * Decides when to ask for a store review and shows the prompt. isShow counts the analyses of the
 * first child in id order, stores that count in UserData and returns true only at certain
 * milestones. The dialog opens this package's store listing when the user agrees.
 */
package jp.garrivan.cryanalyzer.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;

public class StoreReviewDialog extends DialogFragment {

    /**
     * The stored count lets each count answer true at most once. With 20 analyses and 19 stored,
     * it saves 20 and returns true, and a second call at 20 returns false. At 21 it saves 21 and
     * returns false. With no children nothing is saved and the result is false.
     */
    public static Boolean isShow() {
        ChildEntity[] children = ChildDao.selectAllOrderById();

        if (children.length > 0) {
            int analyzeCount =
                    AnalyzeDao.selectByChild(children[0].getId()).length;
            UserData userData = new UserData();

            if (userData.getStoreReviewCount().equals(analyzeCount)) {
                return false;
            }

            userData.setStoreReviewCount(analyzeCount);
            userData.save();

            return analyzeCount == 20 || analyzeCount == 50 || analyzeCount % 100 == 0;
        }

        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(LocalizeHelper.localizedString(R.string.storeReviewDialog_title));
        builder.setMessage(LocalizeHelper.localizedString(R.string.storeReviewDialog_message));
        builder.setPositiveButton(
                LocalizeHelper.localizedString(R.string.storeReviewDialog_button_ok),
                (dialog, which) -> {
                    // The fragment may already be detached when the click arrives, and then there
                    // is no context to start the activity.
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    // If no installed app handles the market scheme, startActivity throws and the
                    // failure is only logged.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        LogHelper.w("Occurred ActivityNotFoundException.");
                    }
                });
        builder.setNegativeButton(
                LocalizeHelper.localizedString(R.string.storeReviewDialog_button_cancel), null);
        AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, so the mixed-case styling is applied in
        // the show listener.
        dialog.setOnShowListener((dialogInterface) -> {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        });

        return dialog;
    }
}
