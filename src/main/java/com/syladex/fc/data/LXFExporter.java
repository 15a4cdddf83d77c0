/*
 * Writes the chosen bases, together with the database's games, pofs and languages, to a file as
 * one protobuf DataBase message. export walks the data and turns each domain object into its
 * protobuf builder through one private converter per type; getProtoRecord nests the words,
 * statistic and media built by the other converters. Only entireDataBase must be set beforehand.
 * The bases list may be empty, in which case no bases are written. Each converter sets optional
 * string and boxed fields only when they are non-null, because generated protobuf setters throw
 * NullPointerException on null.
 */
package com.syladex.fc.data;

import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IPofs;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.proto_java.SyladexProto.Base;
import com.syladex.fc.proto_java.SyladexProto.DataBase;
import com.syladex.fc.proto_java.SyladexProto.Game;
import com.syladex.fc.proto_java.SyladexProto.Language;
import com.syladex.fc.proto_java.SyladexProto.LxMedia;
import com.syladex.fc.proto_java.SyladexProto.Pof;
import com.syladex.fc.proto_java.SyladexProto.Record;
import com.syladex.fc.proto_java.SyladexProto.Statistic;
import com.syladex.fc.proto_java.SyladexProto.Word;
import com.syladex.fc.statistic.sqlite.IGame;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IState;

import java.io.FileOutputStream;

public class LXFExporter extends AbstractExporter {
    private static byte[] emptyByteArray = new byte[0];

    public LXFExporter() {

    }

    private Base.Builder getProtoBase(IBase base) {
        Base.Builder builder = Base.newBuilder();
        builder.setId(base.getId());
        if (base.getAuthor() != null) {
            builder.setAuthor(base.getAuthor());
        }
        if (base.getComment() != null) {
            builder.setComment(base.getComment());
        }
        if (base.getLink() != null) {
            builder.setLink(base.getLink());
        }
        if (base.getPlace() != null) {
            builder.setPlace(base.getPlace());
        }
        // Quality and progress are stored as text; for example, a quality of 3 becomes "3".
        builder.setQuality(String.valueOf(base.getQuality()));
        builder.setProgress(String.valueOf(base.getProgress()));
        // The three dates are read with no null check, so a base must have all of them set.
        builder.setCreationData(base.getCreationDate().getTime());
        builder.setLastUpdateDate(base.getLastUpdateDate().getTime());
        builder.setLastStatisticUpdateDate(base.getStatisticLastUpdateDate().getTime());
        // Transferable is written as 1 for every exported base.
        builder.setTransferable(1);
        // Language ids and names are optional per side, so a base with only a first language
        // exports no second id.
        if (base.getLanguage(IndexType.FIRST) != null) {
            builder.setLangIds1(base.getLanguage(IndexType.FIRST).getId());
        }
        if (base.getLanguage(IndexType.SECOND) != null) {
            builder.setLangIds2(base.getLanguage(IndexType.SECOND).getId());
        }
        if (base.getName(IndexType.FIRST) != null) {
            builder.setLangNames1(base.getName(IndexType.FIRST));
        }
        if (base.getName(IndexType.SECOND) != null) {
            builder.setLangNames2(base.getName(IndexType.SECOND));
        }
        return builder;
    }

    private Game.Builder getProtoGame(IGame game) {
        Game.Builder builder = Game.newBuilder();
        builder.setId(game.getId());
        if (game.getAbbr() != null) {
            builder.setAbbr(game.getAbbr());
        }
        if (game.getName() != null) {
            builder.setName(game.getName());
        }
        builder.setOrder(game.getOrder());
        builder.setStatus(game.getStatus());
        // The boolean is stored as an int flag: true becomes 1 and false becomes 0.
        builder.setRealGame(game.getRealGame() == true ? 1 : 0);

        return builder;
    }

    private Language.Builder getProtoLanguage(ILanguage language) {
        Language.Builder builder = Language.newBuilder();
        builder.setId(language.getId());
        if (language.getAbbr() != null) {
            builder.setAbbr(language.getAbbr());
        }
        if (language.getName() != null) {
            builder.setName(language.getName());
        }
        if (language.getAbbr2() != null) {
            builder.setAbbr2(language.getAbbr2());
        }
        if (language.getOriginalName() != null) {
            builder.setOriginalName(language.getOriginalName());
        }
        // These accessors return boxed values, which are unboxed into the setters only after the
        // null check.
        if (language.getLOrder() != null) {
            builder.setLorder(language.getLOrder());
        }
        if (language.getImportance() != null) {
            builder.setImportance(language.getImportance());
        }
        if (language.getOrientation() != null) {
            builder.setOrientation(language.getOrientation());
        }
        return builder;
    }

    private LxMedia.Builder getProtoMedia(ILxMedia lxMedia) {
        LxMedia.Builder builder = LxMedia.newBuilder();
        // The buffer and types are read through the concrete LxMedia class, so a media object of
        // any other ILxMedia implementation fails here with ClassCastException.
        com.syladex.fc.base.sqlite.impl.LxMedia impl = (com.syladex.fc.base.sqlite.impl.LxMedia) lxMedia;
        // ByteString.copyFrom copies the buffer, so later changes to the buffer do not alter the
        // message.
        builder.setId(impl.getId()).setValues(ByteString.copyFrom(impl.getContentBuffer()))
                .setTypes(impl.getContentTypes());
        return builder;
    }

