/*
 * Shows a dialog where the user enters a DeepL API key, checks it, and sees the check result, the
 * key's security level and its character usage. When the view is created, the dialog binds its
 * views, sets the starting visibility, wires clicks and text changes to the view model, subscribes
 * to the view model's streams, and only then calls the view model's onCreate. Seven streams then
 * drive the screen: key text, spinner, OK enablement, closing, status visibility, the status
 * itself and whether key entry is allowed. getProgressBarUsageBackground and getBackground build
 * rounded-rectangle drawables coloured from theme attributes.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.syladex.fc.domain.enums.ErrorCode
import com.syladex.fc.domain.states.CharacterUsage
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.edits.CupertinoEditText
import com.syladex.fc.presentation.core.helpers.SpannableHelper
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.wrappers.SecurityLevelDescriptor
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider

import app.util2.getResourceValue
import app.util2.getScreenWidth
import app.util2.getThemeColor

import java.util.Locale

/**
 * The dialog cannot be cancelled, so it closes only through dismiss, which is called when the view
 * model emits closeSignal.
 */
class EnterDeepLApiKeyDialog : BaseDialogFragment() {
    /**
     * Resolved lazily from the base class's provider. Its first use is in attachObservable,
     * because the click lambdas in assignListeners only read it when they run.
     */
    private val _viewModel: EnterDeepLApiKeyViewModel by lazy { _viewModelProvider.enterDeepLApiKeyViewModel }
    /**
     * Maps an ErrorCode to the status text, the text colour attribute and the background colour
     * attribute used by updateKeyCheckingStatus.
     */
    private val _stringProvider: TranslationErrorCodeStringProvider by lazy { TranslationErrorCodeStringProvider(_localizer) }

