/*
 * Shows a popup asking the user to add an API key and relays the positive press to a view model.
 * The view model answers through its close stream, and the fragment acts on that: it may open the
 * key-entry dialog and then dismisses itself. onCreateDialog subscribes before calling
 * viewModel.onCreate, and onDestroyView calls viewModel.onDestroy.
 */
package com.syladex.fc.editing_dialog

import U2.Utils
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.editing_dialog.viewmodels.NeedEnterDeepLApiKeyViewModel
import com.syladex.fc.mvp.base.BaseDialogFragment

class NeedEnterDeepLApiKeyDialog : BaseDialogFragment() {
    companion object {
        const val TAG = "NeedEnterDeepLApiKeyDialog"
        fun newInstance(): NeedEnterDeepLApiKeyDialog {
            return NeedEnterDeepLApiKeyDialog()
        }
    }

    private val viewModel: NeedEnterDeepLApiKeyViewModel by lazy {
        val viewModelProvider = get_viewModelProvider()
        viewModelProvider.needEnterDeepLApiKeyViewModel
    }

    private fun attachObserver() {
        // The emitted data hands its CloseInformation to close only through runIfActed.
        subscribe(viewModel.close) { data ->
            data.runIfActed { information: NeedEnterDeepLApiKeyViewModel.CloseInformation ->
                close(information)
            }
        }
    }

    /**
     * Nothing happens when close is false. When showEnteringKeyDialog is also true, the entry
     * dialog is shown on the parent fragment manager before this one is dismissed.
     */
    private fun close(information: NeedEnterDeepLApiKeyViewModel.CloseInformation) {
        if (information.close) {
            if (information.showEnteringKeyDialog) {
                showDialogForEnteringDeepLApiKey()
            }
            dismiss()
        }
    }

    private fun showDialogForEnteringDeepLApiKey() {
        val dialogFragment = EnterDeepLApiKeyDialog.newInstance()
        dialogFragment.show(parentFragmentManager, "EnterDeepLApiKeyDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is discarded; the popup built below is what gets returned.
        super.onCreateDialog(savedInstanceState)
        attachObserver()
        viewModel.onCreate()
        val activity = requireActivity()
        val dialog = SyladexPopupDialog.Builder(activity)
                .content(get_localizer().l(R.string.dialog_accept_deepl_need_add_api_key))
                .restrictWidth(Utils.R(requireContext(), R.dimen.popupInfoDialogSize).float)
                .supportAutoLink(true)
                .smallFont(true)
                .negativeButton()
                .positiveButtonText(get_localizer().d(R.string.dialog_accept_yandex_dictionary_button_enter))
                .onPositive { _: SyladexPopupDialog.DialogResult ->
                    viewModel.onEnterDeepLApiKeyPressed()
                }
                .build()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not dismiss the popup.
        dialog.setCancelable(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onDestroy()
    }
}
