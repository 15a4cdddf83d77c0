/*
 * Shows a modal dialog where the user enters a DeepL API key, checks it against DeepL, and reports
 * the choice to a listener. Builder keeps the dialog and its views in fields that build() fills
 * in. checkTheApiKey reads the edit text, and its asynchronous reply sets the status text and the
 * positive button state. A check runs once during build(), again after large edits, and on each
 * tap of the check view. Width must be set through restrictWidth before build() or show(), because
 * build() applies it; the listener is read only when a button is pressed.
 */
package com.syladex.fc.dialogs

import H2.a_2 as AppResources
import H2.e_2 as Localizer

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.controls.views.SyladexEditText
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.presentation.strings_provider.TranslationErrorCodeStringProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.syladex.core.languages.LanguageType as Language

import com.syladex.fc.domain.enums.ErrorCode

import x2.c_2 as DeepLClient

import z2.a_2 as SupportLanguagesListener

/**
 * Only groups the listener contract, the result types and the Builder; it holds no state of its
 * own.
 */
class DialogEnterDeepLApiKey {
    interface Listener {
        fun onClick(result: Result)
    }

    /**
     * For OK, apiKey is the trimmed field text; for CANCEL, it is whatever AppResources.M()
     * returns, not the typed text.
     */
    data class Result(val result: ResultType, val apiKey: String)

    enum class ResultType {
        OK, CANCEL, KEY_CORRECT, KEY_WRONG
    }

    /**
     * _apiKey is only an initial value for the field; the key the user confirms comes back through
     * Result.
     */
    class Builder(private val _parent: Activity, private val _apiKey: String) {
        private var _dialog: Dialog? = null
        private var _buttonPositive: Button? = null
        private var _buttonCancel: Button? = null
        private var _listener: Listener? = null
        private var _textViewStatus: TextView? = null
        private var _textViewCheck: TextView? = null
        private var _editTextApiKey: SyladexEditText? = null
        /**
         * This 0.85 is always replaced in init; a restrictWidth call made after construction
         * replaces it again.
         */
        private var _widthCoeff = 0.85f

        init {
            _widthCoeff = AppResources.U(_parent, R.dimen.modalWidthCoeff).float
        }

        // Validates the entered key by requesting the supported languages and shows the resulting status
        private fun checkTheApiKey() {
            // Trimming means " abc\n" is checked as "abc", the same value that OK reports.
            val key = _editTextApiKey?.text.toString().trim()
            // Each check creates its own client with the key captured at request time, so
            // overlapping checks do not share state.
            val ytc = DeepLClient(key)
            ytc.c(object : SupportLanguagesListener {
                override fun onSupportLanguages(
                    languages: Collection<Map.Entry<Language, Language>>,
                    errorCode: ErrorCode,
                    message: String?
                ) {
                    // The reply may arrive off the UI thread, so view updates are moved to the
                    // Main dispatcher.
                    CoroutineScope(Dispatchers.Main).launch {
                        // Drops stale replies: if the user typed "ab", then "abc", a late reply
                        // for "ab" no longer matches the field and cannot overwrite the status for
                        // "abc".
                        if (_editTextApiKey?.text.toString().trim() != key) return@launch
                        _textViewStatus?.text = TranslationErrorCodeStringProvider(_localizer).getString(errorCode).uppercase()
                        // Any code other than OK disables the positive button, so a failed check
                        // blocks confirming until a later check succeeds.
                        _buttonPositive?.isEnabled = (errorCode === ErrorCode.OK)
                    }
                }
            })
        }

        /**
         * Looked up on each access and requires the application to be MainApplication; otherwise
         * the cast throws.
         */
        private val _localizer: Localizer
            get() = (_parent.application as MainApplication).localizer

        /**
         * The listener runs before dismissal; with no listener set, the dialog just closes.
         */
        private fun exit(resultType: ResultType, apiKey: String) {
            _listener?.onClick(
                Result(resultType, apiKey)
            )
            _dialog?.dismiss()
        }

        fun build(): Dialog? {
            _dialog = Dialog(_parent)
            _dialog?.let { currentDialog ->
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Because the dialog cannot be cancelled, the two buttons are the only paths that
                // call exit() and close it.
                currentDialog.setCancelable(false)
                currentDialog.setContentView(R.layout.dialog_enter_deep_api_key)
                currentDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                _buttonPositive = currentDialog.findViewById(R.id.dialogEnterDeepApiKeyButtonPositive)
                _buttonCancel = currentDialog.findViewById(R.id.dialogEnterDeepApiKeyButtonCancel)
                _editTextApiKey = currentDialog.findViewById(R.id.dialogEnterDeepApiKeyUserKey)
                _textViewCheck = currentDialog.findViewById(R.id.dialogEnterDeepApiKeyCheckKey)
                _textViewStatus = currentDialog.findViewById(R.id.dialogEnterDeepApiKeyStatus)

                _editTextApiKey?.setOnEventsListener(object :
                    SyladexEditText.OnEventsListener {
                    override fun duringTextChange(s: CharSequence) {}
                    override fun bigChangesInvolved(
                        oldText: CharSequence,
                        newText: CharSequence
                    ) {
                        // Only large changes start a network check, so ordinary typing does not
                        // fire a request per keystroke.
                        checkTheApiKey()
                    }

                    override fun afterTextChanged(s: Editable) {}
                    override fun afterFocusLeaving(focusedText: CharSequence) {}

                    override fun cirillicChars(cirillicPresent: Boolean) {}
                })

                _buttonPositive?.setOnClickListener {
                    exit(ResultType.OK, _editTextApiKey?.text.toString().trim())
                }
                _buttonCancel?.setOnClickListener { exit(ResultType.CANCEL, AppResources.M()) }
                _textViewCheck?.setOnClickListener { checkTheApiKey() }
                _editTextApiKey?.disactivateIcon(SyladexEditText.IconType.SAY)
                // The field is prefilled only when AppResources.o0 accepts _apiKey.
                if (AppResources.o0(_apiKey)) {
                    _editTextApiKey?.setText(_apiKey)
                }
                // Runs even when nothing was prefilled, so the status and the button state are set
                // before the dialog first appears.
                checkTheApiKey()

                currentDialog.findViewById<LinearLayout>(R.id.dialogDeepApiKeyFrameLayout)?.let { frameLayout ->
                    val layoutParams = frameLayout.layoutParams
                    // Width is the product truncated to Int, e.g. 1080 * 0.85 = 918.
                    layoutParams.width = (AppResources.W(_parent) * _widthCoeff).toInt()
                    frameLayout.layoutParams = layoutParams
                }
            }

            return _dialog
        }

        fun restrictWidth(coeff: Float): Builder {
            _widthCoeff = coeff
            return this
        }

        fun setListener(listener: Listener): Builder {
            _listener = listener
            return this
        }

        fun show(): Dialog? {
            val dialog = build()
            if (dialog != null) {
                dialog.show()
            }
            return dialog
        }
    }
}
