/*
 * export and exportDb both delegate to exportIntoFile. That method walks the database handle and
 * the inherited base list, turns each entity into a protobuf builder through a private helper, and
 * appends it to one DataBase builder that is written in a single call. The exportAll flag sets the
 * scope and is passed down through base, sub-category and record conversion, where it decides each
 * statistic's box id. setEntireDatabase must be called first, and exceptions raised while building
 * or writing are caught and reported as FILE_PERMISSION.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.exporting;

import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IObjectAction;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.impl.LxMedia;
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

import androidx.documentfile.provider.DocumentFile;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import app.grammar.Gender;
import app.grammar.Labeled;
import com.syladex.core.languages.LanguageType;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.PartOfSpeech;

/**
 * Serialises bases and records into one SyladexProto.DataBase message and writes it to the stream
 * from StreamHelper. A whole-database export adds the remaining tables.
 */
public class LXFExporter extends AbstractExporter implements IWholeDbExporter
{
    /**
     * Stamped into the version field of every DataBase message that exportIntoFile builds, in both
     * export modes.
     */
    private static final int PROTO_BUF_VERSION = 15;
    /**
     * Maps the target DocumentFile to an OutputStream; exportIntoFile asks it for a stream only
     * after the whole message has been assembled in memory.
     */
    private final StreamHelper _streamHelper;

    public LXFExporter(StreamHelper streamHelper)
    {
        _streamHelper = streamHelper;
    }

    /**
     * Exports the last backup date as the only setting. Its epoch milliseconds become a decimal
     * string, for example a Date of 1500 ms gives "1500", stored under the toString of the
     * LAST_BACKUP_DATE constant with the game option's id. With no backup date, no setting is
     * added.
     */
    private void buildProtoSetting(SyladexProto.DataBase.Builder protoDb, IGameOption gameOption)
    {
        SyladexProto.Setting.Builder protoSetting;
        if (gameOption.getLastBackupDate() != null)
        {
            protoSetting = getSetting(gameOption.getId(), GameOption.SETTINGS.LAST_BACKUP_DATE.toString(), String.valueOf(gameOption.getLastBackupDate().getTime()));
            protoDb.addSettings(protoSetting);
        }
    }

    /**
     * Enumerated fields are stored by their numeric ids and the date as epoch milliseconds. Each
     * getter result is dereferenced, so a null type, object id or date throws, and exportIntoFile
     * reports that as FILE_PERMISSION.
     */
    private SyladexProto.ObjectAction.Builder getObjectAction(IObjectAction objectAction)
    {
        SyladexProto.ObjectAction.Builder builder = SyladexProto.ObjectAction.newBuilder();
        builder.setId(objectAction.getId())
                .setUuid(AppUtilsKt.uuidToString(objectAction.getUuid()))
                .setActionType(objectAction.getActionType().getId())
                .setObjectId(objectAction.getObjectId().intValue())
                .setType(objectAction.getType().getId())
                .setDate((objectAction.getDate().getTime()));

        return builder;
    }

