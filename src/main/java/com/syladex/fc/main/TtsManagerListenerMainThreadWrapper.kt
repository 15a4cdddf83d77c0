/*
 * Implements the b_2 listener by forwarding each overridden callback, with its arguments
 * unchanged, to the wrapped listener inside activity.runOnUiThread. Calls made on the main thread
 * run at once, while calls from other threads are queued to the main thread in the order they were
 * posted. The wrapped listener therefore only ever runs on the UI thread.
 */
package com.syladex.fc.main

import P2.c_2
import R2.f_2
import T2.b_2
import android.app.Activity
import z2.e_2

/**
 * Wraps _listener so that callers on any thread can notify it. The activity must stay valid while
 * callbacks arrive.
 */
class TtsManagerListenerMainThreadWrapper(
    val activity: Activity,
    private val _listener: b_2
) : b_2 {
    override fun onTtsInstalled(successful: Boolean) {
        activity.runOnUiThread { _listener.onTtsInstalled(successful) }
    }

    override fun onSpeakerClosed(manager: c_2) {
        activity.runOnUiThread { _listener.onSpeakerClosed(manager) }
    }

    override fun onSpeakerInited(manager: c_2, ready: Boolean) {
        activity.runOnUiThread { _listener.onSpeakerInited(manager, ready) }
    }

    override fun onVoiceChanged(manager: c_2, ttsVoice: f_2?) {
        activity.runOnUiThread { _listener.onVoiceChanged(manager, ttsVoice) }
    }

    override fun onLanguageChanged(manager: c_2, language: e_2?) {
        activity.runOnUiThread { _listener.onLanguageChanged(manager, language) }
    }

    override fun onSpeakStart(manager: c_2, utteranceId: String?) {
        activity.runOnUiThread { _listener.onSpeakStart(manager, utteranceId) }
    }

    override fun onSpeakDone(manager: c_2, utteranceId: String?) {
        activity.runOnUiThread { _listener.onSpeakDone(manager, utteranceId) }
    }

    override fun onSpeakError(manager: c_2, utteranceId: String?, errorCode: Int) {
        activity.runOnUiThread { _listener.onSpeakError(manager, utteranceId, errorCode) }
    }

    override fun onSpeakInterrupted(manager: c_2, utteranceId: String?) {
        activity.runOnUiThread { _listener.onSpeakInterrupted(manager, utteranceId) }
    }

    override fun onSpeakSkipped(manager: c_2, utteranceId: String?) {
        activity.runOnUiThread { _listener.onSpeakSkipped(manager, utteranceId) }
    }
}
