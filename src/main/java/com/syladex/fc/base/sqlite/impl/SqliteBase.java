/*
 * Models one word category stored in SQLite. Its header is a base_description row, its records are
 * base_data rows joined to two words and a statistics row, and its subcategories are
 * base_description rows whose parent id points at it. load() reads the header, then the records,
 * then each child's whole subtree, and finally recomputes progress, quality and dates from the
 * bottom up. Setters flag FIELDS or STATISTIC changes through setChangedIndex, and save() writes
 * the header and records in one transaction before saving the children. Children report removals
 * upward through update(reason, id), which does nothing while updatability is switched off.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.IParent;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.ObjectActionType;
import com.syladex.fc.base.sqlite.helper.SqlHelper;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IState.CheckedBy;
import com.syladex.fc.statistic.sqlite.IState.GameStatus;
import com.syladex.fc.statistic.sqlite.IState.GeneralStatus;
import com.syladex.fc.statistic.sqlite.IWordWindow;
import com.syladex.fc.statistic.sqlite.impl.RepeatInfo;
import com.syladex.fc.statistic.sqlite.impl.State;
import com.syladex.fc.statistic.sqlite.impl.WordWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static app.util2.AppUtilsKt.copyUuid;
import static app.util2.AppUtilsKt.currentDate;
import static app.util2.AppUtilsKt.isNotEmptyCollection;
import static app.util2.AppUtilsKt.randomUuid;
import static app.util2.AppUtilsKt.stringToUuid;
import static app.util2.AppUtilsKt.uuidToString;

import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

public class SqliteBase extends DataBaseHolder implements IBase {
	/**
	 * Column names of base_data; toString gives the SQL name. loadAll reads ID by ordinal, so the
	 * constant order has to match the table's column order.
	 */
	public enum FIELDS {
		ID("id"), BASE_ID("base_id"), DATE("date"), POFS_ID("pofs_id"), FIRST_LANG_WORD_ID("first_lang_word_id"), SECOND_LANG_WORD_ID("second_lang_word_id"),
		STAT_ID("stat_id");

		private final String name;

		private FIELDS(String s) {
			name = s;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Table holding one row per record, linking a category (base_id) to its first and second
	 * language words and its statistics row.
	 */
	public static final String TABLE_NAME = "base_data";

	/**
	 * Two slots, indexed by IndexType.index: slot 0 is the first side and slot 1 the second. The
	 * constructor pre-fills both, so set(index, ...) never goes out of range.
	 */
	protected ArrayList<String> _names = new ArrayList<>(2);
	protected ArrayList<LanguageType> _languages = new ArrayList<>(2);
	protected String author = "";
	protected String place;
	protected String comment;
	protected String link;
	protected Date creationDate;
	/**
	 * Owned children. Each holds this object as parent and a parentId equal to this id.
	 */
	protected ArrayList<IBase> _subCategories;
	protected ArrayList<IRecord> _records;
	/**
	 * Word window built over this category's records. getCurrentWordWindow and getNextWordWindow
	 * advance it; resetCurrentWindow clears it.
	 */
	protected WordWindow _wordWindow;
	/**
	 * -1 means no parent category; hasParentCategory tests exactly this value.
	 */
	protected int parentId = -1;

	/**
	 * Percentage computed by recalculateQuality, together with studiedRecords, the number of
	 * records (own and nested) that have a quality above zero.
	 */
	private float quality;
	private int studiedRecords;
	private float progress;
	/**
	 * Per-status record counts, rebuilt from scratch by recalculateProgress. Every key is pre-set
	 * to 0 so the get(...) + 1 increments never unbox null.
	 */
	private final HashMap<GameStatus, Integer> gameLearningStatus;
	private final HashMap<GeneralStatus, Integer> generalLearningStatus;
	private int numberOfNotTouchedWords;
	private Date lastUpdateDate;
	private Date calculatedLastStatisticUpdateDate;
	private IBase.ExtraStatus mExtraStatus;
	private LanguagePair2 mLanguagePair;

	/**
	 * Reused result buffers. Each query method clears and refills its own list, so a list it
	 * returned is changed by the next call to the same method.
	 */
	private final List<IRecord> mShouldRepeatRecord;
	private final List<IRecord> mShouldLearnRecord;
	private final List<IRecord> mNotLearnedRecord;
	private final List<IRecord> mRepeatableRecord;
	private final List<IRecord> mLearnedRecord;

	/**
	 * Builds an unsaved, empty category. Its id has not been assigned here, and parentId is -1, so
	 * hasParentCategory is false until setParent or load sets it.
	 */
	public SqliteBase() {
		creationDate = currentDate();
		place = "";
		comment = "";
		link = "";
		_subCategories = new ArrayList<>();
		_records = new ArrayList<>();
		_wordWindow = new WordWindow(this);
		quality = 0;
		studiedRecords = 0;
		progress = 0;
		gameLearningStatus = new HashMap<>();
		generalLearningStatus = new HashMap<>();
		numberOfNotTouchedWords = 0;
		lastUpdateDate = currentDate();
		calculatedLastStatisticUpdateDate = currentDate();
		mExtraStatus = ExtraStatus.NORMAL;
		mLanguagePair = new LanguagePair2();

		mShouldRepeatRecord = new ArrayList<>();
		mShouldLearnRecord = new ArrayList<>();
		mNotLearnedRecord = new ArrayList<>();
		mRepeatableRecord = new ArrayList<>();
		mLearnedRecord = new ArrayList<>();

		// Two placeholder names and two null languages give the index-based setters valid
		// positions to overwrite.
		_names.add("");
		_names.add("");

		_languages.add(null);
		_languages.add(null);

		((LanguagePair2) mLanguagePair).languages.set(0, null);
		((LanguagePair2) mLanguagePair).languages.set(1, null);

		// Zero every status counter up front. getNumberOf then returns 0 before any recalculation
		// has run.
		gameLearningStatus.put(GameStatus.NOT_LEARNED, 0);
		gameLearningStatus.put(GameStatus.IS_LEARNING, 0);
		gameLearningStatus.put(GameStatus.HAVE_LEARNED, 0);

		generalLearningStatus.put(GeneralStatus.NEW_WORDS, 0);
		generalLearningStatus.put(GeneralStatus.GAME_LEARNING, 0);
		generalLearningStatus.put(GeneralStatus.LEITNER_LEARNING, 0);
		generalLearningStatus.put(GeneralStatus.HAVE_LEARNED, 0);

		numberOfNotTouchedWords = 0;
		creationDate = currentDate();
	}

	/**
	 * Reads every record of this category with one query and appends it to _records. It only
	 * appends, so calling it twice without clearing would duplicate records.
	 */
	private void loadAll() {
		if (isValid()) {
			final SqlHelper instance = SqlHelper.INSTANCE;
			// Both words come from the same words table, under the aliases first_word and
			// second_word. The _0 and _1 suffixes keep the two sets of columns apart in the single
			// result row.
			String fld1 = instance.SqlAliasField("first_word", Word.FIELDS.WORD.toString(), "word_0");
			String fld2 = instance.SqlAliasField("first_word", Word.FIELDS.TRANSC.toString(), "transc_0");
			String fld3 = instance.SqlAliasField("first_word", Word.FIELDS.SAMPLE.toString(), "sample_0");
			String fld4 = instance.SqlAliasField("first_word", Word.FIELDS.COMMENT.toString(), "comment_0");
			String fld5 = instance.SqlAliasField("first_word", Word.FIELDS.GENDER.toString(), "gender_0");
			String fld6 = instance.SqlAliasField("first_word", Word.FIELDS.UUID.toString(), "word_uuid_0");
			String fld7 = instance.SqlAliasField("first_word", Word.FIELDS.CREATION_DATE.toString(), "creation_date_0");

			String sl_fld1 = instance.SqlAliasField("second_word", Word.FIELDS.WORD.toString(), "word_1");
			String sl_fld2 = instance.SqlAliasField("second_word", Word.FIELDS.TRANSC.toString(), "transc_1");
			String sl_fld3 = instance.SqlAliasField("second_word", Word.FIELDS.SAMPLE.toString(), "sample_1");
			String sl_fld4 = instance.SqlAliasField("second_word", Word.FIELDS.COMMENT.toString(), "comment_1");
			String sl_fld5 = instance.SqlAliasField("second_word", Word.FIELDS.GENDER.toString(), "gender_1");
			String sl_fld6 = instance.SqlAliasField("second_word", Word.FIELDS.UUID.toString(), "word_uuid_1");
			String sl_fld7 = instance.SqlAliasField("second_word", Word.FIELDS.CREATION_DATE.toString(), "creation_date_1");

			// Statistics columns get stat_/state_ aliases so they do not clash with base_data or
			// words columns of the same name.
			String st_fld1 = instance.SqlAliasField("statistics", State.FIELDS.LAST_UPDATE_DATE.toString(), "stat_last_update_date");
			String st_fld2 = instance.SqlAliasField("statistics", State.FIELDS.GAMES.toString(), "stat_games");
			String st_fld3 = instance.SqlAliasField("statistics", State.FIELDS.ATTEMPTS.toString(), "stat_attempts");
			String st_fld4 = instance.SqlAliasField("statistics", State.FIELDS.SUCCESS_TIMES.toString(), "stat_success_times");
			String st_fld5 = instance.SqlAliasField("statistics", State.FIELDS.EXTRA_STATE.toString(), "stat_extra_state");
			String st_fld6 = instance.SqlAliasField("statistics", State.FIELDS.UUID.toString(), "state_uuid");
			String st_fld7 = instance.SqlAliasField("statistics", State.FIELDS.CHECKED_BY.toString(), "state_checked_by");
			String st_fld8 = instance.SqlAliasField("statistics", State.FIELDS.BOX_NUMBER.toString(), "state_box_number");
			String st_fld9 = instance.SqlAliasField("statistics", State.FIELDS.CREATION_DATE.toString(), "stat_creation_date", true);

			// Left joins keep a base_data row even when a word or statistics row is missing; the
			// joined columns are then null.
			String s1 = instance.SqlLJoin("words", "first_word", Word.FIELDS.ID.toString(), SqliteBase.TABLE_NAME, SqliteBase.FIELDS.FIRST_LANG_WORD_ID.toString());
			String s2 = instance.SqlLJoin("words", "second_word", Word.FIELDS.ID.toString(), SqliteBase.TABLE_NAME, SqliteBase.FIELDS.SECOND_LANG_WORD_ID.toString());
			String s3 = instance.SqlLJoin("statistics", "", State.FIELDS.ID.toString(), SqliteBase.TABLE_NAME, SqliteBase.FIELDS.STAT_ID.toString());

			// Selects base_data.* first, then the aliased columns, filtered to rows whose base_id
			// equals this category's id.
			String query = "select " + SqliteBase.TABLE_NAME + ".*, " + fld1 + fld2 + fld3 + fld4 + fld5 + fld6 + fld7 + sl_fld1 + sl_fld2 + sl_fld3 + sl_fld4 + sl_fld5
					+ sl_fld6 + sl_fld7 + st_fld1 + st_fld2 + st_fld3 + st_fld4 + st_fld5 + st_fld6 + st_fld7 + st_fld8 + st_fld9 + " from " + SqliteBase.TABLE_NAME + " " + s1
					+ s2 + s3 + "where " + SqliteBase.TABLE_NAME + "." + SqliteBase.FIELDS.BASE_ID.toString() + " = " + Integer.toString(getId());

			Cursor c = db.rawQuery(query, null);
			// moveToFirst returns false on an empty result, so a category without rows adds
			// nothing.
			if (c.moveToFirst()) {
				do {
					IRecord rec = Factory.getFactory().createRecord();
					// FIELDS.ID.ordinal() is 0. It addresses the first base_data column because
					// base_data.* comes first in the select list.
					rec.set(this, c.getInt(FIELDS.ID.ordinal()));
					rec.setParent(this);
					rec.directLoad(c, null);
					_records.add(rec);
				} while (c.moveToNext());
			}
			c.close();
			// IT FOR SAFE. We have changed inner data. inner data was loaded from DB, therefore
			// it is not needed to save changes
			resetChangedIndex(ChangedIndexType.FIELDS);
		}
	}

	/**
	 * Reads this category's own base_description row by id into the header fields, and fills in
	 * the UUID when it is missing. No matching row leaves the fields as they were.
	 */
	private void loadOnlyHeader() {
		if (isValid()) {
			// The column reads below use EntireDataBase.FIELDS ordinals as indexes into "select
			// *", so they depend on that enum mirroring the table's column order.
			Cursor c = db.rawQuery("Select * from base_description where "
					+ EntireDataBase.FIELDS.ID.toString() + " = " + Integer.valueOf(id).toString(), null);
			boolean needToSetChangeIndex = false;
			if (c.moveToFirst()) {
				String name1 = c.getString(EntireDataBase.FIELDS.FIRST_LANG_NAME.ordinal());
				String name2 = c.getString(EntireDataBase.FIELDS.SECOND_LANG_NAME.ordinal());
				int lang1 = c.getInt(EntireDataBase.FIELDS.FIRST_LANG_ID.ordinal());
				int lang2 = c.getInt(EntireDataBase.FIELDS.SECOND_LANG_ID.ordinal());

				// Progress and quality are zeroed here; load() recomputes them after the records
				// and subcategories are in memory.
				progress = 0;
				quality = 0;
				author = c.getString(EntireDataBase.FIELDS.AUTHOR.ordinal());
				comment = c.getString(EntireDataBase.FIELDS.COMMENT.ordinal());
				link = c.getString(EntireDataBase.FIELDS.LINK.ordinal());
				place = c.getString(EntireDataBase.FIELDS.PLACE.ordinal());

				mExtraStatus = ExtraStatus.NORMAL;

				// An empty or null stored UUID gets a random one and sets needToSetChangeIndex, so
				// the new value is persisted below.
				mUuid = null;
				mExtraStatus = ExtraStatus.getStatus(c.getInt(EntireDataBase.FIELDS.EXTRA_STATUS.ordinal()));
				String uuidStr = c.getString(EntireDataBase.FIELDS.UUID.ordinal());
				if (TextUtils.isEmpty(uuidStr)) {
					mUuid = randomUuid();
					needToSetChangeIndex = true;
				} else {
					mUuid = stringToUuid(uuidStr);
				}
				// A stored PARENT_ID becomes parentId, which decides hasParentCategory and the
				// parent link written back on save.
				parentId = c.getInt(EntireDataBase.FIELDS.PARENT_ID.ordinal());

				final long creationDateMillis = c.getLong(EntireDataBase.FIELDS.CREATION_DATE.ordinal());
				creationDate = new Date(creationDateMillis);

				final long lastUpdateDateMillis = c.getLong(EntireDataBase.FIELDS.LAST_UPDATE_DATE.ordinal());
				lastUpdateDate = new Date(lastUpdateDateMillis);

				_names.set(0, name1);
				_names.set(1, name2);

				// Stored numeric language ids are resolved through data.getLanguage. The result is
				// written to both _languages and mLanguagePair so the two stay in step.
				LanguageType language2 = data.getLanguage(lang1);
				LanguageType language3 = data.getLanguage(lang2);

				_languages.set(0, language2);
				_languages.set(1, language3);

				((LanguagePair2) mLanguagePair).languages.set(0, language2);
				((LanguagePair2) mLanguagePair).languages.set(1, language3);
			}
			c.close();
			// IT FOR SAFE. We have changed inner data. Inner data was loaded from DB, therefore
			// it is not needed to save changes
			resetChangedIndex(ChangedIndexType.FIELDS);

			// Runs after the reset above, so writing the generated UUID back to base_description
			// happens even though the in-memory fields were just marked unchanged.
			if (needToSetChangeIndex) {
				updateUuid("base_description", EntireDataBase.FIELDS.ID.toString(), EntireDataBase.FIELDS.UUID.toString());
			}
		}
	}

	/**
	 * Rebuilds _subCategories from the base_description rows whose PARENT_ID is this id. Each
	 * child runs its own load(), so the whole subtree below is read recursively.
	 */
	private void loadSubCategories() {
		if (isValid()) {
			// Cleared first, so reloading replaces the children instead of appending them again.
			_subCategories.clear();
			Cursor c = db.rawQuery("Select * from base_description where "
					+ EntireDataBase.FIELDS.PARENT_ID.toString() + " = " + Integer.valueOf(id).toString(), null);
			if (c.moveToFirst()) {
				do {
					// This local id shadows the field: it is the child's row id, not this
					// category's.
					int id = c.getInt(EntireDataBase.FIELDS.ID.ordinal());
					IBase category = Factory.getFactory().createBase();
					category.set(this, id);
					category.setParent(this);
					category.load();
					_subCategories.add(category);
				} while (c.moveToNext());
			}
			c.close();
		}
	}

	/**
	 * Recomputes this category's aggregates, then passes the same reason and id to the parent
	 * category, so totals are refreshed all the way up the chain.
	 */
	private void recalculateAfterUpdate(int eventType, int id) {
		recalculateProgress();
		recalculateQuality();
		recalculateDates();
		if (hasParentCategory() && (getParent() instanceof IBase)) {
			((IBase) getParent()).update(eventType, id);
		}
	}

	/**
	 * Recomputes progress, the status counters and numberOfNotTouchedWords. Progress is a weighted
	 * percentage over the NORMAL records of this category and of its NORMAL subcategories.
	 */
	private void recalculateProgress() {
		float sumProgress = 0;
		progress = 0;
		int allSize = 0;
		GameStatus gameStatus = GameStatus.NOT_LEARNED;
		GeneralStatus generalStatus = GeneralStatus.NEW_WORDS;

		// Counters are reset before counting, so repeated calls do not accumulate.
		this.gameLearningStatus.put(GameStatus.IS_LEARNING, 0);
		this.gameLearningStatus.put(GameStatus.NOT_LEARNED, 0);
		this.gameLearningStatus.put(GameStatus.HAVE_LEARNED, 0);

		this.generalLearningStatus.put(GeneralStatus.NEW_WORDS, 0);
		this.generalLearningStatus.put(GeneralStatus.GAME_LEARNING, 0);
		this.generalLearningStatus.put(GeneralStatus.LEITNER_LEARNING, 0);
		this.generalLearningStatus.put(GeneralStatus.HAVE_LEARNED, 0);
		numberOfNotTouchedWords = 0;

		// With a window size of 0 or less, nothing is counted: the counters stay at zero and
		// progress ends at 0.
		int windowsSize = getEntireDataBase().getGameOption().getWindowSize();
		if (windowsSize > 0) {
			for (IBase subCategory : _subCategories) {
				SqliteBase inner = (SqliteBase) subCategory;
				// Only NORMAL subcategories count. Each one is recomputed first, so its progress
				// is current before it is weighted.
				if (inner.getExtraStatus() == ExtraStatus.NORMAL) {
					inner.recalculateProgress();
					if (inner.isNotEmpty(true)) {
						int allRecords = inner.getRecordSize(true);
						allSize += allRecords;
						// A child's progress percentage is turned back into a fraction and
						// weighted by its record count. For example, a child at 50 with 4 records
						// adds 0.5 × 4 = 2.0.
						progress += inner.progress / (100.0f) * allRecords;
					}
				}
			}

			for (int i = 0; i < _records.size(); i++) {
				IRecord record = _records.get(i);
				// Records whose state extra status is not NORMAL are left out of progress, the
				// counters and allSize alike.
				if (record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL)) {
					sumProgress += record.getState().getProgress();
					gameStatus = record.getState().getGameStatus();
					generalStatus = record.getState().getGeneralStatus();
					this.gameLearningStatus.put(gameStatus, this.gameLearningStatus.get(gameStatus) + 1);
					this.generalLearningStatus.put(generalStatus, this.generalLearningStatus.get(generalStatus) + 1);
					// A record with zero attempts counts as not yet touched.
					if (record.getState().getAttempts() == 0) {
						numberOfNotTouchedWords++;
					}
					allSize++;
				}
			}
			if (allSize > 0) {
				// Continuing the example: own records with progress 0.25 and 0.75 add 1.0 to
				// sumProgress and raise allSize to 6, so progress = (2.0 + 1.0) / 6 = 0.5.
				progress = (progress + sumProgress) / allSize;
			}
		}
		// The fraction is scaled to a percentage (0.5 becomes 50). This runs even when allSize is
		// 0, which leaves 0.
		progress *= 100;
	}

	/**
	 * Quality is the average quality over studied records (quality > 0), nested ones included,
	 * expressed as a percentage.
	 */
	private void recalculateQuality() {
		quality = 0.0f;
		studiedRecords = 0;

		for (IBase subCategory : _subCategories) {
			SqliteBase inner = (SqliteBase) subCategory;
			inner.recalculateQuality();

			// A child with zero quality contributes neither records nor weight. Otherwise its
			// percentage is turned back into a sum: a child at 50 with 4 studied records adds 0.5
			// × 4 = 2.0.
			if (inner.quality > 0.0f) {
				studiedRecords += inner.studiedRecords;
				quality += inner.quality / 100.0f * inner.studiedRecords;
			}
		}

		for (IRecord record : _records) {
			float recVal = record.getState().getQuality();
			if (recVal > 0.0f) {
				studiedRecords++;
				quality += recVal;
			}
		}

		// Example: 2.0 from a child plus own records at 0.8 and 0.6 gives 3.4 over 6 studied
		// records, about 0.567, stored as 56.7. With none studied, quality stays 0.
		if (studiedRecords > 0) {
			quality /= studiedRecords;
		}
		quality *= 100;
	}

	@Override
	public void addRecord(IRecord record) {

		// The record is added before its temporary id is computed. On an empty list the first
		// record therefore gets -2 and the next one -3. Negative ids make save() insert rather
		// than update.
		_records.add(record);
		if (!record.isValid()) {
			record.set(this, -1 * (_records.size() + 1));
			record.setParent(this);
		}
		if (record.getParent() == null) {
			record.setParent(this);
		}
		setChangedIndex(ChangedIndexType.FIELDS);

	}

	@Override
	public void addSubCategory(IBase category) {
		// Unlike addRecord, the id is computed before adding, so the first child of an empty list
		// gets -1 and the next -2.
		if (!category.isValid()) {
			category.set(this, -1 * (_subCategories.size() + 1));
			category.setParent(this);
		}
		if (category.getParent() == null) {
			category.setParent(this);
		}
		_subCategories.add(category);
		setChangedIndex(ChangedIndexType.FIELDS);
	}

	@Override
	public void clearRecord() {
		_records.clear();
		setChangedIndex(ChangedIndexType.FIELDS);
	}

	@Override
	public void clearSubCategories() {
		// Only the in-memory list is cleared; no rows are deleted and no change is flagged.
		_subCategories.clear();
	}

	/**
	 * Deletes the records, this category's base_data and base_description rows, then each
	 * subcategory, and then tells the parent a child category was removed.
	 */
	@Override
	public void delete() {
		// An id of -1 or below belongs to an object never inserted, so there is no row to delete.
		if (!isValidData() || id <= -1) {
			return;
		}
		try {
			db.beginTransaction();
			for (IRecord record : _records) {
				// Updatability is switched off around each child's delete and restored afterwards.
				// A SqliteBase child with updatability off skips its parent.update call in
				// delete().
				record.setUpdatability(false);
				record.delete();
				record.setUpdatability(true);
			}
			_records.clear();

			// Removes any remaining base_data rows that link to this category, then its header
			// row, inside the same transaction as the record deletes.
			db.delete(TABLE_NAME, SqliteBase.FIELDS.BASE_ID + " = ?", new String[] { String.valueOf(id) });
			db.delete("base_description", SqliteBase.FIELDS.ID + " = ?", new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			db.endTransaction();
		}
		// Subcategories are deleted after the transaction has ended; each child's delete opens its
		// own transaction.
		for (IBase subCategory : _subCategories) {
			subCategory.setUpdatability(false);
			subCategory.delete();
			subCategory.setUpdatability(true);
		}
		_subCategories.clear();
		setChangedIndex(ChangedIndexType.FIELDS);

		IObjectActionLogger actionLogger = getObjectActionLogger();
		if (actionLogger != null) {
			actionLogger.add(ObjectActionType.DELETE, this);
		}
		// The parent is told via update(5, id) only while this object's updatability is on.
		// Callers that delete children themselves switch it off beforehand.
		if (getUpdatability()) {
			// 5: a child category was removed
			getParent().update(5, id);
		}
	}

	@Override
	public void deleteRecord(int index) {
		// Deletes the record's rows first and only then removes it from the list. An index out of
		// range throws before anything is deleted.
		IRecord rec = _records.get(index);
		rec.setUpdatability(false);
		rec.delete();
		rec.setUpdatability(true);
		setChangedIndex(ChangedIndexType.FIELDS);
		_records.remove(index);
	}

	@Override
	public void deleteSubCategory(IBase category) {
		for (int i = 0; i < _subCategories.size(); i++) {
			IBase c = _subCategories.get(i);
			// Matches by id, not by identity, and stops at the first match.
			if (c.getId() == category.getId()) {
				c.setUpdatability(false);
				c.delete();
				c.setUpdatability(true);
				setChangedIndex(ChangedIndexType.FIELDS);
				_subCategories.remove(i);
				return;
			}
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public int geNumberOfNotTouchedWords() {
		return numberOfNotTouchedWords;
	}

	/**
	 * Adds this category's counters to the recursive totals of every subcategory, whatever the
	 * subcategory's extra status.
	 */
	@Override
	public int getAllNumberOf(GameStatus status) {
		int value = getNumberOf(status);
		if (_subCategories != null && !_subCategories.isEmpty()) {
			for (IBase category : _subCategories) {
				value += category.getAllNumberOf(status);
			}
		}
		return value;
	}

	@Override
	public int getAllNumberOf(GeneralStatus generalStatus) {
		int value = getNumberOf(generalStatus);
		if (_subCategories != null && !_subCategories.isEmpty()) {
			for (IBase category : _subCategories) {
				value += category.getAllNumberOf(generalStatus);
			}
		}
		return value;
	}

	/**
	 * Unlike getAllNumberOf(GameStatus), this skips subcategories whose extra status is not
	 * NORMAL.
	 */
	@Override
	public int getAllNumberOfCheckedByWords(CheckedBy checkedBy) {
		int value = getNumberOfCheckedByWords(checkedBy);
		for (IBase category : _subCategories) {
			if (category.getExtraStatus() == ExtraStatus.NORMAL) {
				value += category.getAllNumberOfCheckedByWords(checkedBy);
			}
		}
		return value;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public IWordWindow getCurrentWordWindow() {
		// A fresh window is created when the current one is empty or fully learned, so callers
		// always get a window that still has work in it.
		if (_wordWindow.getWordSize() == 0 || _wordWindow.hasLearned()) {
			_wordWindow.createNext();
		}
		return _wordWindow;
	}

	/**
	 * Fills repeatInfo with the time to each record's next repetition: values of 0 or more go into
	 * the future info, negative ones into the past info as a positive amount. For example, -5000
	 * is added as past 5000.
	 */
	@Override
	public void getDiffInMillisForRepeating(Date time, RepeatInfo repeatInfo) {
		repeatInfo.clean();
		for (IRecord record : _records) {
			Long value = record.getState().diffInMillisForNextRepeating(time);
			// A null difference is skipped, so that record adds nothing.
			if (value != null) {
				if (value >= 0) {
					repeatInfo.addFuture(value);
				} else {
					repeatInfo.addPast(Math.abs(value));
				}
			}
		}

		if (isNotEmptyCollection(_subCategories)) {
			// One RepeatInfo is reused for every child and cleaned before each call. Only the
			// child's future and past info is merged into repeatInfo.
			RepeatInfo subRepeatInfo = new RepeatInfo();
			for (IBase subWord : _subCategories) {
				subRepeatInfo.clean();
				subWord.getDiffInMillisForRepeating(time, subRepeatInfo);
				if (subRepeatInfo.isFuture()) {
					repeatInfo.addFuture(subRepeatInfo.getFutureInfo());
				}
				if (subRepeatInfo.isPast()) {
					repeatInfo.addPast(subRepeatInfo.getPastInfo());
				}
			}
		}
	}

	@Override
	public ExtraStatus getExtraStatus() {
		return mExtraStatus;
	}

	@Override
	public LanguageType getLanguage(IndexType index) {
		return _languages.get(index.index);
	}

	@Override
	public LanguagePair2 getLanguagePair() {
		// Returns a new LanguagePair2 built from the stored pair, so callers cannot change the
		// stored languages through it.
		return mLanguagePair != null ? new LanguagePair2(mLanguagePair) : null;
	}

	/**
	 * When FIELDS is flagged as changed, recalculateDates runs before the date is returned.
	 */
	@Override
	public Date getLastUpdateDate() {
		// The dates are recalculated only when fields were flagged changed. The category's own
		// last update date is returned.
		if (isChanged(ChangedIndexType.FIELDS)) {
			recalculateDates();
		}
		return lastUpdateDate;
	}

	@Override
	public List<IRecord> getLearnedWords() {
		// Returns the shared mLearnedRecord buffer. A category that is not NORMAL returns it
		// empty, which also hides all of its subcategories.
		mLearnedRecord.clear();
		if (getExtraStatus() == ExtraStatus.NORMAL) {
			for (IRecord record : _records) {
				if (record.getState().isLearned()) {
					mLearnedRecord.add(record);
				}
			}
			for (IBase category : _subCategories) {
				mLearnedRecord.addAll(category.getLearnedWords());
			}
		}
		return mLearnedRecord;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public String getName(IndexType side) {
		return _names.get(side.index);
	}

	@Override
	public IWordWindow getNextWordWindow() {
		_wordWindow.createNext();
		return _wordWindow;
	}

	@Override
	public List<IRecord> getNotLearnedWords() {
		mNotLearnedRecord.clear();
		if (getExtraStatus() == ExtraStatus.NORMAL) {
			for (IRecord record : _records) {
				// A record counts as not learned when its box is not the learned box. This test
				// differs from the state's isLearned() used by getLearnedWords.
				if (!record.getState().getBox().isLearnedBox()) {
					mNotLearnedRecord.add(record);
				}
			}
			for (IBase category : _subCategories) {
				mNotLearnedRecord.addAll(category.getNotLearnedWords());
			}
		}
		return mNotLearnedRecord;
	}

	@Override
	public int getNumberOf(GameStatus status) {
		// Falls back to 0 for a status that has no entry in the map.
		Integer value = gameLearningStatus.get(status);
		return value != null ? value : 0;
	}

	@Override
	public int getNumberOf(GeneralStatus generalStatus) {
		Integer value = generalLearningStatus.get(generalStatus);
		return value != null ? value : 0;
	}

	@Override
	public int getNumberOfCheckedByWords(CheckedBy checkedBy) {
		int count = 0;
		for (IRecord record : _records) {
			// Null entries in _records are skipped instead of failing.
			if (record == null) {
				continue;
			}
			if (record.getState().getCheckedBy(checkedBy)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts own and nested records due for repetition at the given date. Unlike shouldRepeat, it
	 * does not check extra status.
	 */
	@Override
	public int getNumberOfWordForRepeating(Date calendar) {
		int sum = 0;
		for (IRecord record : _records) {
			if (record.getState().shouldRepeat(calendar)) {
				sum++;
			}
		}
		for (IBase subWord : _subCategories) {
			sum += subWord.getNumberOfWordForRepeating(calendar);
		}
		return sum;
	}

	@Override
	public int getNumberOfWordsWeCanRepeat() {
		int sum = 0;
		for (IRecord record : _records) {
			if (record.getState().isRepeatable()) {
				sum++;
			}
		}
		for (IBase subWord : _subCategories) {
			sum += subWord.getNumberOfWordsWeCanRepeat();
		}
		return sum;
	}

	@Override
	public String getPlace() {
		return place;
	}

	@Override
	public float getProgress() {
		return progress;
	}

	@Override
	public float getQuality() {
		return quality;
	}

	/**
	 * Linear search of own records only; returns null when no id matches.
	 */
	@Override
	public IRecord getRecorById(int id) {
		for (IRecord record : _records) {
			if (record.getId() == id) {
				return record;
			}
		}
		return null;
	}

	@Override
	public IRecord getRecord(int index) {
		return _records.get(index);
	}

	/**
	 * Searches own records first, then each subcategory in order, recursing into its subtree and
	 * stopping at the first hit.
	 */
	@Override
	public IRecord getRecordById(int id, boolean recursive) {
		IRecord record = getRecorById(id);
		if (record == null && recursive) {
			Iterator<IBase> iterChild = _subCategories.iterator();
			while (iterChild.hasNext()) {
				record = iterChild.next().getRecordById(id, true);
				if (record != null) {
					break;
				}
			}
		}
		return record;
	}

	@Override
	public int getRecordSize() {
		return _records.size();
	}

	@Override
	public List<IRecord> getRecords() {
		// Returns a copy. Adding or removing through it does not change _records, but the records
		// themselves are shared.
		return new ArrayList<>(_records);
	}

	@Override
	public List<IRecord> getRepeatableWords() {
		mRepeatableRecord.clear();
		if (getExtraStatus() == ExtraStatus.NORMAL) {
			for (IRecord record : _records) {
				if (record.getState().isRepeatable()) {
					mRepeatableRecord.add(record);
				}
			}
			for (IBase category : _subCategories) {
				mRepeatableRecord.addAll(category.getRepeatableWords());
			}
		}
		return mRepeatableRecord;
	}

	/**
	 * When STATISTIC is flagged as changed, dates are recomputed before the cached statistic date
	 * is returned.
	 */
	@Override
	public Date getStatisticLastUpdateDate() {
		if (isChanged(ChangedIndexType.STATISTIC)) {
			recalculateDates();
		}
		return calculatedLastStatisticUpdateDate;
	}

	@Override
	public List<IBase> getSubCategories() {
		return new ArrayList<>(_subCategories);
	}

	@Override
	public IBase getSubCategoryById(int id) {
		for (IBase ic : _subCategories) {
			if (ic.getId() == id) {
				return ic;
			}
		}
		return null;
	}

	@Override
	public int getSubCategorySize() {
		return _subCategories.size();
	}

	@Override
	public IBase getTopCategory() {
		// Follows parent links while hasParentCategory is true and casts each parent to IBase.
		IBase category = this;
		while (category.hasParentCategory()) {
			category = (IBase) category.getParent();
		}
		return category;
	}

	@Override
	public IEntireDataBase getTopEntireDataBase() {
		// Climbs only while the parent is an IBase, then asks the highest category reached for its
		// entire database.
		IBase topBase = this;
		while (topBase.hasParentCategory() && (topBase.getParent() instanceof IBase)) {
			topBase = (IBase) topBase.getParent();
		}
		return topBase.getEntireDataBase();
	}

	@Override
	public List<IRecord> getTotalRecords() {
		List<IRecord> records = new ArrayList<>(_records);
		for (IBase subCategory : _subCategories) {
			records.addAll(subCategory.getTotalRecords());
		}
		return records;
	}

	@Override
	public int getTotalWordsNumber() {
		int wordsNumber = _records.size();
		for (IBase subCategory : _subCategories) {
			wordsNumber += subCategory.getTotalWordsNumber();
		}
		return wordsNumber;
	}

	@Override
	public boolean hasParentCategory() {
		return parentId != -1;
	}

	@Override
	public boolean isEmpty() {
		return isEmpty(false);
	}

	@Override
	public int isHierarchyLevel() {
		// Counts the category steps above this one. For example, a category whose parent is a
		// category with no parent category returns 1; a top category returns 0.
		int levels = 0;
		IBase category = this;
		while (category.hasParentCategory() && (category.getParent() instanceof IBase)) {
			category = (IBase) category.getParent();
			levels++;
		}

		return levels;
	}

	@Override
	public boolean isNotEmpty() {
		return isNotEmpty(false);
	}

	/**
	 * Order matters: the header supplies parentId and languages, the records and subcategories
	 * must be in memory before the recalculations, which recurse into the loaded children.
	 */
	@Override
	public void load() {
		// Clears the FIELDS flag first so the load itself does not leave the category marked as
		// changed.
		resetChangedIndex(ChangedIndexType.FIELDS);
		loadOnlyHeader();
		loadAll();
		loadSubCategories();
		recalculateProgress();
		recalculateQuality();
		recalculateDates();
	}

	/**
	 * Computes the latest statistic update date over this category's own date, its subcategories
	 * and its records, and stores it in calculatedLastStatisticUpdateDate.
	 */
	@Override
	public void recalculateDates() {
		// A category with no records of its own returns here and keeps its previous dates,
		// whatever its subcategories hold.
		if (_records.isEmpty()) {
			return;
		}
		Date newRecordDate = lastUpdateDate;
		Date newStatisticDate = newRecordDate;

		// Each subcategory is recomputed first, so its reported dates are current before they are
		// compared.
		for (IBase subStat : _subCategories) {
			SqliteBase base = (SqliteBase) subStat;
			base.recalculateDates();
			Date recordDate = base.getLastUpdateDate();
			Date statistisLastDate = base.getStatisticLastUpdateDate();
			if (recordDate.after(newRecordDate)) {
				newRecordDate = recordDate;
			}
			if (statistisLastDate.after(newStatisticDate)) {
				newStatisticDate = statistisLastDate;
			}
		}

		for (IRecord record : _records) {
			Date gameDate = record.getState().getLastUpdateDate();
			Date recordDate = record.getLastUpdateDate();
			if (recordDate.after(newRecordDate)) {
				newRecordDate = recordDate;
			}
			// The statistic date takes the latest state update date. Only after() replaces it, so
			// on equal dates the earlier candidate is kept.
			if (gameDate.after(newStatisticDate)) {
				newStatisticDate = gameDate;
			}
		}

		calculatedLastStatisticUpdateDate = newStatisticDate;
	}

	@Override
	public void recalculateStatistic(boolean checked) {
		recalculateProgress();
		recalculateQuality();
		setChangedIndex(ChangedIndexType.STATISTIC);
	}

	@Override
	public void resetBox() {
		// While updatability is off, this object's update() returns immediately. Notifications
		// arriving during the loop are ignored, and the single recalculation at the end replaces
		// them.
		setUpdatability(false);

		for (IRecord record : _records) {
			record.getState().resetBox();
			// Each state is saved right after its box is reset, so the reset is persisted per
			// record.
			record.getState().save();
		}

		for (IBase subCategory : _subCategories) {
			subCategory.resetBox();
		}

		setUpdatability(true);
		recalculateProgress();
		recalculateQuality();
		setChangedIndex(ChangedIndexType.STATISTIC);
	}

	@Override
	public void resetCurrentWindow() {
		if (_wordWindow != null) {
			_wordWindow.clear();
		}
	}

	@Override
	public void resetOnlyProgress() {
		setUpdatability(false);

		for (IRecord record : _records) {
			record.getState().resetOnlyProgress();
			record.getState().save();
		}

		for (IBase subCategory : _subCategories) {
			subCategory.resetOnlyProgress();
		}

		setUpdatability(true);
		recalculateProgress();
		recalculateQuality();
		setChangedIndex(ChangedIndexType.STATISTIC);
	}

	/**
	 * Only asks each own record's state to refresh its progress. It does not recurse into
	 * subcategories, recompute aggregates or flag changes.
	 */
	public void resetProgress() {
		for (IRecord record : _records) {
			record.getState().updateProgressAfterChangingActualGames();
		}
	}

	@Override
	public void resetStatistic(boolean checked) {
		setUpdatability(false);

		for (IRecord record : _records) {
			record.getState().reset();
			record.getState().save();
		}

		for (IBase subCategory : _subCategories) {
			subCategory.resetStatistic(checked);
		}

		setUpdatability(true);
		recalculateProgress();
		recalculateQuality();
		setChangedIndex(ChangedIndexType.STATISTIC);
	}

	@Override
	public void save() {
		save(false);
	}

	/**
	 * Recomputes the aggregates and then updates this category's existing base_description row
	 * only. It never inserts, and it does not save records or subcategories.
	 */
	public void saveOnlyCategoryFields() {
		if (!isValidData() || id < -1) {
			return;
		}
		recalculateProgress();
		recalculateQuality();
		recalculateDates();
		// The FIELDS flag is cleared before writing, so a failed write leaves the object marked
		// unchanged.
		resetChangedIndex(ChangedIndexType.FIELDS);
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(EntireDataBase.FIELDS.CREATION_DATE.toString(), creationDate.getTime());
			cv.put(EntireDataBase.FIELDS.FIRST_LANG_NAME.toString(), getName(IndexType.FIRST));
			cv.put(EntireDataBase.FIELDS.SECOND_LANG_NAME.toString(), getName(IndexType.SECOND));
			cv.put(EntireDataBase.FIELDS.FIRST_LANG_ID.toString(), ((LanguageType) getLanguage(IndexType.FIRST)).id);
			cv.put(EntireDataBase.FIELDS.SECOND_LANG_ID.toString(), ((LanguageType) getLanguage(IndexType.SECOND)).id);
			cv.put(EntireDataBase.FIELDS.AUTHOR.toString(), author);
			cv.put(EntireDataBase.FIELDS.PLACE.toString(), place);
			cv.put(EntireDataBase.FIELDS.COMMENT.toString(), comment);
			cv.put(EntireDataBase.FIELDS.LINK.toString(), link);

			// The progress and quality columns receive the text "0.0", not the computed values.
			cv.put(EntireDataBase.FIELDS.PROGRESS.toString(), String.valueOf(0.0));
			cv.put(EntireDataBase.FIELDS.QUALITY.toString(), String.valueOf(0.0));
			cv.put(EntireDataBase.FIELDS.LAST_UPDATE_DATE.toString(), lastUpdateDate.getTime());
			cv.put(EntireDataBase.FIELDS.LAST_STATISTIC_UPDATE_DATE.toString(), lastUpdateDate.getTime());

			// When parentId is still unknown, it is taken from a parent that is an IBase, so a
			// child added before its parent was saved picks up the parent's id at this point.
			if (parentId <= -1 && parent instanceof IBase) {
				parentId = ((IBase) parent).getId();
			}
			if (parentId > -1) {
				cv.put(EntireDataBase.FIELDS.PARENT_ID.toString(), parentId);
			}
			cv.put(EntireDataBase.FIELDS.EXTRA_STATUS.toString(), mExtraStatus.getId());

			// A category without a UUID gets a random one here, and it is stored with the row.
			if (mUuid == null) {
				mUuid = randomUuid();
			}
			cv.put(EntireDataBase.FIELDS.UUID.toString(), uuidToString(mUuid));
			// сохраняем
			db.update("base_description", cv, EntireDataBase.FIELDS.ID.toString() + " = ?", new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			throw ex;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void setAuthor(String value) {
		// Only a real change flags FIELDS, which also stamps lastUpdateDate unless in silent
		// update mode. The same pattern holds for comment, link, place and name.
		if (!CompareHelper.equal(value, author)) {
			setChangedIndex(ChangedIndexType.FIELDS);
			author = value;
		}
	}

	/**
	 * FIELDS stamps lastUpdateDate with the current date; STATISTIC recomputes the dates. Silent
	 * update mode skips both, and the flag itself is always passed on to DataBaseHolder.
	 */
	@Override
	public void setChangedIndex(ChangedIndexType index) {
		switch (index) {
		case FIELDS:
			if (!silentUpdateMode) {
				lastUpdateDate = currentDate();
			}
			super.setChangedIndex(ChangedIndexType.FIELDS, silentUpdateMode);
			break;
		case STATISTIC:
			if (!silentUpdateMode) {
				recalculateDates();
			}
			break;
		default:
			break;
		}
		super.setChangedIndex(index, silentUpdateMode);
	}

	@Override
	public void setComment(String value) {
		if (!CompareHelper.equal(value, comment)) {
			setChangedIndex(ChangedIndexType.FIELDS);
			comment = value;
		}
	}

	@Override
	public void setCreationDate(Date date) {
		// Assigns directly without flagging a change; setLastUpdateDate behaves the same way.
		creationDate = date;
	}

	@Override
	public void setExtraStatus(ExtraStatus extraStatus) {
		// FIELDS is flagged only when the status really changes, but the value is assigned in
		// every case.
		if (mExtraStatus != extraStatus) {
			setChangedIndex(ChangedIndexType.FIELDS);
		}
		mExtraStatus = extraStatus;
	}

	@Override
	public void setLanguage(IndexType index, LanguageType value) {
		// Writes the language into both _languages and the language pair so getLanguage and
		// getLanguagePair agree.
		_languages.set(index.index, value);
		((LanguagePair2) mLanguagePair).languages.set(index.index, value);
		setChangedIndex(ChangedIndexType.FIELDS);
	}

	@Override
	public void setLastUpdateDate(Date date) {
		lastUpdateDate = date;
	}

	@Override
	public void setLink(String value) {
		if (!CompareHelper.equal(value, link)) {
			setChangedIndex(ChangedIndexType.FIELDS);
			link = value;
		}
	}

	@Override
	public void setName(IndexType side, String value) {
		if (!CompareHelper.equal(value, _names.get(side.index))) {
			setChangedIndex(ChangedIndexType.FIELDS);
			_names.set(side.index, value);
		}
	}

	@Override
	public void setParent(IParent parent) {
		// parentId follows the parent only when the parent is a SqliteBase. A new parent may have
		// a negative temporary id, which save() replaces later.
		super.setParent(parent);
		if (parent instanceof SqliteBase) {
			parentId = ((SqliteBase) parent).getId();
		}
	}

	@Override
	public void setPlace(String value) {
		if (!CompareHelper.equal(value, place)) {
			setChangedIndex(ChangedIndexType.FIELDS);
			place = value;
		}
	}

	/**
	 * Collects, into the shared mShouldLearnRecord buffer, own and nested records whose state says
	 * they should be learned at memHard. A non-NORMAL category contributes none.
	 */
	@Override
	public List<IRecord> shouldLearn(Date memHard) {
		mShouldLearnRecord.clear();
		if (getExtraStatus() == ExtraStatus.NORMAL) {
			for (IRecord record : _records) {
				if (record.getState().shouldLearn(memHard)) {
					mShouldLearnRecord.add(record);
				}
			}
			for (IBase category : _subCategories) {
				mShouldLearnRecord.addAll(category.shouldLearn(memHard));
			}
		}
		return mShouldLearnRecord;
	}

	/**
	 * Same pattern as shouldLearn, using the shared mShouldRepeatRecord buffer and the state's
	 * shouldRepeat(time).
	 */
	@Override
	public List<IRecord> shouldRepeat(Date time) {
		mShouldRepeatRecord.clear();
		if (getExtraStatus() == ExtraStatus.NORMAL) {
			for (IRecord record : _records) {
				if (record.getState().shouldRepeat(time)) {
					mShouldRepeatRecord.add(record);
				}
			}
			for (IBase category : _subCategories) {
				mShouldRepeatRecord.addAll(category.shouldRepeat(time));
			}
		}
		return mShouldRepeatRecord;
	}

	@Override
	public String toString() {
		return _names.toString() + " lng:" + _languages.toString() + " creationDate:" + creationDate + " quality:" + quality + " progress:" + progress + " lastUpdate:"
				+ lastUpdateDate;
	}

	@Override
	public void update(int reason, int objectId) {
		// With updatability off, every reason is ignored, including the 1 refresh.
		if (getUpdatability() == false) {
			return;
		}
		// 1: data refreshed, 5: child category removed, 7: record removed
		if (reason == 1) {
			recalculateAfterUpdate(reason, objectId);
			return;
		}
		// Ids below -1 are rejected, so temporary negative ids other than -1 never trigger a
		// removal. The child with a matching id is removed from the list only; its rows are not
		// touched here.
		if (reason == 5 && objectId >= -1) {
			for (int i = 0; i < _subCategories.size(); ++i) {
				if (_subCategories.get(i).getId() == objectId) {
					_subCategories.remove(i);
					break;
				}
			}
			recalculateAfterUpdate(reason, objectId);
			// Flags FIELDS after the recalculation has already propagated upward, with the current
			// silent update mode passed through.
			setChangedIndex(ChangedIndexType.FIELDS, silentUpdateMode);
			return;
		}
		if (reason == 7 && objectId >= -1) {
			for (int i = 0; i < _records.size(); ++i) {
				if (_records.get(i).getId() == objectId) {
					_records.remove(i);
					break;
				}
			}
			recalculateAfterUpdate(reason, objectId);
			setChangedIndex(ChangedIndexType.FIELDS, silentUpdateMode);
			return;
		}
	}

	@Override
	public int getRecordSize(boolean withSubCategories) {
		int size = getRecordSize();
		if (withSubCategories) {
			for (IBase category : _subCategories) {
				size += category.getRecordSize(true);
			}
		}
		return size;
	}

	@Override
	public boolean isEmpty(boolean withSubCategories) {
		// Without subcategories, only own records decide. With them, a category with no own
		// records but one non-empty child is not empty.
		boolean isEmpty = true;
		if (withSubCategories) {
			for (IBase category : _subCategories) {
				if (category.isNotEmpty(true)) {
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty && _records.isEmpty();
	}

	@Override
	public boolean isNotEmpty(boolean withSubCategories) {
		return !isEmpty(withSubCategories);
	}

	/**
	 * Writes the header and own records in one transaction, then saves each subcategory after the
	 * commit, so each child sees this category's final id.
	 */
	@Override
	public void save(boolean forceSave) {
		// Unlike delete(), a negative id does not stop the save; it leads to an insert below.
		if (!isValidData()) {
			return;
		}
		recalculateProgress();
		recalculateQuality();
		recalculateDates();
		resetChangedIndex(ChangedIndexType.FIELDS);
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(EntireDataBase.FIELDS.CREATION_DATE.toString(), creationDate.getTime());
			cv.put(EntireDataBase.FIELDS.FIRST_LANG_NAME.toString(), getName(IndexType.FIRST));
			cv.put(EntireDataBase.FIELDS.SECOND_LANG_NAME.toString(), getName(IndexType.SECOND));
			cv.put(EntireDataBase.FIELDS.FIRST_LANG_ID.toString(), ((LanguageType) getLanguage(IndexType.FIRST)).id);
			cv.put(EntireDataBase.FIELDS.SECOND_LANG_ID.toString(), ((LanguageType) getLanguage(IndexType.SECOND)).id);
			cv.put(EntireDataBase.FIELDS.AUTHOR.toString(), author);
			cv.put(EntireDataBase.FIELDS.PLACE.toString(), place);
			cv.put(EntireDataBase.FIELDS.COMMENT.toString(), comment);
			cv.put(EntireDataBase.FIELDS.LINK.toString(), link);

			cv.put(EntireDataBase.FIELDS.PROGRESS.toString(), String.valueOf(0.0));
			cv.put(EntireDataBase.FIELDS.QUALITY.toString(), String.valueOf(0.0));
			cv.put(EntireDataBase.FIELDS.LAST_UPDATE_DATE.toString(), lastUpdateDate.getTime());
			cv.put(EntireDataBase.FIELDS.LAST_STATISTIC_UPDATE_DATE.toString(), lastUpdateDate.getTime());

			if (parentId <= -1 && parent instanceof IBase) {
				parentId = ((IBase) parent).getId();
			}
			if (parentId > -1) {
				cv.put(EntireDataBase.FIELDS.PARENT_ID.toString(), parentId);
			}
			cv.put(EntireDataBase.FIELDS.EXTRA_STATUS.toString(), mExtraStatus.getId());

			if (mUuid == null) {
				mUuid = randomUuid();
			}
			cv.put(EntireDataBase.FIELDS.UUID.toString(), uuidToString(mUuid));

			// A negative id inserts a new row and takes its row id. An existing row is updated
			// unless forceSave is true. Otherwise the row is inserted with the current id, e.g. id
			// 12 with forceSave inserts a row with id 12.
			if (id <= -1) {
				id = (int) db.insert("base_description", null, cv);
			} else {
				if (!forceSave && isIdExist("base_description", EntireDataBase.FIELDS.ID.toString(), id)) {
					db.update("base_description", cv, EntireDataBase.FIELDS.ID.toString() + " = ?", new String[] { String.valueOf(id) });
				} else {
					cv.put(EntireDataBase.FIELDS.ID.toString(), id);
					id = (int) db.insert("base_description", null, cv);
				}
			}

			// Records are saved inside this transaction, after the header, so a new category
			// already has a real id when they are written.
			for (IRecord record : _records) {
				record.save(forceSave);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			throw ex;
		} finally {
			db.endTransaction();
		}

		// Children are saved only when getDbVersion() returns 8 or more.
		if (!_subCategories.isEmpty() && getDbVersion() >= 8) {
			for (IBase base : _subCategories) {
				base.save(forceSave);
			}
		}
	}

	@Override
	public IBase clone(Class<IBase> aClass) {
		return clone(aClass, false);
	}

	/**
	 * Builds a detached copy: its own Date objects and a new language pair, copied counters, and
	 * recursively cloned records and subcategories. The copy's id and parent are not copied.
	 */
	@Override
	public IBase clone(Class<IBase> aClass, boolean uuidTransform) {

		SqliteBase newBase = new SqliteBase();

		newBase._names.set(0, _names.get(0));
		newBase._names.set(1, _names.get(1));

		newBase._languages.set(0, _languages.get(0));
		newBase._languages.set(1, _languages.get(1));

		newBase.author = author;
		newBase.place = place;
		newBase.comment = comment;
		newBase.link = link;
		newBase.creationDate = (Date) creationDate.clone();
		newBase.lastUpdateDate = (Date) lastUpdateDate.clone();
		newBase.quality = quality;
		newBase.studiedRecords = studiedRecords;
		newBase.progress = progress;
		newBase.numberOfNotTouchedWords = numberOfNotTouchedWords;
		newBase.calculatedLastStatisticUpdateDate = (Date) calculatedLastStatisticUpdateDate.clone();
		newBase.mExtraStatus = mExtraStatus;
		newBase.mLanguagePair = new LanguagePair2(mLanguagePair);

		newBase.gameLearningStatus.putAll(gameLearningStatus);
		newBase.generalLearningStatus.putAll(generalLearningStatus);

		// The UUID is copied only when uuidTransform is true; otherwise the copy keeps whatever
		// UUID a new SqliteBase starts with.
		if (uuidTransform && mUuid != null) {
			newBase.mUuid = copyUuid(mUuid);
		}

		// Clones go through addRecord and addSubCategory, which set the new base as parent and
		// assign negative temporary ids to clones that are not valid.
		for (IRecord record : _records) {
			newBase.addRecord(record.clone(IRecord.class, uuidTransform));

		}

		for (IBase base : _subCategories) {
			newBase.addSubCategory(base.clone(IBase.class, uuidTransform));
		}

		return newBase;
	}

	@Override
	public String getName(LanguageType language) {
		// Matches by language id, checking the first side before the second. It returns null when
		// neither side uses the language.
		if (((LanguageType) _languages.get(0)).id == language.id) {
			return _names.get(0);
		}
		if (((LanguageType) _languages.get(1)).id == language.id) {
			return _names.get(1);
		}
		return null;
	}

	/**
	 * Counts own records only, by their state's extra status; subcategories are not included.
	 */
	@Override
	public int getNumberOf(IState.ExtraStatus status) {
		int value = 0;
		for (IRecord record : _records) {
			if (record.getState().getExtraStatus().equals(status)) {
				value++;
			}
		}

		return value;
	}

	@Override
	public void deleteRecord(IRecord record) {
		// Does nothing for null or for a record that is not in this category. Otherwise its rows
		// are deleted before it leaves the list.
		if (record != null && _records.contains(record)) {
			record.setUpdatability(false);
			record.delete();
			record.setUpdatability(true);
			setChangedIndex(ChangedIndexType.FIELDS);
			_records.remove(record);
		}
	}

	@Override
	public int getAllNumberOf(IState.ExtraStatus extraStatus) {
		int allNumberOf = 0;
		for (IRecord record : _records) {
			if (record.getState().getExtraStatus().equals(extraStatus)) {
				allNumberOf++;
			}
		}
		for (IBase category : _subCategories) {
			if (category.getExtraStatus() == ExtraStatus.NORMAL) {
				allNumberOf += category.getAllNumberOf(extraStatus);
			}
		}

		return allNumberOf;
	}

}
