/*
 * Reads one protobuf DataBase message from a file or document and rebuilds it as in-memory
 * categories, records, words, media, states, boxes, user statistics and action log entries.
 * importContent accepts LXF files and builds only categories, with new ids and current dates. Both
 * importDB overloads restore a whole backup, keeping stored ids and dates. Every path clears the
 * categories and media items, parses into the dataBase field and walks the message top-down,
 * leaving results in fields that the getters return. setEntireDatabase must be called first,
 * because category, record and state import look up languages, parts of speech, boxes and game
 * options through it.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.importing;

import com.google.protobuf.ByteString;
import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IObjectAction;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.ObjectActionType;
import com.syladex.fc.base.sqlite.ObjectType;
import com.syladex.fc.base.sqlite.impl.LxMedia;
import com.syladex.fc.domain.enums.files.FileType;
import com.syladex.fc.domain.interfaces.StreamHelper;
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation;
import com.syladex.fc.infrastructure.services.FileService;
import com.syladex.fc.proto_java.SyladexProto;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.StatisticFactory;
import com.syladex.fc.statistic.sqlite.impl.BoxAction;
import com.syladex.fc.statistic.sqlite.impl.GameOption;
import com.syladex.fc.statistic.sqlite.impl.State;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;
import com.syladex.fc.userstatistic.sqlite.UserStatisticFactory;
import com.syladex.fc.userstatistic.sqlite.UserStatisticItem;
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import androidx.documentfile.provider.DocumentFile;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The type Lxf importer.
 */
public class LXFImporter extends AbstractImporter implements IWholeDbImporter {
    /**
     * Holds the message parsed by the last readFileContent call and stays null until one succeeds.
     * Every import walk reads from it.
     */
    private SyladexProto.DataBase dataBase;
    private final List<IBase> mCategories;
    private final List<IUserStatisticItem> mUserStatistics;
    /**
     * Holds the boxes built from the message. importState resolves a stored box id against these
     * before falling back to the database's boxes, which is why importEntireDB fills them before
     * importing any category.
     */
    private final IBoxes mBoxes;
    private final IObjectActionLogger _objectActionLogger;
    private final IGameOption _gameOptions;
    /**
     * Only importEntireDB sets this, from the message. The category-only path therefore keeps the
     * prior value, which is 0 on a fresh instance. The version gates in importBox, importState,
     * importEntireDB and getGameOption all compare against it.
     */
    private int mProtoBufVersion;
    /**
     * Set to true for whole-database import and false for category-only import. Every setId call
     * on an imported object is guarded by this flag, so with false the stored ids are ignored.
     */
    private Boolean mPreserveObjectIds;

    private final StreamHelper _streamHelper;
    private final FileService _fileService;

    private final LxfMediaItems _mediaItems;

    public LXFImporter(StreamHelper streamHelper, FileService fileService) {
        super();
        this.dataBase = null;
        this.mCategories = new ArrayList<>();
        this.mUserStatistics = new ArrayList<>();
        this.mBoxes = StatisticFactory.getFactory().createBoxes();
        this._objectActionLogger = Factory.getFactory().createObjectActionLogger();
        this._gameOptions = new GameOption();
        this.mProtoBufVersion = 0;
        this.mPreserveObjectIds = false;

        this._streamHelper = streamHelper;
        this._fileService = fileService;

        this._mediaItems = new LxfMediaItems(fileService);
    }

    /**
     * Copies one box message into a new box. The integer userName flag maps to true only when it
     * equals 1. Versions below 10 carry no action id, so every box gets MOVE_INTO_BOX_1. Creation
     * and last update dates, stored as epoch milliseconds, are read only from version 15 on.
     */
    private IBox importBox(SyladexProto.Box box) {
        IBox retBox = StatisticFactory.getFactory().createBox();
        retBox.setId(box.getId());
        retBox.setOrder(box.getOrder());
        retBox.setName(box.getName());
        retBox.setGroupBoxId(box.getGroupId());
        retBox.setGroupName(box.getGroupName());
        retBox.setDiffInMillis(box.getTimeDiff());
        retBox.setUserName(box.getUserName() == 1);
        retBox.setProgress(box.getProgress());
        retBox.setUUID(AppUtilsKt.stringToUuid(box.getUuid()));
        if (this.mProtoBufVersion >= 10) {
            retBox.setBoxAction(BoxAction.Companion.getById(box.getActionId()));
        } else {
            retBox.setBoxAction(BoxAction.MOVE_INTO_BOX_1);
        }

        if (this.mProtoBufVersion >= 15) {
            long creationDate = box.getCreationDate();
            retBox.setCreationDate(new Date(creationDate));

            long lastUpdateDate = box.getLastUpdateDate();
            retBox.setLastUpdateDate(new Date(lastUpdateDate));
        }

        // Both changed indexes are cleared after all setters have run, so the fields just copied
        // in are not left marked as changed.
        retBox.resetChangedIndex(ChangedIndexType.STATISTIC);
        retBox.resetChangedIndex(ChangedIndexType.FIELDS);

        return retBox;
    }


