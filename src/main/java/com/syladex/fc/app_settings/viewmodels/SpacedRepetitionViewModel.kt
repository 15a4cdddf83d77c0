/*
 * Backs a settings screen for spaced-repetition box delays: it reads ungrouped boxes from the
 * database model and publishes each box's delay, split into days, hours and minutes, together with
 * the allowed day range. When a box is confirmed, the new delay is saved only for premium users,
 * and non-premium users are sent a purchase-description signal instead. Every save rebuilds the
 * box list and sets a change flag. On OK, that flag decides whether the reminder manager re-checks
 * its notification service before the close signal fires. onStart clears the flag, so only edits
 * made since the last start count.
 */
package com.syladex.fc.app_settings.viewmodels

import com.syladex.fc.billing.BillingService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.reminders.ReminderManager
import com.syladex.fc.statistic.sqlite.IBox
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.TimeUnit
import kotlin.math.max

class SpacedRepetitionViewModel(
    private val _databaseModel: DatabaseModel,
    private val _billingService: BillingService,
    private val _reminderManager: ReminderManager,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    // region inner types
    data class RestrictedValue (val min: Int, val max: Int, val current: Int)
    /**
     * delay and delayDays are built from the same values, so both carry whole days with the same
     * bounds.
     */
    data class BoxSettings(val name: String, val progress: Int, val order: Int,
                           val delay: RestrictedValue, val delayDays: RestrictedValue,
                           val delayHours: RestrictedValue, val delayMinutes: RestrictedValue)
    data class BoxesInfo(val boxInfo: List<BoxSettings> = emptyList())
    // endregion

    // region property
    private var _valuesHasChanged = false
    /**
     * Holds the list shown on screen; onInit fills it and onReset clears it back to an empty
     * BoxesInfo.
     */
    val boxes = ReplayedLiveProperty(_scope, BoxesInfo())
    val showBoxSettingsDialogSignal = LiveProperty<BoxSettings?>(_scope, null)
    val showPurchaseDescriptionDialog = SimpleSignalProperty(_scope)
    val showPurchaseDialogSignal = LiveProperty(_scope, false)
    val closeSignal = LiveProperty(_scope, false)
    //endregion

    private fun generateBoxes() : BoxesInfo {
        val listBoxes = mutableListOf<BoxSettings>()

        _databaseModel.databaseList.entireDataBase?.boxes?.boxes?.let {
            for (box in it ){
                // Only boxes with group id 0 are listed, and the zero box and the learned box are
                // left out, so they never get a delay editor.
                if(box.groupBoxId == 0 && !box.isZeroBox && !box.isLearnedBox) {
                    listBoxes.add(getBoxSettings(box))
                }
            }
        }

        return BoxesInfo(listBoxes)
    }

    private fun getBoxSettings(order: Int) : BoxSettings{
        // Both non-null assertions throw if the database is not loaded or no box has this order.
        val box = _databaseModel.databaseList.entireDataBase!!.boxes.getByOrder(order)!!
        return getBoxSettings(box)
    }

    private fun getBoxSettings(box: IBox) : BoxSettings{
        val entireDatabase = _databaseModel.databaseList.entireDataBase!!
        val boxes = entireDatabase.boxes
        val prevBox = boxes.prevBox(box)
        val nextBox = boxes.nextBox(box)
        // Conversions truncate to whole days, e.g. 2 days 10 hours gives 2.
        val delayDays = TimeUnit.DAYS.convert(box.diffInMillis, TimeUnit.MILLISECONDS).toInt()
        val prevDelayDays = TimeUnit.DAYS.convert(prevBox?.diffInMillis?: 0, TimeUnit.MILLISECONDS).toInt()
        // Without a next box the fallback is 2 ms, which is 0 days; after the decrement and clamp
        // the maximum becomes 1.
        var nextDelayDays = TimeUnit.DAYS.convert(nextBox?.diffInMillis?: 2, TimeUnit.MILLISECONDS).toInt()
        val delayHours = getHoursDelay(box.diffInMillis)
        val delayMin = getMinutesDelay(box.diffInMillis)
        // The upper bound stays one day below the next box's delay: a next box at 5 days gives a
        // maximum of 4, and a next box at 1 day gives 0, which is clamped to 1.
        nextDelayDays--
        if (nextDelayDays<=0){ nextDelayDays = 1}

        // the last box before the learned one allows a much longer delay
        if (nextBox?.isLearnedBox == true){
            nextDelayDays = 240
        }

        return BoxSettings(box.name, box.progress, box.order,
            RestrictedValue(prevDelayDays, nextDelayDays, delayDays),
            RestrictedValue(prevDelayDays, nextDelayDays, TimeUnit.DAYS.convert(box.diffInMillis, TimeUnit.MILLISECONDS).toInt()),
            RestrictedValue(0, 23, delayHours),
            RestrictedValue(0, 59, delayMin)
        )
    }

    private fun getHoursDelay(delayInMillis: Long) : Int{
        val days = TimeUnit.DAYS.convert(delayInMillis, TimeUnit.MILLISECONDS).toInt()
        // Remainder after whole days: 1 day 5 h 30 min gives 5 h 30 min here, so 5 hours.
        val diffTime = max(0L, delayInMillis - days * TimeUnit.DAYS.toMillis(1))

        return TimeUnit.HOURS.convert(diffTime, TimeUnit.MILLISECONDS).toInt()
    }

    private fun getMinutesDelay(delayInMillis: Long) : Int{
        val days = TimeUnit.DAYS.convert(delayInMillis, TimeUnit.MILLISECONDS).toInt()
        val hours = getHoursDelay(delayInMillis)
        // Continuing that example, removing 1 day and 5 hours leaves 30 minutes.
        val diffTime = max(0L, delayInMillis - days * TimeUnit.DAYS.toMillis(1) - hours * TimeUnit.HOURS.toMillis(1))

        return TimeUnit.MINUTES.convert(diffTime, TimeUnit.MILLISECONDS).toInt()
    }

    //region UI actions
    fun onBoxPressed(order: Int) {
        showBoxSettingsDialogSignal.value = getBoxSettings(order)
    }

    fun onCloseButtonPressed() {
        closeSignal.value = true
    }
    //endregion

    // region lifecycle
    fun onCreate() {
        super.init()
    }

    fun onDestroy() {
        super.reset()
    }

    override fun onInit() {
        boxes.value = generateBoxes()
    }

    fun onLeitnerBoxOkPressed(boxInfo: BoxSettings, newDelay: Long) {
        if(_billingService.isPremium){
            // A missing box or database throws here as well.
            val box = _databaseModel.databaseList.entireDataBase!!.boxes.getByOrder(boxInfo.order)!!
            box.diffInMillis = newDelay
            box.save()
            // Rebuilding the list refreshes the neighbours' bounds, which depend on this box's new
            // delay.
            boxes.value = generateBoxes()
            // onOkButtonPressed reads this flag, and onStart clears it.
            _valuesHasChanged = true
        } else {
            showPurchaseDescriptionDialog.signal()
        }
    }

    fun onOkButtonPressed() {
        if (_valuesHasChanged){
            // Reminders are re-checked only when a delay was saved, so closing without edits skips
            // this call.
            _reminderManager.checkNotificationService()
        }
        closeSignal.value = true
    }

    override fun onReset() {
        boxes.value = BoxesInfo()
    }

    fun onShowPurchaseDialogPressed() {
        showPurchaseDialogSignal.value = true
    }

    fun onStart() {
        _valuesHasChanged = false
    }

    fun onStop() {

    }
    //endregion
}
