/*
 * Shows a non-cancelable dialog for entering a DeepL API key, with a check action, progress bar,
 * status label, OK button and close icon. The fragment sends each user action to a view model
 * taken from the provider: OK, check, big text edits and close. It then draws whatever the view
 * model's streams emit: key text, progress visibility, OK enabled state, close signal, status
 * visibility and status error code. In onViewCreated, views are bound before listeners and
 * subscriptions, and the view model's onCreate runs last. The view model's onDestroy is called
 * from onDetach, not onDestroyView.
 */
package com.syladex.fc.editing_dialog

import F.ColorHelper
import U2.ResourceHelper
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.controls.views.CupertinoEditText
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.editing_dialog.viewmodels.EnterDeepLApiKeyViewModel
import com.syladex.fc.helpers.SpannableHelper
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider
import K2.TranslatorErrorCode
import java.util.Locale

class EnterDeepLApiKeyDialog : BaseDialogFragment() {

    /**
     * Resolved lazily on first access, so later calls reuse one view model instance.
     */
    private val _viewModel: EnterDeepLApiKeyViewModel by lazy {
        _viewModelProvider.enterDeepLApiKeyViewModel
    }

    /**
     * Maps a TranslatorErrorCode to a display string and a color resource id, built from
     * _localizer on first use.
     */
    private val _stringProvider by lazy {
        TranslationErrorCodeStringProvider(_localizer)
    }

    /**
     * The lateinit views are set only in assignControls; reading them before onViewCreated throws.
     */
    private lateinit var _buttonPositive: GeneralButton
    private lateinit var _editTextApiKey: CupertinoEditText
    private lateinit var _buttonCheck: View
    private lateinit var _textViewStatus: TextView
    private lateinit var _progressBar: ProgressBar
    private lateinit var _imageViewClose: ImageView


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps cannot dismiss the dialog, so closing goes through the
        // view model's closeSignal.
        setCancelable(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_enter_deepl_api_key, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Dialog width is a fraction of the screen width taken from resources
        val size = ResourceHelper.getTypedValue(requireActivity(), R.dimen.popupImageGalleryDialogSize).float
        // For example, a 1080 px screen with a size of 0.9 gives a width of 972 px, while the
        // height wraps its content.
        val width = (ResourceHelper.getScreenWidth(requireActivity()) * size).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        attachObservable()
        // Runs after the subscriptions are attached, so the first values the view model emits
        // reach views that are already bound.
        _viewModel.onCreate()
    }


    private fun assignControls(view: View) {
        _buttonPositive = view.findViewById(R.id.btPositive)
        _editTextApiKey = view.findViewById(R.id.edittext_api_key)
        _buttonCheck = view.findViewById(R.id.textview_check)
        _textViewStatus = view.findViewById(R.id.textview_deepl_api_key_status)
        _progressBar = view.findViewById(R.id.progressbar_checking_key)
        // Hidden until progressBarSignal asks to show it.
        _progressBar.visibility = View.GONE
        _imageViewClose = view.findViewById(R.id.imageview_close_button)
    }

    private fun assignListeners() {
        _buttonPositive.setOnClickListener {
            // The raw field text goes to the view model, which decides whether the key is
            // accepted.
            _viewModel.onOkButtonPressed(_editTextApiKey.text.toString())
        }

        _buttonCheck.setOnClickListener {
            _viewModel.onCheckDeepLApiKeyButtonPressed(_editTextApiKey.text.toString())
        }

        // Changes that the edit text reports as big start a key check with the new text, the same
        // path the check button uses.
        _editTextApiKey.setListener(object : EditTextListener {
            override fun bigChangesInvolved(before: CharSequence, after: CharSequence) {
                _viewModel.onCheckDeepLApiKeyButtonPressed(after.toString())
            }
        })

        _imageViewClose.setOnClickListener {
            _viewModel.onCancelButtonPressed()
        }
    }

    private fun attachObservable() {
        // Each stream is routed to one rendering method.
        subscribe(_viewModel.apiKey) { apiKey -> updateApiKey(apiKey) }
        subscribe(_viewModel.progressBarSignal) { show -> showProgressBar(show) }
        subscribe(_viewModel.enableOkButton) { enable -> enableOkButton(enable) }
        // The emitted value is ignored; any emission dismisses the dialog.
        subscribe(_viewModel.closeSignal) { close() }
        subscribe(_viewModel.checkingStatusSignal) { show -> showKeyCheckingStatus(show) }
        subscribe(_viewModel.checkingStatus) { error -> updateKeyCheckingStatus(error) }
    }

    private fun close() {
        dismiss()
    }

    private fun enableOkButton(enable: Boolean) {
        _buttonPositive.isEnabled = enable
    }

    private fun getBackground(colorId: Int): Drawable {
        // An alpha of 13 out of 255 gives about 5% opacity, so the background is a faint tint of
        // the status color with 12 dp rounded corners.
        val color = ColorHelper.setAlphaComponent(ResourceHelper.getColor(requireActivity(), colorId), 13)
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = ResourceHelper.dpToPx(12).toFloat()
            setColor(color)
        }
    }

    private fun showKeyCheckingStatus(show: Boolean) {
        _textViewStatus.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showProgressBar(show: Boolean) {
        _progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun updateApiKey(apiKey: String) {
        _editTextApiKey.setText(apiKey)
    }

    private fun updateKeyCheckingStatus(translatorErrorCode: TranslatorErrorCode) {
        // Uppercased using the device's default locale.
        val value = _stringProvider.getString(translatorErrorCode).uppercase(Locale.getDefault())
        val colorId = _stringProvider.getTextColorId(translatorErrorCode)
        // The text color and the tinted background both use the same color id, so the label and
        // its box always match for a given error code.
        val valueWithPaintedEnd = SpannableHelper.changeColor(value, ResourceHelper.getColor(requireActivity(), colorId))
        _textViewStatus.text = valueWithPaintedEnd
        _textViewStatus.background = getBackground(colorId)
    }


    companion object {

        const val TAG = "EnterDeepLApiKeyDialog"

        fun newInstance(): EnterDeepLApiKeyDialog {
            // Takes no arguments, so the dialog keeps no state of its own and reads everything
            // from the view model.
            return EnterDeepLApiKeyDialog()
        }
    }
}
