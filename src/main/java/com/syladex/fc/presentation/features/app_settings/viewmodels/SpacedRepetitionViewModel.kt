/*
 * Lists the review-delay settings of spaced-repetition boxes and saves edits to them. onCreate
 * runs init, whose onInit fills the boxes property from the database, and onDestroy runs reset to
 * clear it. Pressing a box publishes that box's BoxSettings for a dialog. Confirming a new delay
 * writes it only for premium users and otherwise signals the purchase description dialog. The OK
 * button asks the reminder coordinator to re-check notifications only if a delay was saved since
 * the last onStart.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.data.coordinators.ReminderCoordinator
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.statistic.sqlite.IBox
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import app.util2.currentDate

class SpacedRepetitionViewModel(
    databaseModel: DatabaseModel,
    billingService: BillingService,
    reminderCoordinator: ReminderCoordinator,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    data class BoxesInfo(
        val boxInfo: List<BoxSettings> = emptyList()
    )

    data class BoxSettings(
        val name: String,
        val progress: Int,
        val order: Int,
        val delay: RestrictedValue,
        val delayDays: RestrictedValue,
        val delayHours: RestrictedValue,
        val delayMinutes: RestrictedValue,
    )

    /**
     * Bounds for one picker, with the box's stored value as current; nothing here clamps current
     * into min..max.
     */
    data class RestrictedValue(
        val min: Int,
        val max: Int,
        val current: Int
    )

    private val _databaseModel: DatabaseModel = databaseModel
    private val _billingService: BillingService = billingService
    private val _reminderManager: ReminderCoordinator = reminderCoordinator

    /**
     * Holds an empty list until onInit replaces it, and again after onReset.
     */
    val boxes: ReplayedLiveProperty<BoxesInfo> = ReplayedLiveProperty(scope, BoxesInfo())
    val showBoxSettingsDialogSignal: LiveProperty<BoxSettings?> = LiveProperty(scope, null)
    val showPurchaseDescriptionDialog = SimpleSignalProperty(scope)

    val showPurchaseDialogSignal: LiveProperty<Boolean> = LiveProperty(scope, false)

    /**
     * Set by a saved delay in onLeitnerBoxOkPressed and cleared in onStart, so one screen visit
     * decides whether onOkButtonPressed calls checkNotificationService.
     */
    private var _valuesHasChanged = false

    val closeSignal: LiveProperty<Boolean> = LiveProperty(scope, false)

    override fun onInit() {
        boxes.value = generateBoxes()
    }

    override fun onReset() {
        boxes.value = BoxesInfo()
    }

    fun onCreate() {
        init()
    }

    fun onShowPurchaseDialogPressed() {
        showPurchaseDialogSignal.value = true
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        _valuesHasChanged = false
    }

    fun onStop() {
    }

    fun onOkButtonPressed() {
        if (_valuesHasChanged) {
            _reminderManager.checkNotificationService()
        }

        closeSignal.value = true
    }

    fun onCloseButtonPressed() {
        closeSignal.value = true
    }

    fun onBoxPressed(order: Int) {
        showBoxSettingsDialogSignal.value = getBoxSettings(order)
    }

    private fun generateBoxes(): BoxesInfo {
        val boxSettingsList = mutableListOf<BoxSettings>()
        val dbBoxes = _databaseModel.database.boxes?.boxes

        if (dbBoxes != null) {
            dbBoxes?.forEach {
                val groupId = it.groupBoxId
                val isZeroBox = it.isZeroBox
                val isLearnedBox = it.isLearnedBox

                // Only ungrouped boxes (groupBoxId 0) that are neither zero nor learned boxes are
                // listed; the non-short-circuit `or` gives the same result as `||` here.
                if (groupId != 0 || isZeroBox or isLearnedBox)
                    return@forEach

                val boxSettings = getBoxSettings(it)
                boxSettingsList.add(boxSettings)
            }

        }

        return BoxesInfo(boxSettingsList)
    }

    private fun getBoxSettings(order: Int): BoxSettings {
        // Throws if no box has this order.
        val box = _databaseModel.database.boxes.getByOrder(order)!!
        return getBoxSettings(box)
    }

    private fun getBoxSettings(box: IBox): BoxSettings {

        val boxes = _databaseModel.database.boxes
        val prevBox = boxes.prevBox(box)
        val nextBox = boxes.nextBox(box)

        val daysDiff = TimeUnit.MILLISECONDS.toDays(box.diffInMillis).toInt()
        // Without a previous box the minimum is 0 days.
        val prevBoxMinDays = TimeUnit.MILLISECONDS.toDays(prevBox?.diffInMillis ?: 0L).toInt()
        // Without a next box the 2 ms default truncates to 0 days, so boxMaxDays falls back to 1.
        val nextBoxMaxDays = TimeUnit.MILLISECONDS.toDays(nextBox?.diffInMillis ?: 2L).toInt()
        // One day below the next box's delay, at least 1. For example, a next box at 5 days gives
        // 4, and a next box at 1 day gives 0, which becomes 1.
        val boxMaxDays = (nextBoxMaxDays - 1).let {
            if (it > 0) {
                it
            } else {
                1
            }
        }

        // The box right before the learned box may be delayed up to 240 days
        val daysRestrictedValue = RestrictedValue(
            min = prevBoxMinDays,
            max = if (nextBox != null && nextBox.isLearnedBox) {
                240
            } else {
                boxMaxDays
            },
            current = TimeUnit.MILLISECONDS.toDays(box.diffInMillis).toInt()
        )

        // Hours within the day left over after the whole days.
        val hoursRestrictedValue = RestrictedValue(
            min = 0,
            max = 23,
            current = getHoursDelay(box.diffInMillis)
        )

        val minutesRestrictedValue = RestrictedValue(
            min = 0,
            max = 59,
            current = getMinutesDelay(box.diffInMillis)
        )

        // Same bounds and current as the days value; it fills BoxSettings.delay.
        val absoluteRestrictedValue = RestrictedValue(
            min = prevBoxMinDays,
            max = if (nextBox != null && nextBox.isLearnedBox) {
                240
            } else {
                boxMaxDays
            },
            current = daysDiff
        )
        return BoxSettings(box.name, box.progress, box.order, absoluteRestrictedValue, daysRestrictedValue, hoursRestrictedValue, minutesRestrictedValue)
    }

    // Hours left over after removing the whole days
    private fun getHoursDelay(diffInMillis: Long): Int {
        // Example: 106,200,000 ms is 1 day, with 19,800,000 ms left, which is 5 hours.
        val daysDiff = TimeUnit.MILLISECONDS.toDays(diffInMillis).toInt()
        val hours = TimeUnit.MILLISECONDS.toHours(
            max(
                0L,
                (diffInMillis - TimeUnit.DAYS.toMillis(1L) * daysDiff)
            )
        )
            .toInt()
        return hours
    }

    // Minutes left over after removing the whole days and hours
    private fun getMinutesDelay(diffInMillis: Long): Int {
        val daysDiff = TimeUnit.MILLISECONDS.toDays(diffInMillis).toInt()
        val hours = getHoursDelay(diffInMillis)
        // Continuing the example, 106,200,000 minus 1 day and 5 hours leaves 1,800,000 ms, which
        // is 30 minutes.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(
            max(
                0L,
                (
                    diffInMillis -
                        TimeUnit.DAYS.toMillis(1L) * daysDiff -
                        TimeUnit.HOURS.toMillis(1L) * hours
                )
            )
        )
            .toInt()

        return minutes
    }

    /**
     * newDelay is stored as milliseconds exactly as given; no check against the dialog's
     * RestrictedValue bounds happens here.
     */
    fun onLeitnerBoxOkPressed(boxInfo: BoxSettings, newDelay: Long) {
        if (_billingService.isPremium()) {
            val boxes = _databaseModel.database.boxes
            val box = boxes.getByOrder(boxInfo.order)!!
            box.diffInMillis = newDelay
            // Stamps the edit time alongside the new delay before persisting.
            box.lastUpdateDate = currentDate()
            box.save()
            // Rebuilds the whole list so observers of the replayed property see the new delay;
            // `this.` is needed because a local named boxes shadows the property.
            this.boxes.value = generateBoxes()
            _valuesHasChanged = true
        } else {
            // Non-premium users change nothing, and _valuesHasChanged stays as it was.
            showPurchaseDescriptionDialog.signal()
        }
    }
}
