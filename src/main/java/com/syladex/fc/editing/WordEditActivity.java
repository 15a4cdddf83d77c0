/*
 * Screen for creating one or more two-sided word entries in a category, or for editing one
 * existing entry. onCreate reads the mode, category, record and default word from the intent
 * extras and builds the provider and translation helper that each row uses. Once the database is
 * ready, onAfterDatabaseCreation loads the category, its language pair and the duplicate checkers,
 * then adds the first row. Each row is a WordItem made of an inflated view, two WordControl
 * objects keyed by j_2.FIRST and j_2.SECOND, and a record; all rows are kept in tvNames. Leaving
 * by back or home validates every row before force-saving them.
 */
package com.syladex.fc.editing;

import app.util2.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.v_2;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.C_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.common.collect.ImmutableList;
import com.syladex.fc.R;
import com.syladex.fc.agreements.AgreementManager;
import com.syladex.fc.agreements.AgreementType;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.ILxMediaValue;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.billing.BillingNotifyListener;
import com.syladex.fc.controls.views.SyladexEditText;
import com.syladex.fc.counters.GoogleImageUsingTimersCounter;
import com.syladex.fc.counters.TranslationUsingTimesCounter;
import com.syladex.fc.data.WordEditSettings;
import com.syladex.fc.dialogs.SyladexEditWordSettingsDialog;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.dialogs.SyladexToast;
import com.syladex.fc.dialogs.OneButtonDialog;
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog;
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider;
import com.syladex.fc.editing.auxiliary.DuplicateCheckerListener;
import com.syladex.fc.editing.auxiliary.OnClickListenerWithView;
import com.syladex.fc.editing.auxiliary.TextPair;
import com.syladex.fc.editing.enums.ImageAppType;
import com.syladex.fc.editing.genderview.GenderView;
import com.syladex.fc.editing.interfaces.IWordEdit;
import com.syladex.fc.editing.viewmodels.WordEditViewModel;
import com.syladex.fc.helpers.ActivityHelper;
import com.syladex.fc.helpers.FirebaseEventsHelper;
import com.syladex.fc.helpers.InfoDialogHelper;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.helpers.SpannableHelper;
import com.syladex.fc.infrastructure.services.ads.AdsConsentManager;
import com.syladex.fc.infrastructure.services.ads.AdsService;
import com.syladex.fc.infrastructure.services.ads.enums.AdType;
import com.syladex.fc.infrastructure.services.ads.views.BannerAdView;
import com.syladex.fc.infrastructure.services.translations.TranslatorService;
import com.syladex.fc.main.AbstractThemeActivityAppCompat;
import com.syladex.fc.main.views.CategoryNavigationActivity;
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.enums.SeverityType;
import com.syladex.fc.presentation.interfaces.ISpeak;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import n1.c_2;

import o1.b_2;

import p3.u_2;

import z2.e_2;
import z2.g_2;
import z2.j_2;
import z2.p_2;

/**
 * Besides editing words, the activity handles image picking from the camera, the gallery and a web
 * image search, the say buttons, and a top ad banner. restoreEasyImageState and saveEasyImageState
 * hold the picker's state Bundle, and changed() refreshes the banner.
 */
public class WordEditActivity extends AbstractThemeActivityAppCompat implements w6.c_2.e_2, BillingNotifyListener {

    /**
     * Row limit in create mode. maxWordsWasReached tests tvNames.size() >= 50, so once the 50th
     * row exists its add button is hidden and the Next key stops adding rows.
     */
    private final static int MAX_NUMBER_WORDS = 50;
    /**
     * Key for the picker state Bundle in the saved instance state. onSaveInstanceState writes it
     * and createEasyImage reads it back.
     */
    private final static String STATE_KEY = "easy_image_state";
    /**
     * Menu item IDs whose icons updateAllMenuItems tints with the toolbar icon colour each time
     * onPrepareOptionsMenu runs.
     */
    private final List<Integer> _menuItems = ImmutableList.W(R.id.settings_menu_item_show_word, R.id.settings_menu_item_hide_word, R.id.settings_menu_item, R.id.settings_menu_about_item);
    /**
     * Used inside anonymous classes, where this would refer to the inner object rather than the
     * activity.
     */
    private final WordEditActivity _self = this;

    /**
     * Bound to the view model in onCreate and released in onDestroy.
     */
    private final WordEditObserver _observers = new WordEditObserver(this);
    private WordEditViewModel _viewModel = null;
    /**
     * Cleared in onDestroy.
     */
    private final ClosableDisposables _disposables = ClosableDisposables.Companion.getFactory().create();

    /**
     * Screen modes. Each numeric id travels as the MODE_ID intent extra and is turned back into a
     * mode by getModeById.
     */
    public enum DIALOG_MODE {
        CREATE(1), EDIT(2), EDIT_FROM_DICTIONARY(3);
        private int mId;

        /**
         * A linear scan over the values. An id that matches no mode falls back to CREATE. For
         * example, a missing MODE_ID extra reads as 0 through Bundle.getInt, and 0 maps to CREATE.
         */
        public static DIALOG_MODE getModeById(int id) {
            for (DIALOG_MODE mode : DIALOG_MODE.values()) {
                if (mode.getId() == id) {
                    return mode;
                }
            }
            return DIALOG_MODE.CREATE;
        }

        private DIALOG_MODE(int id) {
            this.mId = id;
        }

        public int getId() {
            return this.mId;
        }
    }


    /**
     * Keys for intent extras. Callers pass each constant's name() as the extra key.
     */
    public enum ACTIVITY_PARAM {
        MODE_ID,
        CATEGORY_ID,
        RECORD_ID,
        DEFAULT_WORD;
    }

    /**
     * Set once in onCreate from the MODE_ID extra. It decides whether rows get fresh records or
     * load recordId, and which buttons each row shows.
     */
    private DIALOG_MODE mode;
    private Integer categoryId;
    /**
     * Read from the extras with Bundle.getInt, so a missing extra gives 0. It is only used to load
     * the record in the two edit modes.
     */
    private Integer recordId;
    private String _defaultWord = null;
    /**
     * Taken from the loaded category in onAfterDatabaseCreation. J(languageDirection) is applied
     * to it before any gender check or row is built.
     */
    private g_2 languagePair;
    /**
     * Read from the language preferences. Every k(languageDirection) call uses it to map the
     * FIRST/SECOND keys onto the record's and category's own sides.
     */
    private boolean languageDirection;

    /**
     * Holds the record of the newest row after addNewWordField. saveWord reassigns it to whichever
     * row it is saving, so after a save it need not belong to the last row. onCreateOptionsMenu
     * reads it.
     */
    private IRecord record;

    private IBase base;
    /**
     * Filled in onAfterDatabaseCreation. addNewWordField unboxes its entries directly, so both
     * keys must be present before the first row is built.
     */
    private final Map<j_2, Boolean> mGendersExistance = new HashMap<j_2, Boolean>();

    /**
     * Reassigned on every addNewWordField call. Closures that must keep a particular row capture
     * that row's view themselves, for example the close button's OnClickListenerWithView.
     */
    private View child; // the layout which describes one word to edit (one paired word)
    private LinearLayout layoutCell; // the layout where words are located as a list
    private ScrollView scrollView;
    /**
     * One checker per side, shared by every row. Both receive the duplicate flags from mSettings
     * at start-up and again after the settings dialog closes with OK.
     */
    protected DuplicateCheckerListener duplicateCheckerListenerFirst;
    protected DuplicateCheckerListener duplicateCheckerListenerSecond;
    /**
     * Found in assignControls. The banner is built into it in adjustControls, and it is shown or
     * hidden by showAdBanner and hideAdBanner.
     */
    private FrameLayout _adViewContainer = null;
    private BannerAdView _bannerAdView = null;
    /**
     * One settings object passed to every WordControl. Its duplicate flags are copied into both
     * checkers.
     */
    private final WordEditSettings mSettings = new WordEditSettings();
    /**
     * Rows in screen order. Row i shows the number i+1, and the add button, the close buttons, the
     * Next-key handling and onPause all work from this list.
     */
    private final ArrayList<WordItem> tvNames = new ArrayList<WordItem>();
    /**
     * Add button of the row being built. It is set to null at the start of addNewWordField, so the
     * error handler there can tell whether this attempt got as far as the button.
     */
    AppCompatImageButton mFab = null;
    /**
     * Cleared when building a row runs out of memory. From then on addNewWordField returns at once
     * and no add button is shown again.
     */
    boolean mEnoughMemory = true;
    /**
     * Decoded in onCreate, handed to the controls through mWordEditProvider, and recycled in
     * onDestroy.
     */
    private Bitmap mEmptyImageBitmap = null;

    /**
     * Null until onCreateOptionsMenu runs. Until then the hide-word state reads as false.
     */
    private Menu mMenu;

    /* Interface allows to transfer required data to each view controller */
    private IWordEdit mWordEditProvider = null;
    /**
     * Created in onCreate. onAfterDatabaseCreation starts its translator lookup, and each row asks
     * it which translator buttons to show.
     */
    private WordTranslation _wordTranslation = null;
    private Bundle _easyImageState = new Bundle();
    /**
     * Image picker built in createEasyImage. onActivityResult forwards every result to it.
     */
    private w6.c_2 _easyImage = null;
    /**
     * Image element waiting for a picked or downloaded image. Each request clears it first; it is
     * set just before the camera or gallery launches, or when a web search succeeds. Results that
     * arrive while it is null are dropped.
     */
    ImageViewElement mImageViewElementAsParent = null;
    WordItem mWordItemAsParent = null;

