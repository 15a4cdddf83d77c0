/*
 * Backs a bottom sheet for choosing themes and the app icon. It reads the night-mode, theme and
 * icon settings from the theme helper, plus the premium status from billing, and publishes them as
 * live properties. User choices are written back and theme listeners are notified. updateSections
 * rebuilds the light, dark and icon lists, and it runs from onStart, after auto mode is toggled
 * and after an icon is applied. An icon change takes two calls: onAppIconSelected holds the pick
 * and shows a confirmation dialog, and the OK handler applies it.
 */
package com.syladex.fc.presentation.bottom_sheets.themes

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper
import com.syladex.fc.infrastructure.services.LaunchAppIconService
import com.syladex.fc.presentation.themes.AppIconType
import com.syladex.fc.presentation.themes.ThemeChangeNotifier
import com.syladex.fc.presentation.themes.Themes
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import kotlinx.coroutines.CoroutineScope

class ThemeViewModel(
    themeChangeNotifier: ThemeChangeNotifier,
    themeHelper: ThemeHelper,
    billingService: BillingService,
    purchaseDialogModel: PurchaseDialogModel,
    launchAppIconService: LaunchAppIconService,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    /**
     * premiumIndex is true only for the five premium icons, and only while the user is not
     * premium.
     */
    data class AppIconInformation(val type: AppIconType, val premiumIndex: Boolean)

    data class AppIconsInfo(
        val list: List<AppIconInformation> = listOf(),
        val selected: AppIconType = AppIconType.AppIcon,
    )


    data class ThemesInfo(
        val list: List<Themes> = listOf(),
        val selected: Themes = Themes.Orange,
    ) {
        /**
         * Computed once at construction, so a default ThemesInfo, as used for the dark section
         * when auto mode is off, reports empty.
         */
        val isEmpty = list.isEmpty()
    }

    /**
     * The icon waiting for confirmation in the apply dialog; null means no pick is pending.
     */
    private var _storedAppIcon: AppIconType? = null

    private val _themeChangeNotifier = themeChangeNotifier

    private val _themeSettings = themeHelper

    private val _billingService = billingService

    private val _purchaseDialogModel = purchaseDialogModel

    private val _launchAppIconService = launchAppIconService

    val lightThemes = LiveProperty(scope, ThemesInfo())

    val darkThemes = LiveProperty(scope, ThemesInfo())

    val appIcons = LiveProperty(scope, AppIconsInfo())

    val showApplyNewIconDialog = VisibleState(scope)

    val showPremiumInfoDialog = VisibleState(scope)

    val showPremiumDialog = VisibleState(scope)

    val followToSystem = ViewState<Boolean>(scope, false)

    val supportAutoMode = ViewState<Boolean>(scope, false)

    val closeSignal = ActionState(scope)

    fun onAutoNightModeChanging() {
        // The sections are rebuilt after the flag flips because the auto-mode setting decides both
        // the list contents and which stored theme is shown as selected.
        _themeSettings.setAutomaticThemeChanging(!_themeSettings.getAutomaticThemeChanging())
        updateSections()
        _themeChangeNotifier.notifyThemeChanged()
    }

    fun onLightThemeSelected(theme: Themes) {
        // With auto mode on, the light pick becomes only the preferred light theme, not the
        // current theme.
        if (_themeSettings.getAutomaticThemeChanging()) {
            _themeSettings.setPreferableLightTheme(theme)
        } else {
            _themeSettings.setCurrentTheme(theme)
        }
        _themeChangeNotifier.notifyThemeChanged()
    }

    fun onDarkThemeSelected(theme: Themes) {
        // The dark list is filled only in auto mode, so a dark pick is always saved as the
        // preferred dark theme.
        _themeSettings.setPreferableDarkTheme(theme)
        _themeChangeNotifier.notifyThemeChanged()
    }


    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        supportAutoMode.update(_themeSettings.getAutomaticThemeChangingIsSupported())
        // Where automatic switching is unsupported, the switch shows off even if the stored flag
        // is true.
        if (_themeSettings.getAutomaticThemeChangingIsSupported()) {
            followToSystem.update(_themeSettings.getAutomaticThemeChanging())
        } else {
            followToSystem.update(false)
        }
        updateSections()
    }

    override fun onInit() {
        subscribe(_purchaseDialogModel.purchaseSignalType, ::closeOnPurchase)
    }

    override fun onReset() {

    }

    private fun updateSections() {
        // In auto mode the light list offers three themes and the dark list two, each showing its
        // preferred theme as selected. Otherwise every Themes entry appears in one list with the
        // current theme selected, and the dark list stays empty.
        if (_themeSettings.getAutomaticThemeChanging()) {
            lightThemes.value = ThemesInfo(
                listOf(Themes.Orange, Themes.Blue, Themes.BlueGreenProgress),
                _themeSettings.getPreferableLightTheme()
            )
            darkThemes.value = ThemesInfo(
                listOf(Themes.Dark, Themes.SuperDark),
                _themeSettings.getPreferableDarkTheme()
            )
        } else {
            lightThemes.value = ThemesInfo(Themes.entries, _themeSettings.getCurrentTheme())
            darkThemes.value = ThemesInfo()
        }

        // Read once per rebuild, so the locked flags below change only when updateSections runs
        // again. The first three icons are never locked.
        val isPremium = _billingService.isPremium()
        appIcons.value = AppIconsInfo(
            listOf(
                AppIconInformation(AppIconType.AppIcon, false),
                AppIconInformation(AppIconType.LegacyAppIcon, false),
                AppIconInformation(AppIconType.VintageAppIcon, false),
                AppIconInformation(AppIconType.PremiumCrazyFoxIcon, !isPremium),
                AppIconInformation(AppIconType.PremiumNiceFoxIcon, !isPremium),
                AppIconInformation(AppIconType.PremiumCardsIcon, !isPremium),
                AppIconInformation(AppIconType.PremiumBoxIcon, !isPremium),
                AppIconInformation(AppIconType.PremiumLockerIcon, !isPremium),
            ),
            _themeSettings.getPreferableAppIcon()
        )
    }

    // Closes the sheet once a paid purchase has been made
    private fun closeOnPurchase(purchaseItem: PurchaseDurationType) {
        // A FREE signal leaves the sheet open.
        if (purchaseItem != PurchaseDurationType.FREE) {
            closeSignal.act()
        }
    }

    fun onAppIconSelected(appIcon: AppIconType) {
        _storedAppIcon = appIcon
        showApplyNewIconDialog.show()
    }

    fun onShowApplyNewIconDialogOkPressed() {
        // The setting is saved and the sections rebuilt before the launcher icon is switched, so
        // the icon list already marks the new selection.
        _storedAppIcon?.let {
            _themeSettings.setPreferableAppIcon(it)
            updateSections()
            _launchAppIconService.enableIcon(_storedAppIcon!!)
        }
        // Cleared even when nothing was pending, so a second OK press has no effect.
        _storedAppIcon = null
    }

    fun onPremiumAppIconPressed(appIcon: AppIconType) {
        // Only the info dialog opens here; the purchase dialog opens from
        // onPremiumVersionExplorePressed.
        showPremiumInfoDialog.show()
    }

    fun onPremiumVersionExplorePressed() {
        showPremiumDialog.show()
    }
}
