/*
 * Shows a bottom-sheet dialog for picking light and dark themes, app icons and whether the theme
 * follows the system setting. Data flows one way: ThemeViewModel exposes streams that
 * attachObservers binds to view-updating methods, and user actions go back to it only as calls
 * such as onLightThemeSelected or onAutoNightModeChanging. Each theme or icon list arrives as a
 * whole and is rebuilt into a new adapter with a new click listener. Views are looked up once in
 * onViewCreated before any subscription runs, and the subscriptions are cleared in onDestroyView.
 */
package com.syladex.fc.theme.views

import U2.b_2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syladex.fc.R
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.mvp.base.BottomSheetDialogBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.theme.AppIconType
import com.syladex.fc.theme.Themes
import com.syladex.fc.theme.viewmodels.ThemeViewModel

/**
 * Keeps no theme state of its own, so what is on screen always comes from the latest view-model
 * emissions.
 */
class ThemeFragment : BottomSheetDialogBaseFragment() {
    private lateinit var _recycleViewLightThemes: RecyclerView
    /**
     * Resolved lazily on first use, which is only when the view model asks for the premium dialog.
     */
    private val _purchaseDialogHelper: PurchaseDialogHelper by lazy { _application.generalProvider.helpersProvider.purchaseDialogHelper }
    private lateinit var _recycleViewDarkThemes: RecyclerView
    private lateinit var _constraintLayoutDarkThemes: ConstraintLayout
    private lateinit var _viewSeparatorSecond: View
    private lateinit var _textviewLightTheme: TextView
    private lateinit var _textviewLightThemeSummary: TextView
    private lateinit var _switchFollowToSystem: SwitchCompat
    private lateinit var _constraintLayoutFollowToSystem: ConstraintLayout
    private lateinit var _lightThemesAdapter: ThemeAdapter
    private lateinit var _darkThemesAdapter: ThemeAdapter
    private lateinit var _recycleIcons: RecyclerView
    private lateinit var _iconsAdapter: ThemeIconAdapter

    private val _viewModel: ThemeViewModel
        by lazy { _viewModelProvider.themeViewModel }
    /**
     * Holds the subscriptions to the three list streams so that onDestroyView can drop them
     * together.
     */
    private val _disposables = ClosableDisposables.Companion.factory.create()
    /**
     * Every theme that a themes list can contain must have an entry here, because the update
     * methods use !! on the lookup and would throw for a missing one.
     */
    private val _themeColours =
        mapOf(
            Themes.Orange to R.color.presentation_main_color_orange,
            Themes.Blue to R.color.presentation_main_color_blue,
            Themes.BlueGreenProgress to R.color.presentation_main_color_blue,
            Themes.Dark to R.color.presentation_main_color_dark,
            Themes.SuperDark to R.color.presentation_main_color_super_dark
        )
    /**
     * Only Blue and BlueGreenProgress have an auxiliary colour. The other themes map to null, so
     * their adapter items get a null aux colour.
     */
    private val _themeAuxColour =
        mapOf(
            Themes.Orange to null as Int?,
            Themes.Blue to R.color.presentation_aux_color_blue,
            Themes.BlueGreenProgress to R.color.presentation_aux_color_blue_green_progress,
            Themes.Dark to null as Int?,
            Themes.SuperDark to null as Int?
        )

    /**
     * Only inflates the layout. Lookups and wiring wait for onViewCreated, when the view hierarchy
     * exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_theme, container, false)

    /**
     * Fills the lateinit view fields. It must run before any listener or observer touches them, or
     * they throw as uninitialized.
     */
    private fun assignControls(view: View) {
        _constraintLayoutFollowToSystem = view.findViewById(R.id.constraintlayout_follow_to_system)
        _switchFollowToSystem = view.findViewById(R.id.switch_follow_to_system)
        _textviewLightTheme = view.findViewById(R.id.textview_light_section)
        _textviewLightThemeSummary = view.findViewById(R.id.textview_light_section_explanation)
        _recycleViewLightThemes = view.findViewById(R.id.recyclerview_light_themes)
        _recycleViewDarkThemes = view.findViewById(R.id.recyclerview_dark_themes)
        _viewSeparatorSecond = view.findViewById(R.id.view_separator_second)
        _constraintLayoutDarkThemes = view.findViewById(R.id.constraintlayout_dark_themes)
        _recycleIcons = view.findViewById(R.id.recyclerview_icons)
    }

    private fun adjustControls() {
    }

