package tts.data

/**
 * How often a word and its sample are repeated, and the pause between repeats in seconds.
 */
data class TtsExtraSettings2(
    val wordRepeatCount: Int,
    val sampleRepeatCount: Int,
    val pauseBetweenRepeats: Float,
)