    /**
     * Every lateinit view below is set in assignControls during onViewCreated. Reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _buttonPositive: GeneralButton
    private lateinit var _buttonVerify: GeneralButton
    private lateinit var _editTextApiKey: CupertinoEditText
    private lateinit var _textViewSecurityStorageUnavailable: TextView
    private lateinit var _progressBar: ProgressBar
    private lateinit var _constraintLayoutSecurity: ConstraintLayout
    private lateinit var _textViewApiKeyStatus: TextView
    private lateinit var _textViewSecurityHint: TextView
    private lateinit var _imageViewSecurityLevel: ImageView
    private lateinit var _constraintLayoutUsedLimits: ConstraintLayout
    private lateinit var _textViewLimits: TextView
    private lateinit var _textViewUsedLimits: TextView
    private lateinit var _progressBarUsage: ProgressBar
    private lateinit var _imageViewClose: ImageView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Removes the title and makes the window background transparent, so only the layout's own
        // backgrounds show around the content.
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            // A ColorDrawable of colour 0 is fully transparent.
            window?.let { it.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0)) }
        }.also { setCancelable(false) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_enter_deepl_api_key, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: listeners and subscriptions touch the views, so the views must be
        // assigned first.
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservable()
        // Runs after all subscriptions exist, so the view model starts work only once the views
        // can receive its emissions.
        _viewModel.onCreate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the onCreate call in onViewCreated, so view model work is tied to the view's
        // lifetime, not the fragment's.
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The width is a fraction of the screen width read from a dimension resource. For example,
        // a factor of 0.9 on a 1080 px screen gives 972 px, while the height wraps the content.
        // This is done in onStart, once the dialog window exists.
        val sizeFactor = requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float
        val width: Int = (requireActivity().getScreenWidth() * sizeFactor).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun assignControls(view: View) {
        _buttonPositive = view.findViewById(R.id.btPositive)
        _editTextApiKey = view.findViewById(R.id.edittext_api_key)
        _textViewSecurityStorageUnavailable = view.findViewById(R.id.textview_encryption_not_supported)
        _buttonVerify = view.findViewById(R.id.btVerify)
        // The spinner starts hidden and is shown only when progressBarSignal emits true.
        _progressBar = view.findViewById<ProgressBar>(R.id.progressbar_checking_key).also { it.visibility = View.GONE }
        _constraintLayoutSecurity = view.findViewById<ConstraintLayout>(R.id.constraintlayout_security)
        _textViewApiKeyStatus = view.findViewById<TextView>(R.id.textview_api_key_status)
        _imageViewSecurityLevel = view.findViewById(R.id.image_view_security_level)
        _textViewSecurityHint = view.findViewById(R.id.textview_security_hint)
        _constraintLayoutUsedLimits = view.findViewById<ConstraintLayout>(R.id.constraintlayout_used_limits)
        _textViewLimits = view.findViewById<TextView>(R.id.textview_limits)
        _textViewUsedLimits = view.findViewById<TextView>(R.id.textview_percentage_usage)
        _progressBarUsage = view.findViewById<ProgressBar>(R.id.progress_bar_usage)
        _imageViewClose = view.findViewById(R.id.imageview_close_button)
    }

    private fun adjustControls() {
        // The security panel starts visible and the usage panel hidden. The usage panel appears
        // only after an OK status that carries limits.
        _constraintLayoutSecurity.visibility = View.VISIBLE
        _constraintLayoutUsedLimits.visibility = View.GONE
    }

    private fun assignListeners() {
        // Both buttons read the field's text when clicked, not when the listener is set.
        _buttonPositive.setOnClickListener { _viewModel.onOkButtonPressed(_editTextApiKey.text.toString()) }
        _buttonVerify.setOnClickListener { _viewModel.onCheckDeepLApiKeyButtonPressed(_editTextApiKey.text.toString()) }
        _editTextApiKey.setListener(
            object : EditTextListener {
                override fun bigChangesInvolved(
                    before: CharSequence,
                    after: CharSequence,
                ) {
                    // When the edit text reports this callback, the new text is checked at once,
                    // as if Verify had been pressed.
                    _viewModel.onCheckDeepLApiKeyButtonPressed(after.toString())
                }
            },
        )
        _imageViewClose.setOnClickListener { _viewModel.onCancelButtonPressed() }
    }

    private fun attachObservable() {
        subscribe(_viewModel.apiKey) { key -> updateApiKey(key) }
        subscribe(_viewModel.progressBarSignal) { show -> showProgressBar(show) }
        subscribe(_viewModel.enableOkButton) { enable -> enableOkButton(enable) }
        subscribe(_viewModel.closeSignal) { close() }
        subscribe(_viewModel.checkingStatusSignal) { show -> showKeyCheckingStatus(show) }
        // These two streams deliver a wrapper, and the handler receives its value only through
        // runIfActed. The other five streams pass their value straight to the handler.
        subscribe(_viewModel.checkingStatus) { it.runIfActed { status -> updateKeyCheckingStatus(status) } }
        subscribe(_viewModel.allowEnteringKey) { it.runIfActed { allowEditKey -> updateEditField(allowEditKey) } }
    }

    private fun updateApiKey(apiKey: String) {
        _editTextApiKey.setText(apiKey)
    }

    private fun close() {
        dismiss()
    }

    private fun showProgressBar(show: Boolean) {
        _progressBar.isVisible = show
    }

    private fun enableOkButton(enable: Boolean) {
        _buttonPositive.isEnabled = enable
    }

    private fun showKeyCheckingStatus(show: Boolean) {
        // isInvisible keeps the view's layout space, so hiding the status does not shift the
        // controls around it.
        _textViewApiKeyStatus.isInvisible = show.not()
    }

    private fun updateKeyCheckingStatus(status: KeyCheckingStatus) {
        // The status text is upper-cased with the default locale and then coloured with the theme
        // colour resolved from the provider's attribute.
        val text = _stringProvider.getString(status.status).uppercase(Locale.getDefault())
        val statusColor = _stringProvider.getTextColorId(status.status)
        val statusBackground = _stringProvider.getBackgroundColorId(status.status)
        val securityLevel = SecurityLevelDescriptor(status.securityLevel)
        val securityLevelMessage = _localizer.getString(securityLevel.getSecurityLevelMessageId())
        _textViewApiKeyStatus.text =
            SpannableHelper.changeColor(text, requireActivity().getThemeColor(statusColor))

        // The security panel's background is rebuilt on every status, so its colour follows the
        // current error code.
        _constraintLayoutSecurity.background = getBackground(statusBackground)

        // Only ErrorCode.OK shows the security hint, the icon and possibly the usage panel. Any
        // other code hides all three.
        if (status.status == ErrorCode.OK) {
            _textViewSecurityHint.visibility = View.VISIBLE
            _imageViewSecurityLevel.visibility = View.VISIBLE

            @ColorInt val securityLevelColor: Int =
                requireActivity().getThemeColor(securityLevel.getSecurityLevelColorId())
            _textViewSecurityHint.apply {
                this.text = securityLevelMessage
                setTextColor(securityLevelColor)
            }
            _imageViewSecurityLevel.apply {
                setImageResource(securityLevel.getSecurityLevelIconId())
                imageTintList = ColorStateList.valueOf(securityLevelColor)
            }

            // A null limits value hides the usage panel, even when the key is OK.
            status.limits?.let {
                showUsedLimits(it)
            } ?: hideUsedLimits()
        } else {
            _textViewSecurityHint.visibility = View.GONE
            _imageViewSecurityLevel.visibility = View.GONE
            hideUsedLimits()
        }
    }

    private fun updateEditField(allowEditKey: Boolean) {
        // The true branch only shows the field and hides the notice. It does not change the
        // security panel, the usage panel or the Verify button.
        if (allowEditKey) {
            _editTextApiKey.visibility = View.VISIBLE
            _textViewSecurityStorageUnavailable.visibility = View.GONE
        } else {
            _editTextApiKey.visibility = View.GONE
            _textViewSecurityStorageUnavailable.visibility = View.VISIBLE
            _constraintLayoutSecurity.visibility = View.GONE
            _constraintLayoutUsedLimits.visibility = View.GONE
            _buttonVerify.visibility = View.GONE
        }
    }

    /**
     * The percentage text and the bar's progress both come from percentUsed(). The summary line
     * formats the raw used and limit values.
     */
    private fun showUsedLimits(limits: CharacterUsage) {
        _constraintLayoutUsedLimits.visibility = View.VISIBLE
        _textViewLimits.text =
            _localizer.getString(
                R.string.limits_format,
                limits.used,
                limits.limit,
            )
        _textViewUsedLimits.text =
            _localizer.getString(
                R.string.dialog_enter_deepl_api_key_limit_used,
                limits.percentUsed(),
            )
        _progressBarUsage.progress = limits.percentUsed()
        // The drawable is replaced on each update, so the bar's colours follow the current
        // percentage.
        _progressBarUsage.progressDrawable = getProgressBarUsageBackground(limits.percentUsed())
    }

