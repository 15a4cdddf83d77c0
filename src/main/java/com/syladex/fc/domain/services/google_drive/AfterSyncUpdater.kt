/*
 * Merges a database read from the cloud by LXFImporter into the local database after a sync.
 * updateCurrentDbAfterSync first stores the last backup date, then matches top-level bases by
 * uuid. For every level (bases, records, subcategories), findDifference splits items into
 * client-only, common and cloud-only sets, and tuneDifference turns those into add and delete
 * lists using the backup date and the DELETE action log. Common bases are then merged: their
 * names, their records (state, words, media) and, recursively, their subcategories. After that
 * come the user statistics by day and device, and finally the training boxes by order. The action
 * logger is stopped for the whole merge and started again on every exit path.
 */
package com.syladex.fc.domain.services.google_drive

import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.Logger
import app.util2.*
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IDataBaseHolder
import com.syladex.fc.base.sqlite.IDate
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.base.sqlite.ObjectActionType
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IBoxes
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.IUserStatistic
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem
import java.util.Date

/**
 * Keeps the backup date for one merge run and scratch collections for record matching;
 * updateCurrentDbAfterSync is the only public entry point.
 */
class AfterSyncUpdater(_entireDatabase: IEntireDataBase, _objectActionLogger: IObjectActionLogger) {

    private val _entireDatabase: IEntireDataBase = _entireDatabase
    private val _objectActionLogger: IObjectActionLogger = _objectActionLogger
    /**
     * Set at the start of updateCurrentDbAfterSync; every private merge step reads it, so calling
     * one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var _lastBackupDate: Date
    /**
     * These scratch collections are used only by updateCategoriesAfterSyncForRecords, which clears
     * them on each call. The subcategory merge calls it in nested fashion, so it keeps its own
     * state in locals rather than in these fields.
     */
    private val clientMapRecords: MutableMap<String, IRecord> = mutableMapOf()
    private val cloudMapRecords: MutableMap<String, IRecord> = mutableMapOf()
    private val shouldAdd: MutableList<IRecord> = mutableListOf()
    private val shouldDelete: MutableList<IRecord> = mutableListOf()
    private val clientIsolated: MutableMap<String, IRecord> = mutableMapOf()
    private val common: MutableMap<String, IRecord> = mutableMapOf()
    private val cloudIsolated: MutableMap<String, IRecord> = mutableMapOf()

    /**
     * Used for cloud-only bases before they are attached to the local database.
     */
    private fun cloneCategory(category: IBase): IBase {
        return category.clone(IBase::class.java, true)
    }

    private fun cloneRecord(record: IRecord): IRecord {
        return record.clone(IRecord::class.java, true)
    }

    private fun cloneSubCategory(subCategory: IBase): IBase {
        return subCategory.clone(IBase::class.java, true)
    }

    /**
     * Rebuilds the map keyed by uuid string. An empty list yields an empty map, and with duplicate
     * uuids the later item wins.
     */
    private fun <T> extractObjectUuids(list: List<T>, map: MutableMap<String,T>) where T: IDataBaseHolder, T : IDate{
        map.clear()
        for(iuuid in list){
            map[iuuid.uuid.toString()] = iuuid
        }
    }

    /**
     * Partitions by key, and common entries hold the client object. Example: client {A,B} and
     * cloud {B,C} give clientIsolated {A}, common {B → client B} and cloudIsolated {C}. Callers
     * look up the cloud twin by uuid in their own maps.
     */
    private fun <T> findDifference(
        client: Map<String, T>,
        cloud: Map<String, T>,
        clientIsolated: MutableMap<String, T>,
        common: MutableMap<String, T>,
        cloudIsolated: MutableMap<String, T>
    ) where T: IDataBaseHolder, T : IDate{

        clientIsolated.clear()
        common.clear()
        cloudIsolated.clear()

        for (uuid in client.keys) {
            if (cloud.containsKey(uuid)) {
                common[uuid] = client[uuid]!!
            } else {
                clientIsolated[uuid] = client[uuid]!!
            }
        }

        for (uuid in cloud.keys) {
            if (!client.containsKey(uuid)) {
                cloudIsolated[uuid] = cloud[uuid]!!
            }
        }
    }

