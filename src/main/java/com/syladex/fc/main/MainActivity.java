/*
 * Drives the app's main screen, where one ListView shows either sectioned categories or dictionary
 * records, depending on the inherited mode. When no language pair can be selected, an
 * empty-database layout replaces the list. Lifecycle callbacks are forwarded to a MainViewModel,
 * watched through MainActivityObservers, and to a synchronization presenter/view pair that runs on
 * one main-thread coroutine scope created in onCreate and cancelled in onDestroy. Incoming intents
 * are parsed into the _incoming fields and recorded in an IntentExtrasContainer that survives
 * instance-state saving; each onResume then acts on at most one of them. User actions mostly go to
 * the view model's on... methods, and the package-private show..., ask... and update... methods
 * are the hooks that redraw the list or show dialogs.
 */
package com.syladex.fc.main;

import app.util2.Logger;
import U2.OperationResult;
import U2.ErrorInfo;
import U2.Utils;
import U2.AppResources;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import z2.Language;
import z2.LanguagePair;
import z2.LanguageManager;
import z2.LanguageSide;
import z2.StandardLanguage;

import L1.PurchaseResult;
import M1.ResponseCode;
import P2.Speaker;
import S2.SpeechType;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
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

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.common.collect.Lists;
import com.syladex.fc.R;
import com.syladex.fc.app_settings.views.AppSettingsActivity;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IBaseCategory;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.billing.BillingNotifyListener;
import com.syladex.fc.billing.BillingService;
import com.syladex.fc.billing.GooglePlayBilling;
import com.syladex.fc.controls.buttons.RoundedCheckbox;
import com.syladex.fc.controls.views.LanguageNavigationView;
import com.syladex.fc.controls.views.SecondaryButton;
import com.syladex.fc.data.exporter.LXFExporter;
import com.syladex.fc.data.interfaces.IExporter;
import com.syladex.fc.data.services.DefaultCategoryManager;
import com.syladex.fc.data.transfer.TransferPresenterHelper;
import com.syladex.fc.dialogfragments.google_sheets.SelectGoogleSheetDialog;
import com.syladex.fc.dialogfragments.views.AddNewLanguageDialog;
import com.syladex.fc.dialogs.ExtendedProgressDialog;
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog;
import com.syladex.fc.dialogs.SyladexListOfCategories;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.dialogs.SyladexPopupEnumListDialog;
import com.syladex.fc.dialogs.SyladexToast;
import com.syladex.fc.dialogs.OneButtonDialog;
import com.syladex.fc.dialogs.ProgressDialog;
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog;
import com.syladex.fc.dialogs.info.ProgressDialogInfo;
import com.syladex.fc.dialogs.interfaces.OnResultListener;
import com.syladex.fc.domain.enums.CategorySortingType;
import com.syladex.fc.editing.WordEditActivity;
import com.syladex.fc.game.player.activityhelper.PlayerActivityHelper;
import com.syladex.fc.game.player.activityhelper.PlayerActivityRunner;
import com.syladex.fc.helpers.ActivityGameHelper;
import com.syladex.fc.helpers.ActivityHelper;
import com.syladex.fc.helpers.FirebaseEventsHelper;
import com.syladex.fc.helpers.LikeUsHelper;
import com.syladex.fc.helpers.PredefinedCategoriesHelper;
import com.syladex.fc.helpers.ReviewUsHelper;
import com.syladex.fc.helpers.premium.InfoDialogListener;
import com.syladex.fc.infrastructure.enums.ImportErrorType;
import com.syladex.fc.infrastructure.services.ads.AdsConsentManager;
import com.syladex.fc.infrastructure.services.ads.AdsService;
import com.syladex.fc.infrastructure.services.ads.enums.AdType;
import com.syladex.fc.infrastructure.services.ads.views.BannerAdView;
import com.syladex.fc.main.application.MainApplication;
import com.syladex.fc.main.intents.IntentExtras;
import com.syladex.fc.main.intents.IntentExtrasContainer;
import com.syladex.fc.main.models.MainModel;
import com.syladex.fc.main.synchronization.MainActivitySynchronizationExtensionPresenter;
import com.syladex.fc.main.synchronization.MainActivitySynchronizationExtensionView;
import com.syladex.fc.main.utils.WobbleHelper;
import com.syladex.fc.main.viewmodels.MainViewModel;
import com.syladex.fc.main.views.CategoryNavigationActivity;
import com.syladex.fc.main.views.ExtendedProgressDialogs;
import com.syladex.fc.main.views.PopupStatusDialogs;
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.dialogs.export_categories.ExportCategoriesDialog;
import com.syladex.fc.presentation.dialogs.utils.MessageDialog;
import com.syladex.fc.presentation.dialogs.utils.MessageToast;
import com.syladex.fc.presentation.enums.DialogButtonOrientationType;
import com.syladex.fc.presentation.enums.DialogResultType;
import com.syladex.fc.presentation.enums.SeverityType;
import com.syladex.fc.presentation.intro.view.IntroNewActivity;
import com.syladex.fc.presentation.viewadapter.DictionaryRecordAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.IStartPlayListener;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedCategoryAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedExtendedCategoryAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedSimpleCategoryAdapter;
import com.syladex.fc.remoteconfig.RemoteConfigService;
import com.syladex.fc.remoteconfig.ReviewAlgorithm;
import com.syladex.fc.settings.VisualizationSettings;
import com.syladex.fc.statistic.StatisticActivity;
import com.syladex.fc.theme.views.ThemeFragment;
import com.syladex.fc.updates.MainActivitySensitiveNotificationsChecker;
import com.syladex.fc.updates.NewVersionCheckerService;
import com.syladex.fc.updates.UpdatesChecker;
import com.syladex.fc.util.AsyncJobMaker;
import com.syladex.fc.util.CoroutineJobMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends com.syladex.fc.main.AbstractLangDirectionActivity<SectionedCategoryAdapter, DictionaryRecordAdapter> implements BillingNotifyListener {

    /**
     * Intent extra key for the category id to open in the player. handleIntent reads it as a long,
     * so senders must put a long value, and an absent or -1 value clears any pending player
     * request.
     */
    public static String INCOME_PLAYER_CATEGORY_ID = "com.syladex.fc.mail.INCOME_PLAYER_CATEGORY_ID";
    /**
     * Extra key for the record id of a notification tap. It only takes effect together with
     * NOTIFICATION_PARENT_CATEGORY_ID; if either one reads as -1, the pending notification request
     * is cleared instead.
     */
    public static String NOTIFICATION_RECORD_ID = "com.syladex.fc.mail.NOTIFICATION_RECORD_ID";
    public static String NOTIFICATION_PARENT_CATEGORY_ID = "com.syladex.fc.mail.NOTIFICATION_PARENT_CATEGORY_ID";

    /**
     * Visible in MAIN_MODE and hidden in DATABASE_LIST_EMPTY, where emptyDatabaseLayout takes its
     * place; setEmptyDatabaseMode keeps the two views mutually exclusive.
     */
    private LinearLayout mainLayout;
    private ListView mainListView;
    /**
     * Spinner shown between onStartLoadingWords and onStopLoadingWords while the word list is
     * being loaded.
     */
    private ProgressBar mWordSearchLoading;

    private ConstraintLayout emptyDatabaseLayout;
    /**
     * Buttons of the empty-database layout. Each one only forwards to a view model action (set up
     * in assignListeners), and adjustControls gives each caption a leading symbol.
     */
    private SecondaryButton buttonFirstCategoryCreation;
    private SecondaryButton buttonPredefinedCategoriesLoading;
    private SecondaryButton buttonImportCategory;

    /**
     * Explicit reference to the activity for code inside anonymous classes, where this means the
     * inner object; the synchronization interactor uses it to reach the private
     * updateAfterSynchronization.
     */
    final MainActivity _self = this;

    /**
     * Scope on the main dispatcher backed by _supervisorJob. A failing child coroutine does not
     * cancel its siblings, and cancelling the job in onDestroy ends every coroutine started
     * through the scope, including the synchronization presenter's.
     */
    private CoroutineScope _generalCoroutineScope;
    private CompletableJob _supervisorJob;

    /**
     * Connects view model observables to this activity; its onCreate, onStart, onStop and
     * onDestroy calls follow the activity's own lifecycle methods.
     */
    private final MainActivityObservers _mainActivityObservers = new MainActivityObservers(this);
    /**
     * Taken from the application's provider chain in onCreate, so it is null until then; the
     * drawer and the observers receive it there, so they must not be created earlier.
     */
    private MainViewModel _viewModel = null;
    private final ClosableDisposables _disposables = ClosableDisposables.Companion.getFactory().create();

    /**
     * Container for the bottom banner. It is hidden when ads are off and made visible only in
     * showAdBanner, once the ads service is prepared.
     */
    private FrameLayout _adBannerViewContainer = null;
    private BannerAdView _bannerAdView = null;

    /**
     * Activity Result launchers have to be registered before the activity is started, so this one
     * is a field initializer. Only an OK result with non-null data reaches onIntroActivityResult,
     * which reads the chosen languages; any other outcome leaves the screen as it is.
     */
    private final ActivityResultLauncher<Intent> _introActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled intro, or one that returns no data, does not start the first-run
                    // setup.
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        Intent data = result.getData();
                        if (data != null) {
                            onIntroActivityResult(data);
                        }
                    }
                }
            }
    );

    /**
     * Layouts switched by setEmptyDatabaseMode: MAIN_MODE shows the list, and DATABASE_LIST_EMPTY
     * shows the create, load-predefined and import buttons.
     */
    public enum SCREEN_MODE {
        MAIN_MODE,
        DATABASE_LIST_EMPTY
    }

    /**
     * Contextual action mode of the multi-choice list. It is set in onCreateActionMode and nulled
     * in onDestroyActionMode, and changeMode and clearSelectedItems finish it so no selection
     * outlives its list.
     */
    private ActionMode actionMode = null;
    /**
     * Captured in onCreateOptionsMenu and null before that. The menu-updating methods check it, so
     * they do nothing until the menu exists.
     */
    private Menu mainMenu = null;

    /**
     * Set in initializeDatabaseControls. Before that, onResume skips updateDatabases because no
     * adapter is bound to the list yet.
     */
    private boolean databaseWasInitialized = false;
    private MainActivityDrawer _mainActivityDrawer = null;

    /**
     * Both checkers run from prepareDatabase, only once the required languages are selected.
     */
    private final UpdatesChecker _updatesChecker = new UpdatesChecker(this, Logger2.getInstance());
    private final NewVersionCheckerService newVersionCheckerService = new NewVersionCheckerService(this);

    /**
     * Scratch lists refilled on every selection action. selectedCategoryList mirrors the adapter's
     * checked categories, and readyForExportCategoryList copies it for the export, share, move and
     * copy actions.
     */
    private final List<IBase> selectedCategoryList = new ArrayList<>(); // temp variable
    private final List<IBase> readyForExportCategoryList = new ArrayList<>(); // temp variable
    /**
     * Share file in the cache directory, written by sendCategoriesToFriend; a file with the same
     * name is deleted and recreated on each share.
     */
    private File tempAttachFile = null;

    /**
     * Category list display options (sorting, extended rows, folded hidden section), read and
     * written through the preference store.
     */
    private final VisualizationSettings _visualizationSettings = new VisualizationSettings(PreferenceParams.getInstance());

    /**
     * Record to scroll back to after editing; -1 means none. It is set when a record row is tapped
     * or the editor returns a RECORD_ID, and scrollToPreviousPosition resets it after one use.
     */
    protected Integer selectedRecordId = -1;
    protected MainActivitySensitiveNotificationsChecker _sensitiveNotificationChecker = null;
    /**
     * Pending requests parsed from intents. On each resume, onResume handles at most one of them:
     * shared text first, then a notification tap, then a player category.
     */
    protected String _incomingString = null;
    protected Integer _incomingCategoryId = null;
    protected Integer _incomingNotificationRecordId = null;
    protected Integer _incomingNotificationParentCategoryId = null;

    /**
     * The dialog helpers are created lazily by their getters, and onStop dismisses or hides all of
     * them.
     */
    private ProgressDialog _progressDialog = null;
    private ExtendedProgressDialogs<DataTransferType> _extendedProgressDialogs = null;
    private PopupStatusDialogs<DataTransferType> _popupStatusDialogs = null;
    private AdsService _adsService = null;
    private PlayerActivityRunner _playerServiceRunner = null;

    /*------------------------------------------------------------------------------
                                
                                LIFECYCLE

    ------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the container's record of applied extras, so the allow... checks in
        // handleIntent also see extras that were applied before the activity was recreated; this
        // is why it runs before handleIntent.
        _intentExtrasContainer.readFromBundle(savedInstanceState);
        setContentView(R.layout.action_nav_drawer);
        // The view model must exist before the observers, the drawer (built in initDrawer) and the
        // synchronization presenter are set up, since they use it.
        _viewModel = getMainApplication().getGeneralProvider().getPresentationProvider().getViewModelsProvider().getMainViewModel();
        _viewModel.onCreate();
        _mainActivityObservers.onCreate(_viewModel);

        // Reset before handleIntent, so only the launch intent of this instance can set a pending
        // request.
        _incomingString = null;
        _incomingCategoryId = null;

        // Created early because the synchronization presenter at the end of onCreate receives the
        // scope.
        createCoroutines();

        // The order matters: views are looked up first, then the adapters are built against
        // mainListView, listeners are attached to the found views, and finally the banner and
        // button captions are set up.
        assignControls();
        createAdapters();
        assignListeners();
        adjustControls();
        _sensitiveNotificationChecker = new MainActivitySensitiveNotificationsChecker(getSupportLanguageOperationActivity());

        // Installs the toolbar as the action bar and creates the drawer.
        initDrawer();
        PreferenceParams.getInstance().clearOldPreferences();

        // Parses the launch intent's extras into the _incoming fields; onResume acts on them
        // later.
        handleIntent(getIntent());

        // prepareAndShowAdBanner reads this field directly rather than calling getAdsService(), so
        // it must be set before onStart.
        if (_adsService == null)
            _adsService = getMainApplication().getGeneralProvider().getServicesProvider().getAdsService();

        // Any exception during database start-up is logged and shows an error dialog whose result
        // listener, onFalseStartListener, finishes the activity.
        try {
            setEmptyDatabaseMode(SCREEN_MODE.MAIN_MODE);

            initializeDatabase();

            registerForContextMenu(mainListView);
        } catch (Exception ex) {
            Logger2.getInstance().debug(ex.getMessage(), ex);
            ActivityHelper.showErrorDialog(this, onFalseStartListener);
        }

        // Built only after the coroutine scope and _synchronizerInteractor exist; the presenter
        // calls back into this activity through the interactor.
        _synchronizationExtensionPresenter = new MainActivitySynchronizationExtensionPresenter(this,
                getMainApplication().getGeneralProvider().getPresentationProvider().getUiStatesProvider().getGeneralUiStates(),
                getMainApplication().getGeneralProvider().getServicesProvider().getHintManager(),
                getMainApplication().getGeneralProvider().getHelpersProvider().getPurchaseDialogHelper(),
                getMainApplication().getGeneralProvider().getDomainProvider().getStates().getGoogleDriveStates(),
                getMainApplication().getGeneralProvider().getServicesProvider().getLog(),
                _synchronizerInteractor,
                _generalCoroutineScope
        );
        _synchronizationExtensionPresenter.init();

        // The view is created after init() has run on the presenter it receives.
        _synchronizationExtensionView = new MainActivitySynchronizationExtensionView(_synchronizationExtensionPresenter, this);
        _synchronizationExtensionView.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        _mainActivityObservers.onStart();
        // Re-evaluated on every start; changed() also re-runs it.
        decideShowAdBanner();
        _viewModel.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is recomputed from debug mode and premium state on every resume.
        updateTitle();
        // Skipped until initializeDatabaseControls has bound the list; after that, each resume
        // re-selects the language pair and refreshes the list.
        if (databaseWasInitialized) {
            updateDatabases();
        }

        // runSynchronization is passed as the action the notification check can trigger.
        _sensitiveNotificationChecker.registerSynchronizationNotificationDialog(
                getGeneralProvider().getRepositoriesProvider().getAppPropertiesRepository(),
                getEntireDataseBase().getGameOption(),
                this::runSynchronization
        );
        _sensitiveNotificationChecker.registerBackUpPathChecking();

        // When checkImportActivity returns true, none of the pending requests below are processed
        // on this resume.
        if (!TransferPresenterHelper.INSTANCE.checkImportActivity(getIntent(), getSupportLanguageOperationActivity())) {
            // Only one pending request is handled per resume. Shared text opens the word editor, a
            // notification tap opens its category, and a player category opens the player; with
            // none pending, the player service is checked.
            if (Utils.INSTANCE.isNotEmpty(_incomingString)) {
                addNewWord();
            } else if (_incomingNotificationRecordId != null) {
                checkAfterNotificationPress();
            } else if (_incomingCategoryId != null) {
                // A negative id is dropped without opening the player. In both cases the request
                // and its saved container entry are cleared, so it runs only once.
                if (_incomingCategoryId >= 0)
                    getPlayerServiceRunner().activatePlayerActivity(_incomingCategoryId);

                _incomingCategoryId = null;
                _intentExtrasContainer.remove(IntentExtras.INCOME_PLAYER);
            } else {
                checkPlayerService();
            }
        }

        // Restarts the premium icon animation that onPause stopped; the banner is resumed in the
        // same way.
        startMenuPremiumItemAnimation();
        if (_bannerAdView != null)
            _bannerAdView.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves which extras were already applied, so onCreate can restore this after recreation.
        _intentExtrasContainer.saveToBundle(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        stopMenuPremiumItemAnimation();

        if (_bannerAdView != null)
            _bannerAdView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Open dialogs are closed when the activity stops; the observers and the view model stop
        // after them.
        getProgressDialog().dismiss();
        getExtendedProgressDialogs().hideAll();
        getPopupStatusDialogs().hideAll();
        _mainActivityObservers.onStop();
        _viewModel.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drawer, banner, view model, observers, disposables and the synchronization presenter are
        // torn down first; the coroutine scope is cancelled just before super.onDestroy.
        getMainActivityDrawer().onDestroy();
        if (_bannerAdView != null)
            _bannerAdView.destroy();
        _viewModel.onDestroy();
        _mainActivityObservers.onDestroy();
        _disposables.clear();
        _synchronizationExtensionPresenter.reset();
        // Cancels the supervisor job and with it every coroutine launched in
        // _generalCoroutineScope.
        closeCoroutines();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // A new intent delivered to the running instance is parsed the same way, and the following
        // onResume acts on the result.
        handleIntent(newIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivityDrawer().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and the restoration of saved state, so the drawer state is synced
        // against the restored state.
        getMainActivityDrawer().syncState();
    }

    @Override
    public void onSpeakerInited(Speaker speaker, boolean successful) {
        super.onSpeakerInited(speaker, successful);
        // Once TTS is ready, the speak button of the word list is updated; updateSpeakerLanguage
        // does this only in WORDS mode.
        updateSpeakerLanguage();
    }

    @Override
    public void onLanguageChanged(Speaker speaker, Language newLanguage) {
        // nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 20 is the share chooser from createShareFileIntent. Its result code is ignored,
        // and the category selection is cleared once the chooser returns.
        if (requestCode == 20) {
            clearSelectedItems();
            if (tempAttachFile != null) {
                tempAttachFile.exists();
            }
        } else if (resultCode != RESULT_OK || data == null || !checkForBuyingSign(data)) {
            // This branch is reached only if the result was not OK, had no data, or carried no
            // purchase request; checkForBuyingSign is evaluated last, so it starts a purchase only
            // for OK results with data. Request 40 is category navigation. For these codes an OK
            // result shows at most one prompt: the rate-us dialog, else the first-category
            // long-press hint, else another hint. Only when none of them appears is the view model
            // told about the extra interaction.
            if (requestCode == 40
                    || requestCode == 120
                    || requestCode == 140
                    || requestCode == 220
                    || requestCode == 200
                    || requestCode == 180
            ) {
                if (resultCode == RESULT_OK) {
                    boolean result = false;
                    // Remote config chooses the rate-us logic: OLD_ONE uses LikeUsHelper, and any
                    // other algorithm uses the ReviewUsHelper.
                    ReviewAlgorithm reviewAlgorithm = getRemoteConfigService().getReviewConfig().getReviewAlgorithm();

                    switch (reviewAlgorithm) {
                        case OLD_ONE: {
                            result = LikeUsHelper.INSTANCE.checkForRateUsDialog(this);
                            break;
                        }
                        default: {
                            result = getReviewUsHelper().checkForRateUsDialog(getSupportLanguageOperationActivity());
                            break;
                        }
                    }

                    // The long-press hint is tried only when no rate-us dialog appeared, so the
                    // user never gets two prompts for one return.
                    if (!result)
                        result = checkForFirstLearnedCategory();

                    if (result)
                        return;

                    if (!checkOtherHints()) {
                        _viewModel.onExtraInteraction();
                    }
                }
            } else if (requestCode == 30 && resultCode == RESULT_OK) {
                // Request 30 is the word editor (runRecordCreate and runRecordEdit). In WORDS mode
                // the record list is marked stale and the returned RECORD_ID is kept, so
                // scrollToPreviousPosition can bring that row back into view; the activity is
                // refreshed in either mode.
                if (mode == AbstractLangDirectionActivity.MODE.WORDS) {
                    // the id of the edited record comes back in the result data
                    mRecordInfoListShouldBeUpdated = true;
                    if (data != null) {
                        if (data.hasExtra(ActivityHelper.ActivityCommonResultCode.RECORD_ID.name())) {
                            selectedRecordId = data.getIntExtra(ActivityHelper.ActivityCommonResultCode.RECORD_ID.name(), -1);
                        }
                    }
                }
                updateActivity();
            }
        }
    }

    // Starts the purchase flow when the finished activity asked for buying the premium version
    private boolean checkForBuyingSign(Intent data) {
        if (data != null) {
            // Returns true only when NEED_TO_BUY equals PRO_VERSION. The SKU_TO_BUY extra selects
            // the product by name, falling back to PREMIUM_VERSION_2021 when it is absent; for
            // example, NEED_TO_BUY=PRO_VERSION with no SKU extra buys the default product and
            // returns true.
            String needToBuy = data.getStringExtra(ActivityHelper.ActivityCommonResultCode.NEED_TO_BUY.name());
            if (Utils.INSTANCE.isNotEmpty(needToBuy) && needToBuy.equals(ActivityHelper.ActivityCommonOutValue.PRO_VERSION.name())) {
                String skuName = data.getStringExtra(ActivityHelper.ActivityCommonResultCode.SKU_TO_BUY.name());
                GooglePlayBilling.SkuProductId defaultSku = GooglePlayBilling.SkuProductId.PREMIUM_VERSION_2021;
                runPurchaseFlow(skuName != null
                        ? GooglePlayBilling.SkuProductId.Companion.getSkuByName(skuName) : defaultSku);
                return true;
            }
        }
        return false;
    }

    /*------------------------------------------------------------------------------

                                HINTS

    ------------------------------------------------------------------------------*/
    private boolean checkForFirstLearnedCategory() {
        // Runs only while the preference flag is unset and the long-press hint is not yet
        // displayed. After setDisplayedCounter, the dialog is shown and the flag set only if
        // isDisplayed now reports true; otherwise the method returns false and a later return
        // tries again.
        PreferenceParams pm = PreferenceParams.getInstance();
        HintManager hm = HintManager.getInstance();
        if (!pm.getParam(PreferenceParams.Types.FIRST_CATEGORY_HINT_WAS_SHOWED, false) &&
                !hm.isDisplayed(HintManager.Types.LONG_PRESS_ACTION)) {
            hm.setDisplayedCounter(HintManager.Types.LONG_PRESS_ACTION);
            if (hm.isDisplayed(HintManager.Types.LONG_PRESS_ACTION)) {
                pm.setParam(PreferenceParams.Types.FIRST_CATEGORY_HINT_WAS_SHOWED, true);
                ActivityHelper.showLongPressDialog(this);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean checkOtherHints() {
        // In CATEGORIES mode it tries the dictionary-mode hint on the words-mode button, and only
        // if that is not shown, the language-direction hint on the direction button. In WORDS mode
        // it tries nothing and returns false.
        boolean res = false;
        HintManager hm = HintManager.getInstance();

        if (mode == AbstractLangDirectionActivity.MODE.CATEGORIES) {
            res = hm.checkHint(HintManager.Types.DICTIONARY_MODE, this, imageViewEnterToWordsMode);
            if (!res) {
                res = hm.checkHint(HintManager.Types.CHANGE_LANGUAGE_IN_CATEGORY_MODE, this, langsView.getComponent(LanguageNavigationView.Component.DIRECTION_BUTTON));
            }
        }

        return res;
    }


    private RemoteConfigService getRemoteConfigService() {
        return getMainApplication().getGeneralProvider().getServicesProvider().getRemoveConfigService();
    }

    /*------------------------------------------------------------------------------

                                GETTERS SERVICES

    ------------------------------------------------------------------------------*/

    private ReviewUsHelper getReviewUsHelper() {
        return getMainApplication().getGeneralProvider().getHelpersProvider().getReviewUsHelper();
    }

    private AdsService getAdsService() {
        return getMainApplication().getGeneralProvider().getServicesProvider().getAdsService();
    }

    private BillingService getBillingService() {
        return getMainApplication().getGeneralProvider().getServicesProvider().getBillingService();
    }

    private DefaultCategoryManager getDefaultCategoryManager() {
        return getMainApplication().getGeneralProvider().getHelpersProvider().getDefaultCategoriesManager();
    }

    private MainActivityDrawer getMainActivityDrawer() {
        // Built on first use, with onInit called once. The drawer receives _viewModel at
        // construction, so the first call must come after onCreate assigns it; initDrawer makes
        // that call.
        if (_mainActivityDrawer == null) {
            _mainActivityDrawer = new MainActivityDrawer(this, _viewModel, getLog());
            _mainActivityDrawer.onInit();
        }
        return _mainActivityDrawer;
    }

    private PlayerActivityRunner getPlayerServiceRunner() {
        // Created on first use with a listener that routes play requests: a subcategory opens the
        // player for that subcategory, and a top category opens the player activity while the
        // player is running.
        if (_playerServiceRunner == null) {
            _playerServiceRunner = new PlayerActivityRunner(this, getEntireDataseBase(), new PlayerActivityRunner.Listener() {
                @Override
                public void onSubCategoryPlay(int categoryId, int subCategoryId) {
                    PlayerActivityHelper.INSTANCE.runPlayerActivityForSubCategory(MainActivity.this, categoryId, subCategoryId);
                }

                @Override
                public void onTopCategoryPlay(int categoryId) {
                    PlayerActivityHelper.INSTANCE.runPlayerActivityWhilePlayerRunning(MainActivity.this, categoryId);
                }
            });
        }
        return _playerServiceRunner;
    }

    private PopupStatusDialogs<DataTransferType> getPopupStatusDialogs() {
        if (_popupStatusDialogs == null) {
            // The dataTransferType argument is not used to build the popup, so every transfer type
            // shows the same generic error text with an OK button.
            _popupStatusDialogs = new PopupStatusDialogs<DataTransferType>(this) {
                @Override
                public Dialog create(DataTransferType dataTransferType) {
                    return new SyladexPopupDialog.Builder(MainActivity.this)
                            .content(getLocalizer().getString(R.string.dialog_error_text))
                            .positiveButtonText(getLocalizer().getString(R.string.dialog_ok_button))
                            .build();
                }
            };
        }
        return _popupStatusDialogs;
    }

    private ProgressDialog getProgressDialog() {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
        }
        return _progressDialog;
    }

    /*------------------------------------------------------------------------------

                                OVERRIDE FUNCTIONALITY

    ------------------------------------------------------------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(mode == AbstractLangDirectionActivity.MODE.WORDS ? R.menu.main_menu_words : R.menu.main_menu_categories, menu);

        // Kept so the update methods can reach menu items later. changeMode invalidates the menu,
        // which makes this inflation run again with the menu resource for the new mode.
        mainMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Switches between simple and extended category rows; this is handled before the drawer
        // gets a chance to consume the item.
        if (id == R.id.main_activity_extended_category_item) {
            switchMenuItem(mainMenu, R.id.main_activity_extended_category_item);
            return true;
        }

        // Items the drawer does not handle fall through to the default handling.
        if (getMainActivityDrawer().onMenuItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The stored menu is refreshed on every preparation, which also restarts the premium
        // animation.
        if (mainMenu != null) {
            updateAllMenuItems(mainMenu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onThemeChange() {
        ((MainApplication) getApplication()).setThemeChanging();
        // The flag is set on the application before recreate() rebuilds the activity with the new
        // theme.
        recreate();
        return false;
    }

    @Override
    public void changed() {
        // Refreshes the two parts of the screen that are computed from current state: the title
        // (getMainTitle) and the ad banner (decideShowAdBanner).
        updateTitle();
        decideShowAdBanner();
    }

    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();
        // Moves focus to the list after the keyboard is hidden, so the search field loses focus.
        mainListView.requestFocus();
    }

    @Override
    protected VisualizationSettings getSettings() {
        return _visualizationSettings;
    }

    /*------------------------------------------------------------------------------
                                OVERRIDE FUNCTIONALITY FROM PARENT ACTIVITY
    ------------------------------------------------------------------------------*/
    @Override
    protected void langChanged(Language newLang1, Language newLang2) {
        // Stores the new languages and the current direction in the shared languagePair before the
        // speaker language is updated.
        languagePair.setDirection(langDirection);
        languagePair.setLanguage(LanguageSide.FIRST, newLang1);
        languagePair.setLanguage(LanguageSide.SECOND, newLang2);
        updateSpeakerLanguage();
    }

    @Override
    protected void updateListAdapter() {
        super.updateListAdapter();
        // Every list refresh re-evaluates the play-button hints, because the rows of the first
        // visible category may have changed.
        checkForPlayButtonHint();
    }

    void updateAfterDataModifications() {
        // The selection is cleared before the rebuild, so checked positions from the old data do
        // not carry over to different rows.
        clearSelectedItems();
        updateListAdapter();
    }

    @Override
    protected void changeMode(MODE newMode) {
        // select the appropriate mode
        mainListView.setAdapter(newMode == AbstractLangDirectionActivity.MODE.CATEGORIES ? getBasesAdapter() : getRecordsAdapter());
        // The adapter is swapped before the parent switches the mode. The multi-choice listener is
        // built afterwards because getListViewMultiChoiceListener picks its variant from the new
        // mode.
        super.changeMode(newMode);
        mainListView.setMultiChoiceModeListener(getListViewMultiChoiceListener());

        // Invalidating makes onCreateOptionsMenu run again, which inflates the menu for the new
        // mode.
        if (mainMenu != null) {
            supportInvalidateOptionsMenu();
        }
        // A selection in progress belongs to the old list, so its action mode is closed.
        if (actionMode != null) {
            actionMode.finish();
        }

        if (mode == AbstractLangDirectionActivity.MODE.WORDS) {
            updateSpeakerLanguage();
        }
    }

    public String getMainTitle() {
        // Debug mode wins over premium state: for example, debug off with premium on gives
        // app_name_premium, and debug on gives app_name_debug whatever the premium state.
        int EdName = 0;

        if (PreferenceParams.getInstance().getDebugMode()) {
            EdName = R.string.app_name_debug;
        } else {
            if (_viewModel.isPremiumVersion()) {
                EdName = R.string.app_name_premium;
            } else {
                EdName = R.string.app_name;
            }
        }

        return ((EdName != 0) ? (getResources().getString(EdName)) : "Flashcards");
    }

    protected AbsListView.MultiChoiceModeListener getListViewMultiChoiceListener() {
        // A new listener is built for each call. CATEGORIES and WORDS get different action menus,
        // and for any other mode null is returned.
        AbsListView.MultiChoiceModeListener multiChoiceModeListener = null;
        if (mode == AbstractLangDirectionActivity.MODE.CATEGORIES) {
            multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    boolean result = true;
                    final int itemId = item.getItemId();
                    // Each action works on the adapter's current selection. Export goes through
                    // findCategoryForExport, so the view model is called only when something is
                    // selected; move and copy pass the refreshed list straight to
                    // onInitMovingCategories.
                    if (itemId == R.id.menu_item_delete) {
                        deleteCategories();
                    } else if (itemId == R.id.menu_item_reset_statistic) {
                        resetStatistics();
                    } else if (itemId == R.id.menu_item_export_categories) {
                        findCategoryForExport(() -> _viewModel.onStartExport(readyForExportCategoryList));
                    } else if (itemId == R.id.menu_item_send_categories_to_players) {
                        sendCategoriesToFriend();
                    } else if (itemId == R.id.menu_item_hide_categories) {
                        startHidingCategories(mode, true);
                    } else if (itemId == R.id.menu_item_make_categories_visible) {
                        startHidingCategories(mode, false);
                    } else if (itemId == R.id.menu_item_select_all_categories) {
                        selectAllCategories();
                    } else if (itemId == R.id.menu_item_move_selected) {
                        findCategoriesReadyForExport();
                        _viewModel.onInitMovingCategories(readyForExportCategoryList, true);
                    } else if (itemId == R.id.menu_item_copy_selected) {
                        findCategoriesReadyForExport();
                        _viewModel.onInitMovingCategories(readyForExportCategoryList, false);
                    } else {
                        result = false;
                    }
                    return result;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode,
                                                  Menu menu) {
                    // The adapter's selection is emptied when action mode starts, so the list's
                    // checked rows and the adapter's selected set start out equal.
                    getBasesAdapter().clearSelected();
                    getMenuInflater().inflate(R.menu.main_action_menu, menu);
                    // Remembered so that changeMode and clearSelectedItems can finish the action
                    // mode.
                    actionMode = mode;
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    actionMode = null;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id, boolean checked) {
                    // Mirrors each check change into the adapter and shows the running total as
                    // the title; for example, checking a third row shows a count of 3.
                    getBasesAdapter().setSelected(position, checked);

                    int totalSelected = getBasesAdapter().getSelectedCount();

                    String caption = getLocalizer().getFormattedString(R.string.toolbar_selected, totalSelected);
                    mode.setTitle(caption);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode,
                                                   Menu menu) {
                    return true;
                }
            };
        } else if (mode == AbstractLangDirectionActivity.MODE.WORDS) {
            multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    boolean result = true;
                    if (item.getItemId() == R.id.menu_item_delete_word) {
                        deleteRecords();
                    } else {
                        result = false;
                    }
                    return result;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode,
                                                  Menu menu) {
                    // Returning false refuses action mode while the records adapter is in
                    // go-inside mode, leaving the long press to other handlers.
                    if (true == getRecordsAdapter().isGoInsideMode())
                        return false;  // let the others process the long click
                    getRecordsAdapter().clearSelected();
                    getMenuInflater().inflate(R.menu.main_action_menu_words, menu);
                    actionMode = mode;
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    actionMode = null;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id, boolean checked) {
                    getRecordsAdapter().setSelected(position, checked);
                    int totalSelected = getRecordsAdapter().getSelectedCount();
                    mode.setTitle(getLocalizer().getFormattedString(R.string.toolbar_selected, totalSelected));
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode,
                                                   Menu menu) {
                    // The delete item's state is refreshed each time the action mode is prepared.
                    MenuItem itemWord = menu.findItem(R.id.menu_item_delete_word);
                    updateMenuItem(itemWord);
                    return true;
                }
            };
        }
        return multiChoiceModeListener;
    }

    @Override
    public LanguagePair recoverLanguages() {
        return super.recoverLanguages();
    }

    @Override
    protected void onStartLoadingWords() {
        super.onStartLoadingWords();
        // The parent's handling runs first, then the spinner is shown until onStopLoadingWords
        // hides it.
        mWordSearchLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStopLoadingWords() {
        super.onStopLoadingWords();
        mWordSearchLoading.setVisibility(View.GONE);
    }

    @Override
    protected void prepareDatabase() {
        // Once both required languages are selected, the list controls are bound, the main layout
        // is shown, and the update and new-version checks start. Otherwise the intro is launched,
        // but only if it has never been shown; the screen is left as it is.
        if (getLanguageRepository().isRequiredLanguagesSelected()) {
            onAfterDatabaseCreation();
            setEmptyDatabaseMode(SCREEN_MODE.MAIN_MODE);

            _updatesChecker.check(PreferenceParams.getInstance(), getEntireDataseBase());
            newVersionCheckerService.check();
        } else {
            // After the intro has been shown once, a missing language choice launches nothing
            // here.
            if (!HintManager.getInstance().isDisplayed(HintManager.Types.INTRO_WAS_SHOWED)) {
                Intent it = new Intent(this, IntroNewActivity.class);
                _introActivityLauncher.launch(it);
            }
        }
    }

    @Override
    protected void onAfterDatabaseCreation() {
        // Binds the list controls, which also refreshes the databases, then restores the saved
        // mode and checks the reminder notification service.
        setEmptyDatabaseMode(SCREEN_MODE.MAIN_MODE);
        initializeDatabaseControls();

        careAboutMode();

        getMainApplication().getGeneralProvider().getHelpersProvider().getReminderManager().checkNotificationService();

        // On a first run, before the intro has been shown, none of these checks are registered.
        if (getMainApplication().getGeneralProvider().getServicesProvider().getHintManager().isDisplayed(HintManager.Types.INTRO_WAS_SHOWED)) {
            _sensitiveNotificationChecker.registerWrongStoredCategoriesChecking();
            _sensitiveNotificationChecker.registerSecuredPreferencesChecking();
            _sensitiveNotificationChecker.registerAppIconChanged022025Checking();
            _sensitiveNotificationChecker.registerSamsungTtsChecking();
            _sensitiveNotificationChecker.registerBoxActionFromPreference();
        }
    }

    // Restores the last used mode of the main screen
    private void careAboutMode() {
        PreferenceParams prefs = PreferenceParams.getInstance();
        PreferenceParams.Types modeType = PreferenceParams.Types.CURRENT_MAIN_ACTIVITY_MODE;
        // Defaults to CATEGORIES when nothing is saved, and the value is written back so the
        // preference exists from then on.
        Integer modeId = prefs.getParam(modeType, Integer.valueOf(AbstractLangDirectionActivity.MODE.CATEGORIES.getId()));
        int modeIdValue = modeId;
        PreferenceParams.getInstance().setParam(modeType, modeId);
        changeMode(AbstractLangDirectionActivity.MODE.getModeById(modeIdValue));
    }

    protected void onItemListClick(AdapterView<?> adapter, int position) {

        if (mode == AbstractLangDirectionActivity.MODE.CATEGORIES) {
            // choose the category of opened database
            int categoryId = getBasesAdapter().getCategoryId(position);
            // A negative id from the categories adapter opens nothing; otherwise category
            // navigation starts for an existing category.
            if (categoryId >= 0)
                runCategoryNavigation(categoryId, false);

        } else if (mode == AbstractLangDirectionActivity.MODE.WORDS) {

            // Only logs a warning; the click is still handled through getRecordsAdapter().
            if (!(adapter.getAdapter() instanceof DictionaryRecordAdapter))
                Logger2.logWarning("onItemListClick: error adapter");

            // Reset first, so a tap that yields no record leaves no stale id for
            // scrollToPreviousPosition.
            selectedRecordId = -1;
            DictionaryRecordAdapter.ItemData currentRecord = getRecordsAdapter().getItem(position);
            if (currentRecord != null) {
                selectedRecordId = currentRecord.record.getId();

                Integer categoryId = getRecordsAdapter().getParentCategoryId(position);
                // Both ids must be non-negative before the editor opens. The record id stays set,
                // so the list can scroll back to it when the editor returns.
                if ((categoryId > -1) && (selectedRecordId > -1)) {
                    runRecordEdit(categoryId, selectedRecordId);
                }
            }
        }

    }

    @Override
    protected void showSortTypeDialog() {
        // The dialog starts at the current sorting type. On OK, the chosen type is saved in the
        // settings, the selection is cleared and the list is rebuilt with the new order; any other
        // result changes nothing.
        CategorySortingType comparisionType = this._visualizationSettings.getCategorySettings().getSortingType();
        new SyladexPopupEnumListDialog.Builder<>(
                getSupportLanguageOperationActivityInterface(),
                comparisionType,
                CategorySortingType.LEARNED_DATE_ASCENDING)
                .restrictWidth(Utils.INSTANCE.getDimension(this, R.dimen.popupSortingMenuSize).getFloat())
                .setModal(false)
                .showCancelButton(false)
                .setResultListener((dialog, result) -> {
                    if (result.resultCode.equals(SyladexPopupEnumListDialog.ResultCode.OK)) {
                        CategorySortingType comparisionType1 = (CategorySortingType) result.result;
                        this._visualizationSettings.getCategorySettings().setSortingType(comparisionType1);
                        clearSelectedItems();
                        updateListAdapter();
                    }
                })
                .show();
    }

    @Override
    protected void scrollToPreviousPosition() {
        // scroll to original position in the word list
        if ((selectedRecordId > -1) && (mode == AbstractLangDirectionActivity.MODE.WORDS)) {
            // Linear search of the records adapter for the row whose id equals selectedRecordId;
            // for example, id 42 found at row 7 selects row 7 and smooth-scrolls to it.
            int selectedLocation = -1;
            for (int i = 0; i < recordsAdapter.getCount(); i++) {
                Integer recId = recordsAdapter.getId(i);
                if (recId != null)
                    if ((recId > -1) && (recId.equals(selectedRecordId))) {
                        selectedLocation = i;
                        break;
                    }
            }
            if (selectedLocation > -1) {
                mainListView.setSelection(selectedLocation);
                mainListView.smoothScrollToPosition(selectedLocation);
            }
            // Reset whether or not the row was found, so the scroll happens only once per edit.
            selectedRecordId = -1;
        }
    }


    @Override
    public void onSpeak(IWord wordInfo, boolean mainText) {
        // Speaks the word in its own language with the general speech type; mainText does not
        // change the request.
        getTtsManager().speak(wordInfo.getWord(), wordInfo.getLanguage(), SpeechType.GENERAL);
    }

    private void resetStatistics() {
        resetStatistics(getBasesAdapter().getSelectedCategories());
    }

    private void resetStatistics(List<IBase> selectedCategories) {
        // An empty selection shows nothing. After confirmation, each category's statistics are
        // reset inside the AsyncJobMaker job with a progress message, and the list is rebuilt when
        // the job finishes.
        if (!selectedCategories.isEmpty()) {
            new SyladexPopupDialog.Builder(this)
                    .title(getLocalizer().getString(R.string.dialog_caption_resetstatistic))
                    .content(getLocalizer().getPluralString(R.plurals.dialog_message_resetstatistic, selectedCategories.size(), selectedCategories.size()))
                    .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                    .severity(SeverityType.NORMAL)
                    .buttonOrientation(DialogButtonOrientationType.HORIZONTAL)
                    .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                    .onPositive(result -> {
                        new AsyncJobMaker(new AsyncJobMaker.ICallback() {
                            @Override
                            public void onJob() {
                                // Each item is cast to IBaseCategory, so the list must hold only
                                // such categories.
                                for (IBase category : selectedCategories) {
                                    ((IBaseCategory) category).resetStats();
                                }
                            }

                            @Override
                            public void onAfterJob(Boolean jobResult) {
                                updateListAdapter();
                            }
                        }, MainActivity.this, getLocalizer(), Integer.valueOf(R.string.progressdialog_reseting_statistic)).execute(new Void[0]);
                    })
                    .show();
        }
    }

    private void deleteCategories() {
        // Only in CATEGORIES mode. The view model takes over, and askAgainAboutDeletingRecords
        // reports the user's answer back to it.
        if (mode == AbstractLangDirectionActivity.MODE.CATEGORIES) {
            deleteCategories(getBasesAdapter().getSelectedCategories());
        }
    }

    private void deleteCategories(List<IBase> selectedCategories) {
        if (!selectedCategories.isEmpty()) {
            _viewModel.onDeleteCategoriesPressed(selectedCategories);
        }
    }

    private void startHidingCategories(ActionMode mode, boolean hide) {
        // An empty selection is ignored. hide=true marks the categories as HIDED, and false makes
        // them NORMAL again.
        List<IBase> selectedCategories = getBasesAdapter().getSelectedCategories();
        if (selectedCategories.size() > 0) {
            hideCategories(mode, hide, selectedCategories);
        }
    }

    private void startMenuPremiumItemAnimation() {
        // Does nothing until the menu exists. For non-premium users, the premium item's action
        // view gets the purchase click listener and its icon wobbles; for premium users the item
        // is hidden.
        if (mainMenu != null) {
            if (!getBillingService().isPremium()) {
                MenuItem premiumItem = mainMenu.findItem(R.id.main_activity_premium_item);
                if (premiumItem != null) {
                    View actionView = premiumItem.getActionView();
                    if (actionView != null) {
                        ImageView iconImageView = (ImageView) actionView.findViewById(R.id.icon);
                        View clickLayout = (FrameLayout) actionView.findViewById(R.id.framelayout_root);
                        if (clickLayout != null) {
                            clickLayout.setOnClickListener(_premiumOnClickListener);
                        }
                        if (iconImageView != null) {
                            // Any running wobble is stopped first, so repeated calls from onResume
                            // and from each menu preparation keep a single animation.
                            _wobble.stop();

                            _wobble.start(iconImageView);
                        }
                    }
                }
            } else {
                MenuItem premiumItem = mainMenu.findItem(R.id.main_activity_premium_item);
                if (premiumItem != null) {
                    premiumItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Shared click handler for the premium action view; each refresh attaches the same instance.
     */
    private final View.OnClickListener _premiumOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPurchaseDialog();
        }
    };

    private void stopMenuPremiumItemAnimation() {
        _wobble.stop();
    }

    /**
     * A single helper is shared by start and stop, so onPause stops whatever wobble onResume or
     * the menu started.
     */
    private final WobbleHelper _wobble = new WobbleHelper(5000L, 10000L, 4000L, 3);

    protected void runPurchaseFlow(GooglePlayBilling.SkuProductId skuProductId) {
        PurchaseResult purchaseResult = getMainApplication().getBillingManager().purchase(skuProductId, MainActivity.this);
        // Any status other than OK shows an error toast containing the billing details.
        if (purchaseResult.getStatus() != ResponseCode.OK) {
            String errorMessage = AppResources.getInstance().getFormattedString(R.string.dialog_problem_with_billing, purchaseResult.getDetails());
            SyladexToast.INSTANCE.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT, SeverityType.ERROR).show();
        }
    }

    protected void tellFriends() {
        // Shares a localized message as plain text through the system chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getLocalizer().getString(R.string.menu_message_for_friends));
        Intent share = Intent.createChooser(sendIntent, getLocalizer().getString(R.string.menu_share_using));
        startActivity(share);
    }

    private void joinUsInstagram() {
        _viewModel.onJoinUsInInstagram();
    }

    public void runSettings() {
        startActivity(new Intent(getBaseContext(), AppSettingsActivity.class));
    }

    protected void runTelegram() {

        try {
            // Opens the support URL from resources. Any exception, such as no app being able to
            // handle the link, is only logged.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLocalizer().getString(R.string.main_telegram_support_url)));
            startActivity(intent);
        } catch (Exception ex) {
            Logger2.logException("MainActivity::runTelegram", ex);
        }
    }


    protected void runWhatsApp() {
    }

    private void joinUsVK() {
        _viewModel.onJoinUsInVk();
    }

    private void joinUsFB() {
        _viewModel.onJoinUsInFB();
    }

    protected void showPurchaseDialog() {
        getPurchaseDialogHelper().start(getSupportFragmentManager());
    }

    protected void runSynchronization() {
        // Also passed in onResume as the callback of the synchronization notification check.
        _synchronizationExtensionPresenter.runSynchronization();
    }

    protected void runNewDefaultCategoriesCreation() {
        AddNewLanguageDialog.Companion.show(getSupportFragmentManager());
    }

    protected void showFAQ() {
        _viewModel.onShowFaqPressed();
    }

    /**
     * Animation and image of the first-play hint. They are set by runPlayButtonAnimation and
     * checkForPlayButtonHint and cleared by cancelPlayButtonAnimation.
     */
    private AnimatorSet _firstPlayClickingHint = null;
    private ImageView _imageViewFirstPlayClickingHint = null;


    private void createCoroutines() {
        // A supervisor job with no parent: a failing child does not cancel its siblings or the
        // scope.
        _supervisorJob = SupervisorKt.SupervisorJob(null);
        _generalCoroutineScope = new CoroutineScope() {
            @Override
            public CoroutineContext getCoroutineContext() {
                // The context is built on each access, but it always combines the same main
                // dispatcher and the same job, so every coroutine in the scope runs on the UI
                // thread.
                return Dispatchers.getMain().plus(_supervisorJob);
            }
        };
    }

    private void closeCoroutines() {
        // Cancelling the job cancels every child, and coroutines launched in the scope afterwards
        // are cancelled at once.
        _supervisorJob.cancel(null);
    }

    private void assignControls() {
        // The views must be found before createAdapters, which hands mainListView to the record
        // adapter.
        mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        emptyDatabaseLayout = (ConstraintLayout) findViewById(R.id.layoutEmptyDatabase);
        mainListView = (ListView) findViewById(R.id.basesListView);
        mWordSearchLoading = (ProgressBar) findViewById(R.id.progress_bar_word_loading);

        buttonFirstCategoryCreation = (SecondaryButton) findViewById(R.id.button_add_category);

        buttonPredefinedCategoriesLoading = (SecondaryButton) findViewById(R.id.button_load_predefined_categories);
        buttonImportCategory = (SecondaryButton) findViewById(R.id.button_import_category);

        _adBannerViewContainer = (FrameLayout) findViewById(R.id.ad_banner_view_container);
    }

    private void createAdapters() {
        createCategoryAdapter();
    }

    private void assignListeners() {
        this.mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                  @Override
                                                  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                  }

                                                  @Override
                                                  public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                      // Any scroll state change hides the keyboard while
                                                      // the search field exists, and hideKeyboard moves
                                                      // focus to the list.
                                                      if (editTextWordSearch != null) {
                                                          hideKeyboard();
                                                      }
                                                  }
                                              }
        );
        // The empty-database buttons only forward to view model actions.
        buttonFirstCategoryCreation.setOnClickListener(v -> _viewModel.onAddNewUserCategory());

        buttonPredefinedCategoriesLoading.setOnClickListener(view -> _viewModel.onAddPredefinedCategories());
        buttonImportCategory.setOnClickListener(v -> {
            _viewModel.onStartImport();
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // In WORDS mode, back returns to the category list instead of leaving.
                if (mode == AbstractLangDirectionActivity.MODE.WORDS) {
                    changeMode(AbstractLangDirectionActivity.MODE.CATEGORIES);
                } else {
                    // disable this callback for a moment so the default back handling runs
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    // Enabled again at once, so the next back press in WORDS mode is intercepted
                    // again.
                    setEnabled(true);
                }
            }
        });
    }

    private void adjustControls() {
        // The banner is built once here, but it is shown only later by showAdBanner, when ads are
        // allowed.
        _bannerAdView = new BannerAdView(
                getAdsService().getAdId(AdType.MAIN_ACTIVITY_BOTTOM_BANNER),
                this,
                _adBannerViewContainer,
                getLog(),
                null
        );

        // Each caption gets a leading symbol in front of the localized text.
        buttonFirstCategoryCreation.setText("＋  " + getLocalizer().getString(R.string.empty_categories_add_button));
        buttonPredefinedCategoriesLoading.setText("📚  " + getLocalizer().getString(R.string.empty_categories_load_predefined_categories_button));
        buttonImportCategory.setText("⬇️  " + getLocalizer().getString(R.string.empty_categories_import_button));
    }

    private void initDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // getSupportActionBar returns null until setSupportActionBar has been called, which is why
        // it comes first.
        setSupportActionBar(toolbar);

        getMainActivityDrawer();

        // Enables the home button on the action bar when there is one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void createCategoryAdapter() {
        // Builds both adapters at once: a category adapter with extended or simple rows, as the
        // settings say, and a new DictionaryRecordAdapter, then hands both to the parent's init.
        // If anything throws, the error is logged and init is not called.
        try {
            IStartPlayListener playListener = new IStartPlayListener<SectionedCategoryAdapter>() {
                @Override
                public void onStartPlay(SectionedCategoryAdapter adapter, int position) {

                    // Play taps are ignored while any category is selected.
                    if (adapter.getSelectedCount() == 0) {
                        IBase current = adapter.getItem(position);
                        Runnable toGameMenuRunnable = () -> showPlayMenu(current);
                        // Any play tap ends the first-play hint animation.
                        cancelPlayButtonAnimation();

                        // Hints shown before the game menu opens, each only once. The first tap
                        // ever shows the general spaced-repetition hint. A later tap on a category
                        // with words due now shows the due-words hint if it is unseen, and
                        // otherwise the menu opens directly. Each hint receives the runnable that
                        // opens the menu; for example, a second tap on a category with 5 due words
                        // and the due-words hint unseen shows that hint.
                        HintManager.Types requiredType = HintManager.Types.SPACED_REPETITION_FIRST_TIME_HINT;
                        if (!HintManager.getInstance().isDisplayed(requiredType)) {
                            HintManager.getInstance().setDisplayed(requiredType, true);
                            ActivityHelper.showSpacedRepetitionHint(MainActivity.this, toGameMenuRunnable);
                        } else {
                            if (current.getNumberOfWordForRepeating(Utils.INSTANCE.getCurrentTime()) > 0) {
                                requiredType = HintManager.Types.SPACED_REPETITION_WORDS_NUMBER_HINT;
                                if (!HintManager.getInstance().isDisplayed(requiredType)) {
                                    HintManager.getInstance().setDisplayed(requiredType, true);
                                    ActivityHelper.showSpacedRepetitionRepeatedWordsHint(MainActivity.this, toGameMenuRunnable);
                                } else {
                                    toGameMenuRunnable.run();
                                }
                            } else {
                                toGameMenuRunnable.run();
                            }
                        }
                    }
                }
            };

            SectionedAdapter.IOnItemClickListener adapterListener = (adapter, data) -> {
                // Only taps on the header of section 1 matter: its folded state is saved, so the
                // next adapter rebuild keeps the fold.
                if (data != null && data.sectionId == 1) {
                    if (data.headerInfo != null) {
                        _visualizationSettings.getCategorySettings().setFoldHiddenSection(data.headerInfo.mFolded);
                    }
                }
            };

            SectionedCategoryAdapter adapter = null;
            // The row style is fixed by the adapter class, which is why switching it means
            // building a new adapter.
            if (_visualizationSettings.getCategorySettings().getExtendedViewItem()) {
                adapter = new SectionedExtendedCategoryAdapter(
                        getSupportLanguageOperationActivity(),
                        adapterListener,
                        playListener);
            } else {
                adapter = new SectionedSimpleCategoryAdapter(
                        getSupportLanguageOperationActivity(),
                        adapterListener,
                        playListener);
            }

            // A new record adapter is made along with the category adapter, so toggling the row
            // style rebuilds the word adapter too.
            DictionaryRecordAdapter recordAdapter = new DictionaryRecordAdapter(this, mainListView, this);
            init(adapter, recordAdapter);
        } catch (Exception e) {
            Logger2.logException("MainActivity::createCategoryAdapter", e);
        }
    }

    protected void createTemplateDatabase(final Language nativeLang, final Language foreignLang) {
        SparseArray<Language> templateLanguages = getDataProviders().getSources().getTemplateDatabaseList().getListOfTemplateLanguages();

        // Does nothing unless both language ids appear in the template language list. Otherwise
        // the template library is loaded in a CoroutineJobMaker job that shows a progress dialog
        // with a warning not to close the app.
        if ((templateLanguages.get(nativeLang.getId()) != null) && (templateLanguages.get(foreignLang.getId()) != null)) {
            final MainActivity _this = this;

            // Local callback that carries the two languages into the job and the job's success
            // into onAfterJob.
            class CallbackRealizer implements CoroutineJobMaker.CallbackListener {
                private boolean loadTemplateLibraryResult = false;
                private final Language firstLang;
                private final Language secondLang;

                private CallbackRealizer(Language firstLang, Language secondLang) {
                    this.firstLang = firstLang;
                    this.secondLang = secondLang;
                }

                @Override
                public Object onJob(CoroutineJobMaker.OnProgressUpdateListener listener) {
                    // The result is kept in a field because onJob returns null to the job maker,
                    // and onAfterJob reads it.
                    loadTemplateLibraryResult = getDataProviders().getSources().getTemplateDatabaseList().loadTemplateLibrary(
                            getGeneralProvider().getDataProviders().getSources().getDataBaseList().getEntireDataBase(), firstLang, secondLang);
                    return null;
                }

                @Override
                public void onAfterJob(Object result) {
                    // On success the pair is saved as current, the main layout is shown, and the
                    // view model is told the categories were loaded; on failure only an error
                    // dialog appears.
                    if (loadTemplateLibraryResult) {
                        LanguagePair languagePair = LanguageManager.getInstance().createLanguagePair();
                        languagePair.setLanguages(firstLang, secondLang);
                        saveLanguages(languagePair);
                        setEmptyDatabaseMode(SCREEN_MODE.MAIN_MODE);
                        // prepareDatabase now finds the required languages selected and binds the
                        // list.
                        prepareDatabase();
                        _viewModel.onPredefinedCategoriesLoaded();
                    } else {
                        ActivityHelper.showErrorDialog(_this);
                    }
                }

                @Override
                public void onError(Throwable error, String message) {
                    ActivityHelper.showErrorDialog(_this);
                    Logger2.getInstance().error("Main Activity::createTemplateDatabase onError " + error, error);
                }
            }

            CoroutineJobMaker jobMaker = new CoroutineJobMaker(new CallbackRealizer(nativeLang, foreignLang), _this,
                    getLocalizer(),
                    getLocalizer().getString(R.string.progressdialog_app_initialization),
                    getLocalizer().getString(R.string.dialog_progress_warning_not_close_the_app));

            jobMaker.execute();
        }
    }

    private void deleteRecords() {
        // Only in WORDS mode with a non-empty selection; askAgainAboutDeletingRandomRecords later
        // reports the user's answer to the view model.
        if (mode == AbstractLangDirectionActivity.MODE.WORDS) {
            List<IRecord> _selectedRecords = getRecordsAdapter().getSelectedRecords();
            if (!_selectedRecords.isEmpty()) {
                _viewModel.onDeleteRandomRecordsPressed(_selectedRecords);
            }
        }
    }

    private void decideShowAdBanner() {
        // When ads are off, only the container is hidden; the banner view itself stays.
        if (getAdsService().shouldWeShowAds()) {
            prepareAndShowAdBanner();
        } else {
            if (_adBannerViewContainer != null)
                _adBannerViewContainer.setVisibility(View.GONE);
        }
    }

    private void prepareAndShowAdBanner() {
        // If consent already allows ad requests, the ads service is prepared and the banner is
        // shown in its callback. Otherwise consent is gathered first.
        AdsConsentManager consentManager = _adsService.getConsentManager();
        if (consentManager.getCanRequestAds()) {
            _adsService.prepareForAdsShowing(() -> {
                getLog().error("===> AdsConsentManager::prepareAds");
                showAdBanner();

                return Unit.INSTANCE;
            });
        } else {
            consentManager.gatherConsent(this, consentError -> {
                getLog().error("===> AdsConsentManager::gatherConsent");
                // A consent error is logged, but the banner is still shown if requests became
                // allowed anyway.
                if (consentError != null) {
                    // Consent gathering failed.
                    getLog().error("Cannot initialize AdsConsentManager: " + consentError.getMessage() + " code: " + consentError.getErrorCode(), new Exception(consentError.getMessage()));
                }

                // When requests are still not allowed, nothing is shown and the container keeps
                // its visibility.
                if (consentManager.getCanRequestAds()) {
                    getLog().error("===> AdsConsentManager::getCanRequestAds == true");

                    _adsService.prepareForAdsShowing(() -> {
                        showAdBanner();
                        return Unit.INSTANCE;
                    });
                }
            });
        }
    }

    private void showAdBanner() {
        if (_adBannerViewContainer != null) {
            _adBannerViewContainer.setVisibility(View.VISIBLE);
        }
        if (_bannerAdView != null) {
            _bannerAdView.show();
        }
    }

    private void checkPlayerService() {
        PowerManager pwm = (PowerManager) getSystemService(POWER_SERVICE);
        // The runner checks the player service only while the device is interactive.
        if (pwm.isInteractive())
            getPlayerServiceRunner().checkPlayerService();
    }

    private void checkAfterNotificationPress() {
        // Opens category navigation at the notified record only if the parent category and the
        // record still exist. handleIntent sets both ids together, so the parent id is non-null
        // here.
        if (_incomingNotificationRecordId != null) {
            IBase base = getEntireDataseBase().getBaseById(_incomingNotificationParentCategoryId);
            if (base != null && base.getRecordById(_incomingNotificationRecordId, false) != null) {
                runCategoryNavigationAfterNotificationPress(_incomingNotificationParentCategoryId, _incomingNotificationRecordId);
            }
        }
        // Cleared in every case, together with the saved container entry, so a notification tap is
        // acted on only once.
        _incomingNotificationRecordId = null;
        _incomingNotificationParentCategoryId = null;
        _intentExtrasContainer.remove(IntentExtras.NOTIFICATION);
    }

    public void loadPredefinedCategories(MainModel.PredefinedCategoriesInformation predefinedCategoriesInformation) {
        // Entry point for the view model; it goes through the same duplicate and limit checks as
        // tryToCreateTemplateDatabase.
        tryToCreateTemplateDatabase(predefinedCategoriesInformation.getNativeLanguage(), predefinedCategoriesInformation.getLearningLanguage());
    }

    private void addTemplateDatabaseAtFirstRun(Language nativeLang, Language foreignLang) {
        // A pair needs two different languages, so when both ids are equal the foreign one is
        // replaced by StandardLanguage.EXPL.
        if (nativeLang.getId() == foreignLang.getId()) {
            foreignLang = StandardLanguage.fromId(StandardLanguage.EXPL.getId());
        }

        // The pair is saved as current before anything is loaded, so prepareDatabase finds the
        // required languages selected.
        LanguagePair languagePair = LanguageManager.getInstance().createLanguagePair();
        languagePair.setLanguages(nativeLang, foreignLang);
        saveLanguages(languagePair);

        PreferenceParams prefs = PreferenceParams.getInstance();
        // Stores the native language only if none was set before.
        if (!prefs.isNativeLanguageSettingsExist()) {
            prefs.setNativeLanguage(nativeLang);
        }

        // If predefined categories exist for the pair, the user is asked whether to load them;
        // declining, or having no predefined set, just prepares an empty database.
        boolean containsPredefined = PredefinedCategoriesHelper.containsPredefinedCategoriesLanguages(getDataProviders().getSources().getTemplateDatabaseList(), nativeLang, foreignLang);

        Runnable usualRun = new Runnable() {
            @Override
            public void run() {
                prepareDatabase();
            }
        };

        if (containsPredefined) {
            // Copied into a final local because foreignLang may be reassigned above, and a lambda
            // may only capture effectively final variables.
            final Language learningLang = foreignLang;
            PredefinedCategoriesHelper.askAboutPredefinedCategoriesLoading(this, (v) -> {
                        if (v.getResult().equals(SyladexPopupDialog.DialogClickResultEnum.OK)) {
                            tryToCreateTemplateDatabase(nativeLang, learningLang);
                        } else {
                            usualRun.run();
                        }
                    },
                    getLocalizer(),
                    getMainApplication().getGeneralProvider().getServicesProvider().getAgreementManager());
        } else {
            usualRun.run();
        }
    }

    private void tryToCreateTemplateDatabase(Language nativeLang, Language foreignLang) {
        // Language pairs of the predefined categories already in the database.
        List<LanguagePair> existedLanguagePairs = PredefinedCategoriesHelper.getLanguagePairsForExistedPredefinedCategories(getEntireDataseBase());
        boolean alreadyAdded = false;
        for (LanguagePair languagePair : existedLanguagePairs) {
            if (languagePair != null && languagePair.isPairOf(nativeLang, foreignLang)) {
                alreadyAdded = true;
                break;
            }
        }
        // With no predefined pairs yet, or when this exact pair is already among them, the
        // template is created directly. Only a new pair added to existing ones has to pass
        // canAddPredefinedCategories, and over the limit a max-count dialog appears. For example,
        // with A-B loaded, requesting C-D depends on the limit, while requesting A-B again skips
        // the check.
        if (existedLanguagePairs.size() > 0 && !alreadyAdded) {
            if (PredefinedCategoriesHelper.canAddPredefinedCategories(getDatabase().getEntireDataBase())) {
                createTemplateDatabase(nativeLang, foreignLang);
            } else {
                PredefinedCategoriesHelper.showMaxNumberOfDefaultDialog(MainActivity.this, getLocalizer());
            }
        } else {
            createTemplateDatabase(nativeLang, foreignLang);
        }
    }

    public void showDialogPredefinedCategoriesLoaded() {
        // Closing with OK tells the view model the dialog was closed.
        new SyladexPopupDialog.
                Builder(this).
                content(getLocalizer().getText(R.string.dialog_predefined_categories_loaded)).
                setCancelable(true).
                positiveButtonText(getLocalizer().getString(R.string.dialog_ok_button))
                .onPositive((v) -> {
                    _viewModel.onPredefinedCategoriesDialogClosed();
                }).build().show();
    }

    private void onIntroActivityResult(Intent data) {
        // Both ids default to -1 when missing, and only when both are present does the first-run
        // setup start.
        int nativeLangId = data.getIntExtra(ActivityHelper.ActivityCommonResultCode.NATIVE_LANGUAGE_ID.name(), -1);
        int foreignLangId = data.getIntExtra(ActivityHelper.ActivityCommonResultCode.LEARNING_LANGUAGE_ID.name(), -1);

        if (nativeLangId > -1 && foreignLangId > -1) {
            addTemplateDatabaseAtFirstRun(StandardLanguage.fromId(nativeLangId), StandardLanguage.fromId(foreignLangId));
        }
    }

    private void updateSpeakerLanguage() {
        if (mode == AbstractLangDirectionActivity.MODE.WORDS) {
            updateSpeakButtonForWordsList();
        }
    }

    protected void updateDatabases() {
        // selectLanguagePair decides the layout: false shows the empty-database screen. The list
        // adapter is refreshed in both cases.
        setEmptyDatabaseMode(!selectLanguagePair() ? SCREEN_MODE.DATABASE_LIST_EMPTY : SCREEN_MODE.MAIN_MODE);
        updateListAdapter();
    }

    protected void setEmptyDatabaseMode(SCREEN_MODE screenMode) {
        if (screenMode == SCREEN_MODE.MAIN_MODE) {
            mainLayout.setVisibility(View.VISIBLE);
            emptyDatabaseLayout.setVisibility(View.GONE);
        } else if (screenMode == SCREEN_MODE.DATABASE_LIST_EMPTY) {
            mainLayout.setVisibility(View.GONE);
            // The predefined-categories button is shown or hidden again each time the empty layout
            // appears.
            if (_viewModel.isAddPredefinedCategoriesButtonVisible()) {
                buttonPredefinedCategoriesLoading.setVisibility(View.VISIBLE);
            } else {
                buttonPredefinedCategoriesLoading.setVisibility(View.GONE);
            }
            emptyDatabaseLayout.setVisibility(View.VISIBLE);
        }
        // The menu is invalidated so its items are prepared again for the new layout.
        if (mainMenu != null) {
            supportInvalidateOptionsMenu();
        }
    }

    protected void updateTitle() {
        setTitle(getMainTitle());
    }

    private void updateAllMenuItems(Menu menu) {
        MenuItem settingsItem = menu.findItem(R.id.action_settings_item);
        MenuItem extendedCategoryItem = menu.findItem(R.id.main_activity_extended_category_item);

        startMenuPremiumItemAnimation();

        // The extended-row item is visible only in CATEGORIES mode, and its check state follows
        // the setting.
        if (extendedCategoryItem != null)
            extendedCategoryItem.setVisible(mode == AbstractLangDirectionActivity.MODE.CATEGORIES);

        updateMenuItem(settingsItem);
        updateSubMenuItem(extendedCategoryItem, _visualizationSettings.getCategorySettings().getExtendedViewItem());
    }

    private void checkForPlayButtonHint() {
        try {
            PreferenceParams pm = PreferenceParams.getInstance();
            HintManager hm = HintManager.getInstance();

            if (hm != null) {
                // First stage: the play-button hint has been displayed but the first-press
                // animation has not been shown yet. The hint image in the first visible row is
                // made visible and pulsed.
                if (hm.isDisplayed(HintManager.Types.PLAY_BUTTON) &&
                        !hm.isDisplayed(HintManager.Types.FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED)) {
                    // Posted because child views exist only after the list has laid out its rows.
                    mainListView.post(() -> {
                        // Getting the item container
                        View view = mainListView.getChildAt(0);
                        if (view != null) {
                            // ...and the item hint
                            _imageViewFirstPlayClickingHint = (ImageView) view.findViewById(R.id.imageview_hint);
                            if (_imageViewFirstPlayClickingHint != null) {
                                _imageViewFirstPlayClickingHint.setVisibility(View.VISIBLE);
                                runPlayButtonAnimation();
                            }
                        }
                    });
                }
            }

            // Second stage: while the first-category flag is unset and the play-button hint has
            // not been displayed, the hint is anchored to the progress bar of the first visible
            // row, but only if that category is not empty. Any exception in these steps is only
            // logged.
            if (!pm.getParam(PreferenceParams.Types.FIRST_CATEGORY_HINT_WAS_SHOWED, false)
                    && hm != null
                    && !hm.isDisplayed(HintManager.Types.PLAY_BUTTON)
                    && (getBasesAdapter() != null)
                    && (getBasesAdapter().getCount() > 0)) {
                int position = mainListView.getFirstVisiblePosition();
                IBase base = getBasesAdapter().getItem(position);
                if (base != null && base.isNotEmpty(true)) {
                    mainListView.post(() -> {
                        // getChildAt takes an index among the visible children, so the first
                        // visible position is subtracted; for example, position 12 with first
                        // visible position 12 gives child 0. It is re-read inside the post because
                        // scrolling may have changed it.
                        View view = mainListView.getChildAt(position - mainListView.getFirstVisiblePosition());
                        if (view != null) {
                            view = view.findViewById(R.id.progressbar_classic);
                            if (view != null) {
                                hm.checkHint(HintManager.Types.PLAY_BUTTON, this, view);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Logger2.logException("checkForPlayButtonHint", ex);
        }
    }

    private void cancelPlayButtonAnimation() {
        // The animation and the hint image are stopped and forgotten on every call.
        if (_firstPlayClickingHint != null) {
            _firstPlayClickingHint.cancel();
            _firstPlayClickingHint = null;
        }
        if (_imageViewFirstPlayClickingHint != null) {
            _imageViewFirstPlayClickingHint.setVisibility(View.GONE);
            _imageViewFirstPlayClickingHint = null;
        }
        HintManager hm = HintManager.getInstance();
        if (hm != null) {
            HintManager.Types playType = HintManager.Types.FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED;
            // Only on the first call is the first-press animation marked as shown; in CATEGORIES
            // mode every visible row's hint image is hidden too.
            if (!hm.isDisplayed(playType)) {
                hm.setDisplayed(playType, true);
                // If current mode is The lists of categories, then we have to clear the gui from the play animation hints
                if (mode.equals(AbstractLangDirectionActivity.MODE.CATEGORIES) && (mainListView != null)) {
                    for (int i = 0; i < mainListView.getChildCount(); i++) {
                        View view = mainListView.getChildAt(i);
                        if (view != null) {
                            ImageView hintImageView = (ImageView) view.findViewById(R.id.imageview_hint);
                            if (hintImageView != null)
                                hintImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void runPlayButtonAnimation() {
        // Scales the hint between 100% and 80% on both axes, reversing endlessly, with 200 ms per
        // half cycle set on the AnimatorSet.
        ValueAnimator scaleX = ObjectAnimator.ofFloat(_imageViewFirstPlayClickingHint, "scaleX", 1.0f, 0.8f);
        ValueAnimator scaleY = ObjectAnimator.ofFloat(_imageViewFirstPlayClickingHint, "scaleY", 1.0f, 0.8f);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);

        // Any earlier set is cancelled first, so only one pulse runs at a time.
        if (_firstPlayClickingHint != null)
            _firstPlayClickingHint.cancel();
        _firstPlayClickingHint = new AnimatorSet();
        _firstPlayClickingHint.play(scaleX).with(scaleY);
        _firstPlayClickingHint.setDuration(200);
        _firstPlayClickingHint.start();
    }

    private void showPlayMenu(final IBase category) {
        // The delete, export and reset actions of the game menu reuse the multi-selection code
        // paths with a one-element list.
        ActivityGameHelper.Companion.startPlayCategory(
                this,
                getMainApplication().getGeneralProvider().getServicesProvider().getBillingService(),
                category,
                new ActivityGameHelper.IAction() {
                    @Override
                    public void deleteCategory() {
                        deleteCategories(Lists.newArrayList(category));
                    }

                    @Override
                    public void exportCategory() {
                        _viewModel.onStartExport(Lists.newArrayList(category));
                    }

                    @Override
                    public void resetStatistic() {
                        resetStatistics(Lists.newArrayList(category));
                    }
                },
                getMainApplication().getGeneralProvider().getSettingsProvider().getGameSettings(),
                getMainApplication().getGeneralProvider().getSettingsProvider().getSpacedRepetitionSettings(),
                true
        );
    }

    protected void initializeDatabaseControls() {
        mainListView.setAdapter(getBasesAdapter());
        // In modal multi-choice mode a long press starts the action mode, which the listener for
        // the current mode drives.
        mainListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mainListView.setMultiChoiceModeListener(getListViewMultiChoiceListener());
        mainListView.setOnItemClickListener((adapter, v, position, id) -> onItemListClick(adapter, position));

        // From now on onResume refreshes the databases; the first refresh runs right here.
        databaseWasInitialized = true;
        updateDatabases();
    }

    void runCategoryNavigation(int categoryId, boolean afterCategoryCreation) {
        Intent intent = new Intent(this, CategoryNavigationActivity.class);
        // Language settings are updated only for a tap on an existing category, not right after a
        // category was created.
        if (!afterCategoryCreation) {
            updateLangSettings();
        }
        intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.BASE_ID.name(), categoryId);
        if (afterCategoryCreation)
            intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.AFTER_CATEGORY_CREATION.name(), "");

        // Request 40; an OK result goes through the hint logic in onActivityResult.
        startActivityForResult(intent, 40);
    }

    private void runCategoryNavigationAfterNotificationPress(int categoryId, int recordId) {
        Intent intent = new Intent(this, CategoryNavigationActivity.class);
        intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.BASE_ID.name(), categoryId);
        // Opens the category with the notified record id, under the same request 40.
        intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.AFTER_NOTIFICATION_PRESS_RECORD_ID.name(), recordId);
        startActivityForResult(intent, 40);
    }

    private void switchMenuItem(Menu menu, int itemId) {
        MenuItem categoryItem = menu.findItem(itemId);

        if (categoryItem != null) {
            if (itemId == R.id.main_activity_extended_category_item) {
                // Toggles the extended-row setting, updates the item's check state, and rebuilds
                // both adapters so the new row layout is used.
                boolean newValue = !_visualizationSettings.getCategorySettings().getExtendedViewItem();
                _visualizationSettings.getCategorySettings().setExtendedViewItem(newValue);
                updateSubMenuItem(categoryItem, newValue);
                updateCategoryListWithNewAdapter();
            }
        }
    }

    private void updateCategoryListWithNewAdapter() {
        try {
            // Rebinding re-installs the choice mode, the listeners and the data on the new
            // adapter.
            createCategoryAdapter();
            initializeDatabaseControls();
        } catch (Exception e) {
            Logger2.logException("MainActivity::updateCategoryListWithNewAdapter", e);
        }
    }

    private void handleIntent(Intent intent) {

        // Deep-link handling comes first; when it reports true, no extras are parsed.
        if (handleIntentForDeepLink(intent))
            return;

        if ((intent != null) && (intent.getExtras() != null)) {
            // Only one kind of extra is handled per intent, in the order process-text, player
            // category, notification. Each accepted value passes the container's allow... check,
            // is stored in its _incoming field and marked applied, and the extra is then removed
            // from the intent.
            if (intent.hasExtra(Intent.EXTRA_PROCESS_TEXT)) {
                CharSequence processText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                if ((processText != null) && (processText.length() > 0)) {
                    // The container may refuse a value, and then the text is dropped without
                    // touching the pending string.
                    if (_intentExtrasContainer.allowProcessText(processText.toString())) {
                        _incomingString = processText.toString();
                        _intentExtrasContainer.processTextApplied(_incomingString);
                    }
                }
                // Removed even when the text was empty or refused, so the same intent object does
                // not deliver it again.
                intent.removeExtra(Intent.EXTRA_PROCESS_TEXT);
            } else if (intent.hasExtra(INCOME_PLAYER_CATEGORY_ID)) {
                // Read as a long and narrowed to int; an absent or -1 value clears any pending
                // player request and its saved entry.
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
                // Both ids are required; if either one is missing (-1), the pending notification
                // and its saved entry are cleared.
                if (recordId == -1 || parentCategoryId == -1) {
                    _incomingNotificationRecordId = null;
                    _incomingNotificationParentCategoryId = null;
                    _intentExtrasContainer.remove(IntentExtras.NOTIFICATION);
                } else {
                    if (_intentExtrasContainer.allowNotification(parentCategoryId, recordId)) {
                        _incomingNotificationRecordId = recordId;
                        _incomingNotificationParentCategoryId = parentCategoryId;
                        _intentExtrasContainer.notificationApplied(_incomingNotificationParentCategoryId, _incomingNotificationRecordId);
                    }
                }
                // Both notification extras are removed from the intent, whatever the outcome.
                intent.removeExtra(NOTIFICATION_RECORD_ID);
                intent.removeExtra(NOTIFICATION_PARENT_CATEGORY_ID);
            }
        }
    }

    private boolean handleIntentForDeepLink(Intent intent) {
        boolean rc = false;

        return rc;
    }

    private void hideCategories(ActionMode mode, boolean newIDeleted, List<IBase> selectedCategories) {
        if (selectedCategories.size() > 0) {
            new AsyncJobMaker(new AsyncJobMaker.ICallback() {
                @Override
                public void onJob() {
                    // Inside the AsyncJobMaker job, each category is marked HIDED or NORMAL and
                    // saved. Afterwards the selection is cleared, the list rebuilt and the
                    // keyboard hidden.
                    for (IBase category : selectedCategories) {
                        category.setExtraStatus(newIDeleted ? IBase.ExtraStatus.HIDED : IBase.ExtraStatus.NORMAL);
                        category.save();
                    }
                }

                @Override
                public void onAfterJob(Boolean result) {
                    clearSelectedItems();
                    updateListAdapter();
                    hideKeyboard();
                }
            }, MainActivity.this, getLocalizer(), Integer.valueOf(R.string.progressdialog_update_words)).execute(new Void[0]);
        }
    }

    private void selectAllCategories() {
        // Checks every row backed by a category. setItemChecked triggers
        // onItemCheckedStateChanged, which mirrors each check into the adapter and updates the
        // count in the title; rows where getItem returns null stay unchecked.
        for (int i = 0; i < this.mainListView.getCount(); ++i) {
            IBase categoryInList = getBasesAdapter().getItem(i);
            if (categoryInList != null) {
                mainListView.setItemChecked(i, true);
            }
        }
    }

    void clearSelectedItems() {
        // The list's check state and the adapter's own selection are kept separately, so both are
        // cleared before the action mode is finished.
        mainListView.clearChoices();
        getBasesAdapter().clearSelected();
        getBasesAdapter().notifyDataSetChanged();
        if (actionMode != null)
            actionMode.finish();
    }

    protected void findSelectedCategories() {
        selectedCategoryList.clear();
        selectedCategoryList.addAll(getBasesAdapter().getSelectedCategories());
    }

    protected void findCategoryForExport(IRunnable runnable) {
        findCategoriesReadyForExport();

        // The callback runs only when the selection is non-empty.
        if ((selectedCategoryList.size() > 0) && (readyForExportCategoryList.size() > 0)) {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    protected void findCategoriesReadyForExport() {
        findSelectedCategories();
        // Refills the list from the current selection, so it always matches the adapter's checked
        // categories at call time.
        readyForExportCategoryList.clear();
        if (!selectedCategoryList.isEmpty()) {
            readyForExportCategoryList.addAll(selectedCategoryList);
        }
    }

    private void sendCategoriesToFriend() {
        try {
            // The file is named after the first selected category's name in the current first-side
            // language, for example Animals.lxf, and falls back to categories.lxf when nothing is
            // selected.
            String fileName = "categories.lxf";
            String mainSubject = "categories.lxf";
            findCategoriesReadyForExport();
            if (!Utils.INSTANCE.isListEmpty(readyForExportCategoryList)) {
                IBase category = readyForExportCategoryList.get(0);
                String category_name = category.getName(LanguageSide.FIRST.getLanguageFor(langDirection));
                fileName = category_name + ".lxf";
                mainSubject = category_name;
            }

            // Any older file with the same name in the cache directory is deleted and recreated
            // empty before the export.
            tempAttachFile = new File(getCacheDir(), fileName);
            if (tempAttachFile.exists()) {
                tempAttachFile.delete();
            }

            tempAttachFile.createNewFile();

            LXFExporter exporter = new LXFExporter(getGeneralProvider().getInfrastructureProvider().getHelpers().getStreamHelper());
            findCategoriesReadyForExport();
            exporter.setEntireDatabase(getDatabase().getEntireDataBase());
            exporter.setBases(readyForExportCategoryList);
            IExporter.Result exportResult = exporter.export(DocumentFile.fromFile(tempAttachFile));
            if (exportResult == IExporter.Result.DONE) {
                Uri u1 = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    u1 = FileProvider.getUriForFile(this, "com.syladex.fc.provider", tempAttachFile);
                } else {
                    u1 = Uri.fromFile(tempAttachFile);
                }

                createShareFileIntent(u1, mainSubject);
            } else {
                throw new Exception("Cannot export categories to file");
            }
        } catch (Exception ex) {
            Logger2.logException("MainActivity::sendCategoriesToFriend", ex);
            SyladexToast.INSTANCE.makeText(MainActivity.this, getLocalizer().getString(R.string.dialog_error_text), Toast.LENGTH_SHORT, SeverityType.ERROR).show();
        }
    }

    private void createShareFileIntent(Uri u1, String subject) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("application/octet-stream");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getLocalizer().getString(R.string.dialog_send_categories_to_friend));
        sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
        // The read flag grants access to the app that receives the send intent.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent share = Intent.createChooser(sendIntent, getLocalizer().getString(R.string.dialog_caption_send_categories_to_friend));
        // Permission is also granted explicitly to each package that resolves the chooser intent.
        // The chooser's result comes back as request 20, which clears the selection.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, u1, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(share, 20);
    }

    void updateSynchronizationDescriptionItem(MainViewModel.SynchronizationDescriptionInfo info) {
        getMainActivityDrawer().updateSynchronizationDescriptionItem(info);
    }

    void updateProgressDialog(DataTransferType dataTransferType, ProgressDialogInfo info) {
        // The view model reports progress per transfer type; the visibility and progress go to
        // that type's dialog.
        getExtendedProgressDialogs().update(dataTransferType, info.getVisible(), info.getProgress());
    }

    void updateAfterDataDeletion() {
        clearSelectedItems();
        // The language pair may be gone after a deletion, so it is reselected, and the empty
        // layout is shown if none remains. Records are marked stale before the list and the
        // activity are refreshed.
        boolean result = selectLanguagePair();
        mRecordInfoListShouldBeUpdated = true;
        setEmptyDatabaseMode(!result ? SCREEN_MODE.DATABASE_LIST_EMPTY : SCREEN_MODE.MAIN_MODE);
        updateListAdapter();
        updateActivity();
    }

    void updateAfterRandomRecordsDeletion() {
        // The same refresh as after a category deletion, but only in WORDS mode.
        if (mode == AbstractLangDirectionActivity.MODE.WORDS) {
            clearSelectedItems();
            boolean result = selectLanguagePair();
            mRecordInfoListShouldBeUpdated = true;
            setEmptyDatabaseMode(!result ? SCREEN_MODE.DATABASE_LIST_EMPTY : SCREEN_MODE.MAIN_MODE);
            updateListAdapter();
            updateActivity();
        }
    }

    private void updateAfterSynchronization() {
        updateDatabases();
        updateListAdapter();
        updateActivity();
    }

    void showDialogUnlockPremiumFeature() {
        // The explore button opens the purchase dialog, and closing does nothing.
        InfoDialogListener listener = new InfoDialogListener() {
            @Override
            public void onPurchaseListener(boolean closeDialog) {
                getPurchaseDialogHelper().start(getSupportFragmentManager());
            }

            @Override
            public void onLaterListener(boolean closeDialog) {
                // nothing to do
            }
        };
        new UnlockPremiumFeatureDialog.Builder(this)
                .content(getLocalizer().getText(R.string.dialog_message_google_sheets_import))
                .setExploreButtonText(getLocalizer().getString(R.string.dialog_explore_premium_features_button_text))
                .restrictWidth(Utils.INSTANCE.getDimension(this, R.dimen.popupInfoDialogSize).getFloat())
                .changePremiumImage(R.drawable.premium_function_google_sheet_import)
                .setExploreButtonListener(dialog1 -> {
                    listener.onPurchaseListener(true);
                })
                .setCloseButtonListener(dialog1 -> {
                    listener.onLaterListener(true);
                })
                .build()
                .show();
    }

    void showDialogAutoPlayerInBackgroundMode() {
        InfoDialogListener listener = new InfoDialogListener() {
            @Override
            public void onPurchaseListener(boolean closeDialog) {
                getPurchaseDialogHelper().start(getSupportFragmentManager());
            }

            @Override
            public void onLaterListener(boolean closeDialog) {
                // nothing to do
            }
        };
        new UnlockPremiumFeatureDialog.Builder(this)
                .content(getLocalizer().getText(R.string.dialog_message_background_player_premium))
                .setExploreButtonText(getLocalizer().getString(R.string.dialog_explore_premium_features_button_text))
                .restrictWidth(Utils.INSTANCE.getDimension(this, R.dimen.popupInfoDialogSize).getFloat())
                .setExploreButtonListener(dialog1 -> {
                    listener.onPurchaseListener(true);
                })
                .setCloseButtonListener(dialog1 -> {
                    listener.onLaterListener(true);
                })
                .build()
                .show();
    }

    void showDataTransferringErrorDialog(DataTransferType dataTransferType) {
        getPopupStatusDialogs().show(dataTransferType);
    }

    void showProgressDialog() {
        getProgressDialog().show();
    }

    void hideProgressDialog() {
        getProgressDialog().dismiss();
    }

    private ExtendedProgressDialogs<DataTransferType> getExtendedProgressDialogs() {
        if (_extendedProgressDialogs == null) {
            _extendedProgressDialogs = new ExtendedProgressDialogs<DataTransferType>() {
                @Override
                public ExtendedProgressDialog create(DataTransferType dataTransferType) {
                    // Each transfer type gets its own progress message. The two delete types share
                    // one, and any other type keeps the update-words message.
                    int message = R.string.progressdialog_update_words;
                    switch (dataTransferType) {
                        case MOVE_CATEGORIES:
                            message = R.string.progress_dialog_move_words;
                            break;
                        case COPY_CATEGORIES:
                            message = R.string.progress_dialog_copy_words;
                            break;
                        case AUTO_BACKUP:
                            message = R.string.progressdialog_auto_backing_up_data;
                            break;
                        case DELETE_CATEGORIES:
                        case DELETE_RANDOM_RECORDS:
                            message = R.string.progressdialog_deleting_bases;
                            break;
                        default:
                            break;
                    }

                    ExtendedProgressDialog dialog = new ExtendedProgressDialog(
                            MainActivity.this,
                            getLocalizer().getString(message),
                            getLocalizer().getString(R.string.dialog_progress_warning_not_close_the_app)
                    );
                    return dialog;
                }
            };
        }

        return _extendedProgressDialogs;
    }

    void showExportResultDialog(OperationResult exportResult) {
        // A success shows a toast. A failure's error type is cast to IExporter.Result, so the view
        // model has to supply that type.
        if (exportResult instanceof OperationResult.Success) {
            MessageToast.INSTANCE.success(this, getLocalizer().getString(R.string.dialog_export_file_saved));
        } else if (exportResult instanceof OperationResult.Failure) {
            ErrorInfo errorInfo = (ErrorInfo) ((OperationResult.Failure) exportResult).getError();
            // Permission and wrong-file errors get specific messages; other results show nothing.
            switch ((IExporter.Result) errorInfo.getType()) {
                case FILE_PERMISSION:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_export_file_permission));
                    break;
                case FILE_WRONG:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_export_file_wrong));
                    break;
                // Missing parameters and general failures share the wrong-file text.
                case NOT_ALL_PARAMETERS_SETTED:
                case SOMETHING_GOES_WRONG:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getText(R.string.dialog_export_file_wrong));
                    break;
                default:
                    break;
            }
        }
    }

    void showImportResultDialog(OperationResult importResult) {
        if (importResult instanceof OperationResult.Success) {
            MessageToast.INSTANCE.success(this, getLocalizer().getString(R.string.dialog_import_was_done));
        } else if (importResult instanceof OperationResult.Failure) {
            ErrorInfo errorInfo = (ErrorInfo) ((OperationResult.Failure) importResult).getError();
            // The error type is cast to ImportErrorType; a type not listed here shows nothing.
            switch ((ImportErrorType) errorInfo.getType()) {
                case ERROR_GOOGLE_SHEETS_LIST_EMPTY:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_google_sheet_no_google_sheets_at_all));
                    break;
                case ERROR_GOOGLE_SHEET:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_google_sheet_cannot_be_imported));
                    break;
                case ERROR_LXB:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getText(R.string.dialog_import_lxb_can_not_be_imported));
                    break;
                case ERROR:
                    MessageDialog.INSTANCE.error(this, getLocalizer().getString(R.string.dialog_import_file_wrong));
                    break;
                default:
                    break;
            }
        }
    }

    void showGoogleSheetImportResultDialog(OperationResult importResult) {
        if (importResult instanceof OperationResult.Success) {
            MessageToast.INSTANCE.success(this, getLocalizer().getString(R.string.dialog_import_was_done));
        } else if (importResult instanceof OperationResult.Failure) {
            ErrorInfo errorInfo = (ErrorInfo) ((OperationResult.Failure) importResult).getError();
            // Unlike the general import, every failure here shows a dialog. The message starts as
            // cannot-be-imported, and non-empty error details are appended after a blank line; for
            // example, ERROR_LXB with details X shows the lxb text, two newlines, then X.
            CharSequence message = getLocalizer().getString(R.string.dialog_google_sheet_cannot_be_imported);
            switch ((ImportErrorType) errorInfo.getType()) {
                case ERROR:
                case ERROR_GOOGLE_SHEET:
                    message = getLocalizer().getString(R.string.dialog_google_sheet_cannot_be_imported);
                    break;
                case ERROR_LXB:
                    message = getLocalizer().getText(R.string.dialog_import_lxb_can_not_be_imported);
                    break;
                case ERROR_GOOGLE_SHEETS_LIST_EMPTY:
                    message = getLocalizer().getString(R.string.dialog_google_sheet_no_google_sheets_at_all);
                    break;
                default:
                    break;
            }
            // append the error details when there are any
            CharSequence fullMessage = Utils.INSTANCE.isNotNullOrEmpty(errorInfo.getMessage())
                    ? message + "\n\n" + errorInfo.getMessage() : message;
            MessageDialog.INSTANCE.error(this, fullMessage);
        }
    }

    void askAgainAboutMovingRecords(int selectedCategoriesNumber) {
        // Yes reports true to the view model and No reports false; the copy and delete
        // confirmations below work the same way.
        new SyladexPopupDialog.Builder(this)
                .title(getLocalizer().getString(R.string.dialog_caption_moving_words))
                .content(getLocalizer().getPluralString(R.plurals.dialog_ask_about_moving_words, selectedCategoriesNumber, selectedCategoriesNumber))
                .setCancelable(true)
                .buttonOrientation(DialogButtonOrientationType.HORIZONTAL)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                .onPositive((v) -> {
                    _viewModel.onMovingCategoriesPressed(true);
                })
                .onNegative((v) -> {
                    _viewModel.onMovingCategoriesPressed(false);
                }).build().show();
    }

    void askAgainAboutCopyingRecords(int selectedCategoriesNumber) {
        new SyladexPopupDialog.Builder(this)
                .title(getLocalizer().getString(R.string.dialog_caption_copying_words))
                .content(getLocalizer().getPluralString(R.plurals.dialog_ask_about_copying_words, selectedCategoriesNumber, selectedCategoriesNumber))
                .setCancelable(true)
                .buttonOrientation(DialogButtonOrientationType.HORIZONTAL)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                .onPositive((v) -> {
                    _viewModel.onCopyingCategoriesPressed(true);
                })
                .onNegative((v) -> {
                    _viewModel.onCopyingCategoriesPressed(false);
                }).build().show();
    }

    void askAgainAboutDeletingRandomRecords(int selectedRecordsNumber) {
        // Unlike the category deletion dialog, here only the positive button has error severity.
        new SyladexPopupDialog.Builder(this)
                .title(getLocalizer().getString(R.string.dialog_caption_delete_words))
                .content(getLocalizer().getPluralString(R.plurals.dialog_message_delete_words, selectedRecordsNumber, selectedRecordsNumber))
                .buttonOrientation(DialogButtonOrientationType.HORIZONTAL)
                .positiveButtonSeverity(SeverityType.ERROR)
                .setCancelable(true)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                .onPositive((v) -> {
                    _viewModel.onDeletionRandomRecordsPressed(true);
                })
                .onNegative((v) -> {
                    _viewModel.onDeletionRandomRecordsPressed(false);
                }).build().show();
    }

    void askAgainAboutDeletingRecords(int selectedCategoriesNumber) {
        new SyladexPopupDialog.Builder(this)
                .title(getLocalizer().getString(R.string.dialog_caption_delete_words))
                .content(getLocalizer().getPluralString(R.plurals.dialog_message_delete_words, selectedCategoriesNumber, selectedCategoriesNumber))
                .buttonOrientation(DialogButtonOrientationType.HORIZONTAL)
                .severity(SeverityType.ERROR)
                .setCancelable(true)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_yes_button))
                .negativeButtonText(getLocalizer().getString(R.string.dialog_no_button))
                .onPositive((v) -> {
                    _viewModel.onDeletionCategoriesPressed(true);
                })
                .onNegative((v) -> {
                    _viewModel.onDeletionCategoriesPressed(false);
                }).build().show();
    }

    void showExportInstructionsDialog() {
        new SyladexPopupDialog.Builder(MainActivity.this)
                .title(getLocalizer().getString(R.string.dialog_first_export_title))
                .content(getLocalizer().getText(R.string.dialog_export_first_description))
                .restrictWidth(Utils.INSTANCE.getDimension(this, R.dimen.popupInfoDialogSize).getFloat())
                .neverShowCheckBox(true)
                .showCloseButton()
                .onPositive((v) -> {
                    // The view model gets true only when OK was pressed with the never-show box
                    // ticked; any other way of closing reports false.
                    if (v.getResult() == SyladexPopupDialog.DialogClickResultEnum.OK && v.getNotShowThisMessage()) {
                        _viewModel.onExportInstructionOkPressed(true);
                    } else {
                        _viewModel.onExportInstructionOkPressed(false);
                    }
                }).show();
    }

    void showImportInstructionsDialog() {
        new OneButtonDialog.Builder(this)
                .title(getLocalizer().getText(R.string.dialog_first_import_title))
                .content(getLocalizer().getText(R.string.dialog_first_import_text))
                .showCheckBox(true)
                .restrictWidth(Utils.INSTANCE.getDimension(this, R.dimen.popupLikeUsDialogSize).getFloat())
                .showCloseButton(true)
                .setListener((type, showAgain) -> {
                    // Only an OK result is reported, together with the checkbox state; closing in
                    // any other way sends nothing.
                    if (type == DialogResultType.OK)
                        _viewModel.onImportInstructionOkPressed(showAgain);
                })
                .show();
    }

    void showSAFWarningDialog() {
        new SyladexCustomLayoutDialog.Builder(this)
                .restrictWidth(Utils.INSTANCE.getDimension(this, R.dimen.fragmentPopupDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text_and_never_show)
                .setResultListener((dialog, viewId) -> {
                    // The dialog does not dismiss itself on a press. The positive handler reads
                    // the checkbox, dismisses the dialog and reports the value; a missing checkbox
                    // counts as unchecked.
                    if (viewId == R.id.btPositive) {
                        RoundedCheckbox neverShowCheckbox = (RoundedCheckbox) dialog.findViewById(R.id.checkbox_never_show_again);
                        boolean neverShowAgain = neverShowCheckbox != null && neverShowCheckbox.isChecked();
                        dialog.dismiss();
                        _viewModel.onSAWWarningDialogOkPressed(neverShowAgain);
                    }
                })
                .addClickableView(R.id.btPositive)
                .setDialogDismissOnPress(false)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.saf_warning)
                .setVisibilityForView(R.id.textview_caption, View.GONE)
                .setGravity(R.id.textview_message, Gravity.START)
                .setTextForView(R.id.textview_message, getLocalizer().getText(R.string.dialog_saf_warning_text))
                .setTextForView(R.id.btPositive, getLocalizer().getString(R.string.dialog_button_continue))
                .build()
                .show();
    }

    void showExportDialog() {
        ExportCategoriesDialog.Companion.newInstance().show(getSupportFragmentManager(), "ExportCategoriesDialog");
    }

    void showGoogleSheetDialog() {
        SelectGoogleSheetDialog.Companion.show(getSupportFragmentManager());
    }

    void showSelectDestinationCategoryPopupDialog(List<Integer> excludingCategories, boolean isMovingAction) {
        // Languages are refreshed, and recovered if either is unset, so the category list matches
        // the current pair.
        updateLangSettings();

        if (getLang1() == null || getLang2() == null) {
            recoverLanguages();
        }

        int moveIcon = R.drawable.ic_copy;
        // The icon shows whether the action is a move or a copy.
        int icon = (isMovingAction) ? R.drawable.ic_move : moveIcon;

        SyladexListOfCategories.Builder builder = new SyladexListOfCategories.Builder(
                getSupportLanguageOperationActivityInterface(),
                SyladexListOfCategories.DialogType.ALL_CATEGORIES, icon)
                .excludeCategories(excludingCategories);

        // The dialog opens only if findCategories finds any categories outside the excluded ids,
        // and only an OK choice with a non-negative id reaches the view model.
        if (builder.findCategories()) {
            builder.setResultListener((dialog, result) -> {
                if (result.result == SyladexListOfCategories.RESULT_ENUM.OK && result.categoryId >= 0) {
                    _viewModel.onSrcCategorySelected(result.categoryId);
                }
            });
            builder.show();
        }
    }

    protected void showThemeFragment() {
        // Opens the theme fragment only when none with that tag is attached, so repeated taps do
        // not stack copies.
        if (getSupportFragmentManager().findFragmentByTag("ThemeFragment") == null) {
            ThemeFragment themeFragment = ThemeFragment.Companion.newInstance();
            themeFragment.show(getSupportFragmentManager(), "ThemeFragment");
        }
    }

    protected void showStatistic() {
        Intent intent = new Intent(this, StatisticActivity.class);
        // Request 160 is not among the codes that onActivityResult handles.
        startActivityForResult(intent, 160);
    }

    /**
     * Keys for the progress and error dialogs of long-running data operations.
     */
    enum DataTransferType {
        MOVE_CATEGORIES,
        COPY_CATEGORIES,
        DELETE_CATEGORIES,
        DELETE_RANDOM_RECORDS,
        AUTO_BACKUP
    }

    /**
     * Callback type used by findCategoryForExport.
     */
    interface IRunnable {
        void run();
    }

    private final OnResultListener<Integer> onFalseStartListener = result -> {
        // Result of the start-up error dialog: 1 opens feedback before finishing, and any other
        // value just finishes.
        if (result.intValue() == 1) {
            LikeUsHelper.INSTANCE.runFeedback(this);
            finish();
        } else {
            finish();
        }
    };

    @Override
    protected void addNewWord() {
        // The default category for the current pair is used when there is one; otherwise the user
        // is asked to choose one first.
        Integer defaultCategoryId = getDefaultCategoryForAddingId();
        // Log firebase event
        FirebaseEventsHelper.Event event = mode.equals(AbstractLangDirectionActivity.MODE.CATEGORIES)
                ? FirebaseEventsHelper.Event.ADD_WORD_CATEGORY : FirebaseEventsHelper.Event.ADD_WORD_WORD;
        // Logs an analytics event telling whether the add came from category or word mode.
        FirebaseEventsHelper.selectContent(getApplication(), event);

        if (defaultCategoryId != null) {
            runRecordCreate(defaultCategoryId);
        } else {
            warningForAddingWordsToDefaultCategories();
        }
        // The saved entry for the shared text is removed either way; _incomingString itself is
        // cleared only when runRecordCreate opens the editor.
        _intentExtrasContainer.remove(IntentExtras.PROCESS_TEXT);
    }

    protected void warningForAddingWordsToDefaultCategories() {
        // After the explanation, the user picks a category. It becomes the default for lang1/lang2
        // and receives the new word.
        int message = R.string.dialog_editwords_message_first_time_default_categories_for_adding;

        final float dialogWidth = Utils.INSTANCE.getDimension(this, R.dimen.featurePopupDialogSize).getFloat();
        new SyladexPopupDialog.Builder(this).
                content(getLocalizer().getText(message)).
                onPositive((v) -> {
                    // The list dialog opens only when findCategories finds any categories.
                    SyladexListOfCategories.Builder builder = new SyladexListOfCategories.Builder(getSupportLanguageOperationActivityInterface()).restrictWidth(dialogWidth);
                    if (builder.findCategories()) {
                        builder.setResultListener((dialog, result) -> {
                            if ((result.result == SyladexListOfCategories.RESULT_ENUM.OK) && (result.categoryId >= 0)) {
                                makeCategoryDefault(lang1, lang2, result.categoryId);
                                runRecordCreate(result.categoryId);
                            }
                        });
                        builder.show();
                    }
                }).
                show();
    }

    private void makeCategoryDefault(Language lang1, Language lang2, int categoryId) {
        // The languages are cast to StandardLanguage, so the current pair must consist of standard
        // languages.
        IBase category = getEntireDataseBase().getBaseById(categoryId);
        if (category != null)
            getDefaultCategoryManager().addDefaultCategory((StandardLanguage) lang1, (StandardLanguage) lang2, category);
    }

    private void runRecordCreate(int categoryId) {
        Intent intent = new Intent(this, WordEditActivity.class);
        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.CATEGORY_ID.name(), categoryId);

        // Both branches open the editor in CREATE mode. Shared text is passed as the default word
        // and then cleared, so it is used only once.
        if (Utils.INSTANCE.isNotEmpty(_incomingString)) {
            intent.putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), WordEditActivity.DIALOG_MODE.CREATE.getId());
            intent.putExtra(WordEditActivity.ACTIVITY_PARAM.DEFAULT_WORD.name(), _incomingString);
            _incomingString = null;
        } else {
            intent.putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), WordEditActivity.DIALOG_MODE.CREATE.getId());
        }
        startActivityForResult(intent, 30);
    }

    private void runRecordEdit(int categoryId, Integer recordId) {
        Intent intent = new Intent(this, WordEditActivity.class);
        // The local variable shadows the activity's mode field; it holds the editor's
        // EDIT_FROM_DICTIONARY id.
        int mode = WordEditActivity.DIALOG_MODE.EDIT_FROM_DICTIONARY.getId();
        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.CATEGORY_ID.name(), categoryId);
        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.RECORD_ID.name(), recordId);
        intent.putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), mode);
        startActivityForResult(intent, 30);
    }

    @Override
    protected void addNewCategory() {
        // Same view model action as the empty-database add button.
        _viewModel.onAddNewUserCategory();
    }

    /**
     * Both are assigned at the end of onCreate, and onDestroy resets the presenter.
     */
    private MainActivitySynchronizationExtensionView _synchronizationExtensionView;
    private MainActivitySynchronizationExtensionPresenter _synchronizationExtensionPresenter;

    /**
     * Through this interactor the synchronization presenter reads the database and language
     * activity and asks this activity to refresh after a sync.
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
        public void updateAfterSynchronization() {
            _self.updateAfterSynchronization();
        }

        @Override
        public void synchronizationMenuItemInfoUpdate() {
            _viewModel.onSynchronizationMenuItemInfoUpdate();
        }
    };

    /**
     * Initialized together with the instance, so it already exists when onCreate reads the saved
     * bundle into it, even though it is declared last.
     */
    private final IntentExtrasContainer _intentExtrasContainer = new IntentExtrasContainer();

}
