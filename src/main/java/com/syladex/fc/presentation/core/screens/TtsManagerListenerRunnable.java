/*
 * Captures a TtsManager event for later delivery. The wrapper, manager and spoken text are fixed
 * at construction, and run passes them to one of four static notify methods chosen by the index.
 */
package com.syladex.fc.presentation.core.screens;

import app.tts.TtsManager;

public final class TtsManagerListenerRunnable implements Runnable {
    /**
     * 0 means done, 1 interrupted and 2 skipped; any other value, including 3, is treated as the
     * start of speech.
     */
    public final int caseIndex;
    public final TtsManagerListenerMainThreadWrapper wrapper;
    public final TtsManager ttsManager;
    public final String text;

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                TtsManagerListenerMainThreadWrapper.notifySpeakDone(this.wrapper, this.ttsManager, this.text);
                return;
            case 1:
                TtsManagerListenerMainThreadWrapper.notifySpeakInterrupted(this.wrapper, this.ttsManager, this.text);
                return;
            case 2:
                TtsManagerListenerMainThreadWrapper.notifySpeakSkipped(this.wrapper, this.ttsManager, this.text);
                return;
            default:
                TtsManagerListenerMainThreadWrapper.notifySpeakStart(this.wrapper, this.ttsManager, this.text);
                return;
        }
    }

    public TtsManagerListenerRunnable(TtsManagerListenerMainThreadWrapper ttsManagerListenerMainThreadWrapper, TtsManager ttsManager, String text, int i) {
        this.caseIndex = i;
        this.wrapper = ttsManagerListenerMainThreadWrapper;
        this.ttsManager = ttsManager;
        this.text = text;
    }
}
