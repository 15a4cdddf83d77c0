/*
 * Switches the launcher icon by enabling one activity-alias component and setting every other
 * alias in the map to the state the policy gives it. componentMap, built lazily on first use, ties
 * each AppIconType to a ComponentName made from the package name plus a fixed alias suffix.
 * enableIcon resolves the chosen type's state, applies it through setComponentStateIfNeeded, and
 * only then walks the remaining types with isSelected false. resolveState chooses between explicit
 * and default states by checking MANIFEST_ENABLED_ICONS.
 */
package com.syladex.fc.infrastructure.services

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.syladex.fc.app.base.BaseService
import com.syladex.fc.presentation.themes.AppIconType
import app.util2.Logger
import kotlinx.coroutines.CoroutineScope

class LaunchAppIconService(applicationContext: Context, log: Logger, parentCoroutineScope: CoroutineScope) : BaseService(parentCoroutineScope) {
    private val _applicationContext = applicationContext
    private val _log: Logger = log

    /**
     * The class name is plain concatenation, e.g. package com.syladex.fc plus ".main.X" gives
     * com.syladex.fc.main.X.
     */
    private fun createComponentName(packageName: String, shortName: String): ComponentName =
        ComponentName(_applicationContext, packageName + shortName)

    companion object {
        private const val DEFAULT_ICON_ALIAS = ".main.MainActivityDefaultIconAlias"
        private const val LEGACY_ICON_ALIAS = ".main.MainActivityLegacyIconAlias"
        private const val VINTAGE_ICON_ALIAS = ".main.MainActivityVintageIconAlias"

        private const val PREMIUM_CRAZY_FOX_ICON_ALIAS = ".main.MainActivityPremiumCrazyFoxIconAlias"
        private const val PREMIUM_NICE_FOX_ICON_ALIAS = ".main.MainActivityPremiumNiceFoxIconAlias"
        private const val PREMIUM_CARDS_ICON_ALIAS = ".main.MainActivityPremiumCardsIconAlias"
        private const val PREMIUM_BOX_ICON_ALIAS = ".main.MainActivityPremiumBoxIconAlias"
        private const val PREMIUM_LOCKER_ICON_ALIAS = ".main.MainActivityPremiumLockerIconAlias"

        // Types in this set count as enabled by default, so they need an explicit disable when not
        // selected; every other type needs an explicit enable when selected.
        private val MANIFEST_ENABLED_ICONS: Set<AppIconType> = setOf(
            AppIconType.AppIcon,
        )
    }

    /**
     * lazy defers reading packageName until the first enableIcon call and then reuses the same
     * map.
     */
    private val componentMap: Map<AppIconType, ComponentName> by lazy {
        val packageName = _applicationContext.packageName

        mapOf(
            AppIconType.AppIcon                 to createComponentName(packageName, DEFAULT_ICON_ALIAS),
            AppIconType.LegacyAppIcon           to createComponentName(packageName, LEGACY_ICON_ALIAS),
            AppIconType.VintageAppIcon          to createComponentName(packageName, VINTAGE_ICON_ALIAS),

            AppIconType.PremiumCrazyFoxIcon     to createComponentName(packageName, PREMIUM_CRAZY_FOX_ICON_ALIAS),
            AppIconType.PremiumNiceFoxIcon      to createComponentName(packageName, PREMIUM_NICE_FOX_ICON_ALIAS),
            AppIconType.PremiumCardsIcon        to createComponentName(packageName, PREMIUM_CARDS_ICON_ALIAS),
            AppIconType.PremiumBoxIcon          to createComponentName(packageName, PREMIUM_BOX_ICON_ALIAS),
            AppIconType.PremiumLockerIcon       to createComponentName(packageName, PREMIUM_LOCKER_ICON_ALIAS),
        )
    }

    /**
     * Resolve component state based on selection and manifest enabled status
     */
    private fun resolveState(type: AppIconType, isSelected: Boolean): Int {
        val isManifestEnabled = type in MANIFEST_ENABLED_ICONS

        // COMPONENT_ENABLED_STATE_DEFAULT hands control back to the manifest value, so only
        // deviations from it are stored. For example, choosing PremiumBoxIcon gives it ENABLED,
        // AppIcon DISABLED, and the other aliases DEFAULT.
        return when {
            isSelected && isManifestEnabled -> PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            isSelected && !isManifestEnabled -> PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            !isSelected && isManifestEnabled -> PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            else -> PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        }
    }

    /**
     * Set component state only if it differs from current state
     */
    private fun setComponentStateIfNeeded(component: ComponentName, newState: Int): Boolean {
        return try {
            val packageManager = _applicationContext.packageManager
            // Comparing first skips redundant writes; a component that was never changed reports
            // DEFAULT, which matches the DEFAULT states from resolveState.
            val currentState = packageManager.getComponentEnabledSetting(component)

            if (currentState != newState) {
                // DONT_KILL_APP keeps the running process alive while the launcher entry changes.
                packageManager.setComponentEnabledSetting(
                    component,
                    newState,
                    PackageManager.DONT_KILL_APP
                )
                // Both branches return true, so the result is false only when an exception was
                // caught.
                true
            } else {
                true
            }
        } catch (e: Exception) {
            _log.error("Failed to change launcher component state for ${component.className}, state = $newState", e)
            false
        }
    }

    /**
     * Enable the specified icon and apply launcher visibility policy to all other icons.
     */
    fun enableIcon(iconType: AppIconType) {
        // A type with no entry in componentMap leaves every component as it was.
        val component = componentMap[iconType] ?: return
        val changed = setComponentStateIfNeeded(component, resolveState(iconType, isSelected = true))
        // The other aliases are changed only after the selected one was set without an exception,
        // so a failure there leaves all other icons untouched.
        if (!changed) return

        // Now apply policy for the rest
        componentMap.filterKeys { it != iconType }.forEach { (type, componentName) ->
            setComponentStateIfNeeded(componentName, resolveState(type, isSelected = false))
        }
    }
}
