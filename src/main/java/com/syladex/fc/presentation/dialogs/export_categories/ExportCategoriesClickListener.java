/*
 * Routes a view click to one of three static handlers on ExportCategoriesDialog, chosen by the
 * selector fixed at construction, so one listener class can serve the close, Excel-save and
 * LXF-save buttons.
 */
package com.syladex.fc.presentation.dialogs.export_categories;

import android.view.View;

public final class ExportCategoriesClickListener implements View.OnClickListener {
    public final int selector;

    public final ExportCategoriesDialog dialog;

    public ExportCategoriesClickListener(ExportCategoriesDialog dialog, int id) {
        this.selector = id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // selector picks which of the dialog's click handlers runs
        switch(this.selector) {
            case 0:
                ExportCategoriesDialog.onCloseClick(dialog, it);
                return;
            case 1:
                ExportCategoriesDialog.onSaveAsExcelClick(dialog, it);
                return;
            // Any selector other than 0 or 1, including negative values, falls through to the LXF
            // save handler.
            default:
                ExportCategoriesDialog.onSaveAsLxfClick(dialog, it);
                return;
        }
    }
}