    /**
     * Builds a category tree depth-first. Each record comes from importRecord, and each
     * subcategory comes from a recursive call with the same useBackuptime flag, so one flag
     * decides dates for the whole subtree. Silent update mode wraps every setter and child
     * addition and is popped only after the dates are set. After that, recalculateDates runs and
     * the changed indexes are reset.
     */
    private IBase importCategory(SyladexProto.Base proto, boolean useBackuptime) {
        IBase retBase = Factory.getFactory().createBase();
        retBase.pushSilentUpdateMode(true);
        if (this.mPreserveObjectIds) {
            retBase.setId(proto.getId());
        }
        retBase.setUUID(AppUtilsKt.stringToUuid(proto.getUuid()));

        retBase.setPlace(proto.getPlace());
        retBase.setAuthor(proto.getAuthor());
        retBase.setComment(proto.getComment());
        retBase.setLink(proto.getLink());
        retBase.setExtraStatus(IBase.ExtraStatus.getStatus(proto.getExtraStatus()));

        // Stored language ids are resolved through the database handle, so a null handle fails
        // here on every path.
        LanguageType lang1 = this.mEntireDataBase.getLanguage(proto.getLangIds1());
        retBase.setLanguage(IndexType.FIRST, lang1);
        LanguageType lang2 = this.mEntireDataBase.getLanguage(proto.getLangIds2());
        retBase.setLanguage(IndexType.SECOND, lang2);

        retBase.setName(IndexType.FIRST, proto.getLangNames1());
        retBase.setName(IndexType.SECOND, proto.getLangNames2());

        List<SyladexProto.Record> records = proto.getRecordsList();
        for (SyladexProto.Record record : records) {
            IRecord importedRecord = importRecord(record, useBackuptime);
            retBase.addRecord(importedRecord);
        }

        List<SyladexProto.Base> subCagegories = proto.getSubCategoriesList();
        for (SyladexProto.Base subBase : subCagegories) {
            IBase importedBase = importCategory(subBase, useBackuptime);
            retBase.addSubCategory(importedBase);
        }

        // On whole-database import the stored dates are restored. Otherwise the category counts as
        // newly created now.
        if (useBackuptime) {
            long creationDate = proto.getCreationData();
            retBase.setCreationDate(new Date(creationDate));

            long lastUpdateDate = proto.getLastUpdateDate();
            retBase.setLastUpdateDate(new Date(lastUpdateDate));
        } else {
            retBase.setCreationDate(AppUtilsKt.currentDate());
            retBase.setLastUpdateDate(AppUtilsKt.currentDate());
        }
        retBase.popSilentUpdateMode();
        retBase.recalculateDates();
        retBase.resetChangedIndex(ChangedIndexType.FIELDS);
        retBase.resetChangedIndex(ChangedIndexType.STATISTIC);

        return retBase;
    }

