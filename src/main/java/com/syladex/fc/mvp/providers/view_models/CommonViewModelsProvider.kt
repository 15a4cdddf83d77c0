/*
 * Builds each screen and dialog view model that the app requests through the ViewModelsProvider
 * interface. It wires each one from ten injected providers: preferences, repositories, models, use
 * cases, mediators, Android services, states, managers, settings and helpers. Every getter
 * constructs a new instance, hands it the ClosableDisposables factory and one coroutine scope that
 * all of them share, calls init(), and only then returns it. The shared scope runs on the main
 * dispatcher under a supervisor job that is created lazily. close() cancels that job, which ends
 * the coroutines launched in the shared scope by every view model built here, all at once.
 */
package com.syladex.fc.mvp.providers.view_models

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import com.syladex.fc.app_settings.dialogs.viewmodels.SynchronizationAccountViewModel
import com.syladex.fc.app_settings.dialogs.viewmodels.SynchronizationRecoveryViewModel
import com.syladex.fc.app_settings.dialogs.viewmodels.TtsPronunciationViewModel
import com.syladex.fc.app_settings.viewmodels.AboutTheAppSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.AppSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.BackupSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.GameSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.LicensesSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.MainSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.SpacedRepetitionSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.SpacedRepetitionViewModel
import com.syladex.fc.app_settings.viewmodels.SpeechSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.SynchronizationSettingsViewModel
import com.syladex.fc.app_settings.viewmodels.WordsAppearanceSettingsViewModel
import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.dialogfragments.view_models.AddNewLanguageViewModel
import com.syladex.fc.dialogfragments.view_models.AddUserCategoryViewModel
import com.syladex.fc.dialogfragments.view_models.LanguageSelectionDialogViewModel
import com.syladex.fc.dialogfragments.view_models.NewPurchaseDialogViewModel
import com.syladex.fc.dialogfragments.view_models.SelectTtsVoiceViewModel
import com.syladex.fc.dialogfragments.view_models.TtsSettingsViewModel
import com.syladex.fc.editing.viewmodels.WordEditViewModel
import com.syladex.fc.editing_dialog.viewmodels.EnterDeepLApiKeyViewModel
import com.syladex.fc.editing_dialog.viewmodels.EnterYandexApiKeyViewModel
import com.syladex.fc.editing_dialog.viewmodels.ImageGalleryViewModel
import com.syladex.fc.editing_dialog.viewmodels.MultitranTranslationViewModel
import com.syladex.fc.editing_dialog.viewmodels.NeedEnterDeepLApiKeyViewModel
import com.syladex.fc.editing_dialog.viewmodels.NeedEnterYandexApiKeyViewModel
import com.syladex.fc.editing_dialog.viewmodels.WordEditDialogViewModel
import com.syladex.fc.editing_dialog.viewmodels.YandexTranslationViewModel
import com.syladex.fc.game.auto_play.viewmodels.AutoPlayViewModel
import com.syladex.fc.game.check.viewmodels.CheckViewModel
import com.syladex.fc.game.learn.viewmodels.LearnViewModel
import com.syladex.fc.game.player.activity.viewmodels.PlayerActivityViewModel
import com.syladex.fc.game.player.activity.viewmodels.PlayerViewModel
import com.syladex.fc.game.repeat.viewmodels.RepeatViewModel
import com.syladex.fc.game.simple_mode.viewmodels.SimpleModeViewModel
import com.syladex.fc.importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.importing.viewmodels.ImportViewModel
import com.syladex.fc.importing.viewmodels.ProtoImportViewModel
import com.syladex.fc.intro.viewmodel.IntroLearningLanguageViewModel
import com.syladex.fc.intro.viewmodel.IntroNativeLanguageViewModel
import com.syladex.fc.intro.viewmodel.IntroViewModel
import com.syladex.fc.main.application.ApplicationViewModel
import com.syladex.fc.main.viewmodels.CategoryNavigationViewModel
import com.syladex.fc.main.viewmodels.MainViewModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.providers.helpers.HelpersProvider
import com.syladex.fc.mvp.providers.managers.ManagersProvider
import com.syladex.fc.mvp.providers.mediators.MediatorsProvider
import com.syladex.fc.mvp.providers.models.CommonModelsProvider
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.repositories.RepositoriesProvider
import com.syladex.fc.mvp.providers.services.AndroidServicesProvider
import com.syladex.fc.mvp.providers.settings.SettingsProvider
import com.syladex.fc.mvp.providers.states.StatesProvider
import com.syladex.fc.mvp.providers.use_cases.UseCasesProvider
import com.syladex.fc.statistic.viewmodels.StatisticViewModel
import com.syladex.fc.theme.viewmodels.ThemeViewModel

