/*
 * Maps one row of the base_data table to an object that owns two words (first and second
 * language), a statistic state, an optional record-wide media item and one optional media item per
 * language, plus dates, a part of speech and a UUID. load() queries the row by id and has each
 * child load itself by its stored id. directLoad() instead reads a cursor that is already on the
 * row and passes that same cursor to the words and the state. save() writes the children before
 * building this row from their ids, setters raise the FIELDS or STATISTIC change flag, and
 * update() passes change notices on to the parent.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IExtSerializer;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.ObjectActionType;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.StatisticFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.AppUtilsKt;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.grammar.Labeled;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.core.languages.LanguageType;
import app.grammar.PartOfSpeech;

public class Record extends DataBaseHolder implements IRecord
{
    /**
     * load() reads "Select *" columns by FIELDS ordinal, so the enum order has to match this
     * table's column order.
     */
    public static final String TABLE_NAME = "base_data";

    /**
     * Each explicit id equals the constant's ordinal (0 to 11). directLoad reads ordinal(), not
     * getId(), so the two must stay in step.
     */
    public enum DIRECT_FIELDS {
        ID("id", 0),
        BASE_ID("base_id", 1),
        CREATION_DATE("creation_date", 2),
        LAST_UPDATE_DATE("last_update_date", 3),
        POFS_ID("pofs_id", 4),
        FIRST_LANG_WORD_ID("first_lang_word_id", 5),
        SECOND_LANG_WORD_ID("second_lang_word_id", 6),
        STAT_ID("stat_id", 7),
        MEDIA_ID("media_id", 8),
        FIRST_LANG_MEDIA_ID("first_lang_media_id", 9),
        SECOND_LANG_MEDIA_ID("second_lang_media_id", 10),
        UUID("uuid", 11);

        private String name;
        private Integer id;
        DIRECT_FIELDS(String s, Integer i) {
            name = s;
            id = i;
        }

        public Integer getId() {
            return id;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * ordinal() is used as the cursor column index in load(), and toString() is used as the column
     * name in ContentValues and in where clauses.
     */
    public enum FIELDS {
        ID("id"),
        BASE_ID("base_id"),
        CREATION_DATE("creation_date"),
        LAST_UPDATE_DATE("last_update_date"),
        POFS_ID("pofs_id"),
        FIRST_LANG_WORD_ID("first_lang_word_id"),
        SECOND_LANG_WORD_ID("second_lang_word_id"),
        STAT_ID("stat_id"),
        MEDIA_ID("media_id"),
        FIRST_LANG_MEDIA_ID("first_lang_media_id"),
        SECOND_LANG_MEDIA_ID("second_lang_media_id"),
        UUID("uuid");

        private String name;
        FIELDS(String s) {
            name = s;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Holds two slots addressed by IndexType.index. The constructor seeds both with null because
     * ArrayList.set throws on an index that does not exist yet.
     */
    private ArrayList<IWord> _words = new ArrayList<IWord>(2);
    private Date creationDate;
    private Date lastUpdateDate;
    private Labeled _pofs;
    private IState _state;

    /**
     * Record-wide media item; null means none, and save() writes it as -1.
     */
    private ILxMedia mMedia;
    /**
     * Per-language media in two slots; load and directLoad put the first-language item in slot 0
     * and the second-language item in slot 1.
     */
    private List<ILxMedia> mMedias;


    /**
     * Builds an unsaved record: the state gets id -1 and this record as its parent and is then
     * reset, while the words and per-language media stay null placeholders until they are set or
     * loaded.
     */
    public Record() {
        super();

        _state = StatisticFactory.getFactory().createState();
        _pofs = null;

        creationDate = AppUtilsKt.currentDate();
        lastUpdateDate = AppUtilsKt.currentDate();
        mMedia = null;
        mMedias = new ArrayList<>(2);

            _state.set(this, -1);
            _state.setParent(this);
            _state.reset();

            _words.add(null);
            _words.add(null);

            mMedia = null;
            mMedias.add(null);
            mMedias.add(null);
        creationDate = AppUtilsKt.currentDate();
    }

    /**
     * Creates a word with the id stored in column field_id and lets it read its own values from
     * the same cursor, then places it in slot pos.
     */
    private void directLoadWord(Cursor c, IndexType pos, int field_id) {
        IWord word;
        word = Factory.getFactory().createWord();
        word.set(this,  c.getInt(field_id));
        word.directLoad(c, pos);
        _words.set(pos.index, word);
    }

    /**
     * Works like directLoadWord, except that the word runs its own load() by id instead of reading
     * from this cursor.
     */
    private void loadWord(Cursor c, IndexType pos, int field_id) {
        IWord word;
        word = Factory.getFactory().createWord();
        word.set(this, c.getInt(field_id));
        word.load();
        _words.set(pos.index, word);
    }

    /**
     * Takes over only the SECOND-position word and media of the other record and makes this record
     * their parent. The first word and the record-wide media are left as they are, and a null
     * argument does nothing.
     */
    public void combineWith(IRecord record) {
        if (record != null) {
            IndexType pos = IndexType.SECOND;
            IWord word = record.getWord(pos);
            word.setParent(this);
            setWord(pos, word);
            if (record.getMedia(pos) != null) {
                ILxMedia media = record.getMedia(pos);
                if (media != null) {
                    media.setParent(this);
                    setMedia(pos, media);
                }
            }
        }
    }

    @Override
    public boolean containedMedia() {
        return mMedia != null;
    }

    @Override
    public boolean containedMedia(IndexType pos) {
        return mMedias.get(pos.index) != null;
    }

    /**
     * Runs only for a stored record (valid data and id > -1). It deletes the words, the state and
     * all media through their own delete(), clears the media slots and deletes the row. It then
     * logs the deletion and, when updatable, notifies the parent with operation 7 and this id.
     */
    @Override
    public void delete() {
        if (isValidData() && id > -1) {
            for (IWord _word : _words) {
                _word.delete();
            }
            _state.delete();

            if (mMedia != null) {
                mMedia.delete();
                mMedia = null;
            }
            for (ILxMedia _media : mMedias) {
                if (_media != null) {
                    _media.delete();
                }
            }
            // The slots are nulled rather than removed so that the list keeps its two entries.
            mMedias.set(0, null);
            mMedias.set(1, null);

            db.delete(TABLE_NAME, FIELDS.ID.toString() + " = ?",
                    new String[]{String.valueOf(id)});
            IObjectActionLogger logger = getObjectActionLogger();
            if (logger != null) {
                logger.add(ObjectActionType.DELETE, this);
            }
            if (getUpdatability()) {
                getParent().update(7, this.id);
            }
        }
    }

    /**
     * param is ignored. The dates come from this row, and the same cursor is then handed to both
     * words and to the state.
     */
    @Override
    public void directLoad(Cursor cursor, Object param) {
        if (cursor != null) {
            boolean uuidIsGenerated = false;
            creationDate = new Date(cursor.getLong(FIELDS.CREATION_DATE.ordinal()));
            lastUpdateDate = new Date(cursor.getLong(FIELDS.LAST_UPDATE_DATE.ordinal()));

            directLoadWord(cursor, IndexType.FIRST, FIELDS.FIRST_LANG_WORD_ID.ordinal());
            directLoadWord(cursor, IndexType.SECOND, FIELDS.SECOND_LANG_WORD_ID.ordinal());
            _state.set(this, cursor.getInt(FIELDS.STAT_ID.ordinal()));
            _state.directLoad(cursor, null);
            // A pofs_id of 0 or less leaves _pofs unchanged. A positive code that matches no
            // PartOfSpeech code becomes PartOfSpeech.NONE.
            int pofs_id = cursor.getInt(DIRECT_FIELDS.POFS_ID.ordinal());
            if (pofs_id > 0) {
                PartOfSpeech p = PartOfSpeech.NONE;
                for (PartOfSpeech _p : PartOfSpeech.values())
                    if (_p.code == pofs_id) {
                        p = _p;
                        break;
                    }

                _pofs = p;
            }
            // save() stores -1 for absent media, and loadMedia turns any id below 0 into null.
            int media_id = cursor.getInt(DIRECT_FIELDS.MEDIA_ID.ordinal());

            int first_lang_media_id = cursor.getInt(DIRECT_FIELDS.FIRST_LANG_MEDIA_ID.ordinal());
            int second_lang_media_id = cursor.getInt(DIRECT_FIELDS.SECOND_LANG_MEDIA_ID.ordinal());

            mMedia = loadMedia(mMedia, media_id);
            mMedias.set(0, loadMedia(mMedias.get(0), first_lang_media_id));
            mMedias.set(1, loadMedia(mMedias.get(1), second_lang_media_id));

            // An empty or null uuid column gets a fresh random UUID, which is written back to the
            // row after the change flag has been cleared.
            String tmp = cursor.getString(DIRECT_FIELDS.UUID.ordinal());
            if(TextUtils.isEmpty(tmp)) {
                uuidIsGenerated = true;
                mUuid = AppUtilsKt.randomUuid();
            } else {
                mUuid = AppUtilsKt.stringToUuid(tmp);
            }
            // Clears the FIELDS flag so that the values just read do not count as pending edits.
            resetChangedIndex(ChangedIndexType.FIELDS);
            if (uuidIsGenerated) {
                updateUuid(TABLE_NAME, FIELDS.ID.toString(), FIELDS.UUID.toString());
            }
        }
    }

    /**
     * Two records are equal when they have the same class and equal word lists; dates, state,
     * media, part of speech and id are not compared. hashCode uses the same list, which keeps the
     * two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Record record = (Record) o;

        return _words != null ? _words.equals(record._words) : record._words == null;

    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Returns the parent's language pair only when the parent is an IBase, and null otherwise.
     */
    @Override
    public LanguagePair2 getLanguagePair() {
        if (getParent() != null && getParent() instanceof IBase) {
            IBase parent = (IBase)getParent();
            if (parent != null) {
                return parent.getLanguagePair();
            } else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    @Override
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    @Override
    public ILxMedia getMedia() {
        return mMedia;
    }

    @Override
    public ILxMedia getMedia(IndexType pos) {
        return mMedias.get(pos.index);
    }

    @Override
    public IBase getParentCategory() {
        return parent instanceof IBase?(IBase)getParent():null;
    }

    @Override
    public Labeled getPofs() {
        return _pofs;
    }

    @Override
    public IState getState() {
        return _state;
    }

    /**
     * Compares the language id of slot 0 with the requested one and returns slot 0 on a match, or
     * slot 1 otherwise, without checking slot 1. For example, with words in languages 3 and 5, a
     * request for 7 returns slot 1.
     */
    @Override
    public IWord getWord(LanguageType language) {
        IWord first = _words.get(0);
        IWord second = _words.get(1);
        return ((LanguageType) first.getLanguage()).id == ((LanguageType) language).id ? first : second;
    }

    @Override
    public IWord getWord(IndexType pos) {
        return _words.get(pos.index);
    }

    @Override
    public int hashCode() {
        return _words != null ? _words.hashCode() : 0;
    }

    /**
     * Reloads by id. If no row matches, the fields keep their current values, and the cursor is
     * still closed and the change flag reset.
     */
    @Override
    public void load() {
        if (isValid()) {
            boolean uuidIsGenerated = false;
            Cursor c = db.rawQuery(
                    "Select * from " + TABLE_NAME + " where "
                            + FIELDS.ID.toString() + " = " + Integer.valueOf(id).toString(),
                    null);
            if (c.moveToFirst()) {
                creationDate = new Date(c.getLong(FIELDS.CREATION_DATE.ordinal()));
                lastUpdateDate = new Date(c.getLong(FIELDS.LAST_UPDATE_DATE.ordinal()));

                loadWord(c, IndexType.FIRST, FIELDS.FIRST_LANG_WORD_ID.ordinal());
                loadWord(c, IndexType.SECOND, FIELDS.SECOND_LANG_WORD_ID.ordinal());
                // The state's id comes from this row before the state loads itself.
                _state.set(this, c.getInt(FIELDS.STAT_ID.ordinal()));
                _state.load();
                int pofs_id = c.getInt(FIELDS.POFS_ID.ordinal());
                if (pofs_id > 0) {
                    PartOfSpeech p = PartOfSpeech.NONE;
                    for (PartOfSpeech _p : PartOfSpeech.values())
                        if (_p.code == pofs_id) {
                            p = _p;
                            break;
                        }

                    _pofs = p;
                }
                int media_id = c.getInt(FIELDS.MEDIA_ID.ordinal());
                int first_lang_media_id = c.getInt(FIELDS.FIRST_LANG_MEDIA_ID.ordinal());
                int second_lang_media_id = c.getInt(FIELDS.SECOND_LANG_MEDIA_ID.ordinal());

                mMedia = loadMedia(mMedia, media_id);
                mMedias.set(0, loadMedia(mMedias.get(0), first_lang_media_id));
                mMedias.set(1, loadMedia(mMedias.get(1), second_lang_media_id));

                String tmp = c.getString(FIELDS.UUID.ordinal());
                if(TextUtils.isEmpty(tmp)) {
                    uuidIsGenerated = true;
                    mUuid = AppUtilsKt.randomUuid();
                } else {
                    mUuid = AppUtilsKt.stringToUuid(tmp);
                }
            }
            c.close();
            resetChangedIndex(ChangedIndexType.FIELDS);
            if (uuidIsGenerated) {
                updateUuid(TABLE_NAME, Word.FIELDS.ID.toString(), Word.FIELDS.UUID.toString());
            }
        }
    }

    /**
     * Returns null for an id below 0. Otherwise it returns the given object unchanged or, when
     * that is null, creates one with media_id and this record as parent. An existing object
     * therefore keeps its own id.
     */
    public ILxMedia loadMedia(ILxMedia media, int media_id) {
        if (media_id > -1) {
            if (media == null) {
                media = Factory.getFactory().createMedia();
                media.setParent(this);
                media.set(this, media_id);
            }
            return media;
        }

        return null;
    }

    @Override
    public void save() {
        save(false);
    }

    /**
     * Saves the children first, then builds the row from their ids. An absent part of speech or
     * media item is written as -1.
     */
    @Override
    public void save(boolean add) {
        if (isValidData()) {
            ContentValues cv = new ContentValues();

            // lastUpdateDate is refreshed only when a FIELDS change is pending. The flag is
            // cleared before the row is written.
            if (isChanged(ChangedIndexType.FIELDS)) {
                setLastUpdateDate(AppUtilsKt.currentDate());
            }

            resetChangedIndex(ChangedIndexType.FIELDS);

            // Children are saved before the ContentValues below read their ids, so the row refers
            // to what was just saved.
            _state.save(add);
            for (IWord _word : _words)
                _word.save(add);

            if (mMedia != null) {
                mMedia.save(add);
            }

            for (IExtSerializer _media : mMedias) {
                if (_media != null) {
                    _media.save(add);
                }
            }

            cv.put(FIELDS.BASE_ID.toString(), getParentHolder().getId());
            cv.put(FIELDS.CREATION_DATE.toString(), creationDate.getTime());
            cv.put(FIELDS.LAST_UPDATE_DATE.toString(), lastUpdateDate.getTime());

            // -1 reads back as "unchanged", because load and directLoad only map codes above 0.
            cv.put(FIELDS.POFS_ID.toString(), _pofs != null ? ((PartOfSpeech) _pofs).code : -1);
            cv.put(FIELDS.FIRST_LANG_WORD_ID.toString(), getWord(IndexType.FIRST).getId());
            cv.put(FIELDS.SECOND_LANG_WORD_ID.toString(), getWord(IndexType.SECOND).getId());
            cv.put(FIELDS.STAT_ID.toString(), _state.getId());
            cv.put(FIELDS.MEDIA_ID.toString(), mMedia != null ? mMedia.getId() : -1);
            cv.put(FIELDS.FIRST_LANG_MEDIA_ID.toString(), getMedia(IndexType.FIRST) != null ? getMedia(IndexType.FIRST).getId() : -1);
            cv.put(FIELDS.SECOND_LANG_MEDIA_ID.toString(), getMedia(IndexType.SECOND) != null ? getMedia(IndexType.SECOND).getId() : -1);
            // Gives a UUID to any record that lacks one, so every saved row carries one.
            if(mUuid == null) mUuid = AppUtilsKt.randomUuid();
            cv.put(FIELDS.UUID.toString(), AppUtilsKt.uuidToString(mUuid));

            // A negative id means a new row and the database assigns the id; db.insert returns -1
            // on failure, and that becomes the id. For a known id, the row is inserted with that
            // id when add is true or the id is not yet in the table; otherwise it is updated in
            // place.
            if (id < 0) {
                id = (int) db.insert(TABLE_NAME, null, cv);
            } else {
                if (add || !isIdExist(TABLE_NAME, FIELDS.ID.toString(), id)) {
                    cv.put(FIELDS.ID.toString(), id);
                    id = (int) db.insert(TABLE_NAME, null, cv);
                } else {
                    db.update(TABLE_NAME, cv, FIELDS.ID.toString() + " = ?",
                            new String[]{String.valueOf(id)});
                }
            }
        }
    }

    /**
     * Writes only the state and leaves the row, the words and the media untouched.
     */
    public void saveOnlyStatistic() {
        if (isValid()) {
            _state.save();
        }
    }

    /**
     * Every change refreshes lastUpdateDate unless silentUpdateMode is on. The flag itself is
     * always passed on to the base class together with the silent mode.
     */
    @Override
    public void setChangedIndex(ChangedIndexType index) {
        if (!silentUpdateMode) {
            lastUpdateDate = AppUtilsKt.currentDate();
        }

        super.setChangedIndex(index, silentUpdateMode);
    }

    @Override
    public void setCreationDate(Date date) {
        creationDate = date;
    }

    @Override
    public void setLastUpdateDate(Date date) {
        lastUpdateDate = date;
    }

    /**
     * Setting the same object again is a no-op. A new media item that is not valid gets id -1 and
     * this parent, and a parentless one is adopted. Passing null deletes the current media and
     * clears it.
     */
    @Override
    public void setMedia(ILxMedia media) {
        if (media != null) {
            if (mMedia != media) {
                mMedia = media;
                if (!mMedia.isValid()) {
                    mMedia.setParent(this);
                    mMedia.set(this, -1);
                }
                if (mMedia.getParent() == null) {
                    mMedia.setParent(this);
                }
                setChangedIndex(ChangedIndexType.FIELDS);
            }
        } else {
            if (mMedia != null) {
                mMedia.delete();
                mMedia = null;
                setChangedIndex(ChangedIndexType.FIELDS);
            }
        }
    }

    /**
     * Follows the same rules as setMedia(ILxMedia), applied to the media slot of one language.
     */
    @Override
    public void setMedia(IndexType pos, ILxMedia media) {
        if (media != null) {
            if (mMedias.get(pos.index) != media) {
                mMedias.set(pos.index, media);
                if (!media.isValid()) {
                    media.setParent(this);
                    media.set(this, -1);
                }
                if (media.getParent() == null) {
                    media.setParent(this);
                }
                setChangedIndex(ChangedIndexType.FIELDS);
            }
        } else {
            if (mMedias.get(pos.index) != null) {
                mMedias.get(pos.index).delete();
                mMedias.set(pos.index, null);
                setChangedIndex(ChangedIndexType.FIELDS);
            }
        }
    }

    /**
     * Changes are detected by reference, so an equal but different object still marks FIELDS as
     * changed.
     */
    @Override
    public void setPofs(Labeled pofs) {
        if (pofs != _pofs) {
            _pofs = pofs;
            setChangedIndex(ChangedIndexType.FIELDS);
        }
    }

    /**
     * Deletes the old state, gives the new one this owner and id -1, and raises STATISTIC. Passing
     * the current state again does nothing.
     */
    @Override
    public void setState(IState state) {
        if (state != _state) {
            if (_state != null)
                _state.delete();
            _state = state;
            state.set(this, -1);
            setChangedIndex(ChangedIndexType.STATISTIC);
        }
    }

    /**
     * Unlike setState(IState), this keeps the given state's id when useAnotherRecordState is true;
     * otherwise the id becomes -1.
     */
    @Override
    public void setState(IState state, boolean useAnotherRecordState) {
        if (state != _state) {
            if (_state != null)
                _state.delete();
            _state = state;
            _state.setParent(this);
            if (!useAnotherRecordState)
                _state.setId(-1);
            setChangedIndex(ChangedIndexType.STATISTIC);
        }
    }

    /**
     * A word that is not valid gets a negative placeholder id derived from its slot: index 0
     * becomes -1 and index 1 becomes -2.
     */
    @Override
    public void setWord(IndexType pos, IWord word) {
        if (_words.get(pos.index) != word) {
            _words.set(pos.index, word);
            setChangedIndex(ChangedIndexType.FIELDS);
            if (!word.isValid()) {
                word.set(this, (pos.index + 1) * (-1));
            }

            if (word.getParent() == null) {
                word.setParent(this);
            }
        }
    }


    /**
     * Produces the words separated by spaces, then the state in parentheses, for example "w1 w2
     * (s)".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("");
        for (IWord _word : _words)
            result.append(_word).append(" ");
        result.append("(").append(_state).append(")");
        return result.toString();
    }

    /**
     * Handles notices from children, then forwards every notice to the parent while updatable.
     * Operation 6 with an id of 0 or more nulls each media slot with that id and marks FIELDS
     * changed. Operation 1 does nothing here.
     */
    @Override
    public void update(int operation, int id) {
        if (getUpdatability()) {
            switch (operation) {
                case 1:
                    break;
                case 6:
                    // a media object was removed: drop references to it
                    if (id > -1) {
                        if (mMedia != null && mMedia.getId() == id) {
                            mMedia = null;
                        }
                        if (mMedias != null) {
                            for (int i = 0; i < mMedias.size(); i++) {
                                if (mMedias.get(i) != null && mMedias.get(i).getId() == id) {
                                    mMedias.set(i, null);
                                }
                            }
                        }
                        setChangedIndex(ChangedIndexType.FIELDS, silentUpdateMode);
                    }
                    break;
            }
            if (getParent() != null) {
                getParent().update(operation, id);
            }
        }
    }

    @Override
    public IRecord clone(Class<IRecord> resultInterface)
    {
        return  clone(resultInterface, false);
    }

    /**
     * Builds the copy through the public setters, so the words, state and media are cloned and
     * adopted by the new record, and the words get placeholder ids. The row id is not copied.
     * Media are cloned only when the database version is 4 or higher. The UUID is copied only with
     * allProps; otherwise save() later gives the copy a new one.
     */
    @Override
    public IRecord clone(Class<IRecord> resultInterface, boolean allProps)
    {
        Record clonedRecord = new Record();
        // Marks the copy as changed from the start, so its first save refreshes lastUpdateDate.
        clonedRecord.setChangedIndex(ChangedIndexType.FIELDS);
        IndexType[] poses = IndexType.values();
        for (IndexType pos : poses) {
            clonedRecord.setWord(pos, getWord(pos).clone(IWord.class, allProps));
        }

        if (_state != null) {
            clonedRecord.setState(_state.clone(IState.class, allProps));
        }
        if (_pofs != null) {
            clonedRecord.setPofs(_pofs);
        }
        clonedRecord.setCreationDate((Date)creationDate.clone());
        clonedRecord.setLastUpdateDate((Date)lastUpdateDate.clone());

        if (getDbVersion() >= 4) {
            if (mMedia != null) {
                clonedRecord.setMedia(mMedia.clone(ILxMedia.class, allProps));
            }

            if (mMedias != null) {
                poses = IndexType.values();
                int size = poses.length;
                for (int i = 0; i < size; i++) {
                    IndexType pos = poses[i];
                    if (getMedia(pos) != null) {
                        clonedRecord.setMedia(pos, getMedia(pos).clone(ILxMedia.class, allProps));
                    }
                }
            }
        }
        if (allProps && mUuid != null) {
            clonedRecord.mUuid = AppUtilsKt.copyUuid(mUuid);
        }

        return clonedRecord;
    }
}
