/*
 * Declares one access point from which screens and dialogs get their view models, with one member
 * per view model type, covering main navigation, importing, dialog fragments, word editing,
 * translation dialogs, intro, settings, game modes, statistics and the application itself. Every
 * member but one is a read-only property, so the implementer decides whether a read returns a
 * shared instance or a new one; this interface does not fix that. The one exception is the
 * language-selection dialog getter, which takes a mode argument. The interface holds no state and
 * needs no call order.
 */
package com.syladex.fc.mvp.providers.view_models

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
import com.syladex.fc.statistic.viewmodels.StatisticViewModel
import com.syladex.fc.theme.viewmodels.ThemeViewModel

interface ViewModelsProvider {
    val mainViewModel: MainViewModel
    val categoryNavigationViewModel: CategoryNavigationViewModel
    /**
     * Import has three separate types: one for proto input, one for Excel input, and the generic
     * ImportViewModel next to them, so a screen must ask for the one it binds to.
     */
    val protoImportViewModel: ProtoImportViewModel
    val excelImportViewModel: ExcelImportViewModel
    val importViewModel: ImportViewModel
    val addUserCategoryViewModel: AddUserCategoryViewModel
    /**
     * This is a function and not a property because the result depends on the
     * LanguageSelectionMode. A caller that needs the dialog in two modes calls it once for each
     * mode. Whether equal modes give back the same object is left to the implementer.
     */
    fun getLanguageSelectionDialogViewModel(mode: LanguageSelectionMode): LanguageSelectionDialogViewModel
    val selectTtsVoiceViewModel: SelectTtsVoiceViewModel
    val addNewLanguageViewModel: AddNewLanguageViewModel
    val newPurchaseDialogViewModel: NewPurchaseDialogViewModel
    /**
     * WordEditViewModel comes from the editing package. WordEditDialogViewModel, further down, is
     * a different type from editing_dialog, so the two are not interchangeable.
     */
    val wordEditViewModel: WordEditViewModel
    val ttsSettingsViewModel: TtsSettingsViewModel
    /**
     * The translation members, from here through the DeepL ones, all come from editing_dialog.
     * Yandex and DeepL each have both a NeedEnter… type and an Enter… type, so a key-entry flow
     * for either service goes through two distinct view models.
     */
    val multitranTranslationViewModel: MultitranTranslationViewModel
    val yandexTranslationViewModel: YandexTranslationViewModel
    val needEnterYandexApiKeyViewModel: NeedEnterYandexApiKeyViewModel
    val enterYandexApiKeyViewModel: EnterYandexApiKeyViewModel
    val needEnterDeepLApiKeyViewModel: NeedEnterDeepLApiKeyViewModel
    val enterDeepLApiKeyViewModel: EnterDeepLApiKeyViewModel
    /**
     * The three intro members are separate types from the intro.viewmodel package, one for the
     * intro itself and one for each language step.
     */
    val introViewModel: IntroViewModel
    val introNativeLanguageViewModel: IntroNativeLanguageViewModel
    val introLearningLanguageViewModel: IntroLearningLanguageViewModel
    /**
     * The settings members come from app_settings.viewmodels. The exceptions are the
     * synchronization account and recovery members and the TTS pronunciation member, whose types
     * live in app_settings.dialogs.viewmodels.
     */
    val appSettingsViewModel: AppSettingsViewModel
    val themeViewModel: ThemeViewModel
    val synchronizationSettingsViewModel: SynchronizationSettingsViewModel
    val synchronizationAccountViewModel: SynchronizationAccountViewModel
    val synchronizationRecoveryViewModel: SynchronizationRecoveryViewModel
    val backupSettingsViewModel: BackupSettingsViewModel
    val wordsAppearanceSettingsViewModel: WordsAppearanceSettingsViewModel
    val gameSettingsViewModel: GameSettingsViewModel
    /**
     * SpacedRepetitionSettingsViewModel and SpacedRepetitionViewModel are two distinct types, and
     * each has its own property.
     */
    val spacedRepetitionSettingsViewModel: SpacedRepetitionSettingsViewModel
    val spacedRepetitionViewModel: SpacedRepetitionViewModel
    val speechSettingsViewModel: SpeechSettingsViewModel
    /**
     * The property name contains Settings but the type is TtsPronunciationViewModel, so search by
     * the type name when tracing its usages.
     */
    val ttsPronunciationSettingsViewModel: TtsPronunciationViewModel
    val mainSettingsViewModel: MainSettingsViewModel
    val aboutTheAppSettingsViewModel: AboutTheAppSettingsViewModel
    val licensesSettingsViewModel: LicensesSettingsViewModel
    val imageGalleryViewModel: ImageGalleryViewModel
    /**
     * The game members are check, learn, repeat, auto play and simple mode. Each comes from its
     * own subpackage under game.
     */
    val checkViewModel: CheckViewModel
    val learnViewModel: LearnViewModel
    val repeatViewModel: RepeatViewModel
    val autoPlayViewModel: AutoPlayViewModel
    val simpleModeViewModel: SimpleModeViewModel
    /**
     * PlayerViewModel and PlayerActivityViewModel share a package but are separate types with
     * separate properties.
     */
    val playerViewModel: PlayerViewModel
    val playerActivityViewModel: PlayerActivityViewModel
    val statisticViewModel: StatisticViewModel
    val wordEditDialogViewModel: WordEditDialogViewModel
    /**
     * ApplicationViewModel comes from main.application, not from the main.viewmodels package that
     * MainViewModel and CategoryNavigationViewModel use.
     */
    val applicationViewModel: ApplicationViewModel
}
