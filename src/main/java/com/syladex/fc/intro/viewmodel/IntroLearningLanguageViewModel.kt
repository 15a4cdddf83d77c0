/*
 * Keeps the learning-language field of the intro in step with IntroModel.learningLanguage.
 * currentLanguage starts at p_2.ENG and is rewritten from the model on each learning-language
 * change and whenever the LearningLanguage slide becomes active. A choice arriving on
 * LanguageModel.languageWasSelected is written into the model, and it then comes back to
 * currentLanguage through onLearningLangChanged. onLanguageFieldPressed only raises
 * askForLanguageSignal for the view to act on.
 */
package com.syladex.fc.intro.viewmodel

import B4.K_2
import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.intro.enums.SlideType
import com.syladex.fc.intro.model.IntroModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import n2.e_2
import n2.p_2

class IntroLearningLanguageViewModel(private val _introModel: IntroModel,
                                     private val _languageModel: LanguageModel,
                                     disposableFactory: ClosableDisposablesFactory,
                                     parentCoroutineScope: K_2) : ViewModel(disposableFactory, parentCoroutineScope) {
    val currentLanguage: ReplayedLiveProperty<p_2> = ReplayedLiveProperty(_scope, p_2.ENG)
    val askForLanguageSignal: SimpleSignalProperty = SimpleSignalProperty(_scope)

    override fun onInit() {
        // Null slides are dropped, so onSlideChanged always gets a slide to compare.
        add(_introModel.activeSlide.subscribe({ newSlide: SlideType?, oldSlide: SlideType? ->
            if (newSlide != null) {
                onSlideChanged(oldSlide, newSlide)
            }
        }, _scope))
        add(_introModel.learningLanguage.subscribe(this::onLearningLangChanged, _scope))
        add(_languageModel.languageWasSelected.subscribe(this::onLanguageSelected, _scope))
    }

    private fun onLanguageSelected(language: p_2) {
        _introModel.learningLanguage.value = language
    }

    private fun onLearningLangChanged(learningLanguage: e_2?) {
        // Expects a learning language to be set; a null value makes !! throw.
        currentLanguage.value = p_2.getById(learningLanguage!!.getId())
    }

    override fun onReset() {

    }

    private fun onSlideChanged(oldSlide: SlideType?, newSlide: SlideType) {
        if (newSlide == SlideType.LearningLanguage) {
            // Re-reads the model on entering the slide, so the field matches the model even if no
            // change event arrived.
            updateAdapterData()
        }
    }

    private fun updateAdapterData() {
        currentLanguage.value = p_2.getById(_introModel.learningLanguage.value!!.getId())
    }

    fun onLanguageFieldPressed() {
        askForLanguageSignal.signal()
    }

    fun onCreate() = super.init()

    fun onDestroy() = super.reset()
}
