/*
 * Keeps an in-memory copy of a protobuf sync record, a list of devices plus a log of sync entries,
 * and reads it from and writes it to a file. load replaces both lists with the file's contents;
 * save registers this device if it is absent, appends a log entry for it, makes it the ACTIVE
 * device, then serializes both lists. This device is found by comparing each Device.id with the
 * SystemEnvironment's deviceUniqueID through a linear scan on every query. The read-side members
 * view the log from its newest end, and getListOfDevices and logs hand out the live mutable lists.
 */
package com.syladex.fc.infrastructure.services.device_info

import U2.b_2 as DateProvider
import app.util2.Logger
import com.syladex.fc.data.gdrive.syncinformation.Device
import com.syladex.fc.data.gdrive.syncinformation.DeviceStatus
import com.syladex.fc.data.gdrive.syncinformation.Log
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.proto_java.SyladexSync

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

class SynchronizationInfoService(
    systemEnvironment: SystemEnvironment
) {

    private val _osService = systemEnvironment
    /**
     * Set only by a successful load; save never sets it, and registrationDate returns null while
     * it is false.
     */
    private var mHasBeenLoaded = false
    private val mDevices = ArrayList<Device>()
    private val mLog = ArrayList<Log>()
    private val NO_INDEX = -1
    private val MAX_LOG_LENGTH = 100

    /**
     * Any exception, such as a missing file or bad protobuf data, returns false without setting
     * the loaded flag; a failure during parsing leaves the earlier lists untouched because they
     * are cleared only afterwards.
     */
    fun load(srcFile: File): Boolean {
        try {
            val rawDb = FileInputStream(srcFile).use { inputStream ->
                SyladexSync.Synchronization.parseFrom(inputStream)
            }
            unpackFromProto(rawDb)
        } catch (e: Exception) {
            Logger.error("load", e)
            return false
        }

        mHasBeenLoaded = true
        return true
    }

    /**
     * Order matters: addToLog writes an entry only when this device is in the list, so it must run
     * after addCurrentDevice, which lets the very first save on a new device both register it and
     * log it. These in-memory changes stay even if writing the file fails.
     */
    fun save(dstFile: File): Boolean {
        addCurrentDevice()
        addToLog()
        makeCurrentDeviceActive()

        try {
            val protoDb = packToProto()
            if (protoDb != null) {
                FileOutputStream(dstFile).use { outputStream ->
                    protoDb.build().writeTo(outputStream)
                }
                return true
            }
        } catch (e: Exception) {
            Logger.error("save", e)
        }

        return false
    }

    private fun unpackFromProto(protoDb: SyladexSync.Synchronization) {
        // Clearing first makes load replace the lists rather than append to them.
        mDevices.clear()
        mLog.clear()
        for (index in 0 until protoDb.devicesCount) {
          val protoDevice = protoDb.getDevices(index)
          val device = Device(protoDevice)
          mDevices.add(device)
        }
        for (index in 0 until protoDb.logCount) {
          val protoLog = protoDb.getLog(index)
          val log = Log(protoLog)
          mLog.add(log)
        }
    }

    private fun packToProto(): SyladexSync.Synchronization.Builder? {
        val protoDb = SyladexSync.Synchronization.newBuilder()

        for (device in mDevices) {
            protoDb.addDevices(device.protoDevice)
        }

        for (log in mLog) {
            protoDb.addLog(log.protoLog)
        }

        return protoDb
    }

    private fun addCurrentDevice() {
        if (!isCurrentDeviceInTheList) {
            mDevices.add(createCurrentDevice())
        }
    }

    // Keeps only the latest MAX_LOG_LENGTH entries
    private fun addToLog() {
        if (isCurrentDeviceInTheList) {
            val log = createCurrentLog()
            if (log != null) {
                mLog.add(log)
                // Removing from the front drops the oldest entries: with 100 entries, one more
                // makes 101 and the entry at index 0 is removed.
                while (mLog.size > MAX_LOG_LENGTH) {
                    mLog.removeAt(0)
                }
            }
        }
    }

    private fun isCurrentDevice(device: Device): Boolean {
        return deviceId == device.id
    }

    private fun getCurrentDeviceIndex(): Int {
        // Returns the first matching position, so with duplicate ids only the earliest device
        // counts as current.
        for (index in 0 until mDevices.size) {
            val device = mDevices[index]
            if (isCurrentDevice(device)) {
                return index
            }
        }
        return NO_INDEX
    }

    val isCurrentDeviceInTheList: Boolean get() = (getCurrentDeviceIndex() != NO_INDEX)

    private val deviceId: String get() = _osService.deviceUniqueID

    private val deviceName: String get() = _osService.deviceName

    private fun createCurrentDevice(): Device {
        val device = Device()
        device.id = deviceId
        device.name = deviceName
        device.status = DeviceStatus.ACTIVE
        device.registrationDate = DateProvider.a.x()
        device.lastUpdateDate = DateProvider.a.x()
        return device
    }

    private fun createCurrentLog(): Log? {
        val index = getCurrentDeviceIndex()
        if (index != NO_INDEX) {
            val log = Log()
            log.deviceId = mDevices.get(index).id
            // Stores the device's position in mDevices at logging time alongside its id.
            log.deviceIndex = index
            log.lastSyncDate = DateProvider.a.x()
            return log
        } else {
            return null
        }
    }

    private fun makeCurrentDeviceActive(): Boolean {
        if (isCurrentDeviceInTheList) {
            // Every device whose id matches becomes ACTIVE and all others INACTIVE; nothing
            // changes when this device is absent.
            for (index in 0 until mDevices.size) {
                val device = mDevices[index]
                if (isCurrentDevice(device)) {
                    device.status = DeviceStatus.ACTIVE
                } else {
                    device.status = DeviceStatus.INACTIVE
                }
            }
            return true
        } else {
            return false
        }
    }

    fun isLoaded(): Boolean {
        return mHasBeenLoaded
    }

    fun getListOfDevices(): List<Device> {
        return mDevices
    }

    val currentDeviceFromTheList: Device? get() {
        if(isCurrentDeviceInTheList) {
            val index = getCurrentDeviceIndex()
            if (index != NO_INDEX) {
              return mDevices[index]
            }
        }
        return null
    }

    fun lastTimeWasTheSameDevice(): Boolean {
        // getLog(0) is the newest entry, so this is true only when the latest logged sync came
        // from this device, and false on an empty log.
        val currentLog = getLog(0)
        return  currentLog != null && currentLog.deviceId == deviceId
    }

    fun getLog(shiftFromLast: Int): Log? {
        // Counts back from the end: with 5 entries, a shift of 0 gives index 4, a shift of 4 gives
        // index 0, and a shift of 5 gives null.
        if (mLog.size > shiftFromLast) {
            return mLog[mLog.size - 1 - shiftFromLast]
        } else {
            return null
        }
    }

    val registrationDate: Date? get() {
        // Unlike currentDeviceFromTheList, this also requires a successful load.
        if (isLoaded()) {
            val index = getCurrentDeviceIndex()
            if (index != NO_INDEX) {
                return mDevices[index].registrationDate
            }
        }
        return null
    }

    val logs: List<Log> get() = mLog

    fun lastTime(): Date? {
        // Returns null when the log is empty.
        val log = getLog(0)
        if (log != null) {
            return log.lastSyncDate
        }
        return null
    }
}
