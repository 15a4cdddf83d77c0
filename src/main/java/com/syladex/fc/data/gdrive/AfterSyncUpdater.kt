/*
 * Merges a cloud copy of the database, read by an LXFImporter, into the local database after a
 * sync. updateCurrentDbAfterSync is the only public entry point: it stores the last backup date
 * and stops the database's object action logger. It then reconciles categories, each category's
 * records and nested subcategories, the user statistic items and the boxes, and restarts the
 * logger in finally. At every level, objects are keyed by uuid string, findDifference splits them
 * into client-only, common and cloud-only maps, and tuneDifference picks what to add or delete
 * using the last backup date and the logged DELETE actions. Common objects are then updated field
 * by field when the cloud copy has the later lastUpdateDate, and _lastBackupDate must be set
 * before any private helper runs.
 */
package com.syladex.fc.data.gdrive

import app.util2.Logger as h_2
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IDataBaseHolder
import com.syladex.fc.base.sqlite.IDate
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.base.sqlite.ObjectActionType
import com.syladex.fc.data.importer.LXFImporter
import com.syladex.fc.statistic.sqlite.IBoxes
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.IUserStatistic
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem
import z2.j_2
import java.util.Date

/**
 * _entireDatabase is the local database that receives all changes; _objectActionLogger is only
 * queried here, for whether a uuid has a logged DELETE action.
 */
class AfterSyncUpdater( private val _entireDatabase: IEntireDataBase,private val _objectActionLogger: IObjectActionLogger) {

    /**
     * Assigned only at the start of updateCurrentDbAfterSync; every private helper that reads it
     * relies on that call having happened first, otherwise lateinit access throws.
     */
    private lateinit var _lastBackupDate: Date

    private fun cloneCategory(category: IBase): IBase {
        return category.clone(IBase::class.java, true);
    }

    private fun cloneRecord(record: IRecord): IRecord {
        return record.clone(IRecord::class.java, true);        
    }

    private fun cloneSubCategory(subCategory: IBase): IBase {
        return subCategory.clone(IBase::class.java, true);
    }

 
    
    /**
     * Working collections reused only by updateCategoriesAfterSyncForRecords, which clears them on
     * entry and finishes with them before it returns. That is why the recursive subcategory pass
     * can call it again, while the subcategory pass itself uses locals.
     */
    private val clientMapRecords: MutableMap<String, IRecord> = LinkedHashMap<String, IRecord>()
    private val cloudMapRecords: MutableMap<String, IRecord> = LinkedHashMap<String, IRecord>()

    private val shouldAdd: MutableList<IRecord> = ArrayList<IRecord>()
    private val shouldDelete: MutableList<IRecord> = ArrayList<IRecord>()
    private val clientIsolated: MutableMap<String, IRecord> = LinkedHashMap<String, IRecord>()
    private val common: MutableMap<String, IRecord> = LinkedHashMap<String, IRecord>()
    private val cloudIsolated: MutableMap<String, IRecord> = LinkedHashMap<String, IRecord>()


    /**
     * Clears the target map, then keys each item by the string form of its uuid. The LinkedHashMap
     * keeps list order, and for a duplicate uuid the later item replaces the earlier one.
     */
    private fun <T> extractObjectUuids(list: List<T>, map: MutableMap<String, T>)
            where T : IDataBaseHolder, T : IDate {
        map.clear();
        
        for (item in list) {
            map[item.uuid.toString()] = item;            
        }
    }

    /**
     * Partitions uuid keys three ways. Example: client {a, b} and cloud {b, c} give clientIsolated
     * {a}, common {b} and cloudIsolated {c}. common stores the client's object, so callers fetch
     * the cloud counterpart from the cloud map by key.
     */
    private fun <T> findDifference(
        client: Map<String, T>,
        cloud: Map<String, T>,
        clientIsolated: MutableMap<String, T>,
        common: MutableMap<String, T>,
        cloudIsolated: MutableMap<String, T>
    ) where
            T : IDataBaseHolder, T : IDate {
        clientIsolated.clear();
        common.clear();
        cloudIsolated.clear();

        for (key in client.keys) {
            if (cloud.containsKey(key)) {
                common[key] = client.getValue(key);
            } else {
                clientIsolated[key] = client.getValue(key);
            }
        }

        for (key in cloud.keys) {
            if (!client.containsKey(key)) {
                cloudIsolated[key] = cloud.getValue(key);
            }
        }
    }

