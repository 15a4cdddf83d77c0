/*
 * Lets the user map the columns of a CSV or XLS file onto word, transcription and sample fields
 * for two chosen languages, then builds a new base from the file's rows. onCreateView reads the
 * file named in the fragment arguments through an importer chosen by extension. It fills two
 * language spinners from the entire database, and six column spinners (three per side) whose first
 * entry means "no column". Picking a language refreshes langs and rewrites the field captions.
 * onAddBase reads every spinner choice, orders the pair by the direction flag and language ids,
 * copies each row into a record, saves the base and the language preferences, and reports to the
 * hosting activity. onAttach must run before onCreateView so the localizer and database list are
 * available.
 */
package com.syladex.fc.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.LanguageEnum;
import com.syladex.fc.data.CSVImporter;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.data.IImporter;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.data.XLSImporter;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.main.BaseImport;
import com.syladex.fc.main.IImportActivity;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import android.util.Log;
import com.syladex.fc.viewadapter.LanguageAdapter;
import com.syladex.fc.viewadapter.StringAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TextFileImportFragment extends Fragment implements IImportFragment {

    /**
     * Set in onAttach; the localizer, the database list and both exit paths come through it, and
     * the exit helpers do nothing while it is null.
     */
    private IImportActivity activityCallback;

    /**
     * Holds the three labels and three column spinners for one language side. captions keeps each
     * label's original text as a format template, so updateLabels can insert a new language name
     * any number of times without losing the placeholder.
     */
    class LanguageFields {
        public HashMap<FIELD_TYPE, String> captions = new HashMap();
        public HashMap<FIELD_TYPE, TextView> labels = new HashMap();
        public HashMap<FIELD_TYPE, Spinner> spinners = new HashMap();
        public HashMap<FIELD_TYPE, StringAdapter<String>> adaptors = new HashMap();

        protected Activity activity;
        protected View parentView;

        public LanguageFields(Activity activity,
                              View parentView,
                              Integer wordLabelId,
                              Integer transcrLabelId,
                              Integer sampleLabelId,
                              Integer wordSpinnerId,
                              Integer transcrSpinnerId,
                              Integer sampleSpinnerId,
                              ArrayList<String> values,
                              int defaultIdx) {
            this.activity = activity;
            this.parentView = parentView;

            labels.put(FIELD_TYPE.WORD, (TextView)this.parentView.findViewById(wordLabelId));
            labels.put(FIELD_TYPE.TRANSC, (TextView)this.parentView.findViewById(transcrLabelId));
            labels.put(FIELD_TYPE.SAMPLE, (TextView)this.parentView.findViewById(sampleLabelId));
            // Captions are read before any updateLabels call, so they hold the layout's template
            // text rather than an already formatted name.
            captions.put(FIELD_TYPE.WORD, labels.get(FIELD_TYPE.WORD).getText().toString());
            captions.put(FIELD_TYPE.TRANSC, labels.get(FIELD_TYPE.TRANSC).getText().toString());
            captions.put(FIELD_TYPE.SAMPLE, labels.get(FIELD_TYPE.SAMPLE).getText().toString());

            spinners.put(FIELD_TYPE.WORD, (Spinner)this.parentView.findViewById(wordSpinnerId));
            spinners.put(FIELD_TYPE.TRANSC, (Spinner)this.parentView.findViewById(transcrSpinnerId));
            spinners.put(FIELD_TYPE.SAMPLE, (Spinner)this.parentView.findViewById(sampleSpinnerId));

            // Each spinner gets its own adapter, but all three share the same values list: the
            // fragment's columns, where entry 0 is the "none" choice.
            adaptors.put(FIELD_TYPE.WORD, new StringAdapter<String>(this.activity, R.layout.spinner_for_words, values));
            adaptors.put(FIELD_TYPE.TRANSC, new StringAdapter<String>(this.activity, R.layout.spinner_for_words, values));
            adaptors.put(FIELD_TYPE.SAMPLE, new StringAdapter<String>(this.activity, R.layout.spinner_for_words, values));

            int defaultItem = 0;
            for(FIELD_TYPE fType : FIELD_TYPE.values()) {
                spinners.get(fType).setAdapter(adaptors.get(fType));
                // Only WORD uses the caller's default; transcription and sample start at entry 0,
                // meaning no column.
                defaultItem = fType.equals(FIELD_TYPE.WORD) ? defaultIdx : 0;
                // Clamps an out-of-range default to the last entry. With two values and defaultIdx
                // 2 the selection becomes 1; with an empty list it becomes 0.
                if(defaultItem >= adaptors.get(fType).getCount()) {
                    defaultItem = adaptors.get(fType).getCount() > 0 ? adaptors.get(fType).getCount() - 1 : 0;
                }

                spinners.get(fType).setSelection(defaultItem);
            }
        }

        /**
         * onAddBase passes this id to getCellValue, which treats 0 as no column and n as cell n-1
         * of a row.
         */
        public Integer getSelectedItemId(FIELD_TYPE fieldType) {
            return (int) spinners.get(fieldType).getSelectedItemId();
        }

        /**
         * A null language leaves the labels as they are; otherwise String.format fills each
         * caption's placeholder with the localized language name.
         */
        public void updateLabels(ILanguage lang) {
            if(null != lang) {
                String langName = localizer.getStringForLanguage(lang);
                for(FIELD_TYPE fType : FIELD_TYPE.values()) {
                    labels.get(fType).setText(String.format(captions.get(fType), langName));
                }
            }
        }
    }

    /**
     * Column choices for one side, each in the getCellValue convention where 0 means none.
     */
    class LanguageDescription {
        public Integer wordId;
        public Integer transcId;
        public Integer sampleId;

        public LanguageDescription(Integer wi, Integer ti, Integer si) {
            wordId = wi;
            transcId = ti;
            sampleId = si;
        }
    }

    enum FIELD_TYPE {
        WORD,
        TRANSC,
        SAMPLE
    }

    private HashMap<IndexType, Spinner> langSpinners;
    private HashMap<IndexType, LanguageAdapter> langAdapters;

    /**
     * Current language per side, loaded from preferences at startup and refreshed from the
     * spinners on each selection.
     */
    private HashMap<IndexType, ILanguage> langs;
    /**
     * Passed to IndexType.getType when mapping sides to roles; restored from and saved to
     * preferences with the languages.
     */
    private boolean direction;


    private HashMap<IndexType, LanguageFields> languageFields;

    /**
     * Entries for every column spinner: index 0 is a placeholder, and index i+1 is the name of
     * content column i.
     */
    private ArrayList<String> columns;

    private String fileName;
    private Localizer localizer;
    private DataBaseList dataBaseList;

    // main converters - to import content from different types of files like CSV, XLS
    private IImporter contentImporter;

    /**
     * Import file name without extension, trimmed; used as both names of the new base.
     */
    private String defaultDatabaseName;

    /**
     * Only creates empty containers; views, adapters and the importer are set up in onCreateView.
     */
    public TextFileImportFragment() {
        langSpinners = new HashMap<IndexType, Spinner>(2);
        langAdapters = new HashMap<IndexType, LanguageAdapter>(2);
        langs = new HashMap<IndexType, ILanguage>();
        direction = false;

        languageFields = new HashMap<IndexType, LanguageFields>();
        columns = new ArrayList<String>();

        contentImporter = null;
    }

    /**
     * Stores the hosting activity as callback
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement IImportActivity fails here with a message naming the
            // context.
            activityCallback = (IImportActivity)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IImportActivity");
        }
    }

    /**
     * A fragment is about to be visible to user.
     * Show additional window with some useful info if needed
     */
    @Override
    public void onStart() {
        super.onStart();
        // The hint popup defaults to being shown and stops appearing once the user confirms with
        // its "never show" box checked.
        if (!PreferenceParams.getInstance().getParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG, false)) {
            new SyladexPopupDialog.Builder(getActivity())
                    .content(localizer.getStringFromHtml(R.string.dialog_import_second_description))
                    .neverShowCheckBox(true)
                    .onPositive(
                            new SyladexPopupDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, SyladexPopupDialog.DialogResult result) {
                                    // The flag is stored only when the result is OK and the box
                                    // was checked; any other outcome leaves the popup to reappear
                                    // on the next start.
                                    if(result.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                                        if(true == result.notShowThisMessage)
                                        {
                                            PreferenceParams.getInstance().setParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG, true);
                                        }
                                    }
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Set GUI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_import, null);

        Bundle bundle = getArguments();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The localizer must be set before the error branch below, which uses it for the error
        // text.
        if(null != activityCallback) {
            localizer = activityCallback.getLocalizer();
            dataBaseList = activityCallback.getDataBaseList();
        }
        // The file name is the only required argument; without it the error is reported through
        // the host.
        if(null != bundle && bundle.containsKey(BaseImport.ACTIVITY_PARAM.FILENAME.toString())) {
            fileName = bundle.getString(BaseImport.ACTIVITY_PARAM.FILENAME.toString());
        } else {
            Log.e(getClass().getName(), "Error TextFileImportFrgment: Imput Bundle is empty");
            exitWithError(localizer.getString(R.string.dialog_error_text));
        }

        langSpinners.put(IndexType.FIRST, (Spinner)rootView.findViewById(R.id.spinFromLangImp));
        langSpinners.put(IndexType.SECOND, (Spinner)rootView.findViewById(R.id.spinToLangImp));
        try {
            // Must run before the column list is built, because getNumberOfContentColumns reads
            // from the importer this call creates.
            readFileContent();

            langAdapters.put(IndexType.FIRST, new LanguageAdapter(getActivity()));
            langAdapters.put(IndexType.SECOND, new LanguageAdapter(getActivity()));
            // Both adapters receive the same languages and are sorted the same way, so a position
            // means the same language in either spinner. languageSelected relies on this when it
            // disables a position in the adapter chosen by idx.getType(true).
            SparseArray<ILanguage> languages = dataBaseList.getEntireDataBase().getLanguages();
            for (int i = 0; i < languages.size(); i++) {
                langAdapters.get(IndexType.FIRST).addItem(languages.valueAt(i));
                langAdapters.get(IndexType.SECOND).addItem(languages.valueAt(i));
            }
            langAdapters.get(IndexType.FIRST).sort();
            langAdapters.get(IndexType.SECOND).sort();


            langAdapters.get(IndexType.FIRST).setDisableOption();
            langAdapters.get(IndexType.SECOND).setDisableOption();

            langSpinners.get(IndexType.FIRST).setAdapter(langAdapters.get(IndexType.FIRST));
            langSpinners.get(IndexType.SECOND).setAdapter(langAdapters.get(IndexType.SECOND));


            columns.clear();
            // Entry 0 is a lowercase localized "no" in angle brackets, so spinner position 0
            // stands for no column.
            columns.add("<" + localizer.getString(R.string.dialog_no_button).toLowerCase() + ">");
            for(int i = 0; i < getNumberOfContentColumns(); i++) {
                String currentColumnName = getContentColumn(i);
                columns.add("" + currentColumnName);
            }

            // The source side defaults its word spinner to entry 1, the first file column.
            languageFields.put(IndexType.FIRST, new LanguageFields(
                    getActivity(),
                    rootView,
                    R.id.labelSorceListView,
                    R.id.labelSorceWordPlusTranscription,
                    R.id.labelSorceWordPlusSample,
                    R.id.spinSrcWord,
                    R.id.spinSrcTranscription,
                    R.id.spinSrcSample,
                    columns,
                    1   // default is -> 1  -> single kolonne
            ));

            // With one file column, columns has size 2, so the default is 2, which LanguageFields
            // clamps to 1. With no file columns the default is 1, which is clamped to 0.
            languageFields.put(IndexType.SECOND, new LanguageFields(
                    getActivity(),
                    rootView,
                    R.id.labelTranslListViewImp,
                    R.id.labelTranslWordPlusTranscrImp,
                    R.id.labelTranslWordPlusSampleImp,
                    R.id.spinTranslWordImp,
                    R.id.spinTranslTranscrImp,
                    R.id.spinTranslSampleImp,
                    columns,
                    columns.size() > 1 ? 2 : 1   // default  -> is 1: single kolonne, 2: second kolonne if number of kolonnes > 1
            ));
            // Runs after the language adapters are attached, so the positions it selects exist;
            // the selection listeners are attached only afterwards.
            selectLanguagePair();

            for(final IndexType indexType : IndexType.values()) {
                langSpinners.get(indexType).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,View v, int position, long id) {
                            // Each listener captures its own side through the final loop variable.
                            languageSelected(indexType, position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    }
                );
            }
        }
        catch(Exception ex)
        {
            // Any failure during setup is logged and passed to the host with the exception's
            // message; the inflated view is still returned.
            Log.e(getClass().getName(), "Exception", ex);
            exitWithError(ex.getMessage());
        }
        return rootView;
    }

    /**
     * Returns null when the spinner has no selection, which it reports as a negative position.
     */
    private ILanguage getSelectedLanguage(IndexType idx) {
        ILanguage retval = null;
        int position = langSpinners.get(idx).getSelectedItemPosition();
        if(position > -1) {
            retval = langAdapters.get(idx).getItem(position).getInfo();
        }
        return retval;
    }

    /**
     * Refreshes langs from both spinners first, so the relabelling below uses the new choice, then
     * disables the picked position in the adapter given by idx.getType(true).
     */
    private void languageSelected(IndexType idx, int position) {
        updateSelectedLanguage();
        langAdapters.get(idx.getType(true)).disable(Collections.singletonList(position));
        for (IndexType indexType : IndexType.values()) {
            languageFields.get(indexType).updateLabels(langs.get(indexType));
        }
    }

    /**
     * Maps a spinner choice to a cell: 0 gives "", n gives row element n-1, and a short row gives
     * "". For row ["cat","kot"], idx 2 gives "kot" and idx 3 gives "".
     */
    private String getCellValue(List<String> row, Integer idx) {
        String retval = "";
        if(idx != 0) {
            if (idx - 1 < row.size()) {
                retval = row.get(idx - 1);
            }
        }
        return retval;
    }

    /**
     * Counts the importer's named columns; 0 when no importer was created.
     */
    private int getNumberOfContentColumns() {
        int retval = 0;
        if(null != contentImporter) {
            retval = contentImporter.getNameColumns().size();
        }
        return retval;
    }

    /**
     * Never returns null, so the record loop in onAddBase simply runs zero times without content.
     */
    private ArrayList<ArrayList<String>> getContent() {
        // if contentImporter is null fuction return empty array list
        ArrayList<ArrayList<String>> retval = new ArrayList<>();
        if(null != contentImporter) {
            ArrayList<ArrayList<String>> content = contentImporter.getContent();
            if(null != content) {
                retval = content;
            }
        }
        return retval;
    }

    /**
     * Called only with indexes below getNumberOfContentColumns, from the column-list loop in
     * onCreateView.
     */
    private String getContentColumn(int index) {
        String retval = "";
        if(null != contentImporter) {
            ArrayList<String> columns = contentImporter.getNameColumns();
            if(null != columns) {
                retval = columns.get(index);
            }
        }
        return retval;
    }

    /**
     * If the file does not exist, nothing is reported and contentImporter keeps its previous value
     * (null on first use), so the column list then holds only the placeholder.
     */
    private void readFileContent() throws Exception {
            File f = new File(fileName);
            defaultDatabaseName = null;

            if (f.exists()) {
                String extension = Helper.getExtension(f);
                defaultDatabaseName = Helper.getFileNameWithoutExtension(f).trim();

                // An extension other than .csv or .xls (compared case-insensitively) leaves the
                // importer null and this result unchanged, so treatConverterResult reports a wrong
                // file.
                IImporter.RESULTS result = IImporter.RESULTS.FILE_WRONG_OR_CORRUPTED;
                contentImporter = null;

                if (extension.equalsIgnoreCase(".csv")) {
                    contentImporter = new CSVImporter();
                } else if (extension.equalsIgnoreCase(".xls")) {
                    contentImporter = new XLSImporter();
                }
                result = null == contentImporter ? result : contentImporter.importContent(fileName);
                treatConverterResult(result);
            }
    }

    /**
     * Results other than the two handled here cause no action, and the setup continues.
     */
    private void treatConverterResult (IImporter.RESULTS result) {
        if(result == IImporter.RESULTS.FILE_WRONG_OR_CORRUPTED) {
            exitWithError(localizer.getString(R.string.dialog_import_file_wrong));
        } else if (result == IImporter.RESULTS.NOT_ALL_PARAMETERS_SETTED) {
            exitWithError("Please ask developers to fix that error. Thank you!");
        }
    }

    @Override
    public void onAddBase () {
        try {
            ArrayList<ArrayList<String>> content;

            content = getContent();
            // Every column choice is read once, before any row is processed.
            HashMap<IndexType, LanguageDescription> indexes = new HashMap<IndexType, LanguageDescription>();
            for(IndexType indexType : IndexType.values()) {
                indexes.put(indexType, new LanguageDescription(languageFields.get(indexType).getSelectedItemId(FIELD_TYPE.WORD), languageFields.get(indexType).getSelectedItemId(FIELD_TYPE.TRANSC), languageFields.get(indexType).getSelectedItemId(FIELD_TYPE.SAMPLE)));
            }

            Factory obj = Factory.getFactory();

            IBase base = obj.createBase();

            // if direction of possible languages is not correct - change it
            if(langs.get(IndexType.FIRST.getType(direction)).getId() > langs.get(IndexType.SECOND.getType(direction)).getId()) {
                direction = !direction;
            }

            IndexType from = IndexType.FIRST.getType(direction);
            IndexType to = IndexType.SECOND.getType(direction);
            // Both names come from the file name, so the base is named after the imported file.
            base.setName(IndexType.FIRST, defaultDatabaseName);
            base.setName(IndexType.SECOND, defaultDatabaseName);

            IEntireDataBase bd = dataBaseList.getEntireDataBase();
            // Languages are fetched again from the entire database by the ids of the spinner
            // selections.
            base.setLanguage(IndexType.FIRST, bd.getLanguage(getSelectedLanguage(from).getId()));
            base.setLanguage(IndexType.SECOND, bd.getLanguage(getSelectedLanguage(to).getId()));
                // Each row becomes one record. The record is added to the base before its words
                // are set, and the third createWord argument is always empty.
                for(ArrayList<String> row : content) {
                    IRecord item = obj.createRecord();
                    base.addRecord(item);
                    String word = getCellValue(row, indexes.get(from).wordId);
                    String trans = getCellValue(row, indexes.get(from).transcId);
                    String desc = getCellValue(row, indexes.get(from).sampleId);
                    String word2 = getCellValue(row, indexes.get(to).wordId);
                    String trans2 = getCellValue(row, indexes.get(to).transcId);
                    String desc2 = getCellValue(row, indexes.get(to).sampleId);
                    item.setWord(IndexType.FIRST, obj.createWord(word, trans, "", desc));
                    item.setWord(IndexType.SECOND, obj.createWord(word2, trans2, "", desc2));
                }
                // The base is registered in the entire database before it is saved.
                bd.addBase(base);

            base.save();
            // Persists langs with the final direction, then reloads them, so preferences and the
            // fragment state agree before the host is told.
            saveLanguages(direction);
            recoveryLanguages();
            ArrayList<IBase> lst = new ArrayList<IBase>();
            lst.add(base);
            exitWithOk(lst);
        }
        catch(Exception e){
            // The exception's message goes to the host; parts of the work before the failure are
            // not undone here.
            exitWithError(e.getMessage());
        }
    }

    /**
     * For each side, selects the entry whose language equals langs at
     * indexType.getType(direction). If several entries match, the last one wins; if none match,
     * the spinner keeps its default.
     */
    private void selectLanguagePair()
    {
        recoveryLanguages();
        for(IndexType indexType : IndexType.values())
        {
            LanguageAdapter langAdapter = langAdapters.get(indexType);

            for(int i = 0; i < langAdapter.getCount(); i++ )
            {
                if(langAdapters.get(indexType).getItem(i).lang.equals(langs.get(indexType.getType(direction))))
                {
                    langSpinners.get(indexType).setSelection(i);
                }
            }
        }
    }

    /**
     * Either value may be null when a spinner has no selection.
     */
    private void updateSelectedLanguage() {
        langs.put(IndexType.FIRST, getSelectedLanguage(IndexType.FIRST));
        langs.put(IndexType.SECOND, getSelectedLanguage(IndexType.SECOND));
    }

    /**
     * The parameter shadows the field, so the caller decides which direction is saved.
     */
    private void saveLanguages(boolean direction){
        ILanguage from   = langs.get(IndexType.FIRST.getType(direction));
        ILanguage to     = langs.get(IndexType.SECOND.getType(direction));
        PreferenceParams.getInstance().setLanguage(IndexType.FIRST, from);
        PreferenceParams.getInstance().setLanguage(IndexType.SECOND, to);
        PreferenceParams.getInstance().setLanguageDirection(direction);
    }

    /**
     * Without saved settings, the pair defaults to English and Russian from the database. The
     * direction is always read from preferences.
     */
    public void recoveryLanguages() {
        if(PreferenceParams.getInstance().isLanguageSettings()) {
            langs.put(IndexType.FIRST, PreferenceParams.getInstance().getLanguage(IndexType.FIRST));
            langs.put(IndexType.SECOND, PreferenceParams.getInstance().getLanguage(IndexType.SECOND));
        } else {
            langs.put(IndexType.FIRST, dataBaseList.getEntireDataBase().getLanguage(LanguageEnum.ENGLISH.getId()));
            langs.put(IndexType.SECOND, dataBaseList.getEntireDataBase().getLanguage(LanguageEnum.RUSSIAN.getId()));
        }
        direction = PreferenceParams.getInstance().getLanguageDirection();
    }

    /**
     * Does nothing when no host is attached.
     */
    private void exitWithError(String error) {
        if(null != activityCallback) {
            activityCallback.exitWithError(error);
        }
    }

    private void exitWithOk(List<IBase> data) {
        if(null != activityCallback) {
            activityCallback.exitWithOk(data);
        }
    }
}
