/*
 * Applies Drive backup data to the local database. replaceLocalInformation deletes all local
 * bases, user statistics and boxes, refills them from an LXFImporter and saves, returning false
 * and logging on any exception. updateDbAfterSync hands the importer and backup date to
 * AfterSyncUpdater inside a coroutine and passes the result to the listener.
 */
package com.syladex.fc.data.gdrive

import W4.L_2
import W4.Z_2
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.importer.LXFImporter
import app.util2.Logger as h_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class GoogleDriveDatabaseLayer(entireDataBase: IEntireDataBase) {
    private val _entireDatabase: IEntireDataBase
    private val _googleDriveAfterSyncUpdater: AfterSyncUpdater

    init {
        _entireDatabase = entireDataBase
        _googleDriveAfterSyncUpdater = AfterSyncUpdater(_entireDatabase, _entireDatabase.getObjectActionLogger())
    }

    fun replaceLocalInformation(importer: LXFImporter): Boolean {
        var result = true
        try {
            val currentDatabase: IEntireDataBase = _entireDatabase
            // Iterates over a copy of getBases(), so deleting each base does not iterate the live
            // collection.
            val baseIterator: Iterator<*> = ArrayList(currentDatabase.getBases()).iterator()
            while (baseIterator.hasNext()) {
                (baseIterator.next() as IBase).delete()
            }
            currentDatabase.getUserStatistic().clearItems()
            currentDatabase.getBoxes().clearBoxes()
            for (base in importer.getCategories()) {
                currentDatabase.addBase(base)
            }
            for (item in importer.getUserStatistics()) {
                // Each statistic is given the current database as parent before it is added.
                item.setParent(currentDatabase)
                currentDatabase.getUserStatistic().addItem(item)
            }
            for (box in importer.getBoxes().getBoxes()) {
                currentDatabase.addBox(box)
            }

            // Saving happens only after every step succeeds; an exception skips it and the method
            // returns false.
            currentDatabase.save()
        } catch (ex: Exception) {
            result = false
            h_2.getInstance().error("GoogleDriveDatabaseLayer::replaceLocalInformation", ex)
        }
        return result
    }

    fun updateDbAfterSync(resultListener: OnSuccessListener<Boolean>, lastBackupDate: Date, lxfImporter: LXFImporter?) {
        // When the importer is null, the method returns without calling the listener, so the
        // caller gets no callback.
        if (lxfImporter == null) {
            return
        }
        L_2.a(Z_2.a()).launch {
            val result = _googleDriveAfterSyncUpdater.updateCurrentDbAfterSync(lxfImporter, lastBackupDate)
            // The listener receives the Boolean from updateCurrentDbAfterSync inside
            // withContext(Z_2.c()).
            withContext(Z_2.c()) {
                resultListener.onSuccess(result)
            }
        }
    }


}
