/*
 * Lets the user type an API key, check it and confirm it, while EnterYandexApiKeyViewModel makes
 * every decision. Input flows out through click and text listeners that pass the field's current
 * text to the view model. Results flow back through subscriptions that set the field text, show or
 * hide the progress bar and status label, enable the OK button and dismiss the dialog.
 * onViewCreated must bind the views before listeners and subscriptions use them, and only then
 * starts the view model; onDetach tells it to finish.
 */
package com.syladex.fc.editing_dialog

import F.ColorUtils

import U2.UiResources

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes

import com.syladex.fc.R
import com.syladex.fc.controls.views.CupertinoEditText
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.editing_dialog.viewmodels.EnterYandexApiKeyViewModel
import com.syladex.fc.helpers.SpannableHelper
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider

import K2.TranslatorErrorCode

import java.util.Locale

class EnterYandexApiKeyDialog : BaseDialogFragment() {

    /**
     * Resolved lazily, so the base class's viewModelProvider is first read in onViewCreated, when
     * the subscriptions are attached.
     */
    private val viewModel: EnterYandexApiKeyViewModel by lazy {
        viewModelProvider.enterYandexApiKeyViewModel
    }

    /**
     * Set in assignControls; reading any of these before onViewCreated runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _buttonPositive: GeneralButton
    private lateinit var _imageViewClose: ImageView
    private lateinit var _editTextApiKey: CupertinoEditText
    private lateinit var _buttonCheck: View
    private lateinit var _textViewStatus: TextView
    private lateinit var _progressBar: ProgressBar

    /**
     * Maps each TranslatorErrorCode to a status text and a color resource, and is built lazily
     * from the base class's localizer.
     */
    private val stringProvider: TranslationErrorCodeStringProvider by lazy {
        TranslationErrorCodeStringProvider(localizer)
    }

    /**
     * The progress bar starts hidden and stays so until the view model's progress signal shows it.
     */
    private fun assignControls(view: View) {
        this._buttonPositive = view.findViewById(R.id.btPositive)
        this._editTextApiKey = view.findViewById(R.id.edittext_api_key)
        this._buttonCheck = view.findViewById(R.id.textview_check)
        this._textViewStatus = view.findViewById(R.id.textview_yandex_api_key_status)
        this._progressBar = view.findViewById(R.id.progressbar_checking_key)
        this._progressBar.visibility = View.GONE
        this._imageViewClose = view.findViewById(R.id.imageview_close_button)
    }

    /**
     * Each action reads the field's text at the moment of the event, so the view model gets
     * exactly what is on screen.
     */
    private fun assignListeners() {
        this._buttonPositive.setOnClickListener {
            this.viewModel.onOkButtonPressed(this._editTextApiKey.text.toString())
        }
        this._buttonCheck.setOnClickListener {
            this.viewModel.onCheckYandexApiKeyButtonPressed(this._editTextApiKey.text.toString())
        }
        // When the edit text reports a large change, the same check as the Check button runs on
        // the new text, so no press of Check is needed.
        this._editTextApiKey.setListener(object : EditTextListener {
            override fun bigChangesInvolved(before: CharSequence, after: CharSequence) {
                viewModel.onCheckYandexApiKeyButtonPressed(after.toString())
            }
        })
        this._imageViewClose.setOnClickListener {
            this.viewModel.onCancelButtonPressed()
        }
    }

    /**
     * Each view model stream drives one view update; for the close signal only its arrival matters
     * and the value is ignored.
     */
    private fun attachObservable() {
        subscribe(viewModel.apiKey) {
            updateApiKey(it)
        }
        subscribe(viewModel.progressBarSignal) {
            showProgressBar(it)
        }
        subscribe(viewModel.enableOkButton) {
            enableOkButton(it)
        }
        subscribe(viewModel.closeSignal) {
            close()
        }
        subscribe(viewModel.checkingStatusSignal) {
            showKeyCheckingStatus(it)
        }
        subscribe(viewModel.checkingStatus) {
            updateKeyCheckingStatus(it)
        }
    }

    private fun close() {
        this.dismiss()
    }

    private fun enableOkButton(enable: Boolean) {
        this._buttonPositive.isEnabled = enable
    }

    /**
     * Builds a new rounded rectangle with 12 dp corners, filled with the given color resource
     * after ColorUtils.withAlpha applies the summed alpha value, so the label gets a faint tint of
     * its own text color.
     */
    private fun getBackground(@ColorRes colorId: Int): Drawable {
        val color: Int = ColorUtils.withAlpha(UiResources.getColor(requireActivity(), colorId), 5
                + 8)//todo: 5%: magic number
        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.shape = GradientDrawable.RECTANGLE
        backgroundDrawable.cornerRadius = UiResources.dp(12).toFloat()//todo: 12: radius
        backgroundDrawable.setColor(color)
        return backgroundDrawable
    }

    private fun showKeyCheckingStatus(show: Boolean) {
        this._textViewStatus.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showProgressBar(show: Boolean) {
        this._progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun updateApiKey(apiKey: String) {
        this._editTextApiKey.setText(apiKey)
    }

    private fun updateKeyCheckingStatus(translatorErrorCode: TranslatorErrorCode) {
        // The text is upper-cased in the default locale and wrapped in a color span; the same
        // color resource also tints the background, so text and fill match for any given code.
        val errorText = stringProvider.getString(translatorErrorCode).uppercase(Locale.getDefault())
        val colorId = stringProvider.getTextColorId(translatorErrorCode)
        val coloredText: CharSequence =
            SpannableHelper.changeColor(errorText, UiResources.getColor(requireActivity(),
                colorId
            ))
        this._textViewStatus.text = coloredText
        this._textViewStatus.background = getBackground(colorId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar is dropped and the window made transparent so only the layout's own shape
        // shows.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        // Back press and outside taps cannot dismiss the dialog; it closes only through the view
        // model's close signal.
        this.isCancelable = false
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_enter_yandex_api_key, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The view model is told to finish only on detach, not when the view is destroyed.
     */
    override fun onDetach() {
        super.onDetach()
        this.viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Sizes the window on every start: the dimension's float value scales the screen width, so
        // 0.9 on a 1080 px screen gives 972 px, while the height wraps the content.
        val width = (UiResources.getDimen(requireActivity(),
            R.dimen.popupImageGalleryDialogSize
        ).float * UiResources.screenWidth(requireActivity())).toInt()
        this.dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are bound first because the listeners and subscriptions use the lateinit fields,
        // and onCreate runs last, once the subscriptions are attached.
        assignControls(view)
        assignListeners()
        attachObservable()
        this.viewModel.onCreate()
    }

    companion object {
        const val TAG = "EnterYandexApiKeyDialog"

        fun newInstance(): EnterYandexApiKeyDialog {
            return EnterYandexApiKeyDialog()
        }
    }
}
