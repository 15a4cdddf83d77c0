/*
 * Keeps the per-game enable/order records and three app settings (random word choice, window size
 * and last backup date) and persists them in SQLite. load() first rebuilds the game map from the
 * games table, creating one Game per id through StatisticFactory, then reads the settings table as
 * name/value text rows. save() writes every game back and then upserts the settings. Each settings
 * setter saves all settings at once, while setGameEnabled saves just the affected game. The game
 * map is keyed by game id, but getGame takes a position in that map.
 */
package com.syladex.fc.statistic.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import com.syladex.fc.base.sqlite.impl.DataBaseHolder;
import com.syladex.fc.statistic.sqlite.GameIdOrderComparator;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGame;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.StatisticFactory;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class GameOption extends DataBaseHolder implements IGameOption {
    /**
     * Columns of the settings table, read from cursors by these ordinals, so ID, name and value
     * must be its first three columns in that order. loadGames also reads the games id through
     * ID's ordinal 0.
     */
    public enum FIELDS {
        ID("id"),
        NAME("param_name"),
        VALUE("param_value");

        private String name;

        private FIELDS(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    public enum SETTINGS {
        RANDOM_WORDS("random_words"),
        WINDOW_SIZE("window_size"),
        LAST_BACKUP_DATE("last_backup_date");

        private String name;

        private SETTINGS(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }

        public static String getSettingKey(SETTINGS setting) {
            return setting.name;
        }

        /**
         * Case-insensitive lookup by stored key. It returns null for an unknown key, and
         * loadSettings skips such rows.
         */
        public static SETTINGS findByName(String name) {
            for (SETTINGS setting : SETTINGS.values()) {
                if (setting.name.equalsIgnoreCase(name)) {
                    return setting;
                }
            }
            return null;
        }
    }

    public static final String TABLE_NAME = "settings";
    /**
     * Games keyed by their id. SparseArray keeps keys ascending, so index-based access runs in
     * increasing id order.
     */
    private SparseArray<IGame> _games = new SparseArray();

    /**
     * Defaults that stay in effect when loadSettings finds no row for the setting.
     */
    private boolean _randomWords = true;
    private int _windowSize = 5;
    private Date _lastBackupDate = null;

    @Override
    @Deprecated
    public void delete() {
    }

    @Override
    public int getActualGameSize() {
        int result = 0;

        for (int i = 0; i < this._games.size(); ++i) {
            result += (this._games.valueAt(i).getEnabled() ? 1 : 0);
        }
        return result;
    }

    @Override
    public Set<IGame> getActualGames() {
        // A new set on every call, holding only enabled games, ordered and deduplicated by
        // GameIdOrderComparator. Callers such as getNextGame may modify it without touching
        // _games.
        Set<IGame> games = new TreeSet(new GameIdOrderComparator());
        SparseArray<IGame> sparseArray = this._games;

        for (int i = 0; i < sparseArray.size(); ++i) {
            if (sparseArray.valueAt(i).getEnabled()) {
                games.add(sparseArray.valueAt(i));
            }
        }

        return games;
    }

    @Override
    public IGame getGame(int index) {
        // index is a position from 0 to getGameSize()-1, not a game id; getGameById takes ids.
        return this._games.valueAt(index);
    }

    @Override
    public IGame getGameById(int id) {
        return this._games.get(id);
    }

    @Override
    public IGame getGameByType(GameType type) {
        // Linear scan that returns the first game, in ascending id order, whose type matches, or
        // null.
        for (int i = 0; i < this._games.size(); ++i) {
            IGame game = this._games.valueAt(i);
            if (game.getType() == type) {
                return game;
            }
        }

        return null;
    }

    @Override
    public int getGameSize() {
        return this._games.size();
    }

    @Override
    public Date getLastBackupDate() {
        return this._lastBackupDate;
    }

    @Override
    public IGame getNextGame(SparseArray<IGame> usedIds) {
        Set<IGame> games = getActualGames();
        SparseArray<IGame> gameArray = this._games;

        // Removes from the enabled set every game already used. Membership is decided by the set's
        // comparator.
        for (int i = 0; i < usedIds.size(); ++i) {
            if (games.contains(usedIds.valueAt(i))) {
                games.remove(usedIds.valueAt(i));
            }
        }

        // When all enabled games have been used, the game stored under LAST's id is returned, or
        // null if the map has none.
        if (games.size() == 0) {
            return gameArray.get(GameType.LAST.getId());
        }

        // Returns the first remaining game in comparator order, looked up again in the map so the
        // stored instance is returned.
        for (IGame game : games) {
            return gameArray.get(game.getId());
        }

        return null;
    }

    @Override
    public boolean getRandomWords() {
        return _randomWords;
    }

    @Override
    public int getWindowSize() {
        return _windowSize;
    }

    @Override
    public void load() {
        // When isValid() is false nothing is read, and games and settings keep their current
        // contents.
        if (isValid()) {
            loadGames();

            loadSettings();
        }
    }

    private void loadGames() {
        try {
            String quaryString = "select * from "
                    + Game.TABLE_NAME + " sort order by " + Game.FIELDS.ORDER.toString();

            Cursor cursor = db.rawQuery(quaryString, null);
            try {
                // The map is cleared first, so games no longer in the table disappear. The null
                // check below then only skips an id repeated within this same result.
                this._games.clear();
                if (cursor.moveToFirst()) {
                    do {
                        FIELDS field = FIELDS.ID;

                        IGame game = getGameById(cursor.getInt(field.ordinal()));
                        if (game == null) {
                            game = StatisticFactory.getFactory().createGame();

                            // The new game is bound to this holder and its id before load(), so it
                            // queries its own row.
                            game.set(this, cursor.getInt(field.ordinal()));
                            game.load();
                            this._games.put(game.getId(), game);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException("GameOption::loadGames", e);
            throw e;
        }
    }

    private void loadSettings() {
        try {
            String quaryString = "select * from "
                    + TABLE_NAME;

            Cursor cursor = db.rawQuery(quaryString, null);
            try {
                // Only the backup date is reset. A missing row therefore means no backup, which
                // matches saveSettings deleting that row for a null date. Window size and random
                // words keep their values when their rows are absent.
                this._lastBackupDate = null;
                if (cursor.moveToFirst()) {
                    do {
                        String field = cursor.getString(FIELDS.NAME.ordinal());
                        if ((field != null) && (field.length() > 0)) {
                            SETTINGS setting = SETTINGS.findByName(field);
                            if (setting != null) {
                                switch (setting) {
                                    case WINDOW_SIZE: {
                                        // A non-numeric value throws NumberFormatException. The
                                        // catch below logs and rethrows it, which ends the load
                                        // without reading the remaining rows.
                                        this._windowSize = Integer.parseInt(cursor.getString(FIELDS.VALUE.ordinal()));
                                        break;
                                    }
                                    case RANDOM_WORDS: {
                                        // parseBoolean returns true only for "true" in any letter
                                        // case, so any other stored text turns the option off.
                                        this._randomWords = Boolean.parseBoolean(cursor.getString(FIELDS.VALUE.ordinal()));
                                        break;
                                    }
                                    case LAST_BACKUP_DATE: {
                                        // The value is stored as epoch milliseconds in text form,
                                        // as written by saveSettings.
                                        this._lastBackupDate = new Date(Long.parseLong(cursor.getString(FIELDS.VALUE.ordinal())));
                                        break;
                                    }
                                }
                            }
                        }

                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException("GameOption::loadSettings", e);
            throw e;
        }
    }

    @Override
    public void save() {
        // Each game writes its own row first, then the three settings are written.
        saveGameSettings();
        saveSettings();
    }

    private void saveGameSettings() {
        for (int i = 0; i < this._games.size(); ++i) {
            this._games.valueAt(i).save();
        }
    }

    private void saveSetting(String name, String value) {
        try {
            ContentValues cv = new ContentValues();
            FIELDS nm = FIELDS.NAME;
            cv.put(nm.toString(), name);
            cv.put(FIELDS.VALUE.toString(), value);

            // Upsert by name: the first row found with this name is updated through its id. When
            // none exists, id stays -1 and a new row is inserted.
            String whereString = "Select * from " +
                    TABLE_NAME + " where " + nm.toString() + " = ?";

            Cursor cursor = DataBaseHolder.db.rawQuery(whereString, new String[]{name});
            try {
                int id = -1;

                if (cursor.moveToFirst()) {

                    FIELDS field = FIELDS.ID;

                    id = cursor.getInt(field.ordinal());

                }
                if (id == -1) {
                    DataBaseHolder.db.insert(TABLE_NAME, null, cv);
                } else {
                    DataBaseHolder.db.update(TABLE_NAME, cv, FIELDS.ID.toString() + " = ?",
                            new String[]{String.valueOf(id)});
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException("GameOption::loadSettings", e);
            throw e;
        }
    }

    private void saveSettings() {
        saveSetting(SETTINGS.getSettingKey(SETTINGS.RANDOM_WORDS), String.valueOf(this._randomWords));
        saveSetting(SETTINGS.getSettingKey(SETTINGS.WINDOW_SIZE), String.valueOf(this._windowSize));
        // A null date deletes the row instead of storing text, so loadSettings reads it back as
        // null.
        if (this._lastBackupDate != null) {
            saveSetting(SETTINGS.getSettingKey(SETTINGS.LAST_BACKUP_DATE), String.valueOf(this._lastBackupDate.getTime()));
        } else {
            deleteSetting(SETTINGS.getSettingKey(SETTINGS.LAST_BACKUP_DATE));
        }
    }

    private void deleteSetting(String name) {
        DataBaseHolder.db.delete(TABLE_NAME, FIELDS.NAME.toString() + " = ?", new String[]{name});
    }

    @Override
    public void setGameEnabled(GameType type, boolean enabled) {
        // An unknown type is ignored. Otherwise only this game's row is written, not the settings.
        IGame game = getGameByType(type);
        if (game != null) {
            game.setEnabled(enabled);
            game.save();
        }
    }

    @Override
    public void setLastBackupDate(Date date) {
        if (date != null) {
            TimeZone timeZone = AppUtilsKt.UTC_ZONE;
            // The Date is copied, so later changes to the caller's object do not alter the stored
            // value.
            this._lastBackupDate = new Date(date.getTime());
        } else {
            this._lastBackupDate = null;
        }
        saveSettings();
    }

    @Override
    public void setRandomWords(boolean randomWords) {
        this._randomWords = randomWords;
        // Every setter rewrites all three settings, not only the one that changed.
        saveSettings();
    }

    @Override
    public void setWindowSize(int windowSize) {
        this._windowSize = windowSize;
        saveSettings();
    }

}
