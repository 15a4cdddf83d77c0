/*
 * Keeps the list of devices that share a sync and a capped log of sync records, stored in a file
 * as a Synchronization protobuf message. load parses the file and replaces both in-memory lists.
 * save first registers the current device if it is missing, appends a log record for it and marks
 * every other device inactive, then writes both lists back. The current device is found by
 * comparing the id from DeviceInfo.J with each stored id, so most queries rescan mDevices. Log
 * records also keep the device's position in mDevices at the moment they were written.
 */
package com.syladex.fc.data.gdrive.syncinformation

import H2.a_2 as DeviceInfo
import app.util2.Logger
import android.content.Context

import com.syladex.fc.proto_java.SyladexSync.Synchronization

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Date

class SynchronizationInformation(private val mParentContext: Context) {

    /**
     * Set only after a successful load; registrationDate returns null until then.
     */
    private var mHasBeenLoaded: Boolean = false

    private val mDevices: MutableList<Device> = ArrayList()
    private val mLog : MutableList<Log> = ArrayList()

    private val NO_INDEX: Int = -1
    /**
     * Cap on log records; save drops the oldest entries beyond it.
     */
    private val MAX_LOG_LENGTH = 100

    /**
     * Returns the backing list itself, not a copy, so changes made through it are written by the
     * next save.
     */
    val listOfDevices: MutableList<Device>
        get() = mDevices

    val logs: MutableList<Log>
        get() = mLog

    private fun addCurrentDevice() {
        if(!isCurrentDeviceInTheList) {
            // protection from several devices with the same ID.
            // only one will be at the list
            val device = createCurrentDevice()
            mDevices.add(device)
        }
    }

    private fun addToLog() {
        // Only logs when the device is listed, which is why save calls addCurrentDevice first.
        if(isCurrentDeviceInTheList) {
            val record = createCurrentLog();
            if(record != null) {
                mLog.add(record)
                // Trims from the front, where the oldest records sit: with 100 records, adding one
                // makes 101 and index 0 is removed, leaving 100.
                while (mLog.size > MAX_LOG_LENGTH) {
                    mLog.removeAt(0)
                }
            }
        }
    }

    private fun createCurrentDevice(): Device {
        val device = Device()
        device.id = deviceId
        device.name = deviceName
        device.status = DeviceStatus.ACTIVE
        // Registration and last update dates start equal on a newly created device.
        device.registrationDate = DeviceInfo.z()
        device.lastUpdateDate = DeviceInfo.z()

        return device
    }

    private fun createCurrentLog() : Log? {
        val index = getCurrentDeviceIndex()
        if(index != NO_INDEX) {
            val record = Log()
            record.setDeviceId(mDevices[index].id)
            // The position is taken from mDevices at this moment and is not updated if the list
            // changes later.
            record.setDeviceIndex(index)
            record.setLastSyncDate(DeviceInfo.z())

            return record
        }

        return null
    }

    private fun getCurrentDeviceIndex(): Int {
        // Linear scan returning the first match, so with duplicate ids the earliest entry wins.
        for (i in 0 until mDevices.size) {
            if (isCurrentDevice(mDevices[i])) {
                return i
            }
        }
        return NO_INDEX
    }

    private val deviceId: String
        get() = DeviceInfo.J(mParentContext)

    private val deviceName: String
        get() = DeviceInfo.I()

    private fun isCurrentDevice(device: Device): Boolean {
        // Plain string equality against the id from DeviceInfo.J, which the getter fetches again
        // on every call.
        return deviceId == device.id
    }

    val isCurrentDeviceInTheList: Boolean
        get() = getCurrentDeviceIndex() != NO_INDEX

    val currentDeviceFromTheList: Device?
        get() {
            if(isCurrentDeviceInTheList) {
                val index = getCurrentDeviceIndex()
                if (index != NO_INDEX) {
                    return mDevices[index]
                }
            }

            return null
        }

