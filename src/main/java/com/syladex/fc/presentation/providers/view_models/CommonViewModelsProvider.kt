/*
 * Builds presentation view models on demand by pulling each one's dependencies out of ten injected
 * providers and giving every instance the same background coroutine scope. Each property getter,
 * and the one function that takes a language selection mode, constructs a fresh object, calls
 * init() on it before returning it, and keeps no reference to it. The scope rests on a lazily
 * created supervisor job, so a failing child coroutine does not cancel its siblings. close()
 * cancels that job, which ends coroutines started in the scope by any view model built here, and
 * view models requested after close() receive a scope that is already cancelled.
 */
package com.syladex.fc.presentation.providers.view_models

import com.syladex.fc.data.providers.coordinators.CoordinatorsProvider
import com.syladex.fc.data.providers.models.ModelsProvider
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.presentation.bottom_sheets.contacts.ContactOptionsViewModel
import com.syladex.fc.presentation.bottom_sheets.imports.ImportOptionsViewModel
import com.syladex.fc.presentation.bottom_sheets.themes.ThemeViewModel
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.EnterDeepLApiKeyViewModel
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.EnterYandexApiKeyViewModel
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterDeepLApiKeyViewModel
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterYandexApiKeyViewModel
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.dialogfragments.image_gallery.ImageGalleryViewModel
import com.syladex.fc.presentation.dialogfragments.image_loader.GoogleImageLoaderViewMode
import com.syladex.fc.presentation.dialogfragments.translations.MultitranTranslationViewModel
import com.syladex.fc.presentation.dialogfragments.translations.YandexTranslationViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.AddNewLanguageViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.AddUserCategoryViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.AnalyticsConsentViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.CrashReportViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.GoogleDriveIntroViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.LanguageSelectionDialogViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.NewPurchaseDialogViewModel
import com.syladex.fc.presentation.dialogfragments.view_models.TtsSettingsViewModel
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.WordEditDialogViewModel
import com.syladex.fc.presentation.dialogs.export_categories.ExportCategoriesViewModel
import com.syladex.fc.presentation.dialogs.select_tts_voice.SelectTtsVoiceViewModel
import com.syladex.fc.presentation.features.app.ApplicationViewModel
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.GoogleSheetsAccountViewModel
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.SynchronizationAccountViewModel
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.SynchronizationRecoveryViewModel
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.TtsPronunciationViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.AboutTheAppSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.AppSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.BackupSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.GameSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.LicensesSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.MainSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.PrivacySettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpeechSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.SynchronizationSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.WordsAppearanceSettingsViewModel
import com.syladex.fc.presentation.features.category_navigation.view_models.CategoryNavigationViewModel
import com.syladex.fc.presentation.features.games.auto_play.viewmodels.AutoPlayViewModel
import com.syladex.fc.presentation.features.games.check.viewmodels.CheckViewModel
import com.syladex.fc.presentation.features.games.learn.viewmodels.LearnViewModel
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerActivityViewModel
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerViewModel
import com.syladex.fc.presentation.features.games.repeat.viewmodels.RepeatViewModel
import com.syladex.fc.presentation.features.games.simple_mode.viewmodels.SimpleModeViewModel
import com.syladex.fc.presentation.features.main.view_models.MainViewModel
import com.syladex.fc.presentation.features.statistics.viewmodels.StatisticViewModel
import com.syladex.fc.presentation.features.word_editing.WordEditViewModel
import com.syladex.fc.presentation.features.word_importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.presentation.features.word_importing.viewmodels.ImportViewModel
import com.syladex.fc.presentation.features.word_importing.viewmodels.ProtoImportViewModel
import com.syladex.fc.presentation.intro.viewmodel.IntroLearningLanguageViewModel
import com.syladex.fc.presentation.intro.viewmodel.IntroNativeLanguageViewModel
import com.syladex.fc.presentation.intro.viewmodel.IntroViewModel
import com.syladex.fc.presentation.providers.mediators.MediatorsProvider
import com.syladex.fc.presentation.providers.states.UiStatesProvider
import com.syladex.fc.services.providers.ServicesProvider
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds no view model state of its own. The constructor parameters are its only inputs, and each
 * getter reads the members it needs from them when it is called rather than when this class is
 * constructed.
 */
