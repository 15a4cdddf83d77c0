/*
 * Groups the word, transcription and sample text fields and a gender selector into one unit that
 * reports edits to a single OnChangeListener, tagged with their ControlType. init builds every
 * field from view ids and must run before the other methods, because _gender is lateinit. Edits
 * reach the listener only after setListener is called; earlier changes are dropped by the
 * null-safe calls. The native toggles switch every field except the word field.
 */
package com.syladex.fc.editing_dialog.auxiliary

import U2.g_2

import android.view.View

import com.syladex.fc.editing.genderview.GenderView
import com.syladex.fc.editing_dialog.auxiliary.enums.ControlType
import com.syladex.fc.editing_dialog.auxiliary.fields.EditTextField
import com.syladex.fc.editing_dialog.auxiliary.fields.GenderField

import z2.d_2
import z2.e_2

class WordControlView(private val _localizer: g_2) {

    /**
     * A LinkedHashMap keeps the insertion order WORD, TRANSCRIPTION, SAMPLE. A type with no entry
     * yields null, so updateField and getFieldText do nothing for it.
     */
    private val _editControls = LinkedHashMap<ControlType, EditTextField>()

    private lateinit var _gender: GenderField

    private var _listener: OnChangeListener? = null

    fun init(
            view: View,
            wordId: Int,
            transcriptionId: Int,
            sampleId: Int,
            transcriptionButtonId: Int,
            sampleButtonId: Int,
            genderId: Int,
            genderButtonId: Int){
            // The word field is the only one built without a button; transcription, sample and
            // gender each pass a button id.
            _editControls[ControlType.WORD] = EditTextField(
                    _localizer,
                    controlType = ControlType.WORD,
                    listener = object : EditTextField.OnChangeListener{
                        // Each anonymous listener captures its own ControlType, so the shared
                        // listener can tell which field changed.
                        override fun onChange(text: String) {
                            _listener?.onEditTextChange(ControlType.WORD, text)
                        }
                    },
                    editText = view.findViewById(wordId)
            )

            _editControls[ControlType.TRANSCRIPTION] = EditTextField(
                    _localizer,
                    controlType = ControlType.TRANSCRIPTION,
                    listener = object : EditTextField.OnChangeListener{
                        override fun onChange(text: String) {
                            _listener?.onEditTextChange(ControlType.TRANSCRIPTION, text)
                        }
                    },
                    editText = view.findViewById(transcriptionId),
                    button = view.findViewById(transcriptionButtonId)
            )

            _editControls[ControlType.SAMPLE] = EditTextField(
                    _localizer,
                    controlType = ControlType.SAMPLE,
                    listener = object : EditTextField.OnChangeListener{
                        override fun onChange(text: String) {
                            _listener?.onEditTextChange(ControlType.SAMPLE, text)
                        }
                    },
                    editText = view.findViewById(sampleId),
                    button = view.findViewById(sampleButtonId)
            )

            // The GenderView gets the same localizer as the text fields before it is wrapped.
            _gender  = GenderField(
                    listener = object : GenderField.OnChangeListener{
                        override fun onChange(genders: Set<d_2>) {
                            _listener?.onGenderChange(genders)
                        }
                    },
                    control = view.findViewById<GenderView>(genderId).also{
                        it.setLocalizer(_localizer)
                    },
                    button = view.findViewById(genderButtonId)
            )
    }

    /**
     * WORD is left as it is; only transcription, sample and gender are toggled.
     */
    fun disableNativeFields(){
        _editControls[ControlType.TRANSCRIPTION]?.isEnabled = false
        _editControls[ControlType.SAMPLE]?.isEnabled = false
        _gender.isEnabled = false
    }

    fun enableNativeFields(){
        _editControls[ControlType.TRANSCRIPTION]?.isEnabled = true
        _editControls[ControlType.SAMPLE]?.isEnabled = true
        _gender.isEnabled = true
    }


    fun updateField(controls: ControlType, text: CharSequence?){
        _editControls[controls]?.updateField(text)
    }

    /**
     * The valid set is updated before the selection is applied. Swapping the two calls would apply
     * the selection while the old valid set is still in place.
     */
    fun updateGender(genders: Set<d_2>, validGenders: Map<d_2, String>){
        _gender.updateValidField(validGenders)
        _gender.updateField(genders)
    }

    /**
     * Only the WORD entry passes the filter, so this acts as a direct lookup of ControlType.WORD.
     */
    fun updateLanguage(language: e_2){
        _editControls
                .filter { it.key == ControlType.WORD }
                .forEach { it.value.updateLanguage(language) }
    }

    /**
     * Returns the EditText's current text, or null when the type has no field.
     */
    fun getFieldText(controls: ControlType): CharSequence?{
        return _editControls[controls]?.editText?.text
    }

    /**
     * Replaces any earlier listener.
     */
    fun setListener(listener: OnChangeListener){
        _listener = listener
    }

    /**
     * Text changes carry the ControlType of their field, and gender changes arrive as a set of d_2
     * values.
     */
    interface OnChangeListener{
        fun onEditTextChange(controlType: ControlType, text: String)
        fun onGenderChange(genders: Set<d_2>)
    }
}