    /**
     * Converts one base and, recursively, its sub-categories. Optional text fields are set only
     * when non-null because generated protobuf setters reject null, while the dates and extra
     * status are required and throw when missing. ignoreBoxField is only passed through to record
     * conversion.
     */
    private SyladexProto.Base.Builder getProtoBase(IBase base, boolean ignoreBoxField)
    {
        SyladexProto.Base.Builder resultBase = SyladexProto.Base.newBuilder();
        resultBase.setId(base.getId());
        resultBase.setUuid(base.getUUID().toString());
        if (base.getAuthor() != null)
        {
            resultBase.setAuthor(base.getAuthor());
        }
        if (base.getComment() != null)
        {
            resultBase.setComment(base.getComment());
        }
        if (base.getLink() != null)
        {
            resultBase.setLink(base.getLink());
        }
        if (base.getPlace() != null)
        {
            resultBase.setPlace(base.getPlace());
        }
        // Quality and progress are written as their String.valueOf text rather than as numbers.
        resultBase.setQuality(String.valueOf(base.getQuality()));
        resultBase.setProgress(String.valueOf(base.getProgress()));
        resultBase.setExtraStatus(base.getExtraStatus().getId());
        resultBase.setCreationData(base.getCreationDate().getTime());
        resultBase.setLastUpdateDate(base.getLastUpdateDate().getTime());
        resultBase.setLastStatisticUpdateDate(base.getStatisticLastUpdateDate().getTime());
        // Every exported base gets the transferable value 1; nothing is read from the base for it.
        resultBase.setTransferable(1);
        // Only each language's id is written here; the language rows themselves are exported only
        // when exportAll is true. A language that is not a LanguageType fails the cast.
        if (base.getLanguage(IndexType.FIRST) != null)
        {
            resultBase.setLangIds1(((LanguageType) base.getLanguage(IndexType.FIRST)).id);
        }
        if (base.getLanguage(IndexType.SECOND) != null)
        {
            resultBase.setLangIds2(((LanguageType) base.getLanguage(IndexType.SECOND)).id);
        }
        if (base.getName(IndexType.FIRST) != null)
        {
            resultBase.setLangNames1(base.getName(IndexType.FIRST));
        }
        if (base.getName(IndexType.SECOND) != null)
        {
            resultBase.setLangNames2(base.getName(IndexType.SECOND));
        }
        // getSubCategories must return a list, not null. Records are attached one level up: for
        // bases A > B > C, exportIntoFile adds A's records, the call for B adds C's records, and
        // this loop in A adds B's, so each level gets its records exactly once.
        if (!base.getSubCategories().isEmpty()) {
            SyladexProto.Base.Builder subCategory;
            IBase subBase;
            for (IBase subBaseItem : base.getSubCategories()) {
                subBase = (IBase) subBaseItem;
                subCategory = getProtoBase(subBase, ignoreBoxField);
                for (int j = 0; j < subBase.getRecordSize(); j++) {
                    subCategory.addRecords(getProtoRecord(subBase.getRecord(j), ignoreBoxField));
                }
                resultBase.addSubCategories(subCategory);
            }
        }
        return resultBase;
    }

    /**
     * Every box field is required here; the boolean user-name flag becomes 1 or 0 and the box
     * action is stored by its getValue code.
     */
    private SyladexProto.Box.Builder getProtoBox(IBox box)
    {
        SyladexProto.Box.Builder builder = SyladexProto.Box.newBuilder();
        builder.setId(box.getId())
                .setGroupId(box.getGroupBoxId())
                .setOrder(box.getOrder())
                .setGroupName(box.getGroupBoxName())
                .setName(box.getName())
                .setProgress(box.getProgress())
                .setTimeDiff(box.getDiffInMillis())
                .setUserName(box.getUserName() ? 1 : 0)
                .setUuid(AppUtilsKt.uuidToString(box.getUUID()))
                .setActionId(box.getBoxAction().getValue())
                .setCreationDate(box.getCreationDate().getTime())
                .setLastUpdateDate(box.getLastUpdateDate().getTime());

        return builder;
    }

    /**
     * Abbreviation and name are optional; order and status are copied as they are, and the
     * real-game flag becomes 1 for true and 0 for false.
     */
    private SyladexProto.Game.Builder getProtoGame(IGame game)
    {
        SyladexProto.Game.Builder protoGame = SyladexProto.Game.newBuilder();
        protoGame.setId(game.getId());
        if (game.getAbbr() != null)
        {
            protoGame.setAbbr(game.getAbbr());
        }
        if (game.getName() != null)
        {
            protoGame.setName(game.getName());
        }
        protoGame.setOrder(game.getOrder());
        protoGame.setStatus(game.getStatus());
        protoGame.setRealGame(game.getRealGame() ? 1 : 0);
        return protoGame;
    }