class CommonViewModelsProvider(private val _preferencesProvider: PreferencesProvider,
                               private val _repositoryProvider: RepositoriesProvider,
                               private val _modelsProvider: ModelsProvider,
                               private val _mediatorsProvider: MediatorsProvider,
                               private val _servicesProvider: ServicesProvider,
                               private val _infrastructureProvider: InfrastructureProvider,
                               private val _domainProvider: DomainProviders,
                               private val _settingsProvider: SettingsProvider,
                               private val _coordinatorsProvider: CoordinatorsProvider,
                               private val _uiStatesProvider: UiStatesProvider
) : ViewModelsProvider {

    // Shared by every created view model; cancelled in close()
    private val supervisorJob: CompletableJob by lazy {
        // Has no parent job, so its lifetime is not tied to any outer scope. The default lazy
        // delegate is synchronized, so concurrent first accesses still produce a single job.
        SupervisorJob()
    }
    /**
     * Combines the Default dispatcher, a shared pool off the main thread, with the supervisor job,
     * so coroutines launched here start off the main thread unless they switch context. Because
     * the same scope object is handed to every view model, cancelling it from any one of them
     * cancels the shared job for all.
     */
    private val generalCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + supervisorJob)
    }

    /**
     * Cancels the shared job and with it every running child in the scope. The job is never
     * replaced, so later launches on the scope with the default start mode do not run their body.
     * If no view model was ever built, this call first creates the job through the lazy delegate
     * and then cancels it.
     */
    fun close(): Unit {
        supervisorJob.cancel()
    }

    /**
     * A getter with no backing field builds a new instance on every read. apply runs init() on the
     * new object and then yields that same object, so callers get it already initialised. Reading
     * the property twice gives two separate, separately initialised view models, so callers must
     * keep the reference they got.
     */
    override val aboutTheAppSettingsViewModel: AboutTheAppSettingsViewModel
        get() = AboutTheAppSettingsViewModel(_mediatorsProvider.application,
            _infrastructureProvider.managers.agreementManager,
            _preferencesProvider.preferences,
            _servicesProvider.deviceInfoService,
            _infrastructureProvider.services.clipboardService,
            _repositoryProvider.analyticsConsentRepository,
            generalCoroutineScope).apply { init() }



    /**
     * Takes the main, language, template database, database and purchase dialog models together
     * with the language selection mediator. The intro language view models, the language selection
     * dialog, the main settings view model and the fifteen-argument import view model read the
     * same mediator member from the mediators provider.
     */
    override val addNewLanguageViewModel: AddNewLanguageViewModel
        get() = AddNewLanguageViewModel(
            _modelsProvider.mainModel,
            _modelsProvider.languageModel,
            _modelsProvider.templateDatabaseModel,
            _modelsProvider.databaseModel,
            _modelsProvider.purchaseDialogModel,
            _servicesProvider.versionRestrictionsService,
            _infrastructureProvider.managers.agreementManager,
            _infrastructureProvider.managers.ttsManager,
            _servicesProvider.adsService,
            _mediatorsProvider.languageSelectionMediator,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Needs only the user category model and the scope. The same user category model member also
     * goes to the application, category navigation and main view models.
     */
    override val addUserCategoryViewModel: AddUserCategoryViewModel
        get() = AddUserCategoryViewModel(_modelsProvider.userCategoryModel,
            generalCoroutineScope).apply { init() }

    /**
     * The analytics consent repository read here is also passed to the about, crash report and
     * privacy settings view models, so all four read consent through the same repository member.
     */
    override val analyticsConsentViewModel: AnalyticsConsentViewModel
        get() = AnalyticsConsentViewModel(
            _repositoryProvider.analyticsConsentRepository,
            _infrastructureProvider.helpers.policyHelper,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes only the application object from the mediators provider and the scope. Several other
     * settings and account view models read the same application member.
     */
    override val appSettingsViewModel: AppSettingsViewModel
        get() = AppSettingsViewModel(_mediatorsProvider.application,
            generalCoroutineScope).apply { init() }

    /**
     * Receives the whole use case collection from the domain provider rather than single use
     * cases. It also takes the default categories coordinator, which no other view model built
     * here receives.
     */
    override val applicationViewModel: ApplicationViewModel
        get() = ApplicationViewModel(
            _modelsProvider.databaseModel,
            _modelsProvider.mainModel,
            _modelsProvider.userCategoryModel,
            _repositoryProvider.languageRepository,
            _coordinatorsProvider.defaultCategoriesCoordinator,
            _domainProvider.useCases,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }


    /**
     * The auto play, check, learn, repeat and simple mode view models are all built from one
     * identical list of six arguments in one order. Kotlin matches these arguments by position, so
     * only the parameter types guard against two entries being swapped.
     */
    override val autoPlayViewModel: AutoPlayViewModel
        get() = AutoPlayViewModel(
            _modelsProvider.dbModel,
            _modelsProvider.gameModel,
            _settingsProvider.gameSettings,
            _settingsProvider.spacedRepetitionSettings,
            _modelsProvider.purchaseDialogModel,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Gets the whole services provider instead of individual services, so it can reach any member
     * of it. The main view model getter is the only other one that does this.
     */
    override val backupSettingsViewModel: BackupSettingsViewModel
        get() = BackupSettingsViewModel(
            _servicesProvider,
            _modelsProvider.filePickerModel,
            _infrastructureProvider.helpers.transferHelper,
            _domainProvider.states.backupStates,
            _domainProvider.services.googleSigner,
            _domainProvider.useCases,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Mixes data-layer models, the language repository, billing, the remote links config and the
     * data manipulation coordinator. Apart from this getter, that coordinator is passed only to
     * the main view model.
     */
    override val categoryNavigationViewModel: CategoryNavigationViewModel
        get() = CategoryNavigationViewModel(
            _modelsProvider.databaseModel,
            _modelsProvider.mainModel,
            _modelsProvider.userCategoryModel,
            _repositoryProvider.languageRepository,
            _infrastructureProvider.managers.ttsManager,
            _servicesProvider.billingService,
            _coordinatorsProvider.dataManipulationCoordinator,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            _servicesProvider.systemIntegrationService,
            _domainProvider.useCases,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Uses the same six arguments as the auto play getter above, so a change to the shared game
     * dependencies has to be made in both lists.
     */
    override val checkViewModel: CheckViewModel
        get() = CheckViewModel(
            _modelsProvider.dbModel,
            _modelsProvider.gameModel,
            _settingsProvider.gameSettings,
            _settingsProvider.spacedRepetitionSettings,
            _modelsProvider.purchaseDialogModel,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Reads visibility controls from the domain services and the remote links config. The device
     * info service and the clipboard service go together only to this view model and to the about
     * view model.
     */
    override val contactOptionsViewModel: ContactOptionsViewModel
        get() = ContactOptionsViewModel(
            _domainProvider.services.visibilityControlsProvider,
            _modelsProvider.purchaseDialogModel,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            _servicesProvider.systemIntegrationService,
            _servicesProvider.billingService,
            _servicesProvider.deviceInfoService,
            _infrastructureProvider.services.clipboardService,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Needs only the consent repository and the scope, the shortest list among the view models
     * that use that repository.
     */
    override val crashReportViewModel: CrashReportViewModel
        get() = CrashReportViewModel(
            _repositoryProvider.analyticsConsentRepository,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the global API key state, the translation service and the check-key use case. The next
     * getter passes the same three members, in the same order, to the other key entry view model.
     */
    override val enterDeepLApiKeyViewModel: EnterDeepLApiKeyViewModel
        get() = EnterDeepLApiKeyViewModel(
            _domainProvider.states.apiKeysGlobalState,
            _infrastructureProvider.services.translationService,
            _domainProvider.useCases.checkTranslationApiKey,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Mirrors the previous getter argument for argument; only the constructed type differs.
     */
    override val enterYandexApiKeyViewModel: EnterYandexApiKeyViewModel
        get() = EnterYandexApiKeyViewModel(
            _domainProvider.states.apiKeysGlobalState,
            _infrastructureProvider.services.translationService,
            _domainProvider.useCases.checkTranslationApiKey,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Has fifteen arguments including the scope, the longest list among the import view models. It
     * reads the language repository after the log, so the argument order does not follow provider
     * grouping, and each position has to match the constructor.
     */
    override val excelImportViewModel: ExcelImportViewModel
        get() = ExcelImportViewModel(
            _modelsProvider.importModel,
            _repositoryProvider.databaseRepository,
            _servicesProvider.versionRestrictionsService,
            _repositoryProvider.googleDriveRepository,
            _domainProvider.useCases,
            _infrastructureProvider.cores.log,
            _repositoryProvider.languageRepository,
            _infrastructureProvider.helpers.pathHelper,
            _infrastructureProvider.helpers.documentFileHelper,
            _infrastructureProvider.helpers.streamHelper,
            _mediatorsProvider.languageSelectionMediator,
            _infrastructureProvider.services.systemEnvironment,
            _servicesProvider.systemIntegrationService,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Receives the whole UI states provider rather than one state holder. The import options and
     * main view models also get the whole provider, while the drive intro getter passes only its
     * general UI states member.
     */
    override val exportCategoriesViewModel: ExportCategoriesViewModel
        get() = ExportCategoriesViewModel(
            _uiStatesProvider,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Pairs the database model with the game settings from the settings provider. The same game
     * settings member feeds the five game view models, the player view model and the main settings
     * view model.
     */
    override val gameSettingsViewModel: GameSettingsViewModel
        get() = GameSettingsViewModel(
            _modelsProvider.databaseModel,
            _settingsProvider.gameSettings,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the general UI states and the policy helper. The policy helper is shared with the
     * analytics consent and privacy settings view models.
     */
    override val googleDriveIntroViewModel: GoogleDriveIntroViewModel
        get() = GoogleDriveIntroViewModel(_uiStatesProvider.generalUiStates,
            _infrastructureProvider.helpers.policyHelper, generalCoroutineScope).apply { init() }

    /**
     * Builds the image loader from the log and the image search mediator. That mediator also goes
     * to both word editing view models further down.
     */
    override val googleImageLoaderViewMode: GoogleImageLoaderViewMode
        get() = GoogleImageLoaderViewMode(_infrastructureProvider.cores.log, _mediatorsProvider.imageSearchMediator, generalCoroutineScope).apply { init() }

    /**
     * Uses the sheet signer from the domain services, not the general signer used by the backup,
     * main and synchronization view models. The synchronization settings getter is the only one
     * that receives both signers.
     */
    override val googleSheetsAccountViewModel: GoogleSheetsAccountViewModel
        get() = GoogleSheetsAccountViewModel(
            _domainProvider.useCases,
            _domainProvider.services.googleSheetSigner, _mediatorsProvider.application,
            _infrastructureProvider.cores.log, generalCoroutineScope).apply { init() }

    /**
     * Takes dbModel, a separate member from databaseModel. dbModel goes to the game, translation,
     * gallery and word edit dialog view models, while databaseModel goes to the main, settings,
     * purchase and recovery view models.
     */
    override val imageGalleryViewModel: ImageGalleryViewModel
        get() = ImageGalleryViewModel(
            _modelsProvider.dbModel,
            _infrastructureProvider.services.imagesService,
            _infrastructureProvider.cores.log, generalCoroutineScope).apply { init() }

    /**
     * Combines billing, visibility controls and the hint manager with the whole UI states
     * provider. The same hint manager member also goes to the intro, main settings and main view
     * models.
     */
    override val importOptionsViewModel: ImportOptionsViewModel
        get() = ImportOptionsViewModel(
            _modelsProvider.purchaseDialogModel,
            _domainProvider.services.visibilityControlsProvider,
            _servicesProvider.billingService,
            _uiStatesProvider,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            _infrastructureProvider.managers.hintManager,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Shares the import model with the other two import view models, so all three are fed the same
     * import model member. This one also takes the purchase dialog model and the ads service.
     */
    override val importViewModel: ImportViewModel
        get() = ImportViewModel(
            _modelsProvider.importModel,
            _modelsProvider.purchaseDialogModel,
            _servicesProvider.adsService,
            _infrastructureProvider.helpers.documentFileHelper,
            _infrastructureProvider.helpers.pathHelper,
            _infrastructureProvider.cores.log,
            generalCoroutineScope).apply { init() }

    /**
     * Both intro language view models read the intro model and the language selection mediator;
     * only the native language one below also takes the language model.
     */
    override val introLearningLanguageViewModel: IntroLearningLanguageViewModel
        get() = IntroLearningLanguageViewModel(
            _modelsProvider.introModel,
            _mediatorsProvider.languageSelectionMediator,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Places the language model between the intro model and the mediator, unlike the learning
     * language getter above, and the argument order has to match the constructor.
     */
    override val introNativeLanguageViewModel: IntroNativeLanguageViewModel
        get() = IntroNativeLanguageViewModel(
            _modelsProvider.introModel,
            _modelsProvider.languageModel,
            _mediatorsProvider.languageSelectionMediator,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Also reads the app properties repository, which is otherwise passed only to the main view
     * model.
     */
    override val introViewModel: IntroViewModel
        get() = IntroViewModel(
            _modelsProvider.introModel,
            _infrastructureProvider.managers.hintManager,
            _modelsProvider.languageModel,
            _repositoryProvider.appPropertiesRepository,
            generalCoroutineScope
        ).apply { init() }

    /**
     * The only member here that takes a parameter. The caller's mode goes in as the first
     * constructor argument, so each call can build a dialog view model for a different mode. Like
     * the properties, it returns a new, initialised instance every time.
     */
    override fun getLanguageSelectionDialogViewModel(mode: LanguageSelectionMode): LanguageSelectionDialogViewModel
        = LanguageSelectionDialogViewModel(
        mode,
        _modelsProvider.templateDatabaseModel,
        _infrastructureProvider.managers.ttsManager,
        _mediatorsProvider.languageSelectionMediator,
        generalCoroutineScope).apply { init() }

    /**
     * Third of the game view models built from the shared six-argument list.
     */
    override val learnViewModel: LearnViewModel
        get() = LearnViewModel(
            _modelsProvider.dbModel,
            _modelsProvider.gameModel,
            _settingsProvider.gameSettings,
            _settingsProvider.spacedRepetitionSettings,
            _modelsProvider.purchaseDialogModel,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes nothing but the scope, yet it still goes through init() like every other view model
     * built here.
     */
    override val licensesSettingsViewModel: LicensesSettingsViewModel
        get() = LicensesSettingsViewModel(generalCoroutineScope).apply { init() }

    /**
     * Receives the whole domain provider and then several of its members separately: visibility
     * controls, API key state, backup states, one single use case and the full use case
     * collection. The view model therefore holds both the container and parts of it, in
     * twenty-four arguments with the scope last.
     */
    override val mainSettingsViewModel: MainSettingsViewModel
        get() = MainSettingsViewModel(_mediatorsProvider.application, _modelsProvider.languageModel,
            _modelsProvider.reminderModel,
            _domainProvider,
            _domainProvider.services.visibilityControlsProvider,
            _domainProvider.states.apiKeysGlobalState,
            _modelsProvider.databaseModel,
            _coordinatorsProvider.reminderCoordinator,
            _infrastructureProvider.cores.log,
            _preferencesProvider.preferences,
            _infrastructureProvider.managers.hintManager,
            _servicesProvider.billingService,
            _infrastructureProvider.services.systemPolicyService,
            _servicesProvider.systemIntegrationService,
            _infrastructureProvider.services.uiLocaleService,
            _infrastructureProvider.managers.ttsManager,
            _domainProvider.useCases.checkTranslationApiAvailability,
            _settingsProvider.wordAppearanceSettings,
            _settingsProvider.gameSettings,
            _domainProvider.states.backupStates,
            _preferencesProvider.ttsPreferences,
            _mediatorsProvider.languageSelectionMediator,
            _domainProvider.useCases,
            generalCoroutineScope).apply { init() }

    /**
     * The largest list in this class, with twenty-nine arguments. It takes the whole services
     * provider and the whole UI states provider, and also individual members of the services
     * provider such as versionRestrictionsService, billingService and systemIntegrationService.
     */
    override val mainViewModel: MainViewModel
        get() = MainViewModel(_modelsProvider.mainModel,
            _modelsProvider.filePickerModel,
            _servicesProvider,
            _modelsProvider.userCategoryModel,
            _modelsProvider.templateDatabaseModel,
            _modelsProvider.databaseModel,
            _modelsProvider.reminderModel,
            _domainProvider.services.googleSigner,
            _domainProvider.useCases,
            _infrastructureProvider.managers.hintManager,
            _infrastructureProvider.managers.agreementManager,
            _servicesProvider.versionRestrictionsService,
            _repositoryProvider.appPropertiesRepository,
            _preferencesProvider.preferences,
            _repositoryProvider.languageRepository,
            _repositoryProvider.googleDriveRepository,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            _infrastructureProvider.cores.log,
            _servicesProvider.billingService,
            _coordinatorsProvider.dataManipulationCoordinator,
            _infrastructureProvider.services.systemPolicyService,
            _servicesProvider.systemIntegrationService,
            _modelsProvider.purchaseDialogModel,
            _infrastructureProvider.helpers.transferHelper,
            _infrastructureProvider.services.fileService,
            _infrastructureProvider.helpers.uriResolver,
            _uiStatesProvider,
            _infrastructureProvider.services.systemEnvironment,
            generalCoroutineScope).apply { init() }

    /**
     * This getter and the last one in the class build the two translation view models from the
     * same seven arguments in the same order. The list includes the translation timer counter,
     * which the word edit dialog view model also receives.
     */
    override val multitranTranslationViewModel: MultitranTranslationViewModel
        get() = MultitranTranslationViewModel(
            _modelsProvider.dbModel,
            _infrastructureProvider.cores.log,
            _infrastructureProvider.managers.ttsManager,
            _servicesProvider.billingService,
            _servicesProvider.translationTimerCounter,
            _preferencesProvider.preferences,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Both need-key view models take the system environment, system integration service, remote
     * links config and log, and the next getter repeats this list exactly.
     */
    override val needEnterDeepLApiKeyViewModel: NeedEnterDeepLApiKeyViewModel
        get() = NeedEnterDeepLApiKeyViewModel(
            _infrastructureProvider.services.systemEnvironment,
            _servicesProvider.systemIntegrationService,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Uses the same arguments as the previous getter; only the constructed class differs.
     */
    override val needEnterYandexApiKeyViewModel: NeedEnterYandexApiKeyViewModel
        get() = NeedEnterYandexApiKeyViewModel(
            _infrastructureProvider.services.systemEnvironment,
            _servicesProvider.systemIntegrationService,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the purchase signal use case on its own rather than through the use case collection.
     * It also takes the sales offer service, which no other view model here receives.
     */
    override val newPurchaseDialogViewModel: NewPurchaseDialogViewModel
        get() = NewPurchaseDialogViewModel(
            _infrastructureProvider.cores.log,
            _preferencesProvider.preferences,
            _domainProvider.useCases.propagatePurchaseSignal,
            _servicesProvider.billingService,
            _servicesProvider.salesOfferService,
            _modelsProvider.purchaseDialogModel,
            _modelsProvider.databaseModel,
            _domainProvider.services.visibilityControlsProvider,
            generalCoroutineScope
            ).apply { init() }

    /**
     * Shares the player model with the player view model below. This one adds the TTS settings
     * mediator, which also goes to the voice selection and TTS settings view models.
     */
    override val playerActivityViewModel: PlayerActivityViewModel
        get() = PlayerActivityViewModel(
            _modelsProvider.playerModel,
            _mediatorsProvider.ttsSettingsMediator,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes game settings and general preferences alongside the player model, but not the TTS
     * mediator that the activity view model above receives.
     */
    override val playerViewModel: PlayerViewModel
        get() = PlayerViewModel(
            _modelsProvider.playerModel,
            _settingsProvider.gameSettings,
            _infrastructureProvider.cores.log,
            _preferencesProvider.preferences,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Combines the consent repository with the ads service and the policy helper. The ads service
     * also goes to the add-language and import view models.
     */
    override val privacySettingsViewModel: PrivacySettingsViewModel
        get() = PrivacySettingsViewModel(
            _repositoryProvider.analyticsConsentRepository,
            _servicesProvider.adsService,
            _infrastructureProvider.helpers.policyHelper,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Receives only the import/export use case rather than the whole use case collection, unlike
     * the fifteen-argument import view model above, which takes useCases.
     */
    override val protoImportViewModel: ProtoImportViewModel
        get() = ProtoImportViewModel(
            _modelsProvider.importModel,
            _repositoryProvider.languageRepository,
            _repositoryProvider.databaseRepository,
            _servicesProvider.versionRestrictionsService,
            _domainProvider.useCases.importExport,
            _infrastructureProvider.helpers.streamHelper,
            _infrastructureProvider.services.fileService,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Uses the same six-argument game list as the other game view models. Putting the purchase
     * dialog model and the scope on one line does not change the order.
     */
    override val repeatViewModel: RepeatViewModel
        get() = RepeatViewModel(
            _modelsProvider.dbModel,
            _modelsProvider.gameModel,
            _settingsProvider.gameSettings,
            _settingsProvider.spacedRepetitionSettings,
            _modelsProvider.purchaseDialogModel, generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the select voice model together with the TTS settings mediator, TTS manager and TTS
     * preferences, plus the system policy, integration and environment services and the remote
     * links config.
     */
    override val selectTtsVoiceViewModel: SelectTtsVoiceViewModel
        get() = SelectTtsVoiceViewModel(
            _modelsProvider.selectTtsVoiceModel,
            _mediatorsProvider.ttsSettingsMediator,
            _infrastructureProvider.managers.ttsManager,
            _preferencesProvider.ttsPreferences,
            _infrastructureProvider.services.systemEnvironment,
            _infrastructureProvider.services.systemPolicyService,
            _servicesProvider.systemIntegrationService,
            _infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Last of the five game view models that share the six-argument list, so a new shared game
     * dependency has to be added to all five getters.
     */
    override val simpleModeViewModel: SimpleModeViewModel
        get() = SimpleModeViewModel(
            _modelsProvider.dbModel,
            _modelsProvider.gameModel,
            _settingsProvider.gameSettings,
            _settingsProvider.spacedRepetitionSettings,
            _modelsProvider.purchaseDialogModel,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the reminder model and the reminder coordinator along with the spaced repetition
     * settings. The reminder coordinator also goes to the main settings view model and to the next
     * getter.
     */
    override val spacedRepetitionSettingsViewModel: SpacedRepetitionSettingsViewModel
        get() = SpacedRepetitionSettingsViewModel(
            _modelsProvider.databaseModel,
            _modelsProvider.reminderModel,
            _coordinatorsProvider.reminderCoordinator,
            _settingsProvider.spacedRepetitionSettings,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes billing in place of the reminder model and the settings that the getter above passes,
     * but keeps the database model and the reminder coordinator.
     */
    override val spacedRepetitionViewModel: SpacedRepetitionViewModel
        get() = SpacedRepetitionViewModel(
            _modelsProvider.databaseModel,
            _servicesProvider.billingService,
            _coordinatorsProvider.reminderCoordinator,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Uses the TTS manager and TTS preferences together with the whole use case collection and the
     * system integration service.
     */
    override val speechSettingsViewModel: SpeechSettingsViewModel
        get() = SpeechSettingsViewModel(
            _infrastructureProvider.managers.ttsManager,
            _preferencesProvider.ttsPreferences,
            _domainProvider.useCases,
            _servicesProvider.systemIntegrationService,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Needs only the billing service and the scope.
     */
    override val statisticViewModel: StatisticViewModel
        get() = StatisticViewModel(
            _servicesProvider.billingService,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the same use cases, signer, application and log as the recovery view model below,
     * which adds file, stream and backup dependencies.
     */
    override val synchronizationAccountViewModel: SynchronizationAccountViewModel
        get() = SynchronizationAccountViewModel(
            _domainProvider.useCases,
            _domainProvider.services.googleSigner,
            _mediatorsProvider.application,
            _infrastructureProvider.cores.log,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Reads the internal folder backup service, the stream helper and the file service next to the
     * signer. The backup service member is shared with the synchronization settings view model.
     */
    override val synchronizationRecoveryViewModel: SynchronizationRecoveryViewModel
        get() = SynchronizationRecoveryViewModel(
            _modelsProvider.databaseModel,
            _domainProvider.services.internalFolderBackupService,
            _infrastructureProvider.helpers.streamHelper,
            _infrastructureProvider.services.fileService,
            _mediatorsProvider.application,
            _domainProvider.useCases,
            _infrastructureProvider.cores.log,
            _domainProvider.services.googleSigner,
            generalCoroutineScope
        ).apply { init() }

    /**
     * The only view model here given both the general signer and the sheet signer, plus the
     * internal folder backup service.
     */
    override val synchronizationSettingsViewModel: SynchronizationSettingsViewModel
        get() = SynchronizationSettingsViewModel(
            _mediatorsProvider.application,
            _domainProvider.services.googleSigner,
            _domainProvider.services.googleSheetSigner,
            _domainProvider.services.internalFolderBackupService,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the theme change notifier, the theme helper and the launch app icon service, none of
     * which goes to any other view model in this class, plus billing and the purchase dialog
     * model.
     */
    override val themeViewModel: ThemeViewModel
        get() = ThemeViewModel(
            _servicesProvider.themeChangeNotifier,
            _infrastructureProvider.helpers.themeHelper,
            _servicesProvider.billingService,
            _modelsProvider.purchaseDialogModel,
            _infrastructureProvider.services.launchAppIconService,
            generalCoroutineScope
        ).apply { init() }

    /**
     * The property name differs from the constructed class name. It takes only the log and the TTS
     * preferences.
     */
    override val ttsPronunciationSettingsViewModel: TtsPronunciationViewModel
        get() = TtsPronunciationViewModel(
            _infrastructureProvider.cores.log,
            _preferencesProvider.ttsPreferences,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Combines billing with the TTS settings mediator, TTS manager and TTS preferences, the same
     * TTS members that the voice selection view model uses.
     */
    override val ttsSettingsViewModel: TtsSettingsViewModel
        get() = TtsSettingsViewModel(
            _servicesProvider.billingService,
            _mediatorsProvider.ttsSettingsMediator,
            _infrastructureProvider.managers.ttsManager,
            _infrastructureProvider.cores.log,
            _preferencesProvider.ttsPreferences,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Has fifteen arguments including the scope. It reads the API keys repository, which goes to
     * no other view model here, and both the translation timer counter and the image times
     * counter, which it alone receives together.
     */
    override val wordEditDialogViewModel: WordEditDialogViewModel
        get() = WordEditDialogViewModel(
            _modelsProvider.dbModel,
            _modelsProvider.gameModel,
            _infrastructureProvider.cores.log,
            _preferencesProvider.preferences,
            _infrastructureProvider.services.imagesService,
            _mediatorsProvider.imageSearchMediator,
            _repositoryProvider.apiKeysRepository,
            _infrastructureProvider.managers.agreementManager,
            _servicesProvider.billingService,
            _domainProvider.useCases.checkTranslationApiKey,
            _servicesProvider.translationTimerCounter,
            _servicesProvider.googleImageTimesCounter,
            _infrastructureProvider.services.translationService,
            _domainProvider.services.visibilityControlsProvider,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Takes the images service and the image search mediator also given to the edit dialog getter
     * above, but none of the model-layer objects.
     */
    override val wordEditViewModel: WordEditViewModel
        get() = WordEditViewModel(
            _servicesProvider.billingService,
            _infrastructureProvider.services.imagesService,
            _mediatorsProvider.imageSearchMediator,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Reads the word appearance settings, the same settings member given to the main settings view
     * model.
     */
    override val wordsAppearanceSettingsViewModel: WordsAppearanceSettingsViewModel
        get() = WordsAppearanceSettingsViewModel(
            _settingsProvider.wordAppearanceSettings,
            generalCoroutineScope
        ).apply { init() }

    /**
     * Uses the same seven arguments in the same order as the other translation view model built
     * earlier, ending with the shared scope.
     */
    override val yandexTranslationViewModel: YandexTranslationViewModel
        get() = YandexTranslationViewModel(
            _modelsProvider.dbModel,
            _infrastructureProvider.cores.log,
            _infrastructureProvider.managers.ttsManager,
            _servicesProvider.billingService,
            _servicesProvider.translationTimerCounter,
            _preferencesProvider.preferences,
            generalCoroutineScope).apply { init() }
}
