/*
 * Keeps the learning-language slide of the intro in sync with the shared IntroModel:
 * currentLanguage mirrors IntroModel.learningLanguage, and a pick from the language dialog is
 * written back into that model. Three subscriptions drive it: the active slide, the learning
 * language itself and the selection mediator. A new pick therefore flows mediator →
 * onLanguageSelected → IntroModel → onLearningLangChanged → currentLanguage. onStart replays the
 * stored value, onCreate calls the base init() and onDestroy calls reset().
 */
package com.syladex.fc.presentation.intro.viewmodel

import com.syladex.core.languages.LanguageType
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.data.models.IntroModel
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.intro.enums.SlideType
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import kotlinx.coroutines.CoroutineScope
import utils.LanguageUtils

class IntroLearningLanguageViewModel(
    introModel: IntroModel,
    languageSelectionMediator: LanguageSelectionMediator,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    private val _introModel: IntroModel = introModel
    private val _languageSelectionMediator: LanguageSelectionMediator = languageSelectionMediator
    val currentLanguage = ViewState<LanguageType>(scope)
    val askForLanguageSignal = ActionState(scope)

    override fun onInit() {
        this.subscribe(_introModel.activeSlide) { slideType ->
            slideType?.let { onSlideChanged(it) }
        }
        this.subscribe(_introModel.learningLanguage) { value ->
            onLearningLangChanged(value)
        }
        // The mediator is shared with the native-language screen; only picks tagged
        // LEARNING_LANGUAGE_SELECTION belong here, the rest are dropped.
        this.subscribe(_languageSelectionMediator.onLanguageSelection) { info ->
            if (info.mode == LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION)
                onLanguageSelected(info.language)
        }
    }

    override fun onReset() {
        // nothing to reset for now
    }

    fun onCreate() {
        this.init()
    }

    fun onStart() {
        val langToUpdate = _introModel.learningLanguage.value

        if (langToUpdate != null) {
            onLearningLangChanged(LanguageUtils.toLanguageCode(langToUpdate))
        }
    }

    fun onDestroy() {
        this.reset()
    }

    /**
     * A null value is ignored, so currentLanguage keeps its last language instead of being
     * cleared.
     */
    private fun onLearningLangChanged(value: LanguageType?) {
        if (value != null) {
            // The id is looked up again through getById, so the view state receives the
            // LanguageType registered for that id.
            val valueType = LanguageType.getById(value.id)
            currentLanguage.update(valueType)
        }
    }

    private fun onSlideChanged(newSlideType: SlideType) {
        if (newSlideType === SlideType.LearningLanguage) {
            updateAdapterData()
        }
    }

    private fun updateAdapterData() {
        // Requires IntroModel.learningLanguage to be set before this slide becomes active; if it
        // is null the !! throws NullPointerException.
        val learningLang = LanguageType.getById(_introModel.learningLanguage.value!!.id);
        currentLanguage.update(learningLang)
    }

    private fun onLanguageSelected(language: LanguageType) {
        _introModel.learningLanguage.value = language
    }

    /**
     * Only raises askForLanguageSignal; the chosen language comes back later through the mediator
     * subscription in onInit.
     */
    fun onLanguageFieldPressed() {
        askForLanguageSignal.act()
    }
}
