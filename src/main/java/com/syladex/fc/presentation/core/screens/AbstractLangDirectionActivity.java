/*
 * Base activity for a screen that switches between a sectioned category list and a searchable word
 * list for the chosen language pair. Categories are rebuilt on the main thread, while words come
 * from an AsyncTask that caches normalized names of matching records, filters them by the search
 * text, sorts them and hands them to the records adapter on the main thread. mTask allows one load
 * at a time, and mWordsListUpdatePending queues one more load to run once the current one ends.
 * init must run before any other method, since it binds the views, the search listener and both
 * adapters.
 */
package com.syladex.fc.presentation.core.screens;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.CategorySortingType;
import com.syladex.fc.infrastructure.configurations.settings.visualization.VisualizationSettings;
import com.syladex.fc.infrastructure.helpers.text.TextHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.edits.SearchEditText;
import com.syladex.fc.presentation.controls.views.LanguageNavigationView;
import com.syladex.fc.presentation.core.utils.StringComparator;
import com.syladex.fc.presentation.features.main.helpers.ActivitySortHelper;
import com.syladex.fc.presentation.listeners.EditTextListener;
import com.syladex.fc.presentation.viewadapter.DictionaryRecordAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedCategoryAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import app.tts.TtsManager;
import app.util2.AppUtilsKt;

/**
 * T adapts the category list and S adapts the word list; subclasses supply language handling,
 * dialogs, settings and the add actions.
 */
