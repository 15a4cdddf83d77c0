/*
 * Runs the app's main screen, where one ListView shows either the category list or the dictionary
 * word list, an empty-database panel stands in when no categories exist, and a toolbar menu, a
 * drawer and an optional banner ad surround the list. Taps, menu picks and selections are mostly
 * passed to MainViewModel, and the view model's results come back through the public show,
 * askAgain and update methods here. Startup goes from onCreate, which builds controls, adapters
 * and listeners, reads the intent and initialises the database, to prepareDatabase.
 * prepareDatabase either finishes setup in onAfterDatabaseCreation or launches the intro, and the
 * intro's result seeds the language pair and may load predefined categories. Work carried by
 * intents (shared text, a player category, a notification record) is stored in fields by
 * handleIntent and consumed in onResume, while IntentExtrasContainer tracks applied extras across
 * saved instance state.
 */
package com.syladex.fc.presentation.features.main.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.common.collect.Lists;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.coordinators.DefaultCategoryCoordinator;
import com.syladex.fc.data.coordinators.ReviewUsCoordinator;
import com.syladex.fc.data.models.MainModel;
import com.syladex.fc.domain.config.remote.AdsIdType;
import com.syladex.fc.domain.enums.CategorySortingType;
import com.syladex.fc.domain.value_objects.NavigationHierarchyInfo;
import com.syladex.fc.infrastructure.configurations.settings.visualization.VisualizationSettings;
import com.syladex.fc.infrastructure.enums.ImportErrorType;
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.IExporter;
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.LXFExporter;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.infrastructure.providers.configurations.remote_config.RemoteConfigProvider;
import com.syladex.fc.presentation.bottom_sheets.themes.ThemesBottomSheet;
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox;
import com.syladex.fc.presentation.controls.buttons.SecondaryButton;
import com.syladex.fc.presentation.controls.views.LanguageNavigationView;
import com.syladex.fc.presentation.core.helpers.LikeUsHelper;
import com.syladex.fc.presentation.core.helpers.PredefinedCategoriesHelper;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.core.listeners.InfoDialogListener;
import com.syladex.fc.presentation.core.screens.AbstractLangDirectionActivity;
import com.syladex.fc.presentation.dialogfragments.views.AddNewLanguageDialog;
import com.syladex.fc.presentation.dialogs.ListOfCategories;
import com.syladex.fc.presentation.dialogs.TopListOfCategories;
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog;
import com.syladex.fc.presentation.dialogs.export_categories.ExportCategoriesDialog;
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo;
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupEnumListDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexToast;
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog;
import com.syladex.fc.presentation.dialogs.popup.PopupMenuItemDialog;
import com.syladex.fc.presentation.dialogs.popup.PopupStatusDialogs;
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog;
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialogs;
import com.syladex.fc.presentation.dialogs.progress.ProgressDialog;
import com.syladex.fc.presentation.dialogs.utils.MessageDialog;
import com.syladex.fc.presentation.dialogs.utils.MessageToast;
import com.syladex.fc.presentation.enums.DialogButtonsConfigurationType;
import com.syladex.fc.presentation.enums.DialogResultType;
import com.syladex.fc.presentation.enums.SeverityType;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity;
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityHelper;
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityRunner;
import com.syladex.fc.presentation.features.main.checkers.MainActivitySensitiveNotificationsChecker;
import com.syladex.fc.presentation.features.main.checkers.NewVersionCheckerService;
import com.syladex.fc.presentation.features.main.checkers.updates.UpdatesChecker;
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper;
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper;
import com.syladex.fc.presentation.features.main.helpers.TransferPresenterHelper;
import com.syladex.fc.presentation.features.main.view_models.MainViewModel;
import com.syladex.fc.presentation.features.main.views.MainActivityDrawer;
import com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter;
import com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView;
import com.syladex.fc.presentation.features.statistics.activities.StatisticActivity;
import com.syladex.fc.presentation.features.word_editing.WordEditActivity;
import com.syladex.fc.presentation.interfaces.OnResultListener;
import com.syladex.fc.presentation.intro.view.IntroNewActivity;
import com.syladex.fc.presentation.utils.AsyncJobMaker;
import com.syladex.fc.presentation.utils.CoroutineJobMaker;
import com.syladex.fc.presentation.utils.MenuHelper;
import com.syladex.fc.presentation.viewadapter.DictionaryRecordAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedCategoryAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedExtendedCategoryAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedSimpleCategoryAdapter;
import com.syladex.fc.services.ads.AdsConsentManager;
import com.syladex.fc.services.ads.AdsService;
import com.syladex.fc.services.ads.views.BannerAdView;
import com.syladex.fc.services.billing.BillingNotifyListener;
import com.syladex.fc.services.billing.GooglePlayBilling;
import com.syladex.fc.services.data_manipulation.intents.IntentExtras;
import com.syladex.fc.services.data_manipulation.intents.IntentExtrasContainer;

import billingtypes.ResponseCode;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import billingmodel.PurchaseResult;
import tts.TtsSettingsMode;
import com.syladex.fc.base.sqlite.IndexType;
import androidx.documentfile.provider.DocumentFile;
import app.tts.TtsManager;
import app.util2.AppUtilsKt;
import app.util2.CodedError;
import app.util2.FailureResult;
import app.util2.Localizer;
import app.util2.Logger;
import app.util2.Result;
import app.util2.Success;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.activity.OnBackPressedCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.syladex.fc.presentation.enums.ActivityRequestCodes;

public class MainActivity extends AbstractLangDirectionActivity<SectionedCategoryAdapter, DictionaryRecordAdapter> implements BillingNotifyListener {
    /**
     * Intent extra keys read by handleIntent. The player category id is read as a long and
     * narrowed to int, while the two notification ids are read as ints and are only used as a
     * pair.
     */
    public static String INCOME_PLAYER_CATEGORY_ID = "com.syladex.fc.mail.INCOME_PLAYER_CATEGORY_ID";
    public static String NOTIFICATION_RECORD_ID = "com.syladex.fc.mail.NOTIFICATION_RECORD_ID";
    public static String NOTIFICATION_PARENT_CATEGORY_ID = "com.syladex.fc.mail.NOTIFICATION_PARENT_CATEGORY_ID";
    /**
     * Bundle key that carries _introLaunchPending across recreation, so prepareDatabase does not
     * launch a second intro while the first one is still on screen.
     */
    private static final String STATE_INTRO_LAUNCH_PENDING = "STATE_INTRO_LAUNCH_PENDING";

    /**
     * Views looked up once in assignControls. Almost every method after onCreate dereferences them
     * without a null check, so they must be assigned before any listener or lifecycle callback
     * runs.
     */
    private LinearLayout mainLayout;
    private ConstraintLayout emptyDatabaseLayout;
    private ListView mainListView;
    private ProgressBar mWordSearchLoading;
    private SecondaryButton buttonPredefinedCategoriesLoading;
    private SecondaryButton buttonFirstCategoryCreation;
    private SecondaryButton buttonImportCategory;
    /**
     * Created on first use by getObserver and driven by onCreate, onStart, onStop and onDestroy,
     * in that lifecycle order.
     */
    private MainActivityObservers _activityObservers = null;
    /**
     * Taken from the view model provider in onCreate. Listeners, dialogs and lambdas dereference
     * it directly, so none of them may fire before onCreate has set it.
     */
    private MainViewModel _viewModel = null;

    /**
     * The container is shown or hidden by decideShowAdBanner and showAdBanner. The banner view is
     * built over it in adjustControls and follows onResume, onPause and onDestroy.
     */
    private FrameLayout _adBannerViewContainer = null;
    private BannerAdView _bannerAdView = null;
    /**
     * Gives inner and anonymous classes the activity as a Context, because inside them the keyword
     * this refers to the inner instance.
     */
    final MainActivity _self = this;
    /**
     * True from the moment the intro activity is launched until its result callback runs. The
     * result code does not matter, so a cancelled intro also clears it.
     */
    private boolean _introLaunchPending = false;

    /**
     * The launcher is registered in a field initializer because the Activity Result API requires
     * registration before the activity reaches STARTED. Its callback clears the pending flag first
     * and forwards only RESULT_OK data to onIntroActivityResult.
     */
    private final androidx.activity.result.ActivityResultLauncher<Intent> _introActivityLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        _introLaunchPending = false;

                        // A cancelled intro stops here with no languages saved. Because the
                        // pending flag is already cleared, a later prepareDatabase call is free to
                        // launch the intro again, as long as the intro-shown hint is still unset.
                        if (result.getResultCode() != RESULT_OK) {
                            return;
                        }

