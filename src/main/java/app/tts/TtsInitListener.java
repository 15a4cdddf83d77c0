/*
 * Forwards the text-to-speech init status unchanged to a DelayedAction for the speaker. The action
 * is posted to the main looper with a 250 ms delay, so it runs on the main thread.
 */
package app.tts;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import tasks.DelayedAction;

public final class TtsInitListener
        implements TextToSpeech.OnInitListener {
    public final Speaker speaker;

    public TtsInitListener(Speaker speaker) {
        this.speaker = speaker;
    }

    @Override
    public final void onInit(int status) {
        Handler handler = new Handler(Looper.getMainLooper());
        DelayedAction action = new DelayedAction(this.speaker, status, 1);
        handler.postDelayed(action, 250L);
    }
}
