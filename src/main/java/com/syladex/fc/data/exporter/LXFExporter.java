/*
 * Converts the database model into SyladexProto builders and serializes one DataBase message
 * through the stream helper. export and exportDb both call exportIntoFile, which needs
 * setEntireDatabase to have been called first; the flag they pass picks where the bases come from
 * (the setBases list or the whole database) and whether box ids are real. Each getProto helper
 * maps one model object to a builder and copies nullable fields only when they are present, while
 * records, words, media and statistics are nested through getProtoBase and getProtoRecord.
 * Exceptions thrown while building or writing are logged and reported as FILE_PERMISSION.
 */
package com.syladex.fc.data.exporter;

import app.util2.Logger;
import U2.UuidHelper;

import a0.ExportFile;

import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IObjectAction;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.impl.LxMedia;
import com.syladex.fc.data.interfaces.IWholeDbExporter;
import com.syladex.fc.domain.interfaces.StreamHelper;
import com.syladex.fc.proto_java.SyladexProto;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IGame;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.impl.GameOption;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;
import com.syladex.fc.userstatistic.sqlite.UserStatisticItem;
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import z2.GenderHelper;
import z2.Language;
import z2.LanguageIndex;
import z2.Pof;

/**
 * Writes bases with their records, plus games, as one SyladexProto.DataBase message.
 * Whole-database mode also adds pofs, languages, user statistics, boxes, settings and the object
 * action log.
 */
public class LXFExporter extends AbstractExporter implements IWholeDbExporter {

    /**
     * Written into the message's version field at the start of each export.
     */
    private static final int PROTO_BUF_VERSION = 12;
    /**
     * Supplies the OutputStream for an ExportFile; a null stream from it ends the export with
     * FILE_PERMISSION.
     */
    private final StreamHelper _streamHelper;

    public LXFExporter(StreamHelper streamHelper) {
        _streamHelper = streamHelper;
    }

    /**
     * Adds a setting only when a last backup date exists: the id is the game option id, the name
     * is the LAST_BACKUP_DATE enum's string form, and the value is the date in epoch milliseconds
     * as decimal text, so a date at 1500 ms gives "1500".
     */
    private void buildProtoSetting(SyladexProto.DataBase.Builder dataBase, IGameOption gameOption) {
        if (gameOption.getLastBackupDate() != null) {
            dataBase.addSettings(getSetting(gameOption.getId(),
                    GameOption.SETTINGS.LAST_BACKUP_DATE.toString(),
                    String.valueOf(gameOption.getLastBackupDate()
                            .getTime())));
        }
    }

    /**
     * Builds a string as long as the array: each nonzero byte becomes the char with its unsigned
     * value (b & 0xff, so byte -1 gives char 255), and each zero byte becomes a space. An empty
     * array gives an empty string.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            if (b != 0) sb.append((char) (b & 0xff));
            else sb.append(' ');
        return sb.toString();
    }

    /**
     * Copies one logged action: the uuid goes through UuidHelper's converter to text, enum fields
     * are stored by their ids, the Long object id is narrowed with intValue, and the date is
     * stored as epoch milliseconds. A null action type, object id, type or date throws, and
     * exportIntoFile turns that into FILE_PERMISSION.
     */
    private SyladexProto.ObjectAction.Builder getObjectAction(IObjectAction objectAction) {
        final SyladexProto.ObjectAction.Builder objectActionBuilder = SyladexProto.ObjectAction.newBuilder();
        objectActionBuilder.setId(objectAction.getId());
        objectActionBuilder.setUuid(UuidHelper.converter.toText(objectAction.getUuid()));
        objectActionBuilder.setActionType(objectAction.getActionType().getId());
        objectActionBuilder.setObjectId(objectAction.getObjectId().intValue());
        objectActionBuilder.setType(objectAction.getType().getId());
        objectActionBuilder.setDate(objectAction.getDate().getTime());
        return objectActionBuilder;
    }

