/*
 * Starts the player screen only after a chain of checks: notification permission first, then a
 * battery-optimization hint. Each check takes the next step as a callback, so the player intent is
 * sent only after both checks pass. The private extension properties fetch services from the
 * application's provider, which requires the context's applicationContext to be a MainApplication.
 * The two other public entry points start their activities directly, without any checks.
 */
package com.syladex.fc.presentation.features.games.player.activityhelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.syladex.fc.presentation.core.screens.BaseActivity
import com.syladex.fc.R
import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.PermissionState
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity
import com.syladex.fc.presentation.features.games.player.activity.PlayerActivity
import kotlinx.coroutines.launch
import app.util2.Localizer
import app.util2.getResourceValue
import com.syladex.fc.presentation.enums.ActivityRequestCodes

object PlayerActivityHelper {

    private val Context.app: MainApplication
        get() = applicationContext as MainApplication

    private val Context.systemPolicyService: SystemPolicyService
        get() = app.provider.infrastructure.services.systemPolicyService

    private val Context.systemIntegrationService: SystemIntegrationService?
        get() = app.provider.services.systemIntegrationService

    private val Context.hintManager: HintManager
        get() = app.provider.infrastructure.managers.hintManager

    private val Context.localizer: Localizer
        get() = app.provider.infrastructure.cores.localizer

    /**
     * Runs the request in the activity's lifecycle coroutine scope, which is cancelled when the
     * activity is destroyed. A null systemIntegrationService makes this a no-op.
     */
    private fun BaseActivity.askForNotificationPermission() {
        lifecycleScope.launch {
            systemIntegrationService?.enableNotifications()
        }
    }

    /**
     * проверить, отключена ли оптимизация батареи для приложения
     */
    private val Context.batteryOptimizationDisabled: Boolean
        get() {
            // True only when the policy reports DISABLE. Any other value counts as optimization
            // still being active and can lead to the hint dialog.
            return this.systemPolicyService.appBatteryOptimization == BatteryOptimizationPermission.DISABLE
        }


    /**
     * проверить все необходимые разрешения, и если нужно, то сделать запрос разрешения.
     */
    fun runPlayerActivity(activity: BaseActivity, categoryId: Int) {
        // The battery step is nested inside the notification callback, so it runs only once
        // permission is ALLOWED. The category id is sent as a String under "BASEINDEX", so 12
        // becomes "12".
        activity.checkNotificationPermission {
            activity.checkBatteryOptimizationHintDialog {
                val playerIntent = Intent(activity, PlayerActivity::class.java).apply {
                    putExtra("BASEINDEX", categoryId.toString())
                }
                // The result comes back to the caller under PLAYER_ACTIVITY_REQUEST_CODE. The null
                // argument is the options Bundle.
                activity.startActivityForResult(playerIntent, ActivityRequestCodes.PLAYER_ACTIVITY_REQUEST_CODE, null)
            }
        }
    }

    /**
     * When permission is not ALLOWED, runnable is never invoked on this path. The dialog's
     * positive button only requests the permission, so the player is not started from here.
     */
    private fun BaseActivity.checkNotificationPermission(runnable: () -> Unit) {
        if (this.systemPolicyService.notificationPermission == PermissionState.ALLOWED) {
            runnable.invoke()
        } else {
            this.showNotificationPermissionForPlayerDialog {
                askForNotificationPermission()
            }
        }
    }

    /**
     * The dialog is built with neverShowCheckBox(false), and nothing here records a dismissal, so
     * it appears on every attempt while permission is missing.
     */
    private fun Activity.showNotificationPermissionForPlayerDialog(runnable: () -> Unit) =
        SyladexPopupDialog.Builder(this)
            .content(this.localizer.getStringFromHtml(R.string.dialog_notification_permission_necessary_for_player))
            .restrictWidth(getResourceValue(R.dimen.investPopupDialogSize).float)
            .neverShowCheckBox(false)
            .positiveButtonText(localizer.getString(R.string.dialog_button_allow))
            .onPositive {
                runnable.invoke()
            }
            .build().show()