    /**
     * Client-only items created on or before the backup date are treated as removed in the cloud
     * and go to shouldDelete, while newer ones are kept as local additions. Cloud-only items are
     * added unless the logger holds a DELETE for their uuid. Example: backup 10:00, client-only
     * created 09:00 is deleted, created 11:00 is kept.
     */
    private fun <T>tuneDifference(
        lastBackupDate: Date,
        objectActionLogger: IObjectActionLogger,
        clientIsolated: Map<String, T>,
        cloudIsolated: Map<String, T>,
        shouldAdd: MutableList<T>,
        shouldDelete: MutableList<T>
    )where T: IDataBaseHolder, T : IDate {
        shouldAdd.clear()
        shouldDelete.clear()
        for (uuid in clientIsolated.keys) {
            val obj: T? = clientIsolated[uuid]
            if (obj == null) continue
            // Uses not-after, so a creation date equal to the backup date also counts as a delete.
            if (!obj.getCreationDate().after(lastBackupDate)) {
                shouldDelete.add(obj)
            }
        }
        // Keys come from the cloud map, so this checks whether the item was deleted locally after
        // it reached the cloud.
        for ((uuid, record) in cloudIsolated) {
            if (!objectActionLogger.containUuid(ObjectActionType.DELETE, uuid)) {
                shouldAdd.add(record)
            }
        }
    }

    /**
     * Runs only when both sides exist and hold the same number of boxes. Boxes are paired by
     * order, and a client box with no cloud box at its order is skipped.
     */
    private fun updateBoxesAfterSync(clientBoxes: IBoxes?, cloudBoxes: IBoxes?){
        if(clientBoxes == null || cloudBoxes == null)
            return;

        if(clientBoxes.boxes.size != cloudBoxes.boxes.size)
            return;

        for(clientBox in clientBoxes.boxes){
            val box: IBox? = cloudBoxes.getByOrder(clientBox.order)
            if(box != null) {

                // Despite its name, this flag is true when the cloud time is less than or equal to
                // the client time. So fields are copied only when the cloud box is strictly newer;
                // for example, client 100 and cloud 200 copy, while equal times do not.
                val cloudBoxIsEarlierThenClientBox: Boolean = !(box.lastUpdateDate.time > clientBox.lastUpdateDate.time)

                if(!cloudBoxIsEarlierThenClientBox){
                    if(clientBox.diffInMillis != box.diffInMillis) clientBox.diffInMillis = box.diffInMillis
                    if(clientBox.boxAction != box.boxAction) clientBox.boxAction = box.boxAction
                    if(clientBox.progress != box.progress) clientBox.progress = box.progress

                    if(clientBox.creationDate.time != box.creationDate.time)
                        clientBox.creationDate = box.creationDate

                    if(clientBox.lastUpdateDate.time != box.lastUpdateDate.time)
                        clientBox.lastUpdateDate = box.lastUpdateDate
                }

                // Saved for every paired box, including when nothing changed.
                clientBox.save()
            }
        }
    }

    /**
     * Order: the category's own names and status first, then its records, then its subcategories.
     */
    private fun updateCategoriesAfterSync(client: IBase?, cloud: IBase?) {
        updateCategoriesItSelf(client, cloud)
        updateCategoriesAfterSyncForRecords(client, cloud)
        updateCategoriesAfterSyncForSubCategories(client, cloud)
    }

