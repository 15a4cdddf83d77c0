/*
 * Serves as the click listener for three dialog kinds at once, forwarding each click to a
 * MainActivity handler together with a payload given at construction. Which interface method fires
 * decides how the payload is read: as an ActionMode for a popup menu item, as destination category
 * info for the category list, or as a List for a popup dialog result.
 */
package com.syladex.fc.presentation.features.main.screens;

import android.app.Dialog;
import android.view.ActionMode;

import com.syladex.fc.presentation.dialogs.ListOfCategories;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.dialogs.popup.PopupMenuItemDialog;
import com.syladex.fc.presentation.features.main.view_models.MainViewModel;

import java.util.List;

public final class CategoryDialogClickListener implements ListOfCategories.OnDialogClickListener, PopupMenuItemDialog.OnItemClickListener, SyladexPopupDialog.OnDialogClickListener {

   public final MainActivity activity;
   public final Object payload;

   public CategoryDialogClickListener(MainActivity activity, Object payload) {
      this.activity = activity;
      this.payload = payload;
   }

   @Override
   public void onClick(int position) {
      // The cast throws ClassCastException if the instance was built with a payload of another
      // type, so each instance must be registered only with the dialog whose payload it holds.
      ActionMode actionMode = (ActionMode)this.payload;
      MainActivity.invokeCategoryOverflowItemResult(this.activity, actionMode, position);
   }

   @Override
   public void onClick(Dialog dialog, ListOfCategories.DialogResult result) {
      MainViewModel.SelectDestinationCategoryInfo dstInfo = (MainViewModel.SelectDestinationCategoryInfo)this.payload;
      MainActivity.invokeSelectDestinationCategoryResult(this.activity, dstInfo, dialog, result);
   }

   @Override
   public void onClick(SyladexPopupDialog.DialogResult result) {
      List lst = (List)this.payload;
      MainActivity.invokeResetStatisticsResult(this.activity, lst, result);
   }
}
