/*
 * Runs the intro as a swipeable pager of slides with dot indicators and next/previous buttons,
 * then hands the chosen native and learning language ids back to the calling activity. onCreate
 * registers one fragment factory per SlideType, then wires the views, listeners and observers.
 * Every page change reports the current slide to IntroViewModel. The privacy slide's fragment
 * result tells the view model the flow is done, and the view model's exit signal ends the activity
 * with RESULT_OK.
 */
package com.syladex.fc.presentation.intro.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.syladex.core.languages.LanguageType
import app.util2.dpToPx
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syladex.fc.R
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.core.screens.BaseActivity
import com.syladex.fc.presentation.intro.enums.SlideType
import com.syladex.fc.presentation.intro.viewmodel.IntroViewModel

class IntroNewActivity : BaseActivity() {
    /**
     * Holds the exitSignal subscription made in attachObservers; it is cleared in onDestroy.
     */
    private val _disposables = ClosableDisposables.factory.create()
    /**
     * Factories keyed by slide. Page order comes from SlideType.orderId in the adapter, not from
     * this map's insertion order. The map must be filled before _pagerAdapter is first read,
     * because the adapter sorts the keys once when it is built.
     */
    private val _fragments = linkedMapOf<SlideType, () -> Fragment>()
    private val _viewModel by lazy { viewModelsProvider.introViewModel }
    /**
     * Built lazily on first access, which is assignControls setting the pager adapter.
     */
    private val _pagerAdapter by lazy { IntroPagerAdapter(this, _fragments) }
    private lateinit var _pager: ViewPager2
    private lateinit var _dots: TabLayout
    private lateinit var _btnPrev: View
    private lateinit var _btnNext: View

    private fun updateSlide(position: Int) {
        // Maps the page index to its slide through the adapter's sorted order, so the view model
        // receives a SlideType rather than a position.
        val newSlide = _pagerAdapter.getSlideByIndex(position)
        newSlide?.let {
            onSlideChanged(newSlide)
        }
    }

    private fun onSlideChanged(newSlide: SlideType) {
        _viewModel.changeSlide(newSlide)
    }

    /**
     * Next shows only when a later page exists: with six slides it is shown at positions 0 to 4
     * and hidden at 5. INVISIBLE rather than GONE keeps the buttons' space, so the row does not
     * shift.
     */
    private fun updateButtons(pos: Int) {
        _btnPrev.isEnabled = false
        _btnPrev.visibility = false.getViewVisibility()
        _btnNext.isEnabled = pos < _fragments.size - 1
        _btnNext.visibility = (pos < _fragments.size - 1).getViewVisibility()
    }

    private fun adjustControls() {
        // Creates one tab per pager page and keeps tab selection in step with the pager. Each tab
        // gets an inflated dot view that updateDot later resizes.
        TabLayoutMediator(_dots, _pager) { tab, _ ->
            tab.setCustomView(
                LayoutInflater.from(tab.view.context).inflate(R.layout.tab_layout_normal_dot, tab.view, false)
            )
        }.attach()
        // Sets the first dot, the buttons and the slide directly for position 0, the pager's
        // starting page.
        _dots.getTabAt(0)?.let { updateDot(it, true) }
        updateButtons(0)
        updateSlide(0)
    }

    private fun assignControls() {
        _pager = findViewById(R.id.pager)
        _dots = findViewById(R.id.dots)
        _btnPrev = findViewById(R.id.button_previous)
        _btnNext = findViewById(R.id.button_next)

        // First access to _pagerAdapter, so this is where the slides get sorted; _fragments must
        // already be populated.
        _pager.adapter = _pagerAdapter
    }

    fun onPrevClick(view: View) {
        val newPage = _pager.currentItem - 1
        // Clamps at the first page.
        _pager.currentItem = if (newPage < 0) 0 else newPage
    }