    /**
     * Abbreviations, name and original name are each set only when non-null, while order,
     * importance and orientation are always copied, with order going to the lorder field.
     */
    private SyladexProto.Language.Builder getProtoLanguage(LanguageType language)
    {
        SyladexProto.Language.Builder resultLanguage = SyladexProto.Language.newBuilder();
        LanguageType languageData = (LanguageType) language;
        resultLanguage.setId(languageData.id);
        if (languageData.abbreviation != null)
        {
            resultLanguage.setAbbr(languageData.abbreviation);
        }
        if (languageData.getName() != null)
        {
            resultLanguage.setName(languageData.getName());
        }
        if (languageData.secondAbbreviation != null)
        {
            resultLanguage.setAbbr2(languageData.secondAbbreviation);
        }
        if (languageData.originalName != null)
        {
            resultLanguage.setOriginalName(languageData.originalName);
        }
        resultLanguage.setLorder(languageData.order);
        resultLanguage.setImportance(languageData.importance);
        resultLanguage.setOrientation(languageData.orientation);
        return resultLanguage;
    }

    /**
     * Only the LxMedia implementation is accepted; any other ILxMedia fails the cast. Protobuf
     * builder setters return the same builder, so identified and resultMedia are one object and
     * the returned builder carries every field.
     */
    private SyladexProto.LxMedia.Builder getProtoMedia(ILxMedia media)
    {
        LxMedia mediaData = (LxMedia) media;
        SyladexProto.LxMedia.Builder resultMedia = SyladexProto.LxMedia.newBuilder();
        SyladexProto.LxMedia.Builder identified = resultMedia.setId(mediaData.getId())
                .setUuid( mediaData.getUUID().toString());
        // ByteString.copyFrom copies the buffer, so later changes to the media's array don't reach
        // the message; a null buffer throws on length.
        byte[] contentBuffer = mediaData.getContentBuffer();
        identified.setValues( ByteString.copyFrom(contentBuffer, 0, contentBuffer.length))
                .setTypes(mediaData.getContentTypes())
                .setCreationDate(mediaData.getCreationDate().getTime());

        return resultMedia;
    }

    /**
     * The part of speech's code becomes the id; the argument must be a PartOfSpeech for the cast
     * to succeed.
     */
    private SyladexProto.Pof.Builder getProtoPof(Labeled pof)
    {
        SyladexProto.Pof.Builder newPof = SyladexProto.Pof.newBuilder();
        newPof.setId(((PartOfSpeech) pof).code);
        PartOfSpeech partOfSpeech = (PartOfSpeech) pof;
        if (partOfSpeech.abbreviation != null)
        {
            newPof.setAbbr(partOfSpeech.abbreviation);
        }
        if (partOfSpeech.name != null)
        {
            newPof.setName(partOfSpeech.name);
        }
        return newPof;
    }

