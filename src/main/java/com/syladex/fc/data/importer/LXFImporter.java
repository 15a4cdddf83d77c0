/*
 * Reads a protobuf database from a FileInformation or a DocumentFile and turns it into in-memory
 * categories, records, words, media, states, boxes, user statistics, an object action log and game
 * options. importContent accepts only LXF files and does a quick import of categories, dropping
 * stored ids and dating objects now; importDB imports the whole file, keeping ids and stored
 * dates. Both clear the previous categories and media, parse the stream into the dataBase field,
 * then walk the bases recursively through importCategory, importRecord, importWord, importLxMedia
 * and importState. setEntireDatabase must be called before either import, because languages, parts
 * of speech and fallback boxes are looked up there.
 */
package com.syladex.fc.data.importer;

import U2.ProtoConverter;
import app.util2.Logger;

import a0.DocumentFile;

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
import com.syladex.fc.data.FileInformation;
import com.syladex.fc.data.interfaces.IWholeDbImporter;
import com.syladex.fc.data.path.FileType;
import com.syladex.fc.domain.interfaces.StreamHelper;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import z2.GenderConverter;
import z2.Language;
import z2.LangPosition;

public class LXFImporter extends AbstractImporter implements IWholeDbImporter  {

	private final StreamHelper _streamHelper;
	private final FileService _fileService;

	/**
	 * Replaced on each successful parse; if parsing throws, the assignment never happens and the
	 * previous value stays.
	 */
	private SyladexProto.DataBase dataBase = null;
	private final List<IBase> mCategories;
	private final List<IUserStatisticItem> mUserStatistics;
	
	private final IBoxes mBoxes;
	private final LxfMediaItems _mediaItems;
	private final IObjectActionLogger _objectActionLogger;
	private final IGameOption _gameOptions;
	
	/**
	 * Set only by importEntireDB. It gates box actions (10 and up), the action log and settings
	 * (12 and up), the learned-box remap (below 9) and getGameOption. A categories-only import
	 * leaves it unchanged.
	 */
	private int mProtoBufVersion = 0;
	/**
	 * True on the full-import path and false on the quick path. When false, imported objects keep
	 * whatever id the factory gave them and only their UUIDs come from the file.
	 */
	private Boolean mPreserveObjectIds = false;
	
	
	
	/**
	 * Each importer starts with its own empty box container, action logger and game options; the
	 * media item store is built on the supplied file service.
	 */
	public LXFImporter(final StreamHelper streamHelper, final FileService fileService) {
		mCategories = new ArrayList<>();
		mUserStatistics = new ArrayList<>();
		mBoxes = StatisticFactory.getFactory().createBoxes();
		_objectActionLogger = Factory.getFactory().createObjectActionLogger();
		_gameOptions = new GameOption();
		_streamHelper = streamHelper;
		_fileService = fileService;
		_mediaItems = new LxfMediaItems(_fileService);
	}


	/**
	 * Copies one proto box field by field. The user-name flag is stored as an int, and only the
	 * value 1 becomes true: 0 and 2 both give false.
	 */
	private IBox importBox(final SyladexProto.Box box) {
		//reading boxes
			IBox _box = StatisticFactory.getFactory().createBox();
			_box.setId(box.getId());
			_box.setOrder(box.getOrder());
			_box.setName(box.getName());
			_box.setGroupBoxId(box.getGroupId());
			_box.setGroupName(box.getGroupName());
			// we use stored date
			_box.setDiffInMillis(box.getTimeDiff());
			_box.setUserName(box.getUserName() == 1);
			_box.setProgress(box.getProgress());
			_box.setUUID(ProtoConverter.INSTANCE.toUuid(box.getUuid()));

			// Files older than version 10 carry no action id, so every box from them falls back to
			// MOVE_INTO_BOX_1.
			if (mProtoBufVersion >= 10) {
				final BoxAction boxAction = BoxAction.Companion.getById(box.getActionId());
				_box.setBoxAction(boxAction);
			} else {
				_box.setBoxAction(BoxAction.MOVE_INTO_BOX_1);
			}

			// Clearing both change indexes after the setters marks the freshly loaded box as
			// unchanged, so loading it does not count as an edit.
			_box.resetChangedIndex(ChangedIndexType.STATISTIC);
			_box.resetChangedIndex(ChangedIndexType.FIELDS);
		return _box;
	}


