/*
 * Backs the theme and app-icon settings screen by turning the stored theme settings and the
 * premium status into observable lists for light themes, dark themes and app icons. onCreate
 * subscribes to purchase results, onStart reads the auto-mode flags and builds the lists, and the
 * selection handlers write choices back to the settings and then notify listeners. Choosing an
 * icon takes two steps: the choice is held in _storedAppIcon until the confirmation dialog's OK
 * applies it.
 */
package com.syladex.fc.theme.viewmodels

import com.syladex.fc.billing.BillingService
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.infrastructure.services.LaunchAppIconService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.theme.AppIconType
import com.syladex.fc.theme.ThemeChangeNotifier
import com.syladex.fc.theme.ThemeSettings
import com.syladex.fc.theme.Themes
import kotlinx.coroutines.CoroutineScope

class ThemeViewModel(
    private val _themeChangeNotifier: ThemeChangeNotifier,
    private val _themeSettings: ThemeSettings,
    private val _billingService: BillingService,
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _launchAppIconService: LaunchAppIconService,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    /**
     * isEmpty is computed once, when the object is built, so it always matches the list it was
     * built with.
     */
    data class ThemesInfo(
        val list: List<Themes> = emptyList(),
        val selected: Themes = Themes.Orange
    ) {
        val isEmpty: Boolean = list.isEmpty()
    }

    /**
     * premiumIndex is true when the icon should be shown as locked for a user without premium.
     */
    data class AppIconInformation(val type: AppIconType, val premiumIndex: Boolean)
    data class AppIconsInfo(val list: List<AppIconInformation> = emptyList(), val selected: AppIconType = AppIconType.AppIcon)

    val lightThemes = LiveProperty(_scope, ThemesInfo())
    val darkThemes = LiveProperty(_scope, ThemesInfo())
    val appIcons = LiveProperty(_scope, AppIconsInfo())
    val showApplyNewIconDialog = VisibleState(_scope)
    val showPremiumInfoDialog = VisibleState(_scope)
    val showPremiumDialog = VisibleState(_scope)
    val followToSystem = ViewState(_scope, false)
    val supportAutoMode = ViewState(_scope, false)
    val closeSignal = ActionState(_scope)
    /**
     * Holds the icon picked in onAppIconSelected until the confirmation dialog's OK handler
     * applies it or clears it.
     */
    private var _storedAppIcon: AppIconType? = null

    override fun onInit() {
        // Any purchase result except FREE closes the screen.
        subscribe(_purchaseDialogModel.purchaseSignalType) { purchaseItem ->
            if (purchaseItem != PurchaseDurationType.FREE) {
                closeSignal.act()
            }
        }
    }

    override fun onReset() {

    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    /**
     * When auto mode is not supported, followToSystem is shown as false even if the stored
     * automaticThemeChanging flag is true.
     */
    fun onStart() {
        supportAutoMode.update(_themeSettings.automaticThemeChangingIsSupported)
        if (_themeSettings.automaticThemeChangingIsSupported) {
            followToSystem.update(_themeSettings.automaticThemeChanging)
        } else {
            followToSystem.update(false)
        }
        updateSections()
    }

    /**
     * Sections follow the stored automaticThemeChanging flag, not followToSystem. In auto mode
     * light gets three themes and dark gets two. Otherwise light gets every theme and dark gets an
     * empty list, which hides that section.
     */
    private fun updateSections() {
        if (_themeSettings.automaticThemeChanging) {
            lightThemes.value =
                ThemesInfo(listOf(Themes.Orange, Themes.Blue, Themes.BlueGreenProgress), _themeSettings.preferableLightTheme)
            darkThemes.value =
                ThemesInfo(listOf(Themes.Dark, Themes.SuperDark), _themeSettings.preferableDarkTheme)
        } else {
            lightThemes.value = ThemesInfo(Themes.entries, _themeSettings.currentTheme)
            darkThemes.value = ThemesInfo(emptyList())
        }

        // Premium is read on every rebuild, so after an upgrade the next rebuild unlocks the five
        // premium icons; a user without premium sees those five marked true.
        val isPremiumVersion = _billingService.isPremium()
        appIcons.value = AppIconsInfo(
            listOf(
                AppIconInformation(AppIconType.AppIcon, false),
                AppIconInformation(AppIconType.LegacyAppIcon, false),
                AppIconInformation(AppIconType.VintageAppIcon, false),
                AppIconInformation(AppIconType.PremiumCrazyFoxIcon, !isPremiumVersion),
                AppIconInformation(AppIconType.PremiumNiceFoxIcon, !isPremiumVersion),
                AppIconInformation(AppIconType.PremiumCardsIcon, !isPremiumVersion),
                AppIconInformation(AppIconType.PremiumBoxIcon, !isPremiumVersion),
                AppIconInformation(AppIconType.PremiumLockerIcon, !isPremiumVersion),
            ), _themeSettings.preferableAppIcon
        )
    }

    /**
     * In auto mode a light pick only sets the preferred daytime theme; otherwise it becomes the
     * current theme right away.
     */
    fun onLightThemeSelected(theme: Themes) {
        if (_themeSettings.automaticThemeChanging)
            _themeSettings.preferableLightTheme = theme
        else
            _themeSettings.currentTheme = theme
        _themeChangeNotifier.notifyThemeChanged()
    }

    fun onDarkThemeSelected(theme: Themes) {
        _themeSettings.preferableDarkTheme = theme
        _themeChangeNotifier.notifyThemeChanged()
    }

    /**
     * The sections are rebuilt before listeners are notified, so the lists already reflect the new
     * mode.
     */
    fun onAutoNightModeChanging() {
        _themeSettings.automaticThemeChanging = !_themeSettings.automaticThemeChanging
        updateSections()
        _themeChangeNotifier.notifyThemeChanged()
    }

    fun onAppIconSelected(appIcon: AppIconType) {
        _storedAppIcon = appIcon
        showApplyNewIconDialog.show()
    }

    /**
     * With nothing pending, for example after a repeated OK, nothing is written. The preference is
     * saved and the lists are rebuilt before the launcher icon is switched.
     */
    fun onShowApplyNewIconDialogOkPressed() {
        _storedAppIcon?.let {
            _themeSettings.preferableAppIcon = it
            updateSections()
            _launchAppIconService.enableIcon(_storedAppIcon!!)
        }
        _storedAppIcon = null
    }

    /**
     * Opens the premium info dialog only; the pressed icon is not recorded.
     */
    fun onPremiumAppIconPressed(appIcon: AppIconType) {
        showPremiumInfoDialog.show()
    }

    fun onPremiumVersionExplorePressed() {
        showPremiumDialog.show()
    }
}
