/*
 * Adapts a one-argument Kotlin callback to one of two static TtsLanguageItem handlers, chosen by
 * the selector fixed at construction, and unboxes the Integer argument before forwarding it.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog;

import kotlin.jvm.functions.Function1;

public final class TtsLanguageItemCallback implements Function1 {
    public final int switching_field;
    public final TtsLanguageItem ttsLanguageItem;

    public TtsLanguageItemCallback(TtsLanguageItem ttsLanguageItem, int which) {
        this.switching_field = which;
        this.ttsLanguageItem = ttsLanguageItem;
    }

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        int which = this.switching_field;
        // Any nonzero selector, such as 1 or 7, goes to saySampleTimesSelected; only 0 reaches
        // sayWordTimesSelected, and a null argument throws when it is unboxed.
        if (which != 0) {
            return TtsLanguageItem.saySampleTimesSelected(this.ttsLanguageItem, ((Integer) obj).intValue());
        }
        return TtsLanguageItem.sayWordTimesSelected(this.ttsLanguageItem, ((Integer) obj).intValue());
    }
}
