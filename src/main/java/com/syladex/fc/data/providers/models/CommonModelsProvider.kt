/*
 * Builds and hands out the app's model objects on demand, implementing ModelsProvider. Each model
 * is created on first access through a lazy delegate. It receives the database, infrastructure
 * helpers or preferences it needs, plus one shared coroutine scope. All but mainModel have init()
 * run right after construction. Calling close() cancels the shared job, which stops coroutines
 * that any model launched in that scope.
 */
package com.syladex.fc.data.providers.models

import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.base.sqlite.IEntireDataBase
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
import com.syladex.fc.data.providers.sources.SourcesProvider
import com.syladex.fc.domain.repositories.TemplateDatabaseSource
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class CommonModelsProvider(
    private val _database: IEntireDataBase,
    private val _infrastructure: InfrastructureProvider,
    private val _sourcesProvider: SourcesProvider,
    private val _templateDatabaseSource: TemplateDatabaseSource
) : ModelsProvider {

    /**
     * Read eagerly when the provider is constructed, unlike the models below; both the plain
     * preferences and workingPreferences handed to models are drawn from it.
     */
    private val _preferencesProvider: PreferencesProvider = _infrastructure.preferences

    // let's create own SupervisorJob/CoroutineScope for all models
    private val modelsSupervisorJob by lazy { SupervisorJob() }
    /**
     * A SupervisorJob keeps one model's failing coroutine from cancelling the scope or the other
     * models' coroutines, and Dispatchers.Default runs their work on a shared background pool.
     */
    private val generalCoroutineScope by lazy { CoroutineScope(Dispatchers.Default + modelsSupervisorJob) }
    /**
     * lazy uses synchronized initialization by default, so concurrent first reads still build a
     * single DBModel and call init() once.
     */
    override val dbModel: DBModel by lazy { DBModel(generalCoroutineScope).apply { init() } }
    override val languageModel: LanguageModel by lazy { LanguageModel(_preferencesProvider.preferences, generalCoroutineScope).apply { init() } }

    /**
     * GameModel gets the database and the working preferences, rather than the plain preferences
     * given to LanguageModel, ReminderModel and FilePickerModel.
     */
    override val gameModel: GameModel by lazy {
        GameModel(
            _database, _sourcesProvider.languageSource, _preferencesProvider.workingPreferences,
            ClosableDisposables.Companion.factory, generalCoroutineScope
        ).apply { init() }
    }

    /**
     * Unlike every other model here, MainModel is returned without an init() call.
     */
    override val mainModel: MainModel by lazy {
        MainModel(ClosableDisposables.Companion.factory, generalCoroutineScope)
    }

    override val userCategoryModel: UserCategoryModel by lazy {
        UserCategoryModel(generalCoroutineScope).apply { init() }
    }
    override val databaseModel: DatabaseModel by lazy {
        DatabaseModel(_database, _infrastructure.services.translationService,
            ClosableDisposables.Companion.factory, generalCoroutineScope).apply { init() }
    }
    override val templateDatabaseModel: TemplateDatabaseModel by lazy {
        TemplateDatabaseModel(_templateDatabaseSource,
            ClosableDisposables.Companion.factory, generalCoroutineScope).apply { init() }
    }

    override val purchaseDialogModel: PurchaseDialogModel by lazy {
        PurchaseDialogModel(generalCoroutineScope).apply { init() }
    }

    override val introModel: IntroModel by lazy {
        IntroModel(_infrastructure.helpers.languageHelper, ClosableDisposables.Companion.factory, generalCoroutineScope).apply { init() }
    }

    override val importModel: ImportModel by lazy {
        ImportModel(_database, ClosableDisposables.Companion.factory, generalCoroutineScope).apply { init() }
    }

    override val playerModel: PlayerModel by lazy {
        PlayerModel(ClosableDisposables.Companion.factory, generalCoroutineScope).apply { init() }
    }

    override val reminderModel: ReminderModel by lazy {
        ReminderModel(_preferencesProvider.preferences, ClosableDisposables.Companion.factory, generalCoroutineScope).apply { init() }
    }

    override val selectTtsVoiceModel: SelectTtsVoiceModel by lazy {
        SelectTtsVoiceModel(generalCoroutineScope).apply { init() }
    }

    override val filePickerModel: FilePickerModel by lazy {
        FilePickerModel(_preferencesProvider.preferences, generalCoroutineScope).apply { init() }
    }

    /**
     * Cancelling the job cancels all coroutines in generalCoroutineScope. If no model was accessed
     * yet, this line creates the job only to cancel it. A model first read after close() gets a
     * scope whose job is already cancelled, so coroutines launched there do not run.
     */
    override fun close() {
        modelsSupervisorJob.cancel()
    }
}
