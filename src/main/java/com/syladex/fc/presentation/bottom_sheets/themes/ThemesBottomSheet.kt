/*
 * Shows a bottom sheet where the user picks a light theme, a dark theme and an app icon, and turns
 * "follow system" night mode on or off. onViewCreated binds the views, installs the switch's touch
 * listener and subscribes to the view model's streams, and only then calls its onCreate. Each
 * stream handler rebuilds the matching list or view state. User choices go back to the view model,
 * which answers through signals that open the icon-confirmation, premium-info or purchase dialogs,
 * or close the sheet. onStart and onDestroyView pass the view model its onStart and onDestroy
 * lifecycle calls.
 */
package com.syladex.fc.presentation.bottom_sheets.themes

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.util2.getResourceValue
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syladex.fc.R
import com.syladex.fc.app.base.BottomSheetDialogBaseFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.themes.AppIconType
import com.syladex.fc.presentation.themes.Themes

class ThemesBottomSheet : BottomSheetDialogBaseFragment() {

    companion object {
        const val TAG = "ThemesBottomSheet"
        fun newInstance() = ThemesBottomSheet()
    }

    /**
     * Resolved from the base class's provider on first use, which happens in onViewCreated, before
     * onStart or onDestroyView can touch it.
     */
    private val _viewModel : ThemeViewModel by lazy { _viewModelProvider.themeViewModel }

    private lateinit var _constraintLayoutFollowToSystem: ConstraintLayout
    private lateinit var _switchFollowToSystem: SwitchCompat
    private lateinit var _textviewLightTheme: TextView
    private lateinit var _textviewLightThemeSummary: TextView
    private lateinit var _recycleViewLightThemes: RecyclerView
    private lateinit var _recycleViewDarkThemes: RecyclerView
    private lateinit var _viewSeparatorSecond: View
    private lateinit var _constraintLayoutDarkThemes: ConstraintLayout
    private lateinit var _recycleIcons: RecyclerView
    private lateinit var _lightThemesAdapter: ThemeAdapter
    private lateinit var _darkThemesAdapter: ThemeAdapter
    private lateinit var _iconsAdapter: ThemeIconAdapter

    /**
     * Every theme that a list handler receives must be a key here, because the handlers use `!!`
     * on the lookup and a missing theme throws NullPointerException. BlueGreenProgress reuses
     * Blue's main colour and differs only by its aux colour.
     */
    private val _themeColours : Map<Themes, Int?> = mapOf(
        Themes.Orange to R.color.presentation_main_color_orange,
        Themes.Blue to R.color.presentation_main_color_blue,
        Themes.BlueGreenProgress to R.color.presentation_main_color_blue,
        Themes.Dark to R.color.presentation_main_color_dark,
        Themes.SuperDark to R.color.presentation_main_color_super_dark,
    )