    /**
     * Maps a base and, recursively, its subcategories. Records of each subcategory are added
     * inside this method, but records of the base passed in are left to the caller, so
     * exportIntoFile adds the top-level records itself and each recursive call adds the records
     * one level below it.
     */
    private SyladexProto.Base.Builder getProtoBase(IBase base, boolean isDataBaseExporting) {
        SyladexProto.Base.Builder baseBuilder = SyladexProto.Base.newBuilder();
        baseBuilder.setId(base.getId());
        baseBuilder.setUuid(base.getUUID().toString());
        if (base.getAuthor() != null) {
            baseBuilder.setAuthor(base.getAuthor());
        }

        if (base.getComment() != null) {
            baseBuilder.setComment(base.getComment());
        }
        if (base.getLink() != null) {
            baseBuilder.setLink(base.getLink());
        }

        if (base.getPlace() != null) {
            baseBuilder.setPlace(base.getPlace());
        }

        // Quality and progress are sent as their decimal string forms.
        baseBuilder.setQuality(String.valueOf(base.getQuality()));

        baseBuilder.setProgress(String.valueOf(base.getProgress()));

        baseBuilder.setExtraStatus(base.getExtraStatus().getId());
        // These dates are dereferenced without null checks, so a base missing any of them aborts
        // the export through the outer catch.
        baseBuilder.setCreationData(base.getCreationDate().getTime());
        baseBuilder.setLastUpdateDate(base.getLastUpdateDate().getTime());
        baseBuilder.setLastStatisticUpdateDate(base.getStatisticLastUpdateDate().getTime());
        // Each exported base is marked transferable with 1 whatever its own data says.
        baseBuilder.setTransferable(1);

        // Languages and names are read by the fixed FIRST and SECOND indexes, not by the indexes
        // stored through setLanguages.
        if (base.getLanguage(LanguageIndex.FIRST) != null) {
            baseBuilder.setLangIds1(base.getLanguage(LanguageIndex.FIRST).getId());
        }
        if (base.getLanguage(LanguageIndex.SECOND) != null) {
            baseBuilder.setLangIds2(base.getLanguage(LanguageIndex.SECOND).getId());
        }
        if (base.getName(LanguageIndex.FIRST) != null) {
            baseBuilder.setLangNames1(base.getName(LanguageIndex.FIRST));
        }
        if (base.getName(LanguageIndex.SECOND) != null) {
            baseBuilder.setLangNames2(base.getName(LanguageIndex.SECOND));
        }
        if (!base.getSubCategories().isEmpty()) {
            for (IBase subBase : base.getSubCategories()) {
                SyladexProto.Base.Builder subBaseBuilder = getProtoBase(subBase, isDataBaseExporting);
                for (int j = 0; j < subBase.getRecordSize(); j++) {
                    subBaseBuilder.addRecords(getProtoRecord(subBase.getRecord(j), isDataBaseExporting));
                }
                baseBuilder.addSubCategories(subBaseBuilder);
            }
        }


        return baseBuilder;
    }

    /**
     * Maps a box: the boolean user name flag is stored as 1 or 0, the uuid goes through
     * UuidHelper, and the box action is stored by its value. Boxes are written only in
     * whole-database mode.
     */
    private SyladexProto.Box.Builder getProtoBox(IBox box) {
        SyladexProto.Box.Builder boxBuilder = SyladexProto.Box.newBuilder();
        boxBuilder.setId(box.getId());
        boxBuilder.setGroupId(box.getGroupBoxId());
        boxBuilder.setOrder(box.getOrder());
        boxBuilder.setGroupName(box.getGroupBoxName());
        boxBuilder.setName(box.getName());
        boxBuilder.setProgress(box.getProgress());
        boxBuilder.setTimeDiff(box.getDiffInMillis());


        boxBuilder.setUserName(box.getUserName() ? 1 : 0);
        boxBuilder.setUuid(UuidHelper.converter.toText(box.getUUID()));

        boxBuilder.setActionId(box.getBoxAction().getValue());

        return boxBuilder;
    }

