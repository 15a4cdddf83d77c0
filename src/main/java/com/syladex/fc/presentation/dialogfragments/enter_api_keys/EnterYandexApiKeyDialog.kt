/*
 * A dialog that lets the user type, check and save an API key, acting as a thin view over a view
 * model. onViewCreated binds the views, wires clicks and text edits to view model calls,
 * subscribes to seven view model streams and then calls onCreate; onDestroyView calls onDestroy.
 * User input always goes to the view model as the edit field's current text. Results come back as
 * the key text, progress and status visibility, OK-button state, a close request, a checking
 * status and an edit permission flag. A status is shown as colored uppercase text on a rounded
 * colored panel, with a security hint and icon only when the code is OK.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.edits.CupertinoEditText
import com.syladex.fc.presentation.core.helpers.SpannableHelper
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.wrappers.SecurityLevelDescriptor
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider

import app.util2.getResourceValue
import app.util2.getScreenWidth
import app.util2.getThemeColor

import com.syladex.fc.domain.enums.ErrorCode

import java.util.Locale

class EnterYandexApiKeyDialog : BaseDialogFragment() {

    /**
     * Resolved lazily from _viewModelProvider, so the first access happens in attachObservable
     * during onViewCreated.
     */
    private val _viewModel: EnterYandexApiKeyViewModel by lazy {
        _viewModelProvider.enterYandexApiKeyViewModel
    }

    /**
     * Maps an ErrorCode to its display string and to theme attribute ids for the text and panel
     * colors, using _localizer.
     */
    private val _stringProvider: TranslationErrorCodeStringProvider by lazy {
        TranslationErrorCodeStringProvider(_localizer)
    }

    /**
     * All views are bound in assignControls; touching any of them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _buttonPositive: GeneralButton
    private lateinit var _buttonVerify: GeneralButton
    private lateinit var _editTextApiKey: CupertinoEditText
    private lateinit var _textViewSecurityStorageUnavailable: TextView
    private lateinit var _progressBar: ProgressBar
    private lateinit var _textViewApiKeyStatus: TextView
    private lateinit var _constraintLayoutSecurity: ConstraintLayout
    private lateinit var _imageViewSecurityLevel: ImageView
    private lateinit var _imageViewClose: ImageView
    private lateinit var _textViewSecurityHint: TextView

    /**
     * The title feature is removed here because requestFeature must run before the window content
     * is set. The transparent ColorDrawable(0) lets the layout's own background show. With
     * setCancelable(false), back presses and outside taps do nothing, so the dialog closes only
     * through closeSignal.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        setCancelable(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_enter_yandex_api_key, container, false)
    }

    /**
     * The order matters: views must be bound before they are adjusted or given listeners, and
     * handlers are subscribed before onCreate so they are in place when the view model starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservable()
        _viewModel.onCreate()
    }

    /**
     * The width is the screen width times a fractional dimension; for example, 1080 px times 0.9
     * gives 972 px. The height wraps the content.
     */
    override fun onStart() {
        super.onStart()
        val dialogWidth = (requireActivity().getScreenWidth() *
                requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).getFloat()).toInt()
        dialog?.window?.setLayout(dialogWidth, WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    private fun assignControls(view: View) {
        _buttonPositive = view.findViewById(R.id.btPositive)
        _buttonVerify = view.findViewById(R.id.btVerify)
        _editTextApiKey = view.findViewById(R.id.edittext_api_key)
        _textViewSecurityStorageUnavailable = view.findViewById(R.id.textview_encryption_not_supported)
        _progressBar = view.findViewById(R.id.progressbar_checking_key)
        // The progress bar starts hidden until progressBarSignal asks to show it.
        _progressBar.visibility = GONE
        _constraintLayoutSecurity = view.findViewById(R.id.constraintlayout_security)
        _textViewApiKeyStatus = view.findViewById(R.id.textview_api_key_status)
        _imageViewSecurityLevel = view.findViewById(R.id.image_view_security_level)
        _textViewSecurityHint = view.findViewById(R.id.textview_security_hint)
        _imageViewClose = view.findViewById(R.id.imageview_close_button)
    }

    private fun adjustControls() {
        _constraintLayoutSecurity.visibility = VISIBLE
    }

    private fun assignListeners() {
        _buttonPositive.setOnClickListener(::handleOkButtonClick)
        _buttonVerify.setOnClickListener(::handleCheckApiKeyButtonClick)
        // Each large text change triggers the same check as the verify button, passing the new
        // text.
        _editTextApiKey.setListener(object : EditTextListener {
            override fun bigChangesInvolved(before: CharSequence, after: CharSequence) {
                _viewModel.onCheckYandexApiKeyButtonPressed(after.toString())
            }

        })
        _imageViewClose.setOnClickListener(::handleCancelButtonClick)
    }

    private fun attachObservable() {
        subscribe(_viewModel.apiKey, ::handleApiKeyChanged)
        subscribe(_viewModel.progressBarSignal, ::handleProgressBarSignal)
        subscribe(_viewModel.enableOkButton, ::handleEnableOkButtonSignal)
        subscribe(_viewModel.closeSignal, ::handleCloseSignal)
        subscribe(_viewModel.checkingStatusSignal, ::handleKeyCheckingStatusVisibility)
        subscribe(_viewModel.checkingStatus, ::handleCheckingStatusAction)
        subscribe(_viewModel.allowEnteringKey, ::handleAllowEnteringKeyAction)
    }

    /**
     * The public handlers are passed as member references to subscribe in attachObservable.
     */
    fun handleApiKeyChanged(key: String) {
        updateApiKey(key)
    }

    fun handleProgressBarSignal(show: Boolean) {
        showProgressBar(show)
    }

    fun handleEnableOkButtonSignal(enable: Boolean) {
        enableOkButton(enable)
    }

    private fun enableOkButton(enable: Boolean) {
        _buttonPositive.isEnabled = enable
    }

    /**
     * Dismisses whatever the value of shouldClose is.
     */
    fun handleCloseSignal(shouldClose: Boolean) {
        close()
    }

    /**
     * runIfActed decides whether the wrapped status reaches handleKeyCheckingStatusChanged.
     */
    fun handleCheckingStatusAction(data: ExtendedActionState.Data<KeyCheckingStatus>) {
        data.runIfActed(::handleKeyCheckingStatusChanged)
    }

    fun handleKeyCheckingStatusVisibility(show: Boolean) {
        showKeyCheckingStatus(show)
    }

    fun handleKeyCheckingStatusChanged(status: KeyCheckingStatus) {
        updateKeyCheckingStatus(status)
    }

    fun handleCheckApiKeyButtonClick(view: View) {
        _viewModel.onCheckYandexApiKeyButtonPressed(_editTextApiKey.text.toString())
    }

    /**
     * The key is read from the field at click time, so any manual edits since the last apiKey
     * emission are included.
     */
    fun handleOkButtonClick(view: View) {
        _viewModel.onOkButtonPressed(_editTextApiKey.text.toString())
    }

    fun handleCancelButtonClick(view: View) {
        _viewModel.onCancelButtonPressed()
    }

    fun handleAllowEnteringKeyAction(data: ExtendedActionState.Data<Boolean>) {
        data.runIfActed(::handleEditFieldSignal)
    }

    fun handleEditFieldSignal(allowEditKey: Boolean) {
        updateEditField(allowEditKey)
    }

    /**
     * A value of false swaps the field for the "storage unavailable" text and also hides the
     * security panel and the verify button. A value of true only restores the field and hides that
     * text; it does not show the panel or the verify button again.
     */
    private fun updateEditField(allowEditKey: Boolean) {
        when (allowEditKey) {
            true -> {
                _editTextApiKey.visibility = VISIBLE
                _textViewSecurityStorageUnavailable.visibility = GONE
            }
            false -> {
                _editTextApiKey.visibility = GONE
                _textViewSecurityStorageUnavailable.visibility = VISIBLE
                _constraintLayoutSecurity.visibility = GONE
                _buttonVerify.visibility = GONE
            }
        }
    }

    private fun close() {
        dismiss()
    }

    private fun updateApiKey(apiKey: String) {
        _editTextApiKey.setText(apiKey)
    }

    private fun showProgressBar(show: Boolean) {
        _progressBar.visibility = when (show) {
            true -> VISIBLE
            false -> GONE
        }
    }

    /**
     * INVISIBLE keeps the status line's space in the layout, unlike the progress bar, which uses
     * GONE and collapses.
     */
    private fun showKeyCheckingStatus(show: Boolean) {
        _textViewApiKeyStatus.visibility = when (show) {
            true -> VISIBLE
            false -> INVISIBLE
        }
    }

    /**
     * The text and the panel background are updated for every status. For example, ErrorCode.OK
     * shows the hint and an icon tinted with its level color. Any other code hides the hint and
     * the icon but still shows the colored error text. Case conversion follows the device's
     * default locale.
     */
    private fun updateKeyCheckingStatus(status: KeyCheckingStatus) {
        val textDescription = _stringProvider.getString(status.status).uppercase(Locale.getDefault())
        val textColorId = _stringProvider.getTextColorId(status.status)
        val backgroundColorId = _stringProvider.getBackgroundColorId(status.status)
        val securityLevelDescriptor = SecurityLevelDescriptor(status.securityLevel)
        // The message is looked up even when a non-OK status leaves the hint hidden.
        val securityLevelMessage = _localizer.getString(securityLevelDescriptor.getSecurityLevelMessageId())

        _textViewApiKeyStatus.text =
            SpannableHelper.changeColor(
                textDescription,
                requireActivity().getThemeColor(textColorId)
            )

        _constraintLayoutSecurity.background = getBackground(backgroundColorId)

        if (status.status != ErrorCode.OK) {
            _textViewSecurityHint.visibility = GONE
            _imageViewSecurityLevel.visibility = GONE
        } else {
            _textViewSecurityHint.visibility = VISIBLE
            _imageViewSecurityLevel.visibility = VISIBLE
            _textViewSecurityHint.text = securityLevelMessage
            _imageViewSecurityLevel.setImageResource(securityLevelDescriptor.getSecurityLevelIconId())
            _imageViewSecurityLevel.imageTintList =
                ColorStateList.valueOf(requireActivity().getThemeColor(securityLevelDescriptor.getSecurityLevelColorId()))
        }
    }

    /**
     * Builds a new rounded rectangle on each call, with the color resolved from a theme attribute
     * id and the corner radius matching the buttons.
     */
    private fun getBackground(colorId: Int): Drawable {
        val colorResource: Int = requireActivity().getThemeColor(colorId)
        val rectangleDrawable = GradientDrawable()
        rectangleDrawable.shape = GradientDrawable.RECTANGLE
        rectangleDrawable.cornerRadius = resources.getDimension(R.dimen.button_corner_radius)
        rectangleDrawable.setColor(colorResource)
        return rectangleDrawable
    }


    companion object {
        const val TAG: String = "EnterYandexApiKeyDialog"

        /**
         * Creates the dialog with no arguments; all of its data comes from the view model.
         */
        fun newInstance(): EnterYandexApiKeyDialog {
            return EnterYandexApiKeyDialog()
        }
    }
}
