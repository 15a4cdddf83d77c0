/*
 * Keeps one learning record in the "statistics" table. The record holds the games passed so far,
 * keyed by game id, attempt and success counters, the box it sits in, an extra status and a set of
 * "checked by" marks. It is filled either by load(), which queries its own row, or by
 * directLoad(), which reads from a joined cursor the caller positions. Mutators change counters,
 * box or games and usually call getParent().update(1, id). save() then writes the whole row,
 * inserting or updating by id. Games are persisted as comma-separated ids, and checked-by marks as
 * "key=value" pairs.
 */
package com.syladex.fc.statistic.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.ObjectActionType;
import com.syladex.fc.base.sqlite.impl.DataBaseHolder;
import com.syladex.fc.base.sqlite.impl.Word;
import com.syladex.fc.statistic.sqlite.GameIdOrderComparator;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IGame;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.StatisticFactory;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class State extends DataBaseHolder implements IState {
    /**
     * Column names of the statistics table. load() reads columns by each constant's ordinal, so
     * this order must match the table's column order; reordering constants shifts every read in
     * load().
     */
    public enum FIELDS {
        ID("id"),
        LAST_UPDATE_DATE("last_update_date"),
        GAMES("games"),
        ATTEMPTS("attempts"),
        SUCCESS_TIMES("success_times"),
        EXTRA_STATE("extra_status"),
        UUID("uuid"),
        CHECKED_BY("checked_by"),
        BOX_NUMBER("box_number"),
        CREATION_DATE("creation_date");

        private String name;

        FIELDS(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Column indexes of the statistic fields in a joined cursor, placed directly after the word's
     * columns. The first index is Word.DIRECT_FIELDS.CREATION_DATE.getId() plus the count of
     * Word.DIRECT_FIELDS constants plus 1, and each later constant adds 1. For example, were that
     * id 9 and Word to have 10 constants, these columns would run from 20 to 28. There is no id
     * column here, so directLoad() never reads the row id from the cursor.
     */
    public enum DIRECT_FIELDS {
        LAST_UPDATE_DATE("stat_last_update_date", Word.DIRECT_FIELDS.CREATION_DATE.getId() + Word.DIRECT_FIELDS.values().length + 1),
        GAMES("stat_games", LAST_UPDATE_DATE.id + 1),
        ATTEMPTS("stat_attempts", GAMES.id + 1),
        SUCCESS_TIMES("stat_success_times", ATTEMPTS.id + 1),
        EXTRA_STATE("extra_status", SUCCESS_TIMES.id + 1),
        UUID("state_uuid", EXTRA_STATE.id + 1),
        CHECKED_BY("checked_by", UUID.id + 1),
        BOX_NUMBER("box_number", CHECKED_BY.id + 1),
        CREATION_DATE("creation_date", BOX_NUMBER.id + 1);

        private String name;
        private Integer id;

        DIRECT_FIELDS(String name, Integer id) {
            this.name = name;
            this.id = id;
        }

        public Integer getId() {
            return id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static public final String TABLE_NAME = "statistics";

    /**
     * Reference time for repeat intervals in shouldRepeat() and diffInMillisForNextRepeating();
     * counter and box updates reset it to now.
     */
    private Date lastUpdateDate;
    private Date creationDate;
    /**
     * Passed games keyed by game id. SparseArray keeps keys sorted ascending, so the last entry is
     * the highest game reached.
     */
    private SparseArray<IGame> games;
    private int attempts;
    private int success_times;

    private IBox mBox;
    private ExtraStatus mExtraStatus;
    /**
     * A key's presence alone means "checked" for getCheckedBy(); the string value is only carried
     * through save and load.
     */
    private Map<IState.CheckedBy, String> mCheckedBy;


    /**
     * Starts with an epoch last-update date, no games and zero counters. mBox stays null until
     * load, resetBox() or save() assigns the zero box.
     */
    public State() {
        lastUpdateDate = AppUtilsKt.getEpochDate();
        creationDate = AppUtilsKt.currentDate();
        games = new SparseArray<>();
        attempts = 0;
        success_times = 0;
        mBox = null;
        mExtraStatus = ExtraStatus.NORMAL;
        mCheckedBy = new HashMap<>();
    }

    /**
     * Returns null when gameOption is null or when any entry fails to parse, so callers never see
     * a partly filled array. A null or empty result input still yields an empty array.
     */
    public static SparseArray<IGame> parseStateGamesString(String stateGames, IGameOption gameOption) {
        if (null != gameOption) {
            SparseArray<IGame> games = new SparseArray<>();

            if (parseStateGamesString(games, stateGames, gameOption)) {
                return games;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Joins each stored game's own id in key order, e.g. keys 0, 2, 5 give "0,2,5". A null or
     * empty array gives null rather than "", so save() stores NULL in the games column, which
     * parsing turns back into an empty array.
     */
    public static String convertStateGamesIntoString(SparseArray<IGame> games) {
        String stringGames = null;

        if (null != games && 0 < games.size()) {
            StringBuilder str = new StringBuilder();

            for (int i = 0; i < games.size(); ++i) {
                str.append(games.valueAt(i).getId());

                if (i < (games.size() - 1)) {
                    str.append(",");
                }
            }

            stringGames = str.toString();
        }

        return stringGames;
    }

    /**
     * Clears games first, then fills it from comma-separated ids; a null stateGames, which save()
     * stores for empty games, leaves games empty.
     * Negative ids are skipped, and a repeated id keeps its last game. Any non-numeric entry,
     * including the single entry that an empty string yields, stops parsing and returns false,
     * leaving the entries parsed so far. Example: "0,3,-1" stores keys 0 and 3.
     */
    public static boolean parseStateGamesString(SparseArray<IGame> games, String stateGames, IGameOption gameOption) {
        // With a null array or null gameOption, nothing is cleared and false is returned.
        if ((null != games) && (null != gameOption)) {
            games.clear();
            String[] gameIds = (null == stateGames) ? new String[0] : stateGames.split(",");

            for (String gameId : gameIds) {
                int id = 0;

                try {
                    id = Integer.parseInt(gameId);
                } catch (NumberFormatException e) {
                    Logger.error("parseStateGamesString", e);
                    return false;
                }

                if (id > -1) {
                    IGame game = gameOption.getGameById(id);
                    games.put(id, game);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Counts stored games that the game option marks as real, looking each key up again through
     * the option. If any stored game has type LAST, the state counts as complete and the option's
     * full actual game size is returned instead. For example, 2 real games out of 4 give 2, while
     * any set containing LAST gives 4. This is what lets setLearned() and the final setResult()
     * step reach HAVE_LEARNED. Every stored key is expected to resolve to a game through the
     * option.
     */
    private int getGamesSize() {
        IGameOption gameOption = getEntireDataBase().getGameOption();
        int numberOfRealGames = 0;
        boolean hasLatestGame = false;

        for (int i = 0; i < games.size(); ++i) {
            int key = games.keyAt(i);
            IGame game = gameOption.getGameById(key);

            if (game.getRealGame()) {
                ++numberOfRealGames;
            }

            if (game.getType().equals(GameType.LAST)) {
                hasLatestGame = true;
            }
        }

        if (hasLatestGame) {
            return gameOption.getActualGameSize();
        } else {
            return numberOfRealGames;
        }
    }

    /**
     * Replaces all marks. The input is split on commas and then on "=", and only pieces with
     * exactly two parts are kept. For example, "1=1,3=1" yields two entries, while "5" or "1=a=b"
     * are skipped. Each key goes through Integer.valueOf, which throws NumberFormatException on a
     * non-numeric key, and this method does not catch it. A null or empty string leaves no marks.
     */
    private void readCheckedByFromString(String checkedBy) {
        mCheckedBy.clear();

        if (null != checkedBy && !checkedBy.isEmpty()) {
            final String delimiterParamsPair = ",";
            final String delimiterParam = "=";
            String[] params = checkedBy.split(delimiterParamsPair);

            if (params.length > 0) {
                for (String paramPair : params) {
                    String[] paramValues = paramPair.split(delimiterParam);

                    if (paramValues.length == 2) {
                        CheckedBy checkedByKey = CheckedBy.getCheckedBy(Integer.valueOf(paramValues[0]));
                        mCheckedBy.put(checkedByKey, paramValues[1]);
                    }
                }
            }
        }
    }

    /**
     * Inverse of readCheckedByFromString(). Entries follow HashMap iteration order, so the
     * string's pair order is not fixed, and an empty map gives "" rather than null.
     */
    private String saveCheckedByToString() {
        StringBuilder result = new StringBuilder();

        for (Map.Entry<CheckedBy, String> param : mCheckedBy.entrySet()) {
            if (result.length() > 0) {
                result.append(",");
            }

            result.append(String.format("%d=%s", param.getKey().getId(), param.getValue()));
        }

        return result.toString();
    }

    @Override
    public void clearCheckedBy() {
        mCheckedBy.clear();
    }

    /**
     * Checks the stored game objects themselves, not lookups through the game option.
     */
    @Override
    public boolean containGame(GameType gameType) {
        for (int i = 0; i < games.size(); ++i) {
            int key = games.keyAt(i);
            IGame game = games.get(key);

            if (game.getType().equals(gameType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs only for a row that has an id, and records a DELETE action after removing it. The
     * in-memory fields, including id, are left unchanged.
     */
    @Override
    public void delete() {
        if (isValid() && id > -1) {
            db.delete(TABLE_NAME, FIELDS.ID.toString() + " = ?", new String[]{String.valueOf(id)});
            IObjectActionLogger statLogger = getObjectActionLogger();

            if (null != statLogger) {
                statLogger.add(ObjectActionType.DELETE, this);
            }
        }
    }

    /**
     * Returns null unless isRepeatable(). Otherwise the result is the box interval plus
     * lastUpdateDate minus date, and a negative value means the repeat is overdue. For example, a
     * one-day interval (86,400,000 ms) with the last update at 10:00 and date at 09:00 the next
     * day gives 3,600,000 ms.
     */
    @Override
    public Long diffInMillisForNextRepeating(Date date) {
        Long diff = null;

        if (isRepeatable()) {
            long dbDate = date.getTime();
            long lastUpdate = lastUpdateDate.getTime();
            diff = mBox.getDiffInMillis() + lastUpdate - dbDate;
        }

        return diff;
    }

    /**
     * Reads the same values as load(), but from a cursor the caller owns, positions and closes,
     * using DIRECT_FIELDS indexes instead of ordinals. additionalField is not used. Games must be
     * parsed before the box is resolved, because the -1 box fallback asks getGameStatus(), which
     * reads games.
     */
    @Override
    public void directLoad(Cursor cursor, Object additionalField) {
        if (isValid()) {
            long uLD = cursor.getLong(DIRECT_FIELDS.LAST_UPDATE_DATE.getId());
            lastUpdateDate = new Date(uLD);
            games.clear();
            String stateGames = cursor.getString(DIRECT_FIELDS.GAMES.getId());
            IGameOption gameOption = getEntireDataBase().getGameOption();
            parseStateGamesString(games, stateGames, gameOption);
            attempts = cursor.getInt(DIRECT_FIELDS.ATTEMPTS.getId());
            success_times = cursor.getInt(DIRECT_FIELDS.SUCCESS_TIMES.getId());
            mExtraStatus = ExtraStatus.NORMAL;
            mExtraStatus = ExtraStatus.getStatus(cursor.getInt(DIRECT_FIELDS.EXTRA_STATE.getId()));
            mUuid = null;
            boolean createUuid = false;
            String stringUuid = cursor.getString(DIRECT_FIELDS.UUID.getId());
            boolean saveState = false;

            // A row without a uuid gets a fresh one, which is written back after all fields are
            // read.
            if (TextUtils.isEmpty(stringUuid)) {
                createUuid = true;
                mUuid = AppUtilsKt.randomUuid();
            } else {
                mUuid = AppUtilsKt.stringToUuid(stringUuid);
            }

            if (!cursor.isNull(DIRECT_FIELDS.CHECKED_BY.getId())) {
                readCheckedByFromString(cursor.getString(DIRECT_FIELDS.CHECKED_BY.getId()));
            }

            if (!cursor.isNull(DIRECT_FIELDS.BOX_NUMBER.getId())) {
                int boxNumber = cursor.getInt(DIRECT_FIELDS.BOX_NUMBER.getId());

                // A stored box number of -1 means no box was assigned. The learned box is chosen
                // when the games already show HAVE_LEARNED, otherwise the zero box, and the row is
                // re-saved so it holds a real box id. A NULL column, by contrast, gets the zero
                // box without saving.
                if (-1 == boxNumber) {
                    if (getGameStatus().equals(State.GameStatus.HAVE_LEARNED)) {
                        boxNumber = getEntireDataBase().getBoxes().getLearnedBox().getId();
                    } else {
                        boxNumber = getEntireDataBase().getBoxes().getZeroBox().getId();
                    }

                    saveState = true;
                }

                mBox = getEntireDataBase().getBoxes().getById(boxNumber);
            } else {
                mBox = getEntireDataBase().getBoxes().getZeroBox();
            }

            // A missing creation date becomes now; it reaches the row only if a later save() runs.
            if (!cursor.isNull(DIRECT_FIELDS.CREATION_DATE.getId())) {
                long creationDate = cursor.getLong(DIRECT_FIELDS.CREATION_DATE.getId());
                this.creationDate = new Date(creationDate);
            } else {
                this.creationDate = AppUtilsKt.currentDate();
            }

            // Writes the newly generated uuid to the row through updateUuid(), matched by the id
            // column.
            if (createUuid) {
                updateUuid(TABLE_NAME, FIELDS.ID.toString(), FIELDS.UUID.toString());
            }

            // save() rewrites the whole row, including the resolved box number.
            if (saveState) {
                save();
            }
        }
    }

    /**
     * Same real-game count as getGamesSize(), but without the LAST shortcut, so a learned state
     * reports only the real games it actually holds.
     */
    public int getActualGameSize() {
        IGameOption gameOption = getEntireDataBase().getGameOption();
        int actualGamesSize = 0;

        for (int i = 0; i < games.size(); i++) {
            int key = games.keyAt(i);
            IGame game = gameOption.getGameById(key);

            if (game.getRealGame()) {
                actualGamesSize++;
            }
        }

        return actualGamesSize;
    }

    /**
     * The set is ordered by GameIdOrderComparator, so contains() on it decides membership by that
     * comparator rather than by equals(). updateProgressAfterChangingActualGames() relies on this
     * when it checks game-option lookups against it.
     */
    public Set<IGame> getActualGames() {
        IGameOption gameOption = getEntireDataBase().getGameOption();
        Set<IGame> actualGames = new TreeSet<>(new GameIdOrderComparator());

        for (int i = 0; i < games.size(); i++) {
            int key = games.keyAt(i);
            IGame game = gameOption.getGameById(key);

            if (game.getRealGame()) {
                actualGames.add(game);
            }
        }

        return actualGames;
    }

    @Override
    public int getAttempts() {
        return attempts;
    }

    @Override
    public IBox getBox() {
        return mBox;
    }

    /**
     * Ignores the stored value; setCheckedBy() always stores "1".
     */
    @Override
    public boolean getCheckedBy(IState.CheckedBy aboutSubject) {
        return mCheckedBy.containsKey(aboutSubject);
    }

    @Override
    public String getCheckedByString() {
        return saveCheckedByToString();
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    @Override
    public ExtraStatus getExtraStatus() {
        return mExtraStatus;
    }

    /**
     * Returns the highest-keyed stored game. When none is stored, a fresh factory game is returned
     * but not added, so repeated calls on an empty state give new objects.
     */
    @Override
    public IGame getGame() {
        IGame game;

        if (0 < games.size()) {
            game = games.valueAt(games.size() - 1);
        } else {
            game = StatisticFactory.getFactory().createGame();
        }

        return game;
    }

    /**
     * Ratio of getGamesSize() to the option's actual game size, capped at 1. For example, 2 of 4
     * gives 0.5, and any state holding LAST gives 1. When the option size is 0, the float division
     * yields infinity, which is capped to 1, or NaN if getGamesSize() is also 0.
     */
    @Override
    public float getGameLearningProgress() {
        IEntireDataBase entireDataBase = getEntireDataBase();

        if (null != entireDataBase) {
            float gamesNumber = entireDataBase.getGameOption().getActualGameSize();
            float result = (getGamesSize() / gamesNumber);

            if (result > 1) {
                result = 1;
            }

            return result;
        }

        return 0;
    }

    /**
     * With a maximum of 4: no counted games gives NOT_LEARNED, 2 gives IS_LEARNING, and 4, or any
     * set containing LAST, gives HAVE_LEARNED. Needs the entire database to be set.
     */
    @Override
    public State.GameStatus getGameStatus() {
        IEntireDataBase entireDataBase = getEntireDataBase();
        int gamesCount = getGamesSize();
        int maxGamesCount = entireDataBase.getGameOption().getActualGameSize();

        if (gamesCount == 0) {
            return GameStatus.NOT_LEARNED;
        } else if (gamesCount >= maxGamesCount) {
            return GameStatus.HAVE_LEARNED;
        } else {
            return GameStatus.IS_LEARNING;
        }
    }

    @Override
    public String getGameString() {
        return convertStateGamesIntoString(games);
    }

    /**
     * The box decides first. In the zero box, the game status separates new words from game
     * learning; the learned box means HAVE_LEARNED; any other box means LEITNER_LEARNING. mBox
     * must be non-null here.
     */
    @Override
    public GeneralStatus getGeneralStatus() {
        IEntireDataBase entityDataBase = getEntireDataBase();
        GeneralStatus status = GeneralStatus.NEW_WORDS;

        if (getBox().isZeroBox()) {
            if (getGameStatus().equals(GameStatus.NOT_LEARNED)) {
                status = GeneralStatus.NEW_WORDS;
            } else {
                status = GeneralStatus.GAME_LEARNING;
            }
        } else if (getBox().isLearnedBox()) {
            status = GeneralStatus.HAVE_LEARNED;
        } else {
            status = GeneralStatus.LEITNER_LEARNING;
        }

        return status;
    }

    @Override
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    /**
     * The box progress is read as a percentage, e.g. 40 becomes 0.4. The result is 0 without a
     * database or box.
     */
    @Override
    public float getProgress() {
        float result = 0;

        if (null != getEntireDataBase()) {
            if (null != mBox) {
                result = (float) mBox.getProgress() / 100;
            }
        }

        return result;
    }

    /**
     * Share of successful attempts, e.g. 3 of 4 gives 0.75. Zero attempts return 0 instead of
     * dividing 0 by 0.
     */
    @Override
    public float getQuality() {
        if (attempts == 0) {
            return 0;
        } else {
            return (float) success_times / attempts;
        }
    }

    @Override
    public int getSuccessTimes() {
        return success_times;
    }

    /**
     * Any extra status other than NORMAL hides the learned state.
     */
    @Override
    public boolean isLearned() {
        if (mExtraStatus == ExtraStatus.NORMAL) {
            if (mBox != null && mBox.isLearnedBox()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same box test shouldRepeat() applies before it checks elapsed time.
     */
    @Override
    public boolean isRepeatable() {
        if (mExtraStatus == ExtraStatus.NORMAL) {
            if (mBox != null && !mBox.isZeroBox() && !mBox.isLearnedBox()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Queries the row by id with a null projection, so all columns come back in table order, and
     * each one is read by its FIELDS ordinal. If no row matches, every field keeps its current
     * value. The cursor is closed before updateUuid() and save() run, so those writes happen only
     * after reading is finished.
     */
    @Override
    public void load() {
        if (isValid()) {
            String[] args = {Integer.valueOf(id).toString()};
            Cursor cursor = db.query(TABLE_NAME, null, "id = ?", args, null, null, null);
            boolean saveState = false;
            boolean createUuid = false;

            if (cursor.moveToFirst()) {

                long uLD = cursor.getLong(FIELDS.LAST_UPDATE_DATE.ordinal());
                lastUpdateDate = new Date(uLD);
                games.clear();
                String stateGames = cursor.getString(FIELDS.GAMES.ordinal());
                IGameOption gameOption = getEntireDataBase().getGameOption();
                parseStateGamesString(games, stateGames, gameOption);
                attempts = cursor.getInt(FIELDS.ATTEMPTS.ordinal());
                success_times = cursor.getInt(FIELDS.SUCCESS_TIMES.ordinal());
                mExtraStatus = ExtraStatus.NORMAL;
                mExtraStatus = ExtraStatus.getStatus(cursor.getInt(FIELDS.EXTRA_STATE.ordinal()));
                mUuid = null;
                String stringUuid = cursor.getString(FIELDS.UUID.ordinal());

                if (TextUtils.isEmpty(stringUuid)) {
                    createUuid = true;
                    mUuid = AppUtilsKt.randomUuid();
                } else {
                    mUuid = AppUtilsKt.stringToUuid(stringUuid);
                }

                if (!cursor.isNull(FIELDS.CHECKED_BY.ordinal())) {
                    readCheckedByFromString(cursor.getString(FIELDS.CHECKED_BY.ordinal()));
                }

                if (!cursor.isNull(FIELDS.BOX_NUMBER.ordinal())) {
                    int boxNumber = cursor.getInt(FIELDS.BOX_NUMBER.ordinal());

                    if (-1 == boxNumber) {
                        if (getGameStatus().equals(GameStatus.HAVE_LEARNED)) {
                            boxNumber = getEntireDataBase().getBoxes().getLearnedBox().getId();
                        } else {
                            boxNumber = getEntireDataBase().getBoxes().getZeroBox().getId();
                        }

                        saveState = true;
                    }

                    mBox = getEntireDataBase().getBoxes().getById(boxNumber);
                } else {
                    mBox = getEntireDataBase().getBoxes().getZeroBox();
                }

                if (!cursor.isNull(FIELDS.CREATION_DATE.ordinal())) {
                    long creationDate = cursor.getLong(FIELDS.CREATION_DATE.ordinal());
                    this.creationDate = new Date(creationDate);
                } else {
                    this.creationDate = AppUtilsKt.currentDate();
                }
            }

            cursor.close();

            if (createUuid) {
                updateUuid(TABLE_NAME, FIELDS.ID.toString(), FIELDS.UUID.toString());
            }

            if (saveState) {
                save();
            }
        }
    }

    /**
     * Zeroes the counters, reduces games to NONE, moves to the zero box and clears all marks.
     * Nothing is saved here; reset(boolean) adds the parent notification and the changed-index
     * mark.
     */
    @Override
    public void reset() {
        attempts = 0;
        success_times = 0;
        resetOnlyProgress();
        resetBox();
        clearCheckedBy();
    }

    @Override
    public void resetBox() {
        mBox = getEntireDataBase().getBoxes().getZeroBox();
    }

    /**
     * The timestamp is set even when the data is invalid. Keeping only the NONE game makes
     * getGame() return NONE, so setResult() starts the game chain again from the beginning.
     */
    @Override
    public void resetOnlyProgress() {
        lastUpdateDate = AppUtilsKt.currentDate();

        if (isValidData()) {
            games.clear();
            games.append(GameType.NONE.getId(), getEntireDataBase().getGameOption().getGameById(GameType.NONE.getId()));

            if (getParent() != null) {
                getParent().update(1, id);
            }
        }
    }


    @Override
    public void save() {
        save(false);
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
     * Unlike the plain setters, this notifies the parent and marks the fields as changed.
     */
    @Override
    public void setBox(IBox box) {
        mBox = box;

        if (getParent() != null) {
            getParent().update(1, id);
        }

        setChangedIndex(ChangedIndexType.FIELDS);
    }

    /**
     * Each call counts one attempt, counts a success on a right answer, and stamps now. For
     * example, attempts 3 and successes 2 become 4 and 3 after a right answer. A right answer
     * moves to the next box. A wrong answer follows the current box's action: back to the zero
     * box, reset to the first learning box, or one box back. mBox must be non-null.
     */
    @Override
    public void setBoxResult(boolean isAnswerRight) {
        attempts++;
        success_times += (isAnswerRight) ? 1 : 0;
        lastUpdateDate = AppUtilsKt.currentDate();

        if (isAnswerRight) {
            mBox = mBox.getBoxes().nextBox(mBox);
        } else {
            switch (mBox.getBoxAction()) {
                case MAKE_NEW_WORD: {
                    mBox = mBox.getBoxes().getZeroBox();
                }
                break;
                case MOVE_INTO_BOX_1: {
                    mBox = mBox.getBoxes().resetBox(mBox);
                }
                break;
                case MOVE_INTO_PREV_BOX: {
                    // The first learning box and the zero box have no previous box to step back
                    // to, so the state stays where it is.
                    if (!mBox.isFirstLearningBox() && !mBox.isZeroBox()) {
                        mBox = mBox.getBoxes().prevBox(mBox);
                    }
                }
                break;
                default:
                    break;
            }
        }

        if (getParent() != null) {
            getParent().update(1, id);
        }

        setChangedIndex(ChangedIndexType.FIELDS);
    }

    @Override
    public void setCheckedBy(CheckedBy aboutSubject) {
        mCheckedBy.put(aboutSubject, "1");
    }

    /**
     * Replaces every existing mark with those parsed from the string.
     */
    @Override
    public void setCheckedByString(String checkedBy) {
        readCheckedByFromString(checkedBy);
    }

    @Override
    public void setCreationDate(Date date) {
        this.creationDate = date;
    }

    /**
     * Any status other than NORMAL makes isLearned(), isRepeatable(), shouldLearn() and
     * shouldRepeat() all return false.
     */
    @Override
    public void setExtraStatus(ExtraStatus extraStatus) {
        mExtraStatus = extraStatus;

        if (getParent() != null) {
            getParent().update(1, id);
        }
    }

    /**
     * Copies the entries, which still reference the same game objects, into this state's own
     * array. A null argument only clears it.
     */
    public void setGames(SparseArray<IGame> games) {
        this.games.clear();

        if (null != games) {
            if (null == this.games) {
                this.games = new SparseArray<>();
            }

            for (int i = 0; i < games.size(); ++i) {
                this.games.append(games.keyAt(i), games.valueAt(i));
            }
        }
    }

    @Override
    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Marks every game as passed. It adds NONE, then each type the option lists as actual in
     * GameType.values() order, then LAST, so getGamesSize() returns the full size and the status
     * becomes HAVE_LEARNED. It also counts one successful attempt. The box is left unchanged.
     */
    @Override
    public void setLearned() {
        lastUpdateDate = AppUtilsKt.currentDate();

        if (isValidData()) {
            games.clear();
            ++attempts;
            ++success_times;
            IGameOption gameOption = getEntireDataBase().getGameOption();
            Set<IGame> actualGames = gameOption.getActualGames();
            EnumSet<GameType> existingGames = EnumSet.noneOf(GameType.class);

            for (IGame game : actualGames) {
                existingGames.add(game.getType());
            }

            games.append(GameType.NONE.getId(), gameOption.getGameById(GameType.NONE.getId()));

            for (GameType type : GameType.values()) {
                if (existingGames.contains(type)) {
                    games.append(type.getId(), gameOption.getGameById(type.getId()));
                }
            }

            games.append(GameType.LAST.getId(), gameOption.getGameById(GameType.LAST.getId()));

            if (getParent() != null) {
                getParent().update(1, id);
            }
        }
    }

    /**
     * Acts only when the played game ranks above the highest stored game and that stored game is
     * not LAST. For example, with a stored highest id of 1, a game of id 2 counts, while id 1
     * again is ignored. A failure only counts the attempt. A success adds the option's next game,
     * then asks for the next one again, and adds it only if it is LAST, so passing the final real
     * game completes the chain in one call.
     */
    @Override
    public void setResult(boolean isSuccess, GameType gameType) {
        if (getGame().getType().getId() < gameType.getId()) {
            if (getGame().getType() != GameType.LAST) {
                attempts++;
                success_times += (isSuccess) ? 1 : 0;
                lastUpdateDate = AppUtilsKt.currentDate();

                if (isSuccess) {
                    IId game = getEntireDataBase().getGameOption().getNextGame(games);

                    if (null != game) {
                        games.put(game.getId(), (IGame) game);
                    }

                    IGame lastGame = getEntireDataBase().getGameOption().getNextGame(games);

                    if ((null != lastGame) && (lastGame.getType() == GameType.LAST)) {
                        games.put(lastGame.getId(), lastGame);
                    }
                }

                getParent().update(1, id);
            }
        }
    }

    public void setSuccessTimes(int times) {
        success_times = times;
    }

    /**
     * The date is not used; only the extra status and the zero box matter.
     */
    @Override
    public boolean shouldLearn(Date date) {
        if (mExtraStatus == ExtraStatus.NORMAL) {
            if (mBox != null && mBox.isZeroBox()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Time since the last update must be non-negative and at least the box interval. For example,
     * with a one-day interval, an update 48 hours earlier returns true, and an update later than
     * date returns false.
     */
    @Override
    public boolean shouldRepeat(Date date) {
        if (mExtraStatus == ExtraStatus.NORMAL) {
            if (mBox != null && !mBox.isZeroBox() && !mBox.isLearnedBox()) {
                long todayDate = date.getTime();
                long lastUpdate = lastUpdateDate.getTime();
                long diffInMillis = todayDate - lastUpdate;

                if (diffInMillis >= 0 && diffInMillis >= mBox.getDiffInMillis()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "progress:" + String.valueOf(getProgress()) + " quality:" + String.valueOf(getQuality());
    }

    /**
     * Walks game types from the one after NONE up to LAST, comparing the real games this state
     * holds with the option's current actual games. A game that was switched off is removed from
     * games. When a game is newly switched on and LAST is not stored, every consecutive stored
     * game after it is removed and the walk stops, so the later games must be passed again. A
     * state holding LAST keeps its games, and a state with no real games is left untouched.
     */
    @Override
    public void updateProgressAfterChangingActualGames() {
        IEntireDataBase entireDataBase = getEntireDataBase();

        if (null != entireDataBase) {
            IGameOption gameOption = entireDataBase.getGameOption();
            float gamesNumber = getActualGameSize();

            if (0 != gamesNumber) {
                Set<IGame> actualGames = gameOption.getActualGames();
                Set<IGame> previousActualGames = getActualGames();
                GameType gameType = GameType.getNextGame(GameType.NONE);

                while (gameType != GameType.LAST) {
                    boolean previousIsActual = previousActualGames.contains(gameOption.getGameByType(gameType));
                    boolean currentIsActual = actualGames.contains(gameOption.getGameByType(gameType));

                    if (previousIsActual == false && true == currentIsActual) {
                        if (gameType.getId() >= 0 && -1 == games.indexOfKey(GameType.LAST.getId())) {
                            // a newly enabled game drops the progress of all games after it
                            gameType = GameType.getNextGame(gameType);

                            // Stops at NONE or at the first type this state does not hold.
                            while (!gameType.equals(GameType.NONE) && games.indexOfKey(gameType.getId()) >= 0) {
                                games.remove(gameType.getId());
                                gameType = GameType.getNextGame(gameType);
                            }

                            break;
                        }
                    } else if (true == previousIsActual && currentIsActual == false) {
                        games.remove(gameType.getId());
                    }

                    gameType = GameType.getNextGame(gameType);
                }
            }
        }
    }

    /**
     * Counts an answer and stamps now without touching the box or games.
     */
    @Override
    public void updateQuality(boolean isSuccess) {
        attempts++;
        success_times += (isSuccess) ? 1 : 0;
        lastUpdateDate = AppUtilsKt.currentDate();

        if (getParent() != null) {
            getParent().update(1, id);
        }

        setChangedIndex(ChangedIndexType.FIELDS);
    }

    @Override
    public void clearCheckedBy(CheckedBy aboutSubject) {
        mCheckedBy.remove(aboutSubject);
    }

    /**
     * Works only on a State argument. Any other implementation, or null, throws inside the try,
     * and the method logs and returns false, possibly after some fields were already copied. The
     * creation date gets a new Date, while the last-update date, box and game objects are shared
     * references. id and uuid are not copied.
     */
    @Override
    public boolean copy(IState sampleObj) {
        try {
            State state = (State) sampleObj;
            creationDate = new Date(state.creationDate.getTime());
            lastUpdateDate = state.lastUpdateDate;
            attempts = state.attempts;
            success_times = state.success_times;
            mExtraStatus = state.mExtraStatus;
            mBox = state.mBox;
            games.clear();

            for (int i = 0; i < state.games.size(); i++) {
                int key = state.games.keyAt(i);
                games.append(key, state.games.valueAt(i));
            }

            mCheckedBy.clear();

            for (Map.Entry<CheckedBy, String> entry : ((State) sampleObj).mCheckedBy.entrySet()) {
                mCheckedBy.put(entry.getKey(), entry.getValue());
            }

            return true;
        } catch (Exception e) {
            Logger.error("IState::copy", e);
        }

        return false;
    }

    /**
     * Compares dates, counters, extra status, box (through equals) and games position by position,
     * by key and type. Checked-by marks and uuid are ignored. The argument is cast to State, so
     * another IState implementation throws ClassCastException.
     */
    @Override
    public boolean isEqual(IState other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        State otherState = (State) other;

        if (creationDate.getTime() != other.getCreationDate().getTime()) {return false;}

        if (lastUpdateDate.getTime() != other.getLastUpdateDate().getTime()) {return false;}

        if (attempts != other.getAttempts()) {return false;}

        if (success_times != other.getSuccessTimes()) {return false;}

        if (mExtraStatus != other.getExtraStatus()) {return false;}

        if (games.size() != otherState.games.size()) {return false;}

        if (!mBox.equals(otherState.mBox)) {return false;}

        for (int i = 0; i < games.size(); ++i) {
            if (games.keyAt(i) != otherState.games.keyAt(i)) {return false;}

            if (games.valueAt(i).getType() != otherState.games.valueAt(i).getType()) {return false;}
        }

        return true;
    }

    /**
     * Before writing, a missing uuid, box or creation date is filled in on this object itself, so
     * the row always holds them. A negative id means insert, and id takes the insert's result,
     * which is -1 on failure. With an id, the row is updated when it exists and ignoreIdUniqueness
     * is false; otherwise a new row is inserted with that explicit id.
     */
    @Override
    public void save(boolean ignoreIdUniqueness) {
        if (isValidData()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FIELDS.LAST_UPDATE_DATE.toString(), lastUpdateDate.getTime());
            contentValues.put(FIELDS.SUCCESS_TIMES.toString(), String.valueOf(success_times));
            contentValues.put(FIELDS.ATTEMPTS.toString(), String.valueOf(attempts));
            contentValues.put(FIELDS.EXTRA_STATE.toString(), mExtraStatus.getId());
            String stateGames = convertStateGamesIntoString(games);
            contentValues.put(FIELDS.GAMES.toString(), stateGames);
            if (null == mUuid) {
                mUuid = AppUtilsKt.randomUuid();
            }
            contentValues.put(FIELDS.UUID.toString(), AppUtilsKt.uuidToString(mUuid));
            contentValues.put(FIELDS.CHECKED_BY.toString(), saveCheckedByToString());

            if (null == mBox) {
                mBox = getEntireDataBase().getBoxes().getZeroBox();
            }
            if (null != mBox) {
                contentValues.put(FIELDS.BOX_NUMBER.toString(), mBox.getId());
            }

            if (null == creationDate) {
                creationDate = AppUtilsKt.currentDate();
            }
            if (null != creationDate) {
                contentValues.put(FIELDS.CREATION_DATE.toString(), creationDate.getTime());
            }

            if (id < 0) {
                id = (int) db.insert(TABLE_NAME, null, contentValues);
            } else {
                if ((ignoreIdUniqueness == false) && isIdExist(TABLE_NAME, FIELDS.ID.toString(), id)) {
                    db.update(TABLE_NAME, contentValues, FIELDS.ID.toString() + " = ?", new String[]{String.valueOf(id)});
                } else {
                    contentValues.put(FIELDS.ID.toString(), id);
                    id = (int) db.insert(TABLE_NAME, null, contentValues);
                }
            }
        }
    }

    @Override
    public IState clone(Class<IState> stateClass) {
        return clone(stateClass, false);
    }

    /**
     * Builds a detached State with new date objects, its own games array holding the same game
     * objects, and copied marks. If copying games or marks throws, the clone keeps an empty games
     * array. The uuid is carried over only when copyUuid is true; otherwise save() later gives the
     * clone a fresh one.
     */
    @Override
    public IState clone(Class<IState> stateClass, boolean copyUuid) {
        State state = new State();
        state.lastUpdateDate = new Date(lastUpdateDate.getTime());
        state.creationDate = new Date(creationDate.getTime());

        try {
            state.games.clear();

            for (int i = 0; i < games.size(); i++) {
                int key = games.keyAt(i);
                state.games.append(key, games.valueAt(i));
            }

            for (Map.Entry<CheckedBy, String> entry : mCheckedBy.entrySet()) {
                state.mCheckedBy.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Logger.error("IState::clone", e);
            state.games = new SparseArray<>();
        }

        state.attempts = attempts;
        state.success_times = success_times;
        state.mExtraStatus = mExtraStatus;
        state.mBox = mBox;

        if (copyUuid) {
            UUID uuid = mUuid;
            if (null != uuid) {
                state.mUuid = AppUtilsKt.copyUuid(uuid);
            }
        }

        return state;
    }

    /**
     * Unlike reset(), this always marks the fields as changed, and it notifies the parent only
     * when forceUpdateEntity is true.
     */
    @Override
    public void reset(boolean forceUpdateEntity) {
        reset();

        if (forceUpdateEntity) {
            if (getParent() != null) {
                getParent().update(1, id);
            }
        }

        setChangedIndex(ChangedIndexType.FIELDS);
    }
}
