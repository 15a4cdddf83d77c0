/*
 * Holds one row of the games table in memory and moves it to and from SQLite through the db handle
 * inherited from DataBaseHolder. load() fills the fields from the row whose id matches this.id and
 * derives the game type from that id. save() inserts when id is -1 and updates otherwise, writing
 * name, abbr, order, status and real_game. Status 1 means enabled, and the boolean setter keeps
 * real_game at 0 or 1. Both load() and save() do nothing unless isValid() is true.
 */
package com.syladex.fc.statistic.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.syladex.fc.base.sqlite.impl.DataBaseHolder;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGame;

public class Game  extends DataBaseHolder implements IGame {
    /**
     * Column names of the games table. load() reads columns by ordinal, so this declaration order
     * has to match the table's column order, with ID first.
     */
    public enum FIELDS {
        ID("id"),
        NAME("name"),
        ABBR("abbr"),
        /**
         * order is an SQL keyword, so the column name is quoted to be usable inside statements.
         */
        ORDER("'order'"),
        STATUS("status"),
        REAL_GAME("real_game");

        private String name;

        private FIELDS(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    public static final String TABLE_NAME = "games";
    /**
     * Never written by save(). load() sets it from the row id through GameType.getTypeById, and
     * setType can replace it.
     */
    private GameType _type = GameType.NONE;
    private String name = null;
    private String abbr = null;
    private int order = 0;
    private int status = 0;
    private int real_game = 0;

    @Override
    public void addAbbr(String abbr) {
        this.abbr = abbr;
    }

    @Override
    public void addName(String name) {
        this.name = name;
    }

    @Override
    public void copy(IGame dist) {
        if ((this == dist) || (dist == null))
            return;
        if (getClass() != dist.getClass())
            return;

        this.order = dist.getOrder();
        this.status = dist.getStatus();
    }

    @Override
    @Deprecated
    public void delete() {
        if (isValid() && this.id > -1) {
            db.delete("games", FIELDS.ID.toString() + " = ?",
                    new String[]{String.valueOf(id)});
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        Game other = (Game) obj;
        // Equality compares id, order and status only, so editing name, abbr or real_game does not
        // change it.
        return (this.id == other.id) && (this.order == other.order) && (this.status == other.status);
    }

    @Override
    public String getAbbr() {
        return this.abbr;
    }

    @Override
    public boolean getEnabled() {
        return this.status == 1;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    @Override
    public boolean getRealGame() {
        return this.real_game != 0;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public GameType getType() {
        return this._type;
    }

    @Override
    public int hashCode() {
        return this._type != null ? this._type.hashCode() : 0;
    }

    @Override
    public void load() {
        if (isValid()) {
            String quaryString = "Select * from games where " +
                    FIELDS.ID.toString() + " = " + Integer.valueOf(this.id).toString();

            Cursor cursor = db.rawQuery(quaryString, null);

            // If no row has this id, the cursor is empty and every field keeps its previous value,
            // including _type.
            if (cursor.moveToFirst()) {
                this.name = cursor.getString(FIELDS.NAME.ordinal());
                this.abbr = cursor.getString(FIELDS.ABBR.ordinal());
                this.order = cursor.getInt(FIELDS.ORDER.ordinal());
                this.status = cursor.getInt(FIELDS.STATUS.ordinal());
                this.real_game = cursor.getInt(FIELDS.REAL_GAME.ordinal());

                this._type = GameType.getTypeById(this.id);
            }
            cursor.close();
        }
    }

    @Override
    public void save() {
        if (isValid()) {
            ContentValues cv = new ContentValues();
            cv.put(FIELDS.NAME.toString(), this.name);
            cv.put(FIELDS.ABBR.toString(), this.abbr);
            cv.put(FIELDS.ORDER.toString(), this.order);
            cv.put(FIELDS.STATUS.toString(), this.status);
            cv.put(FIELDS.REAL_GAME.toString(), this.real_game);

            // -1 marks a game not yet in the table. insert returns the new row id, or -1 if the
            // insert fails, so a failed insert leaves the game still treated as new.
            if (this.id == -1) {
                this.id = (int) db.insert("games", null, cv);
            } else {
                db.update("games", cv, FIELDS.ID.toString() + " = ?",
                        new String[]{String.valueOf(this.id)});
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled maps to status 1, the only value getEnabled accepts. setStatus can store other
        // values, which then read as disabled.
        this.status = !enabled ? 0 : 1;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void setRealGame(boolean realGame) {
        this.real_game = !realGame ? 0 : 1;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setType(GameType type) {
        this._type = type;
    }

    @Override
    public String toString() {
        return "Game: _type=" + this._type + ", name=" + this.name + ", abbr=" + this.abbr + ", order=" + this.order + ", status=" + this.status + ", realGame=" + this.real_game;
    }

}
