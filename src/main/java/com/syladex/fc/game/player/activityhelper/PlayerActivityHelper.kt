/*
 * Starts the player screens from other activities and puts two user checks in front of the normal
 * start. runPlayerActivity first checks notification permission, then the battery optimization
 * hint, and only then opens PlayerActivity with request code 190. Each check receives the next
 * step as a callback, so the player starts only when that callback is reached. The sub category
 * and while-running entry points skip both checks. Services and strings are looked up from the
 * application object on every access.
 */
package com.syladex.fc.game.player.activityhelper

import android.app.Activity
import android.content.Intent
import android.util.TypedValue

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.PermissionState
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.game.player.activity.PlayerActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.views.CategoryNavigationActivity
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_PLAYER

import kotlinx.coroutines.launch

object PlayerActivityHelper {

    /**
     * Throws NullPointerException if the application instance is not available, and every other
     * property here depends on it.
     */
    private val app: MainApplication
        get() = MainApplication.getApplication()!!

    private val localizer
        get() = app.localizer

    private val systemIntegrationService: SystemIntegrationService?
        get() = app.generalProvider.servicesProvider.systemIntegrationService

    private val systemPolicyService: SystemPolicyService
        get() = app.generalProvider.infrastructureProvider.services.systemPolicyService

    private val hintManager: HintManager
        get() = app.generalProvider.servicesProvider.hintManager

    /**
     * Runs runnable at once only when permission is ALLOWED. Otherwise the dialog's positive
     * button only requests permission, so runnable is not called on that path and the player does
     * not open.
     */
    private fun checkNotificationPermission(activity: ComponentActivity, runnable: () -> Unit) {
        systemPolicyService
            .notificationPermission
            .takeIf { it == PermissionState.ALLOWED }
            ?.also { runnable() }
            ?: kotlin.run {
                showNotificationPermissionForPlayerDialog(activity) {
                    askForNotificationPermission(activity)
                }
            }
    }

    /**
     * True only when the reported state is exactly DISABLE; any other state counts as optimization
     * still active.
     */
    private val batteryOptimizationDisabled get() = systemPolicyService.getAppBatteryOptimization() == BatteryOptimizationPermission.DISABLE

    private fun checkBatteryOptimizationHintDialog(activity: Activity, runnable: () -> Unit) {
        // The hint appears only while optimization is active and the hint has not been marked
        // displayed; otherwise the next step runs directly.
        if (!batteryOptimizationDisabled && !hintManager.isDisplayed(HINT_BATTERY_OPTIMIZATION_FOR_PLAYER)) {
            showBatteryOptimizationForPlayerDialog(activity, runnable)
        } else
            runnable()
    }

    fun runPlayerActivity(activity: ComponentActivity, categoryId: Int) {
        checkNotificationPermission(activity) {
            checkBatteryOptimizationHintDialog(activity) {
                val intent = Intent(activity, PlayerActivity::class.java)
                intent.putExtra("BASEINDEX", categoryId.toString())
                // 190 is the request code of the player activity
                ActivityCompat.startActivityForResult(activity, intent, 190, null)
            }
        }
    }

    fun runPlayerActivityForSubCategory(
        activity: Activity,
        parentCategoryId: Int,
        playedCategoryId: Int
    ) {
        // Opens the sub category navigation rather than PlayerActivity, with the parent as base
        // and the played category as an extra.
        val intent = Intent(activity, CategoryNavigationActivity::class.java)
        intent.putExtra("BASE_ID", parentCategoryId)
        intent.putExtra("INCOME_PLAYER_CATEGORY_ID", playedCategoryId)
        // 40 is the request code of the sub category navigation
        ActivityCompat.startActivityForResult(activity, intent, 40, null)
    }

    /**
     * Same intent and request code as runPlayerActivity, without either check.
     */
    fun runPlayerActivityWhilePlayerRunning(activity: Activity, categoryId: Int) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("BASEINDEX", categoryId.toString())
        ActivityCompat.startActivityForResult(activity, intent, 190, null)
    }

    private fun askForNotificationPermission(activity: ComponentActivity) {
        // The request runs in the activity's lifecycle scope; a null service makes it do nothing.
        activity.lifecycleScope.launch {
            systemIntegrationService?.enableNotifications()
        }
    }

    private fun showNotificationPermissionForPlayerDialog(activity: Activity, runnable: () -> Unit) {
        // The width limit is read from the dimension resource as a float, and the never-show
        // checkbox is off, so this dialog appears on every start without permission.
        SyladexPopupDialog.Builder(activity)
            .content(localizer.getStringFromHtml(R.string.dialog_notification_permission_necessary_for_player))
            .restrictWidth(TypedValue().also { activity.resources.getValue(R.dimen.investPopupDialogSize, it, true) }.float)
            .neverShowCheckBox(false)
            .positiveButtonText(localizer.getString(R.string.dialog_button_allow))
            .onPositive { runnable() }
            .build()
            .show()
    }

    private fun showBatteryOptimizationForPlayerDialog(activity: Activity, runnable: () -> Unit) {
        SyladexPopupDialog.Builder(activity)
            .content(localizer.getStringFromHtml(R.string.dialog_battery_optimization_hint_for_player))
            .restrictWidth(TypedValue().also { activity.resources.getValue(R.dimen.investPopupDialogSize, it, true) }.float)
            .neverShowCheckBox(true)
            .positiveButtonText(localizer.getString(R.string.dialog_button_disable))
            .negativeButtonText(localizer.getString(R.string.dialog_button_later))
            .onPositive {
                // A ticked checkbox marks the hint displayed, so later starts skip it.
                it.notShowThisMessage.takeIf { it } ?.also {
                    hintManager.setDisplayed(HINT_BATTERY_OPTIMIZATION_FOR_PLAYER, true)
                }
                ((activity as? AppCompatActivity)
                    ?. lifecycleScope
                    ?: kotlin.run {
                        // Without an AppCompatActivity there is no scope, so the player starts at
                        // once and optimization is left unchanged.
                        runnable()
                        return@onPositive
                    })
                    . launch {
                        // runnable waits for the suspend call, so the player opens after the
                        // disable request returns, or right away if the service is null.
                        systemIntegrationService?.disableBatteryOptimization()
                        runnable()
                    }
            }
            .onNegative {
                it.notShowThisMessage.takeIf { it } ?.also {
                    hintManager.setDisplayed(HINT_BATTERY_OPTIMIZATION_FOR_PLAYER, true)
                }
                runnable()
            }
            .build()
            .show()
    }

}