    /**
     * Turns the one-sided maps into actions; common objects are not touched here.
     */
    private fun <T> tuneDifference(
        lastBackupDate: Date,
        objectActionLogger: IObjectActionLogger,
        clientIsolated: Map<String, T>,
        cloudIsolated: Map<String, T>,
        shouldAdd: MutableList<T>,
        shouldDelete: MutableList<T>
    ) where
            T : IDataBaseHolder, T : IDate {
        shouldAdd.clear();
        shouldDelete.clear();

        for (uuid in clientIsolated.keys) {
            val holder = clientIsolated[uuid]
            if (holder != null) { // client objects created up to the last backup are missing in the cloud, so they were deleted there
                // A client-only object created at or before the backup is treated as deleted in
                // the cloud; one created later is local and not yet uploaded, so it is kept.
                // Example with a backup at 10:00: created 09:00 means delete, created 10:30 means
                // keep.
                if (!holder.creationDate.after(lastBackupDate)) {                
                    shouldDelete.add(holder);
                }
            }
        }

        for ((key, value) in cloudIsolated) {
            val uuid = key;
            val holder = value;
            // A cloud-only object is added unless this device logged a DELETE of that uuid, so a
            // local deletion is not undone by an older cloud copy.
            if (objectActionLogger.containUuid(ObjectActionType.DELETE, uuid)) {
                continue;
            }

            shouldAdd.add(holder);
        }
    }


    /**
     * Copies diffInMillis, boxAction and progress from cloud boxes to client boxes matched by
     * order. It does nothing if either side is null or the box counts differ. Every matched box is
     * saved, even when no field changed.
     */
    private fun updateBoxesAfterSync(clientBoxes: IBoxes?, cloudBoxes : IBoxes?)
    {
        if(clientBoxes == null || cloudBoxes == null) {
            return;
        }
        if(clientBoxes.getBoxes().size != cloudBoxes.getBoxes().size) {
            return;
        }
        for (box in clientBoxes.getBoxes()) {
            val cloudBox = cloudBoxes.getByOrder(box.order);
            if(cloudBox == null) {
                continue;
            }
            if(box.diffInMillis != cloudBox.diffInMillis) {
                box.diffInMillis = cloudBox.diffInMillis;
            }
            if(box.boxAction != cloudBox.boxAction) {
                box.boxAction = cloudBox.boxAction;
            }
            if(box.progress != cloudBox.progress) {
                box.progress = cloudBox.progress;
            }
            box.save();
        }
    }

    /**
     * Order for a top-level category: its own fields, then its records, then its subcategories.
     * Nested subcategories run the same three steps from
     * updateCategoriesAfterSyncForSubCategories.
     */
    private fun updateCategoriesAfterSync(client: IBase?, cloud: IBase?) {
        updateCategoriesItSelf(client, cloud);
        updateCategoriesAfterSyncForRecords(client, cloud);     
        updateCategoriesAfterSyncForSubCategories(client, cloud);   
    }

    private fun updateCategoriesAfterSyncForRecords(client: IBase?, cloud: IBase?)
    {
        
        if(client == null || cloud == null) { 
            return;
        }

        val clientRecords = client.records;
        val cloudRecords = cloud.records; 

        clientMapRecords.clear();
        cloudMapRecords.clear();
        
        shouldAdd.clear();
        shouldDelete.clear();

        extractObjectUuids(clientRecords, clientMapRecords);
        extractObjectUuids(cloudRecords, cloudMapRecords);

        // Reset the difference values
        clientIsolated.clear();
        common.clear();
        cloudIsolated.clear()
        findDifference(
            clientMapRecords, cloudMapRecords,
            clientIsolated, common, cloudIsolated
        );

        tuneDifference(
            _lastBackupDate, _objectActionLogger,
            clientIsolated, cloudIsolated, shouldAdd, shouldDelete
        );
        
        // Additions and deletions run between pushSilentUpdateMode and popSilentUpdateMode, so
        // this pair must stay balanced around them.
        client.pushSilentUpdateMode(true);
        if(shouldAdd.isNotEmpty()) {           
            for (record in shouldAdd) {
                // Each cloud-only record is cloned before being attached to the client category,
                // and the category is saved once after all additions.
                client.addRecord(cloneRecord(record));
            }
            client.save();
        }

        if(shouldDelete.isNotEmpty()) {    
            for (record in shouldDelete) {
                // Deleted records stay in clientMapRecords, but they were client-only, so they
                // never appear in common below.
                record.delete();
            }
        }
        client.popSilentUpdateMode();

        // Common records are reconciled after the silent block ends; updateRecordAfterSync wraps
        // each record in its own silent mode.
        if(common.isNotEmpty()) {        
            for (uuid in common.keys) {
                val record = clientMapRecords[uuid];
                val cloudRecord = cloudMapRecords[uuid];
                if(record == null || cloudRecord == null) {
                    continue;
                }
                updateRecordAfterSync(record, cloudRecord);                
            }
        }        
        client.update(1, -1);
    }

