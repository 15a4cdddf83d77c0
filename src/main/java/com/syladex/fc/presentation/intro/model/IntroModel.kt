/*
 * Holds the intro screen's state: the active slide and the native/learning language pair, as live
 * properties bound to a child coroutine scope. Construction seeds both languages from the GUI
 * language. init only raises the initialized flag. close clears the disposables only if init ran,
 * and it always cancels the supervisor job that backs the properties' scope.
 */
package com.syladex.fc.presentation.intro.model

import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.presentation.intro.enums.SlideType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus
import z2.Language
import z2.LanguageType

internal class IntroModel constructor(
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope,
) : BaseModel {

    /**
     * The job is a child of the parent scope's Job, so cancelling the parent also cancels it.
     * Being a SupervisorJob, one failing child does not cancel its siblings. If the parent context
     * has no Job, the parent is null and this becomes a root job.
     */
    private val _supervisorJob = SupervisorJob(parentCoroutineScope.coroutineContext[Job])
    /**
     * Adding _supervisorJob replaces the parent scope's Job, so coroutines here belong to this
     * SupervisorJob, which is itself a child of the parent's job.
     */
    private val _presenterScope = parentCoroutineScope + _supervisorJob
    private val _disposables: ClosableDisposables = disposableFactory.create()

    val activeSlide = LiveProperty<SlideType?>(_presenterScope, null)
    val nativeLanguage = LiveProperty<LanguageType?>(_presenterScope, null)
    val learningLanguage = LiveProperty<LanguageType?>(_presenterScope, null)

    private var _initialized: Boolean = false

    init {
        val guiLanguage = Language.fromIso3(LanguageHelper.getGuiISO3Language())
        nativeLanguage.value = guiLanguage
        // For example, if the GUI language is ENG, native is ENG and learning is SPA. For any
        // other GUI language, learning defaults to ENG.
        learningLanguage.value = if (guiLanguage == Language.ENG) Language.SPA else Language.ENG
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
        // This runs outside the flag check, so closing a model that was never initialized still
        // cancels its scope.
        _supervisorJob.cancel()
    }

    /**
     * Calling this more than once has no further effect.
     */
    override fun init() {
        if (_initialized.not()) {
            _initialized = true
        }
    }


}
