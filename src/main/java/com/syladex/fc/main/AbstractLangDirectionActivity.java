/*
 * Provides a base for a two-mode main screen: a categories list split into main and hidden
 * sections, and a searchable words list for the selected language pair. Actions on the language
 * views, mode icons and search field all lead to updateListAdapter. It either rebuilds the
 * categories adapter directly or starts a background word-list load. That load keeps a cache of
 * normalized record names, filters and sorts records, then fills the records adapter on the UI
 * thread. init must run before any mode change or list update, because it binds the views and
 * adapters those steps use.
 */
package com.syladex.fc.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.controls.views.LanguageNavigationView;
import com.syladex.fc.domain.enums.CategorySortingType;
import com.syladex.fc.helpers.ActivitySortHelper;
import com.syladex.fc.helpers.FirebaseEventsHelper;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.helpers.StringComparator;
import com.syladex.fc.helpers.TextHelper;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.viewadapter.DictionaryRecordAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedCategoryAdapter;
import com.syladex.fc.settings.VisualizationSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import P2.TtsManager;
import U2.Utils;
import z2.Language;
import z2.LanguageIndex;
import z2.LanguagePair;
import z2.LanguagePairProvider;

/**
 * Generic over the category adapter T and the record adapter S so subclasses get their concrete
 * adapter types from the getters; both adapters stay null until init is called.
 */
public abstract class AbstractLangDirectionActivity<T extends SectionedCategoryAdapter, S extends DictionaryRecordAdapter> extends AbstractThemeActivityAppCompat {

    protected T basesAdapter = null;
    protected S recordsAdapter = null;

    /**
     * The search field watcher, kept in a field so clearSearchString can detach it while resetting
     * the text, and the reset then does not trigger another list update.
     */
    private TextWatcher mEditTextWordSearchListener = null;

    /**
     * Current screen mode; updateListAdapter, updateActivity and updateLangSettings all branch on
     * it, and it stays CATEGORIES until changeMode is called.
     */
    protected MODE mode = MODE.CATEGORIES;
    protected TextView textViewWordSearchHint = null;
    protected EditText editTextWordSearch = null;
    protected ConstraintLayout linearLayoutViewCategoriesMode = null;
    protected ImageView imageViewEnterToWordsMode = null;
    protected ImageView imageViewEnterToCategoriesMode = null;
    protected ImageView mImageViewSortCategories = null;
    protected View mAddWordButton = null;
    protected AppCompatImageButton mFloatingButton = null;
    protected LanguageNavigationView languageDirectionViewShortMode = null;
    protected LanguageNavigationView langsView = null;
    protected ConstraintLayout linearLayoutViewWordsMode = null;
    /**
     * Raw search text, replaced on each keystroke and normalized only when a word-list load
     * starts.
     */
    protected String wordSearchString = "";
    /**
     * Set to this in init and used as the window and context source for the soft keyboard helpers.
     */
    private Activity self = null;
    /**
     * Shared comparator for sorting words; the background task sets its language right before each
     * sort.
     */
    protected StringComparator _stringComparator = new StringComparator();

    /**
     * Cache of every record from the matching categories with both words normalized and
     * lowercased, so a new search only scans strings instead of reading the database again.
     */
    protected List<RecordInfo> mRecordInfoList = new ArrayList<>();
    /**
     * When true, the next load rebuilds mRecordInfoList from the database; set by
     * clearSearchString and after a cancelled load.
     */
    protected boolean mRecordInfoListShouldBeUpdated = false;
    /**
     * Filtered and sorted result of the current load, filled on the background thread and copied
     * into recordsAdapter in onPostExecute.
     */
    private List<IRecord> mRecordsList = new ArrayList<>();
    /**
     * Holds the running load, or null when none runs; a non-null value acts as the busy flag
     * checked by updateWordsListAdapter.
     */
    private AtomicReference<UpdateWordsListTask<T, S>> mTask = new AtomicReference<>(null);
    /**
     * Set when an update is requested while a load is still running, so that one extra load runs
     * afterwards with the latest search text.
     */
    private boolean mWordsListUpdatePending = false;

    /**
     * Pairs a record with its two normalized words in direction order: nameFirst for the word at
     * the first index after the direction is applied, nameSecond for the other.
     */
    static class RecordInfo {
        IRecord record;
        String nameFirst;
        String nameSecond;

