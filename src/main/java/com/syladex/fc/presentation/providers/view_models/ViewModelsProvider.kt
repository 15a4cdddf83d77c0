/*
 * Declares a single read-only access point for the view models the presentation layer uses:
 * dialogs, bottom sheets, screens, games, intro, statistics and settings. Every member but one is
 * a property, so a caller reads a view model without knowing how it is built. The
 * language-selection dialog alone is reached through a function that takes a
 * LanguageSelectionMode. Whether a property returns one shared instance or a fresh one on each
 * read is left to the implementing class, since an interface val may be backed by any getter.
 */
package com.syladex.fc.presentation.providers.view_models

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

/**
 * Holds no state and no default getters, so adding a member here means every implementing class
 * must supply it before the code compiles.
 */
interface ViewModelsProvider {
    // region DialogFragments. ViewModels
    val enterDeepLApiKeyViewModel: EnterDeepLApiKeyViewModel
    /**
     * The DeepL and Yandex key-entry dialogs each have their own view model type, so each
     * service's key flow is reached through a separate property.
     */
    val enterYandexApiKeyViewModel: EnterYandexApiKeyViewModel

    /**
     * These NeedEnter types differ from the key-entry types above, so a dialog must ask for the
     * matching one; here Yandex is listed before DeepL, the reverse of the pair above.
     */
    val needEnterYandexApiKeyViewModel: NeedEnterYandexApiKeyViewModel
    val needEnterDeepLApiKeyViewModel: NeedEnterDeepLApiKeyViewModel

    val addNewLanguageViewModel: AddNewLanguageViewModel
    val addUserCategoryViewModel: AddUserCategoryViewModel

    val googleImageLoaderViewMode: GoogleImageLoaderViewMode
    val imageGalleryViewModel: ImageGalleryViewModel
    /**
     * The only function member: the mode is passed on each call, so an implementation can hand
     * back a view model set up for that LanguageSelectionMode; nothing here says whether two calls
     * with the same mode share an instance.
     */
    fun getLanguageSelectionDialogViewModel(mode: LanguageSelectionMode): LanguageSelectionDialogViewModel
    /**
     * Yandex and Multitran translation lookups each get their own view model, and this interface
     * ties neither of them to the API key members above.
     */
    val yandexTranslationViewModel: YandexTranslationViewModel
    val multitranTranslationViewModel: MultitranTranslationViewModel
    // endregion

    val spacedRepetitionViewModel: SpacedRepetitionViewModel
    /**
     * Spaced repetition is split into a plain view model and a settings view model, both from the
     * app-settings viewmodels package.
     */
    val spacedRepetitionSettingsViewModel: SpacedRepetitionSettingsViewModel

    val wordsAppearanceSettingsViewModel: WordsAppearanceSettingsViewModel

    val wordEditDialogViewModel: WordEditDialogViewModel
    val ttsSettingsViewModel: TtsSettingsViewModel
    val analyticsConsentViewModel: AnalyticsConsentViewModel
    val crashReportViewModel: CrashReportViewModel
    /**
     * The property name says PronunciationSettings while its type is TtsPronunciationViewModel
     * from the settings dialogs package, so search by type when tracing its callers.
     */
    val ttsPronunciationSettingsViewModel: TtsPronunciationViewModel
    /**
     * The synchronization account, recovery and Google Sheets account view models come from the
     * app-settings dialogs package, not the general dialogfragments one.
     */
    val synchronizationAccountViewModel: SynchronizationAccountViewModel
    val synchronizationRecoveryViewModel: SynchronizationRecoveryViewModel
    val googleSheetsAccountViewModel: GoogleSheetsAccountViewModel
    val selectTtsVoiceViewModel: SelectTtsVoiceViewModel
    /**
     * The export-categories UI state is held apart from this view model, by UiStatesProvider.
     */
    val exportCategoriesViewModel: ExportCategoriesViewModel
    val newPurchaseDialogViewModel: NewPurchaseDialogViewModel
    val googleDriveIntroViewModel: GoogleDriveIntroViewModel

    // region Bottom Sheets. ViewModels
    val contactOptionsViewModel: ContactOptionsViewModel
    val importOptionsViewModel: ImportOptionsViewModel
    val themeViewModel: ThemeViewModel
    // endregion

    // ==================== View Model ====================
    val playerActivityViewModel: PlayerActivityViewModel
    /**
     * Generic, Excel and proto imports each have their own view model from the word importing
     * package.
     */
    val importViewModel: ImportViewModel
    val excelImportViewModel: ExcelImportViewModel
    val protoImportViewModel: ProtoImportViewModel
    /**
     * WordEditViewModel is a different type from the WordEditDialogViewModel above, so the editing
     * screen and the edit dialog read different objects.
     */
    val wordEditViewModel: WordEditViewModel
    val mainViewModel: MainViewModel
    val categoryNavigationViewModel: CategoryNavigationViewModel
    val playerViewModel: PlayerViewModel
    /**
     * Its type comes from the app feature package, although it is listed among the screen view
     * models.
     */
    val applicationViewModel: ApplicationViewModel

    // region Games. ViewModels
    val autoPlayViewModel: AutoPlayViewModel
    val checkViewModel: CheckViewModel
    val repeatViewModel: RepeatViewModel
    val learnViewModel: LearnViewModel
    val simpleModeViewModel: SimpleModeViewModel
    // endregion

    // region Intro. ViewModels
    val introViewModel: IntroViewModel
    val introLearningLanguageViewModel: IntroLearningLanguageViewModel
    val introNativeLanguageViewModel: IntroNativeLanguageViewModel
    // endregion

    // region Statistic. ViewModels
    val statisticViewModel: StatisticViewModel
    // endregion

    // region App Settings. ViewModels
    val appSettingsViewModel: AppSettingsViewModel
    val mainSettingsViewModel: MainSettingsViewModel
    val gameSettingsViewModel: GameSettingsViewModel
    val speechSettingsViewModel: SpeechSettingsViewModel
    val backupSettingsViewModel: BackupSettingsViewModel
    val privacySettingsViewModel: PrivacySettingsViewModel
    val synchronizationSettingsViewModel: SynchronizationSettingsViewModel
    val aboutTheAppSettingsViewModel: AboutTheAppSettingsViewModel
    val licensesSettingsViewModel: LicensesSettingsViewModel
    // endregion
}
