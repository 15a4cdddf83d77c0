/*
 * Routes fragment results to ImportActivity, passing the request key and result bundle through
 * unchanged. Branch 0 sends them to the import-result handler and any other branch sends them to
 * the close-result handler.
 */
package com.syladex.fc.presentation.features.word_importing.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class ImportActivityResultListener implements FragmentResultListener {
    public final int branch;
    public final ImportActivity owner;

    public ImportActivityResultListener(ImportActivity owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String key, Bundle result) {
        switch (this.branch) {
            
            case 0:
                ImportActivity.onImportResult(owner, key, result);
                break;
            
            // Every value other than 0 comes here, so branch 1 is not the only way to reach the
            // close handler.
            default:
                ImportActivity.onCloseResult(owner, key, result);
                break;
        }
    }
}
