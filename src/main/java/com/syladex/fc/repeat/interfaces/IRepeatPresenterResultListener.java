/*
 * Callbacks the repeat presenters send around each shown record, to speak a word, and on exit;
 * bundles, when given, are keyed by the enum constant names.
 */
package com.syladex.fc.repeat.interfaces;

import android.os.Bundle;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.presentation.interfaces.ISpeakable;

public interface IRepeatPresenterResultListener extends ISpeakable{
    enum BUNDLE_ENUM {
        RECORD_ID,
        ALL_WORDS
    }
    void onBeforeShow(IRecord record, Bundle bundle);
    void onAfterShow(IRecord record, Bundle bundle);
    void onExit(Bundle bundle);
}
