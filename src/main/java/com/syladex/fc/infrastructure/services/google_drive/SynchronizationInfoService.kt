/*
 * Keeps a list of known devices and a capped synchronization log in memory, and reads them from or
 * writes them to a protobuf file. The current device is the list entry whose id equals the
 * environment's deviceUniqueID. load parses the file, replaces both lists and marks the service as
 * loaded. save first adds the current device if it is missing, then appends a log entry, then
 * marks only that device ACTIVE, and only after that serializes everything. The getters hand out
 * the backing lists themselves, so callers see later changes.
 */
package com.syladex.fc.infrastructure.services.google_drive

import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.infrastructure.services.google_drive.enums.DeviceStatus
import com.syladex.fc.infrastructure.services.google_drive.value_objects.Device
import com.syladex.fc.infrastructure.services.google_drive.value_objects.Log
import com.syladex.fc.proto_java.SyladexSync
import app.util2.currentDate
import app.util2.Logger.logError
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

class SynchronizationInfoService (systemEnvironment: SystemEnvironment) {

    private val _osService = systemEnvironment
    private var mHasBeenLoaded:Boolean = false
    private val mDevices: MutableList<Device> = mutableListOf()
    private val mLog: MutableList<Log> = mutableListOf()
    /**
     * Returned by getCurrentDeviceIndex when no device id matches.
     */
    private val NO_INDEX = -1
    /**
     * Upper bound for mLog; addToLog trims from the front, so with 101 entries the oldest one at
     * index 0 is dropped, leaving 100.
     */
    private val MAX_LOG_LENGTH = 100

    private fun isCurrentDevice(device: Device):Boolean{
        return (getDeviceId() == device.id)
    }

    fun isCurrentDeviceInTheList():Boolean{
        return (getCurrentDeviceIndex() != NO_INDEX)
    }

    /**
     * Linear scan that returns the first match, so if two entries share the current id the earlier
     * one wins.
     */
    private fun getCurrentDeviceIndex():Int{
        val deviceCounts: Int = mDevices.size
        for (i in 0 until deviceCounts){
            if (isCurrentDevice(mDevices[i])){
                return i
            }
        }
        return NO_INDEX
    }
    /**
     * When the current device is absent this changes nothing and returns false; otherwise it sets
     * the current device ACTIVE and every other device INACTIVE.
     */
    private fun makeCurrentDeviceActive():Boolean{
        if (isCurrentDeviceInTheList()) {
            val deviceCounts: Int = mDevices.size
            for (i in 0 until deviceCounts) {
                val device: Device = mDevices[i]
                if (isCurrentDevice(device)) {
                    device.status = DeviceStatus.ACTIVE
                } else {
                    device.status = DeviceStatus.INACTIVE
                }
            }
            return true
        }else{
            return false
        }
    }

    //------------------------------------------------

    private fun getDeviceId(): String {
        return _osService.deviceUniqueID
    }

    private fun getDeviceName(): String {
        return _osService.deviceName
    }

    /**
     * Null until load has succeeded, and also null when this device is not in the list.
     */
    fun getRegistrationDate(): Date? {
        return if (isLoaded()){
            val currentDeviceIndex = getCurrentDeviceIndex()
            if (currentDeviceIndex!=NO_INDEX){
                mDevices[currentDeviceIndex].registrationDate
            }else null
        }else null
    }
    //------------------------------------------------

    private fun createCurrentLog(): Log? {
        // deviceIndex records the device's position in mDevices at logging time; version keeps its
        // default of 0.
        val currentDeviceIndex = getCurrentDeviceIndex()
        if (currentDeviceIndex==NO_INDEX) return null
        val result = Log().apply {
            deviceId = mDevices[currentDeviceIndex].id
            deviceIndex = currentDeviceIndex.toLong()
            lastSyncDate = currentDate()
        }
        return result
    }
    /**
     * save calls addCurrentDevice first, so by then the device is normally present and an entry is
     * appended on every save.
     */
    private fun addToLog() {
        if (isCurrentDeviceInTheList()) {
            createCurrentLog()?.let{
                mLog.add(it)
                while(mLog.size>MAX_LOG_LENGTH){
                    mLog.removeAt(0)
                }
            }
        }
    }
    /**
     * Shift 0 is the newest entry; with 5 entries, shift 2 reads index 5 - 2 - 1 = 2.
     */
    fun getLog(shiftFromLast: Int): Log? {
        //if shift == 0 - last item; if shift == 1 - before last item and etc.
        if (mLog.size>shiftFromLast){
            return mLog[mLog.size - shiftFromLast - 1]
        }else{
            return null
        }
    }
    /**
     * Returns mLog itself, so callers see later changes.
     */
    fun getLogs(): List<Log> {
        return mLog
    }
    //------------------------------------------------

