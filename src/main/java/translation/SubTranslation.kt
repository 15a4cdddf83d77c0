package translation

/**
 * What one translation adds: its meanings, more translated words and examples.
 */
class SubTranslation {
    @JvmField var meanings: MutableList<String> = ArrayList()
    @JvmField var examples: MutableList<Example> = ArrayList()
    @JvmField var translations: MutableList<WordTranslation> = ArrayList()
}
