/*
 * One object satisfies many MainActivity listener interfaces at once and forwards each callback to
 * a static invoke method on MainActivity, passing the activity it was built with. Only run() and
 * onClick(SyladexPopupDialog.DialogResult) read the case index, and every other callback calls the
 * same method whatever the index. Both switches share one index space, so the index chosen at
 * construction decides both. For example, an instance built with 3 would send categories to a
 * friend if run as an IRunnable, because run() treats only 0 specially.
 */
package com.syladex.fc.presentation.features.main.screens;

import android.app.Dialog;

import com.syladex.fc.presentation.dialogs.TopListOfCategories;
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupEnumListDialog;
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog;
import com.syladex.fc.presentation.enums.DialogResultType;
import com.syladex.fc.presentation.features.main.checkers.MainActivitySensitiveNotificationsChecker;
import com.syladex.fc.presentation.interfaces.OnResultListener;
import com.syladex.fc.presentation.viewadapter.sectioned.IStartPlayListener;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapter;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedCategoryAdapter;

import androidx.activity.result.ActivityResult;

public final class MainActivityCallbacks implements
        MainActivity.IRunnable,
        MainActivitySensitiveNotificationsChecker.SynchronizationListener,
        SyladexPopupDialog.OnDialogClickListener,
        TopListOfCategories.OnDialogClickListener,
        SyladexCustomLayoutDialog.OnDialogClickListener,
        OneButtonDialog.Listener,
        androidx.activity.result.ActivityResultCallback,
        IStartPlayListener,
        SectionedAdapter.IOnItemClickListener,
        OnResultListener,
        SyladexPopupEnumListDialog.OnDialogClickListener {

    public final MainActivity activity;
    /**
     * Selects the branch in run() and in the popup onClick; a value not matched there falls
     * through to that switch's default branch.
     */
    public final int caseIndex;

    public MainActivityCallbacks(MainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Index 0 exports categories; every other value, including popup indexes such as 3 or 18,
        // sends categories to a friend.
        switch (caseIndex) {
            case 0:
                MainActivity.invokeExportCategoriesAction(activity);
                break;
            default:
                MainActivity.invokeSendCategoriesToFriendAction(activity);
                break;
        }
    }

    @Override
    public void onSynchronization() {
        // Does not consult the case index, so any instance forwards synchronization requests
        // straight to the activity.
        activity.runSynchronization();
    }

    @Override
    public void onClick(SyladexPopupDialog.DialogResult result) {
        // Indexes 3, 4, 11 to 14 and 16 to 18 pick an ask-again or predefined-categories handler.
        // All others, such as 0, 1, 5 or 15, end at the export-instructions handler.
        switch (caseIndex) {
            case 3:
                MainActivity.invokeAskAgainMovingRecordsResult(activity, result);
                break;
            case 4:
                MainActivity.invokeAskAgainMovingCategoriesResult(activity, result);
                break;
            case 11:
                MainActivity.invokeAskAgainDeletingCategoriesResult(activity, result);
                break;
            case 12:
                MainActivity.invokeAskAgainDeletingRecordsResult(activity, result);
                break;
            case 13:
                MainActivity.invokeAskAgainDeletingRandomRecordsNoResult(activity, result);
                break;
            case 14:
                MainActivity.invokeAskAgainDeletingRandomRecordsResult(activity, result);
                break;
            case 16:
                MainActivity.invokeAskAgainCopyingRecordsResult(activity, result);
                break;
            case 17:
                MainActivity.invokeAskAgainCopyingCategoriesResult(activity, result);
                break;
            case 18:
                MainActivity.invokePredefinedCategoriesLoadedResult(activity, result);
                break;
            default:
                MainActivity.invokeExportInstructionsResult(activity, result);
                break;
        }
    }

    /**
     * Java picks among the overloads below by the argument types at the call site, so each dialog
     * listener reaches its own forwarder regardless of caseIndex.
     */
    @Override
    public void onClick(Dialog dialog, int which) {
        MainActivity.invokeSafWarningResult(activity, dialog, which);
    }

    @Override
    public void onClick(Dialog dialog, TopListOfCategories.DialogResult result) {
        MainActivity.invokeDefaultCategoriesWarningResult(activity, dialog, result);
    }

    @Override
    public void onClick(SectionedAdapter adapter, SectionedAdapter.ItemData item) {
        MainActivity.invokeCategoryAdapterSectionResult(activity, adapter, item);
    }

    @Override
    public void onClick(Dialog dialog, SyladexPopupEnumListDialog.DialogResult result) {
        MainActivity.invokeSortTypeDialogResult(activity, dialog, result);
    }

    @Override
    public void onDismiss(DialogResultType resultCode, boolean flag) {
        MainActivity.invokeImportInstructionsResult(activity, resultCode, flag);
    }

    @Override
    public void onResult(Object data) {
        // data must be an Integer; any other non-null type throws ClassCastException here, before
        // the activity is reached.
        MainActivity.invokeFalseStartResult(activity, (Integer) data);
    }

    @Override
    public void onActivityResult(Object data) {
        // Same rule for ActivityResult: a different type fails at this cast.
        MainActivity.invokeIntroActivityResult(activity, (ActivityResult) data);
    }

    @Override
    public void onStartPlayListener(Object adapter, int id) {
        // The adapter argument must be a SectionedCategoryAdapter for the cast to succeed; the id
        // passes through unchanged.
        MainActivity.invokeStartPlay(activity, (SectionedCategoryAdapter) adapter, id);
    }
}