    /**
     * Builds each optional part first and attaches only those that exist, so a record without a
     * second word or without media simply lacks that field. A record has three independent media
     * slots: its own and one per language. ignoreBoxField only reaches the statistic.
     */
    private SyladexProto.Record.Builder getProtoRecord(IRecord record, boolean ignoreBoxField)
    {
        SyladexProto.Word.Builder protoWordFirst = null;
        SyladexProto.Word.Builder protoWordSecond = null;

        SyladexProto.Statistic.Builder protoStatistic = null;

        SyladexProto.LxMedia.Builder protoMedia = null;
        SyladexProto.LxMedia.Builder protoMediaFirst = null;
        SyladexProto.LxMedia.Builder protoMediaSecond = null;

        if (record.getWord(IndexType.FIRST) != null)
        {
            protoWordFirst = getProtoWord(record.getWord(IndexType.FIRST));
        }
        if (record.getWord(IndexType.SECOND) != null)
        {
            protoWordSecond = getProtoWord(record.getWord(IndexType.SECOND));
        }
        if (record.getState() != null)
        {
            protoStatistic = getProtoStatistic(record.getState(), ignoreBoxField);
        }
        if (record.getMedia() != null)
        {
            protoMedia = getProtoMedia(record.getMedia());
        }
        if (record.getMedia(IndexType.FIRST) != null)
        {
            protoMediaFirst = getProtoMedia(record.getMedia(IndexType.FIRST));
        }
        if (record.getMedia(IndexType.SECOND) != null)
        {
            protoMediaSecond = getProtoMedia(record.getMedia(IndexType.SECOND));
        }

        SyladexProto.Record.Builder resultRecord = SyladexProto.Record.newBuilder()
                .setId(record.getId())
                .setUuid(record.getUUID().toString());
        // The part of speech is stored by its code only; the pof table itself is exported only
        // when exportAll is true.
        if (record.getPofs() != null)
        {
            resultRecord.setPofsId(((PartOfSpeech) record.getPofs()).code);
        }
        resultRecord.setLastUpdateDate(record.getLastUpdateDate().getTime());
        resultRecord.setCreationDate(record.getCreationDate().getTime());
        if (protoWordFirst != null)
        {
            resultRecord.setWords1(protoWordFirst);
        }
        if (protoWordSecond != null)
        {
            resultRecord.setWords2(protoWordSecond);
        }
        if (protoStatistic != null)
        {
            resultRecord.setStatistic(protoStatistic);
        }
        if (protoMedia != null)
        {
            resultRecord.setMedia(protoMedia);
        }
        if (protoMediaFirst != null)
        {
            resultRecord.setFirstLangMedia(protoMediaFirst);
        }
        if (protoMediaSecond != null)
        {
            resultRecord.setSecondLangMedia(protoMediaSecond);
        }
        return resultRecord;
    }

    // The box id is only written for a whole-database export; otherwise it is -1.
    private SyladexProto.Statistic.Builder getProtoStatistic(IState state, boolean ignoreBoxField)
    {
        SyladexProto.Statistic.Builder builder = SyladexProto.Statistic.newBuilder()
                .setId(state.getId())
                .setUuid(state.getUUID().toString())
                .setCheckedBy(state.getCheckedByString())
                .setAttempts(state.getAttempts())
                .setSuccessTimes(state.getSuccessTimes())
                .setLastUpdateDate(state.getLastUpdateDate().getTime())
                .setGames(state.getGameString())
                .setExtraStatus(state.getExtraStatus().getId())
                .setCreationDate(state.getCreationDate().getTime());

        // When the flag is true, getBox() must return a box; a null box throws and the whole
        // export ends as FILE_PERMISSION.
        if (ignoreBoxField){
            builder.setBoxId(state.getBox().getId());
        }else{
            builder.setBoxId(-1);
        }

        return builder;
    }