    /**
     * Re-runs the ad decision so the banner follows any change in whether ads should be shown.
     */
    @Override
    public void changed() {
        decideShowAdBanner();
    }

    /**
     * Called from onStart and changed. The banner goes through the consent-aware path only when
     * the ads service says ads are due; otherwise the container is hidden.
     */
    void decideShowAdBanner() {
        if (getAdsService().shouldWeShowAds()) {
            prepareAndShowAdBanner();
            return;
        }
        hideAdBanner();
    }

    /**
     * Outcome of checkWord for one row. checkAllWordsBeforeExist blocks on EMPTY_ONE_WORD and
     * DUPLICATE, and saveWord skips rows that are EMPTY_WORDS.
     */
    enum WordCheckingResult {
        OK, EMPTY_WORDS, EMPTY_ONE_WORD, DUPLICATE;
    }

    /**
     * Shows the Yandex and DeepL views according to whether the given type list contains them,
     * hides them otherwise, and returns u_2.a. The same visibility rule is written inline in
     * addNewWordField.
     */
    public static u_2 lambda$made$11(final TextView yandexTextView, final TextView deepLTextView,
                                     final List<TranslatorType> types) {

        final boolean isPossibleMultitran = types.contains(TranslatorType.MULTITRAN);
        final boolean isPossibleYandex = types.contains(TranslatorType.YANDEX);
        final boolean isPossibleGoogleFree = types.contains(TranslatorType.GOOGLE_FREE);
        final boolean isPossibleDeepL = types.contains(TranslatorType.DEEPL);

        yandexTextView.setVisibility(isPossibleYandex ? View.VISIBLE : View.GONE);
        deepLTextView.setVisibility(isPossibleDeepL ? View.VISIBLE : View.GONE);

        return u_2.a;
    }

    /**
     * Exit path for the toolbar home button. Nothing happens unless checkAllWordsBeforeExist lets
     * the callback run. The callback force-saves every row, clears and recycles the row views, and
     * returns the category id, plus a record id when there is one.
     */
    protected void finishWithResult(final int resultCode) {
        checkAllWordsBeforeExist(new Runnable() {
            public void run() {

                // Force is true, so each row goes straight to saveWord. Only rows that are
                // EMPTY_WORDS are skipped there.
                for (final WordItem item : tvNames) {
                    checkAndSaveWord(item, true);
                }

                // The layout is looked up again here and not taken from the field. The callback
                // may run from the duplicate dialog, after the field has changed.
                layoutCell = (LinearLayout) findViewById(R.id.layoutCell);
                if (layoutCell != null) {
                    layoutCell.removeAllViews();
                }
                for (final WordItem item : tvNames) {
                    item.recycle();
                }
                com.bumptech.glide.c_2.d(_self).b();

                U2.b_2.a.w0();

                final Intent resultIntent = new Intent();
                // The caller always gets the category id, taken from the loaded base rather than
                // the extra.
                resultIntent.putExtra(ActivityHelper.ActivityCommonResultCode.CATEGORY_ID.name(), _self.base.getId());
                // The record id extra comes from the row at index 0, and only once the n0 test on
                // tvNames passes and that record reports isValid.
                if (U2.b_2.a.n0(tvNames)) {
                    final IRecord lastRecord = tvNames.get(0).record;
                    if (lastRecord.isValid()) {
                        resultIntent.putExtra(ActivityHelper.ActivityCommonResultCode.RECORD_ID.name(), lastRecord.getId());
                    }
                }

                // The result must be set before finish() so that it reaches the caller.
                _self.setResult(resultCode, resultIntent);
                _self.finish();

            }
        });
    }

    /**
     * Every request code goes to the picker. Picked files go to onImageReturned, errors are only
     * logged, and a cancel leaves the row untouched.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        _easyImage.c(requestCode, resultCode, imageReturnedIntent, _self, new w6.c_2.c_3() {

            @Override
            public void onMediaFilesPicked(final w6.g_2[] imageFiles, final w6.h_2 source) {
                onImageReturned(imageFiles);
            }

            @Override
            public void onImagePickerError(final Throwable error, final w6.h_2 source) {
                Logger2.error("WordEditActivity::onActivityResult", error);
            }

            @Override
            public void onCanceled(final w6.h_2 source) {
            }
        });
    }

    /**
     * Files reach the WordItem that owns the pending image element. If nothing is pending, or the
     * element has lost its control or row, the files are dropped.
     */
    private void onImageReturned(final w6.g_2[] imageFiles) {
        if (imageFiles != null && imageFiles.length > 0) {
            if (mImageViewElementAsParent != null) {
                final WordControl wordControls = mImageViewElementAsParent.getWordControls();
                if ((wordControls != null) && (wordControls.getWordItem() != null)) {
                    wordControls.getWordItem().passImageFiles(imageFiles, ImageAppType.CAMERA);
                }
            }
        }

        // The window call runs whether or not any files arrived.
        U2.b_2.a.d0(getWindow());
    }

    /**
     * The order matters. The category must load before its language pair; the pair must get the
     * direction before the gender lookups and duplicate checkers use it; and mGendersExistance and
     * the checkers must exist before addNewWordField builds the first row.
     */
    @Override
    protected void onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation();

        this.base = getDatabase().getEntireDataBase().getBaseById(this.categoryId);
        recoverLanguages();

        // Create mode gets the create title, and both edit modes share the edit title.
        setTitle(getResources().getString(this.mode == DIALOG_MODE.CREATE ? R.string.action_create_word_title : R.string.action_edit_word_title));

        this.languageDirection = getLanguagePreferenceSources().getLanguageDirection();
        this.languagePair = this.base.getLanguagePair();
        this.languagePair.J(languageDirection);
        setSpeakerLanguage();
        // check existence of genders in database
        this.mGendersExistance.put(j_2.FIRST, !p_2.n(languagePair.j1().getId()).getGenders().isEmpty());
        this.mGendersExistance.put(j_2.SECOND, !p_2.n(languagePair.A0().getId()).getGenders().isEmpty());

        duplicateCheckerListenerFirst = new DuplicateCheckerListener(this.base, j_2.FIRST, languagePair,
                languageDirection);
        duplicateCheckerListenerSecond = new DuplicateCheckerListener(this.base, j_2.SECOND, languagePair,
                languageDirection);

        // The checkers start from the current settings. showSettingsDialog copies the same two
        // flags again after the dialog returns OK.
        duplicateCheckerListenerFirst.setCheck(this.mSettings.getCheckDuplicates());
        duplicateCheckerListenerSecond.setCheck(this.mSettings.getCheckDuplicates());
        duplicateCheckerListenerFirst.setCheckInWholeDatabase(this.mSettings.getCheckDuplicatesInAllCategories());
        duplicateCheckerListenerSecond.setCheckInWholeDatabase(this.mSettings.getCheckDuplicatesInAllCategories());

