/*
 * Drives multi-select on the categories list: each check or uncheck updates the adapter's
 * selection, shows either the show or hide action depending on the selected categories' status,
 * and retitles the bar with the count. Creating the action mode clears any old selection and
 * passes the mode to MainActivity.J0, and destroying it passes null, so J0 is called with the live
 * mode only while it exists. Each handled action logs a Firebase event before it runs and returns
 * true; unknown items return false.
 */
package com.syladex.fc.main;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.helpers.FirebaseEventsHelper;
import com.syladex.fc.preferences.PreferenceParams;

import java.util.List;

    class MainActivity$12 implements AbsListView.MultiChoiceModeListener {
        final MainActivity activity;

        MainActivity$12(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The adapter's selection is updated first, so the list read on the next line already
            // includes this change.
            activity.getBasesAdapter().setSelected(position, checked);
            List<IBase> selectedCategories = activity.getBasesAdapter().getSelectedCategories();
            int containsType = containsType(selectedCategories);
            // The items come from H0's menu, not the action mode's menu; if either is missing,
            // visibility is left as it was.
            MenuItem showItem = MainActivity.H0(activity).getMenu().findItem(R.id.menu_item_show_category);
            MenuItem hideItem = MainActivity.H0(activity).getMenu().findItem(R.id.menu_item_hide_category);
            if (showItem != null && hideItem != null) {
                // Show only when every selected category is hidden, hide only when none is; with a
                // mix, type 2, both are hidden, e.g. one NORMAL and one HIDED selection hides both
                // items.
                showItem.setVisible(containsType == 1);
                hideItem.setVisible(containsType == 0);
            }
            // The title is rebuilt on every change, so checking a third category makes it the
            // toolbar_selected string formatted with 3.
            mode.setTitle(activity.getLocalizer().e(R.string.toolbar_selected, Integer.valueOf(selectedCategories.size())));
        }

        @Override // android.view.ActionMode.Callback
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Clears leftover selection so the count and status start from nothing in each new
            // action mode.
            activity.getBasesAdapter().clearSelected();
            activity.getMenuInflater().inflate(R.menu.main_action_menu_categories, menu);
            MainActivity.J0(activity, mode);
            // Returning true lets the action mode start; false would cancel it.
            return true;
        }

        @Override // android.view.ActionMode.Callback
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem showItem = menu.findItem(R.id.menu_item_show_category);
            MenuItem hideItem = menu.findItem(R.id.menu_item_hide_category);
            MenuItem resetStatisticItem = menu.findItem(R.id.base_reset_statistic_menu_item);
            MenuItem settingsItem = menu.findItem(R.id.action_settings_item);
            // The first four items go through updateMenuItem, the next six through
            // updateSubMenuItem with false.
            activity.updateMenuItem(showItem);
            activity.updateMenuItem(hideItem);
            activity.updateMenuItem(resetStatisticItem);
            activity.updateMenuItem(settingsItem);
            MenuItem copyItem = menu.findItem(R.id.menu_item_copy_categories);
            MenuItem moveItem = menu.findItem(R.id.menu_item_move_categories);
            MenuItem sendToFriendItem = menu.findItem(R.id.send_categories_to_friend_menu_item);
            MenuItem exportItem = menu.findItem(R.id.base_export_menu_item);
            MenuItem deleteItem = menu.findItem(R.id.base_delete_menu_item);
            MenuItem selectAllItem = menu.findItem(R.id.menu_item_select_all);
            activity.updateSubMenuItem(copyItem, false);
            activity.updateSubMenuItem(moveItem, false);
            activity.updateSubMenuItem(sendToFriendItem, false);
            activity.updateSubMenuItem(exportItem, false);
            activity.updateSubMenuItem(deleteItem, false);
            activity.updateSubMenuItem(selectAllItem, false);
            // True tells Android the menu was updated.
            return true;
        }

        @Override // android.view.ActionMode.Callback
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.base_export_menu_item) {
                // Export also records that the export item was discovered, then starts the export
                // only inside the callback that findCategoryForExport runs.
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.EXPORT);
                PreferenceParams.getInstance().setParam(PreferenceParams.Types.EXPORT_CATEGORIES_ITEM_WAS_DISCOVERED, true);
                activity.findCategoryForExport(() -> MainActivity.G0(activity).onStartExport(MainActivity.I0(activity)));
                return true;
            }
            if (itemId == R.id.send_categories_to_friend_menu_item) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.SEND_TO_FRIENDS);
                activity.findCategoryForExport(() -> MainActivity.R0(activity));
                return true;
            }
            if (itemId == R.id.base_delete_menu_item) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.DELETE_CATEGORIES);
                MainActivity.K0(activity);
                return true;
            }
            if (itemId == R.id.base_reset_statistic_menu_item) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.RESET_STATISTIC);
                MainActivity.O0(activity);
                return true;
            }
            if (itemId == R.id.menu_item_copy_categories) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.MOVE_PARENT_CATEGORIES);
                // findCategoriesReadyForExport is run before the copy handler gets I0's value; the
                // move branch below uses the same order.
                activity.findCategoriesReadyForExport();
                MainActivity.G0(activity).onCopyCategoriesPressed(MainActivity.I0(activity));
                return true;
            }
            if (itemId == R.id.menu_item_move_categories) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.MOVE_PARENT_CATEGORIES);
                activity.findCategoriesReadyForExport();
                MainActivity.G0(activity).onMoveCategoriesPressed(MainActivity.I0(activity));
                return true;
            }
            if (itemId == R.id.menu_item_show_category) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.SHOW_CATEGORIES);
                // S0 is called with false to show and with true to hide the selected categories.
                MainActivity.S0(activity, mode, false);
                return true;
            }
            if (itemId == R.id.menu_item_hide_category) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.HIDE_CATEGORIES);
                MainActivity.S0(activity, mode, true);
                return true;
            }
            if (itemId == R.id.menu_item_select_all) {
                FirebaseEventsHelper.selectContent(activity.getApplication(), FirebaseEventsHelper.Event.SELECT_ALL_CATEGORIES);
                MainActivity.Q0(activity);
                return true;
            }
            // False leaves unhandled items to other handlers.
            return false;
        }

        // 0: none hidden, 1: none normal (all hidden), 2: mixed
        private int containsType(List<IBase> contextCategories) {
            // Categories whose status is neither NORMAL nor HIDED count toward neither flag.
            boolean noHidden = true;
            boolean noNormal = true;
            for (IBase category : contextCategories) {
                if (category.getExtraStatus().equals(IBase.ExtraStatus.NORMAL)) {
                    noNormal = false;
                } else if (category.getExtraStatus().equals(IBase.ExtraStatus.HIDED)) {
                    noHidden = false;
                }
                // Once both statuses have been seen the answer can only be 2, so the loop stops
                // early.
                if (!noNormal && !noHidden) {
                    break;
                }
            }
            // Checked first, so an empty list, or one with no NORMAL or HIDED entries, returns 0
            // even though noNormal is also true.
            if (noHidden) {
                return 0;
            }
            if (noNormal) {
                return 1;
            }
            return 2;
        }

        @Override // android.view.ActionMode.Callback
        public void onDestroyActionMode(ActionMode mode) {
            MainActivity.J0(activity, null);
        }
    }