    /**
     * Id, date, device id and version are always copied. Each status, answer and timer map present
     * on the item is packed into bytes and stored as a ByteString, and a null map leaves its field
     * unset.
     */
    private SyladexProto.UserStatistic.Builder getProtoUserStatistic(UserStatisticItem userStatisticItem)
    {
        SyladexProto.UserStatistic.Builder builder = SyladexProto.UserStatistic.newBuilder();
        builder.setId(userStatisticItem.getId())
                .setDate(userStatisticItem.getDateInMillis())
                .setDeviceId(userStatisticItem.getDeviceId())
                .setVersion(userStatisticItem.getVersion());

        // The four status maps hold lists as values and so go through convertStatusMapToBytes; the
        // answer and timer maps hold single values and use convertMapToBytes.
        if (userStatisticItem.getStatusesMaps(STATUS.LEARNING) != null) {
            Map<Integer, List<Integer>> scb = userStatisticItem.getStatusesMaps(STATUS.LEARNING);
            byte[] learningRecordsByte = UserStatisticItem.convertStatusMapToBytes(scb);
            builder.setLearningRecords(ByteString.copyFrom(learningRecordsByte, 0, learningRecordsByte.length));
        }
        if (userStatisticItem.getStatusesMaps(STATUS.LEARNED) != null) {
            Map<Integer, List<Integer>> scb = userStatisticItem.getStatusesMaps(STATUS.LEARNED);
            byte[] learnedRecordsByte = UserStatisticItem.convertStatusMapToBytes(scb);
            builder.setLearnedRecords(ByteString.copyFrom(learnedRecordsByte, 0, learnedRecordsByte.length));
        }
        if (userStatisticItem.getStatusesMaps(STATUS.REPEATED) != null) {
            Map<Integer, List<Integer>> scb = userStatisticItem.getStatusesMaps(STATUS.REPEATED);
            byte[] repeatedRecordsByte = UserStatisticItem.convertStatusMapToBytes(scb);
            builder.setRepeatedRecords(ByteString.copyFrom(repeatedRecordsByte, 0, repeatedRecordsByte.length));
        }
        if (userStatisticItem.getStatusesMaps(STATUS.ADDED) != null) {
            Map<Integer, List<Integer>> scb = userStatisticItem.getStatusesMaps(STATUS.ADDED);
            byte[] addedRecordsByte = UserStatisticItem.convertStatusMapToBytes(scb);
            builder.setAddedRecords(ByteString.copyFrom(addedRecordsByte, 0, addedRecordsByte.length));
        }

        if (userStatisticItem.getAnswersMaps(ANSWERS_TYPE.RIGHT) != null) {
            Map<Integer, Integer> answers = userStatisticItem.getAnswersMaps(ANSWERS_TYPE.RIGHT);
            byte[] answersByte = UserStatisticItem.convertMapToBytes(answers);
            builder.setRightAnswers(ByteString.copyFrom(answersByte, 0, answersByte.length));

        }
        if (userStatisticItem.getAnswersMaps(ANSWERS_TYPE.WRONG) != null) {
            Map<Integer, Integer> answers = userStatisticItem.getAnswersMaps(ANSWERS_TYPE.WRONG);
            byte[] answersByte = UserStatisticItem.convertMapToBytes(answers);
            builder.setWrongAnswers(ByteString.copyFrom(answersByte, 0, answersByte.length));
        }
        if (userStatisticItem.getAnswersMaps(ANSWERS_TYPE.RIGHT_REPEAT) != null) {
            Map<Integer, Integer> answers = userStatisticItem.getAnswersMaps(ANSWERS_TYPE.RIGHT_REPEAT);
            byte[] answersByte = UserStatisticItem.convertMapToBytes(answers);
            builder.setRightAnswersRepeat(ByteString.copyFrom(answersByte, 0, answersByte.length));
        }
        if (userStatisticItem.getAnswersMaps(ANSWERS_TYPE.WRONG_REPEAT) != null) {
            Map<Integer, Integer> answers = userStatisticItem.getAnswersMaps(ANSWERS_TYPE.WRONG_REPEAT);
            byte[] answersByte = UserStatisticItem.convertMapToBytes(answers);
            builder.setWrongAnswersRepeat(ByteString.copyFrom(answersByte, 0, answersByte.length));
        }

        if (userStatisticItem.getElapsedTimers(TIME_TYPE.LEARNING) != null) {
            Map<Integer, Long> timers = userStatisticItem.getElapsedTimers(TIME_TYPE.LEARNING);
            byte[] elapsedLearningTimerByte = UserStatisticItem.convertMapToBytes(timers);
            builder.setElapsedLearningTime(ByteString.copyFrom(elapsedLearningTimerByte, 0, elapsedLearningTimerByte.length));

        }
        if (userStatisticItem.getElapsedTimers(TIME_TYPE.REPEATING) != null) {
            Map<Integer, Long> timers = userStatisticItem.getElapsedTimers(TIME_TYPE.REPEATING);
            byte[] elapsedRepeatingTimerByte = UserStatisticItem.convertMapToBytes(timers);
            builder.setElapsedRepeatingTime(ByteString.copyFrom(elapsedRepeatingTimerByte, 0, elapsedRepeatingTimerByte.length));
        }
        if (userStatisticItem.getElapsedTimers(TIME_TYPE.TOTAL) != null) {
            Map<Integer, Long> timer = userStatisticItem.getElapsedTimers(TIME_TYPE.TOTAL);
            byte[] elapsedTimerByte = UserStatisticItem.convertMapToBytes(timer);
            builder.setElapsedGeneralTime(ByteString.copyFrom(elapsedTimerByte, 0, elapsedTimerByte.length));
        }

        return builder;
    }

