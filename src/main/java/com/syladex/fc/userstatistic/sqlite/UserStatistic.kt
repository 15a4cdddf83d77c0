/*
 * Holds user statistic items grouped by UTC day start and then by device id, and loads them from
 * the user_statistic table. The current device's item for today is created and saved on first use.
 * Timers started with startCountingTime live only in memory until stopCountingTime adds the
 * elapsed time to that item and saves it. mergedItems combines the devices of each day into one
 * view.
 */
package com.syladex.fc.userstatistic.sqlite

import app.grammar.LanguagePair2 as LanguagePair
import app.util2.currentTimeMillis
import app.util2.isEmptyString
import app.util2.randomUuid
import app.util2.startOfDayUtcMillis
import com.syladex.fc.base.sqlite.impl.DataBaseHolder
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import kotlin.math.absoluteValue

class UserStatistic(_currentDeviceId: String) : DataBaseHolder(), IUserStatistic {
    private var _currentDeviceId: String = _currentDeviceId
    /**
     * Outer key is a day's millis, inner key is the device id; each day/device pair holds at most
     * one item.
     */
    private val _items: MutableMap<Long, MutableMap<String, IUserStatisticItem>> = mutableMapOf()
    private val _mergedItems: MutableMap<Long, IUserStatisticItemView> = mutableMapOf()
    private val _countingTime: MutableMap<String, CountingInfo> = mutableMapOf()

    private fun addUserStatistic(uStatistic: IUserStatisticItem) {
        val dateInMillis = uStatistic.dateInMillis
        val deviceId = uStatistic.deviceId
        if (!_items.containsKey(dateInMillis)) {
            _items[dateInMillis] = mutableMapOf()
        }
        // An existing item for the same day and device is replaced.
        _items[dateInMillis]?.set(deviceId, uStatistic)
    }

    private fun createUserStatistic(dateInMillis: Long): IUserStatisticItem {
        val uStatistic = UserStatisticFactory.userStatisticFactory.createUserStatisticItem()
        // Id -1 marks a new row; save() is called before the item is put in the map.
        uStatistic.set(this, -1)
        uStatistic.dateInMillis = dateInMillis
        uStatistic.deviceId = _currentDeviceId
        uStatistic.save()
        addUserStatistic(uStatistic)
        return uStatistic
    }

    override fun addItem(uStatistic: IUserStatisticItem) {
        // Items without a device id are taken as belonging to this device.
        if (uStatistic.deviceId.isEmptyString()) {
            uStatistic.deviceId = _currentDeviceId
        }
        addUserStatistic(uStatistic)
    }

    override fun clearItems() {
        // All row deletes share one transaction; if one throws, the transaction ends without
        // success and _items is left untouched.
        try {
            db.beginTransaction()
            _items.values.forEach { deviceItems ->
                deviceItems.values.forEach { uStatisticItem ->
                    uStatisticItem.updatability = false
                    uStatisticItem.delete()
                    uStatisticItem.updatability = true
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            throw e
        } finally {
            db.endTransaction()
        }
        _items.clear()
    }

    override fun delete() {
        clearItems()
    }

    override val currentItem: IUserStatisticItem get() {
        val currentDate = startOfDayUtcMillis()
        // Keyed by the start of the current UTC day, so the first access after midnight UTC
        // creates and saves a new item.
        return _items[currentDate]?.get(_currentDeviceId) ?: createUserStatistic(currentDate)
    }

    override fun getItems(): Map<Long, Map<String, IUserStatisticItem>> = _items

    override val mergedItems: Map<Long, IUserStatisticItemView>
    get() {
        // The same map is cleared and refilled on every read, so a map returned earlier changes
        // with the next call.
        _mergedItems.clear()
        for ((dateInMillis, items) in _items) {
            val uve = UserStatisticItemView()
            for ((deviceId, uItem) in items) {
                uve.addItem(deviceId, uItem)
            }
            _mergedItems[dateInMillis] = uve
        }
        return _mergedItems
    }

    override fun load() {
        // Does nothing when no database is attached; otherwise replaces the whole in-memory
        // content with the table rows.
        dataBase?.let { db ->
            val cursor = db.rawQuery("select * from user_statistic", null)
            _items.clear()
            if (cursor.moveToFirst()) {
                do {
                    val id = cursor.getInt(UserStatisticItem.FIELDS.ID.ordinal)
                    val uStatistic = UserStatisticFactory.userStatisticFactory.createUserStatisticItem()
                    uStatistic.set(this, id)
                    uStatistic.directLoad(cursor, null)
                    addUserStatistic(uStatistic)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
    }

    override fun save() {
        _items.values.forEach { deviceItems ->
            deviceItems.values.forEach { uStatisticItem ->
                uStatisticItem.save()
            }
        }
    }

    override fun startCountingTime(type: TIME_TYPE, pair: LanguagePair?): String {
        val uuid = randomUuid()
        // The key is a fresh random UUID string, so simultaneous timers of the same type stay
        // apart.
        _countingTime[uuid.toString()] = CountingInfo(currentTimeMillis(), type, pair)
        return uuid.toString()
    }

    override fun stopCountingTime(uniqueId: String) {
        val info = _countingTime[uniqueId]
        if (info != null) {
            val timeInMillis = currentTimeMillis()
            // Example: a timer started at 1000 and stopped at 4500 gives dt 3500, which is added
            // to today's total for that type and pair. The absolute value keeps a clock moved
            // backwards from subtracting time.
            val dt = (timeInMillis - info.time).absoluteValue
            if (dt > 0) {
                // The time goes to today's item, even if the timer was started on an earlier day.
                val item = currentItem as UserStatisticItem
                item.setElapsedTime(info.type, info.language_pair, item.getElapsedTime(info.type, info.language_pair) + dt)
                item.save()
            }
            // An unknown or already stopped key is ignored; a zero-length run still removes its
            // timer.
            _countingTime.remove(uniqueId)
        }
    }

    override fun update(reason: Int, id: Int) {
        when (reason) {
            // Reason 4 drops the item whose row id is id, from memory only, and its day key once
            // no device has an item left for that day.
            4 -> {
                if (id >= -1) {
                  val dataToDelete =  _items.entries.find { entry -> entry.value.values.any { it.id == id } }
                    if (dataToDelete != null) {
                        dataToDelete.value.values.removeAll { it.id == id }
                        if (dataToDelete.value.isEmpty()) _items.remove(dataToDelete.key)
                    }
                }
            }
        }
    }

    val currentDeviceId: String
        get() = _currentDeviceId

    data class CountingInfo(
        val time: Long,
        val type: TIME_TYPE,
        val language_pair: LanguagePair?
    )
}
