/*
 * Shows the intro as AppIntro slides: two language fragments followed by three static layout
 * pages, with skip and the back button disabled. onCreate builds one fragment per SlideType,
 * registers for theme changes, and forwards lifecycle, slide-change and Done events to the intro
 * view model. When the view model's exit signal delivers non-null language information, the
 * activity returns both language ids under the companion keys as a RESULT_OK result and finishes.
 * A theme change finishes it without setting a result.
 */
package com.syladex.fc.intro.view

import H2.ColorHelper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.github.appintro.AppIntro
import com.syladex.fc.R
import com.syladex.fc.intro.enums.SlideType
import com.syladex.fc.intro.viewmodel.IntroViewModel
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.theme.IThemeChangeListener
import com.syladex.fc.theme.ThemeManager

import com.syladex.core.languages.LanguageType as Language

class IntroActivity : AppIntro(), IThemeChangeListener {
    companion object {
        /**
         * Keys of the result extras; exit stores the chosen languages' ids under them for the
         * calling activity.
         */
        const val NATIVE_LANGUAGE_ID: String = "NATIVE_LANGUAGE_ID"
        const val LEARNING_LANGUAGE_ID: String = "LEARNING_LANGUAGE_ID"
    }


    private val _application: MainApplication by lazy { getApplicationContext() as MainApplication }
    private val _themeManager: ThemeManager by lazy { _application.generalProvider.managersProvider.themeManager }
    private lateinit var _viewModel: IntroViewModel
    /**
     * Maps each slide type to its fragment; getSlideType searches it by value, so each fragment
     * instance must appear under one key only.
     */
    private var _fragments: MutableMap<SlideType, Fragment> = mutableMapOf<SlideType, Fragment>()



    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, which is why this precedes
        // super.onCreate; Android throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Passing null instead of savedInstanceState stops fragments from being restored, so the
        // slides built below are always fresh; onRestoreInstanceState likewise does nothing.
        super.onCreate(null)
        this._themeManager.applyCurrentTheme(this)
        // Paired with removeThemeChangeListener in onDestroy so the manager does not keep a
        // finished activity.
        this._themeManager.addThemeChangeListener(this)
        this._viewModel = this._application.generalProvider.viewModelsProvider.introViewModel

        val _learningLanguageSlide = SlideType.LearningLanguage
        val _nativeLanguageSlide = SlideType.NativeLanguage
        val _createCategoriesSlide = SlideType.CreateCategories
        val _learnWithGamesSlide = SlideType.LearnWithGames
        val _autoPlayerSlide = SlideType.AutoPlayer


        this._fragments[_learningLanguageSlide] = IntroLearningLanguageFragment.newInstance()
        this._fragments[_nativeLanguageSlide] = IntroNativeLanguageFragment.newInstance()
        this._fragments[_createCategoriesSlide] = IntroCustomLayoutSlide.newInstance(R.layout.intro_custom_definition_step2)
        this._fragments[_learnWithGamesSlide] = IntroCustomLayoutSlide.newInstance(R.layout.intro_custom_definition_step3)
        this._fragments[_autoPlayerSlide] = IntroCustomLayoutSlide.newInstance(R.layout.intro_custom_definition_step1)

        this._viewModel.onCreate()

        // Pages appear in the order they are added here, learning language first and the
        // auto-player layout last; the map plays no part in ordering.
        this.addSlide(this._fragments[_learningLanguageSlide]!!)
        this.addSlide(this._fragments[_nativeLanguageSlide]!!)
        this.addSlide(this._fragments[_createCategoriesSlide]!!)
        this.addSlide(this._fragments[_learnWithGamesSlide]!!)
        this.addSlide(this._fragments[_autoPlayerSlide]!!)

        this.setSkipButtonEnabled(false)

        val _doneColor = ColorHelper.getColor(this, R.attr.colorPrimary)
        val _indicatorActiveColor = ColorHelper.getColor(this, R.attr.colorSecondary)
        // Inactive indicator dots use the primary colour at 0.3 alpha, so only the active dot
        // shows the secondary colour.
        val _indicatorNotActiveColor = ColorHelper.withAlpha(0.3F, ColorHelper.getColor(this, R.attr.colorPrimary))


        this.setColorDoneText(_doneColor)
        // A colour of 0 is fully transparent, so the separator is effectively hidden.
        this.setSeparatorColor(0)
        this.setIndicatorColor(_indicatorActiveColor, _indicatorNotActiveColor)
        // Together with the disabled skip button, the user cannot leave the intro with back or
        // skip.
        this.setSystemBackButtonLocked(true)
        this.setNextArrowColor(_indicatorActiveColor)
        // Subscribed with lifecycleScope as its scope; a null emission is ignored, and any other
        // emission ends the activity through exit.
        this._viewModel.exitSignal.subscribe({
            _information -> if(_information != null) this.exit(_information.nativeLanguage, _information.learningLanguage)
        }, lifecycleScope)
    }


    override fun onDestroy() {
        this._themeManager.removeThemeChangeListener(this)
        super.onDestroy()
        this._viewModel.onDestroy()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        this._viewModel.onDonePressed()
    }

    override fun onPause() {
        super.onPause()
        this._viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        this._viewModel.onResume()
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
        if(newFragment != null) {
            val _fragmentType = this.getSlideType(oldFragment)
            val _toFragmentType = this.getSlideType(newFragment)
            // The old fragment is null on the first change, which gives a null source type.
            // newFragment must be one of the mapped fragments, since the !! fails for anything
            // getSlideType cannot find.
            this._viewModel.changeSlide(_fragmentType, _toFragmentType!!)
        }
    }

    /**
     * Any theme change closes the intro instead of recreating it with the new theme.
     */
    override fun onThemeChange(): Boolean {
        this.finish()
        return false
    }

    override fun getActivity(): Activity {
        return this
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Saved state is deliberately not restored
    }


    /**
     * Reverse lookup by value using ==. Example: the fragment stored under NativeLanguage yields
     * NativeLanguage, while null or an unmapped fragment yields null.
     */
    private fun getSlideType(fragment: Fragment?): SlideType? {
        if (fragment != null) {
            val _matchingKeys = this._fragments
                .filterValues { it == fragment }
                .keys
            return _matchingKeys.firstOrNull()
        }
        return null
    }

    /**
     * Language here is the imported LanguageType alias, so its id is what goes into the extras
     * before RESULT_OK is set and the activity finishes.
     */
    private fun exit(nativeLanguage: Language, learningLanguage: Language) {
        val _intent = Intent()
        _intent.putExtra(NATIVE_LANGUAGE_ID, nativeLanguage.id)
        _intent.putExtra(LEARNING_LANGUAGE_ID, learningLanguage.id)
        this.setResult(RESULT_OK, _intent)
        this.finish()
    }
}