	/**
	 * Builds one category tree. The flag passes unchanged to every record and to every subcategory
	 * level: true keeps the stored dates and statistics, false stamps the current date instead.
	 */
	private IBase importCategory(final SyladexProto.Base base, final boolean importSubCategoriesAndRecords) {
		//reading category
			final IBase category = Factory.getFactory().createBase();
			// Silent mode covers all setters and child additions, and it is popped only after the
			// children are attached and the dates are set.
			category.pushSilentUpdateMode(true);
			Language language;

			if (mPreserveObjectIds) {
				category.setId(base.getId());
			}
			category.setUUID(ProtoConverter.INSTANCE.toUuid(base.getUuid()));
			category.setPlace(base.getPlace());
			category.setAuthor(base.getAuthor());
			category.setComment(base.getComment());
			category.setLink(base.getLink());

			category.setExtraStatus(IBase.ExtraStatus.getStatus(base.getExtraStatus()));

			// Languages are resolved by id against the target database, so that database must
			// already be set, or this line fails on null.
			language = mEntireDataBase.getLanguage(base.getLangIds1());
			category.setLanguage(LangPosition.FIRST, language);

			language = mEntireDataBase.getLanguage(base.getLangIds2());
			category.setLanguage(LangPosition.SECOND, language);

			category.setName(LangPosition.FIRST, base.getLangNames1());
			category.setName(LangPosition.SECOND, base.getLangNames2());

		// reading records and sub categories
			List<SyladexProto.Record> records = base.getRecordsList();
			for (SyladexProto.Record record : records) {
				IRecord objectRecord = importRecord(record, importSubCategoriesAndRecords);
				category.addRecord(objectRecord);
			}

			List<SyladexProto.Base> subCategories = base.getSubCategoriesList();
			for (SyladexProto.Base subCategory : subCategories) {
				IBase objectSubCategory = importCategory(subCategory, importSubCategoriesAndRecords);
				category.addSubCategory(objectSubCategory);
			}

			if (importSubCategoriesAndRecords) {
				category.setCreationDate(ProtoConverter.INSTANCE.toDate(base.getCreationData()));
				category.setLastUpdateDate(ProtoConverter.INSTANCE.toDate(base.getLastUpdateDate()));
			} else {
				category.setCreationDate(ProtoConverter.INSTANCE.currentDate());
				category.setLastUpdateDate(ProtoConverter.INSTANCE.currentDate());
			}
			// recalculateDates runs only after silent mode ends and the children are in place. The
			// indexes are then cleared so the import itself leaves no pending changes.
			category.popSilentUpdateMode();
			category.recalculateDates();
			category.resetChangedIndex(ChangedIndexType.FIELDS);
			category.resetChangedIndex(ChangedIndexType.STATISTIC);

		return category;
	}

	/**
	 * Runs the full import with ids preserved; the sections read depend on the file version.
	 * Versions 4 to 11 read user statistics and boxes but no action log or settings, and version 3
	 * reads only the bases. Everything except the bases is skipped when no target database is set.
	 */
	private void importEntireDB() {
		mProtoBufVersion = dataBase.getVersion();
		mPreserveObjectIds = true;

		if (mProtoBufVersion >= 4) {
			if (mEntireDataBase != null) {
				List<SyladexProto.UserStatistic> userStatistics = dataBase.getUserStatisticList();
				mUserStatistics.clear();
				for (SyladexProto.UserStatistic userStatistic : userStatistics) {
					IUserStatisticItem objectStatistic = importUserStatistic(userStatistic);
					mUserStatistics.add(objectStatistic);
				}

				// Boxes are loaded before the bases because importState looks each state's box up
				// by id in mBoxes. Reversing the order would send every state to the zero box.
				List<SyladexProto.Box> boxes = dataBase.getBoxesList();
				for (SyladexProto.Box box : boxes) {
					IBox objectBox = importBox(box);
					objectBox.setParent(mBoxes);
					mBoxes.add(objectBox);
				}

				if (mProtoBufVersion >= 12) {
					_objectActionLogger.start();
					final List<SyladexProto.ObjectAction> objectActions = dataBase.getObjectActionsLogList();
					for (SyladexProto.ObjectAction objectAction : objectActions) {
						final IObjectAction objectActionItem = importObjectAction(objectAction);
						_objectActionLogger.add(objectActionItem);
					}

					final List<SyladexProto.Setting> settings = dataBase.getSettingsList();
					// Reset before the scan, so a file without a LAST_BACKUP_DATE setting yields
					// null rather than a leftover value.
					_gameOptions.setLastBackupDate(null);
					for (SyladexProto.Setting setting: settings) {
						if (GameOption.SETTINGS.findByName(setting.getParamName())
							.equals(GameOption.SETTINGS.LAST_BACKUP_DATE)) {
							// The setting value is parsed as a long. A non-numeric value throws
							// NumberFormatException, which propagates out of importDB.
							_gameOptions.setLastBackupDate(ProtoConverter.INSTANCE.toDate(Long.parseLong(setting.getParamValue())));
						}
					}
				}
			}
		}
		List<SyladexProto.Base> bases = dataBase.getBasesList();
		for (SyladexProto.Base base : bases) {
			IBase objectCategory = importCategory(base, true);
			mCategories.add(objectCategory);
		}
	}


