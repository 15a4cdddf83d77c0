/*
 * Shows a non-cancelable dialog saying an API key must be entered, and forwards its button presses
 * to NeedEnterYandexApiKeyViewModel. Setup in onViewCreated finds the views, attaches click
 * listeners, subscribes to close, and only then initializes the view model; onDestroyView resets
 * it. The enter-key button, the cancel button and the close icon all lead to the same close path.
 * Only the enter-key result opens EnterYandexApiKeyDialog before this dialog is dismissed.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import app.util2.getResourceValue
import app.util2.getScreenWidth

/**
 * Диалог, извещающий о необходимости ввести ключ API Yandex
 */
internal class NeedEnterYandexApiKeyDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "NeedEnterYandexApiKeyDialog"

        /**
         * Creates a fresh instance on each call and shows it under TAG in the given manager.
         */
        fun show(fragmentManager: FragmentManager) {
            val instance = NeedEnterYandexApiKeyDialog()
            instance.show(fragmentManager, TAG)
        }
    }

    private val _viewModel by lazy { _viewModelProvider.needEnterYandexApiKeyViewModel }
    private lateinit var _buttonEnterCode: GeneralButton
    private lateinit var _buttonCancel: GeneralButton
    private lateinit var _buttonOpenFAQ: GeneralButton
    private lateinit var _imageViewClose: ImageView

    //
    // Overridden members
    //
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature has to be requested before the dialog gets content, so it is done here
        // rather than in onCreateView. The transparent window background leaves the inflated
        // layout to draw the visible frame.
        val dialog = Dialog(requireContext(), theme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        // Back presses and outside touches cannot dismiss it, so the user leaves through the
        // buttons wired in assignListeners.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_yandex_api_key_information, container, false)
    }

    override fun onDestroyView() {
        // Pairs with the onCreate call at the end of onViewCreated, so each created view gets one
        // init and one reset of the view model.
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // The width is a fraction of the screen width, read from a different dimension resource
        // for each orientation, and the height wraps the content. For example, a 1080 px screen
        // with a fraction of 0.9 gives (1080 * 0.9).toInt() = 972 px.
        if (ActivityHelper.isLandscape(context)) {
            val dialogSizeFraction = requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float
            val screenWidth = requireActivity().getScreenWidth()
            val width = (screenWidth * dialogSizeFraction).toInt()
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            val dialogSizeFraction = requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float
            val screenWidth = requireActivity().getScreenWidth()
            val width = (screenWidth * dialogSizeFraction).toInt()
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Controls are assigned before listeners are attached to them, because the lateinit fields
        // would throw UninitializedPropertyAccessException if read earlier. The view model is
        // initialized last, once the close subscription is in place.
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        _viewModel.onCreate()
    }

    /**
     * Устанавливает стартовые свойства элементов диалога
     */
    private fun adjustControls() {
    }

    /**
     * Связывает элементы диалога с объектами
     */
    private fun assignControls(view: View) {
        _buttonEnterCode = view.findViewById(R.id.button_enter_key)
        _buttonCancel = view.findViewById(R.id.button_cancel)
        _buttonOpenFAQ = view.findViewById(R.id.button_visit_faq)
        _imageViewClose = view.findViewById(R.id.imageview_close)
    }

    /**
     * Подписывает элементы диалога на обработку действий пользователя
     */
    private fun assignListeners() {
        _buttonEnterCode.setOnClickListener { _viewModel.onEnterYandexApiKeyPressed() }
        _buttonCancel.setOnClickListener { _viewModel.onClosePressed() }
        _imageViewClose.setOnClickListener { _viewModel.onClosePressed() }
        _buttonOpenFAQ.setOnClickListener { _viewModel.onFAQPressed() }
    }

    /**
     * Подписывается на события от Viewmodel
     */
    private fun attachObservers() {
        // This is the first read of the lazy _viewModel; the click lambdas touch it only when
        // pressed.
        subscribe(_viewModel.close) {
            it.runIfActed { info: NeedEnterYandexApiKeyViewModel.CloseInformation ->
                close(info)
            }
        }
    }

    /**
     * Закрывает диалог
     */
    private fun close(information: NeedEnterYandexApiKeyViewModel.CloseInformation) {
        // The follow-up dialog is shown through the parent manager before dismissing, while this
        // fragment is still attached to it. A cancel result only dismisses.
        if (information.showEnteringKeyDialog) {
            showDialogForEnteringYandexApiKey()
        }
        dismiss()
    }

    private fun showDialogForEnteringYandexApiKey() {
        EnterYandexApiKeyDialog.newInstance().show(parentFragmentManager, "EnterYandexApiKeyDialog")
    }
}
