/*
 * Keeps one day's learning statistics for a user as a row of the user_statistic SQLite table.
 * These are per-status lists of record ids, right and wrong answer counts and elapsed times, each
 * held in an enum-keyed map of maps whose inner key is a packed language-pair key. setAnswer,
 * setAnswerRepeat and setRecordState change the in-memory maps and then call save, while
 * setElapsedTime changes memory only. Maps become blobs by Java serialization in save and come
 * back through ConvertBytes in load or directLoad, which first clear every map. Readers add values
 * stored under an older language-key formula when it differs from the current one, and
 * updateUserStatistic merges another item into this one.
 */
package com.syladex.fc.userstatistic.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.impl.DataBaseHolder;
import com.syladex.fc.statistic.sqlite.impl.State;
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;
import com.syladex.fc.userstatistic.sqlite.utils.ConvertBytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import app.grammar.LanguagePair2;
import app.grammar.LanguagePair2;
import com.syladex.core.languages.LanguageType;

/**
 * Every enum value of the three maps gets its own empty HashMap in the constructor, so the getters
 * below always find a map for each value.
 */
public class UserStatisticItem extends DataBaseHolder implements IUserStatisticItem {
    public final static String TABLE_NAME = "user_statistic";
    /**
     * Returned by the two serializers when writing fails, so save then stores a zero-length blob
     * instead of null.
     */
    private static byte[] emptyByteArray = new byte[0];
    /**
     * Inner key of the TOTAL time map under which the overall time is kept; the private
     * setElapsedTime stores only language keys of zero or more, so -1 cannot clash with them.
     */
    private static final int TOTAL_TIME_KEY = -1;
    /**
     * Start of the day in UTC milliseconds; the constructor sets it to midnight of the current
     * date.
     */
    private long date;
    /**
     * Status to a map from language key to the record ids in that state; setRecordState and
     * unionLists add an id only if it is not already in the list.
     */
    private final EnumMap<STATUS, HashMap<Integer, List<Integer>>> mStatuses;
    /**
     * Answer type to a map from language key to a count.
     */
    private final EnumMap<ANSWERS_TYPE, HashMap<Integer,Integer>> mAnswers;
    /**
     * Time type to a map from language key to elapsed time; the TOTAL map uses TOTAL_TIME_KEY
     * instead of a language key.
     */
    private final EnumMap<TIME_TYPE, HashMap<Integer, Long>> mElapsedTimers;

    private String _deviceId;
    /**
     * Selects how getElapsedTotalTime works: 0 adds the per-language learning and repeating sums
     * to the stored total, any other value uses the stored total alone.
     */
    private int _version;

    /**
     * Column names of the table. load and directLoad read the cursor by ordinal, so the enum order
     * must match the table's column order, and reordering or inserting a constant shifts every
     * read.
     */
    public enum FIELDS {
        ID ("id"),
        DATE ("date"),
        LEARNING_RECORDS ("learning_records"),
        LEARNED_RECORDS ("learned_records"),
        REPEATED_RECORDS ("repeated_records"),
        ADDED_RECORDS ("added_records"),
        RIGHT_ANSWERS ("right_answers"),
        WRONG_ANSWERS ("wrong_answers"),
        RIGHT_ANSWERS_REPEAT ("right_answers_repeat"),
        WRONG_ANSWERS_REPEAT ("wrong_answers_repeat"),
        ELAPSED_LEARNING_TIME ("elapsed_learning_time"),
        ELAPSED_REPEATING_TIME ("elapsed_repeating_time"),
        ELAPSED_GENERAL_TIME("elapsed_general_time"),
        DEVICE_ID("device_id"),
        VERSION ("version");

        private String name;

        FIELDS(String name) {
            this.name = name;
        }