        RecordInfo(String s1, String s2, IRecord rec){
            this.record = rec;
            nameFirst = s1;
            nameSecond = s2;
        }
    }

    /**
     * Loads, filters and sorts the word list off the UI thread, then fills the activity's records
     * adapter; it holds the activity weakly so a task outliving the screen does not keep it alive,
     * and each step returns early when the activity is gone.
     */
    static class UpdateWordsListTask<TT extends SectionedCategoryAdapter, SS extends DictionaryRecordAdapter> extends AsyncTask<UpdateWordsListTaskParams, Void, Void> {

        private WeakReference<AbstractLangDirectionActivity<TT, SS>> mActivity;
        /**
         * Set when loading stops, so the delayed indicator callback posted at start does nothing
         * if the load ended within the delay.
         */
        private AtomicBoolean mStopShowDialog = new AtomicBoolean(false);

        UpdateWordsListTask(AbstractLangDirectionActivity<TT, SS> activity){
            mActivity = new WeakReference<>(activity);
        }

        private void onStartLoadingWords() {
            if (mActivity.get() == null) {
                return;
            }

            mStopShowDialog.set(false);
            // The loading indicator is shown only if loading lasts longer than 250 ms
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!mStopShowDialog.get()) {
                    mActivity.get().onStartLoadingWords();
                }
            }, 250);

        }

        private void onStopLoadingWords() {
            if (mActivity.get() == null) {
                return;
            }

            // The flag is set before the stop callback is posted, so a 250 ms start callback that
            // has not fired yet is suppressed.
            mStopShowDialog.set(true);
            // runOnUiThread runs the callback at once when already on the UI thread, as it is when
            // called from onPostExecute or onCancelled.
            mActivity.get().runOnUiThread(() -> mActivity.get().onStopLoadingWords());
        }

        @Override
        protected void onCancelled() {
            if (mActivity.get() == null) {
                return;
            }
            AbstractLangDirectionActivity<TT, SS> activity = mActivity.get();
            // A cancelled load may leave the cache half built, because doInBackground clears and
            // refills it and returns mid-loop on cancellation; clearing it and raising the flag
            // forces a full rebuild on the next load.
            activity.mRecordInfoListShouldBeUpdated = true;
            activity.mRecordInfoList.clear();
            activity.mRecordsList.clear();

            // Freeing the slot lets updateWordsListAdapter start a new task.
            if (activity.mTask.get() != null) {
                activity.mTask.set(null);
            }

            onStopLoadingWords();

            // A pending request is honored only while words mode is still shown; changeMode to
            // categories cancels the task, and then no reload is wanted.
            boolean rerun = activity.mWordsListUpdatePending && activity.mode == MODE.WORDS;
            activity.mWordsListUpdatePending = false;
            if (rerun) {
                activity.updateWordsListAdapter();
            }
        }

        @Override
        protected void onPreExecute() {
            onStartLoadingWords();
        }

        @Override
        protected Void doInBackground(UpdateWordsListTaskParams... params){

            // Only the first params object is read; updateWordsListAdapter always passes exactly
            // one.
            UpdateWordsListTaskParams task = params[0];

            String str = task.searchString;
            // type and type2 are the first and second word indexes after the direction is applied,
            // so nameFirst holds the word that is sorted and searched first.
            LanguageIndex type = task.filteredIndexType;
            LanguageIndex type2 = task.filteredSecondIndexType;

            if (mActivity.get() == null) {
                return null;
            }

            AbstractLangDirectionActivity<TT, SS> activity = mActivity.get();

            List<RecordInfo> mRecordInfoList = activity.mRecordInfoList;
            List<IRecord> mRecordsList = activity.mRecordsList;

            // With the flag false, the cache built by an earlier load is reused, and only the
            // filter below runs for the new search string.
            if (activity.mRecordInfoListShouldBeUpdated) {
                activity.mRecordInfoListShouldBeUpdated = false;
                activity.mRecordInfoList.clear();

                for (IBase base : activity.getDatabase().getBases()) {
                    Language lang1 = base.getLanguage(LanguageIndex.FIRST);
                    Language lang2 = base.getLanguage(LanguageIndex.SECOND);
                    // A category is kept only when both selected languages appear among its two
                    // languages, in either order; e.g. with English and French selected,
                    // English–French and French–English pass, while English–German is skipped
                    // because French matches neither side.
                    if ((activity.lang1.getId() != lang1.getId() && activity.lang1.getId() != lang2.getId())
                            || ((activity.lang2.getId() != lang1.getId() && activity.lang2.getId() != lang2.getId()))) {
                        continue;
                    }

                    List<IRecord> list = base.getTotalRecords();

                    for (int i=0; i<list.size(); i++) {

                        // Cancellation is checked per record so a long rebuild stops promptly;
                        // onCancelled then discards the partial cache.
                        if (isCancelled()) {
                            return null;
                        }

                        IRecord record = list.get(i);
                        String w1 = record.getWord(type).getWord();
                        String w2 = record.getWord(type2).getWord();
                        Language wordLang1 = record.getWord(type).getLanguage();
                        Language wordLang2 = record.getWord(type2).getLanguage();
                        // Each word is normalized with its own language, so the filter compares it
                        // with the normalized search string in the same form.
                        String s1 = TextHelper.normilizeAndToLower(w1, wordLang1);
                        String s2 = TextHelper.normilizeAndToLower(w2, wordLang2);

                        mRecordInfoList.add(new RecordInfo(s1, s2, record));
                    }
                }
            }

            // An empty search string keeps every cached record; otherwise a record is kept when
            // the search text occurs in either of its normalized words.
            if (!Utils.instance.isEmptyString(str)) {
                for (RecordInfo info: mRecordInfoList) {
                    boolean b1 = TextHelper.containedIgnoredCaseWithNormilizedStrings(info.nameFirst, str);
                    // The second word is checked only when the first did not match, so each record
                    // is added at most once.
                    boolean b2 = (!b1) ? TextHelper.containedIgnoredCaseWithNormilizedStrings(info.nameSecond, str) : false;
                    if (b1 || b2) {
                        mRecordsList.add(info.record);
                    }
                }
            } else {
                for (RecordInfo info: mRecordInfoList) {
                    mRecordsList.add(info.record);
                }
            }

            // Collation follows the pair's first language, while the words compared are the ones
            // at index type.
            Language language = activity.languagePair.getLanguage(LanguageIndex.FIRST);
            activity._stringComparator.enableLanguage(language);

            // Sorts by the raw, not normalized, word at index type; records that compare equal
            // keep their filter order because Collections.sort is stable.
            Collections.sort(mRecordsList, (IRecord obj1, IRecord obj2) -> {
                IWord word1 = obj1.getWord(type);
                IWord word2 = obj2.getWord(type);

                return activity._stringComparator.compare(word1.getWord(), word2.getWord());
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            if (mActivity.get() == null) {
                return;
            }

            AbstractLangDirectionActivity<TT, SS> activity = mActivity.get();
            // Captures requests made during the background run; the updateListAdapter call below
            // finds mTask still set and only raises the flag again, and the reset of
            // mWordsListUpdatePending further down then clears it.
            boolean rerun = activity.mWordsListUpdatePending;

            List<IRecord> mRecordsList = activity.mRecordsList;

            if (activity.textViewWordSearchHint != null) {
                // The hint shows the number of matching records, formatted with the default
                // locale.
                activity.textViewWordSearchHint.setText(String.format(Locale.getDefault(), "%d", mRecordsList.size()));
            }

            activity.updateSpeakButtonForWordsList();

            for (IRecord obj : mRecordsList) {
                // Items are added without individual notification, and one notifyDataSetChanged
                // follows once all are in.
                activity.recordsAdapter.addItem(obj, activity.langDirection, false);
            }

            onStopLoadingWords();
            activity.recordsAdapter.notifyDataSetChanged();
            activity.updateListAdapter();
            activity.scrollToPreviousPosition();

            // The slot is released only after the adapter is filled; then the deferred load starts
            // if one was requested during the run and words mode is still active.
            activity.mTask.set(null);
            activity.mWordsListUpdatePending = false;
            if (rerun && activity.mode == MODE.WORDS) {
                activity.updateWordsListAdapter();
            }
        };
    }

    /**
     * Input for one load: the already normalized search text and the two word indexes in direction
     * order.
     */
    static class UpdateWordsListTaskParams {

        String searchString;
        LanguageIndex filteredIndexType;
        LanguageIndex filteredSecondIndexType;

        UpdateWordsListTaskParams(String searchString, LanguageIndex filteredIndexType, LanguageIndex filteredSecondIndexType) {
                this.searchString = searchString;
                this.filteredIndexType = filteredIndexType;
                this.filteredSecondIndexType = filteredSecondIndexType;
        }
    }

    protected Language getLang1() {
        return lang1;
    }

    protected Language getLang2() {
        return lang2;
    }

    protected T getBasesAdapter() {
        return basesAdapter;
    }

    protected S getRecordsAdapter() {
        return recordsAdapter;
    }

    /**
     * Binds the views by id, wires the listeners and stores the adapters; it must be called after
     * the content view is set, since every later step uses these fields without null checks.
     */
    protected void init(T basesAdapter, S recordsAdapter) {
        self = this;

        langsView = findViewById(R.id.languagedirection_full_mode);
        languageDirectionViewShortMode = findViewById(R.id.languagedirection_short_mode);
        imageViewEnterToWordsMode = findViewById(R.id.imageview_enter_to_words_mode);
        imageViewEnterToCategoriesMode = findViewById(R.id.imageview_enter_to_categories_mode);
        mImageViewSortCategories = findViewById(R.id.imageview_category_sort_type);
        linearLayoutViewCategoriesMode = findViewById(R.id.linearlayout_categories_mode);
        linearLayoutViewWordsMode = findViewById(R.id.linearlayout_words_mode);
        editTextWordSearch = findViewById(R.id.edittext_word_search);
        textViewWordSearchHint = findViewById(R.id.textview_word_search_hint);

        mAddWordButton = findViewById(R.id.textview_add_word);
        mFloatingButton = findViewById(R.id.button_add_word);

        // On each change the search string is stored and the current list is rebuilt, so in words
        // mode every keystroke requests a load, and the single-task rule in updateWordsListAdapter
        // merges these requests.
        mEditTextWordSearchListener = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AbstractLangDirectionActivity.this.wordSearchString = s.toString();
                AbstractLangDirectionActivity.this.updateListAdapter();
                updateHintPosition(AbstractLangDirectionActivity.this.wordSearchString);
            }

            // Places the count hint on the side facing away from the typed text: text in the
            // interface direction gets END, text in the other direction gets START. When the text
            // direction cannot be found (null), the interface direction is used and the gravity is
            // always set.
            private void updateHintPosition(String s) {
                Boolean sRtl = TextHelper.isRTL(s);
                Boolean guiRtl = LanguageHelper.isGUIRTL();
                boolean updateHint = true;

                if (sRtl == null) {
                    sRtl = guiRtl;
                } else {
                    updateHint = sRtl != guiRtl;
                }

                if (textViewWordSearchHint != null && updateHint) {
                    textViewWordSearchHint.setGravity(sRtl?
                            (guiRtl ? Gravity.END : Gravity.START)
                            : (guiRtl ? Gravity.START : Gravity.END));
                }
            }
        };

        enableWordSearchListener(true);

        // Saves the new selection first so langChanged receives the updated languages; a spinner
        // change also clears the search, which flags the word cache for rebuild, and the list is
        // rebuilt last.
        langsView.addListener(component -> {
            updateLangSettings();
            // The two languages are passed swapped when langDirection is true.
            langChanged(langDirection? lang2 : lang1, langDirection? lang1 : lang2);
            if (component.equals(LanguageNavigationView.Component.FIRST_SPINNER) ||
                component.equals(LanguageNavigationView.Component.SECOND_SPINNER)) {
                clearSearchString();
            }
            updateListAdapter();
        });

        // Same handling as the full-mode view, so both language views act the same in either mode.
        languageDirectionViewShortMode.addListener(component -> {
            updateLangSettings();
            langChanged(langDirection? lang2 : lang1, langDirection? lang1 : lang2);
            if (component.equals(LanguageNavigationView.Component.FIRST_SPINNER) ||
                    component.equals(LanguageNavigationView.Component.SECOND_SPINNER)) {
                clearSearchString();
            }
            updateListAdapter();
        });

        imageViewEnterToWordsMode.setOnClickListener(v -> {

            FirebaseEventsHelper.selectContent(getApplication(), FirebaseEventsHelper.Event.DICT_MODE);

            changeMode(MODE.WORDS);
        });

        mFloatingButton.setOnClickListener(v -> addNewCategory());

        mAddWordButton.setOnClickListener(v -> addNewWord());

        imageViewEnterToCategoriesMode.setOnClickListener(v -> {

            FirebaseEventsHelper.selectContent(getApplication(), FirebaseEventsHelper.Event.CATEGORY_MODE);

            changeMode(MODE.CATEGORIES);
        });

        mImageViewSortCategories.setOnClickListener(v -> showSortTypeDialog());

        this.basesAdapter = basesAdapter;
        this.recordsAdapter = recordsAdapter;
    }

    /**
     * The watcher is added or removed only when both it and the field exist, so a call before init
     * does nothing.
     */
    protected void enableWordSearchListener(boolean enable) {
        if (mEditTextWordSearchListener != null && editTextWordSearch != null) {
            if (enable) {
                editTextWordSearch.addTextChangedListener(mEditTextWordSearchListener);
            } else {
                editTextWordSearch.removeTextChangedListener(mEditTextWordSearchListener);
            }
        }
    }

    /**
     * Switching to words clears the search, which also flags the cache, before updateActivity
     * starts a load. Switching to categories first cancels a running load so it does not fill the
     * hidden records adapter. The mode id is saved under CURRENT_MAIN_ACTIVITY_MODE as the value
     * getModeById maps back.
     */
    protected void changeMode(MODE newMode) {

        mode = newMode;

        if (newMode == MODE.WORDS) {
            linearLayoutViewCategoriesMode.setVisibility(View.GONE);
            linearLayoutViewWordsMode.setVisibility(View.VISIBLE);
            mFloatingButton.setVisibility(View.VISIBLE);
            clearSearchString();
            hideKeyboard();
            updateActivity();
        } else if (newMode == MODE.CATEGORIES) {
            linearLayoutViewCategoriesMode.setVisibility(View.VISIBLE);
            linearLayoutViewWordsMode.setVisibility(View.GONE);
            mFloatingButton.setVisibility(View.VISIBLE);
            cancelUpdateWordsListTask();
            hideKeyboard();
            updateActivity();
        }

        PreferenceParams.getInstance().setParam(PreferenceParams.Types.CURRENT_MAIN_ACTIVITY_MODE, newMode.getId());
    }

    /**
     * Returns true only when stored languages were recovered and the database holds at least one
     * language; both navigation views then show that pair with the current direction.
     */
    protected boolean selectLanguagePair() {
        if (recoverLanguages() != null && !getListOfLanguagesInDatabase().isEmpty() ) {
            langsView.update(langDirection);
            languageDirectionViewShortMode.update(langDirection);

            LanguagePair newPair = LanguagePairProvider.getInstance().getPair(lang1, lang2);
            newPair.setDirection(langDirection);
            langsView.setSelection(newPair);
            languageDirectionViewShortMode.setSelection(newPair);

            return true;
        }

        return false;
    }

    /**
     * Detaching the watcher keeps setText from triggering onTextChanged and a list update; the
     * language listeners and changeMode rebuild the list themselves afterwards. The cache flag is
     * raised because the caller has just changed language or mode.
     */
    protected void clearSearchString() {
        mRecordInfoListShouldBeUpdated = true;
        enableWordSearchListener(false);
        editTextWordSearch.setText(Utils.instance.getEmptyString());
        wordSearchString = Utils.instance.getEmptyString();
        enableWordSearchListener(true);
    }

    protected void showKeyboard() {
        Utils.instance.showSoftInput(self.getWindow(), self, editTextWordSearch);
    }

    protected void hideKeyboard() {
        if (editTextWordSearch != null) {
            Utils.instance.hideSoftInput(self, editTextWordSearch);
            Utils.instance.resetSoftInputMode(self.getWindow());
        }
    }

    /**
     * The default category for adding words with the current languages.
     * @return id of default category. If such a category doesn't exist returns null;
     */
    protected Integer getDefaultCategoryForAddingId() {
        // The IId is unwrapped to a plain id so callers can compare it with base ids; null means
        // no default category exists for the pair.
        IId id = this.getMainApplication().getGeneralProvider().getHelpersProvider().getDefaultCategoriesManager().getDefaultCategory(lang1, lang2);
        return (id != null)? id.getId() : null;
    }

    /**
     * Refreshes both language views. If the database has a pair matching the current languages, it
     * rebuilds the list and selects that pair in the view for the current mode. Otherwise the
     * languages are reread from the view's selection, possibly becoming null, and the list is
     * rebuilt with them.
     */
    protected void updateActivity(){
        langsView.update(langDirection);
        languageDirectionViewShortMode.update(langDirection);

        if (mode == MODE.CATEGORIES) {

            LanguagePair newPair = LanguagePairProvider.getInstance().getPair(lang1, lang2);
            newPair.setDirection(langDirection);

            for (LanguagePair pair: getDatabase().getLanguagePairs()) {
                if (pair.matches(lang1, lang2)){
                    updateListAdapter();
                    langsView.setSelection(newPair);
                    return;
                }
            }
        } else if (mode == MODE.WORDS) {

            LanguagePair newPair = LanguagePairProvider.getInstance().getPair(lang1, lang2);
            newPair.setDirection(langDirection);

            for (LanguagePair pair: getDatabase().getLanguagePairs()) {
                if (pair.matches(lang1, lang2)){
                    updateListAdapter();
                    languageDirectionViewShortMode.setSelection(newPair);
                    return;
                }
            }
        }
        updateLangSettings();
        updateListAdapter();
    }

    /**
     * With no selection both languages become null, which leaves the categories list empty and
     * turns the speak button off; otherwise the selected pair is saved.
     */
    protected void updateLangSettings(){

        LanguagePair langPair = (mode == MODE.CATEGORIES)? langsView.getSelection() : this.languageDirectionViewShortMode.getSelection();

        if (langPair == null) {
            lang2 = lang1 = null;
            return;
        }

        saveLanguages(langPair);
    }

    protected void updateListAdapter(){
        if (mode == MODE.CATEGORIES) {
            updateCategoriesListAdapter();
        } else {
            updateWordsListAdapter();
        }
    }

    /**
     * Rebuilds two sections: "Main categories" with NORMAL categories and a hidden section,
     * collapsed per settings, with HIDED ones. Both keep only categories whose two languages
     * contain both selected ones, in the order from sortCategories, and the default category is
     * marked. With no language selected or no category found, the adapter is only cleared.
     */
    private void updateCategoriesListAdapter(){
        basesAdapter.clear();

        List<IBase> baseList = ((lang1 != null) && (lang2 != null)) ? getDatabase().getBases(lang1, lang2) : getDatabase().getBases();

        Integer categoryId = getDefaultCategoryForAddingId();
        CategorySortingType sortingType = getSettings().getCategorySettings().getSortingType();

        ActivitySortHelper.Companion.sortCategories(baseList, sortingType, langDirection);

        if (baseList.size() > 0 && lang1 != null && lang2 != null) {

            int mainSectionIndex;

            mainSectionIndex = basesAdapter.addSection("Main categories", 1.0f, false, true);

            for (IBase base : baseList) {

                Language langBase1 = base.getLanguage(LanguageIndex.FIRST);
                Language langBase2 = base.getLanguage(LanguageIndex.SECOND);
                LanguageIndex index = LanguageIndex.FIRST;

                if (base.getExtraStatus().equals(IBase.ExtraStatus.NORMAL)) {
                    if ((lang1.getId() == langBase1.getId() || lang1.getId() == langBase2.getId()) &&
                            (lang2.getId() == langBase1.getId() || lang2.getId() == langBase2.getId())) {
                        // categoryId is unboxed only when present, so a missing default never
                        // throws.
                        boolean isDefaultCategory = (categoryId == null)? false : (base.getId() == categoryId.intValue());
                        basesAdapter.addItem(mainSectionIndex, base, index.forDirection(langDirection), isDefaultCategory, false);
                    }
                }
            }

            boolean hiddenSectionCollapsed = getSettings().getCategorySettings().getFoldHiddenSection();

            int hiddenSectionIndex;

            hiddenSectionIndex = basesAdapter.addSection(getLocalizer().getString(R.string.hidden_category_section), 0.6f, hiddenSectionCollapsed, false);

            for (IBase base : baseList) {

                Language langBase1 = base.getLanguage(LanguageIndex.FIRST);
                Language langBase2 = base.getLanguage(LanguageIndex.SECOND);
                LanguageIndex index = LanguageIndex.FIRST;

                if (base.getExtraStatus().equals(IBase.ExtraStatus.HIDED)) {
                    if ((lang1.getId() == langBase1.getId() || lang1.getId() == langBase2.getId()) &&
                            (lang2.getId() == langBase1.getId() || lang2.getId() == langBase2.getId())) {
                        boolean isDefaultCategory = (categoryId == null)? false : (base.getId() == categoryId.intValue());
                        basesAdapter.addItem(hiddenSectionIndex, base, index.forDirection(langDirection), isDefaultCategory, false);
                    }
                }
            }

            basesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables the speak button only in words mode. It also needs both languages set, the TTS
     * manager ready with an engine that supports the TTS language, and the pair containing that
     * language. In every other case the button is disabled with a null language. The assignment
     * inside the condition lets the later checks use the fetched language.
     */
    protected void updateSpeakButtonForWordsList() {
        if (mode == MODE.WORDS) {
            TtsManager ttsManager = getTtsManager();
            Language language;
            if ((lang1 == null) || (lang2 == null) ||
                    !ttsManager.isReady() ||
                    (language = getTtsLanguage()) == null ||
                    ttsManager.getEngine() == null ||
                    !ttsManager.getEngine().supports(language) ||
                    !languagePair.containsLanguage(language)) {
                // Also needed because the assignment is skipped when an earlier check
                // short-circuits, which would leave language unassigned.
                language = null;
            }

            if (recordsAdapter != null) {
                recordsAdapter.setSpeakButton(language != null, language);
                recordsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hook the task calls only after a load has lasted 250 ms; it does nothing here.
     */
    protected void onStartLoadingWords() {
    }

    /**
     * Hook the task calls when a load ends or is cancelled; it does nothing here.
     */
    protected void onStopLoadingWords() {
    }

    private void updateWordsListAdapter(){

        // Only one word-list load runs at a time; a call made while a task is still set marks a
        // reload to run once that task ends, and the slot is freed only in onPostExecute
        // or onCancelled.
        if (mTask.get() != null ) {
            mWordsListUpdatePending = true;
            return;
        }

        mTask.set(new UpdateWordsListTask<T, S>(this));

        // The visible list is emptied at once, and the result list is reset so the task appends
        // into an empty list.
        recordsAdapter.clear();
        recordsAdapter.notifyDataSetChanged();
        mRecordsList.clear();

        Language lang = languagePair.getFirstLanguage();
        // The search text is normalized with the pair's first language, while cached words use
        // each word's own language.
        String str = TextHelper.normilizeAndToLower(wordSearchString, lang);

        // The direction decides which word of each record is searched and sorted first, and which
        // one second.
        LanguageIndex type = LanguageIndex.FIRST.forDirection(langDirection);
        LanguageIndex type2 = LanguageIndex.SECOND.forDirection(langDirection);

        mTask.get().execute(new UpdateWordsListTaskParams(str, type, type2));
    }

    /**
     * Only a RUNNING task is cancelled; a PENDING or FINISHED one is left alone. cancel(true) may
     * interrupt the background thread, and onCancelled then runs on the UI thread after
     * doInBackground returns, which clears mTask.
     */
    private void cancelUpdateWordsListTask() {
        if ((mTask.get() != null) &&
                (mTask.get().getStatus() == AsyncTask.Status.RUNNING)) {
            mTask.get().cancel(true);
        }
    }

    /**
     * Hook run after each load fills the list; it does nothing here.
     */
    protected void scrollToPreviousPosition() {

    }

    protected abstract VisualizationSettings getSettings();

    protected abstract void langChanged(Language a, Language b);

    protected abstract void showSortTypeDialog();

    protected abstract void addNewCategory();

    protected abstract void addNewWord();

    /**
     * The ids are the values changeMode saves; getModeById maps them back.
     */
    public enum MODE {
        CATEGORIES(0),
        WORDS(1);

        private int id;

        MODE(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear search over the values, falling back to CATEGORIES so a stored id that matches no
         * mode, e.g. 5, still yields a valid mode.
         */
        public static MODE getModeById(int id) {
            for (MODE type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }

            return CATEGORIES;
        }
    }

}