    /**
     * Same add/delete/update flow as for records, but with local collections, because the
     * recursion below reaches this method again before the loop over commonSubCategories ends.
     */
    private fun updateCategoriesAfterSyncForSubCategories(client: IBase?, cloud: IBase?)
    {
        if(client == null || cloud == null) {
            return;
        } 

        // Initialize subCategories
        val clientSubCategories = client.subCategories
        val cloudSubCategories = cloud.subCategories

        val clientMapSubCategories = LinkedHashMap<String, IBase>()
        val cloudMapSubCategories = LinkedHashMap<String, IBase>()
        val shouldAddSubCategories = mutableListOf<IBase>()
        val shouldDeleteSubCategories = mutableListOf<IBase>()

        extractObjectUuids(clientSubCategories, clientMapSubCategories)
        extractObjectUuids(cloudSubCategories, cloudMapSubCategories)
        
        // Create variables to store difference values
        val clientIsolatedSubCategories = mutableMapOf<String, IBase>()
        val commonSubCategories = mutableMapOf<String, IBase>()
        val cloudIsolatedSubCategories = mutableMapOf<String, IBase>()

        findDifference(
            clientMapSubCategories, cloudMapSubCategories,
            clientIsolatedSubCategories, commonSubCategories, cloudIsolatedSubCategories
        )

        tuneDifference(
            _lastBackupDate, _objectActionLogger,
            clientIsolatedSubCategories, cloudIsolatedSubCategories,
            shouldAddSubCategories, shouldDeleteSubCategories
        )
        
        if(shouldAddSubCategories.isNotEmpty()) {
            for (subCategory in shouldAddSubCategories ) {
                client.addSubCategory(cloneSubCategory(subCategory));
            }
            client.save();
        }

        if(shouldDeleteSubCategories.isNotEmpty()) {
            for(subCategory in shouldDeleteSubCategories) {
                subCategory.delete();
            }
        }

        if(commonSubCategories.isNotEmpty())
        {
            for (uuid in commonSubCategories.keys) {
                val subCategory = clientMapSubCategories[uuid];
                val cloudSubCategory = cloudMapSubCategories[uuid];
                if(subCategory == null || cloudSubCategory == null) {
                    continue;
                }

                // Recursion depth follows the nesting of subcategories; each common pair gets its
                // fields, records and children reconciled.
                updateCategoriesItSelf(subCategory, cloudSubCategory);
                updateCategoriesAfterSyncForRecords(subCategory, cloudSubCategory);     
                updateCategoriesAfterSyncForSubCategories(subCategory, cloudSubCategory);                                       
            }
        }

        client.update(1, -1);
    }

    /**
     * Acts only when the client's lastUpdateDate is strictly before the cloud's, so equal dates
     * leave the category untouched. The client's lastUpdateDate itself is not changed here.
     */
    private fun updateCategoriesItSelf(client: IBase?, cloud: IBase?)
    {
        if(client == null || cloud == null) {
            return;
        }

        client.pushSilentUpdateMode(true);

        // Check if the cloud category is newer than the client one
        if (client.lastUpdateDate.before(cloud.lastUpdateDate)) {
            var dataBaseUpdated = false;
            // Compares the name for each j_2 value and copies any differing one. Together with
            // extraStatus, this sets dataBaseUpdated so that save runs only when something
            // changed.
            for (indexType in j_2.values()) {
                if (client.getName(indexType) != cloud.getName(indexType)) {
                    client.setName(indexType, cloud.getName(indexType))
                    dataBaseUpdated = true
                }
            }

            if (client.extraStatus != cloud.extraStatus) {
                client.extraStatus = cloud.extraStatus
                dataBaseUpdated = true
            }

            if (dataBaseUpdated) {
                client.save()
            }
        }

        client.popSilentUpdateMode();
    }

