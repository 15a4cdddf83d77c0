/*
 * Coordinates the intro as a whole: it records the active slide in IntroModel and finishes the
 * intro when Done is pressed. The two language view models pick up the slide change from there.
 * onDonePressed reads both languages from IntroModel and stores the native one in LanguageModel.
 * It then marks the intro hint as shown, resets the run counter and finally publishes an
 * ExitInformation through exitSignal.
 */
package com.syladex.fc.presentation.intro.viewmodel

import com.syladex.core.languages.LanguageType
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.data.models.IntroModel
import com.syladex.fc.data.models.LanguageModel
import com.syladex.fc.data.repositories.AppPropertiesRepository
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.intro.enums.SlideType
import kotlinx.coroutines.CoroutineScope
import utils.LanguageUtils

class IntroViewModel(
    introModel: IntroModel,
    hintManager: HintManager,
    languageModel: LanguageModel,
    appPropertiesRepository: AppPropertiesRepository,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    private val _hintManager: HintManager = hintManager
    private val _introModel: IntroModel = introModel
    private val _languageModel: LanguageModel = languageModel
    private val _appPropertiesRepository: AppPropertiesRepository = appPropertiesRepository
    /**
     * Stays null until onDonePressed; a non-null value carries the chosen native and learning
     * languages.
     */
    val exitSignal = LiveProperty<ExitInformation?>(scope, null)

    override fun onInit() {
        // nothing to init
    }

    override fun onReset() {
        // nothing to reset
    }

    /**
     * IntroNativeLanguageViewModel and IntroLearningLanguageViewModel observe activeSlide and
     * refresh their views when their own slide becomes active.
     */
    fun changeSlide(slideType: SlideType) {
        _introModel.activeSlide.value = slideType;
    }

    fun onCreate() {
        this.init()
    }

    fun onResume() {
        // nothing to do for now
    }

    fun onDestroy() {
        this.reset()
    }

    fun onDonePressed() {
        // Both languages must be set before Done; a null value makes !! throw before anything is
        // stored.
        val nativeLang = _introModel.nativeLanguage.value!!
        val learningLang = _introModel.learningLanguage.value!!

        _languageModel.nativeLanguage.value = LanguageUtils.toLanguageCode(nativeLang)

        _hintManager.setDisplayed(HintManager.Types.INTRO_WAS_SHOWED, true)
        _appPropertiesRepository.resetNumberOfRunsAfterIntro()

        val nativeLanguage = LanguageType.getById(nativeLang.id)
        val learningLanguage = LanguageType.getById(learningLang.id)

        // Set last, so the native language, hint flag and run counter are all stored before
        // observers see the exit.
        exitSignal.value = ExitInformation(nativeLanguage, learningLanguage)
    }

    data class ExitInformation(val nativeLanguage: LanguageType, val learningLanguage: LanguageType)
}