    private fun makeCurrentDeviceActive(): Boolean {
        // Returns false and changes nothing when the current device is not listed.
        if(isCurrentDeviceInTheList) {
            // all devices, except device with the current ID,
            // become inactive
            for (i in 0 until mDevices.size) {
                val device = mDevices[i]
                if (isCurrentDevice(device)) {
                    device.status = DeviceStatus.ACTIVE
                } else {
                    device.status = DeviceStatus.INACTIVE
                }
            }
            return true
        }
        return false
    }

    fun getLog(shiftFromLast: Int): Log? {
        val size = mLog.size
        // shiftFromLast 0 is the newest record: with 5 records, 0 gives index 4 and 4 gives index
        // 0, while 5 or more gives null.
        if(size > shiftFromLast) {
            return mLog[size-shiftFromLast-1]
        }
        return null;
    }

    val registrationDate: Date?
        get() {
            // Null before a successful load, even when save has already put the device in the
            // list.
            if(isLoaded) {
                val index = getCurrentDeviceIndex()
                if (index != NO_INDEX) {
                    return mDevices[index].registrationDate
                }
            }

            return null
        }

    fun lastTime(): Date? {
        // Uses the newest log record; null when the log is empty.
        val lastLog = getLog(0)
        if(lastLog != null) {
            return lastLog.lastSyncDate
        }

        return null
    }

    fun lastTimeWasTheSameDevice(): Boolean {
        val lastLog = getLog(0)
        // False on an empty log; otherwise compares the newest record's device id with this
        // device's id.
        return lastLog != null && lastLog.deviceId == deviceId
    }

    private fun packToProto(): Synchronization.Builder? {
        val builder: Synchronization.Builder = Synchronization.newBuilder()
        // Devices and log records are written in list order, so the file keeps the log oldest
        // first.
        for (device in mDevices) {
            builder.addDevices(device.protoDevice)
        }
        for (logRecord in mLog) {
            builder.addLog(logRecord.protoLog)
        }

        return builder
    }

    private fun unpackFromProto(synchronization: Synchronization?) {
        // Clears first so the loaded file fully replaces the in-memory state rather than merging
        // with it.
        mDevices.clear()
        mLog.clear()
        for(i in 0 .. synchronization!!.devicesCount - 1) {
            val protoDevice = synchronization.getDevices(i)
            mDevices.add(Device(protoDevice))
        }
        for(i in 0 .. synchronization.logCount - 1) {
            val protoLog = synchronization.getLog(i)
            mLog.add(Log(protoLog))
        }
    }

    fun save(dstFile: File): Boolean {
        // Order matters: the device must be in the list before addToLog can find its index, and
        // activation then marks every other device inactive.
        addCurrentDevice()
        addToLog()
        makeCurrentDeviceActive()

        // The list changes above stay in memory even if writing the file fails below.
        try {
            val builder: Synchronization.Builder? = packToProto()
            if (builder != null) {
                // use closes the stream whether or not writeTo throws; any exception falls to the
                // catch and yields false.
                FileOutputStream(dstFile).use { outputStream ->
                    val proto: Synchronization = builder.build()
                    proto.writeTo(outputStream)
                }

                return true
            }
        }
        catch(ex: Exception) {
            Logger.error("save", ex)
        }

        return false
    }

    fun load(srcFile: File): Boolean {
        try {
            // Parsing finishes before unpackFromProto runs, so an unreadable file leaves the
            // current lists and the loaded flag untouched.
            val synchronization = FileInputStream(srcFile).use { inputStream ->
                Synchronization.parseFrom(inputStream)
            }

            unpackFromProto(synchronization)

            mHasBeenLoaded = true;

            return true
        }
        catch (exception: Exception) {
            Logger.error("load", exception)
        }

        return false
    }

    val isLoaded: Boolean
        get() = mHasBeenLoaded
}