    /**
     * Builds one record from its two words and three media slots. Each media slot ends up null
     * when its message holds no bytes, as decided in importLxMedia. The learning state is imported
     * only with backup time, so a category-only import yields records without a restored state.
     */
    private IRecord importRecord(SyladexProto.Record record, boolean useBackuptime) {
        IRecord retRecord = Factory.getFactory().createRecord();
        retRecord.pushSilentUpdateMode(true);

        IWord word1 = importWord(record.getWords1(), useBackuptime);
        IWord word2 = importWord(record.getWords2(), useBackuptime);

        ILxMedia mediaLxWord = importLxMedia(record.getMedia(), useBackuptime);
        ILxMedia mediaFirstLang = importLxMedia(record.getFirstLangMedia(), useBackuptime);
        ILxMedia mediaSecondLang = importLxMedia(record.getSecondLangMedia(), useBackuptime);

        if (this.mPreserveObjectIds) {
            // Stored ids are cast to int here, the same cast used for words, media, states and
            // actions.
            retRecord.setId((int) record.getId());
        }

        retRecord.setUUID(AppUtilsKt.stringToUuid(record.getUuid()));

        retRecord.setWord(IndexType.FIRST, word1);
        retRecord.setWord(IndexType.SECOND, word2);

        retRecord.setMedia(mediaLxWord);
        retRecord.setMedia(IndexType.FIRST, mediaFirstLang);
        retRecord.setMedia(IndexType.SECOND, mediaSecondLang);

        if (useBackuptime) {
            IState stateFirst = importState(record.getStatistic(), useBackuptime);
            retRecord.setState(stateFirst, true);
        }

        if (useBackuptime) {
            long creationDate = record.getCreationDate();
            retRecord.setCreationDate(new Date(creationDate));

            long lastUpdateDate = record.getLastUpdateDate();
            retRecord.setLastUpdateDate(new Date(lastUpdateDate));
        } else {
            retRecord.setCreationDate(AppUtilsKt.currentDate());
            retRecord.setLastUpdateDate(AppUtilsKt.currentDate());
        }

        // A part-of-speech id of 0 is treated as none. For example, an id of 0 leaves the record
        // without a part of speech, while an id of 5 is looked up through the database.
        if (record.getPofsId() != 0) {
            retRecord.setPofs(this.mEntireDataBase.getPofs(record.getPofsId()));
        }
        retRecord.popSilentUpdateMode();
        retRecord.resetChangedIndex(ChangedIndexType.FIELDS);
        retRecord.resetChangedIndex(ChangedIndexType.STATISTIC);

        return retRecord;
    }

    /**
     * Builds one word, replacing a null text with an empty string. The stored gender text is
     * parsed into a new set before being attached. The changed index is reset last so the copied
     * fields are not flagged.
     */
    private IWord importWord(SyladexProto.Word proto, boolean useBackuptime) {
        IWord retWord = Factory.getFactory().createWord();

        if (this.mPreserveObjectIds) {
            retWord.setId((int) proto.getId());
        }

        retWord.setUUID(AppUtilsKt.stringToUuid(proto.getUuid()));

        String word = proto.getWord();
        retWord.setWord(word != null ? word : "");
        retWord.setComment(proto.getComment());
        retWord.setSample(proto.getSample());
        retWord.setTranscription(proto.getTransc());

        String genderTxt = proto.getGender();
        HashSet<Gender> gender = new HashSet<>();
        Gender.parseInto(gender, genderTxt, false);
        retWord.setGenders(gender);

        long creationDate = proto.getCreationDate();
        Date currentDate = AppUtilsKt.currentDate();
        // With backup time, a creation date of 0 or below falls back to now. For example, a stored
        // 0 gives the current date, while 1000 gives one second past the epoch. The last update
        // date is set only in the other branch.
        if (useBackuptime) {
            retWord.setCreationDate(creationDate > 0 ? new Date(creationDate) : currentDate);
        } else {
            retWord.setCreationDate(currentDate);
            retWord.setLastUpdateDate(currentDate);
        }

        retWord.resetChangedIndex(ChangedIndexType.FIELDS);

        return retWord;
    }

    /**
     * Builds one user statistic entry. The factory result is cast to UserStatisticItem to reach
     * its setup methods, and each status, answer and time counter is handed over as the raw bytes
     * of its protobuf field.
     */
    private IUserStatisticItem importUserStatistic(SyladexProto.UserStatistic proto) {
        UserStatisticItem item = (UserStatisticItem) UserStatisticFactory.Companion.getUserStatisticFactory()
                .createUserStatisticItem();
        if (this.mPreserveObjectIds) {
            item.setId((int) proto.getId());
        }
        item.setVersion(proto.getVersion());
        item.setDeviceId(proto.getDeviceId());
        item.setDateInMillis(proto.getDate());
        item.setupStatus(STATUS.LEARNING, proto.getLearningRecords().toByteArray());
        item.setupStatus(STATUS.LEARNED, proto.getLearnedRecords().toByteArray());
        item.setupStatus(STATUS.ADDED, proto.getAddedRecords().toByteArray());
        item.setupStatus(STATUS.REPEATED, proto.getRepeatedRecords().toByteArray());
        item.setupAnswers(ANSWERS_TYPE.RIGHT, proto.getRightAnswers().toByteArray());
        item.setupAnswers(ANSWERS_TYPE.WRONG, proto.getWrongAnswers().toByteArray());
        item.setupAnswers(ANSWERS_TYPE.RIGHT_REPEAT, proto.getRightAnswersRepeat().toByteArray());
        item.setupAnswers(ANSWERS_TYPE.WRONG_REPEAT, proto.getWrongAnswersRepeat().toByteArray());
        item.setupTimeType(TIME_TYPE.LEARNING, proto.getElapsedLearningTime().toByteArray());
        item.setupTimeType(TIME_TYPE.REPEATING, proto.getElapsedRepeatingTime().toByteArray());
        item.setupTimeType(TIME_TYPE.TOTAL, proto.getElapsedGeneralTime().toByteArray());
        return item;
    }

