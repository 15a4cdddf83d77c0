/*
 * Shows the dialog that offers to create a new user category and refreshes the activity's category
 * list whichever way the user answers. Acceptance first tells the view model that a category was
 * added. Both paths then prepare the database, rebuild the list adapter and update the databases,
 * in that order.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.presentation.core.helpers.PredefinedCategoriesHelper;

class MainActivity$8 implements Runnable {

   final MainActivity mainActivity;

   public MainActivity$8(MainActivity activity) {
      this.mainActivity = activity;
   }

   private void onNewUserCategoryCreated() {
      MainActivity.getViewModel(this.mainActivity).onAddNewUserCategory();
      this.mainActivity.prepareDatabase();
      MainActivity.invokeUpdateCategoryListWithNewAdapter(this.mainActivity);
      this.mainActivity.updateDatabases();
   }

   private void onNewUserCategoryDeclined() {
      this.mainActivity.prepareDatabase();
      MainActivity.invokeUpdateCategoryListWithNewAdapter(this.mainActivity);
      this.mainActivity.updateDatabases();
   }

   @Override
   public void run() {
      MainActivity activity = this.mainActivity;
      // The first callback handles acceptance and the second handles refusal; the localizer
      // supplies the dialog's strings.
      PredefinedCategoriesHelper.showNewUserCategoryCreationDialog(activity, () -> onNewUserCategoryCreated(),
            () -> onNewUserCategoryDeclined(), activity.getLocalizer());
   }

}