        /**
         * Gives the column name used as the ContentValues key and in selections.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Example: if the current time is 14:35:10.250 UTC, the date becomes 00:00:00.000 UTC of the
     * same day, so items created on the same UTC day get the same date value.
     */
    public UserStatisticItem() {
        Calendar calendar = new GregorianCalendar(AppUtilsKt.UTC_ZONE);
        calendar.setTimeInMillis(AppUtilsKt.currentDate().getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.date = calendar.getTimeInMillis();
        mStatuses = new EnumMap<>(STATUS.class);
        mAnswers = new EnumMap<>(ANSWERS_TYPE.class);
        mElapsedTimers = new EnumMap<>(TIME_TYPE.class);
        this._deviceId = "";
        // New items start at version 1, so their total time is read from the TOTAL entry alone.
        this._version = 1;

        // Filling every enum key here is what lets load, save, clone and the merge use get(...) on
        // these maps without finding null.
        for (STATUS sti : STATUS.values()) {
            mStatuses.put(sti, new HashMap<Integer, List<Integer>>());
        }

        for (ANSWERS_TYPE sti : ANSWERS_TYPE.values()) {
            mAnswers.put(sti, new HashMap<Integer, Integer>());
        }

        for (TIME_TYPE sti : TIME_TYPE.values()) {
            mElapsedTimers.put(sti, new HashMap<Integer, Long>());
        }
    }

    /**
     * Adds up every value of the map across all language keys; an empty map gives 0.
     */
    private long calculateElapsedTime (Map<Integer, Long> elapsTimer) {
        long sum = 0;
        if (!AppUtilsKt.isEmptyMap(elapsTimer)) {
            for (Long value : elapsTimer.values()) {
                sum += value.longValue();
            }
        }
        return sum;
    }

    /**
     * Language key from the older formula, built from the first and second languages of a
     * normalized copy. Readers add values stored under it when it differs from
     * calculateLanguageKey, while writers store under the current key only. A null pair gives 0.
     */
    @Deprecated
    private int calculateLangKey_Previous(LanguagePair2 langPair) {
        int langKey = 0;
        if (langPair != null) {
            LanguagePair2 pair = (LanguagePair2) langPair;
            langKey = (((LanguageType) pair.normalizedCopy().getFirst()).id << 13)
                    + ((LanguageType) pair.normalizedCopy().getSecond()).id;
        }
        return langKey;
    }

    /**
     * Packs the normalized pair into one int: the first stored language id shifted left by 13 bits
     * plus the second. Example: ids 3 and 5 give 3 * 8192 + 5 = 24581. The packing is unique only
     * while the second id is below 8192, and the key stays non-negative only while both ids are
     * non-negative and the first is below 2^18. A null pair gives 0.
     */
    private int calculateLanguageKey(LanguagePair2 langPair) {
        int langKey = 0;
        if (langPair != null) {
            LanguagePair2 pair = (LanguagePair2) langPair;
            langKey = (pair.normalized().getFirstStored().id << 13) + pair.normalized().getSecondStored().id;
        }
        return langKey;
    }

    /**
     * Serializes a map with ObjectOutputStream into a byte array for a blob column; on any
     * exception it logs and returns the shared empty array. The bytes are read back by
     * ConvertBytes in setupAnswers and setupTimeType.
     */
    public static <T extends Object> byte[] convertMapToBytes(Map<Integer, T> obj) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] arr = emptyByteArray;

        try {
            // flush is needed before toByteArray so buffered object data reaches the byte stream.
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(obj);
            o.flush();
            arr = b.toByteArray();
        } catch (Exception e) {
            Logger.error("convertListToBytes", e);
        } finally {
            try {
                b.close();
            } catch (IOException ioex) {
            }
        }

        return arr;
    }