    private fun hideUsedLimits() {
        _constraintLayoutUsedLimits.visibility = View.GONE
    }

    // Colours the usage bar green, yellow or red depending on how much of the limit is used.
    private fun getProgressBarUsageBackground(progress: Int): Drawable {
        val (
            foregroundAttr,
            backgroundAttr,
        ) =
            when {
                // The thresholds are inclusive. For example, 70 gives success colours, 85 gives
                // warning colours and 91 gives error colours.
                progress <= 70 ->
                    R.attr.stroke_success_strong to
                        R.attr.stroke_success_weak

                progress <= 90 ->
                    R.attr.stroke_warning_strong to
                        R.attr.stroke_warning_weak

                else ->
                    R.attr.stroke_error_strong to
                        R.attr.stroke_error_weak
            }

        // With these layer ids, the ProgressBar draws the first layer as the fixed track and sets
        // the level of the progress layer.
        val progressState =
            android.R.id.progress
        val backgroundState =
            android.R.id.background
        // Both layers use the same corner radius, so the fill's ends match the track's.
        val backgroundRadius =
            resources.getDimension(R.dimen.progress_bar_game_background_radius)
        @ColorInt val foregroundColor =
            requireActivity().getThemeColor(foregroundAttr)
        @ColorInt val backgroundColor =
            requireActivity().getThemeColor(backgroundAttr)

        val background =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = backgroundRadius
                setColor(backgroundColor)
            }

        val foreground =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = backgroundRadius
                setColor(foregroundColor)
            }

        // With a width scale of 1.0 and a height scale of -1, only the width follows the level,
        // anchored at the start. For example, level 5000 out of 10000 shows half the width, and
        // the bar sets this level from its progress.
        val clipForeground =
            ScaleDrawable(
                foreground,
                Gravity.START,
                1.0f,
                -1f,
            )

        // Layer 0 is drawn first, so the coloured fill appears on top of the track.
        return LayerDrawable(arrayOf(background, clipForeground)).apply {
            setId(0, backgroundState)
            setId(1, progressState)
        }
    }

    private fun getBackground(
        @AttrRes
        colorId: Int,
    ): Drawable {
        // The attribute is resolved against the activity's theme, so the colour follows the
        // current theme. The corners use the button corner radius.
        @ColorInt val color = requireActivity().getThemeColor(colorId)
        val radius = resources.getDimension(R.dimen.button_corner_radius)
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(color)
        }
    }

    companion object {
        const val TAG = "EnterDeepLApiKeyDialog"

        /**
         * Takes no arguments, so the dialog keeps no setup state of its own, and the view model
         * supplies the key and all status.
         */
        fun newInstance(): EnterDeepLApiKeyDialog = EnterDeepLApiKeyDialog()
    }
}