    fun onNextClick(view: View) {
        val newPage = _pager.currentItem + 1
        // Clamps at the last page: with six slides, pressing next on index 5 stays on 5.
        _pager.currentItem = if (newPage > (_fragments.size - 1)) (_fragments.size - 1) else newPage
    }

    /**
     * A selected dot is 12dp square and the others are 8dp; the size is converted to pixels before
     * the layout params are set. A tab without a custom view is left unchanged.
     */
    private fun updateDot(tab: TabLayout.Tab, isSelected: Boolean) {
        tab.customView?.let { dot ->
            dot.isSelected = isSelected
            val sizeDp = if (isSelected) 12 else 8
            val sizePx = sizeDp.dpToPx
            val lp = dot.layoutParams
            lp.width = sizePx
            lp.height = sizePx
            dot.layoutParams = lp
            dot.requestLayout()
        }
    }

    private fun assignListeners() {
        _pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateButtons(position)
                updateSlide(position)
            }
        })
        _btnPrev.setOnClickListener(::onPrevClick)
        _btnNext.setOnClickListener(::onNextClick)

        // The privacy fragment posts RESULT_ANSWERED to its parent fragment manager, which for
        // pages of this activity's FragmentStateAdapter is supportFragmentManager. The listener is
        // tied to this activity's lifecycle.
        supportFragmentManager.setFragmentResultListener(
            IntroPrivacyFragment.RESULT_ANSWERED,
            this
        ) { _, _ ->
            _viewModel.onDonePressed()
        }

        // Back steps to the previous page. On the first page, finishAffinity closes this activity
        // and those beneath it in the task without setting a result.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (_pager.currentItem > 0) {
                    _pager.currentItem = _pager.currentItem - 1
                } else {
                    finishAffinity()
                }
            }
        })

        // Resizes dots when selection changes. It is registered before adjustControls attaches the
        // mediator.
        _dots.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateDot(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateDot(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun handleExit(information: IntroViewModel.ExitInformation?) {
        // A null ExitInformation is ignored; otherwise both languages go back to the caller.
        information?.let { exit(it.nativeLanguage, it.learningLanguage) }
    }

    private fun attachObservers() {
        _viewModel.exitSignal.subscribe(
            ::handleExit,
            lifecycleScope
        ).let(_disposables::add)
    }

    private fun exit(nativeLanguage: LanguageType, learningLanguage: LanguageType) {
        // The caller reads the two language ids under these extra keys.
        val resultIntent = Intent().apply {
            putExtra("NATIVE_LANGUAGE_ID", nativeLanguage.id)
            putExtra("LEARNING_LANGUAGE_ID", learningLanguage.id)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun Boolean.getViewVisibility(): Int {
        return if (this) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // Insertion order here does not set page order; the adapter sorts by orderId.
        _fragments[SlideType.LearningLanguage] = { IntroLearningLanguageFragment.newInstance() }
        _fragments[SlideType.NativeLanguage] = { IntroNativeLanguageFragment.newInstance() }
        _fragments[SlideType.CreateCategories] = { IntroCreateCategoriesFragment.newInstance() }
        _fragments[SlideType.LearnWithGames] = {
            IntroCustomLayoutSlide.newInstance(R.layout.fragment_intro_app_learn_with_games_slide)
        }
        _fragments[SlideType.AutoPlayer] = {
            IntroCustomLayoutSlide.newInstance(R.layout.fragment_intro_app_auto_player_slide)
        }
        _fragments[SlideType.Privacy] = { IntroPrivacyFragment.newInstance() }

        // Order matters: views and the adapter come first, then listeners, then the initial
        // control state, then observers, and only then the view model's onCreate.
        assignControls()
        assignListeners()
        adjustControls()
        attachObservers()

        _viewModel.onCreate()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Saved view state is deliberately not restored
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is dropped before the view model is told it is destroyed.
        _disposables.clear()
        _viewModel.onDestroy()
    }
}