    private fun createCurrentDevice():Device{
        val result = Device().apply {
            id = getDeviceId()
            name = getDeviceName()
            status = DeviceStatus.ACTIVE
            registrationDate = currentDate()
            lastUpdateDate = currentDate()
        }
        return result
    }
    /**
     * Adds the device only when its id is absent, so repeated saves do not create duplicates.
     */
    private fun addCurrentDevice() {
        if (!isCurrentDeviceInTheList()){
            mDevices.add(createCurrentDevice())
        }
    }
    fun getListOfDevices():List<Device>{
        return mDevices
    }
    fun getCurrentDeviceFromTheList(): Device? {
        return if (isCurrentDeviceInTheList()){
            val currentDeviceIndex = getCurrentDeviceIndex()
            if (currentDeviceIndex!=NO_INDEX) mDevices[currentDeviceIndex]
            else null
        }else null
    }

    fun isLoaded():Boolean{
        return mHasBeenLoaded
    }

    /**
     * Sync date of the newest log entry, or null when the log is empty.
     */
    fun lastTime(): Date? {
        val lastLog:Log? = getLog(0)
        return if ((lastLog!=null)){
            lastLog.lastSyncDate
        }else null
    }
    /**
     * False for an empty log.
     */
    fun lastTimeWasTheSameDevice(): Boolean {
        val lastLog:Log? = getLog(0)
        return ((lastLog!=null) && (lastLog.deviceId == getDeviceId()))
    }
    /**
     * Devices and log entries are added in list order, which unpackFromProto restores by index.
     */
    private fun packToProto(): SyladexSync.Synchronization.Builder? {
        val result = SyladexSync.Synchronization.newBuilder()

        mDevices.forEach { result.addDevices(it.getProtoDevice()) }
        mLog.forEach { result.addLog(it.getProtoLog()) }

        return result
    }
    /**
     * Clears both lists first, so loading replaces the in-memory state rather than merging into
     * it.
     */
    private fun unpackFromProto(sync:SyladexSync.Synchronization) {
        mDevices.clear()
        mLog.clear()
        for (i in 0..sync.devicesCount-1){
            mDevices.add(Device(sync.getDevices(i)))
        }
        for (i in 0..sync.logCount-1){
            mLog.add(Log(sync.getLog(i)))
        }
    }
    fun load(srcFile:File):Boolean{
        try {
            val sync: SyladexSync.Synchronization? = FileInputStream(srcFile).use { fileInputStream ->
                SyladexSync.Synchronization.parseFrom(fileInputStream)
            }
            // Reached only after parsing succeeds, so a file that cannot be read or parsed leaves
            // the lists and mHasBeenLoaded as they were.
            unpackFromProto(sync!!)

            mHasBeenLoaded = true
            return true
        }catch (e:Exception){
            logError("load", e)
            return false
        }
    }
    /**
     * Updates the in-memory lists before writing, so the new device and log entry remain even if
     * the write fails.
     */
    fun save(dstFile:File):Boolean{
        var result = false
        addCurrentDevice()
        addToLog()
        makeCurrentDeviceActive()
        try {
            val protoData = packToProto()
            if (protoData != null) {
                // FileOutputStream truncates an existing file before the new data is written.
                FileOutputStream(dstFile).use { fileOutputStream ->
                    val proto = protoData.build()
                    proto.writeTo(fileOutputStream)
                }
                result = true
            }
        }catch (e:Exception ){
            logError("save",e)
            result = false
        }
        return result
    }

}