    /**
     * The UUID must be present. Text fields, genders and creation date are each optional here,
     * unlike records and bases, where the dates are required. Genders are joined into one string
     * by Gender.joinValues with its second argument false.
     */
    private SyladexProto.Word.Builder getProtoWord(IWord word)
    {
        SyladexProto.Word.Builder resultWord = SyladexProto.Word.newBuilder();
        resultWord.setId(word.getId());
        resultWord.setUuid(word.getUUID().toString());
        if (word.getWord() != null)
        {
            resultWord.setWord(word.getWord());
        }
        if (word.getComment() != null)
        {
            resultWord.setComment(word.getComment());
        }
        if (word.getSample() != null)
        {
            resultWord.setSample(word.getSample());
        }
        if (word.getTranscription() != null)
        {
            resultWord.setTransc(word.getTranscription());
        }
        if (word.getGenders() != null)
        {
            resultWord.setGender(Gender.joinValues(word.getGenders(), false));
        }
        if (word.getCreationDate() != null)
        {
            resultWord.setCreationDate(word.getCreationDate().getTime());
        }
        return resultWord;
    }

    /**
     * Builds a generic id, name and value setting row; both strings must be non-null because
     * protobuf setters reject null.
     */
    private SyladexProto.Setting.Builder getSetting(int id, String param_name, String param_value)
    {
        SyladexProto.Setting.Builder setting = SyladexProto.Setting.newBuilder();
        setting.setId(id);
        setting.setParamName(param_name);
        setting.setParamValue(param_value);

        return setting;
    }

    @Override
    public Result export(DocumentFile options) throws Exception
    {
        // Exports only the bases passed to setBases, with the box id of every statistic written as
        // -1.
        return exportIntoFile(options, false);
    }

    @Override
    public IExporter.Result exportDb(DocumentFile options) throws Exception
    {
        // Exports everything, replacing the bases passed to setBases with all bases of the
        // database.
        return exportIntoFile(options, true);
    }