    /**
     * Same serialization as convertMapToBytes, typed for the status maps of id lists; read back by
     * ConvertBytes in setupStatus.
     */
    public static byte[] convertStatusMapToBytes(Map<Integer, List<Integer>> obj) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] arr = emptyByteArray;

        try {
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(obj);
            o.flush();
            arr = b.toByteArray();
        } catch (Exception e) {
            Logger.error("convertListToBytes", e);
        } finally {
            try {
                b.close();
            } catch (IOException ioex) {
            }
        }

        return arr;
    }

    /**
     * Returns the live count map of an answer type, so load can clear it in place; the immutable
     * empty map is only a fallback.
     */
    private Map<Integer, Integer> getAnswer(ANSWERS_TYPE answerState) {
        Map<Integer, Integer> result;
        result = mAnswers.get(answerState);
        if (result != null) {
            return result;
        }

        result = Collections.emptyMap();
        return result;
    }

    /**
     * Asks the owning UserStatistic for the device id; with no parent the result is an empty
     * string.
     */
    private String getCurrentDeviceId () {
        if (parent != null) {
            return ((UserStatistic)parent).getCurrentDeviceId();
        }
        return "";
    }

    /**
     * Total time is the TOTAL entry under TOTAL_TIME_KEY, 0 if missing. Only items with version 0
     * also add the sums of all learning and repeating entries. Example: TOTAL {-1: 100}, learning
     * {24581: 30}, repeating {24581: 20} gives 150 at version 0 and 100 at any other version.
     */
    private long getElapsedTotalTime() {
        Map<Integer, Long> totalTime;
        long calculatedTime = 0;
        totalTime = mElapsedTimers.get(TIME_TYPE.TOTAL);
        if (totalTime != null && totalTime.containsKey(TOTAL_TIME_KEY)) {
            calculatedTime = totalTime.get(TOTAL_TIME_KEY);
        }

        if (_version != 0) {
            return calculatedTime;
        }
        calculatedTime += calculateElapsedTime(mElapsedTimers.get(TIME_TYPE.LEARNING));
        calculatedTime += calculateElapsedTime(mElapsedTimers.get(TIME_TYPE.REPEATING));

        return calculatedTime;
    }

    /**
     * Appends to inner each id of itemsToUnion it lacks, in the given order, and returns true if
     * any was added; a null inner or an empty list to add changes nothing and returns false.
     */
    private boolean unionLists(List<Integer> inner, List<Integer> itemsToUnion) {
        boolean unionIsOk = false;
        if (inner != null && AppUtilsKt.isNotEmptyCollection(itemsToUnion)) {
            for (Integer item : itemsToUnion) {
                if (!inner.contains(item)) {
                    inner.add(item);
                    unionIsOk = true;
                }
            }
        }
        return unionIsOk;
    }

    /**
     * Writes only the device_id column of the existing row; nothing happens when the data is
     * invalid or no row with this id exists, so load can call it for an item not yet saved.
     */
    private void updateDeviceId(String deviceId) {
        if (isValidData() && isIdExist(TABLE_NAME, UserStatisticItem.FIELDS.ID.toString(), this.id)) {
            ContentValues cv = new ContentValues();

            cv.put(UserStatisticItem.FIELDS.DEVICE_ID.toString(), deviceId);
            db.update(TABLE_NAME, cv, State.FIELDS.ID.toString() + " = ?",
                    new String[] {String.valueOf(this.id)});
        }
    }

    @Override
    public void delete() {
        // Rows are deleted only for a valid holder with an assigned id; an unsaved item with id
        // below 0 is left alone.
        if (isValid()) {
            if (id > -1) {
                db.delete(TABLE_NAME, State.FIELDS.ID.toString() + " = ?",
                        new String[] {String.valueOf(this.id)});

                // The parent is told of the removal with update(4, id) only when updatability is
                // on.
                if (getUpdatability()) {
                    getParent().update(4, this.id);
                }
            }
        }
    }

    @Override
    public void directLoad(Cursor cursor, Object obj) {
        if (cursor == null) {
            return;
        }

        this.date = cursor.getLong(FIELDS.DATE.ordinal());

        // The device_id column is read only from database version 11 on; an empty value is
        // replaced by the parent's current device id and written back to the row at once.
        if (getDbVersion() >= 11) {
            this._deviceId = cursor.getString(FIELDS.DEVICE_ID.ordinal());
            if (AppUtilsKt.isEmptyString(this._deviceId)){
                this._deviceId = getCurrentDeviceId();
                updateDeviceId(this._deviceId);
            }
        }

        // All maps are cleared before the blobs are applied, so no value from an earlier state
        // survives.
        for (STATUS sti : STATUS.values()) {
            this.getRecordsFor(sti).clear();
        }

        for (TIME_TYPE sti : TIME_TYPE.values()) {
            this.getElapsedTime(sti).clear();
        }

        for (ANSWERS_TYPE sti : ANSWERS_TYPE.values()) {
            this.getAnswer(sti).clear();
        }

        // A null blob leaves the corresponding map empty.
        setupStatus(STATUS.LEARNING, cursor.getBlob(FIELDS.LEARNING_RECORDS.ordinal()));
        setupStatus(STATUS.LEARNED, cursor.getBlob(FIELDS.LEARNED_RECORDS.ordinal()));
        setupStatus(STATUS.REPEATED, cursor.getBlob(FIELDS.REPEATED_RECORDS.ordinal()));
        setupStatus(STATUS.ADDED, cursor.getBlob(FIELDS.ADDED_RECORDS.ordinal()));
        setupAnswers(ANSWERS_TYPE.RIGHT, cursor.getBlob(FIELDS.RIGHT_ANSWERS.ordinal()));
        setupAnswers(ANSWERS_TYPE.WRONG, cursor.getBlob(FIELDS.WRONG_ANSWERS.ordinal()));
        setupAnswers(ANSWERS_TYPE.RIGHT_REPEAT, cursor.getBlob(FIELDS.RIGHT_ANSWERS_REPEAT.ordinal()));
        setupAnswers(ANSWERS_TYPE.WRONG_REPEAT, cursor.getBlob(FIELDS.WRONG_ANSWERS_REPEAT.ordinal()));
        setupTimeType(TIME_TYPE.LEARNING, cursor.getBlob(FIELDS.ELAPSED_LEARNING_TIME.ordinal()));
        setupTimeType(TIME_TYPE.REPEATING, cursor.getBlob(FIELDS.ELAPSED_REPEATING_TIME.ordinal()));
        setupTimeType(TIME_TYPE.TOTAL, cursor.getBlob(FIELDS.ELAPSED_GENERAL_TIME.ordinal()));

        // Version is read last; getElapsedTotalTime depends on it.
        this._version = cursor.getInt(FIELDS.VERSION.ordinal());
    }

    @Override
    public Integer getAnswers(ANSWERS_TYPE answerState, LanguagePair2 pair) {
        return getAnswer(answerState, pair);
    }

    /**
     * Returns the internal map, not a copy, so changes made through it are stored by the next
     * save.
     */
    public Map<Integer, Integer> getAnswersMaps(ANSWERS_TYPE answerState) {
        return this.mAnswers.get(answerState);
    }

    @Override
    public long getDateInMillis() {
        return this.date;
    }

    @Override
    public String getDeviceId() {
        return this._deviceId;
    }

    /**
     * A null pair reads with key -1: for TOTAL that is the stored total, for LEARNING or REPEATING
     * it is the sum over all language keys. With a pair the value under the current key is read
     * and, if the older key differs, the value under it is added. Example: learning 40 under the
     * current key and 15 under the older one gives 55.
     */
    public long getElapsedTime(TIME_TYPE timeType, LanguagePair2 langPair) {
        long elapTime = 0;
        if (langPair == null) {
            return getElapsedTime(timeType, TOTAL_TIME_KEY);
        }

        int langKey = calculateLanguageKey(langPair);
        int langKey_previous = calculateLangKey_Previous(langPair);
        elapTime = getElapsedTime(timeType, langKey);

        //langKey_previous <> langKey
        if (langKey_previous != langKey) {
            //legacy support
            elapTime += getElapsedTime(timeType, langKey_previous);
        }
        return elapTime;
    }

    @Override
    public Long getElapsedTimeInMillis(TIME_TYPE timeType, LanguagePair2 langPair) {
        Long value =  null;
        if (timeType.equals(TIME_TYPE.TOTAL)) {
            value = getElapsedTime(timeType, null);
        } else {
            value = getElapsedTime(timeType, langPair);
        }
        return value;
    }

    /**
     * Like getAnswersMaps, hands out the internal time map itself.
     */
    public Map<Integer, Long> getElapsedTimers(TIME_TYPE timeType) {
        return mElapsedTimers.get(timeType);
    }

    @Override
    public List<Integer> getRecordsFor(STATUS status, LanguagePair2 langPair) {
        Map<Integer, List<Integer>> records;
        List<Integer> result = Collections.<Integer>emptyList();

        records = mStatuses.get(status);
        if (records != null) {
            if (langPair != null) {
                int langKey = calculateLanguageKey(langPair);
                int langKey_previous = calculateLangKey_Previous(langPair);
                List<Integer> recordsForlangKey;
                result = new ArrayList<>();

                recordsForlangKey = records.get(langKey);
                if (recordsForlangKey != null) {
                    result.addAll(recordsForlangKey);
                }

                //langKey_previous <> langKey
                if (langKey_previous != langKey) {
                    recordsForlangKey = records.get(langKey_previous);
                    if (recordsForlangKey != null) {
                        //legacy support
                        result.addAll(recordsForlangKey);
                    }
                }

            } else {
                Set<Integer> resultSet = new HashSet<>();
                for (Collection<Integer> stateTemp : records.values()) {
                    resultSet.addAll(stateTemp);
                }
                result = new ArrayList<>(resultSet);
            }
        }
        return result;
    }

    /**
     * Like getAnswersMaps, hands out the internal status map itself.
     */
    public Map<Integer, List<Integer>> getStatusesMaps(STATUS state) {
        return this.mStatuses.get(state);
    }

    @Override
    public int getVersion() {
        return this._version;
    }

    /**
     * Queries the row with this id and, when one exists, reads it as directLoad does; if no row
     * matches, the item keeps its values. The cursor is closed in both cases.
     */
    @Override
    public void load() {
        if (isValid()) {
            Cursor cursor = db.query(TABLE_NAME, null, "id = ?",
                    new String[] {Integer.valueOf(id).toString()}, null, null, null);
            if (cursor.moveToFirst()) {
                this.date = cursor.getLong(FIELDS.DATE.ordinal());

                if (getDbVersion() >= 11) {
                    this._deviceId = cursor.getString(FIELDS.DEVICE_ID.ordinal());
                    if (AppUtilsKt.isEmptyString(this._deviceId)){
                        this._deviceId = getCurrentDeviceId();
                        updateDeviceId(this._deviceId);
                    }
                }

                for (STATUS sti : STATUS.values()) {
                    this.getRecordsFor(sti).clear();
                }

                for (TIME_TYPE sti : TIME_TYPE.values()) {
                    this.getElapsedTime(sti).clear();
                }

                for (ANSWERS_TYPE sti : ANSWERS_TYPE.values()) {
                    this.getAnswer(sti).clear();
                }

                setupStatus(STATUS.LEARNING, cursor.getBlob(FIELDS.LEARNING_RECORDS.ordinal()));
                setupStatus(STATUS.LEARNED, cursor.getBlob(FIELDS.LEARNED_RECORDS.ordinal()));
                setupStatus(STATUS.REPEATED, cursor.getBlob(FIELDS.REPEATED_RECORDS.ordinal()));
                setupStatus(STATUS.ADDED, cursor.getBlob(FIELDS.ADDED_RECORDS.ordinal()));

                setupAnswers(ANSWERS_TYPE.RIGHT, cursor.getBlob(FIELDS.RIGHT_ANSWERS.ordinal()));
                setupAnswers(ANSWERS_TYPE.WRONG, cursor.getBlob(FIELDS.WRONG_ANSWERS.ordinal()));
                setupAnswers(ANSWERS_TYPE.RIGHT_REPEAT, cursor.getBlob(FIELDS.RIGHT_ANSWERS_REPEAT.ordinal()));
                setupAnswers(ANSWERS_TYPE.WRONG_REPEAT, cursor.getBlob(FIELDS.WRONG_ANSWERS_REPEAT.ordinal()));
                setupTimeType(TIME_TYPE.LEARNING, cursor.getBlob(FIELDS.ELAPSED_LEARNING_TIME.ordinal()));
                setupTimeType(TIME_TYPE.REPEATING, cursor.getBlob(FIELDS.ELAPSED_REPEATING_TIME.ordinal()));
                setupTimeType(TIME_TYPE.TOTAL, cursor.getBlob(FIELDS.ELAPSED_GENERAL_TIME.ordinal()));

                this._version = cursor.getInt(FIELDS.VERSION.ordinal());
            }
            cursor.close();
        }
    }

    @Override
    public void save() {
        if (isValidData()) {
            ContentValues cv = new ContentValues();

            cv.put(FIELDS.DATE.toString(), Long.valueOf(this.date));
            // Blobs use Java serialization; a map that fails to serialize is stored as a
            // zero-length blob.
            cv.put(FIELDS.LEARNING_RECORDS.toString(), convertStatusMapToBytes(this.getRecordsFor(STATUS.LEARNING)));
            cv.put(FIELDS.LEARNED_RECORDS.toString(), convertStatusMapToBytes(this.getRecordsFor(STATUS.LEARNED)));
            cv.put(FIELDS.REPEATED_RECORDS.toString(), convertStatusMapToBytes(this.getRecordsFor(STATUS.REPEATED)));
            cv.put(FIELDS.ADDED_RECORDS.toString(), convertStatusMapToBytes(this.getRecordsFor(STATUS.ADDED)));
            cv.put(FIELDS.RIGHT_ANSWERS.toString(), convertMapToBytes(this.getAnswer(ANSWERS_TYPE.RIGHT)));
            cv.put(FIELDS.WRONG_ANSWERS.toString(), convertMapToBytes(this.getAnswer(ANSWERS_TYPE.WRONG)));
            cv.put(FIELDS.RIGHT_ANSWERS_REPEAT.toString(), convertMapToBytes(this.getAnswer(ANSWERS_TYPE.RIGHT_REPEAT)));
            cv.put(FIELDS.WRONG_ANSWERS_REPEAT.toString(), convertMapToBytes(this.getAnswer(ANSWERS_TYPE.WRONG_REPEAT)));
            cv.put(FIELDS.ELAPSED_LEARNING_TIME.toString(), convertMapToBytes(this.getElapsedTime(TIME_TYPE.LEARNING)));
            cv.put(FIELDS.ELAPSED_REPEATING_TIME.toString(), convertMapToBytes(this.mElapsedTimers.get(TIME_TYPE.REPEATING)));
            cv.put(FIELDS.ELAPSED_GENERAL_TIME.toString(), convertMapToBytes(this.mElapsedTimers.get(TIME_TYPE.TOTAL)));
            cv.put(FIELDS.DEVICE_ID.toString(), this._deviceId);
            cv.put(FIELDS.VERSION.toString(), this._version);

            if (id < 0) {
                // SQLiteDatabase.insert returns a long row id, cast here to int; on failure it
                // returns -1, so the item stays unsaved.
                this.id = (int)db.insert(TABLE_NAME, null, cv);
            } else {
                if (!isIdExist(TABLE_NAME, FIELDS.ID.toString(), this.id)) {
                    cv.put(FIELDS.ID.toString(), this.id);
                    this.id = (int) db.insert(TABLE_NAME, null, cv);
                } else {
                    db.update(TABLE_NAME, cv, State.FIELDS.ID.toString() + " = ?",
                            new String[] {String.valueOf(this.id)});
                }
            }
        }
    }

    @Override
    public void setAnswer(boolean isRight, LanguagePair2 langPair) {
        if (langPair == null) {
            return;
        }

        int currentAnswer;
        ANSWERS_TYPE answerIsRight = ANSWERS_TYPE.RIGHT;
        ANSWERS_TYPE answerIsWrong = ANSWERS_TYPE.WRONG;

        int langKey = calculateLanguageKey(langPair);
        currentAnswer = getAnswer(answerIsRight, langKey);
        currentAnswer += isRight ? 1 : 0;

        setAnswer(answerIsRight, langKey, currentAnswer);

        currentAnswer = getAnswer(answerIsWrong, langKey);
        currentAnswer += isRight ? 0 : 1;

        setAnswer(answerIsWrong, langKey, currentAnswer);
        save();
    }

    @Override
    public void setAnswerRepeat(boolean isRight, LanguagePair2 langPair) {
        if (langPair == null) {
            return;
        }

        int currentAnswer;
        ANSWERS_TYPE answerIsRight = ANSWERS_TYPE.RIGHT_REPEAT;
        ANSWERS_TYPE answerIsWrong = ANSWERS_TYPE.WRONG_REPEAT;
        int langKey = calculateLanguageKey(langPair);

        currentAnswer = getAnswer(answerIsRight, langKey);
        currentAnswer += isRight ? 1 : 0;
        setAnswer(answerIsRight, langKey, currentAnswer);

        currentAnswer = getAnswer(answerIsWrong, langKey);
        currentAnswer += isRight ? 0 : 1;
        setAnswer(answerIsWrong, langKey, currentAnswer);

        save();
    }

    @Override
    public void setDateInMillis(long longTime) {
        this.date = longTime;
    }

    @Override
    public void setDeviceId(String androidId) {
        this._deviceId = androidId;
    }

    /**
     * Replaces, not adds to, the stored time. A null pair becomes key -1, which only TOTAL
     * accepts; for LEARNING or REPEATING the call is then ignored. Nothing is saved here.
     */
    public void setElapsedTime(TIME_TYPE timeType, LanguagePair2 langPair, long elapsedTime) {
        int langKey = -1;
        if (langPair != null) {
            langKey = calculateLanguageKey(langPair);
        }
        setElapsedTime(timeType, langKey, elapsedTime);
    }

    @Override
    public void setRecordState(IRecord aRecord, STATUS status, LanguagePair2 langPair) {
        if (aRecord == null || langPair == null) {
            return;
        }
        int langKey = calculateLanguageKey(langPair);
        setRecordState(status, langKey, aRecord.getId());
    }

    @Override
    public void setVersion(int version) {
        this._version = version;
    }

    /**
     * Clears the live map and refills it from a blob made by convertMapToBytes; a null blob leaves
     * it empty.
     */
    public void setupAnswers(ANSWERS_TYPE state, byte[] answers) {
        Map<Integer, Integer> recordsMap = getAnswer(state);
        recordsMap.clear();
        if (answers != null) {
            ConvertBytes.Companion.convertBytesToMapInt(answers, recordsMap);
        }
    }

    /**
     * Status counterpart of setupAnswers, reading a blob made by convertStatusMapToBytes.
     */
    public void setupStatus(STATUS status, byte[] records) {
        Map<Integer, List<Integer>> recordsMap = this.getRecordsFor(status);
        recordsMap.clear();
        if (records != null) {
            ConvertBytes.Companion.convertBytesToStatusMap(records, recordsMap);
        }
    }

    /**
     * Time counterpart of setupAnswers; the TOTAL map comes back with its -1 entry.
     */
    public void setupTimeType(TIME_TYPE timeType, byte[] elapsedTime) {
        Map<Integer, Long> recordsMap = this.getElapsedTime(timeType);
        recordsMap.clear();
        if (elapsedTime != null) {
            ConvertBytes.Companion.convertBytesToMapLong(elapsedTime, recordsMap);
        }
    }

    @Override
    public void updateUserStatistic(IUserStatisticItem userStatistic) {
        if (userStatistic == null) {
            return;
        }
        boolean changed = false;

        //statuses map
        UserStatisticItem us = (UserStatisticItem)userStatistic;
        for (STATUS status : this.mStatuses.keySet()) {
            Map<Integer, List<Integer>> shellMap = this.mStatuses.get(status);
            Map<Integer, List<Integer>> innerMap = us.mStatuses.get(status);

            if (shellMap != null && innerMap != null) {
                Set<Integer> shellSet = new HashSet<Integer>(shellMap.keySet());
                Set<Integer> innerSet = new HashSet<Integer>(innerMap.keySet());

                // An empty map on the other side has nothing to add, so it is skipped.
                if (AppUtilsKt.isNotEmptyCollection(innerSet)) {
                    // After these two steps shellSet holds the keys on both sides and innerSet the
                    // keys only the other item has.
                    shellSet.retainAll(innerMap.keySet());
                    innerSet.removeAll(shellMap.keySet());

                    for (Integer key : shellSet) {
                        if (this.unionLists(shellMap.get(key), innerMap.get(key))) {
                            changed = true;
                        }
                    }

                    for (Integer key : innerSet) {
                        // A copy of the other item's list is stored, so later changes to either
                        // list stay within its own item.
                        shellMap.put(key, new ArrayList<Integer>(innerMap.get(key)));
                        changed = true;
                    }
                }
            }
        }

        //answers map
        for (ANSWERS_TYPE answersType : us.mAnswers.keySet()) {
            Map<Integer,Integer> shellMap = this.mAnswers.get(answersType);
            Map<Integer,Integer> innerMap = us.mAnswers.get(answersType);

            if (shellMap != null && innerMap != null) {
                Set<Integer> shellSet = new HashSet<Integer>(shellMap.keySet());
                Set<Integer> innerSet = new HashSet<Integer>(innerMap.keySet());

                if (AppUtilsKt.isNotEmptyCollection(innerSet)) {
                    shellSet.retainAll(innerMap.keySet());
                    innerSet.removeAll(shellMap.keySet());

                    // Example: this {24581: 3} and the other {24581: 5, 16387: 2} end as {24581:
                    // 5, 16387: 2}; a larger local value is kept.
                    for (Integer key : shellSet) {
                        Integer shellValue = shellMap.get(key);
                        Integer innerValue = innerMap.get(key);

                        if (shellValue != null && innerValue != null && shellValue < innerValue) {
                            shellMap.put(key, innerValue);
                            changed = true;
                        }
                    }

                    for (Integer key : innerSet) {
                        if (innerMap.get(key) != null) {
                            shellMap.put(key, innerMap.get(key));
                            changed = true;
                        }
                    }
                }
            }
        }

        //elapsedTime map
        for (TIME_TYPE rtt : us.mElapsedTimers.keySet()) {
            Map<Integer, Long> shellMap = this.mElapsedTimers.get(rtt);
            Map<Integer, Long> innerMap = us.mElapsedTimers.get(rtt);

            if (shellMap != null && innerMap != null) {
                Set<Integer> shellSet = new HashSet<Integer>(shellMap.keySet());
                Set<Integer> innerSet = new HashSet<Integer>(innerMap.keySet());

                if (AppUtilsKt.isNotEmptyCollection(innerSet)) {
                    shellSet.retainAll(innerMap.keySet());
                    innerSet.removeAll(shellMap.keySet());

                    // Times merge like answers: the larger value wins, including the TOTAL entry
                    // under -1.
                    for (Integer key : shellSet) {
                        Long shellValue = shellMap.get(key);
                        Long innerValue = innerMap.get(key);

                        if (shellValue != null && innerValue != null && shellValue < innerValue) {
                            shellMap.put(key, innerValue);
                            changed = true;
                        }
                    }

                    for (Integer key : innerSet) {
                        if (innerMap.get(key) != null) {
                            shellMap.put(key, innerMap.get(key));
                            changed = true;
                        }
                    }
                }
            }
        }

        // Nothing is written when the other item added nothing.
        if (changed) {
            save();
        }
    }

    /**
     * The state parameter is a language key. Creates the list on first use, adds recordId if it is
     * not present, and saves even when the id was already there.
     */
    private void setRecordState(STATUS status, Integer state, Integer recordId) {
        Map<Integer, List<Integer>> recordStatus;
        List<Integer> tempState;

        recordStatus = mStatuses.get(status);
        if (recordStatus != null) {
            tempState = recordStatus.get(state);
            if (tempState == null) {
                recordStatus.put(state, new ArrayList<Integer>());
                tempState = recordStatus.get(state);
            }

            if (tempState != null && !tempState.contains(recordId)) {
                tempState.add(recordId);
            }

            save();
        }
    }

    /**
     * With a pair, sums the counts under the current key and, if different, the older key; with
     * null, sums the counts of every language.
     */
    private int getAnswer(ANSWERS_TYPE answerState, LanguagePair2 langPair) {
        int result = 0;
        Map<Integer, Integer> answers = mAnswers.get(answerState);

        if (langPair != null) {
            int langKey = calculateLanguageKey(langPair);
            int langKey_previous = calculateLangKey_Previous(langPair);
            result = getAnswer(answerState, langKey);

            //langKey_previous <> langKey
            if (langKey_previous != langKey) {
                //legacy support
                result += getAnswer(answerState, langKey_previous);
            }
        } else {
            for (Integer answer : answers.values()) {
                result += answer;
            }
        }
        return result;
    }

    /**
     * Keys of zero or more are stored as given; a negative key is stored as TOTAL_TIME_KEY for
     * TOTAL and dropped for other types.
     */
    private void setElapsedTime(TIME_TYPE timeType, int langKey, long elapsedTime) {
        Map<Integer, Long> elapTime;

        elapTime = mElapsedTimers.get(timeType);
        if (elapTime != null) {
            if (langKey >= 0) {
                elapTime.put(langKey, Long.valueOf(elapsedTime));
            } else {
                if (timeType.equals(TIME_TYPE.TOTAL)) {
                    elapTime.put(TOTAL_TIME_KEY, Long.valueOf(elapsedTime));
                }
            }
        }
    }

    @Override
    public IUserStatisticItem clone(Class<IUserStatisticItem> clazz) {
        return clone(clazz, false);
    }

    /**
     * Each status list is copied per key; answer and time maps are copied entry by entry. The
     * clone takes this item's version. The uuid is
     * copied only when withUuid is set and a uuid exists.
     */
    @Override
    public IUserStatisticItem clone(Class<IUserStatisticItem> clazz, boolean withUuid) {
        // The constructor has already filled every enum key, so the get calls on newObj below find
        // a map, and its date is overwritten with this item's. No id or parent is assigned here.
        UserStatisticItem newObj = new UserStatisticItem();

        newObj.date = date;
        newObj._deviceId = _deviceId;
        newObj._version = _version;
        if (withUuid && mUuid != null) {
            newObj.mUuid = AppUtilsKt.copyUuid(mUuid);
        }

        //clone statuses
        for (STATUS status : mStatuses.keySet()) {
            HashMap<Integer, List<Integer>> map = mStatuses.get(status);
            HashMap<Integer, List<Integer>> newMap = newObj.mStatuses.get(status);
            for (Integer mapKey : map.keySet()) {
                // Each list is copied so later appends to either item stay in that item.
                newMap.put(mapKey, new ArrayList<Integer>(map.get(mapKey)));
            }
        }


        //clone answers
        for (ANSWERS_TYPE answersType : mAnswers.keySet()) {
            HashMap<Integer, Integer> map = mAnswers.get(answersType);
            // Integer and Long values are immutable, so putAll is enough for these maps.
            newObj.mAnswers.get(answersType).putAll(map);
        }


        //clone elapsed times
        for (TIME_TYPE rtt : mElapsedTimers.keySet()) {
            HashMap<Integer, Long> map = mElapsedTimers.get(rtt);
            newObj.mElapsedTimers.get(rtt).putAll(map);
        }
        newObj.setChangedIndex(ChangedIndexType.FIELDS);
        return newObj;
    }

    /**
     * Live time map of a type, cleared and refilled in place by load and setupTimeType.
     */
    private Map<Integer, Long> getElapsedTime(TIME_TYPE timeType) {
        Map<Integer, Long> elapTime;
        elapTime = mElapsedTimers.get(timeType);
        if (elapTime != null) {
            return elapTime;
        }

        elapTime = Collections.emptyMap();
        return elapTime;
    }

    /**
     * Overwrites the count for a language key; callers compute the new value first.
     */
    private void setAnswer(ANSWERS_TYPE answerState, int state, int count) {
        Map<Integer, Integer> answers;

        answers = mAnswers.get(answerState);
        if (answers != null) {
            answers.put(state, count);
        }
    }

    /**
     * TOTAL ignores langKey and goes to getElapsedTotalTime. For other types a key of zero or more
     * reads that single entry, a missing entry giving 0, and a negative key sums all entries.
     */
    private long getElapsedTime(TIME_TYPE timeType, int langKey) {
        Long result = 0L;

        if (timeType.equals(TIME_TYPE.TOTAL)) {
            return getElapsedTotalTime();
        } else {
            Map<Integer, Long> times;

            times = mElapsedTimers.get(timeType);
            if (times != null) {
                if (langKey >= 0) {
                    result = times.get(langKey);
                } else {
                    result = calculateElapsedTime(times);
                }
            }

            return result != null ? result : 0L;
        }
    }

    /**
     * Count under a single language key, 0 when absent.
     */
    private int getAnswer(ANSWERS_TYPE answerState, int state) {
        Map<Integer, Integer> answers = mAnswers.get(answerState);
        Integer result = answers.get(state);

        return (result != null) ? result : 0;
    }

    /**
     * Live status map, cleared and refilled by setupStatus and serialized by save.
     */
    private Map<Integer, List<Integer>> getRecordsFor(STATUS status) {
        Map<Integer, List<Integer>> result;

        result = mStatuses.get(status);
        if (result != null) {
            return result;
        }

        result = Collections.emptyMap();
        return result;
    }
}
