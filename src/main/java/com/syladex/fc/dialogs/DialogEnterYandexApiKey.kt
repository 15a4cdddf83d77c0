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

import n2.p_2 as Language

import com.syladex.fc.domain.enums.ErrorCode

import B2.a_2 as YandexClient

import z2.a_2 as SupportLanguagesListener

class DialogEnterYandexApiKey {
    interface Listener {
        fun onClick(result: Result)
    }

    data class Result(val result: ResultType, val apiKey: String)

    enum class ResultType {
        OK, CANCEL, KEY_CORRECT, KEY_WRONG
    }

    class Builder(private val _parent: Activity, private val _apiKey: String) {
        private var _dialog: Dialog? = null
        private var _buttonPositive: Button? = null
        private var _buttonCancel: Button? = null
        private var _listener: Listener? = null
        private var _textViewStatus: TextView? = null
        private var _textViewCheck: TextView? = null
        private var _editTextApiKey: SyladexEditText? = null
        private var _widthCoeff = 0.85f

        init {
            _widthCoeff = AppResources.U(_parent, R.dimen.modalWidthCoeff).getFloat()
        }

        // Validates the entered key by requesting the supported languages and shows the resulting status
        private fun checkTheApiKey() {
            val key = _editTextApiKey?.text.toString().trim()
            val ytc = YandexClient(key, _parent)
            ytc.c(object : SupportLanguagesListener {
                override fun onSupportLanguages(
                    languages: Collection<Map.Entry<Language, Language>>,
                    errorCode: ErrorCode,
                    message: String?
                ) {
                    // runOnUiThread runs the block at once when already on the UI thread and posts
                    // it otherwise, since views may only be touched there.
                    _parent.runOnUiThread {
                        _textViewStatus?.text = TranslationErrorCodeStringProvider(_localizer).getString(errorCode).uppercase()
                        // Only a check that returned ErrorCode.OK enables the OK button; any other
                        // code disables it.
                        _buttonPositive?.isEnabled = (errorCode === ErrorCode.OK)
                    }
                }
            })
        }

        /**
         * The cast throws unless the activity's application is a MainApplication.
         */
        private val _localizer: Localizer
            get() = (_parent.application as MainApplication).localizer

        private fun exit(resultType: ResultType, apiKey: String) {
            // The listener is told the result first, then the dialog is dismissed; with no
            // listener it only closes.
            _listener?.onClick(
                Result(resultType, apiKey)
            )
            _dialog?.dismiss()
        }

        fun build(): Dialog? {
            _dialog = Dialog(_parent)
            // Window features must be requested before setContentView, so this order cannot
            // change.
            _dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Not cancelable: back presses and outside touches are ignored, and only the two
            // buttons close it.
            _dialog!!.setCancelable(false)
            _dialog!!.setContentView(R.layout.dialog_enter_yandex_api_key)
            _dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // These three use dialogEnterDeep ids while status and check use Yandex ones; the
            // layout must define all five, or the ?. calls skip the missing view.
            _buttonPositive = _dialog?.findViewById(R.id.dialogEnterDeepApiKeyButtonPositive)
            _buttonCancel = _dialog?.findViewById(R.id.dialogEnterDeepApiKeyButtonCancel)
            _editTextApiKey = _dialog?.findViewById(R.id.dialogEnterDeepApiKeyUserKey)
            _textViewCheck = _dialog?.findViewById(R.id.dialogEnterYandexApiKeyCheckKey)
            _textViewStatus = _dialog?.findViewById(R.id.dialogEnterYandexApiKeyStatus)

            _editTextApiKey?.setOnEventsListener(object :
                SyladexEditText.OnEventsListener {
                override fun duringTextChange(s: CharSequence) {}
                override fun bigChangesInvolved(oldText: CharSequence, newText: CharSequence) {
                    checkTheApiKey()
                }
                override fun afterTextChanged(s: Editable) {}
                override fun afterFocusLeaving(focusedText: CharSequence) {}

                override fun cirillicChars(cirillicPresent: Boolean) {}
            })

            // Returns the trimmed text, the same form that was checked.
            _buttonPositive?.setOnClickListener { exit(ResultType.OK, _editTextApiKey?.text.toString().trim()) }
            _buttonCancel?.setOnClickListener { exit(ResultType.CANCEL, AppResources.M()) }
            _textViewCheck?.setOnClickListener { checkTheApiKey() }
            _editTextApiKey?.disactivateIcon(SyladexEditText.IconType.SAY)
            if (AppResources.o0(_apiKey)) {
                _editTextApiKey?.setText(_apiKey)
            }
            // Checks on every build, after the prefill, so the status matches the shown key from
            // the start.
            checkTheApiKey()

            val frameLayout = _dialog?.findViewById<LinearLayout>(R.id.dialogDeepApiKeyFrameLayout)
            if (frameLayout != null) {
                val layoutParams = frameLayout.layoutParams
                // Width is AppResources.W(_parent) times _widthCoeff, truncated: 1000 × 0.85 gives
                // 850.
                layoutParams.width = (AppResources.W(_parent) * _widthCoeff).toInt()
                frameLayout.layoutParams = layoutParams
            }

            return _dialog
        }

        /**
         * Read only during build, so call it before build or show.
         */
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
