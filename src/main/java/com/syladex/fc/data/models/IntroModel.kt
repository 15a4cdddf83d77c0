/*
 * Holds the intro flow's state: the active slide plus the native and learning languages offered to
 * the user. Its LiveProperty objects live on a private scope built from the parent scope with a
 * SupervisorJob, which close cancels. Both languages are filled in at construction from the GUI
 * language, before init is called.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.presentation.intro.enums.SlideType
import com.syladex.core.languages.LanguageType as Language
import com.syladex.core.languages.LanguageType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

class IntroModel(
    languageHelper: LanguageHelper,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
) : BaseModel {

    private val _languageHelper = languageHelper
    /**
     * Taking the parent's Job from the context makes the supervisor its child. If the parent scope
     * carries no Job, the supervisor has no parent.
     */
    private val _supervisorJob = SupervisorJob(parentCoroutineScope.coroutineContext[Job])
    /**
     * This keeps the parent's context elements but replaces its Job. The SupervisorJob is a child
     * of the parent's job, so cancelling the parent scope cancels these properties, and a failing
     * child does not cancel its siblings.
     */
    private val _presenterScope = parentCoroutineScope + _supervisorJob
    private val _disposables = disposableFactory.create()

    val activeSlide: LiveProperty<SlideType?> = LiveProperty<SlideType?>(_presenterScope, null)

    val nativeLanguage: LiveProperty<Language?> = LiveProperty(_presenterScope, null)
    val learningLanguage: LiveProperty<Language?> = LiveProperty(_presenterScope, null)

    private var _initialized: Boolean = false

    /**
     * The native language comes from the GUI's ISO3 code. The learning language is Spanish when
     * native is English and English for any other value. For example, an English GUI yields
     * eng/spa and a German GUI yields the German language/eng.
     */
    init {
        val nativeLanguageResolved =
            LanguageType.fromIso3(_languageHelper.getGuiISO3Language())
        nativeLanguage.value = nativeLanguageResolved
        val learningLanguageResolved = if (nativeLanguageResolved == LanguageType.ENG) {
            LanguageType.SPA
        } else {
            LanguageType.ENG
        }
        learningLanguage.value = learningLanguageResolved
    }

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
        // Runs on every close, even when not initialized. A cancelled job cannot restart, and init
        // creates no new one, so the properties stay on the cancelled scope after a re-init.
        _supervisorJob.cancel()
    }
}
