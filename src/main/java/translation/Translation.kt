package translation

import app.grammar.Gender
import app.grammar.PartOfSpeech

/**
 * A dictionary article: the looked-up word with its grammar and its translations by category.
 */
class Translation {
    @JvmField var word: String = ""
    @JvmField var transcription: String? = null
    @JvmField var gender: Gender? = null
    @JvmField var partOfSpeech: PartOfSpeech? = null
    @JvmField var genitive: String? = null
    @JvmField var plural: String? = null
    @JvmField var categories: MutableList<TranslationCategory> = ArrayList()
}