    /**
     * Builds a record's learning state, used only with backup time. The box is looked up first
     * among the boxes imported from this message. When that id is missing there, the database's
     * zero box is used instead.
     */
    private IState importState(SyladexProto.Statistic proto, boolean useBackupTime) {
        State retState = (State) StatisticFactory.getFactory().createState();

        if (this.mPreserveObjectIds) {
            retState.setId((int) proto.getId());
        }

        retState.setUUID(AppUtilsKt.stringToUuid(proto.getUuid()));
        retState.setCheckedByString(proto.getCheckedBy());
        retState.setAttempts(proto.getAttempts());
        retState.setSuccessTimes(proto.getSuccessTimes());

        long lastUpdateDate = proto.getLastUpdateDate();
        retState.setLastUpdateDate(new Date(lastUpdateDate));

        IBox currentBox = this.mBoxes.getById((int) proto.getBoxId());
        if (currentBox == null) {
            currentBox = this.mEntireDataBase.getBoxes().getZeroBox();
        }
        retState.setBox(currentBox);

        // Game progress comes from a stored string, parsed against the game option of the target
        // database rather than the imported one.
        retState.setGames(State.parseStateGamesString(proto.getGames(), this.mEntireDataBase.getGameOption()));

        retState.setExtraStatus(IState.ExtraStatus.getStatus(proto.getExtraStatus()));

        // Messages older than version 9 are handled here. A state whose game status is
        // HAVE_LEARNED is moved into the learned box, taken from the imported boxes when they have
        // one and otherwise from the database. For example, a version 8 state stored in box 3 but
        // marked learned ends up in the learned box.
        if (this.mProtoBufVersion < 9 && useBackupTime) {
            if (retState.getGameStatus().equals(IState.GameStatus.HAVE_LEARNED)) {
                if (this.mBoxes.getLearnedBox() != null) {
                    retState.setBox(this.mBoxes.getLearnedBox());
                } else {
                    retState.setBox(this.mEntireDataBase.getBoxes().getLearnedBox());
                }
            }
        }

        Date currentDate = AppUtilsKt.currentDate();
        long creationDate = proto.getCreationDate();
        if (useBackupTime) {
            retState.setCreationDate(creationDate > 0 ? new Date(creationDate) : currentDate);
        } else {
            retState.setCreationDate(currentDate);
            retState.setLastUpdateDate(currentDate);
        }

        retState.resetChangedIndex(ChangedIndexType.FIELDS);
        retState.resetChangedIndex(ChangedIndexType.STATISTIC);

        return retState;
    }

    /**
     * Copies one logged object action. The action and object types are resolved from their stored
     * numeric ids, and the date is read as epoch milliseconds.
     */
    private IObjectAction importObjectAction(SyladexProto.ObjectAction objectAction) {
        IObjectAction retObjectAction = Factory.getFactory().createObjectAction();

        if (this.mPreserveObjectIds) {
            retObjectAction.setId((int) objectAction.getId());
        }

        retObjectAction.setObjectId((int) objectAction.getObjectId());
        retObjectAction.setActionType(ObjectActionType.Companion.findById(objectAction.getActionType()));
        retObjectAction.setType(ObjectType.Companion.findById(objectAction.getType()));
        retObjectAction.setUuid(AppUtilsKt.stringToUuid(objectAction.getUuid()));

        long date = objectAction.getDate();
        retObjectAction.setDate(new Date(date));

        return retObjectAction;
    }