	/**
	 * Returns null when the proto media is absent or its value bytes are empty, so such records
	 * end up with null media links. On a full import the stored creation date is used unless it is
	 * 0 or less, in which case the current date is used. On a quick import both dates are set to
	 * now.
	 */
	private ILxMedia importLxMedia(final SyladexProto.LxMedia protoMedia, final boolean loadBodyIfNeeded) {
		ILxMedia result = null;
		if (protoMedia == null) {
			return result;
		}
		if (protoMedia.getValues().size() <= 0) {
			return result;
		}
		result = Factory.getFactory().createMedia();
		final LxMedia lxMedia = (LxMedia)result;
		if (mPreserveObjectIds) {
			result.setId((int) protoMedia.getId());
		}
		result.setUUID(ProtoConverter.INSTANCE.toUuid(protoMedia.getUuid()));
		if (lxMedia != null) {
			final ByteString bs = protoMedia.getValues();
			if (bs != null) {
				lxMedia.setContentBuffer(bs.a0());
			}
		}

		final Date currentValue = ProtoConverter.INSTANCE.currentDate();
		final long creationDate = protoMedia.getCreationDate();
		if (loadBodyIfNeeded){
			lxMedia.setCreationDate(creationDate > 0 ? ProtoConverter.INSTANCE.toDate(creationDate) : currentValue);
		}
		else {
			lxMedia.setCreationDate(currentValue);
			lxMedia.setLastUpdateDate(currentValue);
		}
		return result;
	}

	/**
	 * The 64-bit ids from the file are narrowed to int by cast. The action type and object type
	 * are looked up from their numeric ids.
	 */
	private IObjectAction importObjectAction(final SyladexProto.ObjectAction objectAction) {
		final IObjectAction result = Factory.getFactory().createObjectAction();
		if (mPreserveObjectIds) {
			result.setId((int) objectAction.getId());
		}
		result.setObjectId((int) objectAction.getObjectId());
		result.setActionType(ObjectActionType.Companion.findById(objectAction.getActionType()));
		result.setType(ObjectType.Companion.findById(objectAction.getType()));
		result.setUuid(ProtoConverter.INSTANCE.toUuid(objectAction.getUuid()));
		result.setDate(ProtoConverter.INSTANCE.toDate(objectAction.getDate()));

		return result;
	}

