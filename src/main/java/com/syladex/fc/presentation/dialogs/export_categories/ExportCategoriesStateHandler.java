/*
 * Adapts the dialog's state observers to a single-argument Kotlin function: invoke casts the
 * incoming value to the type that the selected observer expects and returns that observer's
 * result. Selectors 0 and 1 expect VisibleState.Data, 2 expects a String, and every other selector
 * expects ActionState.Data.
 */
package com.syladex.fc.presentation.dialogs.export_categories;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.VisibleState;

import kotlin.jvm.functions.Function1;

public final class ExportCategoriesStateHandler implements Function1 {
    public final int selector;

    public final ExportCategoriesDialog dialog;

    public ExportCategoriesStateHandler(ExportCategoriesDialog dialog, int id) {
        this.selector = id;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object p1) {
        // selector picks which state observer of the dialog receives the value
        switch(this.selector) {
            case 0:
                return ExportCategoriesDialog.access$onSaveAsExcelVisibleChanged(dialog, (VisibleState.Data)p1);
            case 1:
                return ExportCategoriesDialog.access$onSaveAsLxfVisibleChanged(dialog, (VisibleState.Data)p1);
            case 2:
                return ExportCategoriesDialog.access$onFileNameUpdated(dialog, (String)p1);
            // Every selector outside 0 to 2 is treated as the dismiss action.
            default:
                return ExportCategoriesDialog.access$onDismissAction(dialog, (ActionState.Data)p1);
        }
    }
}