    /**
     * Maps a game; the abbreviation and name are optional, and realGame becomes 1 for true and 0
     * for false.
     */
    private SyladexProto.Game.Builder getProtoGame(IGame game) {
        SyladexProto.Game.Builder gameBuilder = SyladexProto.Game.newBuilder();
        gameBuilder.setId(game.getId());
        if (game.getAbbr() != null) {
            gameBuilder.setAbbr(game.getAbbr());
        }
        if (game.getName() != null) {
            gameBuilder.setName(game.getName());
        }
        gameBuilder.setOrder(game.getOrder());
        gameBuilder.setStatus(game.getStatus());
        gameBuilder.setRealGame(game.getRealGame() == true ? 1 : 0);
        return gameBuilder;
    }

    /**
     * Copies a language's text fields only when they are non-null; order, importance and
     * orientation are always set.
     */
    private SyladexProto.Language.Builder getProtoLanguage(Language language) {
        SyladexProto.Language.Builder languageBuilder = SyladexProto.Language.newBuilder();
        languageBuilder.setId(language.getId());
        if (language.getAbbr() != null) {
            languageBuilder.setAbbr(language.getAbbr());
        }
        if (language.getName() != null) {
            languageBuilder.setName(language.getName());
        }
        if (language.getAbbr2() != null) {
            languageBuilder.setAbbr2(language.getAbbr2());
        }
        if (language.getOriginalName() != null) {
            languageBuilder.setOriginalName(language.getOriginalName());
        }
        languageBuilder.setLorder(language.getLorder());
        languageBuilder.setImportance(language.getImportance());
        languageBuilder.setOrientation(language.getOrientation());


        return languageBuilder;
    }

    /**
     * Casts to the concrete LxMedia to reach the content buffer and types, so another ILxMedia
     * implementation raises ClassCastException, which exportIntoFile catches. The content buffer
     * is wrapped with ByteString.s before it is stored in values.
     */
    private SyladexProto.LxMedia.Builder getProtoMedia(ILxMedia media) {
        SyladexProto.LxMedia.Builder lxMediaBuilder = SyladexProto.LxMedia.newBuilder();
        LxMedia _lxMediav = (LxMedia) media;
        lxMediaBuilder.setId(_lxMediav.getId()).setUuid(_lxMediav.getUUID().toString())
                .setValues(ByteString.s(_lxMediav.getContentBuffer()))
                .setTypes(_lxMediav.getContentTypes())
                .setCreationDate(_lxMediav.getCreationDate().getTime());
        return lxMediaBuilder;
    }

    private SyladexProto.Pof.Builder getProtoPof(Pof pof) {
        SyladexProto.Pof.Builder pofBuilder = SyladexProto.Pof.newBuilder();
        pofBuilder.setId(pof.getId());
        if (pof.getAbbr() != null) {
            pofBuilder.setAbbr(pof.getAbbr());
        }
        if (pof.getName() != null) {
            pofBuilder.setName(pof.getName());
        }
        return pofBuilder;
    }

    /**
     * Builds the word, statistic and media child builders first, then sets the record's own fields
     * and attaches each child only if its source was non-null; the pof id is likewise optional,
     * while the uuid and both dates are required.
     */
    private SyladexProto.Record.Builder getProtoRecord(IRecord record, boolean isDataBaseExporting) {
        SyladexProto.Record.Builder recordBuilder = SyladexProto.Record.newBuilder();
        SyladexProto.Word.Builder firstWordBuilder = null, secondWordBuilder = null;
        SyladexProto.Statistic.Builder statisticBuilder = null;
        SyladexProto.LxMedia.Builder mediaBuilder = null, firstMediaBuilder = null, secondMediaBuilder = null;
        if (record.getWord(LanguageIndex.FIRST) != null) {
            firstWordBuilder = getProtoWord(record.getWord(LanguageIndex.FIRST));
        }

        if (record.getWord(LanguageIndex.SECOND) != null) {
            secondWordBuilder = getProtoWord(record.getWord(LanguageIndex.SECOND));
        }

        // Passes the export mode on so the statistic knows whether to write the real box id.
        if (record.getState() != null) {
            statisticBuilder = getProtoStatistic(record.getState(), isDataBaseExporting);
        }
        // A record can carry up to three media: a shared one plus one for each language.
        if (record.getMedia() != null) {
            mediaBuilder = getProtoMedia(record.getMedia());
        }

        if (record.getMedia(LanguageIndex.FIRST) != null) {
            firstMediaBuilder = getProtoMedia(record.getMedia(LanguageIndex.FIRST));
        }

        if (record.getMedia(LanguageIndex.SECOND) != null) {
            secondMediaBuilder = getProtoMedia(record.getMedia(LanguageIndex.SECOND));
        }


        recordBuilder.setId(record.getId());
        recordBuilder.setUuid(record.getUUID().toString());
        if (record.getPofs() != null) {
            recordBuilder.setPofsId(record.getPofs().getId());
        }
        recordBuilder.setLastUpdateDate(record.getLastUpdateDate().getTime());
        recordBuilder.setCreationDate(record.getCreationDate().getTime());
        if (firstWordBuilder != null) {
            recordBuilder.setWords1(firstWordBuilder);
        }
        if (secondWordBuilder != null) {
            recordBuilder.setWords2(secondWordBuilder);
        }
        if (statisticBuilder != null) {
            recordBuilder.setStatistic(statisticBuilder);
        }
        if (mediaBuilder != null) {
            recordBuilder.setMedia(mediaBuilder);
        }
        if (firstMediaBuilder != null) {
            recordBuilder.setFirstLangMedia(firstMediaBuilder);
        }
        if (secondMediaBuilder != null) {
            recordBuilder.setSecondLangMedia(secondMediaBuilder);
        }
        return recordBuilder;
    }

