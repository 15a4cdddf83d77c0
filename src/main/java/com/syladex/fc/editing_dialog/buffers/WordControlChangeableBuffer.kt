/*
 * Holds editable copies of a word's fields, loaded from an IWord by update and written back by
 * apply, and tracks in changed whether any edit differs from the loaded values. The word, sample
 * and transcription setters and the gender mutators set changed, and update resets it to false
 * after loading. The init block runs update, so the flag starts false.
 */
package com.syladex.fc.editing_dialog.buffers

import U2.TextUtils

import com.syladex.fc.base.sqlite.IWord

import z2.GenderType
import z2.IndexType
import z2.Language
import z2.LanguageType

class WordControlChangeableBuffer(indexType: IndexType, word: IWord) {
    var indexType: IndexType = IndexType.FIRST
    private set
    var word: String = ""
    set(value) {
        // Once set, changed stays true even if the value is edited back; for example "a" to "b" to
        // "a" leaves it true.
        changed = changed || !equals(field, value)
        field = value
    }

    var sample: String? = null
    set(value) {
        changed = changed || !equals(field, value)
        field = value
    }

    var transcription: String? = null
    set(value) {
        changed = changed || !equals(field, value)
        field = value
    }

    var language: Language = LanguageType.ENG
    private set
    private val _genders: MutableSet<GenderType> = LinkedHashSet()
    val genders: Set<GenderType>
        get() = _genders

    var hideNativeField = false

    var changed = false
    private set

    // null and empty strings are treated as equal
    private fun equals(str1: String?, str2: String?): Boolean {
        if (str1 == null && str2 == null)
            return true
        if (str1 == null && str2 == "")
            return true
        if (str1 == "" && str2 == null)
            return true
        return str1 == str2
    }

    fun canApply(): Boolean {
        return TextUtils.isNotNullOrEmpty(word)
    }

    /**
     * Gender mutators mark changed unconditionally, even when the set ends up the same.
     */
    fun clearGenders() {
        _genders.clear()
        changed = true
    }

    fun addAllGenders(genders: Set<GenderType>) {
        _genders.addAll(genders)
        changed = true
    }

    fun addGender(genderType: GenderType) {
        _genders.add(genderType)
        changed = true
    }

    fun update(indexType: IndexType, word: IWord) {
        this.indexType = indexType
        language = word.language
        this.word = word.word
        transcription = word.transcription
        sample = word.sample
        // Genders are replaced, not merged, and changed is reset last because the setters above
        // may have set it.
        _genders.clear()
        _genders.addAll(word.genders)
        changed = false
    }

    fun apply(word: IWord) {
        if (word.word != this.word) {
            word.word = this.word
        }
        // With hideNativeField set, only word is written back, and transcription, sample and
        // genders keep their values on the IWord.
        if (!hideNativeField) {
            if (word.transcription != transcription) {
                word.transcription = transcription
            }
            if (word.sample != sample) {
                word.sample = sample
            }
            if (word.genders != genders) {
                word.genders.clear()
                word.genders.addAll(genders)
            }
        }
    }

    /**
     * Runs after every property initializer above, since Kotlin initializes in declaration order;
     * placed earlier, update would touch _genders before it exists.
     */
    init {
        update(indexType, word)
    }
}
