package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syladex.fc.base.sqlite.ObjectAction;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.impl.Box;
import com.syladex.fc.statistic.sqlite.impl.BoxAction;
import com.syladex.fc.statistic.sqlite.impl.Game;
import com.syladex.fc.statistic.sqlite.impl.GameOption;
import com.syladex.fc.statistic.sqlite.impl.State;
import com.syladex.fc.userstatistic.sqlite.UserStatisticItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Open helper of the working database. Each table's columns are its entity's FIELDS constants in
 * order, because the entities read "select *" rows by ordinal. The games and boxes rows, which the
 * code only loads, are seeded here.
 */
public class SqliteHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "workdb.s3db";
    private static final int DATABASE_VERSION = 16;

    private static final Set<String> TEXT_COLUMNS = new HashSet<>(Arrays.asList(
            "first_lang_name", "second_lang_name", "author", "place", "link", "comment", "uuid",
            "word", "transc", "sample", "gender", "'types'", "games", "checked_by", "name", "abbr",
            "group_name", "param_name", "param_value", "device_id", "type", "action_type"));
    private static final Set<String> BLOB_COLUMNS = new HashSet<>(Arrays.asList(
            "'values'", "learning_records", "learned_records", "repeated_records", "added_records",
            "right_answers", "wrong_answers", "right_answers_repeat", "wrong_answers_repeat",
            "elapsed_learning_time", "elapsed_repeating_time", "elapsed_general_time"));

    /**
     * Leitner boxes by order: 0 holds new words, 1 to 7 wait the given number of days, 100 holds
     * learned words.
     */
    private static final int[] BOX_ORDERS = {0, 1, 2, 3, 4, 5, 6, 7, 100};
    private static final int[] BOX_DAYS = {0, 1, 2, 3, 7, 14, 30, 90, 0};
    private static final int[] BOX_PROGRESS = {0, 12, 25, 37, 50, 62, 75, 87, 100};

    private int oldVersion = DATABASE_VERSION;
    private boolean needUpdate = false;

    public SqliteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        updateSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.oldVersion = oldVersion;
        this.needUpdate = true;
        updateSchema(db);
    }

    /**
     * The version the file had before this open upgraded it.
     */
    public int getOldVersion() {
        return oldVersion;
    }

    /**
     * True once an older file was upgraded, so its rows still need the data steps of that version.
     */
    public boolean needUpdate() {
        return needUpdate;
    }

    /**
     * Creates missing tables and columns, then seeds games and boxes when they are empty.
     */
    private void updateSchema(SQLiteDatabase db) {
        createTable(db, EntireDataBase.TABLE_NAME, EntireDataBase.FIELDS.values());
        createTable(db, Record.TABLE_NAME, Record.FIELDS.values());
        createTable(db, Word.TABLE_NAME, Word.FIELDS.values());
        createTable(db, LxMedia.TABLE_NAME, LxMedia.FIELDS.values());
        createTable(db, State.TABLE_NAME, State.FIELDS.values());
        createTable(db, Game.TABLE_NAME, Game.FIELDS.values());
        createTable(db, Box.TABLE_NAME, Box.FIELDS.values());
        createTable(db, GameOption.TABLE_NAME, GameOption.FIELDS.values());
        createTable(db, UserStatisticItem.TABLE_NAME, UserStatisticItem.FIELDS.values());
        createTable(db, ObjectAction.TABLE_NAME, ObjectAction.FIELDS.values());
        if (DatabaseUtils.queryNumEntries(db, Game.TABLE_NAME) == 0) {
            seedGames(db);
        }
        if (DatabaseUtils.queryNumEntries(db, Box.TABLE_NAME) == 0) {
            seedBoxes(db);
        }
    }

    private static String columnDefinition(String column) {
        if (column.equals("id")) {
            return column + " INTEGER PRIMARY KEY AUTOINCREMENT";
        } else if (column.equals("parent_id")) {
            // Top-level categories are saved without a parent id and load as parent -1.
            return column + " INTEGER DEFAULT -1";
        } else if (TEXT_COLUMNS.contains(column)) {
            return column + " TEXT";
        } else if (BLOB_COLUMNS.contains(column)) {
            return column + " BLOB";
        }
        return column + " INTEGER";
    }

    private static void createTable(SQLiteDatabase db, String table, Enum<?>[] fields) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
        for (int i = 0; i < fields.length; ++i) {
            sql.append(i > 0 ? ", " : "").append(columnDefinition(fields[i].toString()));
        }
        db.execSQL(sql.append(")").toString());

        // A file from an older version may lack columns added since; they are appended.
        List<String> columns;
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            columns = Arrays.asList(cursor.getColumnNames());
        }
        for (Enum<?> field : fields) {
            String column = field.toString();
            if (!columns.contains(column.replace("'", ""))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDefinition(column));
            }
        }
    }

    /**
     * One row per GameType, with the GameType id as row id. NONE and LAST only mark the start and
     * the end of a word's games; the five real games are enabled in their learning order.
     */
    private static void seedGames(SQLiteDatabase db) {
        for (GameType type : GameType.values()) {
            boolean real = type != GameType.NONE && type != GameType.LAST;
            ContentValues cv = new ContentValues();
            cv.put(Game.FIELDS.ID.toString(), type.getId());
            cv.put(Game.FIELDS.NAME.toString(), type.name().toLowerCase());
            cv.put(Game.FIELDS.ABBR.toString(), type.name().substring(0, 2));
            cv.put(Game.FIELDS.ORDER.toString(), type.getId());
            cv.put(Game.FIELDS.STATUS.toString(), real ? 1 : 0);
            cv.put(Game.FIELDS.REAL_GAME.toString(), real ? 1 : 0);
            db.insert(Game.TABLE_NAME, null, cv);
        }
    }

    /**
     * The Leitner boxes of group 0, in order.
     */
    private static void seedBoxes(SQLiteDatabase db) {
        for (int i = 0; i < BOX_ORDERS.length; ++i) {
            ContentValues cv = new ContentValues();
            cv.put(Box.FIELDS.ORDER.toString(), BOX_ORDERS[i]);
            cv.put(Box.FIELDS.GROUP_ID.toString(), 0);
            cv.put(Box.FIELDS.GROUP_NAME.toString(), "leitner");
            cv.put(Box.FIELDS.NAME.toString(), "box " + BOX_ORDERS[i]);
            cv.put(Box.FIELDS.USER_NAME.toString(), 0);
            cv.put(Box.FIELDS.UUID.toString(), UUID.randomUUID().toString());
            cv.put(Box.FIELDS.TIME_DIFF.toString(), TimeUnit.DAYS.toMillis(BOX_DAYS[i]));
            cv.put(Box.FIELDS.PROGRESS.toString(), BOX_PROGRESS[i]);
            cv.put(Box.FIELDS.ACTION.toString(), BoxAction.MOVE_INTO_BOX_1.getValue());
            cv.put(Box.FIELDS.CREATION_DATE.toString(), Box.creationDataInMillisForBoxes);
            cv.put(Box.FIELDS.LAST_UPDATE_DATE.toString(), Box.creationDataInMillisForBoxes);
            db.insert(Box.TABLE_NAME, null, cv);
        }
    }
}