    private fun updateRecordAfterSync(client: IRecord, cloud : IRecord?)
    {
        // Check if the cloud record is newer than the client one
        val clientWasUpdatedEarlier = client.lastUpdateDate.before(cloud?.lastUpdateDate)

        client.pushSilentUpdateMode(true);

        updateRecordStateAfterSync(client, cloud);

        for (indexType in j_2.values()) {
            updateRecordWordAfterSync(client, cloud, indexType, clientWasUpdatedEarlier);           
        }

        updateRecordMediaAfterSync(client, cloud, clientWasUpdatedEarlier);

        // After the parts are merged, the record takes the cloud's dates, so the next sync
        // compares them as equal and skips the field copies.
        if(clientWasUpdatedEarlier) {
            client.lastUpdateDate = cloud?.lastUpdateDate
            client.creationDate = cloud?.creationDate
            client.save();
        }
        
        client.popSilentUpdateMode();
    }

    /**
     * Four cases: no media on either side, cloud only, client only, or both. Replacement from the
     * cloud happens only when the record is older than the cloud's.
     */
    private fun updateRecordMediaAfterSync(client: IRecord, cloud : IRecord?, clientWasUpdatedEarlier : Boolean)
    {
        val clientMedia = client.getMedia();
        val cloudMedia = cloud?.getMedia();

        if(clientMedia == null && cloudMedia == null) {
            return;
        }

        // only the cloud record has a media object; take it unless it was deleted on this device
        if(clientMedia == null && cloudMedia != null) {
            // The cloud media is taken unless this device logged a DELETE of its uuid; either way
            // the method returns.
            if(!_objectActionLogger.containUuid(ObjectActionType.DELETE, cloudMedia.uuid)) {
                client.setMedia(cloudMedia.clone(ILxMedia::class.java, true));
                client.save();
                return;
            }            
            return;
        }
        else if (clientMedia != null && cloudMedia == null) { // a cloud media object has been deleted. In this case, we have to delete clientMedia as well
            val clientMediaCreationDate = clientMedia.creationDate
            // Strict before: client media created exactly at the backup date is kept, as is any
            // created after it.
            if(clientMediaCreationDate.before(_lastBackupDate)) {
                client.getMedia()?.delete();
                client.save();
            }
            return;
        } 

        // Same media uuid: the client copy is deleted and replaced by a clone of the cloud media
        // only when the record is older. A different uuid takes the same replacement path under
        // the same condition.
        if(clientMedia?.uuid == cloudMedia?.uuid) {            
            if(clientWasUpdatedEarlier) {
               // a media object has not been changed, but its settings (dimensions, size, etc) may have been changed
               // thus, the client copy is replaced with the cloud one
                if(client.containedMedia()) {
                    client.getMedia()?.delete(); 
                    client.save();
                }
                client.setMedia(cloudMedia?.clone(ILxMedia::class.java, true));
                client.save();                
            }
        } else if(clientWasUpdatedEarlier) { // user replace a media object or add a new one. In this case, we have to use a new media object from the cloud       
            if(client.containedMedia()) {
                client.getMedia()?.delete();
                client.save();
            }
            client.setMedia(cloudMedia?.clone(ILxMedia::class.java, true));
            client.save();  
        }
    }


    /**
     * Different state uuids: the cloud state replaces the client's only if the client state was
     * created before the backup; a newer local state stays. Same uuid: the cloud values are copied
     * in when the state's own lastUpdateDate is older. Example: client state updated at 08:00 and
     * cloud at 09:00 means copy.
     */
    private fun updateRecordStateAfterSync(client: IRecord, cloud : IRecord?)
    {
        val clientState = client.state;
        val cloudState = cloud?.state;

        val clientWasUpdatedEarlier = clientState.lastUpdateDate.before(cloudState?.lastUpdateDate);

        if(clientState.uuid != cloudState?.uuid) {
            val clientStateCreationDate = clientState.creationDate;
            if(clientStateCreationDate.before(_lastBackupDate))
            {
                client.setState(cloudState?.clone(IState::class.java, true));
                client.save();
            }
        } 
        else if(clientWasUpdatedEarlier) { // user changes a record state. Otherwise we have to do nothing
            clientState.copy(cloudState);            
            clientState.save();
        }
    }

