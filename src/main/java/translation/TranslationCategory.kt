package translation

import app.grammar.ItemCategory

/**
 * The translations of an article under one category (general, or a field such as law). The
 * subTranslation at an index belongs to the translation at the same index.
 */
class TranslationCategory {
    @JvmField var name: String = ""
    @JvmField var category: ItemCategory? = null
    @JvmField var translations: MutableList<WordTranslation> = ArrayList()
    @JvmField var subTranslations: MutableList<SubTranslation> = ArrayList()
}