    /**
     * Restores a full backup in a fixed order: version and id preservation first, then user
     * statistics and boxes, then the action log and settings, then categories last so that states
     * can find their boxes. Statistics and boxes are read only from version 4 on and only when a
     * database handle is set. The action log and settings are read only from version 12 on.
     */
    private void importEntireDB() {
        this.mProtoBufVersion = this.dataBase.getVersion();
        this.mPreserveObjectIds = true;

        if (this.mProtoBufVersion >= 4 && this.mEntireDataBase != null) {
            List<SyladexProto.UserStatistic> userStatistics = this.dataBase.getUserStatisticList();
            this.mUserStatistics.clear();
            userStatistics.forEach(un -> {
                IUserStatisticItem retUser = importUserStatistic(un);
                this.mUserStatistics.add(retUser);
            });

            List<SyladexProto.Box> boxes = this.dataBase.getBoxesList();
            boxes.forEach(un -> {
                IBox box = importBox(un);
                box.setParent(this.mBoxes);
                this.mBoxes.add(box);
            });

            if (this.mProtoBufVersion >= 12) {
                // The logger is started before entries are added. Entries accumulate across
                // imports because nothing here clears them.
                this._objectActionLogger.start();
                List<SyladexProto.ObjectAction> objectActions = this.dataBase.getObjectActionsLogList();
                objectActions.forEach(item -> {
                    IObjectAction objectAction = importObjectAction(item);
                    this._objectActionLogger.add(objectAction);
                });

                List<SyladexProto.Setting> settings = this.dataBase.getSettingsList();
                // The backup date is reset first, so a message without a LAST_BACKUP_DATE setting
                // leaves it null. The stored value is parsed as epoch milliseconds, and a
                // non-numeric value throws out of importDB.
                this._gameOptions.setLastBackupDate(null);
                for (SyladexProto.Setting setting : settings) {
                    GameOption.SETTINGS option = GameOption.SETTINGS.findByName(setting.getParamName());
                    if (option.equals(GameOption.SETTINGS.LAST_BACKUP_DATE)) {
                        long backupTime = Long.parseLong(setting.getParamValue());
                        this._gameOptions.setLastBackupDate(new Date(backupTime));
                    }
                }
            }
        }

        List<SyladexProto.Base> bases = this.dataBase.getBasesList();
        for (SyladexProto.Base base : bases) {
            IBase retBase = importCategory(base, true);
            this.mCategories.add(retBase);
        }
    }


    /**
     * Imports categories only, with stored ids ignored and every date set to now. Statistics,
     * boxes and the action log in the message are skipped.
     */
    private void importOnlyCategories() {
        this.mPreserveObjectIds = false;
        List<SyladexProto.Base> bases = this.dataBase.getBasesList();
        for (SyladexProto.Base base : bases) {
            IBase retBase = importCategory(base, false);
            this.mCategories.add(retBase);
        }
    }

    /**
     * Returns null when the message is absent or holds zero bytes, so an empty media slot produces
     * no media object. Otherwise the bytes are copied into the content buffer. The creation date
     * follows the same rule as for words, where 0 or below means now.
     */
    private ILxMedia importLxMedia(SyladexProto.LxMedia proto, boolean useBackupTime) {
        if (proto != null) {
            int count = proto.getValues().size();
            if (count > 0) {
                ILxMedia retMedia = Factory.getFactory().createMedia();
                LxMedia retUntypedMedia = (LxMedia) retMedia;
                if (this.mPreserveObjectIds) {
                    retMedia.setId((int) proto.getId());
                }

                retMedia.setUUID(AppUtilsKt.stringToUuid(proto.getUuid()));

                if (retUntypedMedia != null) {
                    ByteString byteStrings = proto.getValues();
                    if (byteStrings != null) {
                        retUntypedMedia.setContentBuffer(byteStrings.toByteArray());
                    }
                }

                Date currentDate = AppUtilsKt.currentDate();
                long creationDate = proto.getCreationDate();

                if (useBackupTime) {
                    retUntypedMedia.setCreationDate(creationDate > 0 ? new Date(creationDate) : currentDate);
                } else {
                    retUntypedMedia.setCreationDate(currentDate);
                    retUntypedMedia.setLastUpdateDate(currentDate);
                }
                return retMedia;
            }
        }
        return null;
    }


