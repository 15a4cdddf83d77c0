/*
 * Drives the multi-select action mode for the category list: it inflates the category action menu,
 * tracks checked rows in the bases adapter, and sends each menu command to MainActivity or its
 * view model. MainActivity holds the current ActionMode, which is set on creation and cleared on
 * destroy. The check-change handler reads that stored mode to toggle the show and hide items,
 * which it chooses by scanning the extra status of the selected categories.
 */
package com.syladex.fc.presentation.features.main.screens;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;

import java.util.Iterator;
import java.util.List;

class MainActivity$10 implements AbsListView.MultiChoiceModeListener {

   final MainActivity mainActivity;

   public MainActivity$10(MainActivity activity) {
      this.mainActivity = activity;
   }

   // 0 when no category is hidden, 1 when no category is normal, 2 when both kinds are present
   private int containsType(List<IBase> categories) {
      boolean noNormal;
      boolean noNormalSoFar = true;
      boolean noHidden = true;
      Iterator<IBase> iterator = categories.iterator();

      // Scans until both a NORMAL and a HIDED category have been seen, then stops early; statuses
      // other than these two count as neither. Example: [NORMAL, HIDED, NORMAL] stops after the
      // second item and returns 2.
      do {
         // Copied before the exhaustion check so that noNormal holds the final result when the
         // loop breaks.
         noNormal = noNormalSoFar;
         if(!iterator.hasNext()) {
            break;
         }

         IBase category = iterator.next();
         noNormal = noNormalSoFar;
         if(category.getExtraStatus().equals(IBase.ExtraStatus.NORMAL)) {
            noNormal = false;
         }

         if(category.getExtraStatus().equals(IBase.ExtraStatus.HIDED)) {
            noHidden = false;
         }

         noNormalSoFar = noNormal;
      } while(noNormal || noHidden);

      // A true noHidden wins, so any selection with no hidden category, including an empty list,
      // gives 0 whatever the normals are.
      if(noHidden) {
         return 0;
      } else {
         return noNormal?1:2;
      }
   }

   /**
    * Returns true for each handled item id and false otherwise, so the action mode can pass
    * unknown ids on.
    */
   private boolean handleCategoriesActionItemClicked(final ActionMode mode, int itemId) {
      if(itemId == R.id.base_export_menu_item) {
         // Records in preferences that the export item has been used before the export lookup
         // begins.
         this.mainActivity.getPreferences().setParam(PreferenceParams.Types.EXPORT_CATEGORIES_ITEM_WAS_DISCOVERED, true);
         // The export starts only when findCategoryForExport invokes the callback, which then
         // hands the collected categories to the view model.
         this.mainActivity.findCategoryForExport(() -> startExport());
         return true;
      } else if(itemId == R.id.send_categories_to_friend_menu_item) {
         this.mainActivity.findCategoryForExport(() -> runDeferredAction());
         return true;
      } else {
         if(itemId == R.id.base_delete_menu_item) {
            MainActivity.invokeDeleteCategoriesSelected(this.mainActivity);
            return true;
         }

         if(itemId == R.id.base_reset_statistic_menu_item) {
            MainActivity.invokeResetStatistics(this.mainActivity);
            return true;
         }

         if(itemId == R.id.menu_item_copy_categories) {
            // Copy, move and merge each call findCategoriesReadyForExport first and then pass
            // getCategoriesForExport to the view model, keeping the same order.
            this.mainActivity.findCategoriesReadyForExport();
            MainActivity.getViewModel(this.mainActivity).onCopyCategoriesPressed(MainActivity.getCategoriesForExport(this.mainActivity));
            return true;
         }

         if(itemId == R.id.menu_item_move_categories) {
            this.mainActivity.findCategoriesReadyForExport();
            MainActivity.getViewModel(this.mainActivity).onMoveCategoriesPressed(MainActivity.getCategoriesForExport(this.mainActivity));
            return true;
         }

         if(itemId == R.id.menu_item_merge_categories) {
            this.mainActivity.findCategoriesReadyForExport();
            MainActivity.getViewModel(this.mainActivity).onMergeCategoriesPressed(MainActivity.getCategoriesForExport(this.mainActivity));
            return true;
         }

         if(itemId == R.id.menu_item_show_category) {
            // Show and hide share one handler; the boolean is true for hiding and false for
            // showing.
            MainActivity.invokeStartHidingCategories(this.mainActivity, mode, false);
            return true;
         }

         if(itemId == R.id.menu_item_hide_category) {
            MainActivity.invokeStartHidingCategories(this.mainActivity, mode, true);
            return true;
         }

         if(itemId != R.id.menu_item_select_all) {
            return false;
         }

         MainActivity.invokeSelectAllCategories(this.mainActivity);
         return true;
      }
   }

