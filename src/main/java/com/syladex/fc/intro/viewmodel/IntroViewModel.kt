/*
 * Drives the intro screen as a whole. onResume and onPause set INTRO_ACTIVITY_STARTED_SHOWING to
 * true and false, so the preference reflects whether the intro is in the foreground. changeSlide
 * writes the active slide into IntroModel, where the language view models react to it.
 * onDonePressed marks the intro as shown, saves the native language only when no native-language
 * setting exists yet, and publishes both languages through exitSignal.
 */
package com.syladex.fc.intro.viewmodel

import B4.K_2
import com.syladex.fc.intro.enums.SlideType
import com.syladex.fc.intro.model.IntroModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.PreferenceParams
import n2.p_2

class IntroViewModel(private val _introModel: IntroModel,
                     private var _preferences: PreferenceParams,
                     disposableFactory: ClosableDisposablesFactory,
                     parentCoroutineScope: K_2) : ViewModel(disposableFactory, parentCoroutineScope) {
    /**
     * Stays null until onDonePressed, so a null value means no exit has been requested.
     */
    val exitSignal: LiveProperty<ExitInformation?> = LiveProperty(_scope, null)

    override fun onInit() {
        add(_introModel.activeSlide.subscribe({ newSlide: SlideType?, oldSlide: SlideType? ->
            if (newSlide != null) {
                onSlideChanged(oldSlide, newSlide)
            }
        }, _scope))
    }

    override fun onReset() {}

    private fun onSlideChanged(previousSlideType: SlideType?, slideType: SlideType) {}

    fun onCreate() = super.init()

    fun onDestroy() = super.reset()

    fun onResume() {
        _preferences.setParam(PreferenceParams.Types.INTRO_ACTIVITY_STARTED_SHOWING, true)
    }

    fun onPause() {
        _preferences.setParam(PreferenceParams.Types.INTRO_ACTIVITY_STARTED_SHOWING, false)
    }

    fun changeSlide(previousSlideType: SlideType?, slideType: SlideType) {
        _introModel.activeSlide.value = slideType
    }

    data class ExitInformation(val nativeLanguage: p_2, val learningLanguage: p_2)

    fun onDonePressed() {
        _preferences.setParam(PreferenceParams.Types.INTRO_ACTIVITY_SHOWED, true)
        val model: IntroModel = _introModel

        /**
         * Both languages must be set in the model by now; !! throws on a missing one.
         */
        val nativeLang = model.nativeLanguage.value!!
        val learningLang = model.learningLanguage.value!!

        /**
         * An existing native-language setting is left as it is.
         */
        if (!_preferences.isNativeLanguageSettingsExist()) {
            _preferences.setNativeLanguage(nativeLang)
        }

        exitSignal.value = ExitInformation(
            p_2.getById(nativeLang.getId()),
            p_2.getById(learningLang.getId())
        )
    }
}
