/*
 * Creates and holds the app's models, each built on first access from the constructor's database
 * lists, sources, preferences and services. Every model receives the same scope value, made once
 * from Z_2.a() plus a job field, along with ClosableDisposables.factory. Most lazy blocks call
 * init() on the new model inside the initializer, so callers get an already initialized instance.
 * close() passes the job object that went into that shared scope to t0_2.a_2.a, while the models
 * themselves stay cached in their lazy fields.
 */
package com.syladex.fc.mvp.providers.models

import W4.K_2
import W4.L_2
import W4.N0_2
import W4.Z_2
import W4.t0_2
import W4.y_2

import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.data.TemplateDatabaseList
import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.dialogfragments.models.SelectTtsVoiceModel
import com.syladex.fc.dialogfragments.models.UserCategoryModel
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.models.GameModel
import com.syladex.fc.game.player.activity.models.PlayerModel
import com.syladex.fc.importing.model.ImportModel
import com.syladex.fc.main.models.MainModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.models.TemplateDatabaseModel
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.mvp.providers.sources.SourcesProvider
import com.syladex.fc.presentation.intro.model.IntroModel
import com.syladex.fc.reminders.ReminderModel

class CommonModelsProvider(
    private val _databaseList: DataBaseList,
    private val _sourcesProvider: SourcesProvider,
    private val _preferencesProvider: PreferencesProvider,
    private val _templateDatabaseList: TemplateDatabaseList,
    private val _serviceProvider: ServicesProvider
) : ModelsProvider {
    /**
     * Created lazily, so it exists only once something reads the scope or close() runs; calling
     * close() before any model was requested creates the job just to pass it on.
     */
    private val modelsSupervisorJob: y_2 by lazy { N0_2.b(null, 1, null) }
    /**
     * The single instance handed to every model below, created on the first model access because
     * each model's initializer reads it.
     */
    private val generalCoroutineScopeScope: K_2 by lazy { L_2.a(Z_2.a().plus(modelsSupervisorJob)) }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads build one DBModel and run
     * init() once; if the constructor or init() throws, nothing is cached and the next read tries
     * again.
     */
    override val dbModel: DBModel by lazy { DBModel(ClosableDisposables.factory, generalCoroutineScopeScope).apply { init() } }
    override val languageModel: LanguageModel by lazy {
        LanguageModel(_preferencesProvider.preferences, ClosableDisposables.factory, generalCoroutineScopeScope)
            .apply { init() }
    }
    /**
     * Reading this property also resolves _sourcesProvider.languageSource and
     * _preferencesProvider.workingPreferences at that moment, not when the provider is
     * constructed.
     */
    override val gameModel: GameModel by lazy {
        GameModel(
            _databaseList,
            _sourcesProvider.languageSource,
            _preferencesProvider.workingPreferences,
            ClosableDisposables.factory,
            generalCoroutineScopeScope
        )
            .apply { init() }
    }
    override val mainModel: MainModel by lazy { MainModel(ClosableDisposables.factory, generalCoroutineScopeScope) }
    override val appSettingsModel: AppSettingsModel by lazy {
        AppSettingsModel(ClosableDisposables.factory, generalCoroutineScopeScope).apply { init() }
    }
    override val userCategoryModel: UserCategoryModel by lazy {
        UserCategoryModel(ClosableDisposables.factory, generalCoroutineScopeScope).apply { init() }
    }
    /**
     * Reads _serviceProvider.translationService on first access; the same _databaseList instance
     * is also given to gameModel.
     */
    override val databaseModel: DatabaseModel by lazy {
        DatabaseModel(_databaseList, _serviceProvider.translationService, ClosableDisposables.factory, generalCoroutineScopeScope)
            .apply { init() }
    }
    override val templateDatabaseModel: TemplateDatabaseModel by lazy {
        TemplateDatabaseModel(_templateDatabaseList, _preferencesProvider.preferences, ClosableDisposables.factory, generalCoroutineScopeScope)
            .apply { init() }
    }
    override val purchaseDialogModel: PurchaseDialogModel by lazy {
        PurchaseDialogModel(ClosableDisposables.factory, generalCoroutineScopeScope).apply { init() }
    }
    override val introModel: IntroModel by lazy {
        IntroModel(ClosableDisposables.factory, generalCoroutineScopeScope).apply { init() }
    }
    override val importModel: ImportModel by lazy {
        ImportModel(ClosableDisposables.factory, generalCoroutineScopeScope).apply { init() }
    }
    override val playerModel: PlayerModel by lazy {
        PlayerModel(ClosableDisposables.factory, generalCoroutineScopeScope).apply { init() }
    }
    override val reminderModel: ReminderModel by lazy {
        ReminderModel(_preferencesProvider.preferences, ClosableDisposables.factory, generalCoroutineScopeScope)
            .apply { init() }
    }
    override val selectTtsVoiceModel: SelectTtsVoiceModel by lazy {
        SelectTtsVoiceModel(_preferencesProvider.ttsPreferences, ClosableDisposables.factory, generalCoroutineScopeScope)
            .apply { init() }
    }

    // Cancels the supervisor job shared by all model coroutines
    override fun close() {
        // Passes only the job; the models are not released, so a later read returns the same
        // instance still holding the shared scope.
        t0_2.a_2.a(modelsSupervisorJob, null, 1, null)
    }
}
