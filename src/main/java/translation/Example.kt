package translation

/**
 * A usage example of a translation: the source phrase and its translated phrase.
 */
class Example {
    @JvmField var text: String? = null
    @JvmField var translation: String? = null
}
