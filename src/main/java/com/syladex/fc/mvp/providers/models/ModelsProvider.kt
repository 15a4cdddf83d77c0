/*
 * Lists the models a provider must expose along with close(); CommonModelsProvider implements it,
 * building each model lazily and reusing one instance per property.
 */
package com.syladex.fc.mvp.providers.models

import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.dialogfragments.models.SelectTtsVoiceModel
import com.syladex.fc.dialogfragments.models.UserCategoryModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.game.player.activity.models.PlayerModel
import com.syladex.fc.importing.model.ImportModel
import com.syladex.fc.main.models.MainModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.models.TemplateDatabaseModel
import com.syladex.fc.presentation.intro.model.IntroModel
import com.syladex.fc.reminders.ReminderModel

interface ModelsProvider {
    val dbModel: DBModel
    val languageModel: LanguageModel
    val gameModel: GameModel
    val mainModel: MainModel
    val appSettingsModel: AppSettingsModel
    val userCategoryModel: UserCategoryModel
    val databaseModel: DatabaseModel
    val templateDatabaseModel: TemplateDatabaseModel
    val purchaseDialogModel: PurchaseDialogModel
    val introModel: IntroModel
    val importModel: ImportModel
    val playerModel: PlayerModel
    val reminderModel: ReminderModel
    val selectTtsVoiceModel: SelectTtsVoiceModel
    /**
     * In CommonModelsProvider this passes the job behind every model's shared scope to t0_2.a_2.a;
     * it does not clear the cached models, so reads afterwards return the same objects.
     */
    fun close()
}
