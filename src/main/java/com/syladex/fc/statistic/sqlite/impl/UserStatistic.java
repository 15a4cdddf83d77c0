/*
 * Keeps one row of the user_statistic table in memory as three enum-keyed maps, each with inner
 * maps keyed by the language-pair integer from calculateLangKey: record id lists per status,
 * answer counts per answer kind and elapsed milliseconds per time kind. load reads the row by id,
 * clears every map and refills it by Java-deserializing the blob columns. save serializes every
 * map back, inserting a new row when id is -1 and updating otherwise. setAnswer, setAnswerRepeat,
 * setRecordState and stopCountingTime persist their changes by calling save themselves. Time is
 * measured by calling startCountingTime and then stopCountingTime, which share the three start
 * fields.
 */
package com.syladex.fc.statistic.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.syladex.fc.base.sqlite.ILanguagePair;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.impl.DataBaseHolder;
import com.syladex.fc.base.sqlite.impl.Helper;
import com.syladex.fc.statistic.sqlite.IUserStatistic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserStatistic extends DataBaseHolder implements IUserStatistic {
    /**
     * load reads columns by these constants' ordinals, so their order must match the column order
     * of the user_statistic table; save uses their toString names as column keys instead.
     */
    public enum FIELDS {
        ID("id"),
        DATE("date"),
        LEARNING_RECORDS("learning_records"),
        LEARNED_RECORDS("learned_records"),
        REPEATED_RECORDS("repeated_records"),
        ADDED_RECORDS("added_records"),
        RIGHT_ANSWERS("right_answers"),
        WRONG_ANSWERS("wrong_answers"),
        RIGHT_ANSWERS_REPEAT("right_answers_repeat"),
        WRONG_ANSWERS_REPEAT("wrong_answers_repeat"),
        ELAPSED_LEARNING_TIME("elapsed_learning_time"),
        ELAPSED_REPEATING_TIME("elapsed_repeating_time"),
        ELAPSED_GENERAL_TIME("elapsed_general_time");

        private String name;
        private FIELDS(String s) {
            name = s;
        }

        public String toString() {
            return this.name;
        }
    };

    /**
     * Key under which the TOTAL timer map stores the overall time when no language pair is given;
     * calculateLangKey returns 0, not -1, for a null pair, so the two do not share a key.
     */
    private static int TOTAL_TIME_KEY = -1;
    /**
     * Returned by convertListToByteArray when serialization fails; the readers treat a zero-length
     * blob as an empty map.
     */
    private static byte[] emptyByteArray = new byte[0];

    /**
     * Starts at the value Helper.getBeginOfThisDayInMillis gives for the current time; load
     * overwrites it with the stored date.
     */
    private long date = Helper.getBeginOfThisDayInMillis(Helper.getCurrentDate().getTime());
    /**
     * Status to language-pair key to the list of record ids in that status for that pair.
     */
    private Map<STATUS, Map<Integer, List<Integer>>> mStatuses = new EnumMap<>(STATUS.class);
    /**
     * Answer kind to language-pair key to a running count.
     */
    private Map<ANSWERS_TYPE, Map<Integer, Integer>> mAnswers = new EnumMap<>(ANSWERS_TYPE.class);
    /**
     * Time kind to language-pair key to accumulated milliseconds; the TOTAL map also uses
     * TOTAL_TIME_KEY.
     */
    private Map<TIME_TYPE, Map<Integer, Long>> mElapsedTimers = new EnumMap<>(TIME_TYPE.class);

    /**
     * Set together by startCountingTime and cleared together by stopCountingTime; a null
     * startCountingTime means no timer is running.
     */
    private TIME_TYPE startCountingTimeType = null;
    private ILanguagePair startCountingTimeLanguagePair = null;
    private Long startCountingTime = null;

    /**
     * Puts an empty HashMap under every enum constant, so the outer maps never return null and the
     * getters and load can work on inner maps directly.
     */
    UserStatistic() {
        super();
        for (STATUS s : STATUS.values())
            mStatuses.put(s, new HashMap<>());

        for (ANSWERS_TYPE a : ANSWERS_TYPE.values())
            mAnswers.put(a, new HashMap<>());

        for (TIME_TYPE t : TIME_TYPE.values())
            mElapsedTimers.put(t, new HashMap<>());
    }

    // Packs the ids of both languages of the normalized pair into a single key
    private int calculateLangKey(ILanguagePair languagePair) {
        // Example: first id 3 and second id 5 give (3 << 13) + 5 = 24576 + 5 = 24581. Keys stay
        // distinct while the second id is below 8192; a null pair yields 0.
        if (languagePair != null )
            return (languagePair.getNormalizedLanguagePair().getFirstLanguage().getId() << 13) +
                    languagePair.getNormalizedLanguagePair().getSecondLanguage().getId();
        return 0;
    }

    /**
     * Empties the target map and then copies in the entries of a Map deserialized from buf. An
     * empty buf, or a read that throws, leaves the map empty; the exception is only logged.
     */
    private <T extends Map> void convertBytesToMap(byte[] buf, T map) {
        if (map == null) return;

        map.clear();

        if (buf.length > 0) {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(buf);

            ObjectInput objectInput = null;
            try {
                objectInput = new ObjectInputStream(byteInputStream);
                Map inputMap = (Map) objectInput.readObject();
                map.putAll(inputMap);
            } catch (Exception e) {
                Log.e(getClass().getName(), "convertBytesToMap", e);
            } finally {
                try {
                    if (objectInput != null)
                        objectInput.close();
                } catch (IOException ex) {

                }
            }
        }
    }

    /**
     * Does the same as convertBytesToMap, typed for the status maps of record id lists.
     */
    private <T> void convertBytesToStatusMap(byte[] buf, Map<Integer, List<Integer>> map) {
        if (map == null) return;
        map.clear();
        if (buf.length > 0) {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(buf);

            ObjectInput objectInput = null;
            try {
                objectInput = new ObjectInputStream(byteInputStream);
                Map<Integer, List<Integer>> inputMap = (Map<Integer, List<Integer>>) objectInput.readObject();
                map.putAll(inputMap);
            } catch (Exception e) {
                Log.e(getClass().getName(), "convertBytesToStatusMap", e);
            } finally {
                try {
                    if (objectInput != null)
                        objectInput.close();
                } catch (IOException ex) {

                }
            }
        }
    }

    /**
     * Java-serializes the given object, usually one of the live inner maps, into a byte array; on
     * any exception it logs and returns the shared empty array.
     */
    private <T> byte[] convertListToByteArray (T map) {
        byte[] buf = emptyByteArray;
        final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutput objectOutput;
        try {
            objectOutput = new ObjectOutputStream(byteOutputStream);
            objectOutput.writeObject(map);
            // ObjectOutputStream buffers its output, so without this flush toByteArray could
            // return an incomplete stream.
            objectOutput.flush();
            buf = byteOutputStream.toByteArray();
        } catch (Exception e) {
            Log.e(getClass().getName(), "convertListToByteArray", e);
        } finally {
            try {
                byteOutputStream.close();
            } catch (IOException ex) {

            }
        }

        return buf;
    }

    @Override
    public void delete() {
        // Only a row that has been stored, meaning id is not -1, is deleted; the in-memory maps
        // are left as they are.
        if (isValid() && id > -1)
            db.delete("user_statistic", String.format("%s = ?", State.FIELDS.ID), new String[] { String.valueOf(id) });
    }

    /**
     * With a pair it returns the count stored for that pair's key, or 0 if there is none. With a
     * null pair it sums every key, e.g. RIGHT holding {24581: 4, 8194: 2} gives 6.
     */
    protected int getAnswer(ANSWERS_TYPE answerType, ILanguagePair languagePair) {
        Integer result = 0;
        Map<Integer, Integer> map = mAnswers.get(answerType);
        if (languagePair != null) {
            result = map.get(calculateLangKey(languagePair));
        } else {
            for (Integer o : map.values())
                result = result + o;
        }
        return result != null ? result.intValue() : 0;
    }

    /**
     * Returns the live inner map rather than a copy; load and save work through it.
     */
    protected Map<Integer, Integer> getAnswer(ANSWERS_TYPE answerType) {
        Map<Integer, Integer> map = mAnswers.get(answerType);
        return map != null ? map : Collections.emptyMap();
    }

    @Override
    public Integer getAnswers(ANSWERS_TYPE answerType, ILanguagePair languagePair) {
        return getAnswer(answerType, languagePair);
    }

    @Override
    public long getDateInMillis() {
        return this.date;
    }

    /**
     * With a pair it reads that pair's key. With a null pair, TOTAL reads only TOTAL_TIME_KEY,
     * while LEARNING and REPEATING sum all pairs. A missing entry gives 0.
     */
    protected long getElapsedTime(TIME_TYPE timeType, ILanguagePair languagePair) {
        Long result = 0L;
        Map<Integer, Long> map = mElapsedTimers.get(timeType);
        if (languagePair != null) {
            result = map.get(calculateLangKey(languagePair));
        } else {
            if (timeType.equals(TIME_TYPE.TOTAL)) {
                result = map.get(TOTAL_TIME_KEY);
            } else {
                for (Long o : map.values())
                    result += o;
            }
        }
        return result != null ? result.longValue() : 0;
    }

    /**
     * Returns the live inner map; load clears and refills it through this reference.
     */
    protected Map<Integer, Long> getElapsedTime(TIME_TYPE timeType) {
        Map<Integer, Long> map = mElapsedTimers.get(timeType);
        return (map != null ? map : Collections.emptyMap());
    }

    @Override
    public Long getElapsedTimeInMillis(TIME_TYPE timeType, ILanguagePair languagePair) {
        // TOTAL ignores the given pair and always reports the overall value stored under
        // TOTAL_TIME_KEY.
        if (timeType.equals(TIME_TYPE.TOTAL))
            return getElapsedTime(timeType, null);
        return getElapsedTime(timeType, languagePair);
    }

    @Override
    public List<Integer> getRecordsFor(STATUS status, ILanguagePair languagePair) {
        List<Integer> result = Collections.emptyList();
        Map<Integer, List<Integer>> map = mStatuses.get(status);
        if (languagePair != null) {
            if (map != null)
                result = map.get(calculateLangKey(languagePair));
        } else {
            result = new ArrayList<>();
            Set<Integer> tmpSet = new HashSet<>();
            for (List<Integer> tmpResult : map.values())
                tmpSet.addAll(tmpResult);
            result.addAll(tmpSet);
        }
        return (result != null ? result : Collections.emptyList());
    }

    /**
     * Returns the live inner map; load fills it and save serializes it.
     */
    protected Map<Integer, List<Integer>> getRecordsFor(STATUS status) {
        Map<Integer, List<Integer>> map = mStatuses.get(status);
        return map != null ? map : Collections.emptyMap();
    }

    @Override
    public void load() {
        if (isValid()) {
            Cursor cursor = db.query(
                    "user_statistic",
                    null,
                    "id = ?",
                    new String [] {
                            Integer.valueOf(id).toString()
                    },
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                date = cursor.getLong(FIELDS.DATE.ordinal());
                // Clears every map first so entries from an earlier state cannot survive, even
                // where a blob decodes as empty.
                for (STATUS s: STATUS.values())
                    getRecordsFor(s).clear();

                for (TIME_TYPE t : TIME_TYPE.values())
                    getElapsedTime(t).clear();

                for (ANSWERS_TYPE a : ANSWERS_TYPE.values())
                    getAnswer(a).clear();

                byte [] learningBuf = cursor.getBlob(FIELDS.LEARNING_RECORDS.ordinal());
                byte [] learnedBuf = cursor.getBlob(FIELDS.LEARNED_RECORDS.ordinal());
                byte [] repeatedBuf = cursor.getBlob(FIELDS.REPEATED_RECORDS.ordinal());
                byte [] addedBuf = cursor.getBlob(FIELDS.ADDED_RECORDS.ordinal());

                convertBytesToStatusMap(learningBuf, getRecordsFor(STATUS.LEARNING));
                convertBytesToStatusMap(learnedBuf, getRecordsFor(STATUS.LEARNED));
                convertBytesToStatusMap(repeatedBuf, getRecordsFor(STATUS.REPEATED));
                convertBytesToStatusMap(addedBuf, getRecordsFor(STATUS.ADDED));

                byte [] rightAnswersBuf = cursor.getBlob(FIELDS.RIGHT_ANSWERS.ordinal());
                byte [] wrongAnswersBuf = cursor.getBlob(FIELDS.WRONG_ANSWERS.ordinal());
                byte [] rightAnswersRepeatBuf = cursor.getBlob(FIELDS.RIGHT_ANSWERS_REPEAT.ordinal());
                byte [] wrongAnswersRepeatBuf = cursor.getBlob(FIELDS.WRONG_ANSWERS_REPEAT.ordinal());

                convertBytesToMap(rightAnswersBuf, getAnswer(ANSWERS_TYPE.RIGHT));
                convertBytesToMap(wrongAnswersBuf, getAnswer(ANSWERS_TYPE.WRONG));
                convertBytesToMap(rightAnswersRepeatBuf, getAnswer(ANSWERS_TYPE.RIGHT_REPEAT));
                convertBytesToMap(wrongAnswersRepeatBuf, getAnswer(ANSWERS_TYPE.WRONG_REPEAT));

                byte [] elapsedLearningTimeBuf = cursor.getBlob(FIELDS.ELAPSED_LEARNING_TIME.ordinal());
                byte [] elapsedRepeatingTimeBuf = cursor.getBlob(FIELDS.ELAPSED_REPEATING_TIME.ordinal());
                byte [] elapsedGeneralTimeBuf = cursor.getBlob(FIELDS.ELAPSED_GENERAL_TIME.ordinal());

                convertBytesToMap(elapsedLearningTimeBuf, getElapsedTime(TIME_TYPE.LEARNING));
                convertBytesToMap(elapsedRepeatingTimeBuf, getElapsedTime(TIME_TYPE.REPEATING));
                convertBytesToMap(elapsedGeneralTimeBuf, getElapsedTime(TIME_TYPE.TOTAL));
            }
            data.addUserStatistic(this);
            cursor.close();
        }
    }

    @Override
    public void save() {
        // Every map is rewritten on each call. A first save inserts the row and takes the returned
        // row id; SQLiteDatabase.insert returns -1 on failure, which leaves id at -1 so a later
        // save tries to insert again.
        if (isValidData()) {
            ContentValues cv = new ContentValues();
            cv.put(FIELDS.DATE.toString(), Long.valueOf(date));
            cv.put(FIELDS.LEARNING_RECORDS.toString(), convertListToByteArray(getRecordsFor(STATUS.LEARNING)));
            cv.put(FIELDS.LEARNED_RECORDS.toString(), convertListToByteArray(getRecordsFor(STATUS.LEARNED)));
            cv.put(FIELDS.REPEATED_RECORDS.toString(), convertListToByteArray(getRecordsFor(STATUS.REPEATED)));
            cv.put(FIELDS.ADDED_RECORDS.toString(), convertListToByteArray(getRecordsFor(STATUS.ADDED)));
            cv.put(FIELDS.RIGHT_ANSWERS.toString(), convertListToByteArray(getAnswer(ANSWERS_TYPE.RIGHT)));
            cv.put(FIELDS.WRONG_ANSWERS.toString(), convertListToByteArray(getAnswer(ANSWERS_TYPE.WRONG)));
            cv.put(FIELDS.RIGHT_ANSWERS_REPEAT.toString(), convertListToByteArray(getAnswer(ANSWERS_TYPE.RIGHT_REPEAT)));
            cv.put(FIELDS.WRONG_ANSWERS_REPEAT.toString(), convertListToByteArray(getAnswer(ANSWERS_TYPE.WRONG_REPEAT)));
            cv.put(FIELDS.ELAPSED_LEARNING_TIME.toString(), convertListToByteArray(getElapsedTime(TIME_TYPE.LEARNING)));
            // This reads the same maps as getElapsedTime would, since the constructor fills every
            // TIME_TYPE.
            cv.put(FIELDS.ELAPSED_REPEATING_TIME.toString(), convertListToByteArray(mElapsedTimers.get(TIME_TYPE.REPEATING)));
            cv.put(FIELDS.ELAPSED_GENERAL_TIME.toString(), convertListToByteArray(mElapsedTimers.get(TIME_TYPE.TOTAL)));

            if (id == -1) {
                id = (int) db.insert("user_statistic", null, cv);
            } else {
                db.update("user_statistic", cv, String.format("%s = ?", State.FIELDS.ID), new String [] {String.valueOf(id)});
            }
        }
    }

    /**
     * Overwrites the count stored for the pair's key; with a null pair nothing is written.
     */
    protected void setAnswer(ANSWERS_TYPE answerType, int answer, ILanguagePair languagePair) {
        Map<Integer, Integer> map = mAnswers.get(answerType);
        if (languagePair != null)
            map.put(calculateLangKey(languagePair), answer);
    }

    @Override
    public void setAnswer(boolean result, ILanguagePair languagePair) {
        int answers = getAnswer(ANSWERS_TYPE.RIGHT, languagePair);
        int wrongAnswers = getAnswer(ANSWERS_TYPE.WRONG, languagePair);
        setAnswer(ANSWERS_TYPE.RIGHT, answers + (result ? 1 : 0), languagePair);
        setAnswer(ANSWERS_TYPE.WRONG, wrongAnswers + (!result ? 1 : 0), languagePair);
        save();
    }

    @Override
    public void setAnswerRepeat(boolean result, ILanguagePair languagePair) {
        int answers = getAnswer(ANSWERS_TYPE.RIGHT_REPEAT, languagePair);
        int wrongAnswers = getAnswer(ANSWERS_TYPE.WRONG_REPEAT, languagePair);
        setAnswer(ANSWERS_TYPE.RIGHT_REPEAT, answers + (result ? 1 : 0), languagePair);
        setAnswer(ANSWERS_TYPE.WRONG_REPEAT, wrongAnswers + (!result ? 1 : 0), languagePair);
        save();
    }

    @Override
    public void setDateInMillis(long date) {
        this.date = date;
    }

    /**
     * With a null pair only TOTAL is stored, under TOTAL_TIME_KEY; LEARNING or REPEATING with a
     * null pair is dropped.
     */
    protected void setElapsedTime(TIME_TYPE timeType, long timeInMillis, ILanguagePair languagePair) {
        Map<Integer, Long> map = mElapsedTimers.get(timeType);
        if (languagePair != null)
            map.put(calculateLangKey(languagePair), timeInMillis);
        else
            if (timeType.equals(TIME_TYPE.TOTAL))
                map.put(TOTAL_TIME_KEY, timeInMillis);
    }

    @Override
    public void setRecordState(IRecord record, STATUS status, ILanguagePair languagePair) {
        if (record != null && languagePair != null) {
            Map<Integer, List<Integer>> map = mStatuses.get(status);
            int key = calculateLangKey(languagePair);
            List<Integer> list = map.get(key);
            if (list == null) {
                map.put(key, new ArrayList<>());
                list = map.get(key);
            }

            if (!list.contains(record.getId()))
                list.add(record.getId());

            save();
        }
    }

    @Override
    public void startCountingTime(TIME_TYPE timeType, ILanguagePair languagePair) {
        startCountingTimeType = timeType;
        startCountingTimeLanguagePair = languagePair;
        startCountingTime = Helper.getCurrentDate().getTime();
    }

    @Override
    public void stopCountingTime() {
        if (startCountingTime != null) {
            long currentTime = Helper.getCurrentDate().getTime();
            long elapsedTime = currentTime - startCountingTime;
            if (elapsedTime > 0) {
                Long value = getElapsedTime(startCountingTimeType, startCountingTimeLanguagePair) + elapsedTime;
                setElapsedTime(startCountingTimeType, value, startCountingTimeLanguagePair);
                save();
            }
            // Resets the timer state even when nothing was added, so a second stop does nothing.
            startCountingTime = null;
            startCountingTimeType = null;
            startCountingTimeLanguagePair = null;
        }
    }

}
