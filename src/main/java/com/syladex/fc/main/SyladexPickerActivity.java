/*
 * Hosts a file picker whose fragment is an ExportFilePickerFragment carrying an export mode.
 * onCreate reads an optional theme and export mode from the launching intent, locks portrait
 * orientation, then hands off to the base activity. createFragment copies whatever mode the field
 * holds at call time into the new fragment, so the mode must be read before the base class runs.
 */
package com.syladex.fc.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import lib.common.data.model.ExportMode;
import app.util2.Logger;

import com.syladex.fc.fragments.ExportFilePickerFragment;

import java.io.File;

import lib.picker.ui.BasePickerActivity;
import lib.picker.ui.PickerFragment;

public class SyladexPickerActivity extends BasePickerActivity<File> {

    /**
     * Defaults to EXPORT from the constructor and is replaced only when the intent carries
     * EXTRA_EXPORT_MODE.
     */
    private ExportMode exportMode;
    public static final String EXTRA_THEME = "theme";
    public static final String EXTRA_EXPORT_MODE = "export.mode";

    public SyladexPickerActivity() {
        super();
        this.exportMode = ExportMode.EXPORT;
    }
    @Override
    protected PickerFragment<File> createFragment(String extension,
                                                   int fileCount, boolean selectDirChildren,
                                                   boolean enableMultiSelect,
                                                   boolean showHiddenFilesFolders,
                                                   boolean showOnlySelectable) {
        ExportFilePickerFragment fragment = new ExportFilePickerFragment();
        fragment.setExportMode(this.exportMode);
        fragment.configure(extension, fileCount, selectDirChildren, enableMultiSelect, showHiddenFilesFolders,
                showOnlySelectable);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A value of -1 means no theme was passed, so the activity keeps its default theme.
            int theme = intent.getIntExtra(EXTRA_THEME, -1);
            if (theme != -1) {
                setTheme(theme);
            }
            if (intent.hasExtra(EXTRA_EXPORT_MODE)){
                // getIntExtra falls back to EXPORT's value if the extra is not an int.
                this.exportMode = ExportMode.fromValue(intent.getIntExtra(EXTRA_EXPORT_MODE, ExportMode.EXPORT.getValue()));
            }
        }
        // Locking the orientation may throw on some Android versions; log and continue
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            Logger2.logError("SyladexPickerActivity::onCreate. Known bug started from android 8.0", e);
        }

        // This runs last so that setTheme takes effect and exportMode is already set before the
        // base class runs.
        super.onCreate(savedInstanceState);
    }
}