    /**
     * Copies a record's learning state; checked-by and games are sent in their string forms.
     */
    private SyladexProto.Statistic.Builder getProtoStatistic(IState state, boolean isDataBaseExporting) {
        SyladexProto.Statistic.Builder statisticBuilder = SyladexProto.Statistic.newBuilder();
        statisticBuilder.setId(state.getId()).setUuid(state.getUUID().toString())
                .setCheckedBy(state.getCheckedByString())
                .setAttempts(state.getAttempts())
                .setSuccessTimes(state.getSuccessTimes())
                .setLastUpdateDate(state.getLastUpdateDate().getTime())
                .setGames(state.getGameString())
                .setExtraStatus(state.getExtraStatus().getId())
                .setCreationDate(state.getCreationDate().getTime());
        // Boxes are written only in whole-database mode, so only there does the id point at a box
        // in the same message; getBox is dereferenced only in this branch.
        if (isDataBaseExporting) {
            statisticBuilder.setBoxId(state.getBox().getId());
        } else {
            //Один из способов игнорировать значение - указать ему неверное значение
            statisticBuilder.setBoxId(-1L);
        }
        return statisticBuilder;
    }

    /**
     * Serializes one user statistic item. Status maps go through convertStatusMapToBytes, answer
     * and time maps go through convertMapToBytes, and each result is wrapped with ByteString.s; a
     * null map leaves its field unset.
     */
    private SyladexProto.UserStatistic.Builder getProtoUserStatistic(UserStatisticItem item) {
        SyladexProto.UserStatistic.Builder builder = SyladexProto.UserStatistic.newBuilder();
        builder.setId(item.getId());
        builder.setDate(item.getDateInMillis());
        builder.setDeviceId(item.getDeviceId());
        builder.setVersion(item.getVersion());

        if (item.getStatusesMaps(STATUS.LEARNING) != null) {
            builder.setLearningRecords(ByteString.s(UserStatisticItem.convertStatusMapToBytes(item.getStatusesMaps(STATUS.LEARNING))));
        }
        if (item.getStatusesMaps(STATUS.LEARNED) != null) {
            builder.setLearnedRecords(ByteString.s(UserStatisticItem.convertStatusMapToBytes(item.getStatusesMaps(STATUS.LEARNED))));
        }
        if (item.getStatusesMaps(STATUS.REPEATED) != null) {
            builder.setRepeatedRecords(ByteString.s(UserStatisticItem.convertStatusMapToBytes(item.getStatusesMaps(STATUS.REPEATED))));
        }
        if (item.getStatusesMaps(STATUS.ADDED) != null) {
            builder.setAddedRecords(ByteString.s(UserStatisticItem.convertStatusMapToBytes(item.getStatusesMaps(STATUS.ADDED))));
        }

        //Answers
        if (item.getAnswersMaps(ANSWERS_TYPE.RIGHT) != null) {
            builder.setRightAnswers(ByteString.s(UserStatisticItem.convertMapToBytes(item.getAnswersMaps(ANSWERS_TYPE.RIGHT))));
        }
        if (item.getAnswersMaps(ANSWERS_TYPE.WRONG) != null) {
            builder.setWrongAnswers(ByteString.s(UserStatisticItem.convertMapToBytes(item.getAnswersMaps(ANSWERS_TYPE.WRONG))));
        }
        if (item.getAnswersMaps(ANSWERS_TYPE.RIGHT_REPEAT) != null) {
            builder.setRightAnswersRepeat(ByteString.s(UserStatisticItem.convertMapToBytes(item.getAnswersMaps(ANSWERS_TYPE.RIGHT_REPEAT))));
        }
        if (item.getAnswersMaps(ANSWERS_TYPE.WRONG_REPEAT) != null) {
            builder.setWrongAnswersRepeat(ByteString.s(UserStatisticItem.convertMapToBytes(item.getAnswersMaps(ANSWERS_TYPE.WRONG_REPEAT))));
        }

        //ElapsedTime
        if (item.getElapsedTimers(TIME_TYPE.LEARNING) != null) {
            builder.setElapsedLearningTime(ByteString.s(UserStatisticItem.convertMapToBytes(item.getElapsedTimers(TIME_TYPE.LEARNING))));
        }
        if (item.getElapsedTimers(TIME_TYPE.REPEATING) != null) {
            builder.setElapsedRepeatingTime(ByteString.s(UserStatisticItem.convertMapToBytes(item.getElapsedTimers(TIME_TYPE.REPEATING))));
        }
        if (item.getElapsedTimers(TIME_TYPE.TOTAL) != null) {
            builder.setElapsedGeneralTime(ByteString.s(UserStatisticItem.convertMapToBytes(item.getElapsedTimers(TIME_TYPE.TOTAL))));
        }

        return builder;
    }

