/*
 * Runnable that opens the new-user category dialog and, once it closes, always prepares and
 * refreshes the databases; only an OK result also adds the category first.
 */
package com.syladex.fc.main;

import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.helpers.PredefinedCategoriesHelper;

class MainActivity$10 implements Runnable {
    final MainActivity activity;

    MainActivity$10(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
            PredefinedCategoriesHelper.showNewUserCategoryCreationDialog(this.activity, result -> {
                // OK is the only result that creates a category; cancel or any other result skips
                // straight to the refresh steps below.
                if (result.getResult() == SyladexPopupDialog.DialogClickResultEnum.OK) {
                    MainActivity.G0(this.activity).onAddNewUserCategory();
                }
                // Runs after every result, so the database is prepared and databases updated even
                // when no category was added.
                this.activity.prepareDatabase();
                MainActivity.U0(this.activity);
                this.activity.updateDatabases();
            }, this.activity.getLocalizer());
    }
}