    /**
     * Same uuid: the text is copied only if the record is older and the words differ by isEqual.
     * Different uuid: an old client word is replaced outright; a newer one is overwritten and
     * given the cloud uuid.
     */
    private fun updateRecordWordAfterSync(client: IRecord, cloud : IRecord?, indexType : j_2, clientWasUpdatedEarlier: Boolean)
    {
        var clientWord = client.getWord(indexType);
        var cloudWord = cloud?.getWord(indexType);

        if(clientWord.uuid == cloudWord?.uuid) {
            if(clientWasUpdatedEarlier) { // user changes the text of a word. Otherwise we have to do nothing
                if(!clientWord.isEqual(cloudWord)) {                     
                    clientWord.copy(cloudWord);
                    clientWord.save();
                }  
            }
            return;
        }
        
        // user changed a word to a word which did not existed in current database. If it is a new word, if had been created after last backup
        if(clientWord.creationDate.before(_lastBackupDate))
        {
            client.getWord(indexType).delete();                    
                    
            client.setWord(indexType, cloudWord?.clone(IWord::class.java, true))
            client.getWord(indexType).save();
            client.save();
            return;
        }

        if(clientWasUpdatedEarlier) { // user changed a word to a word which came from cloud db and it had been placed before into the cloud db
            if(!clientWord.isEqual(cloudWord)) {
                clientWord.copy(cloudWord);
                // Adopting the cloud uuid makes both sides match by uuid on the next sync, so the
                // same-uuid branch handles them from then on.
                clientWord.uuid = cloudWord?.uuid;

                clientWord.save();
            }                  
        }
    }

    /**
     * Groups cloud items by dateInMillis and then deviceId to mirror the shape of
     * clientStatistic.items. Entries present only on the client are left as they are, and an empty
     * cloud list changes nothing.
     */
    private fun updateUserStatisticAfterSync(clientStatistic : IUserStatistic, cloudStatistic : List<IUserStatisticItem>)
    {
        // Initialize a map of the cloud changes for easier comparison
        if(cloudStatistic.isNotEmpty()) {

            // Client statistic items grouped by date and device
            val clientUserStatisticItems = clientStatistic.items

            val clientDateInMillis : Set<Long> = clientUserStatisticItems.keys;
            
            val cloudUserStatisticItems = mutableMapOf<Long, MutableMap<String, IUserStatisticItem>>()

            for (item in cloudStatistic) {
                // getOrPut creates the per-date device map on first use; a duplicate date and
                // device pair in the cloud list keeps the last item.
                val deviceMap = cloudUserStatisticItems.getOrPut(item.dateInMillis) { mutableMapOf() }
                deviceMap[item.deviceId] = item
            }


            val cloudDateInMillis : Set<Long> = cloudUserStatisticItems.keys;

            // Create sets to store common and cloud-only dates
            val commonDates = mutableSetOf<Long>()
            commonDates.addAll(clientDateInMillis)

            val cloudIsolatedDates = mutableSetOf<Long>()
            cloudIsolatedDates.addAll(cloudDateInMillis)

            // Compare local and cloud date IDs
            commonDates.retainAll(cloudDateInMillis)
            cloudIsolatedDates.removeAll(clientDateInMillis)

            // Process common dates
            for (number in commonDates) {
                val clientUserStatisticItemsForCurrentDate = clientUserStatisticItems[number]
                val cloudUserStatisticItemsForCurrentDate = cloudUserStatisticItems[number]
                if (clientUserStatisticItemsForCurrentDate == null || cloudUserStatisticItemsForCurrentDate == null) {
                    continue
                }

                val clientDeviceIdsForCurrentDate = mutableSetOf<String>()
                clientDeviceIdsForCurrentDate.addAll(clientUserStatisticItemsForCurrentDate.keys);

                val cloudDeviceIdsForCurrentDate = mutableSetOf<String>()                
                cloudDeviceIdsForCurrentDate.addAll(cloudUserStatisticItemsForCurrentDate.keys)

                // Same split per device within one date. Example: client devices {A} and cloud
                // devices {A, B} for a date give A to update and B to add.
                clientDeviceIdsForCurrentDate.retainAll(cloudUserStatisticItemsForCurrentDate.keys)
                cloudDeviceIdsForCurrentDate.removeAll(clientUserStatisticItemsForCurrentDate.keys)
    
                for (deviceId in clientDeviceIdsForCurrentDate) {
                    clientUserStatisticItemsForCurrentDate[deviceId]?.updateUserStatistic(cloudUserStatisticItemsForCurrentDate[deviceId])
                }

                for (deviceId in cloudDeviceIdsForCurrentDate) {
                    // A cloud-only device entry for a shared date is cloned, added to the client
                    // statistic and saved.
                    val statistic = cloudUserStatisticItemsForCurrentDate[deviceId]?.clone(IUserStatisticItem::class.java, true);

                    if(statistic != null) {
                        clientStatistic.addItem(statistic);
                        statistic.save();
                    }
                  
                } 
            }

            // Process cloud-isolated dates
            for (dateLine in cloudIsolatedDates) {
                // Every device entry of a cloud-only date is cloned and added in the same way.
                val cloudUserStatisticItemsForCurrentDate = cloudUserStatisticItems[dateLine]
                
                if(cloudUserStatisticItemsForCurrentDate != null) {
                    for ((deviceId, user) in cloudUserStatisticItemsForCurrentDate!!) {
                        val statistic = user.clone(IUserStatisticItem::class.java, true);
                        clientStatistic.addItem(statistic);
                        statistic.save();
                    }
                }                              
            }          
        }
    }

