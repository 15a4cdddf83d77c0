/*
 * Declares the set of models the app obtains from one provider, each exposed as a read-only
 * property, plus close() to end their shared lifetime. CommonModelsProvider implements it by
 * building each model lazily on first read.
 */
package com.syladex.fc.data.providers.models

import com.syladex.fc.data.models.DBModel
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.FilePickerModel
import com.syladex.fc.data.models.GameModel
import com.syladex.fc.data.models.ImportModel
import com.syladex.fc.data.models.IntroModel
import com.syladex.fc.data.models.LanguageModel
import com.syladex.fc.data.models.MainModel
import com.syladex.fc.data.models.PlayerModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.data.models.ReminderModel
import com.syladex.fc.data.models.SelectTtsVoiceModel
import com.syladex.fc.data.models.TemplateDatabaseModel
import com.syladex.fc.data.models.UserCategoryModel

interface ModelsProvider {
    val gameModel: GameModel
    val mainModel: MainModel
    val userCategoryModel: UserCategoryModel
    val databaseModel: DatabaseModel
    val templateDatabaseModel: TemplateDatabaseModel
    val purchaseDialogModel: PurchaseDialogModel
    val introModel: IntroModel
    val dbModel: DBModel
    val importModel: ImportModel
    val playerModel: PlayerModel
    val reminderModel: ReminderModel
    val selectTtsVoiceModel: SelectTtsVoiceModel
    val filePickerModel: FilePickerModel
    val languageModel: LanguageModel
    /**
     * In CommonModelsProvider this cancels the coroutine job shared by every model, so models
     * should be read before it is called.
     */
    fun close()
}