    private fun assignListeners() {
        // The switch state is driven by the view model, so touches are consumed here
        _switchFollowToSystem.setOnTouchListener { _, event ->
            when (event.action) {
                // Only a finished tap reports the change. The switch never toggles itself, and its
                // checked state is set back in changeAutoMode when followToSystem emits.
                MotionEvent.ACTION_UP -> {
                    _viewModel.onAutoNightModeChanging()
                }
            }
            // Returning true for every event stops SwitchCompat from handling the touch, including
            // drag and cancel events.
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        adjustControls()
        assignListeners()
        // Observers are attached before the view model's onCreate, so the streams already have
        // subscribers when it starts.
        attachObservers()
        _viewModel.onCreate()
    }

    private fun attachObservers() {
        // Each list subscription is scoped to lifecycleScope and collected in _disposables. The
        // remaining streams go through the base class subscribe helper.
        _disposables.add(_viewModel.lightThemes.subscribe(::updateLightThemes, lifecycleScope))
        _disposables.add(_viewModel.darkThemes.subscribe(::updateDarkThemes, lifecycleScope))
        _disposables.add(_viewModel.appIcons.subscribe(::updateAppIcons, lifecycleScope))
        subscribe(_viewModel.supportAutoMode, ::supportAutoMode)
        subscribe(_viewModel.followToSystem, ::changeAutoMode)
        // The dialog events carry a visible/hidden flag, and a dialog is opened only for the
        // visible case.
        subscribe(_viewModel.showApplyNewIconDialog) {
            it.runIfVisible { showApplyNewIconDialog() }
            it.runIfHidden { }
        }
        subscribe(_viewModel.showPremiumInfoDialog) {
            it.runIfVisible { showPremiumInfoDialog() }
            it.runIfHidden { }
        }
        subscribe(_viewModel.showPremiumDialog) {
            it.runIfVisible { showPremiumDialog() }
        }
        subscribe(_viewModel.closeSignal) {
            dismiss()
        }
    }

    /**
     * Sets the switch from the view model, not from the touch. In auto mode the first section is
     * the light-theme section with its explanation. Otherwise it is the only theme section and the
     * explanation is removed from layout.
     */
    private fun changeAutoMode(autoMode: Boolean) {
        _switchFollowToSystem.setChecked(autoMode)
        if (autoMode) {
            _textviewLightTheme.setText(_localizer.d(R.string.dialog_theme_light_title))
            _textviewLightThemeSummary.visibility = View.VISIBLE
        } else {
            _textviewLightTheme.setText(_localizer.d(R.string.dialog_theme_theme_title))
            _textviewLightThemeSummary.visibility = View.GONE
        }
    }

    /**
     * Only the positive button reports back to the view model. Closing the popup sends nothing.
     */
    private fun showApplyNewIconDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.m(R.string.dialog_message_change_app_icon_text))
            .positiveButtonText(_localizer.d(R.string.dialog_button_apply))
            .showCloseButton()
            .onPositive { _viewModel.onShowApplyNewIconDialogOkPressed() }
            .show()
    }

    private fun showPremiumDialog() {
        _purchaseDialogHelper.start(requireActivity().supportFragmentManager)
    }

    /**
     * The explore button forwards to the view model, which decides whether to raise
     * showPremiumDialog.
     */
    private fun showPremiumInfoDialog() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.m(R.string.dialog_premium_icon_text))
            .setExploreButtonText(_localizer.d(R.string.dialog_explore_premium_features_button_text))
            .setExploreButtonListener {
                _viewModel.onPremiumVersionExplorePressed()
            }
            .build()
            .show()
    }

    /**
     * Acts only on false. It hides every dark-theme and follow-system view and uses the same title
     * as changeAutoMode(false). A true value leaves the views as they are.
     */
    private fun supportAutoMode(supportAutoMode: Boolean) {
        if (!supportAutoMode) {
            _recycleViewDarkThemes.visibility = View.GONE
            _constraintLayoutFollowToSystem.visibility = View.GONE
            _textviewLightTheme.setText(_localizer.d(R.string.dialog_theme_theme_title))
            _textviewLightThemeSummary.visibility = View.GONE
            _constraintLayoutDarkThemes.visibility = View.GONE
            _viewSeparatorSecond.visibility = View.GONE
        }
    }

    /**
     * An empty list returns early and leaves any earlier icon adapter in place. The selected
     * position is the index whose iconTag matches the selection. For example, tags [a, b, c] with
     * b selected give selectedIndex 1, and no match leaves it at -1.
     */
    private fun updateAppIcons(appIconsInfo: ThemeViewModel.AppIconsInfo) {
        if (appIconsInfo.list.isNotEmpty()) {
            var index = 0
            var selectedIndex = -1
            _iconsAdapter = ThemeIconAdapter(mutableListOf<ThemeIconAdapter.Item>().apply {
                appIconsInfo.list.forEach {
                    add(ThemeIconAdapter.Item(it.type.resId, it.type.iconTag, it.premiumIndex))
                    if (appIconsInfo.selected.iconTag == it.type.iconTag) {
                        selectedIndex = index
                    }
                    index += 1
                }
            }, selectedIndex)
            _recycleIcons.adapter = _iconsAdapter
            _recycleIcons.layoutManager = FlexboxLayoutManager(requireActivity())
            _iconsAdapter.setListener(object : ThemeIconAdapter.OnClickListener {
                override fun onSelected(item: ThemeIconAdapter.Item, itemId: Int) {
                    // A tag that AppIconType cannot resolve ignores the click. Premium icons go to
                    // a separate view-model path instead of being applied directly.
                    AppIconType.getByName(item.iconTagName)?.run {
                        if (item.premiumIndex) {
                            _viewModel.onPremiumAppIconPressed(this)
                        } else {
                            _viewModel.onAppIconSelected(this)
                        }
                    }
                }
            })
        }
    }

    /**
     * An empty dark list hides both the dark section and its separator, and no adapter is built.
     * So an earlier dark adapter stays attached to the hidden list.
     */
    private fun updateDarkThemes(darkThemesInfo: ThemeViewModel.ThemesInfo) {
        _constraintLayoutDarkThemes.visibility =
            if (darkThemesInfo.isEmpty()) View.GONE else View.VISIBLE
        _viewSeparatorSecond.visibility =
            if (darkThemesInfo.isEmpty()) View.GONE else View.VISIBLE
        if (!darkThemesInfo.isEmpty()) {
            _darkThemesAdapter =
                ThemeAdapter(mutableListOf<ThemeAdapter.Item>().apply {
                    darkThemesInfo.list.forEach {
                        // The aux colour is resolved only when the map holds a resource id, so
                        // Orange, Dark and SuperDark items get null.
                        val auxColor = _themeAuxColour[it]?.let { colorRes -> b_2.Q(requireActivity(), colorRes) }
                        add(
                            ThemeAdapter.Item(
                                b_2.Q(requireActivity(), _themeColours[it]!!),
                                it.themeName,
                                false,
                                auxColor
                            )
                        )
                    }
                }, darkThemesInfo.list.indexOf(darkThemesInfo.selected))
            _recycleViewDarkThemes.adapter = _darkThemesAdapter
            _recycleViewDarkThemes.layoutManager = FlexboxLayoutManager(requireActivity())
            _darkThemesAdapter.setListener(object : ThemeAdapter.OnClickListener {
                override fun onSelected(item: ThemeAdapter.Item, itemId: Int) {
                    // Items are mapped back to Themes through their tag, and an unknown name
                    // ignores the click.
                    Themes.getByName(item.tag)?.run {
                        _viewModel.onDarkThemeSelected(this)
                    }
                }
            })
        }
    }

    private fun updateLightThemes(lightThemesInfo: ThemeViewModel.ThemesInfo) {
        // Unlike the dark list, this one is always rebuilt. An empty input yields an empty adapter
        // with selection -1, so the light list is cleared rather than kept.
        _lightThemesAdapter = ThemeAdapter(mutableListOf<ThemeAdapter.Item>().apply {
            if (!lightThemesInfo.isEmpty()) {
                lightThemesInfo.list.forEach {
                    val auxColor = _themeAuxColour[it]?.let { colorRes -> b_2.Q(requireActivity(), colorRes) }
                    add(
                        ThemeAdapter.Item(
                            b_2.Q(requireActivity(), _themeColours[it]!!),
                            it.themeName,
                            false,
                            auxColor
                        )
                    )
                }
            }
        },
            if (!lightThemesInfo.isEmpty())
                lightThemesInfo.list.indexOf(lightThemesInfo.selected)
            else
                -1
        )
        // The layout manager is set before the adapter here, while the icon and dark lists set the
        // adapter first. Both orders attach the same pair.
        _recycleViewLightThemes.layoutManager = FlexboxLayoutManager(requireActivity())
        _recycleViewLightThemes.adapter = _lightThemesAdapter
        _lightThemesAdapter.setListener(object : ThemeAdapter.OnClickListener {
            override fun onSelected(item: ThemeAdapter.Item, itemId: Int) {
                Themes.getByName(item.tag)?.run {
                    _viewModel.onLightThemeSelected(this)
                }
            }
        })
    }

    /**
     * The bottom sheet is the parent of the fragment's root view, so this needs a view that is
     * already attached inside the dialog. The view model's onStart runs after this call on
     * BottomSheetBehavior with STATE_EXPANDED.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet = requireView().parent as View
        val behavior = BottomSheetBehavior.s0(bottomSheet)
        behavior.f(BottomSheetBehavior.STATE_EXPANDED)
        _viewModel.onStart()
    }

    /**
     * The view model's onDestroy and the clearing of the list subscriptions are tied to the view's
     * lifetime, not the fragment's. They run again on each view teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
        _disposables.clear()
    }

    companion object {
        /**
         * Tag string for this fragment.
         */
        const val TAG = "ThemeFragment"

        fun newInstance(): ThemeFragment = ThemeFragment()
    }
}
