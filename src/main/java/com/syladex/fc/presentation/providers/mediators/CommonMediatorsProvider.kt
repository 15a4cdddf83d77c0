/*
 * Lazily creates four mediators that share one coroutine scope on the default dispatcher. The
 * scope is backed by a supervisor job, so one failing child coroutine does not cancel its
 * siblings. Each mediator has init() called once, right after it is built on first access. close()
 * cancels the supervisor job, which cancels the shared scope and every coroutine the mediators
 * launched in it.
 */
package com.syladex.fc.presentation.providers.mediators

import com.syladex.fc.presentation.mediators.ApplicationMediator
import com.syladex.fc.presentation.mediators.ImageSearchMediator
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class CommonMediatorsProvider : MediatorsProvider {
    private val mediatorsSupervisorJob: CompletableJob by lazy { SupervisorJob() }

    private val generalCoroutineScopeScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + mediatorsSupervisorJob)
    }

    override val application: ApplicationMediator by lazy {
        ApplicationMediator(parentCoroutineScope = generalCoroutineScopeScope).apply { init() }
    }

    override val ttsSettingsMediator: TtsSettingsMediator by lazy {
        TtsSettingsMediator(parentCoroutineScope = generalCoroutineScopeScope).apply { init() }
    }

    override val languageSelectionMediator: LanguageSelectionMediator by lazy {
        LanguageSelectionMediator(parentCoroutineScope = generalCoroutineScopeScope).apply { init() }
    }

    override val imageSearchMediator: ImageSearchMediator by lazy {
        ImageSearchMediator(parentCoroutineScope = generalCoroutineScopeScope).apply { init() }
    }

    /**
     * A mediator first accessed after this call still receives the already-cancelled scope.
     */
    fun close() {
        mediatorsSupervisorJob.cancel()
    }
}