	/**
	 * Quick path: ids are not preserved, the version field is not read, and every category gets
	 * false, so records carry no state and all dates become now.
	 */
	private void importOnlyCategories(){
		// For quick import we don't store created and last updated date for categories.
		mPreserveObjectIds = false;
		List<SyladexProto.Base> bases = dataBase.getBasesList();
		for (SyladexProto.Base base : bases) {
			IBase objectCategory = importCategory(base, false);
			mCategories.add(objectCategory);
		}

	}
	/**
	 * Words and all three media are built first and then attached. A state is imported only when
	 * the flag is true; otherwise the record gets none.
	 */
	private IRecord importRecord(final SyladexProto.Record record, final boolean importStatistic) {

		final IRecord protoRecord = Factory.getFactory().createRecord();
		protoRecord.pushSilentUpdateMode(true);
		IWord word = importWord(record.getWords1(), importStatistic);
		IWord word2 = importWord(record.getWords2(), importStatistic);
		final ILxMedia media = importLxMedia(record.getMedia(), importStatistic);
		final ILxMedia firstLangMedia = importLxMedia(record.getFirstLangMedia(), importStatistic);
		final ILxMedia secondLangMedia = importLxMedia(record.getSecondLangMedia(), importStatistic);
		IState firstState;

		if (mPreserveObjectIds) {
			protoRecord.setId((int) record.getId());
		}
		protoRecord.setUUID(ProtoConverter.INSTANCE.toUuid(record.getUuid()));
		protoRecord.setWord(LangPosition.FIRST, word);
		protoRecord.setWord(LangPosition.SECOND, word2);
		// Setup all 3 LxMedia links
		protoRecord.setMedia(media);
		protoRecord.setMedia(LangPosition.FIRST, firstLangMedia);
		protoRecord.setMedia(LangPosition.SECOND, secondLangMedia);
		if (importStatistic){
			firstState = importState(record.getStatistic(), importStatistic);
			protoRecord.setState(firstState, true);
		}

		if (importStatistic){
			protoRecord.setCreationDate(ProtoConverter.INSTANCE.toDate(record.getCreationDate()));
			protoRecord.setLastUpdateDate(ProtoConverter.INSTANCE.toDate(record.getLastUpdateDate()));
		}
		else {
			protoRecord.setCreationDate(ProtoConverter.INSTANCE.currentDate());
			protoRecord.setLastUpdateDate(ProtoConverter.INSTANCE.currentDate());
		}
		// A part-of-speech id of 0 means none, so the lookup in the target database happens only
		// for non-zero ids.
		if (record.getPofsId() != 0){
			protoRecord.setPofs(mEntireDataBase.getPofs(record.getPofsId()));
		}
		protoRecord.popSilentUpdateMode();
		protoRecord.resetChangedIndex(ChangedIndexType.FIELDS);
		protoRecord.resetChangedIndex(ChangedIndexType.STATISTIC);
		return protoRecord;
	}

	
	/**
	 * A state's box is resolved first among the boxes imported from this file. If none matches,
	 * the target database's zero box is used: a state pointing at box 7, when the file has no box
	 * 7, lands in the zero box.
	 */
	private IState importState(final SyladexProto.Statistic state, final boolean importStatistic) {
		//reading statistic

		final StatisticFactory statisticFactory = StatisticFactory.getFactory();
		State stateItem = (State) statisticFactory.createState();
		IBox box;

		if (mPreserveObjectIds) {
			stateItem.setId((int) state.getId());
		}
		stateItem.setUUID(ProtoConverter.INSTANCE.toUuid(state.getUuid()));

		stateItem.setCheckedByString(state.getCheckedBy());
		stateItem.setAttempts(state.getAttempts());
		stateItem.setSuccessTimes(state.getSuccessTimes());
		stateItem.setLastUpdateDate(ProtoConverter.INSTANCE.toDate(state.getLastUpdateDate()));

		box = mBoxes.getById((int) state.getBoxId());
		if (box == null)
			box = mEntireDataBase.getBoxes().getZeroBox();
		stateItem.setBox(box);

		state.getGames();

		// The games string is parsed against the target database's game options, not the ones read
		// from this file.
		stateItem.setGames(State.parseStateGamesString(state.getGames(), mEntireDataBase.getGameOption()));

		stateItem.setExtraStatus(IState.ExtraStatus.getStatus(state.getExtraStatus()));
		// This piece of code stand for compatibility with old code of import functions
		if (mProtoBufVersion < 9) {
			if (importStatistic) {
				if (stateItem.getGameStatus().equals(IState.GameStatus.HAVE_LEARNED)) {
					if (mBoxes.getLearnedBox() != null) {
						stateItem.setBox(mBoxes.getLearnedBox());
					} else {
						stateItem.setBox(mEntireDataBase.getBoxes().getLearnedBox());
					}
				}
			}
		}
		final Date currentValue = ProtoConverter.INSTANCE.currentDate();

		final long creationDate = state.getCreationDate();
		// A stored creation date of 0 or less is replaced by the current date. The last-update
		// date set earlier is overwritten only on the quick path.
		if (importStatistic){
			stateItem.setCreationDate(creationDate > 0 ? ProtoConverter.INSTANCE.toDate(creationDate) : currentValue);
		}
		else {
			stateItem.setCreationDate(currentValue);
			stateItem.setLastUpdateDate(currentValue);
		}

		stateItem.resetChangedIndex(ChangedIndexType.FIELDS);
		stateItem.resetChangedIndex(ChangedIndexType.STATISTIC);

		return stateItem;
	}

