/*
 * Holds an editable copy of an IWord's text, transcription, sample and genders, with a flag that
 * records edits since the last load. update, which also runs at construction, copies the values in
 * and clears the flag. The setters and gender methods raise the flag, and apply writes the buffer
 * back into a word.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.buffers

import app.grammar.Gender
import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.isNotEmptyString
import com.syladex.fc.base.sqlite.IWord
import java.util.LinkedHashSet

class WordControlChangeableBuffer(indexType: LanguageSide, word: IWord) {
    var indexType: LanguageSide = LanguageSide.FIRST
        private set

    val language: LanguageType
        get() = _language

    private var _language: LanguageType = LanguageType.ENG
        private set

    var word: String = ""
        set(value) {
            // The flag is sticky: once raised, it stays true until update clears it.
            _changed = _changed || !equals(field, value)
            field = value
        }

    private val _genders: MutableSet<Gender> = LinkedHashSet<Gender>()

    val genders: Set<Gender> get() = _genders

    var transcription: String? = null
        set(value) {
            _changed = _changed || !equals(field, value)
            field = value
        }

    var sample: String? = null
        set(value) {
            _changed = _changed || !equals(field, value)
            field = value
        }

    var hideNativeField = false

    private var _changed: Boolean = false
        private set

    val changed: Boolean get() = _changed

    /**
     * Null and empty text count as equal, so equals(null, "") is true and equals("a", null) is
     * false.
     */
    private fun equals(a: String?, b: String?): Boolean {
        if (a == null && b == null) return true
        if (a == null && b == "") return true
        if (a == "" && b == null) return true
        return a == b
    }

    /**
     * This block comes after the property initializers, so the values that update copies in are
     * not overwritten by their defaults.
     */
    init {
        this.update(indexType, word)
    }

    fun apply(word: IWord) {
        if (word.word != this.word) {
            word.word = this.word ?: ""
        }

        // When the native field is hidden, only the word text is written back.
        if (!this.hideNativeField) {
            if (word.transcription != this.transcription) {
                word.transcription = this.transcription
            }
            if (word.sample != this.sample) {
                word.sample = this.sample
            }

            if (word.genders != genders) {
                // Replaces the target's genders in place with this buffer's set.
                word.genders.clear()
                word.genders.addAll(genders)
            }
        }
    }

    fun canApply(): Boolean {
        return word.isNotEmptyString()
    }

    /**
     * Marks the buffer changed even if the gender was already present.
     */
    fun addGender(genderType: Gender) {
        _genders.add(genderType)
        _changed = true
    }

    fun addAllGenders(genders: Set<Gender>) {
        _genders.addAll(genders)
        _changed = true
    }

    fun clearGenders() {
        _genders.clear()
        _changed = true
    }

    fun update(indexType: LanguageSide, word: IWord) {
        this.indexType = indexType
        this._language = word.language
        this.word = word.word
        this.transcription = word.transcription
        this.sample = word.sample
        _genders.clear()
        _genders.addAll(word.genders)
        // The flag is cleared last, because the setters above raise it while the values are copied
        // in.
        _changed = false
    }
}
