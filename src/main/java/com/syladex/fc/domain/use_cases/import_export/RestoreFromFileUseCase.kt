/*
 * Replaces the contents of a database with a backup read by an LXFImporter. It first deletes every
 * base and all user statistic items, then saves. Next it loads the file's user statistics, boxes
 * and object action counters, sets or clears the last backup date, and saves again. The file's
 * categories are added last. Any exception is logged and returned as a FailureResult, and nothing
 * done before the failure is undone here.
 */
package com.syladex.fc.domain.use_cases.import_export

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import app.util2.UTC_ZONE
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IBoxes
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope

class RestoreFromFileUseCase(
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) :
    BaseUseCaseParam<RestoreFromFileUseCase.InputInfo, Result>(parentCoroutineScope) {

    data class InputInfo(
        val importer: LXFImporter,
        val entireDataBase: IEntireDataBase,
        val importLastBackupDate: Boolean = false
    )

    override val TAG: String = "RestoreFromFileUseCase"

    override suspend fun invoke(param: RestoreFromFileUseCase.InputInfo): Result {
        try {
            val entireDataBase: IEntireDataBase = param.entireDataBase
            val libFormat: LXFImporter = param.importer
            val importLastBackupDate: Boolean = param.importLastBackupDate
            try {
                // delete all bases
                val basesCopy = ArrayList(entireDataBase.bases)
                basesCopy.forEach { base -> base.delete() }

                //delete all userStatistic
                entireDataBase.userStatistic.clearItems()
                // This saves the cleared state before any restored data is added.
                entireDataBase.save()

                val userStatistics: List<IUserStatisticItem> = libFormat.userStatistics
                val zone: TimeZone = UTC_ZONE

                if (userStatistics.isNotEmpty()) {
                    for (record: IUserStatisticItem in userStatistics) {
                        // Each record is given this database as its parent before it joins the
                        // user statistics.
                        record.setParent(entireDataBase)
                        entireDataBase.userStatistic.addItem(record)
                    }
                }

                val boxes: IBoxes = libFormat.boxes
                // Current boxes are cleared and replaced only when the file contains boxes. If the
                // file has none, the existing boxes are kept.
                if (boxes.boxes.isNotEmpty()) {
                    entireDataBase.clearBoxes()
                    if (boxes.boxes.isNotEmpty()) {
                        for (box: IBox in boxes.boxes)
                            entireDataBase.addBox(box)
                    }
                }

                val objectActionLogger: IObjectActionLogger = entireDataBase.objectActionLogger
                // The logger is started while the file's counters are copied. Afterwards it is
                // stopped only if it was inactive before, so its on/off state ends as it began.
                val isStarted = objectActionLogger.isActive()
                // Existing counters are cleared so the restored counters replace them instead of
                // adding to them.
                objectActionLogger.clearCounters()
                val fxlObjectActionLogger: IObjectActionLogger = libFormat.objectActionLogger
                objectActionLogger.start()
                if (fxlObjectActionLogger.getSet().isNotEmpty()) {
                    for (objActionCountRecord in fxlObjectActionLogger.getSet()) {
                        objectActionLogger.add(objActionCountRecord)
                    }
                }
                if (!isStarted) {
                    objectActionLogger.stop()
                }

                // lastBackupDate is taken from the file only when importLastBackupDate is true and
                // the file has a game option. In every other case it is set to null.
                if (importLastBackupDate) {
                    val fxlGameOption: IGameOption? = libFormat.gameOption
                    if (fxlGameOption != null) {
                        val gameOption: IGameOption = entireDataBase.gameOption;
                        gameOption.lastBackupDate = fxlGameOption.lastBackupDate
                    } else {
                        val gameOption: IGameOption = entireDataBase.gameOption;
                        gameOption.lastBackupDate = null
                    }
                } else {
                    val gameOption: IGameOption = entireDataBase.gameOption;
                    gameOption.lastBackupDate = null
                }

                // The game option and the database are saved before any category is added.
                entireDataBase.gameOption.save()
                entireDataBase.save()

                // Each category is saved with true before addBase and then has its statistics
                // recalculated. ImportFileUseCase adds first and saves without an argument.
                for (category: IBase in libFormat.categories) {
                    category.save(true)
                    entireDataBase.addBase(category)
                    category.recalculateStatistic(true)
                }
                return Success(Unit)
            } catch (e: Exception) {
                this._log.logException(this.TAG, e)
                return FailureResult(ErrorDetails(e.toString(), e))
            }
        } catch (e: Exception) {
            // The outer handler gives a restore-specific message and does not log.
            return FailureResult(ErrorDetails("Error during restoring data from file: ${e.message}", e))
        }
    }
}
