/*
 * Applies data held by an LXFImporter to the local database in one of two ways. It either wipes
 * the local bases, statistics and boxes and replaces them with the imported ones, or it hands the
 * importer to AfterSyncUpdater.updateCurrentDbAfterSync in a background coroutine and reports the
 * result on the main dispatcher.
 */
package com.syladex.fc.domain.services.google_drive

import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util2.Logger
class GoogleDriveDatabaseLayer(
    entireDataBase: IEntireDataBase
) {
    private val _entireDatabase: IEntireDataBase = entireDataBase
    private val _googleDriveAfterSyncUpdater: AfterSyncUpdater = AfterSyncUpdater(entireDataBase, entireDataBase.objectActionLogger)

    fun replaceLocalInformation(importer: LXFImporter): Boolean {
        return try {
            val dataBase = _entireDatabase

            // The list is copied first because base.delete() may change dataBase.bases while the
            // loop iterates over it.
            for (base in ArrayList(dataBase.bases)) {
                base.delete()
            }

            // Statistics and boxes are cleared before anything is added, so afterwards the
            // database holds only imported data.
            dataBase.userStatistic.clearItems()
            dataBase.boxes.clearBoxes()

            for (base in importer.categories) {
                dataBase.addBase(base)
            }
            for (item in importer.userStatistics) {
                // Each imported statistic is attached to this database before it is added.
                item.setParent(dataBase)
                dataBase.userStatistic.addItem(item)
            }

            for (box in importer.boxes.boxes) {
                dataBase.addBox(box)
            }

            // save runs once, after all changes. An exception anywhere in the try is logged and
            // returns false, and any deletions already made are not undone.
            dataBase.save()

            true
        } catch (exception: Exception) {
            Logger.getInstance().error("GoogleDriveDatabaseLayer::replaceLocalInformation", exception)
            false
        }
    }

    fun updateDbAfterSync(
        resultListener: OnSuccessListener<Boolean>,
        lastBackupDate: Date,
        lxfImporter: LXFImporter?
    ) {
        // A null importer launches nothing, and the listener is never called.
        if (lxfImporter != null) {
            CoroutineScope(Dispatchers.Default).launch {
                val updateCurrentDbAfterSync = _googleDriveAfterSyncUpdater.updateCurrentDbAfterSync(
                    lxfImporter,
                    lastBackupDate
                )
                withContext(Dispatchers.Main) {
                    resultListener.onSuccess(updateCurrentDbAfterSync)
                }
            }
        }
    }
}
