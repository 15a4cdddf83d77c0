/*
 * Supplies the two dialog mediators, building each on first access around one shared scope and
 * calling init() before any caller receives it.
 */
package com.syladex.fc.mvp.providers.mediators

import W4.K_2
import W4.L_2
import W4.N0_2
import W4.Z_2
import W4.y_2

import com.syladex.fc.dialogfragments.mediators.LanguageSelectionMediator
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator

class CommonMediatorsProvider : MediatorsProvider {
    private val mediatorsSupervisorJob: y_2 by lazy { N0_2.b(null, 1, null) }
    /**
     * Built once by passing Z_2.a() plus the job field to L_2.a; both mediators receive this same
     * instance.
     */
    private val generalCoroutineScopeScope: K_2 by lazy { L_2.a(Z_2.a().plus(mediatorsSupervisorJob)) }

    override val ttsSettingsMediator: TtsSettingsMediator by lazy { TtsSettingsMediator(generalCoroutineScopeScope).apply { init() } }
    override val languageSelectionMediator: LanguageSelectionMediator by lazy {
        LanguageSelectionMediator(generalCoroutineScopeScope).apply { init() }
    }

}