    private fun updateCategoriesAfterSyncForRecords(client: IBase?, cloud: IBase?) {
        if(client == null || cloud == null) return

        // Records are matched only within this one category, so a record moved between categories
        // appears isolated on both sides.
        val clientRecords: List<IRecord> = client.records
        val cloudRecords: List<IRecord> = cloud.records

        clientMapRecords.clear()
        cloudMapRecords.clear()
        shouldAdd.clear()
        shouldDelete.clear()

        run {
            extractObjectUuids(clientRecords, clientMapRecords)
            extractObjectUuids(cloudRecords, cloudMapRecords)

            clientIsolated.clear()
            common.clear()
            cloudIsolated.clear()

            findDifference(clientMapRecords, cloudMapRecords, clientIsolated, common, cloudIsolated)
            tuneDifference(_lastBackupDate, _objectActionLogger, clientIsolated, cloudIsolated, shouldAdd, shouldDelete)
        }

        // Pushed before adds and deletes and popped before the common-record pass; each
        // updateRecordAfterSync pushes its own mode on its record.
        client.pushSilentUpdateMode(true)

        // add new local data
        if (!shouldAdd.isEmptyCollection()) {
            for (rec in shouldAdd) {
                val newRecord = cloneRecord(rec)
                client.addRecord(newRecord)
            }
            // One save after all cloned records are attached, and only if something was added.
            client.save()
        }

        // delete local data
        if (!shouldDelete.isEmptyCollection()) {
            for (rec in shouldDelete) {
                // shouldDelete holds client objects, since clientIsolated takes its values from
                // the client map.
                rec.delete()
            }
        }
        client.popSilentUpdateMode()
        // set last version
        if (!common.isEmptyMap()) {
            val commonUuids: Set<String> = common.keys
            for (uuid in commonUuids) {
               // Common keys exist in both maps, so both lookups normally succeed; the null check
               // only guards the call.
               val aRec = clientMapRecords[uuid]
               val bRec = cloudMapRecords[uuid]
                if(aRec != null && bRec != null){
                   updateRecordAfterSync(aRec, bRec)
                }
            }
        }

        client.update(1, -1)
    } //updateCategoriesAfterSyncForRecords

    /**
     * Uses local collections because it recurses through updateCategoriesAfterSyncForRecords,
     * which resets the shared fields. Recursion depth follows the nesting of subcategories.
     */
    private fun updateCategoriesAfterSyncForSubCategories(client: IBase?, cloud: IBase?) {
        if(client == null || cloud == null) return

        val clientSubCategories: List<IBase> = client.subCategories
        val cloudSubCategories: List<IBase> = cloud.subCategories

        val clientMapSubCategories = mutableMapOf<String, IBase>()
        val cloudMapSubCategories = mutableMapOf<String, IBase>()
        val subShouldAdd = mutableListOf<IBase>()
        val subShouldDelete = mutableListOf<IBase>()

        extractObjectUuids(clientSubCategories, clientMapSubCategories)
        extractObjectUuids(cloudSubCategories, cloudMapSubCategories)

        val subClientIsolated = mutableMapOf<String, IBase>()
        val subCommon = mutableMapOf<String, IBase>()
        val subCloudIsolated = mutableMapOf<String, IBase>()

        findDifference(clientMapSubCategories, cloudMapSubCategories, subClientIsolated, subCommon, subCloudIsolated)
        // Same add and delete rules as for records and bases, using the same backup date and
        // action log.
        tuneDifference(_lastBackupDate, _objectActionLogger, subClientIsolated, subCloudIsolated, subShouldAdd, subShouldDelete)
        // add new local data
        if (!subShouldAdd.isEmptyCollection()) {
            for (rec in subShouldAdd) {
                val newRecord = cloneSubCategory(rec)
                client.addSubCategory(newRecord)
            }
            client.save()
        }
        // delete local data
        if (!subShouldDelete.isEmptyCollection()) {
            for (rec in subShouldDelete) {
                rec.delete()
            }
        }
        // set last version
        if (!subCommon.isEmptyMap()) {
            val commonUuids: Set<String> = subCommon.keys
            for (uuid in commonUuids) {
                val aRec = clientMapSubCategories[uuid]
                val bRec = cloudMapSubCategories[uuid]
                if(aRec != null && bRec != null){
                    // Repeats the three steps of updateCategoriesAfterSync on each matched child
                    // pair, in the same order.
                    updateCategoriesItSelf(aRec, bRec)
                    updateCategoriesAfterSyncForRecords(aRec, bRec)
                    updateCategoriesAfterSyncForSubCategories(aRec, bRec)
                }
            }
        }

        client.update(1, -1)
    } //updateCategoriesAfterSyncForSubCategories