    private Pof.Builder getProtoPof(IPofs pofs) {
        Pof.Builder builder = Pof.newBuilder();
        builder.setId(pofs.getId());
        if (pofs.getAbbr() != null) {
            builder.setAbbr(pofs.getAbbr());
        }
        if (pofs.getName() != null) {
            builder.setName(pofs.getName());
        }
        return builder;
    }

    private Record.Builder getProtoRecord(IRecord record) {
        Record.Builder builder = Record.newBuilder();
        // Each optional part is built first and attached only if present: both words, the
        // statistic, a record-wide media, and one media per language side. The three media go to
        // three separate fields.
        Word.Builder word1 = null;
        if (record.getWord(IndexType.FIRST) != null) {
            word1 = getProtoWord(record.getWord(IndexType.FIRST));
        }
        Word.Builder word2 = null;
        if (record.getWord(IndexType.SECOND) != null) {
            word2 = getProtoWord(record.getWord(IndexType.SECOND));
        }
        Statistic.Builder statistic = null;
        if (record.getState() != null) {
            statistic = getProtoStatistic(record.getState());
        }
        LxMedia.Builder media = null;
        if (record.getMedia() != null) {
            media = getProtoMedia(record.getMedia());
        }
        LxMedia.Builder media1 = null;
        if (record.getMedia(IndexType.FIRST) != null) {
            media1 = getProtoMedia(record.getMedia(IndexType.FIRST));
        }
        LxMedia.Builder media2 = null;
        if (record.getMedia(IndexType.SECOND) != null) {
            media2 = getProtoMedia(record.getMedia(IndexType.SECOND));
        }
        builder.setId(record.getId());
        if (record.getPofs() != null) {
            builder.setPofsId(record.getPofs().getId());
        }
        // Both record dates are required; a record missing either one throws here.
        builder.setLastUpdateDate(record.getLastUpdateDate().getTime())
                .setCreationDate(record.getCreationDate().getTime());
        if (word1 != null) {
            builder.setWords1(word1);
        }
        if (word2 != null) {
            builder.setWords2(word2);
        }
        if (statistic != null) {
            builder.setStatistic(statistic);
        }
        if (media != null) {
            builder.setMedia(media);
        }
        if (media1 != null) {
            builder.setFirstLangMedia(media1);
        }
        if (media2 != null) {
            builder.setSecondLangMedia(media2);
        }
        return builder;
    }

    private Statistic.Builder getProtoStatistic(IState state) {
        Statistic.Builder builder = Statistic.newBuilder();
        // The extra status is always written as NORMAL's id rather than read from the state, and
        // the games field takes the state's game string as it is.
        builder.setId(state.getId()).setAttempts(state.getAttempts()).setSuccessTimes(state.getSuccessTimes())
                .setLastUpdateDate(state.getLastUpdateDate().getTime()).setGames(state.getGameString())
                .setExtraStatus(IState.ExtraStatus.NORMAL.getId());
        return builder;
    }

    private Word.Builder getProtoWord(IWord word) {
        Word.Builder builder = Word.newBuilder();
        builder.setId(word.getId());
        if (word.getWord() != null) {
            builder.setWord(word.getWord());
        }
        if (word.getComment() != null) {
            builder.setComment(word.getComment());
        }
        if (word.getSample() != null) {
            builder.setSample(word.getSample());
        }
        if (word.getTranscription() != null) {
            builder.setTransc(word.getTranscription());
        }
        return builder;
    }

    @Override
    public RESULTS export(String fileName) throws Exception {
        // Without the database, nothing is written and the caller gets NOT_ALL_PARAMETERS_SETTED
        // instead of an exception.
        if (entireDataBase == null) {
            return RESULTS.NOT_ALL_PARAMETERS_SETTED;
        }
        try {
            DataBase.Builder builder = DataBase.newBuilder();
            SparseArray<IPofs> pofs = entireDataBase.getPofs();
            SparseArray<ILanguage> languages = entireDataBase.getLanguages();
            // Version 3 is stamped on every file this method writes.
            builder.setVersion(3);
            for (IBase base : bases) {
                Base.Builder builderTemp = getProtoBase(base);
                // Records are added in index order, so the file keeps each base's record order.
                for (int i = 0; i < base.getRecordSize(); i++) {
                    builderTemp.addRecords(getProtoRecord(base.getRecord(i)));
                }
                builder.addBases(builderTemp);
            }
            // getGameOption must return non-null. All games are exported, whichever bases are
            // chosen.
            IGameOption gameOption = entireDataBase.getGameOption();
            for (int i = 0; i < gameOption.getGameSize(); i++) {
                builder.addGames(getProtoGame(gameOption.getGame(i)));
            }
            // SparseArray.valueAt walks entries in ascending key order, so pofs and languages
            // appear sorted by key, all of them, whichever bases are chosen.
            for (int i = 0; i < pofs.size(); i++) {
                builder.addPofs(getProtoPof(pofs.valueAt(i)));
            }

            for (int i = 0; i < languages.size(); i++) {
                builder.addLanguages(getProtoLanguage(languages.valueAt(i)));
            }
            // The file is opened only after every builder is filled, so an exception while reading
            // the data leaves any existing file untouched.
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            try {
                DataBase dataBase = builder.build();
                dataBase.writeTo(fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            // Exceptions reach the caller unchanged, so a failed write surfaces as an exception
            // rather than as a RESULTS value.
            throw e;
        }
        return RESULTS.DONE;
    }

}