	/**
	 * Copies the id (when ids are preserved), version, device and date, then fills four status
	 * counters, four answer counters and three time counters, each passed through a0() from its
	 * matching proto field.
	 */
	private IUserStatisticItem importUserStatistic(final SyladexProto.UserStatistic userStatistics) {
		final UserStatisticFactory statisticFactory = UserStatisticFactory.Companion.getUserStatisticFactory();
		UserStatisticItem mUserStatistic = (UserStatisticItem) statisticFactory.createUserStatisticItem();

		if (mPreserveObjectIds) {
			mUserStatistic.setId((int) userStatistics.getId());
		}
		mUserStatistic.setVersion(userStatistics.getVersion());
		mUserStatistic.setDeviceId(userStatistics.getDeviceId());
		mUserStatistic.setDateInMillis(userStatistics.getDate());

		mUserStatistic.setupStatus(STATUS.LEARNING, userStatistics.getLearningRecords().a0());
		mUserStatistic.setupStatus(STATUS.LEARNED, userStatistics.getLearnedRecords().a0());
		mUserStatistic.setupStatus(STATUS.ADDED, userStatistics.getAddedRecords().a0());
		mUserStatistic.setupStatus(STATUS.REPEATED, userStatistics.getRepeatedRecords().a0());

		mUserStatistic.setupAnswers(ANSWERS_TYPE.RIGHT, userStatistics.getRightAnswers().a0());
		mUserStatistic.setupAnswers(ANSWERS_TYPE.WRONG, userStatistics.getWrongAnswers().a0());
		mUserStatistic.setupAnswers(ANSWERS_TYPE.RIGHT_REPEAT, userStatistics.getRightAnswersRepeat().a0());
		mUserStatistic.setupAnswers(ANSWERS_TYPE.WRONG_REPEAT, userStatistics.getWrongAnswersRepeat().a0());

		mUserStatistic.setupTimeType(TIME_TYPE.LEARNING, userStatistics.getElapsedLearningTime().a0());
		mUserStatistic.setupTimeType(TIME_TYPE.REPEATING, userStatistics.getElapsedRepeatingTime().a0());
		mUserStatistic.setupTimeType(TIME_TYPE.TOTAL, userStatistics.getElapsedGeneralTime().a0());

		return mUserStatistic;
	}
	
	/**
	 * A null word text becomes the converter's default word. Only the FIELDS change index is
	 * cleared here, not STATISTIC.
	 */
	private IWord importWord(final SyladexProto.Word word, final boolean importStatistic) {

		final IWord protoWord = Factory.getFactory().createWord();
		if (mPreserveObjectIds) {
			protoWord.setId((int) word.getId());
		}
		protoWord.setUUID(ProtoConverter.INSTANCE.toUuid(word.getUuid()));

		final String value = word.getWord();
		protoWord.setWord(value == null ? ProtoConverter.INSTANCE.defaultWord() : value);
		protoWord.setComment(word.getComment());
		protoWord.setSample(word.getSample());
		protoWord.setTranscription(word.getTransc());
		protoWord.setGenders(GenderConverter.toGenders(word.getGender()));
		
		// Despite its name, this holds the word's creation date; a value of 0 or less falls back
		// to now on a full import.
		long longAttemps = word.getCreationDate();
		final Date currentValue = ProtoConverter.INSTANCE.currentDate();

		if (importStatistic){
			protoWord.setCreationDate(longAttemps > 0 ? ProtoConverter.INSTANCE.toDate(longAttemps) : currentValue);
		}
		else {
			protoWord.setCreationDate(currentValue);
			protoWord.setLastUpdateDate(currentValue);
		}
		protoWord.resetChangedIndex(ChangedIndexType.FIELDS);
	
		return protoWord;
	}


