/*
 * Holds the state shared by translation front ends: the activity wrapper, an in-progress flag and
 * a localizer taken from the wrapper once, at construction. Subclasses supply the language-pair
 * support check and the translate action. The application and log are looked up again from the
 * wrapper's activity on each access.
 */
package com.syladex.fc.presentation.dialogs.translation

import com.syladex.fc.presentation.controls.WordControl
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.core.languages.LanguageType
import java.util.concurrent.atomic.AtomicBoolean
import app.util2.Localizer
import app.util2.Logger

abstract class BaseTranslation(activityWrapper: ISupportLanguageOperationActivity) {
    val _activityWrapper = activityWrapper
    /**
     * Atomic flag that subclasses such as DeepLTranslation set while a request runs and clear when
     * it ends.
     */
    val inProgress = AtomicBoolean(false)

    val _localizer: Localizer

    init {
        _localizer = _activityWrapper.getLocalizer()
    }

    abstract fun isTranslationSupported(firstLanguageType: LanguageType, secondLanguageType: LanguageType): Boolean

    abstract fun translate(srcControls: WordControl)

    val application: MainApplication
        get() {
            return _activityWrapper.activity.application.applicationContext as MainApplication
        }
    val log: Logger
        get() {
            return application.provider.infrastructure.cores.log
        }

}
