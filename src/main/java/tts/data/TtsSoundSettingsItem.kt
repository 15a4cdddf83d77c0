package tts.data

/**
 * Fields are var, so an instance can be edited in place.
 */
data class TtsSoundSettingsItem(
    var packageCode: String = "",
    var voiceKey: String = "",
    var speechRate: Float = 1.0f
) {
}