	/**
	 * Clears only the media items; the categories, boxes, statistics and parsed data stay
	 * reachable through the getters.
	 */
	@Override
	public void close(){
		_mediaItems.clear();
	}

	/**
	 * The try-with-resources block closes the stream even when parsing fails. The failure is
	 * logged with the URI and rethrown to the caller.
	 */
	private void readFileContent(final FileInformation uri) throws Exception {
		try {
			try (final InputStream inputStream = _streamHelper.getInputStream(uri)){
				dataBase = SyladexProto.DataBase.parseFrom(inputStream);
			}
		} catch (Exception ex) {
			Logger2.log("LXFImporter::readFileContent, uri = " + uri.getUri().toString(), ex);
			throw ex;
		}
	}

	/**
	 * Same as the URI overload, but reads from the document file, and the log line carries no
	 * location.
	 */
	private void readFileContent(final DocumentFile documentFile) throws Exception {
		try {
			try (final InputStream inputStream = _streamHelper.getInputStream(documentFile)){
				dataBase = SyladexProto.DataBase.parseFrom(inputStream);
			}
		} catch (Exception ex) {
			Logger2.log("LXFImporter::readFileContent", ex);
			throw ex;
		}
	}

	/**
	 * Filled only by a full import; a quick import adds no boxes.
	 */
	@Override
	public IBoxes getBoxes() {
		return mBoxes;
	}
	
	public List<IBase> getCategories()
	{
		return mCategories;
	}
	
	/**
	 * Null rather than the inherited list, since this format has no tabular columns.
	 */
	public ArrayList<String> getNameColumns() {
		return null;
	}
	
	/**
	 * Null rather than the inherited list, since this format has no tabular rows.
	 */
	public ArrayList<ArrayList<String>> getContent() {
		return null;
	}
	
	/**
	 * Null signals that no settings section was read: a version 11 file gives null, and version 12
	 * or later gives the options with the last backup date.
	 */
	public IGameOption getGameOption() {
		if (mProtoBufVersion >= 12) {
			return _gameOptions;
		} else {
			return null;
		}
	}
	
	@Override
	public IObjectActionLogger getObjectActionLogger() {
		return _objectActionLogger;
	}

	public List<IUserStatisticItem> getUserStatistics() {
		return mUserStatistics;
	}


	@Override
	public Result importContent(final FileInformation information) throws Exception {
		Result eResult;
		if (information.getFileType().equals(FileType.LXF)) { // just and extra case, that can protect us from extra exceptions
			try {
				mCategories.clear();
				_mediaItems.clear();
				readFileContent(information);
				importOnlyCategories();
			} catch (Exception ex) {
				Logger2.log("LXFImporter::readFileContent", ex);
				throw ex;
			}
			eResult = Result.DONE;
		} else {
			Logger2.log("LXFImporter::readFileContent", new Throwable("cannot create DocumentFile from uri: " + information.getUri().toString()));
			eResult = Result.FILE_WRONG_OR_CORRUPTED;
		}
		return eResult;
	}

	@Override
	public Result importContent(final List<List<Object>> lines) throws Exception {
		return Result.NONE;
	}

	@Override
	public Result importDB(final FileInformation information) throws Exception {
		if (information.getFileType().equals(FileType.LXB)) { // just and extra case, that can protect us from extra exceptions
			try {
				mCategories.clear();
				_mediaItems.clear();
				readFileContent(information);
				importEntireDB();
			} catch (Exception ex) {
				Logger2.log("LXFImporter::readFileContent", ex);
				throw ex;
			}
			return Result.DONE;
		}

		return Result.FILE_WRONG_OR_CORRUPTED;
	}

	@Override
	public Result importDB(final DocumentFile documentFile) throws Exception {
		if (documentFile != null && documentFile.exists()){
			try {
				mCategories.clear();
				_mediaItems.clear();
				readFileContent(documentFile);
				importEntireDB();
			} catch (Exception ex) {
				Logger2.log("LXFImporter::readFileContent", ex);
				throw ex;
			}
			return Result.DONE;
		}

		return Result.FILE_WRONG_OR_CORRUPTED;
	}
}
