/*
 * Shows a popup that cannot be cancelled and that asks the user to add an API key, and lets the
 * view model decide what happens when the positive button is pressed. Button presses go to the
 * view model, which answers through its close stream with a CloseInformation. That value says
 * whether to dismiss and whether to open EnterYandexApiKeyDialog first. The view model's onCreate
 * and onDestroy are called from onCreateDialog and onDestroyView.
 */
package com.syladex.fc.editing_dialog

import U2.ViewUtils

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.editing_dialog.viewmodels.NeedEnterYandexApiKeyViewModel
import com.syladex.fc.mvp.base.BaseDialogFragment

class NeedEnterYandexApiKeyDialog: BaseDialogFragment() {

    companion object {
        const val TAG = "NeedEnterYandexApiKeyDialog"

        fun newInstance(): NeedEnterYandexApiKeyDialog {
            return NeedEnterYandexApiKeyDialog()
        }
    }

    private val viewModel: NeedEnterYandexApiKeyViewModel by lazy {
        _viewModelProvider.needEnterYandexApiKeyViewModel
    }

    private fun attachObserver() {
        // The close logic runs only inside the block given to runIfActed.
        subscribe(viewModel.close) { extendedData ->
            extendedData.runIfActed { closeInformation ->
                close(closeInformation)
            }
        }
    }

    private fun close(
        information: NeedEnterYandexApiKeyViewModel.CloseInformation
    ) {
        // When close is false, nothing happens and the popup stays open.
        if (information.close) {
            if (information.showEnteringKeyDialog) {
                // The key dialog goes on parentFragmentManager, the same manager that holds this
                // popup, so dismissing the popup right after does not remove it.
                showDialogForEnteringYandexApiKey()
            }
            dismiss()
        }
    }

    private fun showDialogForEnteringYandexApiKey() {
        EnterYandexApiKeyDialog.newInstance().show(parentFragmentManager, "EnterYandexApiKeyDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is created and then ignored; the popup built below is the one returned.
        super.onCreateDialog(savedInstanceState)
        // The subscription is made before viewModel.onCreate, so the observer is already in place
        // when the view model starts.
        attachObserver()
        viewModel.onCreate()

        val dialog = SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_accept_yandex_dictionary_need_add_api_key))
            .restrictWidth(
                ViewUtils.resolveTypedValue(requireContext(), R.dimen.popupInfoDialogSize).float
            )
            .supportAutoLink(true)
            .smallFont(true)
            .negativeButton()
            .positiveButtonText(
                _localizer.getString(R.string.dialog_accept_yandex_dictionary_button_enter)
            )
            .onPositive {
                viewModel.onEnterYandexApiKeyPressed()
            }
            .build()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancelling turned off, the buttons are the only way out, so closing always goes
        // through the view model.
        dialog.setCancelable(false)

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onDestroy()
    }
}