    /**
     * The cloud wins only when the client's lastUpdateDate is strictly before the cloud's. Then
     * every LanguageSide name and the extraStatus are copied, and a save happens only if one
     * differed. The category's own lastUpdateDate is not copied here.
     */
    private fun updateCategoriesItSelf(client: IBase?, cloud: IBase?) {
        if(client == null || cloud == null) return

        val aDate: Date = client.lastUpdateDate
        val bDate: Date = cloud.lastUpdateDate
        val aIsEarlierThenB: Boolean = aDate.before(bDate)

        client.pushSilentUpdateMode(true)

        if(aIsEarlierThenB) {
            var isChanged = false
            for (lang in LanguageSide.values()) {
                if(client.getName(lang) != cloud.getName(lang)) {
                    client.setName(lang, cloud.getName(lang))
                    isChanged = true
                }
            }

            if( client.getExtraStatus() != cloud.extraStatus) {
                client.extraStatus = cloud.extraStatus
                isChanged = true
            }

            if(isChanged) client.save()
        }
        client.popSilentUpdateMode()
    }

    /**
     * Record dates are compared once, before any part changes, and the same flag drives the word
     * and media merges; the state merge compares its own dates.
     */
    private fun updateRecordAfterSync(client: IRecord, cloud: IRecord) {
        val aDate: Date = client.lastUpdateDate
        val bDate: Date = cloud.lastUpdateDate
        val aIsEarlierThenB: Boolean = aDate.before(bDate)

        client.pushSilentUpdateMode(true)

        updateRecordStateAfterSync(client, cloud)
        for (side in LanguageSide.values()) {
            updateRecordWordAfterSync(client, cloud, side, aIsEarlierThenB)
        }
        updateRecordMediaAfterSync(client, cloud, aIsEarlierThenB)

        // Dates are copied last, so a cloud-newer record ends with the cloud's creation and update
        // dates.
        if(aIsEarlierThenB) {
            client.lastUpdateDate = cloud.lastUpdateDate
            client.creationDate = cloud.creationDate
            client.save()
        }

        client.popSilentUpdateMode()
    }

    /**
     * Both null: nothing happens. Only cloud media: it is cloned in, unless a DELETE was logged
     * for its uuid. Only client media: it is deleted if created strictly before the backup date.
     * Both present: the cloud media replaces the client's when the cloud record is newer.
     */
    private fun updateRecordMediaAfterSync(client: IRecord, cloud: IRecord, aIsEarlierThenB: Boolean){

        val client2: ILxMedia? = client.media
        val cloud2: ILxMedia? = cloud.media

        val summary: Boolean = (client2 == null && cloud2 == null)

        if(summary) return

        if(client2 == null && cloud2 != null){ // a - null b - data

            if(_objectActionLogger.containUuid(ObjectActionType.DELETE, cloud2.uuid)){
                // do nothing
            } else {
                client.media = cloud2.clone(ILxMedia::class.java, true)
                client.save()
            }

        } else if(client2 != null && cloud2 == null){ // b - empty, server lost data

            val client2creationDate = client2.creationDate
            val shouldBackupDate = _lastBackupDate

            // Strictly before here, unlike tuneDifference; media created exactly at the backup
            // date is kept.
            if(client2creationDate.before(shouldBackupDate)){
                client.media?.delete()
                client.save()
            } else {
                // do nothing
            }
        } else if(client2?.uuid.uuidsEqual(cloud2?.uuid)){// all data are stored server and in client
            if(aIsEarlierThenB){
                if(client.containedMedia()) {
                    client.media?.delete()
                    client.save()
                }
                client.media = cloud2?.clone(ILxMedia::class.java, true)
                client.save()
            }
        } else { // different media
            if(aIsEarlierThenB){
                if(client.containedMedia()) {
                    client.media?.delete()
                    client.save()
                }
                client.media = cloud2?.clone(ILxMedia::class.java, true)
                client.save()
            }
        }
    }

    /**
     * Different uuids: the client state is replaced by a clone only if it was created before the
     * backup date, otherwise it is kept. Same uuid: contents are copied in place when the client
     * state's own lastUpdateDate is earlier.
     */
    private fun updateRecordStateAfterSync(client: IRecord, cloud: IRecord){

        val trainingA: IState = client.state
        val trainingB: IState = cloud.state

        val aLastUpdateEarlierThenB: Boolean = (trainingA.lastUpdateDate.before(trainingB.lastUpdateDate))
        val aUuid = trainingA.uuid
        val bUuid = trainingB.uuid

        if(!aUuid.uuidsEqual(bUuid)){
            if(trainingA.creationDate.before(_lastBackupDate)){
                client.state = trainingB.clone(IState::class.java, true)
                client.save()
            }
        } else {

            if(aLastUpdateEarlierThenB){
                trainingA.copy(trainingB)
                trainingA.save()
            }
        }
    }