    // Bases and games are always written; the remaining tables only when the whole database is exported.
    public Result exportIntoFile(DocumentFile options, boolean exportAll) throws Exception
    {
        // Starts as DONE and changes only on the missing-database, null-stream or exception paths.
        Result result = Result.DONE;
        if (mEntireDataBase != null)
        {
                try
                {
                    SyladexProto.DataBase.Builder pb = SyladexProto.DataBase.newBuilder();

                    // Both maps are fetched in either mode, though only the exportAll branch reads
                    // them.
                    SparseArray<Labeled> pofMap = mEntireDataBase.getPofs();
                    SparseArray<LanguageType> languagesMap = mEntireDataBase.getLanguages();
                    pb.setVersion(PROTO_BUF_VERSION);
                    // The field itself is replaced, so bases passed to setBases are dropped and a
                    // later export() call on this instance writes all bases too.
                    if (exportAll) {
                        mBases = new ArrayList<>();
                        mBases.addAll(mEntireDataBase.getBases());
                    }
                    if (mBases != null)
                    {
                        Logger.log("making backup");
                        for (IBase base : mBases)
                        {
                            com.syladex.fc.base.sqlite.IBase _base = base;
                            // Records of top-level bases are added here; records of sub-categories
                            // are added inside getProtoBase.
                            SyladexProto.Base.Builder resultBase = getProtoBase(_base, exportAll);
                            for (int j = 0; j < _base.getRecordSize(); j++)
                            {
                                resultBase.addRecords(getProtoRecord(_base.getRecord(j), exportAll));
                            }
                            pb.addBases(resultBase);
                        }
                    }
                    // Games are written in both modes, so getGameOption must not return null even
                    // for a partial export.
                    IGameOption gameOption =  mEntireDataBase.getGameOption();
                    for (int j = 0; j < gameOption.getGameSize(); j++)
                    {
                        IGame game = gameOption.getGame(j);
                        pb.addGames(getProtoGame(game));
                    }
                    if (exportAll)
                    {
                        // SparseArray.valueAt walks entries in ascending key order, so pofs and
                        // languages are written sorted by key.
                        for (int j = 0; j < pofMap.size(); j++)
                        {
                            Labeled pof = pofMap.valueAt(j);
                            pb.addPofs(getProtoPof(pof));
                        }
                        for (int j = 0; j < languagesMap.size(); j++)
                        {
                            LanguageType language = languagesMap.valueAt(j);
                            pb.addLanguages(getProtoLanguage(language));
                        }
                        // User statistics form a two-level map; every item of each non-null inner
                        // map is written, and each item must be a UserStatisticItem for the cast.
                        Map<Long, Map<String, IUserStatisticItem>> userStatisticItemMap = mEntireDataBase.getUserStatistic().getItems();
                        for (Long key : userStatisticItemMap.keySet()) {
                            Map<String, IUserStatisticItem> userStatisticItemSubMap = userStatisticItemMap.get(key);
                            if (userStatisticItemSubMap != null) {
                                for (IUserStatisticItem userStatisticItem : userStatisticItemSubMap.values()) {
                                    UserStatisticItem _userStatisticItem = (UserStatisticItem) userStatisticItem;
                                    pb.addUserStatistic(getProtoUserStatistic(_userStatisticItem));
                                }
                            }
                        }
                        // Boxes, the backup-date setting and the object-action log complete the
                        // whole-database message, each written in its source's iteration order.
                        List<IBox> boxes = mEntireDataBase.getBoxes().getBoxes();
                        for (IBox box : boxes) {
                            pb.addBoxes(getProtoBox(box));
                        }
                        buildProtoSetting(pb, mEntireDataBase.getGameOption());
                        Collection<? extends IObjectAction> objectActions = mEntireDataBase.getObjectActionLogger().getSet();
                        for (IObjectAction objectAction : objectActions) {
                            IObjectAction _objectAction = objectAction;
                            pb.addObjectActionsLog(getObjectAction(_objectAction));
                        }
                    }
                    // Try-with-resources accepts a null resource without closing it, and it closes
                    // a real stream after writing, also when writeTo throws.
                    try (OutputStream outputStream = _streamHelper.getOutputStream(options))
                    {
                        // A null stream writes nothing and gives FILE_PERMISSION.
                        if(outputStream != null) {
                            // writeTo writes the bare message bytes with no length prefix, so the
                            // file holds exactly one DataBase message.
                            pb.build().writeTo(outputStream);
                        } else {
                            result = Result.FILE_PERMISSION;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure, including a missing required value or an I/O error, is logged
                    // and reported as FILE_PERMISSION, so the result alone doesn't tell these
                    // causes apart.
                    Logger.error(e.getMessage(), e);
                    result = Result.FILE_PERMISSION;
                }
         }
        else
        {
            // Without setEntireDatabase, nothing is built or written.
            result = Result.NOT_ALL_PARAMETERS_SETTED;
        }
        return result;
    }
}
