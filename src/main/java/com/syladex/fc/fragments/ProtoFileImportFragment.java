/*
 * Imports vocabulary bases from a protobuf ".lxf" file chosen by the hosting activity.
 * onCreateView reads the file name from the fragment arguments, parses the file into a
 * SyladexProto.DataBase, fills two disabled language spinners with every known language and a list
 * with one entry per base, then selects the language pair of the first base. onAddBase later turns
 * each protobuf base, with its records, words and media, into factory objects, registers and saves
 * them, stores the language pair in preferences and hands the new bases to the activity. The host
 * must implement IImportActivity, because onCreateView takes the localizer and the database list
 * from it.
 */
package com.syladex.fc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.protobuf.ByteString;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.LanguageEnum;
import com.syladex.fc.base.sqlite.impl.LxMedia;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.data.IImporter;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.main.BaseImport;
import com.syladex.fc.main.IImportActivity;
import com.syladex.fc.proto_java.SyladexProto;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import android.util.Log;
import com.syladex.fc.viewadapter.LanguageAdapter;
import com.syladex.fc.viewadapter.SimpleCategoryListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtoFileImportFragment extends Fragment implements
    IImportFragment {

  /**
   * Path of the file to import, read from the arguments under the FILENAME key; it stays null when
   * that key is missing.
   */
  private String fileName;
  private Localizer localizer;
  private DataBaseList dataBaseList;

  /**
   * One spinner per IndexType slot; onCreateView disables both, so the shown pair always comes
   * from the file.
   */
  private HashMap<IndexType, Spinner> langSpinners = new HashMap<IndexType, Spinner>(2);
  private HashMap<IndexType, LanguageAdapter> langAdapters = new HashMap<IndexType, LanguageAdapter>(
      2);
  private ListView categoriesListView = null;
  private SimpleCategoryListAdapter categoriesAdapter = null;

  private IImportActivity activityCallback;
  /**
   * Current language pair keyed by slot: recoveryLanguages fills it, detectLanguagesFromBases and
   * spinner selection overwrite it, and saveLanguages and selectLanguagePair read it.
   */
  private HashMap<IndexType, ILanguage> langs = new HashMap<IndexType, ILanguage>();
  /**
   * Passed to IndexType.getType to choose which entry of langs belongs to each slot;
   * detectLanguagesFromBases resets it to false before the spinners are set.
   */
  private boolean direction = false;
  /**
   * Parsed file contents; null until readFileContent parses the file, and onAddBase depends on it
   * being set.
   */
  private SyladexProto.DataBase dataBase = null;

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // The cast fails at once with a clearer message when the host does not implement
    // IImportActivity.
    try {
      this.activityCallback = (IImportActivity) activity;
    } catch (final ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement IImportActivity");
    }
  }

  /**
   * Reads the pair through getType(direction), so the slot each language is saved under depends on
   * the flag; the flag itself is stored too.
   */
  private void saveLanguages(final boolean direction) {
    ILanguage first = langs.get(IndexType.FIRST.getType(direction));
    ILanguage second = langs.get(IndexType.SECOND.getType(direction));
    PreferenceParams.getInstance().setLanguage(IndexType.FIRST, first);
    PreferenceParams.getInstance().setLanguage(IndexType.SECOND, second);

    PreferenceParams.getInstance().setLanguageDirection(direction);
  }

  /**
   * Needs dataBaseList, so it runs only after onCreateView has fetched it; without saved settings
   * it falls back to English and Russian from the entire database.
   */
  public void recoveryLanguages() {
    if (PreferenceParams.getInstance().isLanguageSettings()) {
      langs.put(IndexType.FIRST, PreferenceParams.getInstance().getLanguage(IndexType.FIRST));
      langs.put(IndexType.SECOND, PreferenceParams.getInstance().getLanguage(IndexType.SECOND));
    } else {
      langs.put(IndexType.FIRST, dataBaseList.getEntireDataBase().getLanguage(LanguageEnum.ENGLISH.getId()));
      langs.put(IndexType.SECOND, dataBaseList.getEntireDataBase().getLanguage(LanguageEnum.RUSSIAN.getId()));
    }

    this.direction = PreferenceParams.getInstance().getLanguageDirection();
  }

  /**
   * The callback is set only in onAttach, so the null check keeps a detached fragment from failing
   * here.
   */
  private void exitWithError(final String error) {
    if (this.activityCallback != null) {
      activityCallback.exitWithError(error);
    }
  }

  private void exitWithOk(final List<IBase> bases) {
    if (this.activityCallback != null) {
      this.activityCallback.exitWithOk(bases);
    }
  }

  /**
   * A missing file does nothing and leaves dataBase null; any other extension, or a parse failure,
   * is logged and reported to the activity instead of thrown, so onCreateView still goes on.
   */
  private void readFileContent() throws Exception {
    final File file = new File(fileName);
    if (file.exists()) {
      final String extension = Helper.getExtension(file);
      // This value is never changed, so both failure paths report the wrong-or-corrupted file
      // message.
      IImporter.RESULTS tempResult = IImporter.RESULTS.FILE_WRONG_OR_CORRUPTED;
      if (extension.equalsIgnoreCase(".lxf")) {
        try {

          FileInputStream fis = new FileInputStream(file);
          // The finally block closes the stream whether parsing returns or throws.
          try {
            dataBase = SyladexProto.DataBase.parseFrom(fis);
          } finally {
            fis.close();
          }
        } catch (Exception e) {
          Log.d("ProtoFileImportFragment::readFileContent", e.toString());
          treatConverterResult(tempResult);
        }

      } else {
        treatConverterResult(tempResult);
      }
    }
  }

  /**
   * Copies the four text fields of one side of a record; for an unset message field the protobuf
   * getter returns the default instance rather than null.
   */
  private IWord importWord(SyladexProto.Word sourceWord) {
    IWord result = Factory.getFactory().createWord();
    result.setWord(sourceWord.getWord());
    result.setComment(sourceWord.getComment());
    result.setSample(sourceWord.getSample());
    result.setTranscription(sourceWord.getTransc());
    return result;
  }
  /**
   * Returns null when the source holds no bytes, e.g. a ByteString of size 0, so such records get
   * null media; the cast assumes the factory builds an LxMedia.
   */
  private ILxMedia importLxMedia(SyladexProto.LxMedia source) {
    if (source != null && source.getValues().size()>0){
      ILxMedia result =Factory.getFactory().createMedia();
      LxMedia ilxMedia = (LxMedia)result;
      if (ilxMedia != null){
        ByteString bs = source.getValues();
        if (bs != null){
          byte[] value = bs.toByteArray();
          ilxMedia.setContentBuffer(value);
          return result;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Only the first base's language ids are looked up, so the spinners show that base's pair even
   * when the file holds several bases.
   */
  private void detectLanguagesFromBases() {
    if (dataBase != null) {
      if (dataBase.getBasesList() != null && dataBase.getBasesList().size() > 0) {
        SyladexProto.Base base = dataBase.getBasesList().get(0);
        if (dataBaseList != null &&
            dataBaseList.getEntireDataBase() != null) {
          final ILanguage lang1 = dataBaseList.getEntireDataBase().getLanguage(base.getLangIds1());
          final ILanguage lang2 = dataBaseList.getEntireDataBase().getLanguage(base.getLangIds2());
  
          langs.put(IndexType.FIRST, lang1);
          langs.put(IndexType.SECOND, lang2);
        }
      }
    }
    // Reset even when nothing was parsed, so selectLanguagePair then uses the langs entries as
    // they stand.
    direction = false;

  }
  
  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    View contentFragment = inflater.inflate(2131493023,
        null);
    Bundle inputArgs = this.getArguments();
    if (activityCallback != null) {
      localizer = activityCallback.getLocalizer();
      dataBaseList = activityCallback.getDataBaseList();
    }
    // Keeps the soft keyboard hidden while this fragment is shown.
    this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // On missing arguments the error is reported but the view is still built and returned.
    if (inputArgs != null
        && inputArgs.containsKey(BaseImport.ACTIVITY_PARAM.FILENAME.toString())) {
      this.fileName = inputArgs.getString(BaseImport.ACTIVITY_PARAM.FILENAME.toString());
    } else {
      Log.e(this.getClass().getName(),
          "Error TextFileImportFrgment: Imput Bundle is empty");
      exitWithError(localizer.getString(R.string.dialog_error_text));
    }
    
    langSpinners.put(IndexType.FIRST, (Spinner) contentFragment.findViewById(R.id.spinner_import_base_lang1));
    langSpinners.put(IndexType.SECOND, (Spinner) contentFragment.findViewById(R.id.spinner_import_base_lang2));
    // Disabled because the language pair is taken from the file, not chosen by the user.
    langSpinners.get(IndexType.FIRST).setEnabled(false);
    langSpinners.get(IndexType.SECOND).setEnabled(false);
    try {
      // Order matters: recoveryLanguages needs dataBaseList from above, and readFileContent must
      // set dataBase before the list is filled and detectLanguagesFromBases runs.
      recoveryLanguages();
      readFileContent();
       
      langAdapters.put(IndexType.FIRST, new LanguageAdapter(getActivity()));
      langAdapters.put(IndexType.SECOND, new LanguageAdapter(getActivity()));
      final IEntireDataBase eDB = this.dataBaseList.getEntireDataBase();
      final SparseArray<ILanguage> languages = eDB.getLanguages();
      // Both adapters get the same languages in the SparseArray's order, so a position means the
      // same language in either spinner.
      for (int i = 0; i < languages.size(); i++) {
        langAdapters.get(IndexType.FIRST).addItem(languages.valueAt(i));
        langAdapters.get(IndexType.SECOND).addItem(languages.valueAt(i));
      }

      langSpinners.get(IndexType.FIRST).setAdapter(langAdapters.get(IndexType.FIRST));
      langSpinners.get(IndexType.SECOND).setAdapter(langAdapters.get(IndexType.SECOND));

      // Each listener captures its own slot, though languageSelected refreshes both slots anyway.
      for (final IndexType index : IndexType.values()) {
          langSpinners.get(index)
              .setOnItemSelectedListener(
                  new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                        AdapterView<?> parentView,
                        View selectedItemView, int position, long id) {
                      languageSelected(index, position);
                    }

                    @Override
                    public void onNothingSelected(
                        AdapterView<?> parentView) {
                    }

                  });

      }
 
      this.categoriesListView = (ListView) contentFragment
          .findViewById(R.id.fragment_import_category_list);

      categoriesAdapter = new SimpleCategoryListAdapter(
          this.getActivity(), 0);
      categoriesListView.setAdapter(categoriesAdapter);
          // One list entry per base, carrying the base id and the names for both languages.
          if (dataBase != null){
            for (SyladexProto.Base base:dataBase.getBasesList())
            {
              Map<IndexType, String> basesName = new HashMap<IndexType, String>();
              basesName.put(IndexType.FIRST, base.getLangNames1());
              basesName.put(IndexType.SECOND, base.getLangNames2());
              categoriesAdapter.add(new SimpleCategoryListAdapter.Info(base.getId(), basesName));
            }
          }
      
      // Runs after the adapters are attached because selectLanguagePair searches them; the file's
      // languages replace those recovered from preferences.
      detectLanguagesFromBases();
      selectLanguagePair();
    } catch (Exception e) {
      Log.e(this.getClass().getName(), "Exception", e);
      exitWithError(e.getMessage());
    }
    return contentFragment;
  }

  /**
   * Copies every base of the parsed file as a new base stamped with the current date; languages
   * come from each base's own ids, not from the spinners. If dataBase is null the exception is
   * caught and its message reported.
   */
  @Override
  public void onAddBase() {
    try {
        Factory factory = Factory.getFactory();
        ILanguage lang1 = this.langs.get(IndexType.FIRST);
        ILanguage lang2 = this.langs.get(IndexType.SECOND);
        final IEntireDataBase eDB = this.dataBaseList.getEntireDataBase();
        eDB.getPofs();
        eDB.getLanguages();
        List<IBase> addedBases = new ArrayList<IBase>();
        for (SyladexProto.Base sourceBase: this.dataBase.getBasesList()) {
            IBase newBase = factory.createBase();
            newBase.setPlace(sourceBase.getPlace());
            newBase.setAuthor(sourceBase.getAuthor());
            newBase.setComment(sourceBase.getComment());
            newBase.setLink(sourceBase.getLink());
            newBase.setCreationDate(Helper.getCurrentDate());
            newBase.setLastUpdateDate(Helper.getCurrentDate());
            newBase.setStatisticLastUpdateDate(Helper.getCurrentDate());
            // The file stores this flag as a number; any non-zero value, e.g. 2, becomes true.
            newBase.setTransferable(sourceBase.getTransferable() != 0);
            ILanguage baseLang1 = eDB.getLanguage(sourceBase.getLangIds1());
            newBase.setLanguage(IndexType.FIRST, baseLang1);
            ILanguage baseLang2 = eDB.getLanguage(sourceBase.getLangIds2());
            newBase.setLanguage(IndexType.SECOND, baseLang2);
            newBase.setName(IndexType.FIRST, sourceBase.getLangNames1());
            newBase.setName(IndexType.SECOND, sourceBase.getLangNames2());

            for (SyladexProto.Record sourceRecord : sourceBase.getRecordsList()){
              IRecord record = factory.createRecord();
              IWord word1 = importWord(sourceRecord.getWords1());
              IWord word2 = importWord(sourceRecord.getWords2());
              ILxMedia media = importLxMedia(sourceRecord.getMedia());
              ILxMedia mediaLang1 = importLxMedia(sourceRecord.getFirstLangMedia());
              ILxMedia mediaLang2 = importLxMedia(sourceRecord.getSecondLangMedia());
              
              record.setWord(IndexType.FIRST, word1);
              record.setWord(IndexType.SECOND, word2);
              record.setMedia(media);
              record.setMedia(IndexType.FIRST, mediaLang1);
              record.setMedia(IndexType.SECOND, mediaLang2);
              record.setCreationDate(Helper.getCurrentDate());
              record.setLastUpdateDate(Helper.getCurrentDate());
              // A part-of-speech id of 0 leaves the record without one instead of looking it up.
              if (sourceRecord.getPofsId() != 0){
                record.setPofs(eDB.getPofs(sourceRecord.getPofsId()));
              }
              //add record in base
              newBase.addRecord(record);
            }

            // Statistics are recalculated once all records are added, then the base is registered
            // in eDB and saved.
            newBase.recalculateStatistic(true);
            eDB.addBase(newBase);
            newBase.save();
            addedBases.add(newBase);
        }

        // false matches the direction detectLanguagesFromBases set for the shown pair.
        saveLanguages(false);
        this.exitWithOk(addedBases);

    } catch (final Exception e) {
      this.exitWithError(e.getMessage());
    }
  }

  /**
   * The spinner reports -1 when nothing is selected, and the result is then null.
   */
  private ILanguage getSelectedLanguage(final IndexType index) {
    ILanguage result = null;
    int itemPos = langSpinners.get(index).getSelectedItemPosition();
    if (itemPos > -1) {
      result = langAdapters.get(index).getItem(itemPos).getInfo();
    }

    return result;
  }

  private void updateSelectedLanguage() {
    langs.put(IndexType.FIRST, getSelectedLanguage(IndexType.FIRST));
    langs.put(IndexType.SECOND, getSelectedLanguage(IndexType.SECOND));
  }

  /**
   * Refreshes both entries of langs from the spinners, whichever slot changed.
   */
  private void languageSelected(final IndexType index, final int position) {

    updateSelectedLanguage();
 
    for (final IndexType index1 : IndexType.values()) {
      Formatter formatter = new Formatter();
      @SuppressWarnings("unused")
      String name = formatter.format(localizer
          .getString(R.string.dialog_category_name_hint,
          localizer.getStringForLanguage(langs.get(index1)))).toString();
      formatter.close();
    }
  }

  /**
   * Only the two listed results produce an error; any other result leaves the import running.
   */
  private void treatConverterResult(final IImporter.RESULTS result) {
    if (result == IImporter.RESULTS.FILE_WRONG_OR_CORRUPTED) {
      exitWithError(localizer.getString(R.string.dialog_import_file_wrong));
    } else if (result == IImporter.RESULTS.NOT_ALL_PARAMETERS_SETTED) {
      exitWithError("Please ask developers to fix that error. Thank you!");
    }
  }

  /**
   * For each slot, selects the adapter item whose language equals langs at getType(direction);
   * when several match, the last one wins, and with no match the selection is left unchanged.
   */
  private void selectLanguagePair() {

    for (final IndexType index : IndexType.values()) {
      final LanguageAdapter adapter = langAdapters.get(index);
      for (int i = 0; i < adapter.getCount(); i++) {
        if (langAdapters.get(index).getItem(i).lang
            .equals(this.langs.get(index.getType(direction)))) {
          langSpinners.get(index).setSelection(i);
        }
      }
    }
  }
}
