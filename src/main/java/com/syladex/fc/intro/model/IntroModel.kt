/*
 * Holds the intro screen's observable state: the active slide and the chosen native and learning
 * languages. Each of these is a LiveProperty bound to a child scope of the caller's scope. The
 * constructor seeds both languages from the GUI language, and init only marks the model as
 * initialized. close clears the disposables if the model was initialized, then cancels the
 * supervisor job, which ends the properties' scope.
 */
package com.syladex.fc.intro.model

import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.intro.enums.SlideType
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

import n2.Lang
import n2.Language

class IntroModel(disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: CoroutineScope) : BaseModel {
    private var _initialized: Boolean = false
    private val _supervisorJob: Job = SupervisorJob(parentCoroutineScope.coroutineContext[Job])
    /**
     * The SupervisorJob replaces the parent's Job as its child, so this scope keeps the parent's
     * context and is cancelled with it, and one failing child does not cancel the others.
     */
    private val _presenterScope: CoroutineScope = parentCoroutineScope + _supervisorJob
    private val _disposables = disposableFactory.create()
    val activeSlide: LiveProperty<SlideType?> = LiveProperty<SlideType?>(_presenterScope, null)
    val nativeLanguage: LiveProperty<Language?> = LiveProperty<Language?>(_presenterScope, null)
    val learningLanguage: LiveProperty<Language?> = LiveProperty<Language?>(_presenterScope, null)

    init {
        val _nativeLanguage = Lang.getLangByIso3(LanguageHelper.getGuiISO3Language())
        this.nativeLanguage.value = _nativeLanguage
        // Example: a native language equal to Lang.ENG gives Lang.SPA as the learning language;
        // any other native value, including null, gives Lang.ENG.
        this.learningLanguage.value = if (_nativeLanguage == Lang.ENG) Lang.SPA else Lang.ENG
    }

    override fun close() {
        if (this._initialized) {
            this._initialized = false
            this._disposables.clear()
        }
        // Runs even when init was never called, so close always ends the scope that the properties
        // were created with.
        this._supervisorJob.cancel()
    }

    override fun init() {
        if (!this._initialized) {
            this._initialized = true
        }
    }
}
