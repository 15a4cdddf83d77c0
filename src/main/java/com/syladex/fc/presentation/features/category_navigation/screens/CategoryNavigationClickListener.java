/*
 * Implements four listener interfaces at once and forwards each callback to a static method on
 * CategoryNavigationActivity, so a single instance can be registered for activity results,
 * overflow menu items, sort dialog results and section fold clicks. There is no selector; routing
 * follows from which interface method is called.
 */
package com.syladex.fc.presentation.features.category_navigation.screens;

import android.app.Dialog;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupEnumListDialog;
import com.syladex.fc.presentation.dialogs.popup.PopupMenuItemDialog;
import com.syladex.fc.presentation.viewadapter.sectioned.SectionedAdapter;

public final class CategoryNavigationClickListener
        implements PopupMenuItemDialog.OnItemClickListener,
        androidx.activity.result.ActivityResultCallback,
        SectionedAdapter.IOnItemClickListener,
        SyladexPopupEnumListDialog.OnDialogClickListener {

    public final CategoryNavigationActivity activity;

    public CategoryNavigationClickListener(CategoryNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object value) {
        // The generic result is cast to ActivityResult, and anything else throws
        // ClassCastException.
        CategoryNavigationActivity.handleActivityResult(activity, (androidx.activity.result.ActivityResult) value);
    }

    @Override
    public void onClick(int itemId) {
        CategoryNavigationActivity.onOverflowMenuItemSelected(activity, itemId);
    }

    @Override
    public void onClick(Dialog dialog, SyladexPopupEnumListDialog.DialogResult result) {
        CategoryNavigationActivity.onSortTypeSelected(activity, dialog, result);
    }

    @Override
    public void onClick(SectionedAdapter adapter, SectionedAdapter.ItemData itemData) {
        CategoryNavigationActivity.onSectionFolded(activity, adapter, itemData);
    }
}