public abstract class AbstractLangDirectionActivity <T extends SectionedCategoryAdapter, S extends DictionaryRecordAdapter>
        extends AbstractThemeActivityAppCompat {
	protected LanguageNavigationView langsView;
	protected LanguageNavigationView languageDirectionViewShortMode;

	/**
	 * Set to this in init and passed to the keyboard helpers as the activity and window source.
	 */
	private Activity self;

	protected ImageView imageViewEnterToWordsMode;
	protected ImageView imageViewEnterToCategoriesMode;
	protected ImageView mImageViewSortCategories;

	protected ConstraintLayout linearLayoutViewCategoriesMode;
	protected ConstraintLayout linearLayoutViewWordsMode;

	protected SearchEditText searchEditText;

	protected View mAddWordButton;
	protected AppCompatImageButton mFloatingButton;

	protected T basesAdapter = null;
	protected S recordsAdapter = null;

	/**
	 * Starts in CATEGORIES; changeMode switches it and stores its id in preferences.
	 */
	protected MODE mode = MODE.CATEGORIES;

	/**
	 * Raw search text as typed; it is normalized only when a words load starts.
	 */
	protected String wordSearchString = "";
	/**
	 * Shared by every load; doInBackground sets its language before each sort.
	 */
	protected StringComparator _stringComparator = new StringComparator();


	/**
	 * Cache of lowercased, normalized word pairs for every record in the matching bases. It is
	 * filled on the worker thread and rebuilt only while mRecordInfoListShouldBeUpdated is true.
	 */
	protected List<RecordInfo> mRecordInfoList = new ArrayList<>();
	/**
	 * Set by clearSearchString and onCancelled, and reset by doInBackground just before it refills
	 * the cache.
	 */
	protected boolean mRecordInfoListShouldBeUpdated = false;
	/**
	 * Filtered and sorted result of the last load: emptied in updateWordsListAdapter, filled by
	 * doInBackground and copied into the adapter by onPostExecute.
	 */
	private List<IRecord> mRecordsList = new ArrayList<>();

	/**
	 * Holds the running words task, or null when a new load may start.
	 */
	private AtomicReference<UpdateWordsListTask<T,S>> mTask = new AtomicReference<>(null);
	/**
	 * True when a load was requested while another one was still running.
	 */
	private boolean mWordsListUpdatePending = false;

	/**
	 * Null until init, so enableWordSearchListener does nothing before then.
	 */
	private EditTextListener _editTextListener = null;

	public enum MODE {
		CATEGORIES(0),
		WORDS(1);

		private int id;

		MODE(int id) {
			this.id = id;
		}

		/**
		 * Unknown ids fall back to CATEGORIES, so a stored id of 5 opens the category list.
		 */
		public static MODE getModeById(int id) {
			for (MODE mode : MODE.values()) {
				if (mode.getId() == id)
					return mode;
			}
			return MODE.CATEGORIES;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Disabling removes the listener from the field, which lets code change the text without
	 * starting a reload.
	 */
	public void enableWordSearchListener(boolean enable) {
		if (_editTextListener != null && searchEditText != null) {
			if (enable) {
				searchEditText.setListener(_editTextListener);
			} else {
				searchEditText.cleanListener();
			}
		}
	}

	/*
	 * Interfaces to implement for inherited classes
	 */

	public abstract void langChanged(LanguageType language1, LanguageType language2);
	public abstract void showSortTypeDialog();
	/**
	 * Hooks called on the main thread by the words task to show and hide a loading state; they do
	 * nothing by default.
	 */
	public void onStartLoadingWords(){}
	public void onStopLoadingWords(){}
	public void scrollToPreviousPosition(){}

	/**
	 * One cached record with both of its words already normalized and lowercased for matching.
	 */
	public static class RecordInfo {
		IRecord record;
		String nameFirst;
		String nameSecond;

		public RecordInfo(String nameFirst, String nameSecond, IRecord record) {
			this.record = record;
			this.nameFirst = nameFirst;
			this.nameSecond = nameSecond;
		}
	}

	public abstract void addNewWord();
	public abstract void addNewCategory();

	/**
	 * Search text already normalized, plus the word sides to match and sort on, fixed when the
	 * load is started.
	 */
	public static class UpdateWordsListTaskParams {
		String searchString;
		IndexType filteredIndexType;
		IndexType filteredSecondIndexType;

		public UpdateWordsListTaskParams(String searchString, IndexType filteredIndexType, IndexType filteredSecondIndexType) {
			this.searchString = searchString;
			this.filteredIndexType = filteredIndexType;
			this.filteredSecondIndexType = filteredSecondIndexType;
		}
	}

	/**
	 * Holds the activity through a WeakReference, so every step checks that it still exists before
	 * touching its lists.
	 */
	public static class UpdateWordsListTask<TT extends SectionedCategoryAdapter, SS extends DictionaryRecordAdapter> extends AsyncTask<UpdateWordsListTaskParams, Void, Void> {
		private WeakReference<AbstractLangDirectionActivity<TT, SS>> mActivity;
		/**
		 * Set once loading ends so the delayed start callback is skipped; a load that finishes
		 * within 250 ms never shows the loading state.
		 */
		private AtomicBoolean mStopShowDialog = new AtomicBoolean(false);
		private TextHelper _textHelper;

		public UpdateWordsListTask(AbstractLangDirectionActivity<TT, SS> activity, TextHelper textHelper) {
			mActivity = new WeakReference<>(activity);
			_textHelper = textHelper;
		}


		/**
		 * Runs on the main looper 250 ms after the task starts, and only if loading has not
		 * already stopped.
		 */
		private void runStartLoadingWords() {
			if (!mStopShowDialog.get()) {
				mActivity.get().onStartLoadingWords();
			}
		}

		private void runStopLoadingWords() {
			mActivity.get().onStopLoadingWords();
		}

		/**
		 * Clears the stop flag, then delays the start hook so short loads do not flash a loading
		 * indicator.
		 */
		private void onStartLoadingWords() {
			if (mActivity.get() != null) {
				mStopShowDialog.set(false);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> runStartLoadingWords(), 250);
			}
		}

		/**
		 * The flag is set before posting, so a start callback still waiting in the queue sees it
		 * and does nothing.
		 */
		private void onStopLoadingWords() {
			if (mActivity.get() != null) {
				mStopShowDialog.set(true);
				mActivity.get().runOnUiThread(() -> runStopLoadingWords());
			}
		}


		@Override
		public void onCancelled() {
			if (mActivity.get() != null) {
				AbstractLangDirectionActivity<TT, SS> activity = mActivity.get();
				// A cancelled run may leave partial lists, so they are emptied, the cache is marked
				// for a rebuild and mTask is released. Without the release, updateWordsListAdapter
				// would refuse every later request.
				activity.mRecordInfoListShouldBeUpdated = true;
				activity.mRecordInfoList.clear();
				activity.mRecordsList.clear();
				if (activity.mTask.get() != null) {
					activity.mTask.set(null);
				}
				onStopLoadingWords();

				// A queued reload runs only if the screen is still in words mode; after changeMode
				// to CATEGORIES, which cancels the task, the pending request is dropped. The flag
				// is cleared first so the new call starts a task instead of queueing again.
				boolean rerun = activity.mWordsListUpdatePending && activity.mode == MODE.WORDS;
				activity.mWordsListUpdatePending = false;
				if (rerun) {
					activity.updateWordsListAdapter();
				}
			}
		}

		@Override
		public void onPreExecute() {
			onStartLoadingWords();
		}

		@Override
		public Void doInBackground(UpdateWordsListTaskParams... updateWordsListTaskParamsArray) {
			UpdateWordsListTaskParams params = updateWordsListTaskParamsArray[0];

			String searchString = params.searchString;
			IndexType filteredIndexType = params.filteredIndexType;
			IndexType filteredSecondIndexType = params.filteredSecondIndexType;


			if (mActivity.get() != null) {
				AbstractLangDirectionActivity<TT, SS> activity = mActivity.get();
				List<RecordInfo> recordInfoList = activity.mRecordInfoList;
				List<IRecord> recordsList = activity.mRecordsList;

				// A base matches when the codes of both lang1 and lang2 appear among its two
				// languages; for the pair English and Spanish, a Spanish-English base matches but
				// an English-French one does not. Each word is normalized in its own language so
				// it matches a search string normalized the same way.
				if (activity.mRecordInfoListShouldBeUpdated) {
					activity.mRecordInfoListShouldBeUpdated = false;
					activity.mRecordInfoList.clear();

					List<IBase> bases = activity.getDatabase().getBases();
					for (IBase base : bases) {
						LanguageType language1 = base.getLanguage(IndexType.FIRST);
						LanguageType language2 = base.getLanguage(IndexType.SECOND);

						if (activity.lang1.code == language1.code ||
								activity.lang1.code == language2.code) {

							if (activity.lang2.code == language1.code ||
									activity.lang2.code == language2.code) {


								List<IRecord> records = base.getTotalRecords();

								for (int recordNumber = 0; recordNumber < records.size(); recordNumber++) {
									// Checked once per record; returning here leaves a partial
									// cache, which onCancelled clears and flags for a rebuild.
									if (isCancelled()) {
										return null;
									}

									IRecord record = records.get(recordNumber);
									String nameFirst = record.getWord(filteredIndexType).getWord();
									String nameSecond = record.getWord(filteredSecondIndexType).getWord();
									LanguageType firstLanguageRecord = record.getWord(filteredIndexType).getLanguage();
									LanguageType secondLanguageRecord = record.getWord(filteredSecondIndexType).getLanguage();

									nameFirst = _textHelper.normilizeAndToLower(nameFirst, firstLanguageRecord);
									nameSecond = _textHelper.normilizeAndToLower(nameSecond, secondLanguageRecord);

									recordInfoList.add(new RecordInfo(nameFirst, nameSecond, record));
								}
							}
						}
					}
				}

				// A record is kept when either of its words contains the search text, and the
				// second word is tested only when the first fails. An empty search keeps every
				// cached record.
				if (!AppUtilsKt.isEmptyString(searchString)) {


					for (RecordInfo recordInfo : recordInfoList) {
						boolean result = _textHelper.containedIgnoredCaseWithNormilizedStrings(recordInfo.nameFirst, searchString);
						boolean resultSecond = false;
						if (!result) {
							resultSecond = _textHelper.containedIgnoredCaseWithNormilizedStrings(recordInfo.nameSecond, searchString);
						}
						if (result || resultSecond) {
							recordsList.add(recordInfo.record);
						}
					}
				} else {
					for (RecordInfo recordInfo : recordInfoList) {
						recordsList.add(recordInfo.record);
					}
				}

				// Sorted on the raw word of the filtered side, not the cached normalized one,
				// using the language in the pair's first slot.
				LanguagePair2 languagePair = activity.languagePair;
				LanguageType comparatorLanguage = languagePair.getBySlot(IndexType.FIRST);
				activity._stringComparator.enableLanguage(comparatorLanguage);

				Collections.sort(
						recordsList, (o1, o2) -> {
							IWord firstWord = o1.getWord(filteredIndexType);
							IWord secondWord = o2.getWord(filteredIndexType);
							return activity._stringComparator.compare(firstWord.getWord(), secondWord.getWord());
						}
				);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (mActivity.get() != null) {
				AbstractLangDirectionActivity<TT, SS> activity = mActivity.get();
				// Read before anything else, since the flag is reset further down in this method.
				boolean rerun = activity.mWordsListUpdatePending;
				List<IRecord> recordsList = activity.mRecordsList;

				if (activity.searchEditText != null) {
					activity.searchEditText.setWordCount(recordsList.size());
				}

				// The speak button is set before the items are added, so the single notify below
				// draws both.
				activity.updateSpeakButtonForWordsList();
				for (IRecord record : recordsList) {
					// Items are added with the last flag false and the adapter is notified once
					// after the loop.
					activity.recordsAdapter.addItem(record, activity.langDirection, false);
				}

				onStopLoadingWords();
				activity.recordsAdapter.notifyDataSetChanged();
				activity.updateListAdapter();
				activity.scrollToPreviousPosition();

				// The task is released last so the next search or language change can start a
				// fresh load; a request that came during this load runs now.
				activity.mTask.set(null);
				activity.mWordsListUpdatePending = false;
				if (rerun && activity.mode == MODE.WORDS) {
					activity.updateWordsListAdapter();
				}
			}
		}
	}

	/*
	 * END Interfaces to implement for inherited classes
	 */

	public void init(T adapter, S recordsAdapter) {
		// The layout must already be set and contain every id below, since listeners are attached
		// to these views without null checks.
		self = this;

		this.langsView = findViewById(R.id.languagedirection_full_mode);
		this.languageDirectionViewShortMode = findViewById(R.id.languagedirection_short_mode);

		imageViewEnterToWordsMode = findViewById(R.id.imageview_enter_to_words_mode);
		imageViewEnterToCategoriesMode = findViewById(R.id.imageview_enter_to_categories_mode);

		mImageViewSortCategories = findViewById(R.id.imageview_category_sort_type);

		linearLayoutViewCategoriesMode = findViewById(R.id.linearlayout_categories_mode);
		linearLayoutViewWordsMode = findViewById(R.id.linearlayout_words_mode);

		searchEditText = findViewById(R.id.search_edit_text);

		mAddWordButton = findViewById(R.id.textview_add_word);
		mFloatingButton = findViewById(R.id.button_add_word);

		// Only duringTextChange acts: each edit stores the text and refreshes the list, and in
		// words mode that either starts a load or queues one behind the running task.
		_editTextListener = new EditTextListener() {
			@Override
			public void afterTextChanged(Editable string) {}
			@Override
			public void cyrillicChars(boolean cyrillicChars) {}
			@Override
			public void afterFocusLeaving(CharSequence inputString) {}
			@Override
			public void bigChangesInvolved(CharSequence testString, CharSequence textAfterChanges) {}
			@Override
			public void onDonePressed(CharSequence textString) {}
			@Override
			public void onIconPressed(CharSequence textString) {}
			@Override
			public void duringTextChange(CharSequence textString) {
				if (textString != null) {
					wordSearchString = textString.toString();
				} else {
					wordSearchString = "";
				}
				updateListAdapter();
			}
		};

		// Attached only after the listener exists; before this point enableWordSearchListener
		// would do nothing.
		enableWordSearchListener(true);
		langsView.addListener(component -> onLangsViewChanged(component));
		languageDirectionViewShortMode.addListener(component -> onShortLangsViewChanged(component));
		imageViewEnterToWordsMode.setOnClickListener(view -> onEnterWordsClick(view));
		mFloatingButton.setOnClickListener(view -> onAddCategoryClick(view));
		mAddWordButton.setOnClickListener(view -> onAddWordClick(view));
		imageViewEnterToCategoriesMode.setOnClickListener(view -> onEnterCategoriesClick(view));
		mImageViewSortCategories.setOnClickListener(view -> onSortButtonClick(view));


		// Adapters are stored last; no list refresh runs inside init, so nothing uses them before
		// they are set.
		this.basesAdapter = adapter;
		this.recordsAdapter = recordsAdapter;
	}


	/**
	 * Entering words mode resets the search and triggers a load through updateActivity; entering
	 * categories mode stops a running load. The mode id is saved on every call.
	 */
	public void changeMode(MODE newMode) {
		mode = newMode;
        if (newMode == MODE.WORDS) {
        	linearLayoutViewCategoriesMode.setVisibility(View.GONE);
        	linearLayoutViewWordsMode.setVisibility(View.VISIBLE);
			mFloatingButton.setVisibility(View.VISIBLE);

			// Runs before updateActivity, so the load uses an empty search and rebuilds the record
			// cache.
			clearSearchString();
			makeSearchEditorFocused();
			showKeyboard();
			updateActivity();
        } else if (newMode == MODE.CATEGORIES) {
			linearLayoutViewCategoriesMode.setVisibility(View.VISIBLE);
			linearLayoutViewWordsMode.setVisibility(View.GONE);
			mFloatingButton.setVisibility(View.VISIBLE);

			cancelUpdateWordsListTask();
        	hideKeyboard();
        	updateActivity();
        }
		this.getPreferences().setParam(PreferenceParams.Types.CURRENT_MAIN_ACTIVITY_MODE, newMode.getId());
    }

	/**
	 * Only a RUNNING task is cancelled, with interruption allowed; its onCancelled then releases
	 * mTask and may run a queued reload.
	 */
	private void cancelUpdateWordsListTask() {
		if (mTask.get() != null && mTask.get().getStatus() == AsyncTask.Status.RUNNING) {
			mTask.get().cancel(true);
		}
	}

	/**
	 * Keeps, in database order, each base whose language pair contains both given languages.
	 */
	private List<IBase> getCategories(LanguageType language1, LanguageType language2) {
		List<IBase> categories = new ArrayList<>();

        for (IBase currentCategory : getDatabase().getBases()) {
            if (currentCategory.getLanguagePair().containsBoth(
                    language1,
                    language2
            )) {
                categories.add(currentCategory);
            }
        }

        return categories;
	}

	/**
	 * The listener is off while the field is emptied, so setText does not trigger duringTextChange
	 * and an extra reload. Setting the rebuild flag makes the next load reread the records.
	 */
	public void clearSearchString() {
		mRecordInfoListShouldBeUpdated = true;
		enableWordSearchListener(false);
		TimeZone utcZone = AppUtilsKt.UTC_ZONE;
		searchEditText.setText("");
		wordSearchString = "";
		enableWordSearchListener(true);
	}

	public void makeSearchEditorFocused() {
		searchEditText.requestInputFocus();
	}

	/**
	 * When any stored language pair contains both current languages, the list is refreshed and
	 * that direction is selected in the view for the current mode. Otherwise the languages are
	 * reread from the view before the refresh.
	 */
	public void updateActivity() {
		langsView.update(langDirection);
		languageDirectionViewShortMode.update(langDirection);

		if (mode == MODE.CATEGORIES) {
			LanguagePair2 languagePair = new LanguagePair2();
			languagePair.languages.set(0, lang1);
			languagePair.languages.set(1, lang2);
			languagePair.reversed = langDirection;
			List<LanguagePair2> languagePairs = getDatabase().getLanguagePairs();
			for (LanguagePair2 anyLanguagePair : languagePairs) {
				if (anyLanguagePair.containsBoth(lang1, lang2)) {
					updateListAdapter();
					langsView.setSelection(languagePair);
					return;
				}
			}
		} else if (mode == MODE.WORDS) {
			LanguagePair2 languagePair = new LanguagePair2();
			languagePair.languages.set(0, lang1);
			languagePair.languages.set(1, lang2);
			languagePair.reversed = langDirection;
			List<LanguagePair2> languagePairs = getDatabase().getLanguagePairs();
			for (LanguagePair2 anyLanguagePair : languagePairs) {
				if (anyLanguagePair.containsBoth(lang1, lang2)) {
					updateListAdapter();
					languageDirectionViewShortMode.setSelection(languagePair);
					return;
				}
			}

		}
		updateLangSettings();
		updateListAdapter();
	}

	/**
	 * The subclass gets the pair ordered by direction: with langDirection true it receives (lang2,
	 * lang1). Only a spinner change clears the search, so other changes in the view keep the typed
	 * text.
	 */
	private void onLangsViewChanged(LanguageNavigationView.Component componentId) {
		updateLangSettings();
		LanguageType langForTodayStatistics = this.langDirection ? this.lang2 : this.lang1;
		LanguageType langForItem = this.langDirection ? this.lang1 : this.lang2;
		langChanged(langForTodayStatistics, langForItem);
		if (componentId.equals(LanguageNavigationView.Component.FIRST_SPINNER) ||
				componentId.equals(LanguageNavigationView.Component.SECOND_SPINNER)) {
			clearSearchString();
		}
		updateListAdapter();
	}

	/**
	 * Same flow as the full-mode view; updateLangSettings reads whichever view matches the current
	 * mode.
	 */
	private void onShortLangsViewChanged(LanguageNavigationView.Component componentId) {
		updateLangSettings();
		LanguageType langForTodayStatistics = this.langDirection ? this.lang2 : this.lang1;
		LanguageType langForItem = this.langDirection ? this.lang1 : this.lang2;
		langChanged(langForTodayStatistics, langForItem);
		if (componentId.equals(LanguageNavigationView.Component.FIRST_SPINNER) ||
				componentId.equals(LanguageNavigationView.Component.SECOND_SPINNER)) {
			clearSearchString();
		}
		updateListAdapter();
	}

	private void onEnterWordsClick(View view) {
		changeMode(MODE.WORDS);
	}

	private void onAddCategoryClick(View view) {
		this.addNewCategory();
	}

	private void onAddWordClick(View view) {
		this.addNewWord();
	}

	private void onEnterCategoriesClick(View view) {
		changeMode(MODE.CATEGORIES);
	}

	private void onSortButtonClick(View view) {
		this.showSortTypeDialog();
	}

	public void updateListAdapter() {
        if (mode == MODE.CATEGORIES) {
        	this.updateCategoriesListAdapter();
        } else {
			this.updateWordsListAdapter();
        }
	}

	/**
	 * The adapter is emptied and notified first, so the old list disappears even when nothing is
	 * added back. Sections are built only when both languages are set.
	 */
	private void updateCategoriesListAdapter() {
		this.basesAdapter.clear();
		this.basesAdapter.notifyDataSetChanged();
		List<IBase> allCategoriesByFilter;

		LanguageType tempLanguage1;
		LanguageType tempLanguage2;

		if (lang1 != null && lang2 != null) {
			tempLanguage1 = lang1;
			tempLanguage2 = lang2;
			allCategoriesByFilter = getCategories(tempLanguage1, tempLanguage2);
		} else {
			allCategoriesByFilter = getDatabase().getBases();
		}

		Integer defaultCategoryId = this.getDefaultCategoryForAddingId();

		CategorySortingType categorySortingType = this.getSettings().getCategorySettings().getSortingType();

		// Sorted once before sectioning, so both sections keep the same order.
		ActivitySortHelper.Companion.sortCategories(allCategoriesByFilter, categorySortingType, langDirection);

		int rootSectionNumber;
		if (allCategoriesByFilter.size() > 0) {
			if (lang1 != null && lang2 != null) {
				// Normal categories go into the first section and HIDED ones into the second; each
				// one is checked again against both language codes.
				rootSectionNumber = basesAdapter.addSection("Main categories", 1.f, false, true);
				LanguageType tempLang1, tempLang2;
				for (IBase currentCategory : allCategoriesByFilter) {

					tempLang1 = currentCategory.getLanguage(IndexType.FIRST);
					tempLang2 = currentCategory.getLanguage(IndexType.SECOND);

					if (currentCategory.getExtraStatus().equals(IBase.ExtraStatus.NORMAL)) {
						if (lang1.code == tempLang1.code || lang1.code == tempLang2.code) {
							if (lang2.code == tempLang1.code || lang2.code == tempLang2.code) {
								// Marks the category whose id equals the default category for new
								// words; with no default, none is marked.
								boolean isDefault = defaultCategoryId != null ? (currentCategory.getId() == defaultCategoryId) : false;
								this.basesAdapter.addItem(
										rootSectionNumber, currentCategory, IndexType.FIRST.getType(langDirection), isDefault, false);
							}
						}
					}
				}

				// Whether the hidden section starts collapsed comes from the category settings.
				boolean collapsedViewStatus = this.getSettings().getCategorySettings().getFoldHiddenSection();
				int innerSectionNumber;
				innerSectionNumber = basesAdapter.addSection(
						this.getLocalizer().getString(R.string.hidden_category_section), 0.6f, collapsedViewStatus, false);

				// hidden categories section
				for (IBase currentCategory : allCategoriesByFilter) {

					tempLang1 = currentCategory.getLanguage(IndexType.FIRST);
					tempLang2 = currentCategory.getLanguage(IndexType.SECOND);

					if (currentCategory.getExtraStatus().equals(IBase.ExtraStatus.HIDED)) {
						if (lang1.code == tempLang1.code || lang1.code == tempLang2.code) {
							if (lang2.code == tempLang1.code || lang2.code == tempLang2.code) {
								boolean isDefault = defaultCategoryId != null ? (currentCategory.getId() == defaultCategoryId) : false;
								this.basesAdapter.addItem(
										innerSectionNumber, currentCategory, IndexType.FIRST.getType(langDirection), isDefault, false);
							}
						}
					}
				}
				this.basesAdapter.notifyDataSetChanged();
			}
		}
	}

	private void updateWordsListAdapter() {

		// Only one words task runs at a time. A call while mTask is set marks a reload to run
		// once that task ends, and mTask is released only in onPostExecute or onCancelled.
		if (mTask.get() != null) {
			mWordsListUpdatePending = true;
			return;
		}

		// The task is stored before execute, so a second request arriving before this one finishes
		// waits for it to end.
		mTask.set(new UpdateWordsListTask<T, S>(this, getTextHelper()));

		// The adapter and result list are emptied on the main thread before the worker starts, and
		// onPostExecute appends into them.
		recordsAdapter.clear();
		recordsAdapter.notifyDataSetChanged();

		mRecordsList.clear();

		LanguageType firstLanguageInLangDirection = languagePair.getFirst();

		// Normalized with the first language of the pair, matching how cached names were
		// normalized.
		String searchString = getTextHelper().normilizeAndToLower(this.wordSearchString, firstLanguageInLangDirection);
		// The sides to search and sort on follow the current direction and are fixed for the whole
		// task.
		IndexType filteredSide = IndexType.FIRST.getType(langDirection);
		IndexType filtredSecondSide = IndexType.SECOND.getType(langDirection);

		mTask.get().execute(
				new UpdateWordsListTaskParams(
						searchString,
						filteredSide,
						filtredSecondSide
				)
		);
	}

	/**
	 * Does nothing before init, when searchEditText is still null; it also switches the window to
	 * adjust-pan input mode.
	 */
	public void hideKeyboard() {
    	if (searchEditText != null) {
    		TimeZone utcZone = AppUtilsKt.UTC_ZONE;
    		AppUtilsKt.hideKeyboard(
    				self,
    				searchEditText.getEditField());
    		AppUtilsKt.setSoftInputAdjustPan(self.getWindow());
    	}
	}

	public void showKeyboard() {
		TimeZone utcZone = AppUtilsKt.UTC_ZONE;
		AppUtilsKt.showKeyboard(self.getWindow(),
								self,
				searchEditText.getEditField());
	}

	/**
	 * Returns true only when saved languages are recovered and the database holds languages; both
	 * views then get the same pair and direction.
	 */
	public boolean selectLanguagePair() {
		boolean languageSettingsWereChanged = false;
		LanguagePair2 langPair2 = recoverLanguages();
		if (langPair2 != null) {
			if (!getListOfLanguagesInDatabase().isEmpty())
			{
				languageSettingsWereChanged = true;
				this.langsView.update(this.langDirection);
				this.languageDirectionViewShortMode.update(this.langDirection);

				LanguagePair2 combinedLanguage = new LanguagePair2();
				combinedLanguage.languages.set(0, this.lang1);
				combinedLanguage.languages.set(1, this.lang2);
				combinedLanguage.reversed = this.langDirection;
				this.langsView.setSelection(combinedLanguage);
				this.languageDirectionViewShortMode.setSelection(combinedLanguage);
			}
		}

		return languageSettingsWereChanged;
	}

    /**
     * Reads the selection from the view for the current mode; an empty selection clears both
     * languages, otherwise saveLanguages stores the pair.
     */
    public void updateLangSettings() {
		LanguagePair2 combinedLanguage = null;
		if (mode == MODE.CATEGORIES) {
			combinedLanguage = this.langsView.getSelection();
		} else {
			combinedLanguage = this.languageDirectionViewShortMode.getSelection();
		}

		if (combinedLanguage == null) {
			this.lang1 = null;
			this.lang2 = null;
		} else
			this.saveLanguages(combinedLanguage);
    }

	public abstract VisualizationSettings getSettings();

	public T getBasesAdapter() {
		return basesAdapter;
	}

	public S getRecordsAdapter() {
		return recordsAdapter;
	}

	public LanguageType getLang1() {
		return lang1;
	}

	public LanguageType getLang2() {
		return lang2;
	}

	/**
	 * Works only in words mode. The TTS language stays set only when both languages exist, the
	 * speaker is ready, settings exist, the language is supported and the pair covers it;
	 * otherwise the adapter's speak button is turned off.
	 */
	public void updateSpeakButtonForWordsList() {
		if (this.mode == MODE.WORDS) {
			TtsManager ttsManager = getTtsManager();
			LanguageType ttsLanguage = null;
			/* TTS button for Words handles here */
			if (this.lang1 != null && this.lang2 != null) {
				// TTS button and Words Activity
				/* adding TTS button */
				if (ttsManager.isSpeakerReady()) {
					ttsLanguage = this.getTtsLanguage();
					if (ttsLanguage != null && ttsManager.getCurrentSettings() != null) {
						if (!ttsManager.getCurrentSettings().isLanguageSupported(ttsLanguage)) {
							//	no tts support for this Language
							ttsLanguage = null;
						} else {
							if (!languagePair.isCovered(ttsLanguage)) {
								ttsLanguage = null;
							}
						}
					} else {
						ttsLanguage = null;
					}
				}
			}
			if (this.recordsAdapter != null) {
				this.recordsAdapter.setSpeakButton(ttsLanguage != null, ttsLanguage);
				this.recordsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Looks up the default category for the current pair and returns its id, or null when there is
	 * none.
	 */
	public Integer getDefaultCategoryForAddingId() {
		IId defaultCategory = this.getMainApplication().getDependencies().getData().getCoordinators().getDefaultCategoriesCoordinator().getDefaultCategory(lang1, lang2);
		Integer categoryId = null;
		if (defaultCategory != null) {
			categoryId = defaultCategory.getId();
		}

		return categoryId;
	}

}
