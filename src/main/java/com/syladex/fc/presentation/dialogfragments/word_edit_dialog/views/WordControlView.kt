/*
 * Gathers the word, transcription and sample text fields and the gender picker of the word edit
 * dialog behind one object. init wraps each text view in an EditTextField stored under its
 * ControlType, and the gender view in a GenderField. Each field gets a small listener that tags
 * the change with its type and forwards it to the single OnChangeListener given by setListener.
 * Changes that arrive before setListener are dropped, because _listener is still null. init must
 * precede the enable, disable and gender methods, since _gender is lateinit.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.views

import android.view.View
import android.widget.TextView

import app.grammar.Gender
import com.syladex.core.languages.LanguageType
import app.util2.Localizer

import com.syladex.fc.presentation.controls.GenderView
import com.syladex.fc.presentation.controls.edits.SyladexEditText
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.enums.ControlType
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.fields.EditTextField
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.fields.GenderField

class WordControlView(private val _localizer: Localizer) {
    interface OnChangeListener {
        fun onEditTextChange(controlType: ControlType, text: String)
        fun onGenderChange(genders: Set<Gender>)
    }
    /**
     * Only WORD, TRANSCRIPTION and SAMPLE are ever stored. Lookups for any other type return null,
     * so getFieldText gives null and updateField does nothing.
     */
    private val _editControls: MutableMap<ControlType, EditTextField> = mutableMapOf()
    private var _listener: OnChangeListener? = null
    private lateinit var _gender: GenderField

    /**
     * Here "native" covers transcription, sample and gender; the word field is never disabled.
     * Calling this before init throws through the lateinit _gender.
     */
    fun disableNativeFields() {
        _editControls[ControlType.TRANSCRIPTION]?.isEnabled = false;
        _editControls[ControlType.SAMPLE]?.isEnabled = false;
        _gender.isEnabled = false;
    }

    fun enableNativeFields() {
        _editControls[ControlType.TRANSCRIPTION]?.isEnabled = true;
        _editControls[ControlType.SAMPLE]?.isEnabled = true;
        _gender.isEnabled = true;
    }

    /**
     * Returns the field's live editable text rather than a snapshot, so later typing shows through
     * it. Returns null for a type with no field.
     */
    fun getFieldText(controls: ControlType) : CharSequence? {
        val field = _editControls[controls]
        if (field != null) {
            return field.editText.text
        }
        return null
    }

    fun init(
        view: View,
        wordId: Int,
        transcriptionId: Int,
        sampleId: Int,
        transcriptionButtonId: Int,
        sampleButtonId: Int,
        genderId: Int,
        genderButtonId: Int,
    ) {
        val wordTextListener : EditTextField.OnChangeListener = object: EditTextField.OnChangeListener {
            override fun onChange(text: String) {
                _listener?.onEditTextChange(ControlType.WORD, text)
            }
        }
        // The word field is built without a companion button, unlike the transcription and sample
        // fields.
        _editControls[ControlType.WORD] = EditTextField(_localizer, wordTextListener, view.findViewById<SyladexEditText>(wordId))

        val transcriptionListener : EditTextField.OnChangeListener = object: EditTextField.OnChangeListener {
            override fun onChange(text: String) {
                _listener?.onEditTextChange(ControlType.TRANSCRIPTION, text)
            }
        }
        _editControls[ControlType.TRANSCRIPTION] = EditTextField(
                _localizer, transcriptionListener,
                view.findViewById(transcriptionId),
                view.findViewById(transcriptionButtonId)
        )

        val sampleListener : EditTextField.OnChangeListener = object: EditTextField.OnChangeListener {
            override fun onChange(text: String) {
                _listener?.onEditTextChange(ControlType.SAMPLE, text)
            }
        }
        _editControls[ControlType.SAMPLE] = EditTextField(
                _localizer, sampleListener,
                view.findViewById(sampleId),
                view.findViewById(sampleButtonId)
        )

        val genderListener : GenderField.OnChangeListener = object: GenderField.OnChangeListener {
            override fun onChange(genders: Set<Gender>) {
                _listener?.onGenderChange(genders)
            }
        }
        val genderView = view.findViewById<GenderView>(genderId)
        // The localizer is handed to the gender view before the view is wrapped in GenderField.
        genderView.setLocalizer(_localizer)
        _gender = GenderField(
            genderListener,
            genderView,
            view.findViewById<TextView>(genderButtonId)
        )
    }

    fun setListener(listener: OnChangeListener) {
        this._listener = listener
    }

    fun updateField(controls: ControlType, text: CharSequence?) {
        _editControls[controls]?.updateField(text)
    }

    /**
     * The valid genders are applied before the selection, so the new selection is set against the
     * updated list of choices.
     */
    fun updateGender(genders: Set<Gender>, validGenders: Map<Gender, String>) {
        _gender.updateValidField(validGenders)
        _gender.updateField(genders)
    }

    /**
     * Only the WORD field takes the new language; transcription and sample keep theirs. The filter
     * leaves a map of at most one entry.
     */
    fun updateLanguage(language: LanguageType) {
        val filtered = _editControls.filter {
            it.key == ControlType.WORD
        }
        filtered.forEach {
            it.value.updateLanguage(language)
        }
    }
}
