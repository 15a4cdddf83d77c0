/*
 * Serializable voice, package and rate settings; the rate defaults to 1 and the strings to empty.
 */
package com.syladex.fc.tts.settings

import kotlinx.serialization.Serializable

@Serializable
class TtsEssentialSettings {
    var packageCode: String = ""
    var voiceKey: String = ""
    var speechRate: Float = 1f
}