   private void runDeferredAction() {
      MainActivity.invokeSendCategoriesToFriend(this.mainActivity);
   }

   private void startExport() {
      MainActivity.getViewModel(this.mainActivity).onStartExport(MainActivity.getCategoriesForExport(this.mainActivity));
   }

   @Override
   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      // The same overflow action is also attached directly to this item in onPrepareActionMode,
      // and a listener there that returns true consumes the click before it reaches this method.
      if(item.getItemId() == R.id.action_settings_item) {
         MainActivity.invokeShowCategorySelectionOverflowMenu(this.mainActivity, mode);
         return true;
      } else {
         return this.handleCategoriesActionItemClicked(mode, item.getItemId());
      }
   }

   @Override
   public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // Clears earlier selections so that a new action mode starts with nothing checked.
      this.mainActivity.getBasesAdapter().clearSelected();
      this.mainActivity.getMenuInflater().inflate(R.menu.main_action_menu_categories, menu);
      // Stored on the activity so that onItemCheckedStateChanged can reach this mode's menu;
      // onDestroyActionMode resets it to null.
      MainActivity.setActionMode(this.mainActivity, mode);
      return true;
   }

   @Override
   public void onDestroyActionMode(ActionMode mode) {
      MainActivity.setActionMode(this.mainActivity, null);
   }

   @Override
   public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
      // The adapter is updated before the selection is read back, so the count and type include
      // this change.
      this.mainActivity.getBasesAdapter().setSelected(position, checked);
      List selectedCategories = this.mainActivity.getBasesAdapter().getSelectedCategories();
      int type = this.containsType(selectedCategories);
      // Reads the menu through the mode stored by onCreateActionMode, so this relies on that call
      // having run first.
      MenuItem showItem = MainActivity.getActionMode(this.mainActivity).getMenu().findItem(R.id.menu_item_show_category);
      MenuItem hideItem = MainActivity.getActionMode(this.mainActivity).getMenu().findItem(R.id.menu_item_hide_category);
      if(showItem != null && hideItem != null) {
         // Show appears only when every selected category is hidden (type 1), hide only when none
         // is (type 0); a mixed selection (type 2) hides both.
         showItem.setVisible(type == 1);
         hideItem.setVisible(type == 0);
      }

      // The title is a localized string formatted with the number of selected categories, for
      // example 3 after three rows are checked.
      mode.setTitle(this.mainActivity.getLocalizer().getString(R.string.toolbar_selected, Integer.valueOf(selectedCategories.size())));
   }

   @Override
   public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
      MenuItem showItem = menu.findItem(R.id.menu_item_show_category);
      MenuItem hideItem = menu.findItem(R.id.menu_item_hide_category);
      MenuItem resetItem = menu.findItem(R.id.base_reset_statistic_menu_item);
      final MenuItem settingsItem = menu.findItem(R.id.action_settings_item);
      this.mainActivity.updateMenuItem(showItem);
      this.mainActivity.updateMenuItem(hideItem);
      this.mainActivity.updateMenuItem(resetItem);
      this.mainActivity.updateMenuItem(settingsItem);
      // findItem returns null when the menu has no such item, so the listener is attached only
      // when the item is present.
      if(settingsItem != null) {
         settingsItem.setOnMenuItemClickListener(clickedItem -> {
            MainActivity.invokeShowCategorySelectionOverflowMenu(this.mainActivity, mode);
            return true;
         });
      }

      return true;
   }
}