/**
 * Keeps only the injected providers and the shared scope, and caches no view model. How long a
 * view model lives is therefore decided by whoever reads the property and keeps the result.
 */
class CommonViewModelsProvider(
    private val _preferencesProvider: PreferencesProvider,
    private val _repositoryProvider: RepositoriesProvider,
    private val _modelsProvider: CommonModelsProvider,
    private val _useCaseProvider: UseCasesProvider,
    private val _mediatorsProvider: MediatorsProvider,
    private val _serviceProvider: AndroidServicesProvider,
    private val _statesProvider: StatesProvider,
    private val _managerProvider: ManagersProvider,
    private val _settingsProvider: SettingsProvider,
    private val _helpersProvider: HelpersProvider
) : ViewModelsProvider {

    /**
     * A SupervisorJob means one child coroutine that fails does not cancel its siblings or the
     * scope itself, so one view model's failure leaves the others running. Only close() ends the
     * scope. The job is created on first use, which comes either through generalCoroutineScope or
     * through close().
     */
    private val _supervisorJob: CompletableJob by lazy { SupervisorJob() }
    /**
     * Combines Dispatchers.Main with the supervisor job, so coroutines launched here without
     * another dispatcher run on the main thread. Every view model receives this same scope object
     * and shares its cancellation. lazy uses its default synchronized mode, so concurrent first
     * reads still produce a single scope.
     */
    private val generalCoroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + _supervisorJob) }

    /**
     * Cancels the supervisor job and, with it, every coroutine still active in the shared scope.
     * If no view model was ever built, the lazy job is created here only to be cancelled. Getters
     * read after close() still construct and initialize view models, but their scope is already
     * cancelled, so coroutines launched in it are cancelled at once and do not run their bodies.
     * Nothing re-creates the job.
     */
    fun close() {
        _supervisorJob.cancel()
    }

    /**
     * This is a computed property with no backing field, so each read runs the getter again and
     * returns a different instance. A caller that needs the same view model across reads must hold
     * its own reference. Every property below follows this rule.
     */
    override val aboutTheAppSettingsViewModel: AboutTheAppSettingsViewModel
        get() {
            // Arguments are passed by position, so their order must match the constructor's
            // parameter order. Swapping two arguments of the same type would still compile.
            val vm =  AboutTheAppSettingsViewModel(
                _modelsProvider.appSettingsModel,
                _serviceProvider.agreementManager,
                _preferencesProvider.preferences,
                _serviceProvider.deviceInfoService,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            // init() runs before the instance leaves the getter, so no caller receives a view
            // model whose init() has not run. Each getter below repeats this construct-then-init
            // order.
            vm.init()
            return vm
        }

    override val addNewLanguageViewModel: AddNewLanguageViewModel
        get() {
            // Takes four separate models from the models provider (main, language, template
            // database and database), along with the TTS manager and ads service. These are the
            // same properties that the language selection dialog and the main view model read.
            val vm =  AddNewLanguageViewModel(
                _modelsProvider.mainModel,
                _modelsProvider.languageModel,
                _modelsProvider.templateDatabaseModel,
                _modelsProvider.databaseModel,
                _modelsProvider.purchaseDialogModel,
                _helpersProvider.versionRestrictionsHelper,
                _serviceProvider.agreementManager,
                _managerProvider.ttsManager,
                _serviceProvider.adsService,
                _serviceProvider.log,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            // The same construct-then-init order applies here. Returning vm before init() would
            // expose an uninitialized dialog view model.
            vm.init()
            return vm
        }

    override val addUserCategoryViewModel: AddUserCategoryViewModel
        get() {
            // The user category model is its only injected dependency. ApplicationViewModel,
            // CategoryNavigationViewModel and MainViewModel receive it as well.
            val vm = AddUserCategoryViewModel(_modelsProvider.userCategoryModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val appSettingsViewModel: AppSettingsViewModel
        get() {
            // Gets only the app settings model, the shared factory and the scope. It is one of the
            // smallest argument lists in this class.
            val vm =  AppSettingsViewModel(
                _modelsProvider.appSettingsModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val applicationViewModel: ApplicationViewModel
        get() {
            // Receives the whole UseCasesProvider rather than a single use case, so it can reach
            // any use case that provider exposes. MainSettingsViewModel and MainViewModel are
            // built the same way, while NewPurchaseDialogViewModel gets only
            // propagatePurchaseSignal.
            val vm =  ApplicationViewModel(
                _modelsProvider.databaseModel,
                _modelsProvider.mainModel,
                _modelsProvider.userCategoryModel,
                _repositoryProvider.languageRepository,
                _helpersProvider.defaultCategoriesManager,
                _useCaseProvider,
                _serviceProvider.log,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val autoPlayViewModel: AutoPlayViewModel
        get() {
            // AutoPlay, Check, Learn, Repeat and SimpleMode view models take the same seven
            // arguments in the same order: dbModel, gameModel, game settings, spaced repetition
            // settings, purchase dialog model, factory, scope. A change to the shared constructor
            // shape has to be made in all five getters.
            val vm =  AutoPlayViewModel(
                _modelsProvider.dbModel,
                _modelsProvider.gameModel,
                _settingsProvider.gameSettings,
                _settingsProvider.spacedRepetitionSettings,
                _modelsProvider.purchaseDialogModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val backupSettingsViewModel: BackupSettingsViewModel
        get() {
            // Shares googleDriveService with the two synchronization dialog view models. It also
            // receives the backup settings, which MainSettingsViewModel receives too.
            val vm =   BackupSettingsViewModel(
                _modelsProvider.databaseModel,
                _serviceProvider.billingService,
                _settingsProvider.backupSettings,
                _serviceProvider.googleDriveService,
                _helpersProvider.backupManager,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val categoryNavigationViewModel: CategoryNavigationViewModel
        get() {
            // Gets ten arguments. Its dataManipulationManager, read from the helpers provider, is
            // also passed to MainViewModel, and no other getter here uses it.
            val vm =  CategoryNavigationViewModel(
                _modelsProvider.databaseModel,
                _modelsProvider.mainModel,
                _modelsProvider.userCategoryModel,
                _repositoryProvider.languageRepository,
                _managerProvider.ttsManager,
                _serviceProvider.billingService,
                _helpersProvider.dataManipulationManager,
                _serviceProvider.log,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val checkViewModel: CheckViewModel
        get() {
            // This getter uses the same seven-argument game shape as the auto play getter above.
            val vm =  CheckViewModel(
                _modelsProvider.dbModel,
                _modelsProvider.gameModel,
                _settingsProvider.gameSettings,
                _settingsProvider.spacedRepetitionSettings,
                _modelsProvider.purchaseDialogModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val enterDeepLApiKeyViewModel: EnterDeepLApiKeyViewModel
        get() {
            // Both API key entry view models receive apiKeysGlobalState from the states provider,
            // together with the translation service. Only these two and MainSettingsViewModel read
            // that state property here.
            val vm =  EnterDeepLApiKeyViewModel(
                _statesProvider.apiKeysGlobalState,
                _serviceProvider.translationService,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val enterYandexApiKeyViewModel: EnterYandexApiKeyViewModel
        get() {
            // The argument list is identical in type and order to the DeepL key entry above, so
            // the two getters differ only in which class they construct.
            val vm =  EnterYandexApiKeyViewModel(
                _statesProvider.apiKeysGlobalState,
                _serviceProvider.translationService,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val excelImportViewModel: ExcelImportViewModel
        get() {
            // The import view models all read importModel. This one also needs the database and
            // language repositories along with the preferences.
            val vm =  ExcelImportViewModel(
                _modelsProvider.importModel,
                _repositoryProvider.databaseRepository,
                _serviceProvider.log,
                _repositoryProvider.languageRepository,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val gameSettingsViewModel: GameSettingsViewModel
        get() {
            // Combines the database model with the game settings, which the five game view models
            // also receive.
            val vm =  GameSettingsViewModel(
                _modelsProvider.databaseModel,
                _settingsProvider.gameSettings,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val imageGalleryViewModel: ImageGalleryViewModel
        get() {
            // Uses dbModel, not databaseModel. Both are separate properties of the models
            // provider, and each getter passes whichever one its constructor expects.
            val vm =  ImageGalleryViewModel(
                _modelsProvider.dbModel,
                _serviceProvider.googleImageProvider,
                _serviceProvider.log,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val importViewModel: ImportViewModel
        get() {
            // Unlike the Excel and proto importers, this one takes databaseModel and the ads
            // service instead of any repository.
            val vm =  ImportViewModel(
                _modelsProvider.importModel,
                _modelsProvider.databaseModel,
                _serviceProvider.adsService,
                _serviceProvider.log,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val introLearningLanguageViewModel: IntroLearningLanguageViewModel
        get() {
            // The learning and native language intro view models take the same four arguments in
            // the same order: intro model, language model, factory, scope.
            val vm =  IntroLearningLanguageViewModel(
                _modelsProvider.introModel,
                _modelsProvider.languageModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val introNativeLanguageViewModel: IntroNativeLanguageViewModel
        get() {
            val vm =  IntroNativeLanguageViewModel(
                _modelsProvider.introModel,
                _modelsProvider.languageModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val introViewModel: IntroViewModel
        get() {
            // IntroViewModel shares introModel with the two language steps but takes preferences
            // instead of the language model.
            val vm =  IntroViewModel(
                _modelsProvider.introModel,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    /**
     * Declared as a function rather than a property because the mode differs per call. It is
     * passed first to the constructor. Each call builds and initializes a separate dialog view
     * model, so two calls with the same mode still give two instances.
     */
    override fun getLanguageSelectionDialogViewModel(mode: LanguageSelectionMode): LanguageSelectionDialogViewModel {
        val vm = LanguageSelectionDialogViewModel(
            mode,
            _modelsProvider.languageModel,
            _modelsProvider.templateDatabaseModel,
            _managerProvider.ttsManager,
            ClosableDisposables.factory,
            generalCoroutineScope
        )
        vm.init()
        return vm
    }

    override val learnViewModel: LearnViewModel
        get() {
            // This getter uses the same seven-argument game shape as the auto play getter.
            val vm =  LearnViewModel(
                _modelsProvider.dbModel,
                _modelsProvider.gameModel,
                _settingsProvider.gameSettings,
                _settingsProvider.spacedRepetitionSettings,
                _modelsProvider.purchaseDialogModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val licensesSettingsViewModel: LicensesSettingsViewModel
        get() {
            // Depends only on preferences from the preferences provider, besides the shared
            // factory and scope.
            val vm =  LicensesSettingsViewModel(
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val mainSettingsViewModel: MainSettingsViewModel
        get() {
            // This is the largest constructor here, with 24 positional arguments. It receives both
            // preferences and ttsPreferences, three settings objects plus game settings, and the
            // whole use case provider. Because they are positional, inserting or reordering a
            // parameter means rechecking every argument against the constructor.
            val vm =  MainSettingsViewModel(
                _modelsProvider.appSettingsModel,
                _serviceProvider.adsService,
                _modelsProvider.languageModel,
                _modelsProvider.reminderModel,
                _helpersProvider.translationVisibilityHelper,
                _statesProvider.apiKeysGlobalState,
                _modelsProvider.databaseModel,
                _helpersProvider.reminderManager,
                _serviceProvider.log,
                _preferencesProvider.preferences,
                _serviceProvider.hintManager,
                _serviceProvider.billingService,
                _serviceProvider.translationService,
                _serviceProvider.permissionService,
                _serviceProvider.uiLocaleService,
                _managerProvider.ttsManager,
                _settingsProvider.wordAppearanceSettings,
                _settingsProvider.gameSettings,
                _settingsProvider.backupSettings,
                _preferencesProvider.ttsPreferences,
                _settingsProvider.synchronizationSettings,
                _useCaseProvider,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val mainViewModel: MainViewModel
        get() {
            // Takes 16 positional arguments, including the whole use case provider and the
            // purchase dialog model. The defaultCategoriesManager it receives is shared only with
            // ApplicationViewModel.
            val vm =  MainViewModel(
                _modelsProvider.mainModel,
                _modelsProvider.userCategoryModel,
                _modelsProvider.databaseModel,
                _modelsProvider.reminderModel,
                _helpersProvider.defaultCategoriesManager,
                _useCaseProvider,
                _serviceProvider.hintManager,
                _preferencesProvider.preferences,
                _repositoryProvider.languageRepository,
                _serviceProvider.log,
                _serviceProvider.billingService,
                _helpersProvider.dataManipulationManager,
                _serviceProvider.permissionService,
                _modelsProvider.purchaseDialogModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val multitranTranslationViewModel: MultitranTranslationViewModel
        get() {
            // The Multitran and Yandex translation view models take identical argument lists in
            // identical order. That includes translationTimerCounter, which
            // WordEditDialogViewModel also receives.
            val vm =  MultitranTranslationViewModel(
                _modelsProvider.dbModel,
                _serviceProvider.log,
                _managerProvider.ttsManager,
                _serviceProvider.billingService,
                _serviceProvider.translationTimerCounter,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val needEnterDeepLApiKeyViewModel: NeedEnterDeepLApiKeyViewModel
        get() {
            // Receives no model or service, only the factory and scope. Anything it exposes
            // therefore comes from its own code and init().
            val vm =  NeedEnterDeepLApiKeyViewModel(
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val needEnterYandexApiKeyViewModel: NeedEnterYandexApiKeyViewModel
        get() {
            // Has the same two-argument shape as the DeepL counterpart above.
            val vm = NeedEnterYandexApiKeyViewModel(
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val newPurchaseDialogViewModel: NewPurchaseDialogViewModel
        get() {
            // This is the only getter that passes a single use case, propagatePurchaseSignal,
            // instead of the whole provider. The trailing comma after the scope is valid Kotlin
            // and changes nothing.
            val vm =  NewPurchaseDialogViewModel(
                _serviceProvider.log,
                _preferencesProvider.preferences,
                _useCaseProvider.propagatePurchaseSignal,
                _serviceProvider.billingService,
                _serviceProvider.salesOfferService,
                _modelsProvider.purchaseDialogModel,
                _modelsProvider.databaseModel,
                _helpersProvider.translationVisibilityHelper,
                ClosableDisposables.factory,
                generalCoroutineScope,
            )
            vm.init()
            return vm
        }

    override val playerActivityViewModel: PlayerActivityViewModel
        get() {
            // Both player view models receive playerModel. This one gets ttsSettingsMediator,
            // while PlayerViewModel gets gameSettings in that position.
            val vm =  PlayerActivityViewModel(
                _modelsProvider.playerModel,
                _mediatorsProvider.ttsSettingsMediator,
                _serviceProvider.log,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val playerViewModel: PlayerViewModel
        get() {
            // Takes six arguments in the same order as the activity variant, except that
            // gameSettings replaces the mediator.
            val vm =  PlayerViewModel(
                _modelsProvider.playerModel,
                _settingsProvider.gameSettings,
                _serviceProvider.log,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val protoImportViewModel: ProtoImportViewModel
        get() {
            // Needs only the language repository. The Excel importer also takes the database
            // repository and preferences.
            val vm =  ProtoImportViewModel(
                _modelsProvider.importModel,
                _repositoryProvider.languageRepository,
                _serviceProvider.log,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val repeatViewModel: RepeatViewModel
        get() {
            // This getter uses the same seven-argument game shape as the auto play getter.
            val vm =  RepeatViewModel(
                _modelsProvider.dbModel,
                _modelsProvider.gameModel,
                _settingsProvider.gameSettings,
                _settingsProvider.spacedRepetitionSettings,
                _modelsProvider.purchaseDialogModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val selectTtsVoiceViewModel: SelectTtsVoiceViewModel
        get() {
            // The mediators provider is read only by this getter, PlayerActivityViewModel and
            // TtsSettingsViewModel, each of which takes ttsSettingsMediator.
            val vm =  SelectTtsVoiceViewModel(
                _modelsProvider.selectTtsVoiceModel,
                _mediatorsProvider.ttsSettingsMediator,
                _managerProvider.ttsManager,
                _serviceProvider.log,
                _preferencesProvider.ttsPreferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val simpleModeViewModel: SimpleModeViewModel
        get() {
            // This getter uses the same seven-argument game shape as the auto play getter.
            val vm =  SimpleModeViewModel(
                _modelsProvider.dbModel,
                _modelsProvider.gameModel,
                _settingsProvider.gameSettings,
                _settingsProvider.spacedRepetitionSettings,
                _modelsProvider.purchaseDialogModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val spacedRepetitionSettingsViewModel: SpacedRepetitionSettingsViewModel
        get() {
            // Both spaced repetition view models receive reminderManager from the helpers
            // provider. Only this one also receives the reminder model and spaced repetition
            // settings.
            val vm =  SpacedRepetitionSettingsViewModel(
                _modelsProvider.databaseModel,
                _modelsProvider.reminderModel,
                _helpersProvider.reminderManager,
                _settingsProvider.spacedRepetitionSettings,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val spacedRepetitionViewModel: SpacedRepetitionViewModel
        get() {
            // Gets the billing service instead of any settings object, unlike the spaced
            // repetition settings view model above.
            val vm =  SpacedRepetitionViewModel(
                _modelsProvider.databaseModel,
                _serviceProvider.billingService,
                _helpersProvider.reminderManager,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val speechSettingsViewModel: SpeechSettingsViewModel
        get() {
            // Takes the TTS manager and ttsPreferences. TtsSettingsViewModel and
            // SelectTtsVoiceViewModel also receive both.
            val vm =  SpeechSettingsViewModel(
                _managerProvider.ttsManager,
                _preferencesProvider.ttsPreferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val statisticViewModel: StatisticViewModel
        get() {
            // Receives only billing and the purchase dialog model, besides the factory and scope.
            val vm =  StatisticViewModel(
                _serviceProvider.billingService,
                _modelsProvider.purchaseDialogModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val synchronizationAccountViewModel: SynchronizationAccountViewModel
        get() {
            // Account and recovery dialogs both take the log, appSettingsModel and
            // googleDriveService, and recovery also takes databaseModel. The argument orders
            // differ, so each constructor must be checked separately.
            val vm =  SynchronizationAccountViewModel(
                _serviceProvider.log,
                _modelsProvider.appSettingsModel,
                _serviceProvider.googleDriveService,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val synchronizationRecoveryViewModel: SynchronizationRecoveryViewModel
        get() {
            val vm =  SynchronizationRecoveryViewModel(
                _modelsProvider.databaseModel,
                _modelsProvider.appSettingsModel,
                _serviceProvider.log,
                _serviceProvider.googleDriveService,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val synchronizationSettingsViewModel: SynchronizationSettingsViewModel
        get() {
            // Has the same three-argument shape as AppSettingsViewModel and uses the same app
            // settings model property.
            val vm =  SynchronizationSettingsViewModel(
                _modelsProvider.appSettingsModel,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val themeViewModel: ThemeViewModel
        get() {
            // This is the only getter that uses named arguments, so the order here is free. Its
            // iconManager parameter receives launchAppIconService from the services provider.
            val vm =  ThemeViewModel(
                themeChangeNotifier = _serviceProvider.themeChangeNotifier,
                themeSettings = _settingsProvider.themeSettings,
                purchaseDialogModel = _modelsProvider.purchaseDialogModel,
                billingService = _serviceProvider.billingService,
                iconManager = _serviceProvider.launchAppIconService,
                disposables = ClosableDisposables.factory,
                coroutineScope = generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val ttsPronunciationSettingsViewModel: TtsPronunciationViewModel
        get() {
            // The property name ttsPronunciationSettingsViewModel differs from the class name.
            // Because the property overrides the interface, renaming it requires the same change
            // in ViewModelsProvider.
            val vm =  TtsPronunciationViewModel(
                _serviceProvider.log,
                _preferencesProvider.ttsPreferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val ttsSettingsViewModel: TtsSettingsViewModel
        get() {
            // Takes both ttsPreferences and preferences, in that order, followed by the factory
            // and scope. Since the arguments are positional, swapping the two preference arguments
            // would feed each one into the other's parameter.
            val vm =  TtsSettingsViewModel(
                _serviceProvider.billingService,
                _mediatorsProvider.ttsSettingsMediator,
                _managerProvider.ttsManager,
                _serviceProvider.log,
                _preferencesProvider.ttsPreferences,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val wordEditDialogViewModel: WordEditDialogViewModel
        get() {
            // This is the only getter that reads apiKeysRepository and googleImageTimesCounter. It
            // also shares translationTimerCounter with the two translation view models and
            // agreementManager with the about and add-language view models.
            val vm =  WordEditDialogViewModel(
                _modelsProvider.dbModel,
                _modelsProvider.gameModel,
                _serviceProvider.log,
                _preferencesProvider.preferences,
                _repositoryProvider.apiKeysRepository,
                _serviceProvider.agreementManager,
                _serviceProvider.billingService,
                _serviceProvider.translationTimerCounter,
                _serviceProvider.googleImageTimesCounter,
                _serviceProvider.translationService,
                _helpersProvider.translationVisibilityHelper,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val wordEditViewModel: WordEditViewModel
        get() {
            // Depends only on the billing service, which makes it the smallest view model in the
            // editing area.
            val vm =  WordEditViewModel(
                _serviceProvider.billingService,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val wordsAppearanceSettingsViewModel: WordsAppearanceSettingsViewModel
        get() {
            // Reads wordAppearanceSettings, which MainSettingsViewModel also receives.
            val vm =  WordsAppearanceSettingsViewModel(
                _settingsProvider.wordAppearanceSettings,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }

    override val yandexTranslationViewModel: YandexTranslationViewModel
        get() {
            // Has the same eight-argument list as the Multitran translation view model, in the
            // same order.
            val vm =  YandexTranslationViewModel(
                _modelsProvider.dbModel,
                _serviceProvider.log,
                _managerProvider.ttsManager,
                _serviceProvider.billingService,
                _serviceProvider.translationTimerCounter,
                _preferencesProvider.preferences,
                ClosableDisposables.factory,
                generalCoroutineScope
            )
            vm.init()
            return vm
        }
}