    /**
     * Different uuids with an old client word: the word is deleted, replaced by a clone, and both
     * the word and the record are saved. Different uuids with a newer client word: contents are
     * copied when the record is older and the words differ. Same uuid: the same copy rule applies.
     */
    private fun updateRecordWordAfterSync(client: IRecord, cloud: IRecord, indexType: LanguageSide, aIsEarlierThenB: Boolean){

        val wordA: IWord = client.getWord(indexType)
        val wordB: IWord = cloud.getWord(indexType)

        if(!wordA.uuid.uuidsEqual(wordB.uuid)){
            if(wordA.creationDate.before(_lastBackupDate)){
                client.getWord(indexType).delete()
                client.setWord(indexType, wordB.clone(IWord::class.java, true))
                client.getWord(indexType).save()
                client.save()
            } else {
                if(aIsEarlierThenB && !wordA.isEqual((wordB))){
                    wordA.copy(wordB)
                    // Takes the cloud uuid so that the next sync matches the two words by uuid.
                    wordA.uuid = wordB.uuid
                    wordA.save()
                }
            }
        } else {

            if(aIsEarlierThenB && !wordA.isEqual(wordB)){
                wordA.copy(wordB)
                wordA.save()
            }
        }
    }

    /**
     * Cloud items are grouped by dateInMillis and then deviceId, and a later item for the same day
     * and device replaces an earlier one. Days present only on the client are left untouched.
     */
    private fun updateUserStatisticAfterSync(
        clientStatistic: IUserStatistic,
        cloudStatistic: List<IUserStatisticItem>
    ) {
        // An empty cloud list leaves the client statistic unchanged.
        if (!cloudStatistic.isNotEmptyCollection()) {
            return;
        }

        val clientStatisticExample: Map<Long, Map<String, IUserStatisticItem>> = clientStatistic.getItems()
        val clientStatisticExampleDates = clientStatisticExample.keys

        val cloudStatisticExample: MutableMap<Long, MutableMap<String, IUserStatisticItem>> = mutableMapOf()

        for(cloudStatisticItem in cloudStatistic){
            var statisticByDay = cloudStatisticExample[cloudStatisticItem.dateInMillis]

            if(statisticByDay == null){
                statisticByDay = mutableMapOf()
                cloudStatisticExample[cloudStatisticItem.dateInMillis] = statisticByDay
            }
            statisticByDay!![cloudStatisticItem.deviceId] = cloudStatisticItem
        }

        val cloudStatisticExampleDates = cloudStatisticExample.keys

        val common: MutableSet<Long> = mutableSetOf<Long>()
        val uncommon: MutableSet<Long> = mutableSetOf<Long>()
        common.addAll(clientStatisticExampleDates)
        uncommon.addAll(cloudStatisticExampleDates)
        // Example: client days {1,2} and cloud days {2,3} give common {2} and uncommon {3}.
        common.retainAll(cloudStatisticExampleDates)  // common
        uncommon.removeAll(clientStatisticExampleDates) // not in client

        for(date in common){
            val byDateClientStatistic: Map<String, IUserStatisticItem>? = clientStatisticExample[date]
            val byDateCloudStatistic: Map<String, IUserStatisticItem>? = cloudStatisticExample[date]
            if(byDateClientStatistic != null && byDateCloudStatistic != null) {
                val commonDeviceId: MutableSet<String> = HashSet(byDateClientStatistic.keys)
                val uncommonDeviceId: MutableSet<String> = HashSet(byDateCloudStatistic.keys)
                commonDeviceId.retainAll(byDateCloudStatistic.keys) // two Map contain this key
                uncommonDeviceId.removeAll(byDateClientStatistic.keys) // client Map doesn't contain this key

                for (deviceId in commonDeviceId) {
                    val aItem: IUserStatisticItem? = byDateClientStatistic[deviceId] //device id
                    val bItem: IUserStatisticItem? = byDateCloudStatistic[deviceId] // device id
                    // Devices present on both sides for a day are merged into the client item by
                    // updateUserStatistic.
                    aItem?.updateUserStatistic(bItem)
                }

                for (deviceId in uncommonDeviceId) {
                    // Devices known only to the cloud for a shared day are cloned, attached to the
                    // client statistic and saved.
                    cloudStatisticExample[date]?.get(deviceId)?.clone(IUserStatisticItem::class.java, true)
                        ?.let{
                            clientStatistic.addItem(it)
                            it.save()
                        }
                }
            }
        }

        // Days known only to the cloud bring in all of their device items.
        for(date in uncommon){
            val byDateCloudStatistic: Map<String, IUserStatisticItem>? = cloudStatisticExample[date]
            if(byDateCloudStatistic != null) {
                byDateCloudStatistic.values.forEach() {
                    it.clone(IUserStatisticItem::class.java, true)
                        ?.let{
                            clientStatistic.addItem(it)
                            it.save()
                        }
                }
            }
        }
    }  // updateUserStatisticAfterSync

