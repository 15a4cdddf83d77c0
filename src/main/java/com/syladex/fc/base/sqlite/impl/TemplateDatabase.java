/*
 * Reads a bundled template SQLite database of word categories and turns it into IBase objects that
 * pair two languages. The constructor opens a readable handle through the ClickHandler superclass,
 * and the loaders query that shared handle. load() must run first: for each language listed in
 * database_lang, it builds a map from database id to top-level base with its subcategories, using
 * the description and name tables. loadBases() then reloads the media blobs, fills both languages'
 * bases with records from the word table, and merges bases with the same id into combined bases
 * whose FIRST side is the lower language id.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.ITemplateDatabase;
import com.syladex.fc.base.sqlite.IWord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;

import app.util2.AppUtilsKt;

import sqlite.ClickHandler;

public class TemplateDatabase extends ClickHandler implements ITemplateDatabase {
    private static final String DATABASE_NAME = "template_db.s3db";
    /**
     * Passed to the superclass as the schema version and kept in db_version until getDbVersion
     * reads the value stored in database_info.
     */
    private static final int DATABASE_VERSION = 16;

    private static final String TABLE_LANGUAGES = "database_lang";
    private static final String TABLE_DATABASE_INFO = "database_info";
    private static final String TABLE_DATABASE_NAME = "database_name";
    private static final String TABLE_DATABASE_DESCRIPTION = "database_description";


    /**
     * Columns of database_lang in table order; loaders read cursors by ordinal() after select *,
     * so constants must stay in the table's column order, while toString gives the stored column
     * text.
     */
    public enum LANGUAGES_FIELDS {
        ID("id"),
        LANG_ID("'lang_id'");

        private String name;

        LANGUAGES_FIELDS(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    };


    /**
     * Columns of database_description in table order, read by ordinal() in loadDatabase; a
     * PARENT_ID below zero marks a top-level category.
     */
    public enum DATABASE_DESCRIPTION_FIELDS {
        ID("id"),
        PARENT_ID("parent_id"),
        CREATION_DATE("'creation_date'"),
        AUTHOR("author"),
        PLACE("place"),
        COMMENT("comment"),
        LINK("link");

        private String name;

        DATABASE_DESCRIPTION_FIELDS(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    };

    /**
     * Columns of database_name, which holds one display name per database id and language id.
     */
    public enum DATABASE_NAME_FIELDS {
        ID("id"),
        DATABASE_ID("database_id"),
        LANG_ID("lang_id"),
        NAME("name");

        private String name;

        DATABASE_NAME_FIELDS(String name) {
            this.name = name;
        }

        /**
         * Used when building SQL text, where the column name is needed rather than its position.
         */
        public static String getColumnName(DATABASE_NAME_FIELDS field) {
            return field.name;
        }

        @Override
        public String toString() {
            return name;
        }

    };

    /**
     * Columns of database_info; only DB_VERSION of the first row is read.
     */
    public enum LANGUAGES_DATABASE_INFO {
        ID("id"),
        DB_VERSION("'db_version'");

        private String name;

        LANGUAGES_DATABASE_INFO(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    };



    /**
     * Columns of database_data, the link table: each row ties a word id to a category id, and
     * loadCategoryWords selects word ids through it.
     */
    public enum DATABASE_DATA_FIELDS {
        ID("id"),
        DATABASE_ID("database_id"),
        WORD_ID("word_id");

        private String name;

        DATABASE_DATA_FIELDS(String name) {
            this.name = name;
        }

        public static String getColumnName(DATABASE_DATA_FIELDS field) {
            return field.name;
        }

        @Override
        public String toString() {
            return name;
        }

    };

    /**
     * Columns of database_word in table order; MEDIA_ID refers to an id in database_media, and
     * GENDER holds the text passed to Gender.parseInto.
     */
    public enum DATABASE_WORD_FIELDS {
        ID("id"),
        LANG_ID("lang_id"),
        MEDIA_ID("media_id"),
        WORD("word"),
        TRANSC("transc"),
        SAMPLE("sample"),
        COMMENT("comment"),
        GENDER("gender");

        private String name;

        DATABASE_WORD_FIELDS(String name) {
            this.name = name;
        }

        public static String getColumnName(DATABASE_WORD_FIELDS field) {
            return field.name;
        }

        @Override
        public String toString() {
            return name;
        }

    };

    /**
     * Columns of database_media; only ID and the VALUES blob are read, TYPES is not.
     */
    public enum DATABASE_MEDIA_FIELDS {
        ID("id"),
        VALUES("values"),
        TYPES("types");

        private String name;

        DATABASE_MEDIA_FIELDS(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    };

    private static final String TABLE_DATABASE_DATA = "database_data";
    private static final String TABLE_DATABASE_MEDIA = "database_media";
    private static final String TABLE_DATABASE_WORD = "database_word";


    private boolean versionLoaded = false;
    private boolean languagesLoaded = false;
    /**
     * Set by load() after the first fill, so later load() calls keep the existing base trees
     * instead of querying again.
     */
    private boolean databaseLoaded = false;

    /**
     * Language id to LanguageType, from database_lang; loadBases rejects a pair unless both ids
     * are keys here.
     */
    private final SparseArray<LanguageType> databaseLanguages = new SparseArray<LanguageType>();
    /**
     * Media id to raw blob bytes; cleared and refilled by loadPictures, and read by
     * loadCategoryWords to attach pictures.
     */
    private final SparseArray<byte[]> media = new SparseArray<byte[]>();
    /**
     * Language id to a map of database id to top-level base; subcategories sit inside their parent
     * base, not as keys of the inner map.
     */
    private final SparseArray<SparseArray<IBase>> databases = new SparseArray<SparseArray<IBase>>();
    private int db_version = DATABASE_VERSION;
    /**
     * Shared handle for all queries; closeDatabase closes it and sets it to null.
     */
    private SQLiteDatabase _db = null;

    /**
     * Opens the database once here, after setForcedUpgrade(), so the loaders reuse the handle kept
     * in _db.
     */
    public TemplateDatabase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        databaseLoaded = languagesLoaded = versionLoaded = false;
        setForcedUpgrade();
        getDatabase();
    }

    /**
     * Pairs records by position: record i of src is cloned, combined with a clone of record i of
     * dst_1 and added to dst_2, so dst_1 needs a record at every index of src. For example, with
     * src holding three records, dst_2 gains three combined records, the second built from the
     * second record of each source. Both sides are cloned first, so combineWith works on copies
     * rather than on the records held by src and dst_1.
     */
    private void cloneRecords(final IBase src, final IBase dst_1, final IBase dst_2) {
        for(int i = 0; i < src.getRecordSize(); ++i) {
            Record record = (Record)src.getRecord(i).clone(IRecord.class);
            record.combineWith(dst_1.getRecord(i).clone(IRecord.class));
            dst_2.addRecord(record);
        }
    }

    /**
     * Setting _db to null lets getDatabase open a fresh handle if a loader runs after close().
     */
    private void closeDatabase() {
        SQLiteClosable closable = _db;
        if (closable != null) {
            closable.close();
        }
        _db = null;
    }

    /**
     * Gives every language from database_lang an empty id-to-base map; loadDatabase then looks
     * these maps up by lang_id, so each language named in database_name must also be listed in
     * database_lang.
     */
    private void createBases() {
        databases.clear();
        SparseArray<LanguageType> arr_languages = getListOfLanguages();
        for(int i = 0; i < arr_languages.size(); ++i) {
            int id = arr_languages.keyAt(i);
            SparseArray<IBase> bases = new SparseArray<IBase>();
            databases.put(id, bases);
        }
    }

    private SQLiteDatabase getDatabase() {
        if (_db == null) {
            _db = this.getReadableDatabase();
        } else if (_db.isOpen()){
            _db = this.getReadableDatabase();
        }

        return _db;
    }

    /**
     * Each description row yields one base per language it has a name for, with both indexes set
     * to that language and name. Rows with a negative parent_id become top-level entries of
     * databases; others are added as subcategories of the parent already stored for that language,
     * so a parent row must come before its children and only one level of nesting is kept. For
     * example, a row with id 5, parent_id 2 and names in two languages is attached under base 2 in
     * both languages, or dropped in a language where base 2 is absent.
     */
    private void loadDatabase() {
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery("select * from " + TABLE_DATABASE_DESCRIPTION, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(DATABASE_DESCRIPTION_FIELDS.ID.ordinal());
                TimeZone timeZone = AppUtilsKt.UTC_ZONE;
                long date_long = cursor.getLong(DATABASE_DESCRIPTION_FIELDS.CREATION_DATE.ordinal());
                // creation_date is stored as milliseconds since the epoch.
                Date creation_date = new Date(date_long);
                long parent_id = cursor.getLong(DATABASE_DESCRIPTION_FIELDS.PARENT_ID.ordinal());
                String author = cursor.getString(DATABASE_DESCRIPTION_FIELDS.AUTHOR.ordinal());
                String place = cursor.getString(DATABASE_DESCRIPTION_FIELDS.PLACE.ordinal());
                String comment = cursor.getString(DATABASE_DESCRIPTION_FIELDS.COMMENT.ordinal());
                String link = cursor.getString(DATABASE_DESCRIPTION_FIELDS.LINK.ordinal());

                SparseArray<String> names = loadDatabaseNames(id);
                for(int i = 0; i < names.size(); ++i) {
                    int lang_id = names.keyAt(i);
                    String name = names.get(lang_id);

                    // A new base is created per language, so one description row gives separate
                    // objects in each language's tree.
                    IBase base = Factory.getFactory().createBase();
                    base.setLanguage(IndexType.FIRST, LanguageType.fromId(lang_id));
                    base.setLanguage(IndexType.SECOND, LanguageType.fromId(lang_id));
                    base.setName(IndexType.FIRST, name);
                    base.setName(IndexType.SECOND, name);
                    base.setCreationDate(creation_date);
                    base.setAuthor(author);
                    base.setPlace(place);
                    base.setComment(comment);
                    base.setLink(link);
                    base.setId(id);

                    if (parent_id >= 0) {
                        IBase parent = databases.get(lang_id).get((int)parent_id);
                        if (parent != null) {
                            parent.addSubCategory(base);
                        }
                    } else {
                        databases.get(lang_id).append(id, base);
                    }
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * SparseArray.append replaces an existing key, so rereading the table leaves the same mapping
     * rather than duplicates.
     */
    private void loadDatabaseLanguages() {
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery("select * from " + TABLE_LANGUAGES, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(LANGUAGES_FIELDS.LANG_ID.ordinal());
                LanguageType lang = LanguageType.fromId(id);
                databaseLanguages.append(id, lang);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Reads db_version from the first database_info row; a query failure, such as a missing table,
     * is taken as version 1.
     */
    private int loadDbVersion() {
        SQLiteDatabase db = getDatabase();
        Integer result = null;

        try {
            Cursor cursor = db.rawQuery("select * from " + TABLE_DATABASE_INFO, null);
            if (cursor.moveToFirst()) {
                result = Integer.valueOf(cursor.getInt(LANGUAGES_DATABASE_INFO.DB_VERSION.ordinal())) ;
            }
            cursor.close();
        } catch (SQLiteException ex) {
            result = 1; // IF TABLE DOESN'T EXIST THEN VERSION == 1
        }
        return result;
    }

    @Override
    public void close() {
        closeDatabase();
    }

    /**
     * Reads the stored version through loadDbVersion while versionLoaded is false and keeps it in
     * db_version.
     */
    public int getDbVersion() {
        if (!versionLoaded) {
            db_version = loadDbVersion();
        }

        return db_version;
    }

    /**
     * Loads the language list when languagesLoaded is false; the returned SparseArray is the live
     * field, not a copy.
     */
    @Override
    public SparseArray<LanguageType> getListOfLanguages() {
        if (!languagesLoaded) {
            loadDatabaseLanguages();
        }
        return databaseLanguages;
    }

    /**
     * Builds the base trees once and returns true in every case; must run before loadBases, which
     * reads databases and the language list filled here.
     */
    @Override
    public boolean load() {
        if (!databaseLoaded) {
            createBases();
            loadDatabase();
            databaseLoaded = true;
        }

        return true;
    }

    /**
     * Returns null unless both language ids are listed; otherwise it returns one combined base per
     * top-level id of the lower-id language. The ids are ordered first, so (7, 3) and (3, 7) both
     * give FIRST = 3 and SECOND = 7. Words are reloaded for both sides on each call; metadata and
     * the FIRST name come from the lower-id base, and the SECOND name comes from the higher-id
     * base with the same id, which must exist.
     */
    @Override
    public List<IBase> loadBases(Integer first_language_id, Integer second_language_id) {
        List<IBase> result = null;
        if(databaseLanguages.get(first_language_id) != null && databaseLanguages.get(second_language_id) != null) {
            result = new ArrayList<IBase>();
            // Blobs must be in media before loadCategory runs, so that words can pick up their
            // pictures.
            loadPictures();
            Integer lt_lang_id = first_language_id < second_language_id ? first_language_id : second_language_id;
            Integer gt_lang_id = first_language_id < second_language_id ? second_language_id : first_language_id;

            SparseArray<IBase> lt_bases = databases.get(lt_lang_id.intValue());
            SparseArray<IBase> gt_bases = databases.get(gt_lang_id.intValue());
            for(int i = 0; i < lt_bases.size(); ++i) {
                int id = lt_bases.keyAt(i);
                IBase lt_base = lt_bases.get(id);
                IBase gt_base = gt_bases.get(id);

                IBase combine_base = Factory.getFactory().createBase();

                // loadCategoryWords clears records before filling, so repeated calls don't pile up
                // records in the stored bases.
                loadCategory(lt_base, lt_lang_id);
                loadCategory(gt_base, gt_lang_id);

                // Cloned so the combined base does not share the Date object of the loaded base.
                Date creationDate = (Date)lt_base.getCreationDate().clone();
                combine_base.setCreationDate(creationDate);
                combine_base.setLanguage(IndexType.FIRST, LanguageType.fromId(lt_lang_id));
                combine_base.setLanguage(IndexType.SECOND, LanguageType.fromId(gt_lang_id));

                combine_base.setAuthor(lt_base.getAuthor());
                combine_base.setComment(lt_base.getComment());
                combine_base.setLink(lt_base.getLink());
                combine_base.setPlace(lt_base.getPlace());
                combine_base.setName(IndexType.FIRST, lt_base.getName(IndexType.FIRST));
                combine_base.setName(IndexType.SECOND, gt_base.getName(IndexType.SECOND));

                // Subcategories are paired by list position, so the higher-id base needs at least
                // as many subcategories, in the same order.
                if(lt_base.getSubCategorySize() > 0) {
                    List<IBase> lt_subCategories = lt_base.getSubCategories();
                    List<IBase> gt_subCategories = gt_base.getSubCategories();

                    for(int j = 0; j < lt_base.getSubCategorySize(); ++j) {
                        IBase lt_sub_base = lt_subCategories.get(j);
                        IBase gt_sub_base = gt_subCategories.get(j);

                        IBase combine_sub_base = Factory.getFactory().createBase();

                        Date subCreationDate = (Date)lt_sub_base.getCreationDate().clone();
                        combine_sub_base.setCreationDate(subCreationDate);
                        combine_sub_base.setLanguage(IndexType.FIRST, LanguageType.fromId(lt_lang_id));
                        combine_sub_base.setLanguage(IndexType.SECOND, LanguageType.fromId(gt_lang_id));

                        combine_sub_base.setAuthor(lt_sub_base.getAuthor());
                        combine_sub_base.setComment(lt_sub_base.getComment());
                        combine_sub_base.setLink(lt_sub_base.getLink());
                        combine_sub_base.setPlace(lt_sub_base.getPlace());
                        combine_sub_base.setName(IndexType.FIRST, lt_sub_base.getName(IndexType.FIRST));
                        combine_sub_base.setName(IndexType.SECOND, gt_sub_base.getName(IndexType.SECOND));

                        cloneRecords(lt_sub_base, gt_sub_base, combine_sub_base);

                        combine_base.addSubCategory(combine_sub_base);
                    }
                }

                // Top-level records are merged after the subcategories, so the combined base holds
                // both its own records and its subcategories.
                cloneRecords(lt_base, gt_base, combine_base);
                result.add(combine_base);
            }
        }

        return result;
    }


    /**
     * Refreshes the words of the base and of its direct subcategories only; deeper levels are not
     * visited.
     */
    public void loadCategory(IBase base, Integer lang_id) {
        if(base.getSubCategorySize() > 0) {
            List<IBase> subCategories = base.getSubCategories();
            for(IBase subCategory : subCategories) {
                loadCategoryWords(subCategory, lang_id);
            }
        }
        loadCategoryWords(base, lang_id);
    }

    /**
     * Clears the base's records and rebuilds them from the words of lang_id linked to the base id
     * in database_data, one record per word row. Media ids are looked up in the media map, so
     * loadPictures must have run for pictures to appear; a negative id, or one with no loaded
     * blob, leaves the record without media. Every word, record and picture takes the base's
     * creation date as both its creation and update date.
     */
    public void loadCategoryWords(IBase base, Integer lang_id) {
        SQLiteDatabase db = getDatabase();
        base.clearRecord();
        // Values are numbers joined into the SQL text; for lang_id 3 and base id 12 the query
        // reads words with lang_id = 3 whose id is among the word_id values of database_data rows
        // with database_id = 12.
        String sqlRequest  = "select * from " + TABLE_DATABASE_WORD + " where " +
                DATABASE_WORD_FIELDS.getColumnName(DATABASE_WORD_FIELDS.LANG_ID) + " = " + lang_id +
                " and " + DATABASE_WORD_FIELDS.getColumnName(DATABASE_WORD_FIELDS.ID) + " in " +
                "( select " + DATABASE_DATA_FIELDS.getColumnName(DATABASE_DATA_FIELDS.WORD_ID) +
                " from " + TABLE_DATABASE_DATA +
                " where " + DATABASE_DATA_FIELDS.getColumnName(DATABASE_DATA_FIELDS.DATABASE_ID) +
                " = " + base.getId() + ")";
        Cursor cursor = db.rawQuery(sqlRequest, null);

        if (cursor.moveToFirst()) {
            do {
                IWord word = Factory.getFactory().createWord();
                IRecord record = Factory.getFactory().createRecord();
                String sWord = cursor.getString(DATABASE_WORD_FIELDS.WORD.ordinal());
                String sTransc = cursor.getString(DATABASE_WORD_FIELDS.TRANSC.ordinal());
                String sample = cursor.getString(DATABASE_WORD_FIELDS.SAMPLE.ordinal());
                String comment = cursor.getString(DATABASE_WORD_FIELDS.COMMENT.ordinal());
                String sGender = cursor.getString(DATABASE_WORD_FIELDS.GENDER.ordinal());
                int media_id = cursor.getInt(DATABASE_WORD_FIELDS.MEDIA_ID.ordinal());

                LxMedia pic = null;
                if(media_id >= 0 && media.get(media_id) != null) {
                    pic = (LxMedia) Factory.getFactory().createMedia();

                    pic.setCreationDate(base.getCreationDate());
                    pic.setLastUpdateDate(base.getCreationDate());
                    pic.setContentBuffer(media.get(media_id));
                }

                word.setWord(sWord);
                word.setTranscription(sTransc);
                word.setSample(sample);
                word.setComment(comment);

                word.setCreationDate(base.getCreationDate());
                word.setLastUpdateDate(base.getCreationDate());

                HashSet<Gender> genders = new HashSet<Gender>();
                Gender.parseInto(genders, sGender, false);
                word.setGenders(genders);

                // The same word goes on both indexes; cloneRecords later combines the record with
                // the matching record of the other language.
                record.setWord(IndexType.FIRST, word);
                record.setWord(IndexType.SECOND, word);

                record.setCreationDate(base.getCreationDate());
                record.setLastUpdateDate(base.getCreationDate());
                if(pic != null) {
                    pic.setParent(record);
                    record.setMedia(pic);
                }

                base.addRecord(record);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Maps language id to display name for one database id; a repeated language id keeps the last
     * row read.
     */
    public SparseArray<String> loadDatabaseNames(Integer database_id) {
        SparseArray<String> result = new SparseArray<String>();

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery("select * from " + TABLE_DATABASE_NAME +
                " where " + DATABASE_NAME_FIELDS.getColumnName(DATABASE_NAME_FIELDS.DATABASE_ID) + " = " + database_id.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                int langId = cursor.getInt(DATABASE_NAME_FIELDS.LANG_ID.ordinal());
                String name = cursor.getString(DATABASE_NAME_FIELDS.NAME.ordinal());
                result.put(langId, name);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Replaces the media map with every row of database_media, keyed by id.
     */
    public void loadPictures() {
        SQLiteDatabase db = getDatabase();
        media.clear();

        Cursor cursor = db.rawQuery("select * from " + TABLE_DATABASE_MEDIA, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(DATABASE_MEDIA_FIELDS.ID.ordinal());
                byte[] values = cursor.getBlob(DATABASE_MEDIA_FIELDS.VALUES.ordinal());
                media.append(id, values);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }
}