    /**
     * отобразить диалог по запросу разрешения работы приложения в фоновом режиме  при игре.
     */
    private fun Activity.checkBatteryOptimizationHintDialog(runnable: () -> Unit) {
        // There are three outcomes. If optimization is already disabled, the player starts. If it
        // is active and the hint is not yet marked displayed, the dialog is shown and decides when
        // to continue. If it is active but the hint was marked displayed, the player starts
        // silently.
        if (!this.batteryOptimizationDisabled) {
            if (!this.hintManager.isDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_PLAYER)) {
                this.showBatteryOptimizationForPlayerDialog(runnable)
            } else {
                runnable.invoke()
            }
        } else {
            runnable.invoke()
        }
    }

    /**
     * Both buttons end by invoking runnable, so the player starts whichever button is pressed.
     * Ticking the checkbox with either button marks the hint displayed, which makes
     * checkBatteryOptimizationHintDialog skip the dialog on later launches.
     */
    private fun Activity.showBatteryOptimizationForPlayerDialog(runnable: () -> Unit) =
        SyladexPopupDialog.Builder(this)
            .content(this.localizer.getStringFromHtml(R.string.dialog_battery_optimization_hint_for_player))
            .restrictWidth(getResourceValue(R.dimen.investPopupDialogSize).float)
            .neverShowCheckBox(true)
            .positiveButtonText(localizer.getString(R.string.dialog_button_disable))
            .negativeButtonText(localizer.getString(R.string.dialog_button_later))
            .onPositive { resultObject ->
                if (resultObject.notShowThisMessage) {
                    hintManager.setDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_PLAYER, true)
                }
                // отключить ограничение приложения по отношению к батарее
                (this as? AppCompatActivity)?.lifecycleScope?.launch {
                    // Inside the coroutine, runnable runs only after disableBatteryOptimization
                    // returns. If the activity is not an AppCompatActivity, the cast yields null,
                    // and the elvis branch starts the player at once without disabling
                    // optimization.
                    this@showBatteryOptimizationForPlayerDialog.systemIntegrationService?.disableBatteryOptimization()
                    runnable.invoke()
                } ?: runnable.invoke()
            }
            .onNegative { resultObject ->
                if (resultObject.notShowThisMessage) {
                    hintManager.setDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_PLAYER, true)
                }
                runnable.invoke()
            }
            .build().show()


    /**
     * Opens CategoryNavigationActivity rather than the player. It passes the parent id under
     * "BASE_ID" and the played child id under "INCOME_PLAYER_CATEGORY_ID", both as Ints, and
     * expects the result under CATEGORY_EDIT_ACTIVITY_REQUEST_CODE.
     */
    fun runPlayerActivityForSubCategory(activity: Activity, parentCategoryId: Int, playedCategoryId: Int) {
        val playerIntent = Intent(activity, CategoryNavigationActivity::class.java).apply {
            putExtra("BASE_ID", parentCategoryId)
            putExtra("INCOME_PLAYER_CATEGORY_ID", playedCategoryId)
        }
        activity.startActivityForResult(playerIntent, ActivityRequestCodes.CATEGORY_EDIT_ACTIVITY_REQUEST_CODE, null)
    }

    /**
     * Builds the same intent as runPlayerActivity but skips both the notification and the battery
     * checks.
     */
    fun runPlayerActivityWhilePlayerRunning(activity: Activity, categoryId: Int) {
        val playerIntent = Intent(activity, PlayerActivity::class.java).apply {
            putExtra("BASEINDEX", categoryId.toString())
        }
        activity.startActivityForResult(playerIntent, ActivityRequestCodes.PLAYER_ACTIVITY_REQUEST_CODE, null)
    }
}