    // general method
    fun updateCurrentDbAfterSync(importer: LXFImporter?, lastBackupDateIncome: Date): Boolean {
        // Becomes false only in the catch block; a null importer returns true without merging
        // anything.
        var result = true
        val entireDatabase: IEntireDataBase = _entireDatabase
        // Must be set before any merge step reads _lastBackupDate.
        _lastBackupDate = lastBackupDateIncome

            if (importer == null) {
                // Without an importer there is nothing to merge, so the logger is started again
                // and the method returns at once.
                entireDatabase.objectActionLogger.start()
                return true
            }

        try {
            // Stopped for the whole merge; the finally block starts it again whether the merge
            // succeeds or throws.
            entireDatabase.objectActionLogger.stop()

            val clientBases: List<IBase> = entireDatabase.getBases()
            val cloudBases: List<IBase> = importer.categories

            val shouldAddBases: MutableList<IBase> = mutableListOf()
            val shouldDeleteBases: MutableList<IBase> = mutableListOf()

            val clientMapBases = mutableMapOf<String, IBase>()
            val cloudMapBases = mutableMapOf<String, IBase>()
            extractObjectUuids(clientBases, clientMapBases)
            extractObjectUuids(cloudBases, cloudMapBases)

            val basesClientIsolated = mutableMapOf<String, IBase>()
            val basesCommon = mutableMapOf<String, IBase>()
            val basesCloudIsolated = mutableMapOf<String, IBase>()

            findDifference(clientMapBases, cloudMapBases, basesClientIsolated, basesCommon, basesCloudIsolated)
            // Top-level bases follow the same backup-date and action-log rules as records and
            // subcategories.
            tuneDifference(_lastBackupDate, _objectActionLogger, basesClientIsolated, basesCloudIsolated, shouldAddBases, shouldDeleteBases)
            // add new local data
            if (!shouldAddBases.isEmptyCollection()) {
                for (category in shouldAddBases) {
                    val newCategory = cloneCategory(category)
                    // Cloned bases are attached one by one, and the database is saved once after
                    // all of them.
                    entireDatabase.addBase(newCategory)
                }
                entireDatabase.save()
            }
            // delete local data
            if (!shouldDeleteBases.isEmptyCollection()) {
                for (category: IBase in shouldDeleteBases) {
                    category.delete()
                }
            }

            // set last version
            if (!basesCommon.isEmptyMap()) {
                val commonUuids: Set<String> = basesCommon.keys
                for (uuid in commonUuids) {
                    val aRec = clientMapBases[uuid]
                    val bRec = cloudMapBases[uuid]

                    // Both maps hold each common key; updateCategoriesAfterSync also returns
                    // quietly on null.
                    updateCategoriesAfterSync(aRec, bRec)
                }
            }
            // Statistics and boxes are merged after the categories, and only if no earlier step
            // threw.
            val userStatistic = entireDatabase.getUserStatistic()
            updateUserStatisticAfterSync(userStatistic, importer.getUserStatistics())

            updateBoxesAfterSync(entireDatabase.boxes, importer.boxes)
        } catch (exc: Exception) {
            result = false
            Logger.error("updateCurrentDbAfterSync", exc)
        } finally {
            entireDatabase.objectActionLogger.start()
        }
        return result
    }

}