        // The translator lookup starts before the first row is built, and that row immediately
        // asks _wordTranslation which translators are possible.
        _wordTranslation.startRequestingPossibleTranslators();
        addNewWordField();
    }

    /**
     * Must run before adjustControls, which builds the banner into this container.
     */
    private void assignControls() {
        this._adViewContainer = (FrameLayout) findViewById(R.id.ad_view_container);
    }

    /**
     * The back callback is registered enabled (true), so it replaces the default back handling. It
     * validates, force-saves every row and finishes with RESULT_OK but no result data. Unlike
     * finishWithResult, it leaves the row views in place.
     */
    private void assignListeners() {
        getOnBackPressedDispatcher().h(this, new v_2(true) {

            @Override
            public void handleOnBackPressed() {
                checkAllWordsBeforeExist(new Runnable() {
                    @Override
                    public void run() {
                        for (final WordItem item : tvNames) {
                            checkAndSaveWord(item, true);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The banner gets the ad id for the edit-word top banner. It is only shown later, by
     * showAdBanner.
     */
    private void adjustControls() {
        this._bannerAdView = new BannerAdView(getAdsService().getAdId(AdType.EDIT_WORD_ACTIVITY_TOP_BANNER), this,
                this._adViewContainer, Logger2.getInstance(), null);
    }

    /**
     * Rows are checked in order, and the scan stops at the first EMPTY_ONE_WORD or DUPLICATE.
     * EMPTY_WORDS and OK rows let it continue. For rows [OK, EMPTY_WORDS, DUPLICATE], the loop
     * stops at index 2 with DUPLICATE. runAfterCheck runs immediately only when no row stopped the
     * scan.
     */
    private void checkAllWordsBeforeExist(final Runnable runAfterCheck) {
        WordCheckingResult result = WordCheckingResult.OK;
        WordItem itemWithProblem = null;
        for (final WordItem item : tvNames) {
            final WordCheckingResult checkResult = checkWord(item);
            if ((checkResult == WordCheckingResult.EMPTY_ONE_WORD)
                    || (checkResult == WordCheckingResult.DUPLICATE)) {
                result = checkResult;
                itemWithProblem = item;
                break;
            }
        }

        // A half-filled row blocks the exit outright. The row is focused, scrolled into view and a
        // warning toast is shown, and runAfterCheck is not run, so the activity stays open.
        if (result == WordCheckingResult.EMPTY_ONE_WORD) {
            itemWithProblem.controls.get(j_2.FIRST).word.askFocus();
            scrollToCurrentView(scrollView, layoutCell, itemWithProblem.child);
            SyladexToast.INSTANCE.makeText(this, getLocalizer().d(
                    R.string.toast_message_we_cannot_create_null_word), Toast.LENGTH_SHORT, SeverityType.WARNING).show();
        } else if (result == WordCheckingResult.DUPLICATE) {
            // should we continue?
            itemWithProblem.controls.get(j_2.FIRST).word.askFocus();
            scrollToCurrentView(scrollView, layoutCell, itemWithProblem.child);

            // A duplicate only asks. The positive button runs runAfterCheck and saves anyway. The
            // negative button leaves the user on the focused row.
            new SyladexPopupDialog.Builder(this.getActivity())
                    .content(getLocalizer().l(R.string.toast_message_we_cannot_create_duplicate_word))
                    .negativeButton()
                    .negativeButtonText(getLocalizer().d(
                            R.string.toast_message_we_cannot_create_duplicate_word_button_check_word))
                    .positiveButtonText(getLocalizer().d(
                            R.string.toast_message_we_cannot_create_duplicate_word_button_save))
                    .makeButtonTextCapital(true).onPositive(result1 -> {
                        if (result1.getResult() == SyladexPopupDialog.DialogClickResultEnum.OK) {
                            if (runAfterCheck != null) {
                                runAfterCheck.run();
                            }
                        }
                    })
                    .show();
        }

        // Reached with OK when every row was OK or EMPTY_WORDS, including when tvNames is empty.
        if (result == WordCheckingResult.OK) {
            if (runAfterCheck != null) {
                runAfterCheck.run();
            }
        }
    }

    /**
     * Writes one row into its record. EMPTY_WORDS rows are skipped; every other result is saved,
     * so validation is left to the callers. A record that is new is added to the category first.
     * The image and the four text fields of each side are copied, the learning status is set, and
     * everything is saved.
     */
    private void saveWord(final WordItem item) {
        final HashMap<j_2, WordControl> controls = item.controls;
        record = item.record;
        WordCheckingResult result = checkWord(item);

        if (result == WordCheckingResult.EMPTY_WORDS) {
            return;
        }

        // A negative id, or an id the category cannot find, means the record is not stored yet. It
        // is attached to the category only in create mode.
        if ((record.getId() < 0) || (base.getRecorById(record.getId()) == null)) { // if the record is not found in DB -
            // adding new one

            if (mode == DIALOG_MODE.CREATE) {
                this.base.addRecord(record);
            }
        }

        // check for image
        final WordControl wordControls = controls.get(j_2.SECOND);
        if (wordControls.isImageWasUpdated()) {
            wordControls.clearImageUpdatedIndex();

            // With an image, media value 0 is replaced, or a new media holding the value is
            // created and parented to the record. Without an image, any existing media is deleted.
            if (wordControls.getImage(true) != null) {
                final Bitmap bitmap = wordControls.getImage(true);
                ILxMedia media = record.getMedia();
                final ILxMediaValue value = Factory.getFactory().createMediaValue(bitmap);
                if (media == null) {
                    media = Factory.getFactory().createMedia();
                    media.setParent(record);
                    media.addValue(value);
                } else {
                    media.setValue(0, value);
                }
                record.setMedia(media);
            } else {
                final ILxMedia media = record.getMedia();
                if (media != null) {
                    media.delete();
                }
            }
        }

        // set text values
        for (final j_2 _lang : j_2.values()) {
            updateWord(controls.get(_lang), record.getWord(_lang.k(languageDirection)));
        }

        // The record is marked excluded from learning when the hide item is visible, which
        // setHideWordMenuItem does for a hidden word. Without a menu, the status is NORMAL.
        if (record != null) {
            final IState.ExtraStatus extraState = getHideWordMenuItem() ? IState.ExtraStatus.EXCLUDED_FROM_LEARNING
                    : IState.ExtraStatus.NORMAL;

            record.getState().setExtraStatus(extraState);
            record.getState().save();
        }

        record.save();// save all staff into db
    }

    /**
     * Returns the starting texts for a new record as (first, second), both starting from
     * U2.b_2.a.J(). When the m0 test passes for _defaultWord, the default word is placed on the
     * side whose language id matches the learning language. The learning language is L0(native)
     * when P0(native) holds, and A0() otherwise.
     */
    private Pair<String, String> calculateDefaultWords() {
        String word1 = U2.b_2.a.J();
        String word2 = U2.b_2.a.J();

        if (U2.b_2.a.m0(this._defaultWord)) {

            final e_2 nativeLanguage = PreferenceParams.getInstance().getNativeLanguage();
            final e_2 learningLanguage = this.languagePair.P0(nativeLanguage) ? this.languagePair.L0(nativeLanguage)
                    : this.languagePair.A0();

            final g_2 localPair = this.languagePair;
            final j_2 preferableSide = ((localPair.getLanguage(j_2.FIRST.k(languageDirection)).getId() == learningLanguage.getId()) ? j_2.FIRST
                    : j_2.SECOND);

            // preferableSide is compared with the mapped FIRST key. On a match the default goes
            // into word1, which createNewWord stores under FIRST.k(languageDirection); otherwise
            // it goes into word2.
            if (preferableSide.equals(j_2.FIRST.k(languageDirection))) {
                word1 = this._defaultWord;
            } else {
                word2 = this._defaultWord;
            }
        }

        return new Pair<>(word1, word2);
    }

    /**
     * Builds a fresh unsaved record with one word per side. Both words start with their default
     * text and empty strings for the other three createWord arguments.
     */
    private void createNewWord() {
        final Factory factory = Factory.getFactory();
        this.record = Factory.getFactory().createRecord();

        final Pair<String, String> words = calculateDefaultWords();

        this.record.setWord(j_2.FIRST.k(languageDirection), factory.createWord(words.first, "", "", ""));
        this.record.setWord(j_2.SECOND.k(languageDirection), factory.createWord(words.second, "", "", ""));
    }

    /**
     * The hide-word state is kept only as the visibility of the hide item. It reads false until
     * the menu exists.
     */
    private boolean getHideWordMenuItem() {
        return this.mMenu != null ? this.mMenu.findItem(R.id.settings_menu_item_hide_word).isVisible() : false;
    }

    /**
     * Exactly one of the two items is visible. With isHidden true the hide item shows and the show
     * item is hidden, and the reverse for false. Nothing changes before the menu exists.
     */
    private void setHideWordMenuItem(final boolean isHidden) {
        if (this.mMenu != null) {
            final MenuItem hideItem = this.mMenu.findItem(R.id.settings_menu_item_hide_word);
            final MenuItem showItem = this.mMenu.findItem(R.id.settings_menu_item_show_word);
            if (hideItem != null) {
                hideItem.setVisible(isHidden);
            }
            if (showItem != null) {
                showItem.setVisible(!isHidden);
            }
        }
    }

    /**
     * Non-forced variant, reached through mWordEditProvider. It saves only rows that check as OK.
     */
    private void checkAndSaveWord(final WordItem item) {
        checkAndSaveWord(item, false);
    }

    /**
     * A null item is ignored. With force true, checkWord is skipped here and saveWord decides;
     * with force false, anything other than OK is skipped.
     */
    private void checkAndSaveWord(final WordItem item, final boolean force) {
        if (item == null) {
            return;
        }

        boolean shouldSave = force;
        if (force == false) {
            shouldSave = checkWord(item).equals(WordCheckingResult.OK);
        }

        if (shouldSave) {
            saveWord(item);
        }
    }

    /**
     * Reads the trimmed text of both word fields. The a test on the two texts gives EMPTY_WORDS,
     * and otherwise the b test gives EMPTY_ONE_WORD. Only when both fail are the controls'
     * duplicate flags read, and any control reporting a duplicate gives DUPLICATE.
     */
    private WordCheckingResult checkWord(final WordItem item) {
        final HashMap<j_2, WordControl> controls = item.controls;
        final String trimmedWord1 = controls.get(j_2.FIRST).word.getText().toString().trim();
        final String trimmedWord2 = controls.get(j_2.SECOND).word.getText().toString().trim();
        if (U2.b_2.a.a(trimmedWord1, trimmedWord2)) {
            return WordCheckingResult.EMPTY_WORDS;
        } else if (U2.b_2.a.b(trimmedWord1, trimmedWord2)) {
            return WordCheckingResult.EMPTY_ONE_WORD;
        } else {
            for (final WordControl control : controls.values()) {
                if (control.containsDuplicate()) {
                    return WordCheckingResult.DUPLICATE;
                }
            }

            return WordCheckingResult.OK;
        }
    }

    /**
     * Builds one row: gets a record, inflates the row layout, wires the image element, gender
     * views, translator buttons and both WordControls, fills them from the record, then registers
     * the row in tvNames and focuses it. In create mode each call makes a new record. Both edit
     * modes reload recordId and hide the add button, so they build a single row.
     */
    private void addNewWordField() {
        if (mEnoughMemory == false) {
            return;
        }

        mFab = null;
        try {
            if (this.mode == DIALOG_MODE.CREATE) {
                createNewWord();
            } else {
                // Loaded by recordId from the current category only. Both checkers are then given
                // this record.
                this.record = this.base.getRecorById(this.recordId);
                this.duplicateCheckerListenerFirst.setRecord(this.record);
                this.duplicateCheckerListenerSecond.setRecord(this.record);
            }

            this.layoutCell = (LinearLayout) findViewById(R.id.layoutCell);
            this.scrollView = (ScrollView) findViewById(R.id.scrollView);
            // Inflated with no parent and attached by hand below.
            this.child = getLayoutInflater().inflate(R.layout.action_edit_word_sub_layout, null);

            // Not every row layout contains this placeholder, so it is hidden only when found.
            if (this.child.findViewById(R.id.fl_adplaceholder) != null) {
                this.child.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
            }

            // The view is attached before the WordItem exists. That is why the memory handler
            // below may have to take it off again.
            this.layoutCell.addView(this.child);

            this.mFab = (AppCompatImageButton) this.child.findViewById(R.id.fab);

            final HashMap<j_2, WordControl> controls = new HashMap<j_2, WordControl>();

            final WordEditActivity activity = this;

            // Tapping the add button hides that row's button and builds the next row, which brings
            // its own button.
            this.mFab.setOnClickListener(view -> {
                view.setVisibility(View.GONE);
                FirebaseEventsHelper.selectContent(getApplication(), FirebaseEventsHelper.Event.ADD_WORD_SUB_LIST);
                addNewWordField();
            });

            // category name (Dialog mode)
            final TextView tvCatName = (TextView) this.child.findViewById(R.id.textview_category_name);
            // The category name shows only in edit modes. It is coloured as a link and made
            // clickable only when editing from the dictionary.
            tvCatName.setVisibility(this.mode == DIALOG_MODE.CREATE ? View.GONE : View.VISIBLE);
            tvCatName.setTextColor(
                    this.mode == DIALOG_MODE.EDIT_FROM_DICTIONARY ? U2.b_2.a.l(this, R.attr.colorTextLink)
                            : U2.b_2.a.l(this, R.attr.colorDisabledText));
            tvCatName.setText(this.base.getName(j_2.FIRST.k(languageDirection)));
            if (this.mode == DIALOG_MODE.EDIT_FROM_DICTIONARY) {
                // Opens the category screen at this record. recordId is read when the click
                // happens.
                tvCatName.setOnClickListener(view -> {
                    if (activity.base != null) {
                        activity.runEditBase(activity.base.getId(), activity.recordId);
                    }
                });
            }

            // extra staff starts here
            final ConstraintLayout rLayout = (ConstraintLayout) this.child.findViewById(R.id.relative_layout_image);
            final ImageView imgView = (ImageView) this.child.findViewById(R.id.imageview_image);
            final ImageView imgViewEmpty = (ImageView) this.child.findViewById(R.id.imageview_image_empty);
            final ProgressBar imgLoadingProgress = (ProgressBar) this.child
                    .findViewById(R.id.progressbar_loading);
            final ImageView imgClose = (ImageView) this.child.findViewById(R.id.imageview_close_for_image);
            final LinearLayout buttonPlaceholder = (LinearLayout) this.child
                    .findViewById(R.id.linearlayout_empty);
            final LinearLayout fromGalleryButton = (LinearLayout) this.child
                    .findViewById(R.id.linearlayout_button_image_from_gallery);
            final LinearLayout fromCameraButton = (LinearLayout) this.child
                    .findViewById(R.id.linearlayout_button_image_from_camera);
            final LinearLayout fromWWWButton = (LinearLayout) this.child
                    .findViewById(R.id.linearlayout_button_image_from_google);

            // The image element is given only to the SECOND control below. The FIRST control gets
            // null for both the image and its header.
            final ImageViewElement imageElement = new ImageViewElement(
                    mWordEditProvider,
                    /* mainLayout */rLayout,
                    /* imgView */imgView,
                    /* imgViewEmpty */imgViewEmpty,
                    /* imgLoadingProgress */imgLoadingProgress,
                    /* imgClose */imgClose,
                    /* placeholderLayout */buttonPlaceholder,
                    /* fromGalleryButton */fromGalleryButton,
                    /* fromCameraButton */fromCameraButton,
                    /* fromWwwButton */fromWWWButton);

            final GenderView gvFirstControl = (GenderView) this.child.findViewById(R.id.genderview_first_gender);
            final TextView tvFirstGender = (TextView) this.child.findViewById(R.id.text_view_first_gender);

            final GenderView gvSecondControl = (GenderView) this.child.findViewById(R.id.genderview_second_gender);
            final TextView tvSecondGender = (TextView) this.child.findViewById(R.id.text_view_second_gender);

            gvFirstControl.setLocalizer(this.getLocalizer());
            gvSecondControl.setLocalizer(this.getLocalizer());

            // A side without genders loses both its gender selector and its header here, and its
            // control receives null for them.
            if (!this.mGendersExistance.get(j_2.FIRST)) {
                gvFirstControl.setVisibility(View.GONE);
                tvFirstGender.setVisibility(View.GONE);
            }

            if (!this.mGendersExistance.get(j_2.SECOND)) {
                tvSecondGender.setVisibility(View.GONE);
                gvSecondControl.setVisibility(View.GONE);
            }

            // translation services buttons
            final TextView tvMultitranService = (TextView) this.child
                    .findViewById(R.id.textview_first_language_multitran_translate);
            final TextView tvYandexService = (TextView) this.child
                    .findViewById(R.id.textview_first_language_yandex_translate);
            final TextView tvGoogleFreeService = (TextView) this.child
                    .findViewById(R.id.textview_first_language_google_free_translate);
            final TextView tvDeepLService = (TextView) this.child
                    .findViewById(R.id.textview_first_language_deepl_translate);
            // All four translator views start hidden. Only Yandex and DeepL are in the button map
            // and the async callback, so the other two stay hidden.
            tvMultitranService.setVisibility(View.GONE);
            tvYandexService.setVisibility(View.GONE);
            tvGoogleFreeService.setVisibility(View.GONE);
            tvDeepLService.setVisibility(View.GONE);

            // Recolours the first character of the Yandex label with the theme's Yandex accent
            // colour.
            tvYandexService.setText(SpannableHelper.INSTANCE.changeColorForFirstLetters(
                    tvYandexService.getText(), 1,
                    U2.b_2.a.l(this, R.attr.colorAuxiliaryYandexFirstLetterButtonText)));

            // The map holds two entries, so the non-empty test below always passes it to the FIRST
            // control. The SECOND control gets no translator buttons.
            final Map<TranslatorType, TextView> textViewByTranslatorTypeMap = new HashMap<>();
            textViewByTranslatorTypeMap.put(TranslatorType.YANDEX, tvYandexService);
            textViewByTranslatorTypeMap.put(TranslatorType.DEEPL, tvDeepLService);

            // When the lookup finishes, it shows this row's Yandex and DeepL views according to
            // which translators came back.
            _wordTranslation.isPossibleToGetTranslationAsync(results -> {

                final boolean isPossibleMultitran = results
.contains(TranslatorType.MULTITRAN);
                final boolean isPossibleYandex = results
.contains(TranslatorType.YANDEX);
                final boolean isPossibleGoogleFree = results
.contains(TranslatorType.GOOGLE_FREE);
                final boolean isPossibleDeepL = results
.contains(TranslatorType.DEEPL);

                tvYandexService.setVisibility(isPossibleYandex ? View.VISIBLE : View.GONE);
                tvDeepLService.setVisibility(isPossibleDeepL ? View.VISIBLE : View.GONE);

                return u_2.a;
            });

            // controls
            controls.put(
                    j_2.FIRST,
                    new WordControl(
                            mWordEditProvider,
                            this.mSettings,
                            /* *mainLayout */(RelativeLayout) this.child
                                    .findViewById(R.id.relative_layout_first_language),
                            /* e_2 */this.languagePair.getLanguage(j_2.FIRST),
                            /* g_2 languagePair, */this.languagePair,
                            /* LxEditText wordTextEdit, */(SyladexEditText) this.child
                            .findViewById(R.id.edit_text_first_language_word),
                            /* boolean showSayButton */showSayButton(j_2.FIRST),
                            /* translator buttons */
                            !textViewByTranslatorTypeMap.isEmpty() ? textViewByTranslatorTypeMap : null,
                            /* TextView duplicateTextView */(TextView) this.child
                            .findViewById(R.id.textview_first_lang_duplicate),
                            /* TextView isCyrillicTextView */(TextView) this.child
                            .findViewById(R.id.textview_first_is_cyrillic_chars),
                            /* GenderView genderTextView */this.mGendersExistance.get(j_2.FIRST) ? (GenderView) this.child
                            .findViewById(R.id.genderview_first_gender) : null,
                            /* LxEditText transcriptionEditText */(SyladexEditText) this.child
                            .findViewById(R.id.edit_text_first_language_transcription),
                            /* LxEditText sampleEditText */(SyladexEditText) this.child
                            .findViewById(R.id.edit_text_first_language_sample),
                            /* imageView */null,
                            /* TextView genderHeader*/ this.mGendersExistance.get(j_2.FIRST) ? (TextView) this.child
                            .findViewById(R.id.text_view_first_gender) : null,
                            /* TextView transcriptionHeader*/(TextView) this.child
                            .findViewById(R.id.text_view_first_transcription),
                            /* TextView sampleHeader*/(TextView) this.child
                            .findViewById(R.id.text_view_first_sample),
                            /* TextView imageHeader */null,
                            this.duplicateCheckerListenerFirst, getSpeakListener()));

            controls.put(
                    j_2.SECOND,
                    new WordControl(
                            mWordEditProvider,
                            this.mSettings,
                            /* *mainLayout */(RelativeLayout) this.child
                                    .findViewById(R.id.relative_layout_second_language),
                            /* e_2 */this.languagePair.getLanguage(j_2.SECOND),
                            /* g_2 languagePair, */this.languagePair,
                            /* LxEditText wordTextEdit, */(SyladexEditText) this.child
                            .findViewById(R.id.edit_text_second_language_word),
                            /* boolean showSayButton */showSayButton(j_2.SECOND),
                            /* translator buttons */null,
                            /* TextView duplicateTextView */(TextView) this.child
                            .findViewById(R.id.textview_second_lang_duplicate),
                            /* TextView isCyrillicTextView */(TextView) this.child
                            .findViewById(R.id.textview_second_is_cyrillic_chars),
                            /* GenderView genderTextView */this.mGendersExistance.get(j_2.SECOND) ? (GenderView) this.child
                            .findViewById(R.id.genderview_second_gender) : null,
                            /* LxEditText transcriptionEditText */(SyladexEditText) this.child
                            .findViewById(R.id.edit_text_second_language_transcription),
                            /* LxEditText sampleEditText */(SyladexEditText) this.child
                            .findViewById(R.id.edit_text_second_language_sample),
                            /* imageView */imageElement,
                            /* TextView genderHeader*/ this.mGendersExistance.get(j_2.SECOND) ? (TextView) this.child
                            .findViewById(R.id.text_view_second_gender) : null,
                            /* TextView transcriptionHeader */(TextView) this.child
                            .findViewById(R.id.text_view_second_transcription),
                            /* TextView sampleHeader */(TextView) this.child
                            .findViewById(R.id.text_view_second_sample),
                            /* TextView imageHeader */(TextView) this.child
                            .findViewById(R.id.textview_image), this.duplicateCheckerListenerSecond,
                            getSpeakListener()));

            // Each control is filled from the record side its key maps to. Genders are set only
            // for sides that have them, since the other side's gender views were passed as null.
            for (final j_2 language : j_2.values()) {
                final IWord current_word = this.record.getWord(language.k(languageDirection));

                controls.get(language).setWord(current_word.getWord());
                controls.get(language).setTranscription(current_word.getTranscription());
                controls.get(language).setSample(current_word.getSample());
                if (this.mGendersExistance.get(language)) {
                    controls.get(language).setGenders(current_word.getGenders());
                }
            }

            // Only media value 0 is shown. If the media exists but holds no value or bitmap, the
            // element's visibility is left as it is; with no media or an empty one, it is hidden.
            final ILxMedia media = this.record.getMedia();
            if ((media != null) && (media.getSize() > 0)) {
                final ILxMediaValue value = media.getValue(0);
                if (value != null) {
                    final Bitmap bitmap = value.getBitmap();
                    if (bitmap != null) {
                        controls.get(j_2.SECOND).setImage(bitmap);
                        imageElement.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                imageElement.setVisibility(View.GONE);
            }

            // view this column
            if (DIALOG_MODE.CREATE == this.mode) {
                final WordControl lastControl = controls.get(j_2.SECOND);
                final View lastFab = this.mFab;
                controls.get(j_2.SECOND).setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

                        // focus on next word
                        if (keyCode == EditorInfo.IME_ACTION_NEXT) {

                            // The key adds a row only when this row's add button is still visible,
                            // memory is available, the 50-row limit is not reached and this is the
                            // newest row. Otherwise it returns false and leaves the key to normal
                            // handling.
                            if ((lastFab.getVisibility() == View.VISIBLE)
                                    && mEnoughMemory
                                    && !activity.maxWordsWasReached()
                                    && activity.isLastControl(lastControl)) {
                                if (mEnoughMemory) {
                                    lastFab.setVisibility(View.GONE);
                                    addNewWordField();
                                    return true;
                                }

                            }
                        }
                        return false;
                    }

                });
            }

            updateHints(controls);
            final C_2 wordNumberTextView = (C_2) this.child.findViewById(R.id.textViewWordNumber);
            final ImageView btClose = (ImageView) this.child.findViewById(R.id.btClose);

            // Here updateAllWords refreshes the existing rows before the new row joins tvNames.
            // The call after the add covers the new row too.
            if (this.mode == DIALOG_MODE.CREATE) {
                updateAllWords();
                // removes the word layout this listener was created with
                btClose.setOnClickListener(new OnClickListenerWithView(this.child) {
                    @Override
                    public void onClick(final View v) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                askForRemoveWord(view);
                            }
                        }, 100);
                    }
                });
            } else if ((this.mode == DIALOG_MODE.EDIT)
                    || (this.mode == DIALOG_MODE.EDIT_FROM_DICTIONARY)) {
                wordNumberTextView.setVisibility(View.GONE);
                btClose.setVisibility(View.GONE);
            }

            // Wrap the current WordItem
            final WordItem wordItem = new WordItem(this.child, controls, this.record);
            this.tvNames.add(wordItem);
            // Edit modes, the row limit and the memory flag each hide the new row's add button.
            // For example, adding the 50th row makes maxWordsWasReached true here.
            if (((this.mode == DIALOG_MODE.EDIT) || (this.mode == DIALOG_MODE.EDIT_FROM_DICTIONARY))
                    || maxWordsWasReached() || !mEnoughMemory) {
                this.mFab.setVisibility(View.GONE);
            }

            updateAllWords();
            scrollToCurrentView(this.scrollView, this.layoutCell, this.child);

            // The FIRST word field gets focus with the cursor at the start, and the window call is
            // given its edit text.
            controls.get(j_2.FIRST).word.askFocus();
            controls.get(j_2.FIRST).word.setSelection(0);

            U2.b_2.a.t0(getWindow(), this, controls.get(j_2.FIRST).word.getEditTextControl());
        } catch (final OutOfMemoryError error) {
            // Running out of memory disables every later add. The rows already built stay as they
            // are.
            mEnoughMemory = false;
            if (this.mFab != null) {
                this.mFab.setVisibility(View.GONE);
            }
            // a row that never reached tvNames is taken off the screen again
            if (this.child != null && this.layoutCell != null
                    && (this.tvNames.isEmpty() || this.tvNames.get(this.tvNames.size() - 1).child != this.child)) {
                this.layoutCell.removeView(this.child);
            }
            Logger2.error("no free memory", error);
        }
    }

    /**
     * Shows index+1 in the default locale, so the row at index 0 reads "1".
     */
    private void updateWordNumberTextView(final C_2 wordNumberTextView, final int index) {
        wordNumberTextView.setText(String.format(Locale.getDefault(), "%d", index + 1));
    }

    /**
     * With only one row every close button is hidden, so the last remaining row cannot be removed
     * from the screen.
     */
    private void updateWordCloseButtonState(final ImageView closeButton) {
        closeButton.setVisibility(tvNames.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Renumbers every row and resets its close button. Called after rows are added or removed.
     */
    private void updateAllWords() {
        for (int i = 0; i < tvNames.size(); i++) {
            final WordItem item = tvNames.get(i);
            final C_2 wordNumberTextView = (C_2) item.child.findViewById(R.id.textViewWordNumber);
            final ImageView btClose = (ImageView) item.child.findViewById(R.id.btClose);
            updateWordNumberTextView(wordNumberTextView, i);
            updateWordCloseButtonState(btClose);
        }
    }

    private boolean maxWordsWasReached() {
        return tvNames.size() >= WordEditActivity.MAX_NUMBER_WORDS;
    }

    /**
     * True only when the control is the SECOND control of the newest row. This keeps the Next key
     * on earlier rows from adding rows.
     */
    private boolean isLastControl(final WordControl control) {
        if ((tvNames != null) && (tvNames.size() > 0)) {
            return tvNames
                    .get(tvNames.size() - 1).controls.get(j_2.SECOND).equals(control);
        }
        return false;
    }

    private void updateHints(final HashMap<j_2, WordControl> controls) {
        for (final j_2 lang : j_2.values()) {
            updateHint(lang, controls.get(lang).word);
        }
    }

    /**
     * The hint is the language name of the side lang maps to through k(languageDirection).
     */
    private void updateHint(final j_2 lang, final SyladexEditText textEdit) {
        final Formatter formatter = new Formatter();
        textEdit.setHint(LanguageHelper.getLanguageName(this.base.getLanguagePair(), lang.k(languageDirection), false));
        formatter.close();
    }

    /**
     * Copies the word, transcription, sample and genders from the control into the record's word.
     */
    private void updateWord(final WordControl control, final IWord destWord) {
        destWord.setWord(control.getWord());

        destWord.setTranscription(control.getTranscription());
        destWord.setSample(control.getSample());
        destWord.setGenders(control.getGenders());
    }

    /**
     * Removes a row identified by its view. A stored record (id >= 0) is deleted from the
     * database, and the row is recycled. The neighbour to focus is row 1 when the first row goes,
     * otherwise the row before. For 3 rows, removing index 0 focuses old index 1 and removing
     * index 2 focuses index 1. Callers ensure at least two rows.
     */
    private void removeWord(final View viewToRemove) {
        WordItem wordItemNear = null;
        int index = -1;
        for (int i = 0; i < tvNames.size(); i++) {
            if (tvNames.get(i).child == viewToRemove) {
                index = i;
                wordItemNear = tvNames.get(i);
                break;
            }
        }

        if (wordItemNear != null) {
            final IId wordItemNearRecord = wordItemNear.record;
            if (wordItemNearRecord != null) {
                if (wordItemNearRecord.getId() >= 0) {
                    wordItemNear.record.delete();
                }
                wordItemNear.recycle();
            }
        }

        int newIndex = -1;
        if (index == 0) {
            newIndex = 1;
        } else {
            newIndex = index - 1;
        }

        // The neighbour is scrolled to and focused before tvNames.remove, while newIndex still
        // points into the old list.
        this.layoutCell.removeView(viewToRemove);
        scrollToCurrentView(this.scrollView, this.layoutCell, tvNames.get(newIndex).child);
        tvNames.get(newIndex).controls.get(j_2.FIRST).word.askFocus();
        tvNames.remove(index);
        updateAllWords();
        // The list is shorter than the limit again, so the newest row's add button is shown again
        // unless memory ran out.
        if (mEnoughMemory) {
            tvNames.get(tvNames.size() - 1).child.findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guard for the delayed close click. A single remaining row is never removed.
     */
    private void askForRemoveWord(final View viewToRemove) {
        if (tvNames.size() > 1) {
            removeWord(viewToRemove);
        }
    }

    /**
     * Setup order: view model and toolbar, then the mode from the extras, controls, back handling,
     * banner, ids, empty bitmap, provider, translation helper, picker state, and finally the
     * database. Without extras it logs a warning and returns before any of the later steps.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.action_edit_word);

        this._viewModel = getViewModelsProvider().getWordEditViewModel();
        this._viewModel.onCreate();
        this._observers.onCreate(this._viewModel);

        this.initToolbar(Integer.valueOf(R.string.action_edit_word_title));

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger2.warning("Error create word edit form");
            return;
        }

        this.mode = DIALOG_MODE.getModeById(bundle.getInt(ACTIVITY_PARAM.MODE_ID.name()));

        assignControls();
        assignListeners();

        adjustControls();
        // Bundle.getInt returns 0 for a missing key, so absent ids become 0.
        this.categoryId = bundle.getInt(ACTIVITY_PARAM.CATEGORY_ID.name());
        this.recordId = bundle.getInt(ACTIVITY_PARAM.RECORD_ID.name());
        this._defaultWord = bundle.getString(ACTIVITY_PARAM.DEFAULT_WORD.name());

        // preparing object for empty bitmap (no image)
        final Resources res = getResources();
        this.mEmptyImageBitmap = BitmapFactory.decodeResource(res, R.drawable.image_empty);

        final WordEditActivity activity = this;
        getLocalizer();
        // The only bridge from rows and their controls back to this activity. Image, translation,
        // saving and the empty bitmap are all reached through it.
        this.mWordEditProvider = new IWordEdit() {

            @Override
            public void showDialogForReachingLimitForGettingImageWithGoogle() {
                activity.showDialogForReachingLimitForGettingImageWithGoogle();
            }

            @Override
            public void tryToGetImage(final ImageViewElement imageElement, final ImageAppType type) {
                activity.tryToGetImage(imageElement, type);
            }

            @Override
            public U2.g_2 getLocalizer() {
                return WordEditActivity.this.getLocalizer();
            }

            // The control to translate is chosen by getWordControlForTranslation, which may pick
            // the paired side. Nothing is requested when it returns null.
            @Override
            public void getTranslation(final WordControl wordControls_, final TranslatorType translatorType) {
                final WordControl wordControlForTranslation = getWordControlForTranslation(wordControls_);
                if (wordControlForTranslation != null) {
                    WordEditActivity.this._wordTranslation.getTranslation(wordControlForTranslation, translatorType);
                }
            }

            @Override
            public void increaseTimesForGettingImageWithGoogle(final ImageViewElement imageElement) {
                activity.increaseTimesForGettingImageWithGoogle(imageElement);
            }

            // Web image search needs the image agreement accepted. Otherwise the terms dialog is
            // shown, and its callback starts the search on the UI thread.
            @Override
            public void tryToGetImageFromGoogle(final ImageViewElement imageElement) {
                final AgreementType agreementType = AgreementType.GOOGLE_IMAGES;
                final AgreementManager agreementManager = AgreementManager.Companion.getInstance();
                if (agreementManager.isAccepted(agreementType)) {
                    activity.tryToGetImageFromGoogle(imageElement);
                } else {
                    InfoDialogHelper.INSTANCE.showDialogTermOfUsage(activity, agreementType, () -> {
                        runOnUiThread(() -> activity.tryToGetImageFromGoogle(imageElement));
                    });
                }
            }

            @Override
            public boolean canGetImageWithGoogle() {
                return activity.canGetImageWithGoogle();
            }

            @Override
            public void checkAndSaveWord(final WordItem wordItem) {
                activity.checkAndSaveWord(wordItem);
            }

            @Override
            public Bitmap getEmptyImageBitmap() {
                return _self.mEmptyImageBitmap;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };

        // _purchaseListener is declared at the end of the class, but as a field initialiser it is
        // already assigned when this constructor runs.
        this._wordTranslation = new WordTranslation(getMainApplication(), getSupportLanguageOperationActivity(),
                this._purchaseListener, getTranslatorService(), getUseCaseProvider().getCheckTranslationApiAvailability(),
                getTranslationTimerCounter(),
                getLog());

        // The picker is built before the database starts, so it exists for any result delivered
        // later.
        createEasyImage(savedInstanceState);

        initializeDatabase();
    }

    /**
     * Shown when the free web image limit is used up. The explore button opens the purchase
     * dialog.
     */
    private void showDialogForReachingLimitForGettingImageWithGoogle() {
        final WordEditActivity That = this;
        new UnlockPremiumFeatureDialog.Builder(this)
                .content(getLocalizer().l(R.string.dialog_message_google_images_limit))
                .setExploreButtonText(
                        getLocalizer().d(R.string.dialog_explore_premium_features_button_text))
                .restrictWidth(U2.b_2.a.R(this, R.dimen.popupInfoDialogSize).getFloat())
                .setExploreButtonListener(dialog -> {
                    That.getPurchaseDialogHelper().start(That.getSupportFragmentManager());
                })
                .build()
                .show();
    }

    /**
     * The record id is passed only when it is not negative. A recordId of 0 from a missing extra
     * is still passed.
     */
    private void runEditBase(final int baseId, final int recordId) {
        final Intent intent = new Intent(this, CategoryNavigationActivity.class);
        intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.BASE_ID.name(), baseId);
        if (recordId > -1) {
            intent.putExtra(CategoryNavigationActivity.ACTIVITY_PARAM.RECORD_ID.name(), recordId);
        }
        this.startActivityForResult(intent, 40);
    }

    /**
     * Returns the current picker state. onSaveInstanceState stores this same Bundle under
     * STATE_KEY.
     */
    @Override
    public Bundle restoreEasyImageState() {
        return this._easyImageState;
    }

    @Override
    public void saveEasyImageState(final Bundle state) {
        this._easyImageState = state;
    }

    /**
     * On recreation the Bundle saved under STATE_KEY replaces the empty one before the picker is
     * built. It is configured for CAMERA_AND_GALLERY.
     */
    private void createEasyImage(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this._easyImageState = (Bundle) savedInstanceState.getParcelable(STATE_KEY);
        }
        this._easyImage = new w6.c_2.b_2(this).c(w6.a_2.CAMERA_AND_GALLERY).a(false).d(this).b();
    }

    /**
     * If consent already allows ad requests, ads are prepared and the banner shown. Otherwise
     * consent is gathered first, any form error is logged, and the banner shows only if requests
     * became allowed.
     */
    private void prepareAndShowAdBanner() {
        final AdsConsentManager manager = getAdsService().getConsentManager();
        if (manager.getCanRequestAds()) {
            getAdsService().prepareForAdsShowing(() -> {
                showAdBanner();
                return u_2.a;
            });
            return;
        }

        manager.gatherConsent(this, formError -> {
            if (formError != null) {
                // Consent gathering failed.
                getLog().error(String.format("Cannot initialize AdsConsentManager: %s code: %d", formError.b(), formError.a()),
                        new Exception(formError.b()));
            }

            if (manager.getCanRequestAds()) {
                getAdsService().prepareForAdsShowing(() -> {
                    showAdBanner();
                    return u_2.a;
                });
            }
        });
    }

    /**
     * Both parts are null-checked, since the banner and container come from onCreate steps.
     */
    private void showAdBanner() {
        if (this._adViewContainer != null) {
            this._adViewContainer.setVisibility(View.VISIBLE);
        }
        if (this._bannerAdView != null) {
            this._bannerAdView.show();
        }
    }

    /**
     * Only the container is hidden. The banner object stays alive until onDestroy.
     */
    private void hideAdBanner() {
        if (this._adViewContainer != null) {
            this._adViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are recycled and removed before the shared empty bitmap is recycled. The banner,
     * translation helper, view model, observers and disposables are then released before the
     * superclass call.
     */
    @Override
    protected void onDestroy() {
        if (tvNames.size() > 0) {
            for (final WordItem item : tvNames) {
                item.recycle();
            }
        }
        this.layoutCell = (LinearLayout) findViewById(R.id.layoutCell);
        if (this.layoutCell != null) {
            this.layoutCell.removeAllViews();
        }
        com.bumptech.glide.c_2.d(this).b();

        if (this.mEmptyImageBitmap != null) {
            this.mEmptyImageBitmap.recycle();
        }

        if (this._bannerAdView != null) {
            this._bannerAdView.destroy();
        }

        this._wordTranslation.destroy();
        this._viewModel.onDestroy();
        this._observers.onDestroy();
        this._disposables.clear();

        super.onDestroy();

        U2.b_2.a.w0();
    }

    /**
     * Only the newest row's record gets update(1, 0) and a state save, and only when it is valid.
     * The image and translation counters are saved here, and onResume loads them back.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (this.tvNames.size() > 0) {
            final WordItem item = this.tvNames.get(this.tvNames.size() - 1);
            if (item != null) {
                final IDataBaseHolder record = item.record;
                if (record != null && record.isValid()) {
                    item.record.update(1, 0);
                    item.record.getState().save();
                }
            }
        }

        if (this._bannerAdView != null) {
            this._bannerAdView.pause();
        }

        saveRestrictionTimes();

        U2.b_2.a.d0(getWindow());
    }

    /**
     * Create mode and edit modes make different window calls. The counters are reloaded so limits
     * reflect what onPause saved.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.mode == DIALOG_MODE.CREATE) {
            U2.b_2.a.s0(getWindow());
        } else {
            U2.b_2.a.d0(getWindow());
        }

        if (this._bannerAdView != null) {
            this._bannerAdView.resume();
        }

        loadRestrictionTimes();
    }

    @Override
    public void onStart() {
        super.onStart();
        decideShowAdBanner();
    }

    /**
     * For the two edit modes with a loaded record, the about item is hidden and the show/hide pair
     * is set from the record's stored status. Create mode keeps the default menu state.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.create_base_menu, menu);
        this.mMenu = menu;
        if (((this.mode == DIALOG_MODE.EDIT) || (this.mode == DIALOG_MODE.EDIT_FROM_DICTIONARY))
                && (this.mMenu != null)) {
            if (record != null) {
                final MenuItem about = this.mMenu.findItem(R.id.settings_menu_about_item);
                if (about != null) {
                    // Inside this branch the mode is never CREATE, so the about item is always
                    // hidden here.
                    about.setVisible(this.mode == DIALOG_MODE.CREATE);
                }

                setHideWordMenuItem(record.getState().getExtraStatus()
                        .equals(IState.ExtraStatus.EXCLUDED_FROM_LEARNING));
            }
        }

        return super.onCreateOptionsMenu(this.mMenu);
    }

    /**
     * Home leaves through finishWithResult, the path that returns the category and record ids.
     * Show and hide both toggle the same state.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.settings_menu_item) {
            showSettingsDialog();
            return true;
        } else if ((id == R.id.settings_menu_item_show_word) || (id == R.id.settings_menu_item_hide_word)) {
            switchHideWordMenuItem();
            return true;
        } else if (id == R.id.settings_menu_about_item) {
            showHelpDialog();
            return true;
        } else if (id == android.R.id.home) {
            this.finishWithResult(RESULT_OK);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        updateAllMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every listed id is looked up and tinted. v0 receives the result of findItem as it is.
     */
    private void updateAllMenuItems(final Menu menu) {
        if (menu != null) {
            final int colour = U2.b_2.a.l(this, R.attr.toolbarIconColor);
            for (final int tab : this._menuItems) {
                final MenuItem item = menu.findItem(tab);

                U2.b_2.a.v0(item, colour);
            }
        }
    }

    private void showHelpDialog() {
        new SyladexPopupDialog.Builder(this).content(getLocalizer().l(R.string.dialog_word_edit_help)).onPositive(result -> {}).show();
    }

    /**
     * After OK, the duplicate flags are re-read from mSettings into both checkers, and every
     * control in every row refreshes its settings.
     */
    private void showSettingsDialog() {
        new SyladexEditWordSettingsDialog.Builder(this).onResultPositive(result -> {
            if ((result != null) && (result == SyladexEditWordSettingsDialog.ResultEnum.OK)) {
                final boolean checkDuplicates = this.mSettings.getCheckDuplicates();
                final boolean checkDuplicatesInAllCategories = this.mSettings.getCheckDuplicatesInAllCategories();

                if (this.duplicateCheckerListenerFirst != null) {
                    this.duplicateCheckerListenerFirst.setCheck(checkDuplicates);
                    this.duplicateCheckerListenerFirst.setCheckInWholeDatabase(checkDuplicatesInAllCategories);
                }

                if (this.duplicateCheckerListenerSecond != null) {
                    this.duplicateCheckerListenerSecond.setCheck(checkDuplicates);
                    this.duplicateCheckerListenerSecond.setCheckInWholeDatabase(checkDuplicatesInAllCategories);
                }

                for (final WordItem item : this.tvNames) {
                    if (item != null) {
                        item.controls.get(j_2.FIRST).updateSettings();
                        item.controls.get(j_2.SECOND).updateSettings();
                    }
                }
            }
        }).show();
    }

    /**
     * Flips which of the show and hide items is visible. saveWord later reads that visibility.
     */
    private void switchHideWordMenuItem() {
        final boolean isVisible = getHideWordMenuItem();
        setHideWordMenuItem(!isVisible);
    }

    /**
     * The tip dialog is shown until the user confirms it with its checkbox ticked. Either way the
     * search continues after OK.
     */
    private void tryToGetImageFromGoogle(final ImageViewElement element) {
        final HintManager hintManager = getGeneralProvider().getServicesProvider().getHintManager();
        if (!hintManager.isDisplayed(HintManager.Types.GOOGLE_IMAGES_TIPS)) {
            new OneButtonDialog.Builder(this).title(getLocalizer().d(R.string.dialog_google_images_tip_title))
                    .content(getLocalizer().d(R.string.dialog_google_images_tip_text))
                    .restrictWidth(U2.b_2.a.R(this, R.dimen.investPopupDialogSize).getFloat())
                    .setButtonText(getLocalizer().d(R.string.dialog_ok_button)).showCheckBox(true)
                    .setListener((buttonType, result) -> {
                        if (result) {
                            hintManager.setDisplayed(HintManager.Types.GOOGLE_IMAGES_TIPS, true);
                        }
                        getImageFromGoogle(element);
                    }).build().show();
        } else {
            getImageFromGoogle(element);
        }
    }

    /**
     * The search text comes from the row that owns the element, and a search only starts when the
     * k0 test passes for it. The element becomes pending only on a SUCCESS result with a URL that
     * passes m0. Other outcomes show a warning toast.
     */
    private void getImageFromGoogle(final ImageViewElement element) {
        mImageViewElementAsParent = null;
        mWordItemAsParent = element.getWordControls().getWordItem();

        final TextPair textToSend = getTextPairByImageViewElement(element);
        final String word = textToSend.getString();
        if ((word == null) || (U2.b_2.a.k0(word) == false)) {
            showErrorToast(R.string.dialog_edit_word_no_word_for_image_searching);
            return;
        }

        final GoogleImageLoaderDialog googleImageLoaderDialog = GoogleImageLoaderDialog.Companion.newInstance(word);
        googleImageLoaderDialog.show(getSupportFragmentManager(), "google_images");

        final WordEditActivity activity = this;
        // The result listener is keyed "google_image_result" and tied to this activity's
        // lifecycle. Each search registers it again for the current element.
        getSupportFragmentManager().s1("google_image_result", this,
                (requestKey, bundle) -> {
                    final GoogleImageLoaderDialog.GoogleImageResult result = GoogleImageLoaderDialog.GoogleImageResult.fromBundle(bundle);
                    if (result.getType() == GoogleImageLoaderDialog.GoogleImageResult.Type.SUCCESS) {
                        mImageViewElementAsParent = element;
                        final String imageUrl = result.getUrl();
                        if (U2.b_2.a.m0(imageUrl)) {
                            activity.getBitmapByUrl(imageUrl);
                        } else {
                            showErrorToast(R.string.dialog_edit_word_no_word_for_image_searching);
                        }
                    } else {
                        showErrorToast(result.getError());
                    }
                });
    }

    /**
     * Loading is posted to the UI thread. The progress shown on the pending element is hidden on
     * clear, on success and on failure, and only a ready bitmap continues to
     * onGoogleImageReturned.
     */
    private void getBitmapByUrl(final String url) {
        final WordEditActivity activity = this;

        activity.runOnUiThread(() -> {
            if (activity.mImageViewElementAsParent != null) {
                activity.mImageViewElementAsParent.showImageLoadingProgress();
            }

            com.bumptech.glide.c_2.F(activity).asBitmap().load(url).diskCacheStrategy(Y0.a_2.b).skipMemoryCache(true)
                    .fitCenter().into(new c_2<Bitmap>(320, 240) {
                        @Override
                        public void onLoadCleared(final Drawable placeholder) {
                            if (activity.mImageViewElementAsParent != null) {
                                activity.mImageViewElementAsParent.hideImageLoadingProgress();
                            }
                        }

                        @Override
                        public void onResourceReady(final Bitmap resource, final b_2<? super Bitmap> transition) {
                            if (activity.mImageViewElementAsParent != null) {
                                activity.mImageViewElementAsParent.hideImageLoadingProgress();
                            }
                            onGoogleImageReturned(resource);
                        }

                        @Override
                        public void onLoadFailed(final Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (activity.mImageViewElementAsParent != null) {
                                activity.mImageViewElementAsParent.hideImageLoadingProgress();
                            }
                        }

                    });
        });
    }

    /**
     * Sends the downloaded bitmap to the pending element's row, tagged as GOOGLE. A null bitmap,
     * or no pending element, is ignored.
     */
    private void onGoogleImageReturned(final Bitmap bitmap) {
        if (bitmap != null) {
            if (mImageViewElementAsParent != null) {
                final WordControl wordControls = mImageViewElementAsParent.getWordControls();
                if ((wordControls != null) && (wordControls.getWordItem() != null)) {
                    wordControls.getWordItem().passImage(bitmap, ImageAppType.GOOGLE);
                }
            }
        }
    }

    /**
     * The text is resolved through the shared localizer U2.g_2.c() rather than this activity's
     * getLocalizer().
     */
    private void showErrorToast(final int messageResourceId) {
        final String message = U2.g_2.c().d(messageResourceId);
        showErrorToast(message);
    }

    private void showErrorToast(final String message) {
        SyladexToast.INSTANCE.makeText(this, message, Toast.LENGTH_LONG, SeverityType.WARNING).show();
    }

    /**
     * Gallery launches directly. Camera launches only when the device reports a camera feature.
     * Any other type does nothing here; web search goes through tryToGetImageFromGoogle.
     */
    private void tryToGetImage(final ImageViewElement element, final ImageAppType type) {
        mImageViewElementAsParent = null;
        mWordItemAsParent = element.getWordControls().getWordItem();

        if (type.equals(ImageAppType.GALLERY)) {
            runGalleryApp(element);
        } else if (type.equals(ImageAppType.CAMERA)) {
            if (checkCameraAvailability()) {
                runCameraApp(element);
            }
        }
    }

    /**
     * Asks the package manager for FEATURE_CAMERA on the application context.
     */
    private boolean checkCameraAvailability() {
        final Context context = getMainApplication().getApplicationContext();
        final PackageManager manager = context.getPackageManager();
        final boolean hasCameraFeature = manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCameraFeature) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The element is recorded before the camera opens, so onImageReturned knows which row gets the
     * photo.
     */
    private void runCameraApp(final ImageViewElement element) {
        mImageViewElementAsParent = element;
        _easyImage.i(this);
    }

    private void runGalleryApp(final ImageViewElement element) {
        mImageViewElementAsParent = element;
        _easyImage.j(this);
    }

    /**
     * Only non-premium users are counted. The element argument is not used.
     */
    private void increaseTimesForGettingImageWithGoogle(final ImageViewElement element) {
        if (askForRestrictionTimes()) {
            getGoogleImageUsingTimersCounter().addTimes(1);
        }
    }

    /**
     * Premium is always allowed. Otherwise three recorded uses are allowed: with counts 0, 1 and 2
     * it returns true, and from 3 it returns false.
     */
    private boolean canGetImageWithGoogle() {
        boolean canWork = true;
        if (askForRestrictionTimes()) {
            canWork = getGoogleImageUsingTimersCounter().getTimes() < 3;
        }
        return canWork;
    }

    /**
     * Limits apply exactly when the view model reports no premium version.
     */
    private boolean askForRestrictionTimes() {
        return !_viewModel.isPremiumVersion();
    }

    /**
     * Saves the picker Bundle so createEasyImage can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_KEY, restoreEasyImageState());
    }

    /**
     * When the speaker finishes starting up, the say buttons of rows that already exist are
     * re-evaluated.
     */
    @Override
    public void onSpeakerInited(final P2.c_2 speaker, final boolean isSpeakerError) {
        super.onSpeakerInited(speaker, isSpeakerError);
        setSpeakerLanguage();
    }

    /**
     * Picks the language for text spoken with an unset language. The choice depends on the pair's
     * F() test and, failing that, the a1 test on the native language; the fallback is the
     * superclass learning language.
     */
    private e_2 getTTSLanguage() {
        final e_2 nativeLanguage = PreferenceParams.getInstance().getNativeLanguage();
        final e_2 learningLanguage = super.getLearningLanguage();
        if (this.languagePair.F()) {
            if (this.languagePair.j1().u()) {
                return this.languagePair.l1(this.languagePair.j1());
            } else {
                return this.languagePair.l1(this.languagePair.A0());
            }
        } else {
            if (this.languagePair.a1(nativeLanguage)) {
                return this.languagePair.l1(nativeLanguage);
            } else {
                return learningLanguage;
            }
        }
    }

    /**
     * Does nothing until the speaker state check E() passes and the database is ready. From
     * onAfterDatabaseCreation it runs before any row exists, so the loop is empty then, and new
     * rows take showSayButton at construction.
     */
    private void setSpeakerLanguage() {
        if (!getTtsManager().E() || !isDatabaseInitialized()) {
            return;
        }

        for (final WordItem wordItem : this.tvNames) {
            for (final j_2 lang : j_2.values()) {
                final WordControl control = wordItem.getControls().get(lang);
                if (control != null) {
                    control.showSayButton(showSayButton(lang));
                    control.updateSayButton();
                }
            }
        }
    }

    /**
     * A side shows its say button only when z() exists and its h reports support for
     * getTtsLanguage(), and the pair finds a side d1 for that language. Then either p() is true or
     * the found side equals selectedSide.
     */
    private boolean showSayButton(final j_2 selectedSide) {
        boolean result = false;

        final e_2 ttsLanguage = getTtsLanguage();
        if (getTtsManager().z() != null) {
            result = getTtsManager().z().h(ttsLanguage);
        }

        if (result) {
            final j_2 found = this.languagePair.d1(ttsLanguage);
            final boolean canAllWordsBeSpokenAnyway = this.languagePair.p();

            if (found != null) {
                if (canAllWordsBeSpokenAnyway) {
                    return true;
                } else if (found == selectedSide) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Speaks the word in its own language under the GENERAL type.
     */
    @Override
    public void onSpeak(final IWord currentWord, final boolean speakFromFocusedField) {
        getTtsManager().O(currentWord.getWord(), currentWord.getLanguage(), S2.b_2.GENERAL);
    }

    /**
     * Returns the text pair of the row holding the element, or null when the element is null or no
     * row contains it.
     */
    private TextPair getTextPairByImageViewElement(final ImageViewElement imageElement) {
        if (imageElement != null) {
            for (final WordItem wordItem : tvNames) {
                if (wordItem.contains(imageElement)) {
                    return wordItem.getByImageViewElement(imageElement);
                }
            }
        }
        return null;
    }

    /**
     * When the h0 test holds for both words it returns null and no translation is requested. When
     * it holds only for this control's word, the paired control is returned. Otherwise this
     * control is returned.
     */
    private WordControl getWordControlForTranslation(final WordControl control) {
        if (control != null) {
            final WordItem parentItem = control.getWordItem();
            final WordControl pairedControl = parentItem.getPairedWordControls(control);

            if (U2.b_2.a.h0(control.getWord()) && U2.b_2.a.h0(pairedControl.getWord())) {
                return null;
            }
            if (U2.b_2.a.h0(control.getWord())) {
                return pairedControl;
            }
            return control;
        }
        return null;
    }

    private void loadRestrictionTimes() {
        getGoogleImageUsingTimersCounter().load();
        getTranslationTimerCounter().loadRestrictionTimes();
    }

    private void saveRestrictionTimes() {
        getGoogleImageUsingTimersCounter().save();
        getTranslationTimerCounter().saveRestrictionTimes();
    }

    /**
     * Each getter resolves the service anew through the application's provider chain. Nothing is
     * cached in the activity.
     */
    private AdsService getAdsService() {
        return getMainApplication().getGeneralProvider().getServicesProvider().getAdsService();
    }

    private TranslatorService getTranslatorService() {
        return getMainApplication().getGeneralProvider().getServicesProvider().getTranslationService();
    }

    private GoogleImageUsingTimersCounter getGoogleImageUsingTimersCounter() {
        return getMainApplication().getGeneralProvider().getServicesProvider().getGoogleImageTimesCounter();
    }

    private TranslationUsingTimesCounter getTranslationTimerCounter() {
        return getMainApplication().getGeneralProvider().getServicesProvider().getTranslationTimerCounter();
    }

    private UseCasesProvider getUseCaseProvider() {
        return getMainApplication().getGeneralProvider().getDomainProvider().getUseCases();
    }

    /**
     * The target's hit rectangle is read 100 ms after posting rather than at once, because a view
     * added in the same pass has no position until it is laid out.
     */
    private void scrollToCurrentView(final ScrollView scrollView, final ViewGroup rootView, final View targetView) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Rect scrollBounds = new Rect();
                targetView.getHitRect(scrollBounds);

                scrollView.requestChildRectangleOnScreen(rootView, scrollBounds, false);
            }
        }, 100L);
    }

    private ISpeak _speakListener = null;

    /**
     * Created on first use and shared by every control. The text-and-language call replaces a
     * language whose u() test holds with getTTSLanguage().
     */
    private ISpeak getSpeakListener() {
        if (this._speakListener == null) {
            this._speakListener = new ISpeak() {

                @Override
                public void onSpeak(final String text, final e_2 language) {
                    final e_2 lang = language.u() ? getTTSLanguage() : language;
                    WordEditActivity.this.onSpeak(text, lang);
                }

                @Override
                public void onSpeakByButton(final IWord currentWord) {
                    WordEditActivity.this.onSpeakByButton(currentWord);

                }

                @Override
                public void onSpeak(IWord currentWord, boolean speakFromFocusedField) {
                    WordEditActivity.this.onSpeak(currentWord, speakFromFocusedField);
                }

            };
        }
        return this._speakListener;
    }

    /**
     * Handed to WordTranslation in onCreate. It opens the purchase dialog.
     */
    private final Runnable _purchaseListener = new Runnable() {

        @Override
        public void run() {
            getPurchaseDialogHelper().start(getSupportFragmentManager());
        }

    };

}