                        Intent intent = result.getData();
                        if (intent != null) {
                            onIntroActivityResult(intent);
                        }
                    }
            );

    /**
     * Set by whichever multi-choice listener creates an action mode and cleared in that listener's
     * onDestroyActionMode. changeMode and clearSelectedItems finish it while it is non-null.
     */
    private ActionMode actionMode = null;
    /**
     * Stays null until onCreateOptionsMenu runs. changeMode and setEmptyDatabaseMode invalidate
     * the options menu only once it exists, and startMenuPremiumItemAnimation does nothing before
     * then.
     */
    private Menu mainMenu = null;
    /**
     * Set by initializeDatabaseControls. onResume reloads the lists only after it becomes true, so
     * resumes that happen before the list is wired skip updateDatabases.
     */
    private boolean databaseWasInitialized = false;
    /**
     * Built lazily from preferences by getVisualizationSettings. It holds the category row type,
     * the sort order and the fold flag of the hidden section.
     */
    private VisualizationSettings visualizationSettings;
    private MainActivityDrawer _mainActivityDrawer = null;
    /**
     * Run from prepareDatabase once the required languages are selected, with the preferences and
     * the entire database.
     */
    private final UpdatesChecker _updatesChecker = new UpdatesChecker(this, Logger.getInstance());

    private NewVersionCheckerService _newVersionCheckerService = null;

    /**
     * selectedCategoryList mirrors the category adapter's selection at the last
     * findSelectedCategories call. readyForExportCategoryList is the working list handed to
     * export, copy, move, merge and send, and showPlayMenu replaces it with a single category for
     * its export action.
     */
    private final List<IBase> selectedCategoryList = new ArrayList<>();
    private final List<IBase> readyForExportCategoryList = new ArrayList<>();
    /**
     * Cache-directory file written by sendCategoriesToFriend and shared through the chooser. Each
     * send deletes and recreates the file of the same name.
     */
    private File tempAttachFile = null;
    /**
     * Record to bring back into view after an edit. -1 means none. onItemListClick sets it, and
     * scrollToPreviousPosition resets it to -1 after one attempt in words mode.
     */
    protected Integer selectedRecordId = -1;
    /**
     * Created in onCreate from the language-operation activity. Dialogs and checks that must not
     * clash with each other (privacy, ads consent, synchronization, backup path, startup notices)
     * are registered through it.
     */
    protected MainActivitySensitiveNotificationsChecker _sensitiveNotificationChecker = null;
    protected String _incomingString = null;
    /**
     * Work requested by intents, filled by handleIntent and consumed in onResume. Null means
     * nothing is pending, and the notification ids are always set or cleared together.
     */
    protected Integer _incomingCategoryId = null, _incomingNotificationRecordId = null, _incomingNotificationParentCategoryId = null;


    /**
     * Both are created lazily. The ads one always shows the ads-loading caption, and onStop
     * dismisses only the general one.
     */
    private ProgressDialog _progressDialog = null, _adsLoadingProgressDialog = null;
    /**
     * Created lazily. Dialogs are made per DataTransferType through create, and
     * updateProgressDialog passes a type with its visibility and progress.
     */
    private ExtendedProgressDialogs<DataTransferType> _extendedProgressDialogs = null;
    private PopupStatusDialogs<DataTransferType> _popupStatusDialogs = null;
    private AdsService _adsService = null;
    /**
     * Created lazily over the current entire database by getPlayerServiceRunner.
     */
    private PlayerActivityRunner _playerServiceRunner = null;
    /**
     * Handles the startup error dialog. Code 1 asks the view model to open email and then
     * finishes; any other code just finishes, so the activity closes either way.
     */
    private final OnResultListener<Integer> onFalseStartListener = (Integer code) -> {
        if (code == 1) {
            _viewModel.onEmailPressed();
            finish();
        } else
            finish();
    };
    private MainActivitySynchronizationExtensionPresenter _synchronizationExtensionPresenter;
    private MainActivitySynchronizationExtensionView _synchronizationExtensionView;

    /**
     * Attached to the premium item's custom action view by startMenuPremiumItemAnimation, because
     * clicks on a custom action view do not reach onOptionsItemSelected.
     */
    private final View.OnClickListener _premiumOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPurchaseDialog();
        }
    };

    /**
     * Saved to and restored from the instance-state bundle. Its allow methods decide whether an
     * incoming extra is applied, and its applied and remove methods record the outcome.
     */
    private final IntentExtrasContainer _intentExtrasContainer = new IntentExtrasContainer();

    /**
     * Gives the synchronization presenter the database, the language-operation interface, a
     * menu-info refresh through the view model, and a full reload after synchronization.
     */
    private MainActivitySynchronizationExtensionPresenter.Interactor _synchronizerInteractor = new MainActivitySynchronizationExtensionPresenter.Interactor() {
        @Override
        public IEntireDataBase getEntireDatabase() {
            return getEntireDataseBase();
        }

        @Override
        public ISupportLanguageOperationActivity getLanguageOperationActivity() {
            return getSupportLanguageOperationActivity();
        }

        @Override
        public void synchronizationMenuItemInfoUpdate() {
            _viewModel.onSynchronizationMenuItemInfoUpdate();
        }

        @Override
        public void updateAfterSynchronization() {
            MainActivity.this.updateAfterSynchronization();
        }
    };

    /**
     * Pulsing animation and its target hint image on the first visible category row.
     * runPlayButtonAnimation fills both and cancelPlayButtonAnimation stops and clears them.
     */
    private AnimatorSet _firstPlayClickingHint = null;
    private ImageView _imageViewFirstPlayClickingHint = null;

    /**
     * Callback for findCategoryForExport, which runs it only when at least one category is
     * selected.
     */
    public interface IRunnable {
        void run();
    }

    /**
     * Runs with the intro's chosen languages. It saves the pair, stores the native language only
     * if none is set yet, and then either offers predefined categories for the pair or goes
     * straight to prepareDatabase.
     */
    private void addTemplateDatabaseAtFirstRun(final LanguageType nativeLanguage, final LanguageType selectedLanguage) {
        // If the learning language equals the native one, LanguageType.EXPL is used as the learning
        // side instead, so the pair never holds the same language twice.
        final LanguageType learningLanguage = (nativeLanguage.getId() == selectedLanguage.getId()) ? LanguageType.fromId(LanguageType.EXPL.getId()) : selectedLanguage;

        // The pair is stored with the native language first and the learning language second, the
        // same order that langChanged uses for slots 0 and 1.
        LanguagePair2 languages = new LanguagePair2();
        languages.setLanguages(nativeLanguage, learningLanguage);
        saveLanguages(languages);

        // An existing native-language setting is kept, so only a first run writes it.
        PreferenceParams params = getPreferences();
        if (!params.isNativeLanguageSettingsExist()) {
            params.setNativeLanguage(nativeLanguage);
        }

        // The template source decides whether predefined categories exist for this exact pair. The
        // check uses learningLanguage, so when the substituted language is in use, the substituted
        // pair is what gets checked.
        boolean predefinedCategoriesExists = PredefinedCategoriesHelper.containsPredefinedCategoriesLanguages(getDataProviders().getSources().getTemplateDatabaseSource(),
                nativeLanguage,
                learningLanguage);
        final Runnable notShowCategoriesRunnable = new Runnable() {
            @Override
            public void run() {
                prepareDatabase();
            }
        };

        // Accepting the offer tries to create the template categories, while declining runs
        // prepareDatabase directly. Without predefined categories the user is not asked at all.
        if (predefinedCategoriesExists)
            PredefinedCategoriesHelper.askAboutPredefinedCategoriesLoading(this,
                    () -> tryToCreateTemplateDatabase(nativeLanguage, learningLanguage),
                    () -> notShowCategoriesRunnable.run(),
                    getLocalizer(),
                    getMainApplication().getProvider().getInfrastructure().getManagers().getAgreementManager());
        else
            notShowCategoriesRunnable.run();
    }

    /**
     * Must run after assignControls, because it needs the ad container and the three empty-state
     * buttons. The banner is only constructed here; it is shown later by showAdBanner.
     */
    private void adjustControls() {
        _bannerAdView = new BannerAdView(getAdsService().getAdId(AdsIdType.MainWindowBanner), this, _adBannerViewContainer, getLog(), null);
        // Each empty-state button caption is a symbol prefix followed by the localized text, set
        // in code rather than in the layout.
        buttonFirstCategoryCreation.setText("＋  " + getLocalizer().getString(R.string.empty_categories_add_button));
        buttonPredefinedCategoriesLoading.setText("\uD83D\uDCDA  " + getLocalizer().getString(R.string.empty_categories_load_predefined_categories_button));
        buttonImportCategory.setText("⬇\uFE0F  " + getLocalizer().getString(R.string.empty_categories_import_button));
    }

    /**
     * Looks up views in the action_nav_drawer layout set by onCreate. Later methods assume every
     * field assigned here is non-null.
     */
    private void assignControls() {
        mainLayout = findViewById(R.id.layoutMain);
        emptyDatabaseLayout = findViewById(R.id.layoutEmptyDatabase);
        mainListView = findViewById(R.id.basesListView);
        mWordSearchLoading = findViewById(R.id.progress_bar_word_loading);

        buttonFirstCategoryCreation = findViewById(R.id.button_add_category);
        buttonPredefinedCategoriesLoading = findViewById(R.id.button_load_predefined_categories);
        buttonImportCategory = findViewById(R.id.button_import_category);

        _adBannerViewContainer = findViewById(R.id.ad_banner_view_container);
    }

    private void assignListeners() {
        // Any change of scroll state hides the soft keyboard while a search field exists, which
        // also moves focus back to the list through the hideKeyboard override.
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                if (searchEditText != null)
                    hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The empty-state buttons are routed to the view model, which decides how to add, load or
        // import categories.
        buttonFirstCategoryCreation.setOnClickListener(v -> _viewModel.onAddNewUserCategory());
        buttonPredefinedCategoriesLoading.setOnClickListener(v -> _viewModel.onAddPredefinedCategories());
        buttonImportCategory.setOnClickListener(v -> _viewModel.onStartImportPressed());

        // Back press leaves the words mode first, otherwise it is passed on
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // In words mode, back first returns to categories mode instead of leaving the
                // screen.
                if (mode == MODE.WORDS) {
                    changeMode(MODE.CATEGORIES);

                } else {
                    // The callback disables itself before re-dispatching, so the dispatcher skips
                    // it and reaches the next callback or the default behaviour instead of looping
                    // back here. It is re-enabled so the next back press is handled again.
                    this.setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    this.setEnabled(true);
                }
            }
        });
    }

    /**
     * Stops the pulsing hint and marks it displayed, so checkForPlayButtonHint will not restart
     * it. The first time through it also hides the hint image in every visible category row, not
     * only the animated one.
     */
    private void cancelPlayButtonAnimation() {
        if (_firstPlayClickingHint != null) {
            _firstPlayClickingHint.cancel();
            _firstPlayClickingHint = null;
        }

        if (_imageViewFirstPlayClickingHint != null) {
            _imageViewFirstPlayClickingHint.setVisibility(View.GONE);
            _imageViewFirstPlayClickingHint = null;
        }

        // The flag is set before the row sweep, so later calls skip the sweep and only stop the
        // animation.
        if (!getHintManager().isDisplayed(HintManager.Types.FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED)) {
            getHintManager().setDisplayed(HintManager.Types.FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED, true);

            if (mode.equals(MODE.CATEGORIES)) {
                if (mainListView != null) {
                    for (int i = 0; i < mainListView.getChildCount(); i++) {
                        View listItem = mainListView.getChildAt(i);
                        if (listItem != null) {
                            ImageView hintImageView = listItem.findViewById(R.id.imageview_hint);
                            if (hintImageView != null)
                                hintImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Restores the last saved list mode, defaulting to categories. It writes the id back so the
     * preference always exists, then applies the mode through changeMode.
     */
    private void careAboutMode() {
        PreferenceParams params = getPreferences();
        final int id = params.getParam(PreferenceParams.Types.CURRENT_MAIN_ACTIVITY_MODE, MODE.CATEGORIES.getId());
        params.setParam(PreferenceParams.Types.CURRENT_MAIN_ACTIVITY_MODE, id);
        changeMode(MODE.getModeById(id));
    }

    /**
     * Opens the notified record only if both its category and the record still exist. The pending
     * ids and the stored extra are cleared whether or not navigation happens, so a notification
     * for deleted data is simply dropped.
     */
    private void checkAfterNotificationPress() {
        if (_incomingNotificationRecordId != null) {
            IBase category = getEntireDataseBase().getBaseById(_incomingNotificationParentCategoryId);
            if (category != null)
                if (category.getRecordById(_incomingNotificationRecordId, false) != null)
                    runCategoryNavigationAfterNotificationPress(_incomingNotificationParentCategoryId, _incomingNotificationRecordId);
        }
        _incomingNotificationRecordId = null;
        _incomingNotificationParentCategoryId = null;
        _intentExtrasContainer.remove(IntentExtras.NOTIFICATION);
    }

    /**
     * Reads a purchase request from a returned intent. The NEED_TO_BUY extra must equal the
     * PRO_VERSION name; SKU_TO_BUY then selects the product by name, and PREMIUM_VERSION_2021 is
     * used when it is absent. A true result makes onActivityResult stop processing that result.
     */
    private boolean checkForBuyingSign(Intent data) {
        if (data != null) {
            String buy = data.getStringExtra(ActivityHelper.ActivityCommonResultCode.NEED_TO_BUY.name());
            if (AppUtilsKt.isNotEmptyString(buy))
                if (buy.equals(ActivityHelper.ActivityCommonOutValue.PRO_VERSION.name())) {
                    String skuToBuy = data.getStringExtra(ActivityHelper.ActivityCommonResultCode.SKU_TO_BUY.name());
                    runPurchaseFlow(skuToBuy != null ? GooglePlayBilling.SkuProductId.Companion.getSkuByName(skuToBuy) : GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021);
                    return true;
                }
        }
        return false;
    }

    /**
     * Shows the long-press hint at most once. Each call bumps the LONG_PRESS_ACTION counter, and
     * the dialog appears only on the call that makes the counter count as displayed; the
     * preference set then blocks every later attempt. It returns true only when the dialog was
     * shown, so callers skip their other prompts.
     */
    private boolean checkForFirstLearnedCategory() {
        PreferenceParams params = getPreferences();
        if (!params.getParam(PreferenceParams.Types.FIRST_CATEGORY_HINT_WAS_SHOWED, false))
            if (!getHintManager().isDisplayed(HintManager.Types.LONG_PRESS_ACTION)) {
                getHintManager().setDisplayedCounter(HintManager.Types.LONG_PRESS_ACTION);
                if (getHintManager().isDisplayed(HintManager.Types.LONG_PRESS_ACTION)) {
                    params.setParam(PreferenceParams.Types.FIRST_CATEGORY_HINT_WAS_SHOWED, true);
                    ActivityHelper.showLongPressDialog(this);
                    return true;
                }

            }

        return false;
    }

    /**
     * Runs two independent checks after each list refresh. If the PLAY_BUTTON hint has been shown
     * but no category was tapped yet, it pulses the hint image on the first visible row. If
     * neither hint has run and the first visible category has content, it points the PLAY_BUTTON
     * hint at that row's progress control. Row lookups are posted so they run after the list lays
     * out its children.
     */
    private void checkForPlayButtonHint() {
        try {
            if (getHintManager().isDisplayed(HintManager.Types.PLAY_BUTTON) && !getHintManager().isDisplayed(HintManager.Types.FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED))
                mainListView.post(() -> {
                    // Child 0 is the first row currently laid out, which is not necessarily
                    // adapter position 0 when the list is scrolled.
                    View firstItem = mainListView.getChildAt(0);
                    if (firstItem != null) {
                        _imageViewFirstPlayClickingHint = firstItem.findViewById(R.id.imageview_hint);
                        if (_imageViewFirstPlayClickingHint != null) {
                            _imageViewFirstPlayClickingHint.setVisibility(View.VISIBLE);

                            runPlayButtonAnimation();
                        }
                    }
                });

            // The play-button hint needs a non-empty adapter and must not have been shown, and the
            // first-category hint preference must still be false.
            if (!getPreferences().getParam(PreferenceParams.Types.FIRST_CATEGORY_HINT_WAS_SHOWED, false) && !getHintManager().isDisplayed(HintManager.Types.PLAY_BUTTON) && getBasesAdapter() != null && getBasesAdapter().getCount() > 0) {
                int position = mainListView.getFirstVisiblePosition();
                IBase firstCategory = getBasesAdapter().getItem(position);
                if ((firstCategory != null) && (firstCategory.isNotEmpty(true)))
                    mainListView.post(() -> {
                        // Recomputing the first visible position inside the post maps the adapter
                        // position to a child index at run time. For example, position 5 with
                        // first visible position 5 gives child 0; if the row has scrolled out,
                        // getChildAt returns null and nothing happens.
                        View firstItem = mainListView.getChildAt(position - mainListView.getFirstVisiblePosition());
                        if (firstItem != null) {
                            View playButton = firstItem.findViewById(R.id.progressbar_classic);
                            if (playButton != null)
                                getHintManager().checkHint(HintManager.Types.PLAY_BUTTON, this, playButton);
                        }
                    });
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, because this runs on every updateListAdapter
            // call.
            Logger.logError("checkForPlayButtonHint", e);
        }
    }

    /**
     * In categories mode it tries the dictionary-mode hint first and then the language-direction
     * hint, stopping at the first that shows. Words mode never shows either. The result tells
     * onActivityResult whether to skip the view model's extra interaction.
     */
    private boolean checkOtherHints() {
        if (mode == MODE.CATEGORIES) {
            boolean wasHint = getHintManager().checkHint(HintManager.Types.DICTIONARY_MODE, this, imageViewEnterToWordsMode);
            if (!wasHint)
                wasHint = getHintManager().checkHint(HintManager.Types.CHANGE_LANGUAGE_IN_CATEGORY_MODE, this, langsView.getComponent(LanguageNavigationView.Component.DIRECTION_BUTTON));

            return wasHint;
        }
        return false;
    }

    /**
     * Asks the runner to check the player only while the screen is interactive, so a resume with
     * the screen off does not trigger the check.
     */
    private void checkPlayerService() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager.isInteractive())
            getPlayerServiceRunner().checkPlayerService();
    }

    private void createAdapters() {
        createCategoryAdapter();
    }

    /**
     * Chooses extended or simple category rows from the visualization settings and hands both list
     * adapters to init, with a new record adapter each time. Failures are logged instead of
     * thrown.
     */
    private void createCategoryAdapter() {
        try {
            SectionedCategoryAdapter adapter = getVisualizationSettings().getCategorySettings().getExtendedViewItem() ?
                    new SectionedExtendedCategoryAdapter(getSupportLanguageOperationActivity(), this::handleSectionFolded, this::handleCategoryItemClick) :
                    new SectionedSimpleCategoryAdapter(getSupportLanguageOperationActivity(), this::handleSectionFolded, this::handleCategoryItemClick);
            init(adapter, new DictionaryRecordAdapter(this, this));

        } catch (Exception e) {
            Logger.logError("MainActivity::createCategoryAdapter", e);
        }
    }

    /**
     * A tap opens the play menu only when nothing is selected; during a selection the tap belongs
     * to multi-choice mode. The very first tap shows the spaced repetition hint. Later, a tap on a
     * category with words due today shows the due-words hint once. Each hint is given the play
     * task instead of it running immediately.
     */
    private void handleCategoryItemClick(SectionedCategoryAdapter sca, int position) {
        if (sca.getSelectedCount() == 0) {
            IBase category = sca.getItem(position);
            Runnable playTask = () -> showPlayMenu(category);

            // Any category tap ends the first-play pulse and retires that hint for good.
            cancelPlayButtonAnimation();
            if (!getHintManager().isDisplayed(HintManager.Types.SPACED_REPETITION_FIRST_TIME_HINT)) {
                getHintManager().setDisplayed(HintManager.Types.SPACED_REPETITION_FIRST_TIME_HINT, true);
                ActivityHelper.showSpacedRepetitionHint(this, playTask);
            } else {
                // The due count is taken for the current date, and the due-words hint is
                // considered only when it is positive.
                int count = category.getNumberOfWordForRepeating(AppUtilsKt.currentDate());
                if (count > 0 && !getHintManager().isDisplayed(HintManager.Types.SPACED_REPETITION_WORDS_NUMBER_HINT)) {
                    getHintManager().setDisplayed(HintManager.Types.SPACED_REPETITION_WORDS_NUMBER_HINT, true);
                    ActivityHelper.showSpacedRepetitionRepeatedWordsHint(this, playTask);
                } else
                    playTask.run();
            }
        }
    }

    /**
     * Shares the exported file as a generic binary stream through a chooser, with the subject set
     * to the given name and a localized message as the text.
     */
    private void createShareFileIntent(Uri contentUri, String fileName) {
        Intent mShareFileIntent = new Intent(Intent.ACTION_SEND);

        mShareFileIntent.setType("application/octet-stream");
        mShareFileIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        mShareFileIntent.putExtra(Intent.EXTRA_TEXT, getLocalizer().getString(R.string.dialog_send_categories_to_friend));
        mShareFileIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        mShareFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(mShareFileIntent,
                getLocalizer().getString(R.string.menu_item_send));

        // Provide read access
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every package that resolves the chooser intent gets read and write grants to the content
        // URI, in addition to the read flag on the inner intent.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The request code lets onActivityResult clear the category selection when the share flow
        // returns.
        startActivityForResult(chooserIntent, ActivityRequestCodes.SEND_CATEGORIES_TO_FRIEND_ACTIVITY_REQUEST_CODE);
    }

    /**
     * No banner is shown until the intro has been seen. After that the ads service decides, and a
     * negative answer hides the container.
     */
    private void decideShowAdBanner() {
        if (getHintManager().isDisplayed(HintManager.Types.INTRO_WAS_SHOWED)) {
            if (getAdsService().shouldWeShowAds()) {
                prepareAndShowAdBanner();
            } else {
                if (_adBannerViewContainer != null)
                    _adBannerViewContainer.setVisibility(View.GONE);
            }
        } else {
            if (_adBannerViewContainer != null)
                _adBannerViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Deletion of categories only applies in categories mode, using the adapter's current
     * selection.
     */
    private void deleteCategories() {
        if (mode == MODE.CATEGORIES)
            deleteCategories(getBasesAdapter().getSelectedCategories());
    }

    /**
     * Empty lists are ignored. Otherwise the view model takes over, including any confirmation.
     */
    private void deleteCategories(final List<IBase> listOfBases) {
        if (!listOfBases.isEmpty())
            _viewModel.onDeleteCategoriesPressed(listOfBases);
    }

    /**
     * Only in words mode, and only with at least one selected record, are the records handed to
     * the view model for deletion.
     */
    private void deleteRecords() {
        if (mode == MODE.WORDS) {
            List<IRecord> listOfRecords = getRecordsAdapter().getSelectedRecords();
            if (!listOfRecords.isEmpty()) {
                _viewModel.onDeleteRandomRecordsPressed(listOfRecords);
            }
        }
    }

    private ProgressDialog getAdsLoadingProgressDialog() {
        if (_adsLoadingProgressDialog == null)
            _adsLoadingProgressDialog = new ProgressDialog(this);
        return _adsLoadingProgressDialog;
    }

    /**
     * Looked up through the application provider on each call. onCreate also stores the same
     * service in _adsService, which prepareAndShowAdBanner uses.
     */
    private AdsService getAdsService() {
        return getMainApplication().getProvider().getServices().getAdsService();
    }

    private DefaultCategoryCoordinator getDefaultCategoryManager() {
        return getMainApplication().getProvider().getData().getCoordinators().getDefaultCategoriesCoordinator();
    }

    /**
     * The factory builds each dialog with a caption chosen by transfer type and a fixed warning
     * not to close the app.
     */
    private ExtendedProgressDialogs<DataTransferType> getExtendedProgressDialogs() {
        if (_extendedProgressDialogs == null)
            _extendedProgressDialogs = new ExtendedProgressDialogs<DataTransferType>() {
                @Override
                public ExtendedProgressDialog create(DataTransferType type) {
                    // Every current DataTransferType has its own case; this initial caption is
                    // what a type without a case would get.
                    int captionResId = R.string.progressdialog_update_words;
                    switch (type) {
                        case MOVE_CATEGORIES:
                            captionResId = R.string.progress_dialog_move_words;
                            break;
                        case COPY_CATEGORIES:
                            captionResId = R.string.progress_dialog_copy_words;
                            break;
                        case MERGE_CATEGORIES:
                            captionResId = R.string.progress_dialog_merge_words;
                            break;
                        case DELETE_CATEGORIES:
                        case DELETE_RANDOM_RECORDS:
                            captionResId = R.string.progressdialog_deleting_bases;
                            break;
                        case AUTO_BACKUP:
                            captionResId = R.string.progressdialog_auto_backing_up_data;
                            break;
                    }
                    return new ExtendedProgressDialog(_self, getLocalizer().getString(captionResId), getLocalizer().getString(R.string.dialog_progress_warning_not_close_the_app));
                }
            };

        return _extendedProgressDialogs;
    }

    /**
     * Builds the drawer on first use and runs its onInit once. initDrawer, onPostCreate,
     * configuration changes, menu selection, synchronization updates and onDestroy all go through
     * this getter, so whichever comes first creates the drawer.
     */
    private MainActivityDrawer getMainActivityDrawer() {
        if (_mainActivityDrawer == null) {
            _mainActivityDrawer = new MainActivityDrawer(this, _viewModel, getLog());
            _mainActivityDrawer.onInit();
        }
        return _mainActivityDrawer;
    }

    /**
     * Created on first use from the application's dependencies; prepareDatabase calls check on it
     * after setup.
     */
    private NewVersionCheckerService getNewVersionCheckerService() {
        if (_newVersionCheckerService == null)
            _newVersionCheckerService = new NewVersionCheckerService(this, ((MainApplication) getApplicationContext()).getDependencies());
        return _newVersionCheckerService;
    }

    /**
     * Created on first use from the application's dependencies, and shared by the lifecycle calls
     * that forward to it.
     */
    private MainActivityObservers getObserver() {
        if (_activityObservers == null)
            _activityObservers = new MainActivityObservers(this, ((MainApplication) getApplicationContext()).getDependencies());

        return _activityObservers;
    }

    /**
     * A missing query parameter becomes an empty string, so handleIntentForDeepLink can test
     * values with isEmpty instead of null checks.
     */
    private String getParam(Uri deeplink, String key) {
        String result = deeplink.getQueryParameter(key);
        return (result != null) ? result : "";
    }

    /**
     * Created lazily over the current entire database. Its listener opens the player either for a
     * top category or for a sub-category inside a top category.
     */
    private PlayerActivityRunner getPlayerServiceRunner() {
        if (_playerServiceRunner == null)
            _playerServiceRunner = new PlayerActivityRunner(this, getEntireDataseBase(), new PlayerActivityRunner.Listener() {
                @Override
                public void onTopCategoryPlay(int topCategoryId) {
                    PlayerActivityHelper.INSTANCE.runPlayerActivityWhilePlayerRunning(_self, topCategoryId);
                }

                @Override
                public void onSubCategoryPlay(int topCategoryId, int categoryId) {
                    PlayerActivityHelper.INSTANCE.runPlayerActivityForSubCategory(_self, topCategoryId, categoryId);
                }
            });

        return _playerServiceRunner;
    }

    /**
     * Each DataTransferType gets its own error dialog, built by MainActivity$2.
     */
    private PopupStatusDialogs<DataTransferType> getPopupStatusDialogs() {
        // Created on first use. onStop hides all of its dialogs, and
        // showDataTransferringErrorDialog shows one per type.
        if (_popupStatusDialogs == null)
            _popupStatusDialogs = new MainActivity$2(this, this);

        return _popupStatusDialogs;
    }

    /**
     * Package-level static accessors let other classes in this package reach private state and
     * actions of a given activity instance without making them public.
     */
    static MainViewModel getViewModel(MainActivity activity) {
        return activity._viewModel;
    }

    static void invokeDeleteCategoriesSelected(MainActivity activity) { activity.deleteCategories(); }
    static void invokeResetStatistics(MainActivity activity) { activity.resetStatistics(); }
    static List<IBase> getCategoriesForExport(MainActivity activity) { return activity.readyForExportCategoryList; }
    static void invokeStartHidingCategories(MainActivity activity, ActionMode mode, boolean hide) { activity.startHidingCategories(mode, hide); }
    static void invokeSelectAllCategories(MainActivity activity) { activity.selectAllCategories(); }
    static void invokeSendCategoriesToFriend(MainActivity activity) { activity.sendCategoriesToFriend(); }
    static void invokeShowCategorySelectionOverflowMenu(MainActivity activity, ActionMode mode) { activity.showCategorySelectionOverflowMenu(mode); }
    static ActionMode getActionMode(MainActivity activity) { return activity.actionMode; }
    static void setActionMode(MainActivity activity, ActionMode mode) { activity.actionMode = mode; }
    static void invokeUpdateCategoryListWithNewAdapter(MainActivity activity) { activity.updateCategoryListWithNewAdapter(); }
    public static void invokeMergeAtLeastTwoItemsResult(SyladexPopupDialog.DialogResult result) { }

    /**
     * Created on first use, shown by showProgressDialog, and dismissed by hideProgressDialog and
     * onStop.
     */
    private ProgressDialog getProgressDialog() {
        if (_progressDialog == null)
            _progressDialog = new ProgressDialog(this);
        return _progressDialog;
    }

    private RemoteConfigProvider getRemoteConfig() {
        return getMainApplication().getProvider().getInfrastructure().getConfigurations().getRemoteConfig();
    }

    private ReviewUsCoordinator getReviewUsHelper() {
        return getMainApplication().getProvider().getData().getCoordinators().getReviewUsCoordinator();
    }

    /**
     * Built once from preferences; every settings read and write in this class goes through this
     * getter.
     */
    private VisualizationSettings getVisualizationSettings() {
        if (visualizationSettings == null) {
            visualizationSettings = new VisualizationSettings(getPreferences());
        }
        return visualizationSettings;
    }

    /**
     * Dispatches items picked from the category selection overflow. Export and send go through
     * findCategoryForExport, so they run only with a selection. Copy, move and merge refresh the
     * list and pass it to the view model even when it is empty.
     */
    private void handleCategoriesOverflowItemClicked(ActionMode mode, int item) {
        if (item == R.id.base_export_menu_item) {
            // Choosing export also records that the user has discovered the export item.
            getPreferences().setParam(PreferenceParams.Types.EXPORT_CATEGORIES_ITEM_WAS_DISCOVERED, true);
            findCategoryForExport(() -> {
                _viewModel.onStartExport(readyForExportCategoryList);
            });

        } else if (item == R.id.send_categories_to_friend_menu_item) {
            findCategoryForExport(() -> sendCategoriesToFriend());
        } else if (item == R.id.base_delete_menu_item) {
            deleteCategories();
        } else if (item == R.id.base_reset_statistic_menu_item) {
            resetStatistics();
        } else if (item == R.id.menu_item_copy_categories) {
            findCategoriesReadyForExport();
            _viewModel.onCopyCategoriesPressed(readyForExportCategoryList);
        } else if (item == R.id.menu_item_move_categories) {
            findCategoriesReadyForExport();
            _viewModel.onMoveCategoriesPressed(readyForExportCategoryList);
        } else if (item == R.id.menu_item_merge_categories) {
            findCategoriesReadyForExport();
            _viewModel.onMergeCategoriesPressed(readyForExportCategoryList);
        } else if (item == R.id.menu_item_show_category) {
            startHidingCategories(mode, false);
        } else if (item == R.id.menu_item_hide_category) {
            startHidingCategories(mode, true);
        } else if (item == R.id.menu_item_select_all) {
            selectAllCategories();
        }
    }

    /**
     * A deep link takes precedence. Otherwise only the first matching extra among shared text,
     * player category and notification is handled, and the handled extra is removed from the
     * intent so the same intent object does not deliver it again.
     */
    private void handleIntent(Intent intent) {
        if (!handleIntentForDeepLink(intent)) {
            if (intent != null)
                if (intent.getExtras() != null) {
                    if (intent.hasExtra(Intent.EXTRA_PROCESS_TEXT)) {
                        CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                        if (charSequence != null)
                            if (charSequence.length() > 0 && _intentExtrasContainer.allowProcessText(charSequence.toString())) {
                                _incomingString = charSequence.toString();
                                _intentExtrasContainer.processTextApplied(_incomingString);
                            }
                        intent.removeExtra(Intent.EXTRA_PROCESS_TEXT);

                    } else if (intent.hasExtra(INCOME_PLAYER_CATEGORY_ID)) {
                        // The id arrives as a long extra and is narrowed to int. -1, the default
                        // for a missing value, clears any pending player request and its stored
                        // extra.
                        int categoryId = (int) intent.getLongExtra(INCOME_PLAYER_CATEGORY_ID, -1);
                        if (categoryId != -1) {
                            if (_intentExtrasContainer.allowIncomePlayer(categoryId)) {
                                _incomingCategoryId = categoryId;
                                _intentExtrasContainer.incomePlayerApplied(_incomingCategoryId);
                            }
                        } else {
                            _incomingCategoryId = null;
                            _intentExtrasContainer.remove(IntentExtras.INCOME_PLAYER);
                        }

                        intent.removeExtra(INCOME_PLAYER_CATEGORY_ID);

                    } else if (intent.hasExtra(NOTIFICATION_RECORD_ID)) {
                        int recordId = intent.getIntExtra(NOTIFICATION_RECORD_ID, -1);
                        int parentCategoryId = intent.getIntExtra(NOTIFICATION_PARENT_CATEGORY_ID, -1);

                        // Both ids must be present. A notification missing either one clears any
                        // pending notification instead.
                        if (recordId != -1 && parentCategoryId != -1) {
                            if (_intentExtrasContainer.allowNotification(parentCategoryId, recordId)) {
                                _incomingNotificationRecordId = recordId;
                                _incomingNotificationParentCategoryId = parentCategoryId;
                                _intentExtrasContainer.notificationApplied(_incomingNotificationParentCategoryId, _incomingNotificationRecordId);
                            }
                        } else {
                            _incomingNotificationRecordId = null;
                            _incomingNotificationParentCategoryId = null;
                            _intentExtrasContainer.remove(IntentExtras.NOTIFICATION);
                        }

                        intent.removeExtra(NOTIFICATION_RECORD_ID);
                        intent.removeExtra(NOTIFICATION_PARENT_CATEGORY_ID);
                    }
                }
        }
    }

    /**
     * Handles the Google Sheets import callback scheme. A cancel host is consumed with no action,
     * and a success host starts an import when it carries both an id and an email. Anything else,
     * including success with a missing value, returns false so the extras are checked.
     */
    private boolean handleIntentForDeepLink(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                if ("syladex_flashcards_google_import".equals(scheme)) {
                    String host = data.getHost();
                    if ("cancel".equals(host)) {
                        return true;
                    } else if ("success".equals(host)) {
                        String spreadSheetID = getParam(data, "id");
                        String mimeType = getParam(data, "mimeType");
                        String linker = getParam(data, "email");
                        String fileTitle = getParam(data, "name");
                        if (!spreadSheetID.isEmpty() && !linker.isEmpty()) {
                            _viewModel.onPerformGoogleSheetImport(spreadSheetID, mimeType, linker, fileTitle);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets each category to hidden or normal status and saves it in a background job with a
     * progress caption. Afterwards it clears the selection, refreshes the list and hides the
     * keyboard. Empty lists do nothing.
     */
    private void hideCategories(ActionMode mode, boolean hide, List<IBase> list) {
        if (!list.isEmpty()) {
            AsyncJobMaker jobMaker = new AsyncJobMaker(new AsyncJobMaker.ICallback() {
                @Override
                public void onAfterJob(Boolean success) {
                    clearSelectedItems();
                    updateListAdapter();
                    hideKeyboard();
                }

                @Override
                public void onJob() {
                    for (IBase base : list) {
                        base.setExtraStatus(hide ? IBase.ExtraStatus.HIDED : IBase.ExtraStatus.NORMAL);
                        base.save();
                    }
                }
            },
                    this, getLocalizer(),
                    R.string.progressdialog_update_words);
            jobMaker.execute();
        }
    }

    /**
     * Installs the toolbar as the support action bar and then creates and initialises the drawer
     * through getMainActivityDrawer, so the drawer finds the toolbar in place.
     */
    private void initDrawer() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        MainActivityDrawer mainActivityDrawer = getMainActivityDrawer();

        ActionBar actionbar = getSupportActionBar();

        // The home-as-up control is enabled and the bar shown only when the support action bar
        // exists.
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.show();
        }
    }

    /**
     * Only a click on section 1 with a header persists its folded state, stored as the
     * hidden-section fold flag. Folds of other sections are not saved.
     */
    private void handleSectionFolded(SectionedAdapter adapter, SectionedAdapter.ItemData clickedItem) {
        if (clickedItem != null && clickedItem.sectionId == 1 && clickedItem.headerInfo != null) {
            getVisualizationSettings().getCategorySettings().setFoldHiddenSection(clickedItem.headerInfo.mFolded);
        }
    }

    /**
     * Unknown category ids are ignored.
     */
    private void makeCategoryDefault(LanguageType nativeLanguage, LanguageType learningLanguage, int baseId) {
        // The category must exist in the entire database before it is registered as the default
        // for the pair.
        IBase base = getEntireDataseBase().getBaseById(baseId);
        if (base != null)
            getDefaultCategoryManager().addDefaultCategory(nativeLanguage, learningLanguage, base);
    }

    /**
     * Both language ids must be non-negative before first-run setup continues. Otherwise the
     * result is ignored and nothing is saved.
     */
    private void onIntroActivityResult(Intent data) {
        int nativeLanguageId = data.getIntExtra(ActivityHelper.ActivityCommonResultCode.NATIVE_LANGUAGE_ID.name(), -1);
        int selectedLanguageId = data.getIntExtra(ActivityHelper.ActivityCommonResultCode.LEARNING_LANGUAGE_ID.name(), -1);
        if (nativeLanguageId > -1 && selectedLanguageId > -1)
            addTemplateDatabaseAtFirstRun(LanguageType.fromId(nativeLanguageId), LanguageType.fromId(selectedLanguageId));
    }

    /**
     * When consent already allows ad requests, ads are prepared and the banner is shown as soon as
     * preparation completes. Otherwise the consent step is registered with the notification
     * checker, and its callback shows the banner only if requests are allowed afterwards.
     */
    private void prepareAndShowAdBanner() {
        AdsConsentManager adsConsentManager = _adsService.getConsentManager();
        if (adsConsentManager.getCanRequestAds())
            _adsService.prepareForAdsShowing(() -> {
                showAdBanner();
                // The Kotlin callback has to return Unit, hence Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        else {
            _sensitiveNotificationChecker.registerAdsConsent(adsConsentManager, () -> {
                getLog().error("===> AdsConsentManager::gatherConsent");
                if (adsConsentManager.getCanRequestAds()) {
                    getLog().error("===> AdsConsentManager::getCanRequestAds == true");
                    _adsService.prepareForAdsShowing(() -> {
                        getLog().error("===> AdsConsentManager::prepareAds");
                        showAdBanner();
                        return Unit.INSTANCE;
                    });
                }
            });
        }
    }

    /**
     * Resets the statistics of the categories currently selected in the category adapter.
     */
    private void resetStatistics() {
        resetStatistics(getBasesAdapter().getSelectedCategories());
    }

    /**
     * Asks for confirmation with a plural message sized by the list, so 3 categories select the
     * plural form for 3 and insert that count. On yes, each category's statistics are reset in a
     * background job, then the selection is cleared and the activity refreshed. An empty list
     * shows nothing.
     */
    private void resetStatistics(final List<IBase> list) {
        if (!list.isEmpty()) {

            SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
            builder.title(getLocalizer().getString(R.string.dialog_caption_resetstatistic))
                    .content(getLocalizer().getQuantityString(R.plurals.dialog_message_resetstatistic,
                            list.size(),
                            list.size()))
                    .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                    .severity(SeverityType.NORMAL)
                    .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
                    .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                    .onPositive((result) -> {
                        AsyncJobMaker jobMaker = new AsyncJobMaker(new AsyncJobMaker.ICallback() {
                            @Override
                            public void onAfterJob(Boolean success) {
                                clearSelectedItems();
                                updateActivity();
                            }

                            @Override
                            public void onJob() {
                                for (IBase base : list) {
                                    base.resetStatistic(true);
                                }
                            }
                        },
                                this, getLocalizer(),
                                R.string.progressdialog_reseting_statistic);
                        jobMaker.execute();
                    })
                    .show();
        }
    }

    /**
     * Uses the category edit request code, so returning from this screen goes through the same
     * rate-us and hint checks in onActivityResult.
     */
    private void runCategoryNavigationAfterNotificationPress(final int categoryId, final int recordId) {
        Intent navigationIntent = new Intent(this, CategoryNavigationActivity.class);
        navigationIntent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.BASE_ID.name(), categoryId);
        navigationIntent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.AFTER_NOTIFICATION_PRESS_RECORD_ID.name(), recordId);
        startActivityForResult(navigationIntent, ActivityRequestCodes.CATEGORY_EDIT_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Scales the hint image between full size and 80% on both axes, reversing every 200 ms with no
     * repeat limit until cancelPlayButtonAnimation cancels the set. A running set is cancelled
     * first, so two animations never drive the same view.
     */
    private void runPlayButtonAnimation() {
        ValueAnimator scaleX = ObjectAnimator.ofFloat(_imageViewFirstPlayClickingHint, "scaleX", 1f, 0.8f);
        ValueAnimator scaleY = ObjectAnimator.ofFloat(_imageViewFirstPlayClickingHint, "scaleY", 1f, 0.8f);

        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);

        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        if (_firstPlayClickingHint != null)
            _firstPlayClickingHint.cancel();
        _firstPlayClickingHint = new AnimatorSet();
        _firstPlayClickingHint.play(scaleX).with(scaleY);
        _firstPlayClickingHint.setDuration(200);
        _firstPlayClickingHint.start();
    }

    /**
     * Opens the word editor in create mode for the given category. Pending shared text becomes the
     * default word and is cleared here, so it is used once.
     */
    private void runRecordCreate(final int id) {
        Intent intent = new Intent(this, WordEditActivity.class);
        WordEditActivity.DIALOG_MODE mode = WordEditActivity.DIALOG_MODE.CREATE;

        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.CATEGORY_ID.name(), id);
        if (AppUtilsKt.isNotEmptyString(_incomingString)) {
            intent.putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), mode.getId());
            intent.putExtra(WordEditActivity.ACTIVITY_PARAM.DEFAULT_WORD.name(), _incomingString);
            _incomingString = null;
        } else
            intent.putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), mode.getId());

        startActivityForResult(intent, ActivityRequestCodes.RECORD_EDIT_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Opens the word editor to edit an existing record from the dictionary view. The result
     * returns with the record edit request code, which onActivityResult uses to refresh the words
     * list.
     */
    private void runRecordEdit(final int baseId, final Integer id) {
        Intent intent = new Intent(this, WordEditActivity.class);
        WordEditActivity.DIALOG_MODE mode = WordEditActivity.DIALOG_MODE.EDIT_FROM_DICTIONARY;

        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.CATEGORY_ID.name(), baseId);
        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.RECORD_ID.name(), id);
        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), mode.getId());

        startActivityForResult(intent, ActivityRequestCodes.RECORD_EDIT_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Checks every row that holds a category. In modal multiple-choice mode, setItemChecked calls
     * onItemCheckedStateChanged, which updates the adapter's selection and the action mode title.
     */
    private void selectAllCategories() {
        IBase item;
        for (int i = 0; i < mainListView.getCount(); i++) {
            item = getBasesAdapter().getItem(i);
            if (item != null)
                mainListView.setItemChecked(i, true);
        }
    }

    /**
     * Exports categories to an .lxf file in the cache directory and shares it. Any failure,
     * including an export result other than DONE, is logged and shown as an error toast.
     */
    private void sendCategoriesToFriend() {
        try {
            String fileName = "categories.lxf", temp;
            // The file name comes from the list as it stands before findCategoriesReadyForExport
            // refreshes it below. A first category named Animals gives Animals.lxf, and an empty
            // list gives categories.lxf.
            if (!AppUtilsKt.isEmptyCollection(readyForExportCategoryList)) {
                temp = readyForExportCategoryList.get(0).getName(IndexType.FIRST.getType(langDirection));
                fileName = temp + ".lxf";
            } else
                temp = "categories.lxf";

            tempAttachFile = new File(getCacheDir(), fileName);

            // A leftover file with the same name is deleted first, so the export writes into a new
            // empty file.
            if (tempAttachFile.exists())
                tempAttachFile.delete();

            tempAttachFile.createNewFile();

            LXFExporter exporter = new LXFExporter(
                    getDependencies().getInfrastructure().getHelpers().getStreamHelper());

            // The ready list is rebuilt from the current selection right before it is handed to
            // the exporter.
            findCategoriesReadyForExport();

            exporter.setEntireDatabase(getDatabase().getEntireDataBase());
            exporter.setBases(readyForExportCategoryList);

            if (exporter.export(DocumentFile.fromFile(tempAttachFile)) != IExporter.Result.DONE)
                throw new Exception("Cannot export categories to file");

            Uri attachedUri;
            // From API 24 on, file URIs cannot be handed to other apps, so a FileProvider content
            // URI is used; its authority must match the provider declared for the app.
            if (Build.VERSION.SDK_INT >= 24) {
                attachedUri = FileProvider.getUriForFile(this, "com.syladex.fc.provider", tempAttachFile);
            } else {
                attachedUri = Uri.fromFile(tempAttachFile);
            }
            createShareFileIntent(attachedUri, temp);

        } catch (Exception e) {
            Logger.logError("MainActivity::sendCategoriesToFriend", e);
            SyladexToast.INSTANCE.makeText(_self, getLocalizer().getString(R.string.dialog_error_text), Toast.LENGTH_SHORT, SeverityType.ERROR).show();
        }
    }

    /**
     * Shows the container and the banner. Either step is skipped while its view does not exist.
     */
    private void showAdBanner() {
        if (_adBannerViewContainer != null)
            _adBannerViewContainer.setVisibility(View.VISIBLE);
        if (_bannerAdView != null)
            _bannerAdView.show();
    }

    /**
     * Anchors the popup to the overflow action item and disables merging for users without
     * premium. A picked item first invalidates the action mode so its menu is prepared again, then
     * is dispatched with the mode.
     */
    private void showCategorySelectionOverflowMenu(ActionMode mode) {
        View menuItemView = MenuHelper.findActionItemView(getWindow().getDecorView(), R.id.action_settings_item);
        float popupWidth = AppUtilsKt.getResourceValue(this, R.dimen.popupDialogMenuSize).getFloat();
        List<Integer> disabledItems = getBillingService().isPremium() ? Collections.emptyList()
                : Collections.singletonList(R.id.menu_item_merge_categories);
        PopupMenuItemDialog.show(this, menuItemView, R.menu.main_action_menu_sub_items, disabledItems, popupWidth, (itemId) -> {
            if (actionMode != null)
                actionMode.invalidate();
            if (mode != null)
                handleCategoriesOverflowItemClicked(mode, itemId);
        });
    }

    /**
     * Opens the game menu for one category. Its delete and reset callbacks reuse the bulk paths
     * with a one-item list, and export replaces the export list with this category alone.
     */
    private void showPlayMenu(IBase base) {
        ActivityGameHelper.Companion.startPlayCategory(this,
                getMainApplication().getProvider().getDomain().getServices().getVisibilityControlsProvider(),
                getMainApplication().getProvider().getServices().getBillingService(),
                base,
                new ActivityGameHelper.IAction() {
                    @Override
                    public void deleteCategory() {
                        deleteCategories(Lists.newArrayList(base));
                    }

                    @Override
                    public void exportCategory() {
                        readyForExportCategoryList.clear();
                        readyForExportCategoryList.add(base);
                        _viewModel.onStartExport(readyForExportCategoryList);
                    }

                    @Override
                    public void resetStatistic() {
                        resetStatistics(Lists.newArrayList(base));
                    }
                },
                getMainApplication().getProvider().getInfrastructure().getConfigurations().getSettings().getGameSettings(),
                getMainApplication().getProvider().getInfrastructure().getConfigurations().getSettings().getSpacedRepetitionSettings(),
                true);
    }

    /**
     * Uses the category adapter's current selection; an empty selection does nothing.
     */
    private void startHidingCategories(ActionMode actionMode, boolean hide) {
        final List<IBase> list = getBasesAdapter().getSelectedCategories();
        if (list.size() > 0)
            hideCategories(actionMode, hide, list);
    }

    /**
     * For users without premium, it wires the click listener onto the premium item's action view;
     * for premium users it hides the item instead. Nothing happens before the options menu exists.
     */
    private void startMenuPremiumItemAnimation() {
        if (mainMenu != null) {
            if (!getBillingService().isPremium()) {
                MenuItem mainMenuPremiumItem = mainMenu.findItem(R.id.main_activity_premium_item);
                if (mainMenuPremiumItem != null) {
                    View premiumItemActionView = mainMenuPremiumItem.getActionView();
                    if (premiumItemActionView != null) {
                        FrameLayout parent = premiumItemActionView.findViewById(R.id.framelayout_root);
                        if (parent != null) {
                            parent.setOnClickListener(_premiumOnClickListener);
                        }
                    }
                }
            } else {
                MenuItem mainMenuPremiumItem = mainMenu.findItem(R.id.main_activity_premium_item);
                if (mainMenuPremiumItem != null) {
                    mainMenuPremiumItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Only the extended-view item toggles here. It flips the stored setting, updates the menu
     * item, and rebuilds the category adapter with the new row type.
     */
    private void switchMenuItem(Menu menu, int menuItemId) {
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem != null) {
            if (menuItemId == R.id.main_activity_extended_category_item) {
                boolean extendedViewItemV = !getVisualizationSettings().getCategorySettings().getExtendedViewItem();
                getVisualizationSettings().getCategorySettings().setExtendedViewItem(extendedViewItemV);
                updateSubMenuItem(menuItem, extendedViewItemV);
                updateCategoryListWithNewAdapter();
            }
        }
    }

    /**
     * Looks for predefined sets already loaded for this pair. The category limit is checked only
     * when other predefined sets exist and none is for this pair. For example, no sets yet, or a
     * set already loaded for this pair, go straight to createTemplateDatabase.
     */
    private void tryToCreateTemplateDatabase(LanguageType nativeLanguage, LanguageType selectedLanguage) {
        List<LanguagePair2> foundedDatabases = PredefinedCategoriesHelper.getLanguagePairsForExistedPredefinedCategories(getEntireDataseBase());

        boolean exists = false;
        for (LanguagePair2 languages : foundedDatabases) {
            if (languages != null)
                if (languages.containsBoth(nativeLanguage, selectedLanguage)) {
                    exists = true;
                    break;
                }
        }

        if (!foundedDatabases.isEmpty() && (foundedDatabases.size() <= 0 || !exists)) {
            if (PredefinedCategoriesHelper.canAddPredefinedCategories(getDatabase().getEntireDataBase()))
                createTemplateDatabase(nativeLanguage, selectedLanguage);
            else
                PredefinedCategoriesHelper.showMaxNumberOfDefaultDialog(this, getLocalizer());
        } else
            createTemplateDatabase(nativeLanguage, selectedLanguage);
    }

    /**
     * Reloads databases, then the list adapter, then the activity, so the views are rebuilt from
     * the synchronized data.
     */
    private void updateAfterSynchronization() {
        updateDatabases();
        updateListAdapter();
        updateActivity();
    }

    /**
     * Called from onPrepareOptionsMenu. The extended-view toggle is visible only in categories
     * mode, and its state follows the stored setting.
     */
    private void updateAllMenuItems(Menu menu) {
        MenuItem settingsMenuItem = menu.findItem(R.id.action_settings_item);
        MenuItem mainMenuExtendedCategoryItem = menu.findItem(R.id.main_activity_extended_category_item);

        startMenuPremiumItemAnimation();

        if (mainMenuExtendedCategoryItem != null)
            mainMenuExtendedCategoryItem.setVisible(mode == MODE.CATEGORIES);

        updateMenuItem(settingsMenuItem);
        updateSubMenuItem(mainMenuExtendedCategoryItem, getVisualizationSettings().getCategorySettings().getExtendedViewItem());
    }

    /**
     * Recreating the adapter and running initializeDatabaseControls again reattaches the category
     * adapter to the list and reloads the data. It is used after the row type changes and from the
     * synchronization dialog callback.
     */
    private void updateCategoryListWithNewAdapter() {
        try {
            createCategoryAdapter();
            initializeDatabaseControls();
        } catch (Exception e) {
            Logger.logError("MainActivity::updateCategoryListWithNewAdapter", e);
        }
    }

    /**
     * Speech settings matter only for the words list, so categories mode skips this.
     */
    private void updateSpeakerLanguage() {
        if (mode == MODE.WORDS)
            updateSpeakButtonForWordsList();
    }

    @Override
    public void addNewCategory() {
        _viewModel.onAddNewUserCategory();
    }

    /**
     * Adds the word to the default category for the current pair. Without one, the user is led to
     * pick a category, which then becomes the default. The stored shared-text extra is removed
     * either way, while _incomingString is cleared only when runRecordCreate uses it.
     */
    @Override
    public void addNewWord() {
        Integer categoryId = getDefaultCategoryForAddingId();
        if (categoryId != null)
            runRecordCreate(categoryId);
        else
            warningForAddingWordsToDefaultCategories();

        _intentExtrasContainer.remove(IntentExtras.PROCESS_TEXT);
    }

    /**
     * Confirmation for copying. Yes is reported to onCopyingCategoriesPressed as true and no as
     * false.
     */
    public void askAgainAboutCopyingRecords(MainViewModel.AffectedCategoriesInfo affectedCategoriesInfo) {
        Localizer localizer = getLocalizer();
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(localizer.getString(R.string.dialog_ask_about_copy_message));

        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        Dialog dialog = builder.title(localizer.getString(R.string.dialog_copy_words_title))
                .content(message)
                .setCancelable(true)
                .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
                .positiveButtonText(localizer.getString(R.string.dialog_yes_button))
                .negativeButtonText(localizer.getString(R.string.dialog_no_button))
                .onPositive((result) -> {
                    _viewModel.onCopyingCategoriesPressed(true);
                })
                .onNegative((result) -> {
                    _viewModel.onCopyingCategoriesPressed(false);
                })
                .build();

        dialog.show();
    }

    /**
     * Confirmation for deleting records picked in the words list. The answer goes to
     * onDeletionRandomRecordsPressed as true or false.
     */
    public void askAgainAboutDeletingRandomRecords(int affectedRecordsCount) {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        Dialog dialog = builder.title(getLocalizer().getString(R.string.dialog_delete_words_title))
                .content(getLocalizer().getString(R.string.dialog_ask_about_delete_message))
                .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
                .severity(SeverityType.ERROR)
                .setCancelable(true)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                .onPositive((result) -> {
                    _viewModel.onDeletionRandomRecordsPressed(true);
                })
                .onNegative((result) -> {
                    _viewModel.onDeletionRandomRecordsPressed(false);
                })
                .build();

        dialog.show();
    }

    /**
     * Confirmation for deleting categories. The answer goes to onDeletionCategoriesPressed as true
     * or false, using the same texts as the record deletion dialog.
     */
    public void askAgainAboutDeletingRecords(int affectedItemsCount) {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        Dialog dialog = builder.title(getLocalizer().getString(R.string.dialog_delete_words_title))
                .content(getLocalizer().getString(R.string.dialog_ask_about_delete_message))
                .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
                .severity(SeverityType.ERROR)
                .setCancelable(true)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                .onPositive((result) -> {
                    _viewModel.onDeletionCategoriesPressed(true);
                })
                .onNegative((result) -> {
                    _viewModel.onDeletionCategoriesPressed(false);
                })
                .build();

        dialog.show();
    }

    /**
     * Confirmation for moving. Yes is reported to onMovingCategoriesPressed as true and no as
     * false.
     */
    public void askAgainAboutMovingRecords(MainViewModel.AffectedCategoriesInfo affectedCategoriesInfo) {
        Localizer localizer = getLocalizer();
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(localizer.getString(R.string.dialog_ask_about_move_message));
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        Dialog dialog = builder.title(localizer.getString(R.string.dialog_move_words_title))
                .content(message)
                .setCancelable(true)
                .setButtonConfiguration(DialogButtonsConfigurationType.HORIZONTAL)
                .positiveButtonText(localizer.getString(R.string.dialog_yes_button))
                .negativeButtonText(localizer.getString(R.string.dialog_no_button))
                .onPositive((result) -> {
                    _viewModel.onMovingCategoriesPressed(true);
                })
                .onNegative((result) -> {
                    _viewModel.onMovingCategoriesPressed(false);
                })
                .build();
        dialog.show();
    }

    @Override
    public void changeMode(MODE newMode) {
        // The list adapter is swapped before the base class switches the mode, so the list shows
        // the matching data at once.
        mainListView.setAdapter(newMode == MODE.CATEGORIES ? getBasesAdapter() : getRecordsAdapter());

        super.changeMode(newMode);

        // getListViewMultiChoiceListener reads mode, so the listener is installed after super has
        // changed it.
        mainListView.setMultiChoiceModeListener(getListViewMultiChoiceListener());

        if (mainMenu != null)
            supportInvalidateOptionsMenu();
        // Any open selection belongs to the old list and is ended.
        if (actionMode != null)
            actionMode.finish();

        if (mode == MODE.WORDS)
            updateSpeakerLanguage();
    }

    /**
     * Refreshes the title and reconsiders the banner.
     */
    @Override
    public void changed() {
        updateTitle();
        decideShowAdBanner();
    }

    /**
     * Clears both the list's checked positions and the category adapter's own selection set,
     * because the two are tracked separately, then ends the action mode.
     */
    public void clearSelectedItems() {
        mainListView.clearChoices();
        getBasesAdapter().clearSelected();
        getBasesAdapter().notifyDataSetChanged();
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Runs only when the template source supports both languages. The work runs as a coroutine job
     * with a progress message and a warning not to close the app, and the callback object receives
     * the activity and the pair.
     */
    public void createTemplateDatabase(LanguageType nativeLanguage, LanguageType selectedLanguage) {
        SparseArray<LanguageType> languages = getDataProviders().getSources().getTemplateDatabaseSource().getSupportedLanguages();
        if (languages.get(nativeLanguage.getId()) != null && languages.get(selectedLanguage.getId()) != null) {
            CoroutineJobMaker jobMaker = new CoroutineJobMaker(new MainActivity$1CallbackRealizer(this, nativeLanguage, selectedLanguage, this, 0), this, getLocalizer(),
                    getLocalizer().getString(R.string.progressdialog_app_initialization),
                    getLocalizer().getString(R.string.dialog_progress_warning_not_close_the_app));

            jobMaker.execute();
        }
    }

    /**
     * Refreshes selectedCategoryList from the adapter and copies it into the export list, which
     * ends up empty when nothing is selected.
     */
    public void findCategoriesReadyForExport() {
        findSelectedCategories();
        readyForExportCategoryList.clear();

        if (!selectedCategoryList.isEmpty())
            readyForExportCategoryList.addAll(selectedCategoryList);
    }

    /**
     * The callback runs only when the refreshed selection is non-empty.
     */
    public void findCategoryForExport(final IRunnable run) {
        findCategoriesReadyForExport();

        if (selectedCategoryList.size() > 0 && readyForExportCategoryList.size() > 0)
            if (run != null)
                run.run();
    }

    public void findSelectedCategories() {
        selectedCategoryList.clear();
        selectedCategoryList.addAll(getBasesAdapter().getSelectedCategories());
    }

    /**
     * Returns a new listener for the current mode: categories get delete plus an overflow menu,
     * words get delete only. Any other mode gets null.
     */
    public AbsListView.MultiChoiceModeListener getListViewMultiChoiceListener() {
        if (mode == MODE.CATEGORIES)
            return new AbsListView.MultiChoiceModeListener() {
                // With one category, show or hide is visible depending on its status, never both.
                // With none or several categories, both are hidden.
                private void updateContextIcon(Menu menu, IBase base) {
                    MenuItem menuItemShow = menu.findItem(R.id.menu_item_show_category);
                    MenuItem menuItemHide = menu.findItem(R.id.menu_item_hide_category);

                    if (menuItemShow != null && menuItemHide != null) {
                        if (base == null) {
                            menuItemShow.setVisible(false);
                            menuItemHide.setVisible(false);
                        } else {
                            menuItemShow.setVisible(true);
                            menuItemHide.setVisible(true);

                            if (base.getExtraStatus() == IBase.ExtraStatus.HIDED) {
                                menuItemHide.setVisible(false);
                            } else {
                                menuItemShow.setVisible(false);
                            }
                        }
                    }
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Delete acts directly, and the overflow item opens the popup of further
                    // actions for the selection.
                    if (item.getItemId() == R.id.menu_item_delete_category) {
                        deleteCategories();
                        return true;
                    } else if (item.getItemId() == R.id.action_settings_item) {
                        showCategorySelectionOverflowMenu(mode);
                        return true;
                    }
                    return false;
                }

                // An action mode is refused while the adapter is in go-inside mode. Otherwise it
                // starts from an empty selection.
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    if (true == getBasesAdapter().isGoInsideMode())
                        return false;

                    getBasesAdapter().clearSelected();

                    getMenuInflater().inflate(R.menu.main_action_menu, menu);
                    // Context icons are adjusted only from API 24 on; older devices keep the menu
                    // as inflated.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        updateContextIcon(menu, null);
                    }
                    actionMode = mode;

                    return true;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    actionMode = null;
                }

                public void onItemCheckedStateChanged(final ActionMode mode,
                                                      int position, long id, boolean checked) {

                    // Checking a second row, for example, makes the count 2, titles the mode with
                    // toolbar_selected for 2, and hides both show and hide.
                    getBasesAdapter().setSelected(position, checked);
                    int _selectCount = getBasesAdapter().getSelectedCount();
                    final int selectCount = _selectCount;
                    String _caption = getLocalizer().getString(R.string.toolbar_selected, selectCount);
                    mode.setTitle(_caption);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        updateContextIcon(mode.getMenu(), _selectCount == 1 ? (IBase) getBasesAdapter().getSelectedCategories().get(0) : null);
                    }
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    MenuItem overflowMenuItem = menu.findItem(R.id.action_settings_item);
                    MenuItem menuItemMerge = menu.findItem(R.id.menu_item_merge_categories);
                    // Merge is made visible only for premium users; otherwise it keeps its
                    // inflated visibility.
                    if (getBillingService().isPremium() && menuItemMerge != null)
                        menuItemMerge.setVisible(true);

                    updateMenuItem(overflowMenuItem);
                    return true;
                }
            };
        else if (mode == MODE.WORDS)
            return new AbsListView.MultiChoiceModeListener() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == R.id.menu_item_delete_word) {
                        deleteRecords();
                        return true;
                    }
                    return false;
                }

                // Word selection follows the same rules as categories: refused in go-inside mode,
                // and started with an empty selection.
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    if (true == getRecordsAdapter().isGoInsideMode())
                        return false;

                    getRecordsAdapter().clearSelected();

                    getMenuInflater().inflate(R.menu.main_action_menu_words, menu);
                    actionMode = mode;

                    return true;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    actionMode = null;
                }

                public void onItemCheckedStateChanged(final ActionMode mode,
                                                      int position, long id, boolean checked) {
                    getRecordsAdapter().setSelected(position, checked);
                    final int selectCount = getRecordsAdapter().getSelectedCount();
                    String _caption = getLocalizer().getString(R.string.toolbar_selected, selectCount);
                    mode.setTitle(_caption);
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    MenuItem menuItem = menu.findItem(R.id.menu_item_delete_word);
                    updateMenuItem(menuItem);
                    return true;
                }
            };

        return null;
    }

    /**
     * The title depends on whether the view model reports the premium version.
     */
    public String getMainTitle() {
        int resId = 0;

        if (_viewModel.isPremiumVersion())
            resId = R.string.app_name_premium;
        else
            resId = R.string.app_name;

        return (resId != 0) ? getResources().getString(resId) : "Flashcards";
    }

    /**
     * Returns the lazily built visualization settings, the same object this class reads and writes
     * directly.
     */
    @Override
    public VisualizationSettings getSettings() {
        return getVisualizationSettings();
    }

    public void hideAdsLoadingProgressDialog() {
        getAdsLoadingProgressDialog().dismiss();
    }

    /**
     * After the keyboard is hidden, focus moves to the list, away from the search field.
     */
    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        mainListView.requestFocus();
    }

    public void hideProgressDialog() {
        getProgressDialog().dismiss();
    }

    /**
     * Always attaches the category adapter in modal multiple-choice mode and routes taps to
     * onItemListClick. It then marks setup done and loads the data; careAboutMode may switch to
     * words afterwards.
     */
    public void initializeDatabaseControls() {
        mainListView.setAdapter(getBasesAdapter());

        mainListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mainListView.setMultiChoiceModeListener(getListViewMultiChoiceListener());

        mainListView.setOnItemClickListener((parent, view, position, id) -> onItemListClick(parent, position));

        databaseWasInitialized = true;
        updateDatabases();
    }

    /**
     * Incomplete pairs are ignored. Otherwise both slots of the shared pair and its direction flag
     * are overwritten, and speech is updated for the words list.
     */
    @Override
    public void langChanged(LanguageType nativeLanguage, LanguageType selectedLanguage) {
        if (nativeLanguage == null || selectedLanguage == null)
            return;
        languagePair.reversed = langDirection;
        languagePair.languages.set(0, nativeLanguage);
        languagePair.languages.set(1, selectedLanguage);

        updateSpeakerLanguage();
    }

    /**
     * Loading categories from the view model goes through the same pair check as the first-run
     * offer.
     */
    public void loadPredefinedCategories(MainModel.PredefinedCategoriesInformation info) {
        tryToCreateTemplateDatabase(info.getNativeLanguage(), info.getLearningLanguage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the share chooser clears the selection. Any other successful result that
        // carries a buy request starts a purchase, and processing stops there.
        if (requestCode == ActivityRequestCodes.SEND_CATEGORIES_TO_FRIEND_ACTIVITY_REQUEST_CODE) {
            clearSelectedItems();
            if (tempAttachFile != null) {
                boolean result = tempAttachFile.exists();
            }
        } else if (resultCode == RESULT_OK && data != null && checkForBuyingSign(data))
            return;

        // Successful returns from category, game and study screens show at most one prompt: a
        // rate-us dialog chosen by the remote review algorithm, else the long-press hint, else
        // other hints, else the view model's extra interaction.
        if ((requestCode == ActivityRequestCodes.CATEGORY_EDIT_ACTIVITY_REQUEST_CODE) || (requestCode == ActivityRequestCodes.GAME_ACTIVITY_REQUEST_CODE) || (requestCode == ActivityRequestCodes.REPEAT_ACTIVITY_REQUEST_CODE) || (requestCode == ActivityRequestCodes.CHECK_ACTIVITY_REQUEST_CODE) || (requestCode == ActivityRequestCodes.SIMPLE_MODE_ACTIVITY_REQUEST_CODE) || (requestCode == ActivityRequestCodes.AUTO_PLAY_ACTIVITY_REQUEST_CODE)) {
            if (resultCode == RESULT_OK)
                switch (getRemoteConfig().getRemoteReviewConfig().getReviewAlgorithm()) {
                    case OLD_ONE: {
                        if (!LikeUsHelper.INSTANCE.checkForRateUsDialog(this, () -> {
                            _viewModel.onEmailPressed();
                            return Unit.INSTANCE;
                        }))
                            if (!checkForFirstLearnedCategory())
                                if (!checkOtherHints())
                                    _viewModel.onExtraInteraction();
                    }
                    break;
                    default: {
                        if (!getReviewUsHelper().checkForRateUsDialog(getSupportLanguageOperationActivity()))
                            if (!checkForFirstLearnedCategory())
                                if (!checkOtherHints())
                                    _viewModel.onExtraInteraction();
                    }
                    break;
                }
            return;
        }

        // A successful word edit in words mode marks the list stale and remembers the returned
        // record id, so scrollToPreviousPosition can bring it back into view.
        if (requestCode == ActivityRequestCodes.RECORD_EDIT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (mode == MODE.WORDS) {
                    mRecordInfoListShouldBeUpdated = true;
                    if (data != null)
                        if (data.hasExtra(ActivityHelper.ActivityCommonResultCode.RECORD_ID.name())) {
                            selectedRecordId = data.getIntExtra(ActivityHelper.ActivityCommonResultCode.RECORD_ID.name(), -1);
                        }
                }
                updateActivity();
            }
            return;
        }
    }

    /**
     * Shows the main layout, wires the list, restores the saved mode and checks the reminder
     * service. The startup notice checks are registered only once the intro has been shown.
     */
    @Override
    public void onAfterDatabaseCreation() {
        setEmptyDatabaseMode(SCREEN_MODE.MAIN_MODE);
        initializeDatabaseControls();
        careAboutMode();

        getMainApplication().getProvider().getData().getCoordinators().getReminderCoordinator().checkNotificationService();

        if (getMainApplication().getProvider().getInfrastructure().getManagers().getHintManager().isDisplayed(HintManager.Types.INTRO_WAS_SHOWED)) {
            _sensitiveNotificationChecker.registerWrongStoredCategoriesChecking();
            _sensitiveNotificationChecker.registerAppIconChanged022025Checking();
            _sensitiveNotificationChecker.registerSamsungTtsChecking();
            _sensitiveNotificationChecker.registerBoxActionFromPreference();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The drawer needs the new configuration as well.
        getMainActivityDrawer().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intro flag and the applied-extras history are restored before handleIntent runs, so
        // extras already applied are recognised.
        _introLaunchPending =
                savedInstanceState != null &&
                        savedInstanceState.getBoolean(STATE_INTRO_LAUNCH_PENDING, false);

        _intentExtrasContainer.readFromBundle(savedInstanceState);

        setContentView(R.layout.action_nav_drawer);

        // The view model and its observers must exist before assignListeners and handleIntent,
        // because both call into the view model.
        _viewModel = getMainApplication().getProvider().getPresentation().getViewModelsProvider().getMainViewModel();
        _viewModel.onCreate();
        getObserver().onCreate(_viewModel);

        // Pending text and player ids start empty, and handleIntent below fills them from the
        // launching intent.
        _incomingString = null;
        _incomingCategoryId = null;

        assignControls();
        createAdapters();

        assignListeners();
        adjustControls();
        _sensitiveNotificationChecker = new MainActivitySensitiveNotificationsChecker(getSupportLanguageOperationActivity());
        initDrawer();
        getPreferences().clearOldPreferences();
        handleIntent(getIntent());

        if (_adsService == null)
            _adsService = getMainApplication().getProvider().getServices().getAdsService();

        // Database setup failures are logged and shown in an error dialog whose listener always
        // finishes the activity.
        try {
            setEmptyDatabaseMode(SCREEN_MODE.MAIN_MODE);
            initializeDatabase();
            registerForContextMenu(mainListView);
        } catch (Exception e) {
            Logger.getInstance().logException(e.getMessage(), e);
            ActivityHelper.showErrorDialogWithListener(this, onFalseStartListener);
        }

        // The synchronization presenter and its view are built last, with dependencies from the
        // application graph and the interactor defined above.
        _synchronizationExtensionPresenter = new MainActivitySynchronizationExtensionPresenter(this,
                getDependencies().getPresentation().getUiStatesProvider().getGeneralUiStates(),
                getDependencies().getInfrastructure().getManagers().getAgreementManager(),
                getDependencies().getInfrastructure().getManagers().getHintManager(),
                getDependencies().getInfrastructure().getManagers().getPurchaseDialogManager(),
                getDependencies().getDomain().getStates().getGoogleDriveStates(),
                getDependencies().getInfrastructure().getCores().getLog(),
                _synchronizerInteractor);
        _synchronizationExtensionPresenter.init();

        _synchronizationExtensionView = new MainActivitySynchronizationExtensionView(_synchronizationExtensionPresenter, this);
        _synchronizationExtensionView.createHolder();
    }

    /**
     * Inflates the words or the categories menu according to the current mode; changeMode
     * invalidates the menu so this runs again after a switch.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu mainMenu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(mode == MODE.WORDS ? R.menu.main_menu_words : R.menu.main_menu_categories, mainMenu);
        this.mainMenu = mainMenu;
        return true;
    }

    /**
     * Releases the drawer, banner, view model, observers and synchronization parts before the base
     * class is destroyed.
     */
    @Override
    public void onDestroy() {
        getMainActivityDrawer().onDestroy();

        if (_bannerAdView != null)
            _bannerAdView.destroy();

        _viewModel.onDestroy();
        getObserver().onDestroy();

        _synchronizationExtensionPresenter.reset();
        _synchronizationExtensionView.destroyHolder();

        super.onDestroy();
    }

    /**
     * In categories mode a non-negative id opens category navigation. In words mode the editor
     * opens only when both the record and parent category ids are non-negative, and the record id
     * is kept for scrolling back after the edit.
     */
    public void onItemListClick(AdapterView<?> parent, int position) {
        Integer id = -1;

        if (mode == MODE.CATEGORIES) {
            id = getBasesAdapter().getCategoryId(position);
            if (id >= 0)
                runCategoryNavigation(new NavigationHierarchyInfo.ToCategory(id));
        } else if (mode == MODE.WORDS) {
            if (!(parent.getAdapter() instanceof DictionaryRecordAdapter)) {
                Logger.logWarning("onItemListClick: error adapter");
            }
            selectedRecordId = -1;
            Integer parentCategoryId = -1;
            DictionaryRecordAdapter.ItemData itemData = getRecordsAdapter().getItem(position);
            if (itemData != null) {
                selectedRecordId = itemData.record.getId();
                parentCategoryId = getRecordsAdapter().getParentCategoryId(position);
                if (!(parentCategoryId < 0) && !(selectedRecordId < 0)) {
                    runRecordEdit(parentCategoryId, selectedRecordId);
                }
            }
        }
    }

    @Override
    public void onLanguageChanged(TtsManager speaker, LanguageType languageFromListOfLanguages) {

    }

    /**
     * A new intent for the running activity is handled the same way, and the work it leaves
     * pending is picked up by the following onResume.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The extended-view toggle is handled here; everything else goes to the drawer first and
        // then to the base class.
        if (itemId == R.id.main_activity_extended_category_item) {
            switchMenuItem(mainMenu, R.id.main_activity_extended_category_item);
            return true;
        }

        return getMainActivityDrawer().onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_bannerAdView != null)
            _bannerAdView.pause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after the base onPostCreate lets the drawer reflect the restored state.
        MainActivityDrawer mainActivityDrawer = getMainActivityDrawer();
        mainActivityDrawer.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu items are refreshed only once the menu has been created.
        if (mainMenu != null)
            updateAllMenuItems(mainMenu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        _viewModel.onResume();

        // Lists are reloaded on each resume once setup is done, so changes made on other screens
        // appear.
        if (databaseWasInitialized)
            updateDatabases();

        _sensitiveNotificationChecker.registerSynchronizationNotificationDialog(getDependencies().getDomain().getRepositories().getAppPropertiesRepository(), getEntireDataseBase().getGameOption(), () -> updateCategoryListWithNewAdapter());

        _sensitiveNotificationChecker.registerBackUpPathChecking();

        // Pending work is handled in a fixed priority: an import intent first, then shared text,
        // then a notification, then a player category. Only if none applies is the player service
        // checked, so at most one of these runs per resume.
        if (!TransferPresenterHelper.INSTANCE.checkImportActivity(getIntent(), getSupportLanguageOperationActivity()))
            if (AppUtilsKt.isNotEmptyString(_incomingString))
                addNewWord();
            else if (_incomingNotificationRecordId != null)
                checkAfterNotificationPress();
            else if (_incomingCategoryId != null) {
                // A negative player id is dropped without starting the player, and the pending id
                // and its stored extra are cleared either way.
                if (_incomingCategoryId >= 0)
                    getPlayerServiceRunner().activatePlayerActivity(_incomingCategoryId);

                _incomingCategoryId = null;
                _intentExtrasContainer.remove(IntentExtras.INCOME_PLAYER);
            } else
                checkPlayerService();

        // Runs on every resume, so the premium item reflects a purchase made elsewhere.
        startMenuPremiumItemAnimation();

        if (_bannerAdView != null)
            _bannerAdView.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The intro flag and the extras history are written alongside the base state and read back
        // in onCreate.
        outState.putBoolean(STATE_INTRO_LAUNCH_PENDING, _introLaunchPending);

        _intentExtrasContainer.saveToBundle(outState);
    }

    @Override
    public void onSpeak(IWord word, boolean isLongClick) {
        // Speaks the tapped word in its own language with the general speech settings.
        getTtsManager().speak(word.getWord(), word.getLanguage(), TtsSettingsMode.GENERAL);
    }

    @Override
    public void onSpeakerInited(TtsManager speaker, boolean statusIsOk) {
        super.onSpeakerInited(speaker, statusIsOk);
        updateSpeakerLanguage();
    }

    @Override
    public void onStart() {
        super.onStart();
        getObserver().onStart();

        // The privacy dialog is registered with a callback that decides on the banner, so the
        // banner waits for that step.
        _sensitiveNotificationChecker.registerPrivacyDialog(() -> decideShowAdBanner());
        _viewModel.onStart();
    }

    @Override
    public void onStartLoadingWords() {
        super.onStartLoadingWords();
        mWordSearchLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every progress and status dialog is dismissed, so none stays attached to a stopped
        // activity.
        getProgressDialog().dismiss();
        getExtendedProgressDialogs().hideAll();
        getPopupStatusDialogs().hideAll();
        getObserver().onStop();
        _viewModel.onStop();
    }

    @Override
    public void onStopLoadingWords() {
        super.onStopLoadingWords();
        mWordSearchLoading.setVisibility(View.GONE);
    }

    @Override
    public boolean onThemeChange() {
        ((MainApplication) getApplication()).setThemeChanging();
        recreate();
        return false;
    }

    @Override
    public void prepareDatabase() {
        // When the required languages exist, setup is finished and the update and new-version
        // checks run. Otherwise the intro is launched only if it was never shown and none is
        // already pending.
        if (getLanguageRepository().isRequiredLanguagesSelected()) {
            onAfterDatabaseCreation();
            setEmptyDatabaseMode(SCREEN_MODE.MAIN_MODE);
            _updatesChecker.check(getPreferences(), getEntireDataseBase());
            getNewVersionCheckerService().check();
        } else {
            if (!getHintManager().isDisplayed(HintManager.Types.INTRO_WAS_SHOWED) && !_introLaunchPending) {
                // The flag is set before launching, so a second call before the result arrives
                // launches nothing.
                _introLaunchPending = true;
                Intent intent = new Intent(this, IntroNewActivity.class);
                _introActivityLauncher.launch(intent, null);
            }
        }
    }

    @Override
    public LanguagePair2 recoverLanguages() {
        return super.recoverLanguages();
    }

    public void runCategoryNavigation(NavigationHierarchyInfo navigationHierarchyInfo) {
        Intent navigationIntent = new Intent(this, CategoryNavigationActivity.class);

        // Imported categories also refresh language settings and add the after-import extra; other
        // navigation kinds add nothing besides the category id.
        if (navigationHierarchyInfo instanceof NavigationHierarchyInfo.ToCategory) {
            NavigationHierarchyInfo.ToCategory categoryInfo = (NavigationHierarchyInfo.ToCategory) navigationHierarchyInfo;
            navigationIntent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.BASE_ID.name(), categoryInfo.getCategoryId());
        } else if (navigationHierarchyInfo instanceof NavigationHierarchyInfo.ToImportedCategory) {
            NavigationHierarchyInfo.ToImportedCategory importedCategoryInfo = (NavigationHierarchyInfo.ToImportedCategory) navigationHierarchyInfo;
            updateLangSettings();
            navigationIntent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.BASE_ID.name(), importedCategoryInfo.getCategoryId());
            navigationIntent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.AFTER_CATEGORY_IMPORTING.name(), "");
        }

        startActivityForResult(navigationIntent, ActivityRequestCodes.CATEGORY_EDIT_ACTIVITY_REQUEST_CODE);
    }

    public void runNewDefaultCategoriesCreation() {
        AddNewLanguageDialog.Companion.show(getSupportFragmentManager());
    }

    public void runPurchaseFlow(GooglePlayBilling.SkuProductId skuId) {
        // Any response other than OK shows an error toast that includes the billing debug message.
        PurchaseResult result = getMainApplication().getBillingManager().purchase(skuId, this);
        if (result.responseCode != ResponseCode.OK) {
            String message = getLocalizer().getString(R.string.dialog_problem_with_billing, result.debugMessage);
            SyladexToast.INSTANCE.makeText(this, message, Toast.LENGTH_SHORT, SeverityType.ERROR).show();
        }
    }

    /**
     * Settings open with no result, so returning triggers none of the onActivityResult checks.
     */
    public void runSettings() {
        Intent settingsIntent = new Intent(getBaseContext(), AppSettingsActivity.class);
        startActivity(settingsIntent);
    }

    public void runSynchronization() {
        _synchronizationExtensionPresenter.runSynchronization();
    }

    @Override
    public void scrollToPreviousPosition() {
        // Searches the records adapter linearly for the remembered id; finding it at index 12, for
        // example, selects row 12 and scrolls smoothly to it. The id is reset afterwards, found or
        // not, but only in words mode.
        if (selectedRecordId > -1)
            if (mode == MODE.WORDS) {
                int index = -1;
                for (int i = 0; i < recordsAdapter.getCount(); i++) {
                    Integer id = recordsAdapter.getId(i);
                    if (id != null)
                        if (!(id < 0) && id.equals(selectedRecordId)) {
                            index = i;
                            break;
                        }
                }

                if (index > -1) {
                    mainListView.setSelection(index);
                    mainListView.smoothScrollToPosition(index);
                }
                selectedRecordId = -1;
            }
    }

    public void setEmptyDatabaseMode(SCREEN_MODE screen_mode) {

        // The main mode shows the list and hides the empty panel. The empty mode shows the panel,
        // and its predefined-categories button follows the view model.
        if (screen_mode == SCREEN_MODE.MAIN_MODE) {
            mainLayout.setVisibility(View.VISIBLE);
            emptyDatabaseLayout.setVisibility(View.GONE);
        } else if (screen_mode == SCREEN_MODE.DATABASE_LIST_EMPTY) {
            mainLayout.setVisibility(View.GONE);
            if (_viewModel.isAddPredefinedCategoriesButtonVisible())
                buttonPredefinedCategoriesLoading.setVisibility(View.VISIBLE);
            else
                buttonPredefinedCategoriesLoading.setVisibility(View.GONE);
            emptyDatabaseLayout.setVisibility(View.VISIBLE);
        }

        // The options menu is rebuilt once it exists, so menu items follow the layout that is now
        // visible.
        if (mainMenu != null)
            supportInvalidateOptionsMenu();
    }

    public void showAdsLoadingProgressDialog() {
        getAdsLoadingProgressDialog().show(getLocalizer().getString(R.string.progress_dialog_ads_loading));
    }

    /**
     * Each transfer type has its own error dialog in the lazily built status dialogs.
     */
    public void showDataTransferringErrorDialog(DataTransferType type) {
        getPopupStatusDialogs().show(type);
    }

    /**
     * Offers premium for background playback. Explore opens the purchase flow, and close does
     * nothing.
     */
    public void showDialogAutoPlayerInBackgroundMode() {
        InfoDialogListener dialogListener = new InfoDialogListener() {
            @Override
            public void onLaterListener(boolean fromButton) {

            }

            @Override
            public void onPurchaseListener(boolean fromButton) {
                MainActivity.this.getPurchaseDialogManager().start(getSupportFragmentManager());
            }
        };
        UnlockPremiumFeatureDialog.Builder builder = new UnlockPremiumFeatureDialog.Builder(this);
        Dialog dialog = builder.content(getLocalizer().getString(R.string.dialog_message_background_player_premium))
                .setExploreButtonText(getLocalizer().getString(R.string.dialog_explore_premium_features_button_text))
                .changePremiumImage(R.drawable.premium_feature_background_player)
                .restrictWidth(AppUtilsKt.getResourceValue(this, R.dimen.popupInfoDialogSize).getFloat())
                .setExploreButtonListener((Dialog b) -> dialogListener.onPurchaseListener(true))
                .setCloseButtonListener((Dialog b) -> dialogListener.onLaterListener(true))
                .build();

        dialog.show();
    }

    /**
     * Offers premium for merging categories. Explore opens the purchase flow, and close does
     * nothing.
     */
    public void showDialogMergingCategoriesAsPremium() {
        InfoDialogListener dialogListener = new InfoDialogListener() {
            @Override
            public void onLaterListener(boolean fromButton) {

            }

            @Override
            public void onPurchaseListener(boolean fromButton) {
                MainActivity.this.getPurchaseDialogManager().start(getSupportFragmentManager());
            }
        };
        UnlockPremiumFeatureDialog.Builder builder = new UnlockPremiumFeatureDialog.Builder(this);
        Dialog dialog = builder.content(getLocalizer().getString(R.string.dialog_message_merge_categories_function_premium))
                .setExploreButtonText(getLocalizer().getString(R.string.dialog_explore_premium_features_button_text))
                .changePremiumImage(R.drawable.premium_function_merge_categories)
                .restrictWidth(AppUtilsKt.getResourceValue(this, R.dimen.popupInfoDialogSize).getFloat())
                .setExploreButtonListener((Dialog b) -> dialogListener.onPurchaseListener(true))
                .setCloseButtonListener((Dialog b) -> dialogListener.onLaterListener(true))
                .build();

        dialog.show();
    }

    /**
     * Closing with OK tells the view model that the predefined categories dialog was seen.
     */
    public void showDialogPredefinedCategoriesLoaded() {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        Dialog dialog = builder
                .content(
                        getLocalizer().getStringFromHtml(R.string.dialog_predefined_categories_loaded)).setCancelable(true)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_ok_button))
                .onPositive((result) -> {
                    _viewModel.onPredefinedCategoriesDialogClosed();
                })
                .build();
        dialog.show();
    }

    /**
     * A warning shown when a merge is requested with too few selected categories. OK only closes
     * it.
     */
    public void showDialogSelectAtLeastTwoItemsForMerging() {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        builder.title(getLocalizer().getString(R.string.dialog_action_required_title))
                .content(getLocalizer().getString(R.string.dialog_at_least_two_items_for_merging_description))
                .severity(SeverityType.WARNING)
                .restrictWidth(AppUtilsKt.getResourceValue(this, R.dimen.popupInfoDialogSize).getFloat())
                .onPositive((result) -> {

                })
                .show();
    }

    public void showExportDialog() {
        ExportCategoriesDialog exportDialog = ExportCategoriesDialog.Companion.newInstance();
        exportDialog.show(this.getSupportFragmentManager(), "ExportCategoriesDialog");
    }

    /**
     * The never-show choice from the checkbox is passed to the view model together with the OK
     * press.
     */
    public void showExportInstructionsDialog() {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        builder.title(getLocalizer().getString(R.string.dialog_first_export_title))
                .content(getLocalizer().getStringFromHtml(R.string.dialog_export_first_description))
                .restrictWidth(AppUtilsKt.getResourceValue(this, R.dimen.popupInfoDialogSize).getFloat())
                .neverShowCheckBox(true)
                .showCloseButton()
                .onPositive((result) -> {
                    _viewModel.onExportInstructionOkPressed(result.getNotShowThisMessage());
                })
                .show();
    }

    /**
     * A success shows a toast. A failure must carry a CodedError whose code is an
     * IExporter.Result. Permission problems get their own text, while the other listed codes share
     * the wrong-file text, in HTML form for two of them.
     */
    public void showExportResultDialog(Result result) {
        if (result instanceof Success) {
            MessageToast.INSTANCE.success(this, getLocalizer().getString(R.string.dialog_export_file_saved));
        } else if (result instanceof FailureResult) {
            FailureResult fail = (FailureResult) result;
            CodedError codedError = (CodedError) fail.error;
            final IExporter.Result errorResult = (IExporter.Result) codedError.errorCode;
            switch (errorResult) {
                case FILE_PERMISSION:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_export_file_permission));
                    break;
                case NOT_ALL_PARAMETERS_SETTED:
                case SOMETHING_GOES_WRONG:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getStringFromHtml(R.string.dialog_export_file_wrong));
                    break;
                case FILE_WRONG:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_export_file_wrong));
                    break;
            }
        }
    }

    /**
     * Starts from the generic cannot-import text, replaces it by error type, and appends any
     * detail message after a blank line. For example, EMPTY_FILE with detail X shows the
     * empty-file text, two newlines, then X.
     */
    public void showGoogleSheetImportResultDialog(Result result) {
        if (result instanceof FailureResult) {
            FailureResult fail = (FailureResult) result;
            CodedError codedError = (CodedError) fail.error;
            final ImportErrorType errorResult = (ImportErrorType) codedError.errorCode;
            String message = codedError.message2;
            CharSequence messageToShow = getLocalizer().getString(R.string.dialog_google_sheet_cannot_be_imported);
            switch (errorResult) {
                case EMPTY_FILE:
                    messageToShow = getLocalizer().getString(R.string.dialog_import_empty_file);
                    break;
                case ERROR_GOOGLE_SHEET:
                case ERROR:
                    messageToShow = getLocalizer().getString(R.string.dialog_google_sheet_cannot_be_imported);
                    break;
                case ERROR_LXB:
                    messageToShow = getLocalizer().getStringFromHtml(R.string.dialog_import_lxb_can_not_be_imported);
                    break;

            }
            if (AppUtilsKt.hasText(message)) {
                messageToShow = messageToShow + "\n\n" + message;
            }
            MessageDialog.INSTANCE.error(this, messageToShow);
        }
    }

    /**
     * Only an OK result reports the checkbox value to the view model; other results are ignored.
     */
    public void showImportInstructionsDialog() {
        OneButtonDialog.Builder builder = new OneButtonDialog.Builder(this);
        builder.title(getLocalizer().getStringFromHtml(R.string.dialog_first_import_title))
                .content(getLocalizer().getStringFromHtml(R.string.dialog_first_import_text))
                .showCheckBox(true)
                .restrictWidth(AppUtilsKt.getResourceValue(this, R.dimen.popupLikeUsDialogSize).getFloat())
                .showCloseButton(true)
                .setListener((type, checkBoxValue) -> {
                    if (type == DialogResultType.OK) {
                        _viewModel.onImportInstructionOkPressed(checkBoxValue);
                    }
                })
                .show();
    }

    /**
     * Failures only: the import error type chooses the message, with an empty file shown as a
     * normal dialog and the other types as errors.
     */
    public void showImportResultDialog(Result result) {
        if (result instanceof FailureResult) {
            FailureResult fail = (FailureResult) result;
            CodedError codedError = (CodedError) fail.error;
            final ImportErrorType errorResult = (ImportErrorType) codedError.errorCode;
            switch (errorResult) {
                case EMPTY_FILE:
                    MessageDialog.INSTANCE.normal(this, getLocalizer().getString(R.string.dialog_import_empty_file), null);
                    break;
                case ERROR_GOOGLE_SHEET:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_google_sheet_cannot_be_imported));
                    break;
                case ERROR_LXB:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getStringFromHtml(R.string.dialog_import_lxb_can_not_be_imported));
                    break;
                case ERROR:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_import_file_wrong));
                    break;
            }
        }
    }

    public void showProgressDialog() {
        getProgressDialog().show();
    }

    public void showPurchaseDialog() {
        getPurchaseDialogManager().start(getSupportFragmentManager());
    }

    /**
     * The dialog does not dismiss itself on a press, so the positive handler reads the never-show
     * checkbox and then dismisses it before reporting to the view model.
     */
    public void showSAFWarningDialog() {
        SyladexCustomLayoutDialog.Builder builder = new SyladexCustomLayoutDialog.Builder(this);
        SyladexCustomLayoutDialog dialog = builder.restrictWidth(AppUtilsKt.getResourceValue(this, R.dimen.fragmentPopupDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text_and_never_show)
                .setResultListener((d, viewId) -> {
                    if (viewId == R.id.btPositive) {
                        RoundedCheckbox checkBox = (RoundedCheckbox) d.findViewById(R.id.checkbox_never_show_again);
                        boolean notShowThisDialog = (checkBox != null) && checkBox.isChecked();
                        d.dismiss();
                        _viewModel.onSAWWarningDialogOkPressed(notShowThisDialog);
                    }
                })
                .addClickableView(R.id.btPositive)
                .setDialogDismissOnPress(false)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.saf_warning)
                .setVisibilityForView(R.id.textview_caption, View.GONE)
                .setGravity(R.id.textview_message, Gravity.START)
                .setTextForView(R.id.textview_message, getLocalizer().getStringFromHtml(R.string.dialog_saf_warning_text))
                .setTextForView(R.id.btPositive, getLocalizer().getString(R.string.dialog_button_continue))
                .build();
        dialog.show();
    }

    /**
     * Refreshes the languages first and recovers them if either is missing. Moving switches the
     * icon and the copy flag, while every other action type is treated as copying. The source
     * categories are excluded as targets, and the dialog opens only if a category remains to pick.
     */
    public void showSelectDestinationCategoryPopupDialog(MainViewModel.SelectDestinationCategoryInfo categoryInfo) {
        updateLangSettings();
        if (getLang1() == null || getLang2() == null)
            recoverLanguages();

        boolean copyMode = true;
        int icon_id = R.drawable.ic_copy;
        switch (categoryInfo.getActionType()) {
            case MOVING:
                copyMode = false;
                icon_id = R.drawable.ic_move;
                break;
        }

        ArrayList<Integer> excludeItems = new ArrayList<>();
        for (IBase base : categoryInfo.getExcludedCategories())
            excludeItems.add(base.getId());

        ListOfCategories.Builder builder = new ListOfCategories.Builder(getSupportLanguageOperationActivityInterface(), icon_id, copyMode);
        builder.excludeCategories(excludeItems);

        if (builder.findCategories()) {
            builder.setResultListener((d, result) -> {
                if (result.result == ListOfCategories.RESULT_ENUM.OK)
                    _viewModel.onSrcCategorySelected(categoryInfo.getActionType(), result.categoryId);
            });

            builder.show();
        }
    }

    /**
     * Opens a sort list starting at the stored order, with learned date ascending passed as the
     * default. OK stores the new order, clears the selection and reloads the list.
     */
    @Override
    public void showSortTypeDialog() {
        CategorySortingType sortingType = getVisualizationSettings().getCategorySettings().getSortingType();
        SyladexPopupEnumListDialog.Builder builder = new SyladexPopupEnumListDialog.Builder<>(getSupportLanguageOperationActivityInterface(), sortingType, CategorySortingType.LEARNED_DATE_ASCENDING);
        builder.restrictWidth(AppUtilsKt.getResourceValue(this, R.dimen.popupSortingMenuSize).getFloat())
                .setModal(false)
                .showCancelButton(false)
                .setResultListener((dialog, result) -> {
                    if (result.resultCode.equals(SyladexPopupEnumListDialog.ResultCode.OK)) {
                        CategorySortingType resultSortingType = (CategorySortingType) result.result;
                        getVisualizationSettings().getCategorySettings().setSortingType(resultSortingType);
                        clearSelectedItems();
                        updateListAdapter();
                    }
                })
                .show();
    }

    public void showStatistic() {
        Intent statisticIntent = new Intent(this, StatisticActivity.class);
        startActivityForResult(statisticIntent, ActivityRequestCodes.STATISTIC_ACTIVITY_REQUEST_CODE);
    }

    public void showThemeFragment() {
        // The tag lookup stops repeated taps from stacking a second theme sheet.
        if (getSupportFragmentManager().findFragmentByTag("ThemesBottomSheet") == null) {
            ThemesBottomSheet themesBottomSheet = ThemesBottomSheet.Companion.newInstance();
            themesBottomSheet.show(getSupportFragmentManager(), "ThemesBottomSheet");
        }
    }

    /**
     * Shares a localized text message through a chooser; nothing returns to this activity.
     */
    public void tellFriends() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String messageToShare = getLocalizer().getString(R.string.menu_message_for_friends);

        shareIntent.putExtra(Intent.EXTRA_TEXT, messageToShare);
        startActivity(Intent.createChooser(shareIntent, getLocalizer().getString(R.string.menu_share_using)));
    }

    /**
     * After deletion the language pair is selected again; if none remains, the empty-database
     * panel replaces the list.
     */
    public void updateAfterDataDeletion() {
        clearSelectedItems();
        boolean needEmptyDatabaseDialog = !selectLanguagePair();
        mRecordInfoListShouldBeUpdated = true;
        setEmptyDatabaseMode(needEmptyDatabaseDialog ? SCREEN_MODE.DATABASE_LIST_EMPTY : SCREEN_MODE.MAIN_MODE);
        updateListAdapter();
        updateActivity();
    }

    /**
     * Clears the selection and reloads the list without reselecting languages.
     */
    public void updateAfterDataModifications() {
        clearSelectedItems();
        updateListAdapter();
    }

    /**
     * Same as updateAfterDataDeletion, but applied only in words mode.
     */
    public void updateAfterRandomRecordsDeletion() {
        if (mode == MODE.WORDS) {
            clearSelectedItems();
            boolean needEmptyDatabaseDialog = !selectLanguagePair();
            mRecordInfoListShouldBeUpdated = true;
            setEmptyDatabaseMode(needEmptyDatabaseDialog ? SCREEN_MODE.DATABASE_LIST_EMPTY : SCREEN_MODE.MAIN_MODE);
            updateListAdapter();
            updateActivity();
        }
    }

    /**
     * Selects the language pair and shows either the list or the empty panel depending on whether
     * one exists, then reloads the adapter.
     */
    public void updateDatabases() {
        boolean needEmptyDatabaseDialog = !selectLanguagePair();
        setEmptyDatabaseMode(needEmptyDatabaseDialog ? SCREEN_MODE.DATABASE_LIST_EMPTY : SCREEN_MODE.MAIN_MODE);
        updateListAdapter();
    }

    @Override
    public void updateListAdapter() {
        // After every base refresh the play-button hints are checked against the new rows.
        super.updateListAdapter();
        checkForPlayButtonHint();
    }

    /**
     * Forwards visibility and progress to the dialog for that transfer type.
     */
    public void updateProgressDialog(DataTransferType type, ProgressDialogInfo dialogInfo) {
        getExtendedProgressDialogs().update(type, dialogInfo.getVisible(), dialogInfo.getProgress());
    }

    public void updateSynchronizationDescriptionItem(MainViewModel.SynchronizationDescriptionInfo info) {
        getMainActivityDrawer().updateSynchronizationDescriptionItem(info);
    }

    public void updateTitle() {
        setTitle(getMainTitle());
    }

    /**
     * Explains that no default category exists for adding words. On OK it lists top categories,
     * and a valid pick becomes the default for the current pair and opens the word editor in it.
     */
    public void warningForAddingWordsToDefaultCategories() {
        final int messageId = R.string.dialog_editwords_message_first_time_default_categories_for_adding;
        float popupWidth = AppUtilsKt.getResourceValue(this, R.dimen.featurePopupDialogSize).getFloat();
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        builder.content(getLocalizer().getStringFromHtml(messageId))
                .onPositive((dialogResult) -> {
                    TopListOfCategories.Builder topBuilder = new TopListOfCategories.Builder(getSupportLanguageOperationActivityInterface()).restrictWidth(popupWidth);
                    if (topBuilder.findCategories()) {
                        topBuilder.setResultListener((d, result) -> {
                            if (result.result == TopListOfCategories.RESULT_ENUM.OK)
                                if (result.categoryId >= 0) {
                                    makeCategoryDefault(lang1, lang2, result.categoryId);
                                    runRecordCreate(result.categoryId);
                                }
                        });
                        topBuilder.show();
                    }
                })
                .show();
    }

    /**
     * Which layout setEmptyDatabaseMode shows: the list, or the empty-database panel.
     */
    public enum SCREEN_MODE {
        MAIN_MODE,
        DATABASE_LIST_EMPTY,
    }

    /**
     * Kinds of long-running data work. Each one keys its own progress dialog caption and error
     * dialog.
     */
    public enum DataTransferType {
        MOVE_CATEGORIES,
        COPY_CATEGORIES,
        MERGE_CATEGORIES,
        DELETE_CATEGORIES,
        DELETE_RANDOM_RECORDS,
        AUTO_BACKUP
    }
}
