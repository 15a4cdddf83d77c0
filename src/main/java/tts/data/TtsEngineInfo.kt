package tts.data

/**
 * An installed text-to-speech engine: its package and the label the system shows for it.
 */
class TtsEngineInfo {
    var packageName: String? = null
    var label: CharSequence? = null
}
