/*
 * Exports one or more vocabulary bases to a file chosen by format. onCreate maps each format to an
 * exporter and reads the target directory and base ids from the intent extras, then starts
 * database setup. When onAfterDatabaseCreation runs, it binds the views, loads the bases and
 * pre-fills the file name. The OK menu action reads the checked format, configures the matching
 * exporter with the bases, the language order and the whole database, writes the file, and
 * finishes with an OK or cancelled result.
 */
package com.syladex.fc.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.data.IExporter;
import com.syladex.fc.data.LXFExporter;
import com.syladex.fc.data.XLSExporter;
import com.syladex.fc.dialogs.SyladexToast;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseExport extends AbstractThemeActivityAppCompat {

    /**
     * Stays NONE until detectedFormat sees a checked radio button; NONE maps to a null exporter,
     * so onOk then does nothing.
     */
    private EXPORT_FORMAT exportFormat = EXPORT_FORMAT.NONE;
    private HashMap<IndexType, ILanguage> langs = new HashMap<IndexType, ILanguage>();
    private DataBaseList dataBaseList = null;
    /**
     * Passed to IndexType.getType to decide which language is written first and which second.
     */
    private boolean direction = false;
    /**
     * Holds the target directory from the FILENAME extra, not a full path; createExportFileName
     * appends the edited name and extension.
     */
    private String fileName = null;
    /**
     * Ids from the BASE_ID extra; used to load the bases and returned unchanged on success.
     */
    private List<Integer> baseIds = null;
    private List<IBase> bases = new ArrayList<IBase>();

    private RadioButton rbLXF;
    private RadioButton rbXLS;

    private HashMap<EXPORT_FORMAT, IExporter> exporters = new HashMap<EXPORT_FORMAT, IExporter>();

    private RadioGroup rgExportFormat;
    private EditText etFileName;

    /**
     * Example: directory "/sdcard/out", edited text "Words" and LXF give "/sdcard/out/Words.lxf".
     * With NONE no extension is added.
     */
    private String createExportFileName(){
        String ret = fileName + "/" + etFileName.getText().toString();
        if (exportFormat == EXPORT_FORMAT.LXF){
            ret += ".lxf";
        } else if (exportFormat == EXPORT_FORMAT.XLS) {
            ret += ".xls";
        }
        return ret;
    }

    /**
     * -1 means no button is checked, so the previous format is kept.
     */
    private void detectedFormat(){
        int selectedItemId = rgExportFormat.getCheckedRadioButtonId();
        if (selectedItemId != -1) {
            if (selectedItemId == rbLXF.getId()) {
                exportFormat = EXPORT_FORMAT.LXF;
            } else if (selectedItemId == rbXLS.getId()) {
                exportFormat = EXPORT_FORMAT.XLS;
            }
        }
    }

    private boolean readBundle()
    {
        // A missing extras bundle ends the activity with an error and makes onCreate skip database
        // setup. Missing keys only leave the fields null.
        Bundle b = getIntent().getExtras();
        if(b == null)
        {
            exitWithError(localizer.getString(R.string.dialog_error_text));
            Log.e(getClass().getName(), "Error Export Base: BaseExport Bundle is empty");
            return false;
        }

        this.fileName = b.getString(ACTIVITY_PARAM.FILENAME.name());
        this.baseIds = b.getIntegerArrayList(ACTIVITY_PARAM.BASE_ID.name());
        return true;
    }

    /**
     * Extras are keyed by these constants' name() strings, so callers must use the same names.
     */
    public enum ACTIVITY_PARAM
    {
        FILENAME,
        BASE_ID
    }

    private enum EXPORT_FORMAT
    {
        NONE,
        XLS,
        LXF
    }

    public void exitWithError(String message)
    {
        // The error text is returned under BaseImport's ERROR_MESSAGE key with RESULT_CANCELED.
        Intent returnIntent = new Intent(this, BaseExport.class);
        SyladexToast.makeText(this, message, Toast.LENGTH_SHORT).show();
        returnIntent.putExtra(BaseImport.ACTIVITY_RESULT_PARAM.ERROR_MESSAGE.name(), message);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public void exitWithOk(List<Integer> ids)
    {
        // With null ids nothing happens and the activity stays open.
        if (ids != null)
        {
            Intent returnIntent = new Intent(this, BaseImport.class);
            SyladexToast.makeText(this, localizer.getString(R.string.dialog_export_file_saved), Toast.LENGTH_SHORT).show();
            // The cast holds for the list read by getIntegerArrayList; any other List type would
            // throw ClassCastException.
            returnIntent.putIntegerArrayListExtra(BaseImport.ACTIVITY_RESULT_PARAM.BASE_ID.name(), (ArrayList<Integer>) ids);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onAfterDatabaseCreation() {
        rbLXF = (RadioButton) findViewById(R.id.r_lxf);
        rbXLS = (RadioButton) findViewById(R.id.r_xls);
        rgExportFormat = (RadioGroup) findViewById(R.id.rg_export_format);

        // With several bases only LXF can be chosen: XLS is disabled and LXF pre-checked.
        if (this.baseIds.size() > 1) {
            this.rbXLS.setEnabled(false);
            this.rbLXF.setChecked(true);
        }

        dataBaseList = getDatabase();
        this.bases = dataBaseList.getBasesByIds(baseIds);
        recoverLanguages();

        etFileName = (EditText) findViewById(R.id.et_dialog_filename);
        // Assumes at least one base was found, since the first base's FIRST-side name becomes the
        // default file name.
        etFileName.setText(bases.get(0).getName(IndexType.FIRST));

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_export);
        initToolbar(R.string.action_caption_import_title);

        exporters.put(EXPORT_FORMAT.LXF, new LXFExporter());
        exporters.put(EXPORT_FORMAT.XLS, new XLSExporter());
        // NONE is mapped explicitly so the lookup in onOk yields null, which is then skipped.
        exporters.put(EXPORT_FORMAT.NONE, null);

        if (!readBundle()){
            // readBundle has already called finish, so database setup must not start.
            return;
        }
        initilizeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base_import, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public void onOk()
    {
        detectedFormat();
        try
        {
            // No checked format leaves NONE, whose null exporter makes this method return
            // silently.
            IExporter exporter = exporters.get(exportFormat);
            if (exporter != null)
            {
                exporter.setBases(this.bases);
                exporter.setLanguages(IndexType.FIRST.getType(this.direction), IndexType.SECOND.getType(this.direction));
                exporter.setEntireDatabase(dataBaseList.getEntireDataBase());
                // Each result other than the three error codes counts as success.
                IExporter.RESULTS result = exporter.export(createExportFileName());
                if (result == IExporter.RESULTS.FILE_PERMISSION)
                {
                    exitWithError(localizer.getString(R.string.dialog_export_file_permission));
                }
                else if (result == IExporter.RESULTS.FILE_WRONG)
                {
                    exitWithError(localizer.getString(R.string.dialog_export_file_wrong));
                }
                else if (result == IExporter.RESULTS.NOT_ALL_PARAMETERS_SETTED)
                {
                    exitWithError("Please ask developers to fix that error. Thank you!");
                }
                else
                {
                    exitWithOk(baseIds);
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception thrown while configuring or exporting also ends the activity as
            // cancelled, with the exception's message.
            exitWithError(ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                Log.d(this.getClass().getSimpleName(), "Navigate Up");
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_ok:
                onOk();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.setTitle((CharSequence) getResources().getString(R.string.action_caption_export_title));
    }
}