    /**
     * A null entry gives the adapter item a null auxIndexColor, and getColor is never called for
     * it.
     */
    private val _themeAuxColour : Map<Themes, Int?> = mapOf(
        Themes.Orange to null,
        Themes.Blue to R.color.presentation_aux_color_blue,
        Themes.BlueGreenProgress to R.color.presentation_aux_color_blue_green_progress,
        Themes.Dark to null,
        Themes.SuperDark to null,
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_theme, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    /**
     * DialogFragment shows its dialog in super.onStart, so after that call the view sits inside
     * the sheet container that BottomSheetBehavior.from needs; that call throws if the parent
     * carries no BottomSheetBehavior.
     */
    override fun onStart() {
        super.onStart()
        // Show the sheet fully expanded
        BottomSheetBehavior.from(requireView().parent as View)
            .state = BottomSheetBehavior.STATE_EXPANDED
        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views must be bound first, because the listeners and every stream handler use the
        // lateinit fields, and reading one before it is assigned throws
        // UninitializedPropertyAccessException.
        assignControls(view)
        adjustControls()

        assignListeners()
        attachObservers()

        // Called only after all subscriptions exist, so the sheet's handlers are already attached
        // when the view model starts its work.
        _viewModel.onCreate()
    }

    private fun attachObservers(){
        subscribe(_viewModel.lightThemes,::handleLightThemes)
        subscribe(_viewModel.darkThemes,::handleDarkThemes)
        subscribe(_viewModel.appIcons, ::handleAppIcons)
        subscribe(_viewModel.supportAutoMode, ::handleSupportAutoMode)
        subscribe(_viewModel.followToSystem, ::handleAutoModeChange)
        subscribe(_viewModel.showApplyNewIconDialog, ::handleApplyIconVisibility)
        subscribe(_viewModel.showPremiumInfoDialog, ::handlePremiumInfoVisibility)
        subscribe(_viewModel.showPremiumDialog, ::handlePremiumDialogVisibility)
        subscribe(_viewModel.closeSignal, ::handleCloseSignal)
    }

    private fun adjustControls(){

    }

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

    private fun assignListeners() {
        // A touch listener is used instead of a checked-change listener, so changeAutoMode can set
        // isChecked without calling back into the view model.
        _switchFollowToSystem.setOnTouchListener(::onFollowToSystemTouch)
    }

    /**
     * Returning true consumes every touch, so the switch never toggles itself. Its checked state
     * changes only through the followToSystem stream, and only ACTION_UP is reported, so one tap
     * makes one view model call.
     */
    private fun onFollowToSystemTouch(view: View, event: MotionEvent): Boolean {
        if(event.action == MotionEvent.ACTION_UP) {
            _viewModel.onAutoNightModeChanging()
        }
        return true
    }

    private fun handleLightThemes(lightThemes : ThemeViewModel.ThemesInfo){
        updateLightThemes(lightThemes)
    }

    private fun handleDarkThemes(darkThemes : ThemeViewModel.ThemesInfo){
        updateDarkThemes(darkThemes)
    }

    private fun handleAppIcons(appIcons : ThemeViewModel.AppIconsInfo){
        updateAppIcons(appIcons)
    }

    private fun handleSupportAutoMode(autoMode : Boolean){
        supportAutoMode(autoMode)
    }

    private fun handleAutoModeChange(autoMode : Boolean){
        changeAutoMode(autoMode)
    }

    private fun handleApplyIconVisibility(visibility: VisibleState.Data){
        visibility.apply {
            runIfVisible(::showApplyNewIconDialog)
            runIfHidden(::ignoreVisibleSignal)
        }
    }

    private fun handlePremiumInfoVisibility(visibility: VisibleState.Data){
        visibility.apply {
            runIfVisible(::showPremiumInfoDialog)
            runIfHidden(::ignoreHiddenSignal)
        }
    }

    /**
     * Only visible states act here; hidden states get no handler.
     */
    private fun handlePremiumDialogVisibility(visibility: VisibleState.Data){
        visibility.apply {
            runIfVisible(::showPremiumDialog)
        }
    }

    /**
     * Any close signal dismisses the sheet; its payload is not read.
     */
    private fun handleCloseSignal(closeSignal : ActionState.Data) {
        dismiss()
    }


    /**
     * Each emission builds a new adapter and layout manager. Empty info gives an empty list and
     * selectedIndex -1. indexOf also gives -1 when the selected theme is not in the list. For
     * example, list [Orange, Blue, BlueGreenProgress] with Blue selected gives index 1.
     */
    private fun updateLightThemes(lightThemesInfo: ThemeViewModel.ThemesInfo) {
        var selectedIndex = -1
        val lightThemeList = mutableListOf<ThemeAdapter.Item>()
        if (!lightThemesInfo.isEmpty) {
            lightThemesInfo.list.forEach { theme ->
                lightThemeList.add(
                    ThemeAdapter.Item(
                        colorPrimary = requireActivity().getColor(_themeColours[theme]!!),
                        tag = theme.themeName,
                        premiumIndex = false,
                        auxIndexColor = _themeAuxColour[theme]?.let { requireActivity().getColor(it) }
                    )
                )
            }
            selectedIndex = lightThemesInfo.list.indexOf(lightThemesInfo.selected)
        }
        _lightThemesAdapter = ThemeAdapter(lightThemeList, selectedIndex)
        _recycleViewLightThemes.layoutManager = FlexboxLayoutManager(requireActivity())
        _recycleViewLightThemes.adapter = _lightThemesAdapter
        _lightThemesAdapter.setListener(object :
            ThemeAdapter.OnClickListener {
            override fun onSelected(item: ThemeAdapter.Item, itemId: Int) {
                // The item tag is the theme name, so the click maps back through Themes.getByName,
                // and an unknown name is ignored.
                Themes.getByName(item.tag)?.let { _viewModel.onLightThemeSelected(it) }
            }
        })
    }

    /**
     * When the list is empty, the section and separator are hidden and the previous adapter stays
     * in place. This also sets the dark section's visibility, which supportAutoMode sets too, so
     * whichever of the two runs last decides whether the section shows.
     */
    private fun updateDarkThemes(darkThemesInfo: ThemeViewModel.ThemesInfo) {
        _constraintLayoutDarkThemes.isVisible = !darkThemesInfo.isEmpty
        _viewSeparatorSecond.isVisible = !darkThemesInfo.isEmpty
        if(!darkThemesInfo.isEmpty) {
            val selectedIndex = darkThemesInfo.list.indexOf(darkThemesInfo.selected)
            val themeList = mutableListOf<ThemeAdapter.Item>()
            darkThemesInfo.list.forEach { theme ->
                themeList.add(
                    ThemeAdapter.Item(
                        colorPrimary = requireActivity().getColor(_themeColours[theme]!!),
                        tag = theme.themeName,
                        premiumIndex = false,
                        auxIndexColor = _themeAuxColour[theme]?.let { requireActivity().getColor(it) }
                    )
                )
            }
            _darkThemesAdapter = ThemeAdapter(themeList, selectedIndex)
            _recycleViewDarkThemes.adapter = _darkThemesAdapter
            _recycleViewDarkThemes.layoutManager = FlexboxLayoutManager(requireActivity())
            _darkThemesAdapter.setListener(object : ThemeAdapter.OnClickListener {
                override fun onSelected(item: ThemeAdapter.Item, itemId: Int) {
                    Themes.getByName(item.tag)?.let { _viewModel.onDarkThemeSelected(it) }
                }
            })
        }
    }

    /**
     * An empty list leaves the current icon adapter untouched.
     */
    private fun updateAppIcons(appIconsInfo: ThemeViewModel.AppIconsInfo) {
        if(appIconsInfo.list.isNotEmpty()) {
            var iconIndex = -1
            val iconsList = mutableListOf<ThemeIconAdapter.Item>()
            appIconsInfo.list.forEachIndexed { index, icon ->
                iconsList.add(
                    ThemeIconAdapter.Item(
                        iconResId = icon.type.resId,
                        iconTagName = icon.type.iconTag,
                        premiumIndex = icon.premiumIndex
                    )
                )
                // The selection is matched by icon tag. If the selected tag matches the third
                // icon, iconIndex becomes 2. If no tag matches, it stays -1.
                if(appIconsInfo.selected.iconTag == icon.type.iconTag) { iconIndex = index }
            }
            _iconsAdapter = ThemeIconAdapter(iconsList, iconIndex)
            _recycleIcons.adapter = _iconsAdapter
            _recycleIcons.layoutManager = FlexboxLayoutManager(requireActivity())
            _iconsAdapter.setListener(object : ThemeIconAdapter.OnClickListener {
                override fun onSelected(item: ThemeIconAdapter.Item, itemId: Int) {
                    // An unknown tag does nothing. Premium icons go to the premium path and the
                    // others are applied through onAppIconSelected.
                    AppIconType.getByName(item.iconTagName)
                        ?.also { if (item.premiumIndex) _viewModel.onPremiumAppIconPressed(it) else _viewModel.onAppIconSelected(it) }
                }
            })
        }
    }

    /**
     * Only false acts here. Each view gets isVisible = false and the header switches to the
     * generic theme title. A true value leaves the views as they are.
     */
    private fun supportAutoMode(supportAutoMode : Boolean){
        if(!supportAutoMode) {
            _recycleViewDarkThemes.isVisible = supportAutoMode
            _constraintLayoutFollowToSystem.isVisible = supportAutoMode
            _textviewLightTheme.text = _localizer.getString(R.string.dialog_theme_theme_title)
            _textviewLightThemeSummary.isVisible = supportAutoMode
            _constraintLayoutDarkThemes.isVisible = supportAutoMode
            _viewSeparatorSecond.isVisible = supportAutoMode
        }
    }

    /**
     * The switch and the header follow the stream. On shows the light title with its summary; off
     * shows the generic title without the summary.
     */
    private fun changeAutoMode(autoMode: Boolean) {
        _switchFollowToSystem.isChecked = autoMode
        if(autoMode) {
            _textviewLightTheme.text = _localizer.getString(R.string.dialog_theme_light_title)
            _textviewLightThemeSummary.isVisible = true
        } else {
            _textviewLightTheme.text = _localizer.getString(R.string.dialog_theme_theme_title)
            _textviewLightThemeSummary.isVisible = false
        }
    }

    /**
     * Only the positive button reports back to the view model, through onApplyNewIconConfirmed;
     * the close button sends nothing.
     */
    private fun showApplyNewIconDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(_localizer.context, R.string.dialog_change_app_icon_text))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_apply))
            .showCloseButton()
            .onPositive { onApplyNewIconConfirmed(it) }
            .show()
    }

    private fun showPremiumInfoDialog() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(_localizer.context, R.string.dialog_premium_icon_text))
            .changePremiumImage(R.drawable.premium_feature_exclusive_icons)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .setExploreButtonListener(::onPremiumInfoExplorePressed)
            .build()
            .show()
    }

    private fun showPremiumDialog() {
        // The purchase flow runs on the activity's fragment manager, not on this sheet's child
        // manager.
        purchaseDialogManager.start(requireActivity().supportFragmentManager)
    }


    /**
     * The dialog argument is not used; only the view model is told.
     */
    private fun onPremiumInfoExplorePressed(dialog: Dialog) {
        _viewModel.onPremiumVersionExplorePressed()
    }

    /**
     * No-op target for hidden premium-info states passed to runIfHidden.
     */
    private fun ignoreHiddenSignal() { }

    /**
     * No-op target for hidden apply-icon states passed to runIfHidden.
     */
    private fun ignoreVisibleSignal() { }

    /**
     * The result value is not read; only the positive button calls this.
     */
    private fun onApplyNewIconConfirmed(dialogResult: SyladexPopupDialog.DialogResult) {
        _viewModel.onShowApplyNewIconDialogOkPressed()
    }

}
