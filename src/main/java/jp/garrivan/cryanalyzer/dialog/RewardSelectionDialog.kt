/*
 * Builds an AlertDialog with three buttons. Positive calls onClickBillingButton, negative calls
 * onClickRewardButton, and neutral only closes. The callback is read when a button is tapped, so
 * setCallback may come before or after show.
 */
package jp.garrivan.cryanalyzer.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import jp.garrivan.cryanalyzer.R
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper

/**
 * Offers more analyses: buy (billing page) or watch a rewarded ad. Cancel closes it without
 * either.
 */
class RewardSelectionDialog : DialogFragment() {

    /**
     * Not restored on recreation; without calling setCallback again, taps close the dialog
     * silently.
     */
    private var rewardSelectionDialogCallback: RewardSelectionDialogCallback? = null

    companion object {
        fun newInstance() = RewardSelectionDialog()
    }

    fun setCallback(callback: RewardSelectionDialogCallback) {
        rewardSelectionDialogCallback = callback
    }

    /**
     * Texts are read when the dialog is built. AlertDialog closes itself after each button's
     * listener has run.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(LocalizeHelper.localizedString(R.string.rewardSelectionDialog_title))
        builder.setMessage(LocalizeHelper.localizedString(R.string.rewardSelectionDialog_message))
        builder.setPositiveButton(
            LocalizeHelper.localizedString(R.string.rewardSelectionDialog_button_billing)
        ) { _, _ ->
            rewardSelectionDialogCallback?.onClickBillingButton()
        }
        builder.setNegativeButton(
            LocalizeHelper.localizedString(R.string.rewardSelectionDialog_button_reward)
        ) { _, _ ->
            rewardSelectionDialogCallback?.onClickRewardButton()
        }
        // A null listener leaves only the dismissal, so cancel reaches no callback.
        builder.setNeutralButton(
            LocalizeHelper.localizedString(R.string.alertDialog_button_cancel), null
        )

        return builder.create()
    }
}
