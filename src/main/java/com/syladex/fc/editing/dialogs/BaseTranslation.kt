/*
 * Base for translators tied to an activity. It holds an inProgress flag that subclasses set around
 * a request, a localizer from g_2.c(), and application and log accessors that are resolved through
 * the activity on each read.
 */
package com.syladex.fc.editing.dialogs

import app.util2.Logger as c_2
import U2.g_2

import android.app.Application

import com.syladex.fc.editing.WordControl
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.application.MainApplication

import java.util.concurrent.atomic.AtomicBoolean

import z2.p_2

abstract class BaseTranslation(protected val _activityWrapper: ISupportLanguageOperationActivity) {
    val inProgress = AtomicBoolean(false)

    protected val _localizer = g_2.c()

    abstract fun translate(srcControls: WordControl)

    abstract fun isTranslationSupported(firstLanguageType: p_2, secondLanguageType: p_2): Boolean

    protected val application: Application
        get() = _activityWrapper.getActivity().getApplication()

    /**
     * Casts the application to MainApplication, so the activity's application must be that class.
     */
    protected val log: c_2
        get() = (application as MainApplication).getLog()
}