    /**
     * Maps one word. Every text field and the creation date are optional here, unlike the base and
     * record dates, and genders are packed with GenderHelper.encode.
     */
    private SyladexProto.Word.Builder getProtoWord(IWord word) {
        SyladexProto.Word.Builder wordBuilder = SyladexProto.Word.newBuilder();
        wordBuilder.setId(word.getId());
        wordBuilder.setUuid(word.getUUID().toString());
        if (word.getWord() != null) {
            wordBuilder.setWord(word.getWord());
        }
        if (word.getComment() != null) {
            wordBuilder.setComment(word.getComment());
        }
        if (word.getSample() != null) {
            wordBuilder.setSample(word.getSample());
        }
        if (word.getTranscription() != null) {
            wordBuilder.setTransc(word.getTranscription());
        }
        if (word.getGenders() != null) {
            wordBuilder.setGender(GenderHelper.encode(word.getGenders()));
        }
        if (word.getCreationDate() != null) {
            wordBuilder.setCreationDate(word.getCreationDate().getTime());
        }
        return wordBuilder;
    }

    /**
     * Builds one id, name and value setting entry.
     */
    private SyladexProto.Setting.Builder getSetting(int id, String paramName, String paramValue) {
        SyladexProto.Setting.Builder settingBuilder = SyladexProto.Setting.newBuilder();
        settingBuilder.setId(id);
        settingBuilder.setParamName(paramName);
        settingBuilder.setParamValue(paramValue);

        return settingBuilder;
    }

    /**
     * Exports only the bases given to setBases, with statistic box ids written as -1.
     */
    @Override
    public Result export(ExportFile filePath) throws Exception {
        return exportIntoFile(filePath, false);
    }

    /**
     * Exports the whole database, replacing the base list with the database's own bases.
     */
    @Override
    public Result exportDb(ExportFile filePath) throws Exception {
        return exportIntoFile(filePath, true);
    }

