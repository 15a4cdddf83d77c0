/*
 * Word keeps one vocabulary entry (text, transcription, comment, sample, genders, UUID and
 * creation date) in the SQLite "words" table, using the db handle and helpers inherited from
 * DataBaseHolder. It is filled either by load(), which queries its own row by id, or by
 * directLoad(), which reads a block of columns by position from a cursor another query already
 * produced. Setters flag the FIELDS changed index only when a value really differs, and load,
 * directLoad and save clear it again. A row with no stored UUID gets a random one, which is
 * written back right after loading.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.ObjectActionType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.LanguagePair2;

public class Word extends DataBaseHolder implements IWord {

    // =====================================
    // === Constants ===
    // =====================================

    public final static String TABLE_NAME = "words";

    // =====================================
    // === Static ===
    // =====================================

    public enum FIELDS {
        /**
         * Order matters: load() reads the "Select *" result by ordinal, so these constants must
         * follow the table's column order; toString supplies the column name.
         */
        ID("id"), 
        WORD("word"), 
        TRANSC("transc"),
        SAMPLE("sample"),
        COMMENT("comment"),
        GENDER("gender"),
        UUID("uuid"),
        CREATION_DATE("creation_date");

        private FIELDS(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private String name;
    }
    
    /**
     * Cursor positions for a query that puts word columns after the record's own columns: each id
     * is the previous one plus one, so if Record.DIRECT_FIELDS.UUID has id k, WORD is k+1 and
     * CREATION_DATE is k+7.
     */
    public enum DIRECT_FIELDS {
        WORD("word_", Record.DIRECT_FIELDS.UUID.getId() + 1), 
        TRANSC("transc_", WORD.getId() + 1),
        SAMPLE("sample_", TRANSC.getId() + 1),
        COMMENT("comment_", SAMPLE.getId() + 1),
        GENDER("gender_", COMMENT.getId() + 1),
        
        UUID("word_uuid_", GENDER.getId() + 1),
        CREATION_DATE("creation_date", UUID.getId() + 1);

        private DIRECT_FIELDS(String name, Integer id) {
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
        
        /**
         * directLoad passes offset 0 for the first word and values().length, which is 7, for the
         * second, so a second WORD sits at k+8.
         */
        public Integer getId(Integer offset) {
            return id + offset;
        }

        private String name;
        private Integer id;
    }

    // ==========================================
    // === Fields ===
    // ==========================================
    private String _word;
    private String _transcription;
    private String _comment;
    private String _sample;

    /**
     * Never null: setGenders and the loaders refill this set in place instead of replacing it, and
     * getGenders hands out the live set.
     */
    private Set<Gender> mGenders;
    private Date _creationDate;

    // =====================================
    // === Constructors ===
    // =====================================
    public Word() {
        super();
        // New words are stamped with the current time; load, directLoad, copy or setCreationDate
        // can overwrite it.
        this._creationDate = AppUtilsKt.currentDate();
        // The word text starts as an empty string while the optional fields start as null.
        this._word = "";
        this._transcription = null;
        this._comment = null;
        this._sample = null;
        this.mGenders = new HashSet<Gender>();
    }

    public Word(String word, String transcription, String comment, String sample) {
        this();
        this._word = word;
        this._transcription = transcription;
        this._comment = comment;
        this._sample = sample;
        this.mGenders.clear();
    }

    // =====================================
    // === Methods ===
    // =====================================
    @Override
    public void delete() {
        // Deletion is only attempted for a row that has an id, and the DELETE action is logged
        // only when a logger is available.
        if (isValidData() && this.id > -1) {
            db.delete(TABLE_NAME, FIELDS.ID.toString() + " = ?", new String[]{String.valueOf(this.id)});
            IObjectActionLogger objectActionLogger = getObjectActionLogger();
            if (objectActionLogger != null) {
                objectActionLogger.add(ObjectActionType.DELETE, this);
            }
        }
    }

    @Override
    public void directLoad(Cursor cursor, Object param) {
        // Nothing happens unless param is an IndexType and the object is valid; FIRST reads the
        // first column block, any other IndexType reads the second.
        if (param instanceof IndexType && this.isValid()) {
            Integer offset = (IndexType.FIRST.equals(param)) ? 0 : DIRECT_FIELDS.values().length;
            this._word = cursor.getString(DIRECT_FIELDS.WORD.getId(offset));
            this._transcription = cursor.getString(DIRECT_FIELDS.TRANSC.getId(offset));
            this._comment = cursor.getString(DIRECT_FIELDS.COMMENT.getId(offset));
            this._sample = cursor.getString(DIRECT_FIELDS.SAMPLE.getId(offset));
            
            mGenders.clear();
            String genderString = cursor.getString(DIRECT_FIELDS.GENDER.getId(offset));
            Gender.parseInto(mGenders, genderString, false);   

            boolean newUuid = false;
            String uuidString = cursor.getString(DIRECT_FIELDS.UUID.getId(offset));
            // A null or empty stored UUID is replaced by a random one and flagged so it can be
            // persisted below.
            if (TextUtils.isEmpty(uuidString)) {
                this.mUuid = AppUtilsKt.randomUuid();
                newUuid = true;
            } else {
                this.mUuid = AppUtilsKt.stringToUuid(uuidString);
            }

            long longDate = cursor.getLong(DIRECT_FIELDS.CREATION_DATE.getId(offset));
            this._creationDate = new Date(longDate);
            // The fields now match the database, so the changed flag is cleared before the UUID
            // write-back.
            this.resetChangedIndex(ChangedIndexType.FIELDS);
            
            if (newUuid) {
                updateUuid(TABLE_NAME, FIELDS.ID.toString(), FIELDS.UUID.toString());
            }
            
        } 
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Word other = (Word) obj;

        // Ids are compared only when both words have one; with id 5 and id -1, both "cat", the
        // words are equal, while ids 5 and 6 are not. When this word's text is null, only the
        // other word's text is checked.
        boolean equalId = true;
        if ((this.id != -1) && (other.id != -1)) {
            equalId = (this.id == other.id);
        }

        if (_word != null) {
            return _word.equals(other._word) && equalId; 
        } else {
            return other._word == null;
        }
    }

    @Override
    public String getComment() {
        return _comment;
    }

    @Override
    public Date getCreationDate() {
        return this._creationDate;
    }

    @Override
    public Set<Gender> getGenders() {
        return this.mGenders;
    }

    @Override
    public LanguageType getLanguage() {
        // Finds which slot of the parent record holds this exact instance, comparing by reference,
        // and returns that slot's language. If the instance sits in both slots SECOND wins; with
        // no parent record, pair or match the result is null.
        if ((this.getParent() != null) && (this.getParent() instanceof IRecord)) {
            final IRecord record = (IRecord) this.getParent();
            if (record != null) {
                final LanguagePair2 langPair = record.getLanguagePair();
                if (langPair != null) {
                    IndexType slot = null;
                    if (record.getWord(IndexType.FIRST) == this) {
                        slot = IndexType.FIRST;
                    }
                    if ((record.getWord(IndexType.SECOND) == this)) {
                        slot = IndexType.SECOND;
                    }
                    if (slot != null) {
                        return ((LanguagePair2)langPair).getBySlot(slot);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Date getLastUpdateDate() {
        // The last update date is not stored; each call returns the current time.
        return AppUtilsKt.currentDate();
    }

    @Override
    public String getSample() {
        return _sample;
    }

    @Override
    public String getTranscription() {
        return _transcription;
    }

    @Override
    public String getWord() {
        return _word;
    }

    @Override
    public int hashCode() {
        return (this._word != null) ? this._word.hashCode() : 0;
    }

    @Override
    public void load() {
        if (this.isValid()) {

            // Columns are then read by FIELDS ordinal, which relies on the table's column order.
            Cursor c = db.rawQuery("Select * from " + TABLE_NAME + " where " + FIELDS.ID.toString() + " = "
                    + Integer.valueOf(this.id).toString(), null);

            boolean newUuid = false;
            // If no row has this id, the fields keep their values but the changed flag is still
            // cleared below.
            if (c.moveToFirst()) {
                this._word = c.getString(FIELDS.WORD.ordinal());
                this._transcription = c.getString(FIELDS.TRANSC.ordinal());
                this._comment = c.getString(FIELDS.COMMENT.ordinal());
                this._sample = c.getString(FIELDS.SAMPLE.ordinal());

                mGenders.clear();
                String genderString = c.getString(FIELDS.GENDER.ordinal());
                Gender.parseInto(mGenders, genderString, false);

                String uuid = c.getString(FIELDS.UUID.ordinal());
                if (TextUtils.isEmpty(uuid)) {
                    this.mUuid = AppUtilsKt.randomUuid();
                    newUuid = true;
                } else {
                    this.mUuid = AppUtilsKt.stringToUuid(uuid);
                }

                long longDate = c.getLong(FIELDS.CREATION_DATE.ordinal());
                this._creationDate = new Date(longDate);
            }
            // The cursor is closed before updateUuid runs, so no query is left open during the
            // write.
            c.close();
            this.resetChangedIndex(ChangedIndexType.FIELDS);
            if (newUuid) {
                updateUuid(TABLE_NAME, FIELDS.ID.toString(), FIELDS.UUID.toString());
            }
        }
    }

    /**
     * Turns "" into null and leaves null or non-empty text unchanged; save uses it so that empty
     * optional fields are stored as NULL. The word text itself is not rounded.
     */
    public String roundString(String str) {
        if (str == null) {
            return str;
        }

        return (str.isEmpty()) ? null : str;
    }

    @Override
    public void save() {
        save(false);
    }

    @Override
    public void setComment(String comment) {
        // Setters only mark the FIELDS index as changed when CompareHelper reports a real
        // difference, so setting the same value again leaves the object clean.
        if (!CompareHelper.equal(comment, this._comment)) {
            this._comment = comment;
            this.setChangedIndex(ChangedIndexType.FIELDS);
        }
    }

    @Override
    public void setCreationDate(Date d) {
        // Unlike the other setters, this does not mark the object as changed.
        this._creationDate = d;
    }

    @Override
    public void setGenders(Set<Gender> genders) {
        // The given set's contents are copied in, so later edits to the caller's set do not reach
        // this word; null clears the genders.
        if (!CompareHelper.equal(genders, this.mGenders)) {
            this.mGenders.clear();
            if (genders != null) {
                this.mGenders.addAll(genders);
            }
            setChangedIndex(ChangedIndexType.FIELDS);
        }
    }

    @Override
    public void setLastUpdateDate(Date d) {
        /* Do nothing */
    }

    @Override
    public void setSample(String sample) {
        if (!CompareHelper.equal(sample, this._sample)) {
            this._sample = sample;
            this.setChangedIndex(ChangedIndexType.FIELDS);
        }
    }

    @Override
    public void setTranscription(String transcription) {
        if (!CompareHelper.equal(transcription, this._transcription)) {
            this._transcription = transcription;
            this.setChangedIndex(ChangedIndexType.FIELDS);
        }
    }

    @Override
    public void setWord(String word) {
        if (!CompareHelper.equal(word, this._word)) {
            this._word = word;

            this.setChangedIndex(ChangedIndexType.FIELDS);
        }
    }

    @Override
    public String toString() {
        // A word "cat" with transcription "kat" and comment "pet" prints as "cat(kat)[pet]"; the
        // sample and genders are left out.
        StringBuilder b = new StringBuilder(this._word != null ? this._word : "");

        if (this._transcription != null) {
            b.append("(");
            b.append(this._transcription);
            b.append(")");
        }

        if (this._comment != null) {
            b.append("[");
            b.append(this._comment);
            b.append("]");
        }

        return b.toString();
    }

    @Override
    public boolean copy(IWord obj) {
        try {
            // A non-Word argument or null fails here with an exception that is logged and turns
            // into false. The id and UUID are not copied, and the changed index is left as it was.
            Word other = (Word) obj;
            // The date is cloned so the two words never share one mutable Date.
            this._creationDate = (Date) other._creationDate.clone();

            this._word = other._word;
            this._transcription = other._transcription;
            this._comment = other._comment;
            this._sample = other._sample;

            this.mGenders.clear();
            this.mGenders.addAll(other.mGenders);
        } catch (Exception error) {
            Logger.error("IWord::copy", error);
            return false;
        }

        return true;
    }

    @Override
    public boolean isEqual(IWord obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Content equality through the IWord getters: creation time to the millisecond, all text
        // fields and genders, ignoring id and UUID, unlike equals().
        if ((this._creationDate.getTime() != obj.getCreationDate().getTime())
                || !CompareHelper.equal(this._word, obj.getWord())
                || !CompareHelper.equal(this._transcription, obj.getTranscription())
                || !CompareHelper.equal(this._sample, obj.getSample())
                || !CompareHelper.equal(this._comment, obj.getComment())) {
            return false;
        }
        if (!CompareHelper.equal(this.mGenders, obj.getGenders())) {
            return false;
        }

        return true;
    }

    @Override
    public void save(boolean simpleInsert) {
        if (isValidData()) {
            ContentValues values = new ContentValues();

            values.put(FIELDS.WORD.toString(), _word);
            values.put(FIELDS.TRANSC.toString(), roundString(_transcription));
            values.put(FIELDS.COMMENT.toString(), roundString(_comment));
            values.put(FIELDS.SAMPLE.toString(), roundString(_sample));
            values.put(FIELDS.GENDER.toString(), Gender.joinValues(this.mGenders, false));

            // Saving always stores a UUID, generating one if the word never had one.
            if (this.mUuid == null) {
                this.mUuid = AppUtilsKt.randomUuid();
            }
            values.put(FIELDS.UUID.toString(), AppUtilsKt.uuidToString(this.mUuid));

            values.put(FIELDS.CREATION_DATE.toString(), _creationDate.getTime());

            // An id below zero means a new row. SQLiteDatabase.insert returns the new row id, or
            // -1 on failure, and that value becomes the id.
            if (this.id < 0) {
                this.id = ((Long) db.insert(TABLE_NAME, null, values)).intValue();
            } else {
                // With simpleInsert the existence check is skipped and the row is inserted under
                // its current id. Otherwise an existing id is updated, and an unknown id is
                // inserted with that id kept.
                if (!simpleInsert && isIdExist(TABLE_NAME, FIELDS.ID.toString(), this.id)) {
                    db.update(TABLE_NAME, values, FIELDS.ID.toString() + " = ?", new String[]{String.valueOf(this.id)});
                } else {
                        /* Or create new */
                    values.put(FIELDS.ID.toString(), Integer.valueOf(this.id));
                    this.id = ((Long) db.insert(TABLE_NAME, null, values)).intValue();
                }
            }

            // The changed flag is cleared after the write, whichever branch ran.
            this.resetChangedIndex(ChangedIndexType.FIELDS);
        }
    }

    @Override
    public IWord clone(Class<IWord> clazz) {
        return this.clone(clazz, false);
    }

    @Override
    public IWord clone(Class<IWord> clazz, boolean cloneId) {
        // The copy is a separate object with no id copied from this one, and it keeps its UUID
        // only when cloneId is true.
        Word word = new Word();
        word._creationDate = (Date) this._creationDate.clone();
        word._comment = this._comment;
        word._sample = this._sample;
        word._transcription = this._transcription;
        word._word = this._word;

        word.mGenders.clear();
        if (this.mGenders.size() > 0) {
            word.mGenders.addAll(this.mGenders);
        }

        if (cloneId && (this.mUuid != null)) {
            word.mUuid = AppUtilsKt.copyUuid(this.mUuid);
        }
        // The clone is marked changed so that it counts as unsaved.
        word.setChangedIndex(ChangedIndexType.FIELDS);
        return word;
    }
}