    /**
     * Parses the whole stream into one message. If parsing fails, the stream is closed and any
     * close failure is attached as a suppressed exception before the original is rethrown. Every
     * failure is logged with the URI scheme and passed on to the caller.
     */
    private void readFileContent(FileInformation fileInformation) throws Exception {
        try {
            InputStream stream = this._streamHelper.getInputStream(fileInformation);
            try {
                this.dataBase = SyladexProto.DataBase.parseFrom(stream);
            } catch (Throwable ex) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable inEx) {
                        ex.addSuppressed(inEx);
                    }
                }
                throw ex;
            }
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ex) {
            String errorMessage = "LXFImporter::readFileContent, uri scheme = " + fileInformation.getUri().getScheme();
            Logger.error(errorMessage, ex);
            throw ex;
        }
    }

    /**
     * Only the media items are released here. Categories and other results stay readable through
     * the getters.
     */
    @Override
    public void close() {
        this._mediaItems.clear();
    }


    /**
     * Accepts only LXF files. Any other type is logged and reported as FILE_WRONG_OR_CORRUPTED
     * without reading anything. Categories are cleared before parsing, so a failed read leaves an
     * empty list. A failure is logged again and rethrown.
     */
    @Override
    public Result importContent(FileInformation fileInformation) throws Exception {
        if (fileInformation.getFileType().equals(FileType.LXF)) {
            try {
                this.mCategories.clear();
                this._mediaItems.clear();
                readFileContent(fileInformation);
                importOnlyCategories();
                return Result.DONE;
            } catch (Exception ex) {
                Logger.error("LXFImporter::readFileContent", ex);
                throw ex;
            }
        } else {
            Logger.error("LXFImporter::readFileContent", new Throwable("cannot create DocumentFile from uri, scheme: " + fileInformation.getUri().getScheme()));
            return Result.FILE_WRONG_OR_CORRUPTED;
        }
    }

    /**
     * Row datasets are not read by this importer, so the result is always NONE.
     */
    @Override
    public Result importContent(List<List<Object>> dataset) throws Exception {
        return Result.NONE;
    }


    /**
     * Accepts only LXB files and restores the whole database. Any other type returns
     * FILE_WRONG_OR_CORRUPTED without logging.
     */
    @Override
    public Result importDB(FileInformation fileInformation) throws Exception {
        if (fileInformation.getFileType().equals(FileType.LXB)) {
            try {
                this.mCategories.clear();
                this._mediaItems.clear();
                readFileContent(fileInformation);
                importEntireDB();
                return Result.DONE;
            } catch (Exception ex) {
                Logger.error("LXFImporter::readFileContent", ex);
                throw ex;
            }
        } else {
            return Result.FILE_WRONG_OR_CORRUPTED;
        }
    }


    /**
     * Works like the file-based reader, with the same close-and-suppress handling, but takes its
     * stream from a document and logs without a URI scheme.
     */
    private void readFileContent(DocumentFile options) throws Exception {
        try {
            InputStream stream = this._streamHelper.getInputStream(options);
            try {
                this.dataBase = SyladexProto.DataBase.parseFrom(stream);
            } catch (Throwable ex) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable inEx) {
                        ex.addSuppressed(inEx);
                    }
                }
                throw ex;
            }
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ex) {
            Logger.error("LXFImporter::readFileContent", ex);
            throw ex;
        }
    }

    /**
     * A null or non-existing document returns FILE_WRONG_OR_CORRUPTED. Otherwise the flow matches
     * the file-based importDB.
     */
    @Override
    public Result importDB(DocumentFile options) throws Exception {
        if (options != null && options.exists()) {
            try {
                this.mCategories.clear();
                this._mediaItems.clear();
                readFileContent(options);
                importEntireDB();
                return Result.DONE;
            } catch (Exception ex) {
                Logger.error("LXFImporter::readFileContent", ex);
                throw ex;
            }
        } else {
            return Result.FILE_WRONG_OR_CORRUPTED;
        }
    }


    @Override
    public List<IBase> getCategories() {
        return this.mCategories;
    }

    @Override
    public List<IUserStatisticItem> getUserStatistics() {
        return this.mUserStatistics;
    }

    @Override
    public IBoxes getBoxes() {
        return this.mBoxes;
    }

    @Override
    public IObjectActionLogger getObjectActionLogger() {
        return this._objectActionLogger;
    }

    /**
     * Imported settings exist only from version 12 on. For older messages this returns null rather
     * than an empty option.
     */
    @Override
    public IGameOption getGameOption() {
        return (this.mProtoBufVersion >= 12) ? this._gameOptions : null;
    }

    /**
     * Overrides the base class so that this importer reports no row content, returning null
     * instead of the empty list.
     */
    @Override
    public ArrayList<ArrayList<String>> getContent() {
        return null;
    }

    @Override
    public ArrayList<String> getNameColumns() {
        return null;
    }

}
