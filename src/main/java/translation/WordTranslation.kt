package translation

import app.grammar.Gender

/**
 * One translated word of a dictionary article, with its gender and an optional comment.
 */
class WordTranslation {
    @JvmField var word: String = ""
    @JvmField var gender: Gender? = null
    @JvmField var comment: String? = null
    @JvmField var transcription: String? = null
}