    /**
     * Requires setEntireDatabase first; without it the method returns NOT_ALL_PARAMETERS_SETTED
     * before touching the stream. Games are written in both modes, while pofs, languages, user
     * statistics, boxes, the backup setting and the action log are written only when
     * isDataBaseExporting is true.
     */
    public Result exportIntoFile(ExportFile filePath, boolean isDataBaseExporting) throws Exception {
        if (mEntireDataBase == null) {
            return Result.NOT_ALL_PARAMETERS_SETTED;
        }
        try {
            SyladexProto.DataBase.Builder builder = SyladexProto.DataBase.newBuilder();
            // Pofs and languages are fetched in both modes but written only in whole-database
            // mode.
            final SparseArray<Pof> pofs = mEntireDataBase.getPofs();
            final SparseArray<Language> langs = mEntireDataBase.getLanguages();
            builder.setVersion(PROTO_BUF_VERSION);
            if (isDataBaseExporting) {
                // A fresh list replaces whatever setBases collected, so earlier bases are neither
                // duplicated nor mixed in, and the new list stays in the field after the export.
                mBases = new ArrayList<>();
                mBases.addAll(mEntireDataBase.getBases());
            }
            if (mBases != null) {
                Logger2.info("making backup");
                for (IBase base : mBases) {
                    SyladexProto.Base.Builder baseBuilder = getProtoBase(base, isDataBaseExporting);
                    // Top-level records are added here because getProtoBase adds records only for
                    // subcategories.
                    for (int j = 0; j < base.getRecordSize(); j++) {
                        baseBuilder.addRecords(getProtoRecord(base.getRecord(j), isDataBaseExporting));
                    }

                    builder.addBases(baseBuilder);
                }
            }

            IGameOption gameOption = mEntireDataBase.getGameOption();
            // All games of the game option are written in index order.
            for (int i = 0; i < gameOption.getGameSize(); i++) {
                builder.addGames(getProtoGame(gameOption.getGame(i)));
            }
            if (isDataBaseExporting) {
                // SparseArray.valueAt walks entries in ascending key order, so pofs and languages
                // are written sorted by their keys.
                for (int i = 0; i < pofs.size(); i++) {
                    builder.addPofs(getProtoPof(pofs.valueAt(i)));
                }
                for (int i = 0; i < langs.size(); i++) {
                    builder.addLanguages(getProtoLanguage(langs.valueAt(i)));
                }

                // Outer keys are dates in milliseconds and inner maps hold items by string key;
                // null inner maps are skipped, and each item is cast to UserStatisticItem to reach
                // its byte conversion helpers.
                Map<Long, Map<String, IUserStatisticItem>> userStatistic =
                    mEntireDataBase.getUserStatistic().getItems();
                for (Long dateInMilis : userStatistic.keySet()) {
                    Map<String, IUserStatisticItem> itemMap = userStatistic.get(dateInMilis);
                    if (itemMap != null) {
                        for (IUserStatisticItem userItem : itemMap.values()) {
                            builder.addUserStatistic(getProtoUserStatistic((UserStatisticItem) userItem));
                        }
                    }
                }

                for (IBox box : mEntireDataBase.getBoxes().getBoxes()) {
                    builder.addBoxes(getProtoBox(box));
                }

                // Adds the backup date setting if the game option has one.
                buildProtoSetting(builder, mEntireDataBase.getGameOption());

                // Writes each action held in the object action logger's set.
                for (IObjectAction objectAction :
                    mEntireDataBase.getObjectActionLogger().getSet()) {
                    builder.addObjectActionsLog(getObjectAction(objectAction));
                }
            }

            // try-with-resources closes the stream even when writeTo throws. A null stream writes
            // nothing, and the method returns FILE_PERMISSION.
            try (OutputStream outputStream = _streamHelper.getOutputStream(filePath)) {
                if (outputStream != null) {
                    builder.build().writeTo(outputStream);
                } else {
                    return Result.FILE_PERMISSION;
                }
            }
        } catch (Exception ex) {
            // Any Exception from building or writing, including the null dereferences and casts
            // above, is logged here and reported as FILE_PERMISSION instead of propagating.
            Logger2.error(ex.getMessage(), ex);
            return Result.FILE_PERMISSION;
        }
        // Reached only after the message has been written to a non-null stream.
        return Result.DONE;
    }

}