    /**
     * Returns true when there is no importer or the merge finishes. Any Exception is logged
     * through h_2 and returns false, leaving whatever changes were already saved in place.
     */
    fun updateCurrentDbAfterSync( importer : LXFImporter? , lastBackupDateIncome: Date): Boolean {
        _lastBackupDate = lastBackupDateIncome;

        val db = _entireDatabase;

        try {
            if(importer == null) {
                return true;
            }
            // The logger stays stopped for the whole merge. The finally block restarts it on every
            // exit from the try, including the early return and failures.
            db.objectActionLogger.stop();

            // Initialize categories
            val clientCategories = _entireDatabase.bases
            val cloudCategories = importer.categories
            

            val shouldAddCategories = mutableListOf<IBase>()
            val shouldDeleteCategories = mutableListOf<IBase>()
            val clientMapCategories = LinkedHashMap<String, IBase>()
            val cloudMapCategories = LinkedHashMap<String, IBase>()

            // Top-level categories follow the same uuid diff as records and subcategories, against
            // the importer's categories.
            extractObjectUuids(clientCategories, clientMapCategories)
            extractObjectUuids(cloudCategories, cloudMapCategories)

            // Create variables to store difference values
            val clientIsolatedCategories = mutableMapOf<String, IBase>()
            val commonCategories = mutableMapOf<String, IBase>()
            val cloudIsolatedCategories = mutableMapOf<String, IBase>()

            findDifference(
                clientMapCategories, cloudMapCategories,
                clientIsolatedCategories, commonCategories, cloudIsolatedCategories
            )

            tuneDifference(
                _lastBackupDate, _objectActionLogger,
                clientIsolatedCategories, cloudIsolatedCategories,
                shouldAddCategories, shouldDeleteCategories
            )

            if(shouldAddCategories.isNotEmpty()) {
                for (category in shouldAddCategories) {
                    // Cloud-only categories are cloned into the database and saved together once;
                    // cloud categories are never attached directly.
                    db.addBase(cloneCategory(category));
                }                
                db.save();
            }

            if(shouldDeleteCategories.isNotEmpty()) {
                for (category in shouldDeleteCategories) {
                    category.delete();
                }
            }

            if(commonCategories.isNotEmpty()) {                
                for (uuid in commonCategories.keys) {

                    val category = clientMapCategories[uuid]
                    val cloudCategory = cloudMapCategories[uuid]
                    // The values may be null in principle; each step of updateCategoriesAfterSync
                    // returns early on a null side.
                    updateCategoriesAfterSync(category, cloudCategory);

                }
            }

            // User statistics and then boxes are merged after all categories, still with the
            // logger stopped.
            val userStatistic = db.getUserStatistic();
            val userStatistics = importer.userStatistics;

            updateUserStatisticAfterSync(userStatistic, userStatistics);

            updateBoxesAfterSync(db.boxes, importer.boxes);

        } catch ( e : Exception) {
            h_2.error("updateCurrentDbAfterSync", e);
            return false;
        } finally {
            db.objectActionLogger.start();
        }

        return true;
    }

}
