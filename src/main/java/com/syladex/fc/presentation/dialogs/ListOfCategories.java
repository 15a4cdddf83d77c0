/*
 * Shows a dialog for browsing the categories held in the database and picking one, and reports the
 * chosen id through a listener. Builder holds the navigation state: _currentCategory is null at
 * the top level and otherwise is the category whose subcategories are listed, while
 * filteredCategories mirrors the adapter's category rows. build creates the dialog and adapter and
 * fills in the top level. Row taps drill down or move back up through updateList. The adapter's
 * action callback and the close button end the dialog through exit, which dismisses it and
 * delivers a DialogResult.
 */
package com.syladex.fc.presentation.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;


import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.domain.enums.CategorySortingType;
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.dialogfragments.views.DialogItemClickListener;
import com.syladex.fc.presentation.features.main.helpers.ActivitySortHelper;
import com.syladex.fc.presentation.viewadapter.categories.CategoryListAdapterItemView;
import com.syladex.fc.presentation.viewadapter.categories.ClassicCategoryActionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import app.util2.AppUtilsKt;
import app.util2.Logger;

public class ListOfCategories {

    public enum RESULT_ENUM {
        OK, CANCEL, ERROR
    }

    ;

    /**
     * Result sent to the listener; categoryId is -1 when no category was chosen, and exit
     * overwrites the OK that the constructor sets.
     */
    public static class DialogResult {
        public Integer categoryId;
        public RESULT_ENUM result;

        public DialogResult(Integer categoryId) {
            this.result = RESULT_ENUM.OK;
            this.categoryId = categoryId;
        }
    }

    public interface OnDialogClickListener {
        void onClick(Dialog dialog, DialogResult result);
    }

    public static class Builder {
        private final ISupportLanguageOperationActivity parent;
        /**
         * The tags mark the two synthetic rows, so click handlers can tell them from category rows
         * and skip them when mapping a row position to an index in filteredCategories.
         */
        private final String rootCategoryTag = "#rootCategory";
        /**
         * Placeholder text; the constructor always replaces it with the localized string.
         */
        private String rootCategoryText = "\uD83C\uDFE0  Root category";
        private final String parentCategoryTag = "#parentCategory";
        private final String parentCategoryText = "..";
        private final int _actionId;
        private Dialog dialog;
        /**
         * Fraction of the screen width used for the dialog; loaded from a dimension resource in
         * the constructor and replaceable through restrictWidth before build.
         */
        private Float widthCoeff;
        private OnDialogClickListener listener = null;
        private ListView listViewCategories = null;
        private ClassicCategoryActionAdapter adapter = null;
        private boolean _showRootCategoryItem;
        /**
         * Categories currently shown, in the same order as the adapter's category rows;
         * findCategories refills it each time the list changes.
         */
        private final List<IBase> filteredCategories = new ArrayList<>();
        private IBase _currentCategory = null;
        /**
         * Ids handed to the adapter in build; excludeCategories mutates this same list in place
         * rather than replacing it.
         */
        private final List<Integer> categoryForExcluding = new ArrayList<>();

        //region Constructor
        public Builder(final ISupportLanguageOperationActivity parent, int actionId, boolean showRootCategoryItem) {
            this.parent = parent;
            this._actionId = actionId;

            this._showRootCategoryItem = showRootCategoryItem;
            rootCategoryText = parent.getLocalizer().getString(R.string.category_list_root_category);
            this.categoryForExcluding.clear();
            widthCoeff = AppUtilsKt.getResourceValue(parent.getActivity(), R.dimen.featurePopupDialogSize).getFloat();
        }
        //endregion

        // Entry points for the listener and comparator classes
        public static void handleCancelClick(Builder builder, View view) {
            builder.onCancelClick(view);
        }

        public static int compareCategoriesByLastUpdate(IBase base1, IBase base2) {
            return compareByLastUpdate(base1, base2);
        }

        public static void handleAdapterItemAction(Builder builder, ClassicCategoryActionAdapter adapterData, int position) {
            builder.onAdapterItemAction(adapterData, position);
        }

        public static void handleListItemClick(Builder builder, AdapterView adapterView, View view, int position, long id) {
            builder.onListItemClick(adapterView, view, position, id);
        }

        /**
         * Keeps only the bases whose first and second languages both belong to the activity's
         * current language pair, and reports whether any matched.
         */
        private boolean findCategoriesFromTopLevel() {
            LanguagePair2 languagePair = this.parent.recoverLanguages();
            List<IBase> bases = this.parent.getEntireDatabase().getBases();
            this.filteredCategories.clear();
            for (IBase base : bases) {
                LanguageType first = base.getLanguage(IndexType.FIRST);
                LanguageType second = base.getLanguage(IndexType.SECOND);
                if (languagePair.containsBoth(first, second)) {
                    this.filteredCategories.add(base);
                }
            }
            return !this.filteredCategories.isEmpty();
        }

        private boolean findSubCategories() {
            this.filteredCategories.clear();
            // Requires _currentCategory to be non-null, which findCategories guarantees.
            this.filteredCategories.addAll(this._currentCategory.getSubCategories());
            return !this.filteredCategories.isEmpty();
        }

        /**
         * Selecting a row here ends the dialog, and the root row yields categoryId -1. Otherwise
         * the synthetic rows before the categories are skipped: with the parent row present,
         * position 3 becomes index 2 of filteredCategories.
         */
        private void onAdapterItemAction(ClassicCategoryActionAdapter adapterData, int position) {
            CategoryListAdapterItemView item = this.adapter.getItem(position);
            if (item != null && item.isCustomItem(this.rootCategoryTag)) {
                this.exit(ListOfCategories.RESULT_ENUM.OK, null);
            } else {
                if (this.adapter.containsCustomItems(this.rootCategoryTag)) {
                    position--;
                }
                if (this.adapter.containsCustomItems(this.parentCategoryTag)) {
                    position--;
                }
                IBase base = this.filteredCategories.get(position);
                this.exit(ListOfCategories.RESULT_ENUM.OK, base);
            }
        }

        /**
         * A plain row tap navigates without closing: the root row returns to the top level, the
         * parent row at position 0 moves up one level, and any other row opens that category's
         * subcategories.
         */
        private void onListItemClick(AdapterView adapterView, View view, int position, long id) {
            CategoryListAdapterItemView item = this.adapter.getItem(position);
            if (item != null && item.isCustomItem(this.rootCategoryTag)) {
                this.listViewCategories.clearChoices();
                this.updateList(DataCategoryInfo.Root.INSTANCE);
            } else {
                this.listViewCategories.clearChoices();
                // The position > 0 guard keeps the index from going negative.
                if (this.adapter.containsCustomItems(this.rootCategoryTag) && position > 0) {
                    position--;
                }
                if (this.adapter.containsCustomItems(this.parentCategoryTag)) {
                    // Going up: if the current category's parent is itself a category, list that
                    // parent's children; otherwise the parent is the top level.
                    if (position == 0) {
                        IDataBaseHolder holder = this._currentCategory;
                        if (holder != null) {
                            if (holder.getParent() instanceof IBase) {
                                this.updateList(new DataCategoryInfo.Regular((IBase) this._currentCategory.getParent()));
                            } else {
                                this.updateList(DataCategoryInfo.Root.INSTANCE);
                            }
                            return;
                        }
                    }
                    position--;
                }
                // Example: on a subcategory list, row 1 is the first category, so position becomes
                // 0 after the decrement and filteredCategories.get(0) is opened.
                this.updateList(new DataCategoryInfo.Regular(this.filteredCategories.get(position)));
            }
        }

        private void onCancelClick(View view) {
            this.exit(ListOfCategories.RESULT_ENUM.CANCEL, null);
        }

        /**
         * Compares base2 against base1, so sorting puts the most recently updated category first.
         */
        private static int compareByLastUpdate(IBase base1, IBase base2) {
            return base2.getStatisticLastUpdateDate().compareTo(base1.getStatisticLastUpdateDate());
        }

        private void updateCategoryList(IBase category) {
            // A category with no subcategories leaves the current list and _currentCategory
            // unchanged; only the selection is cleared and the adapter refreshed.
            if (!category.getSubCategories().isEmpty()) {
                // Set before findCategories so that it takes the subcategory branch.
                this._currentCategory = category;
                this.findCategories();
                Collections.sort(this.filteredCategories, Builder::compareCategoriesByLastUpdate);
                this.adapter.clear();
                // Subcategory lists always start with the '..' row for going back up; the root row
                // never appears here.
                this.adapter.addItem(this.parentCategoryText, this.parentCategoryTag);
                for (IBase item : this.filteredCategories) {
                    this.adapter.addItem(item, IndexType.FIRST.getType(parent.recoverLanguages().reversed), false, false);
                }
            }

            this.listViewCategories.clearChoices();
            this.adapter.notifyDataSetChanged();
        }

        private void updateList(DataCategoryInfo info) {
            if (info instanceof DataCategoryInfo.Root) {
                this.updateTopLevelCategoryList();
            } else if (info instanceof DataCategoryInfo.Regular) {
                IBase category = ((DataCategoryInfo.Regular) info).getCategory();
                this.updateCategoryList(category);
            }
        }

        private void updateTopLevelCategoryList() {
            // Clearing the current category makes findCategories read from the whole database.
            this._currentCategory = null;
            this.findCategories();
            this.adapter.clear();

            CategorySortingType sortingType = CategorySortingType.ALPHABET_ASCENDING;
            ActivitySortHelper.Companion.sortCategories(this.filteredCategories, sortingType, parent.recoverLanguages().reversed);

            // The optional root row goes first, so category rows start at position 1 when it is
            // shown.
            if (this._showRootCategoryItem) {
                this.adapter.addItem(this.rootCategoryText, this.rootCategoryTag, true);
            }
            for (IBase item : this.filteredCategories) {
                this.adapter.addItem(item, IndexType.FIRST.getType(parent.recoverLanguages().reversed), false, false);
            }

            this.listViewCategories.clearChoices();
            this.adapter.notifyDataSetChanged();
        }

        public Dialog build() {
            this.dialog = new Dialog(parent.getActivity());
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setCancelable(true);
            this.dialog.setContentView(R.layout.dialog_list_of_categories);

            // Transparent window background, so the window adds no background of its own behind
            // the layout.
            this.dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));

            LinearLayout toastLayout = this.dialog.findViewById(R.id.toast_layout_root);
            listViewCategories = this.dialog.findViewById(R.id.listview_categories);
            FrameLayout closeButton = this.dialog.findViewById(R.id.framelayout_close_button);

            // Any failure while wiring the adapter, the listeners or the width is logged, and the
            // dialog is still returned in whatever state it reached.
            try {
                this.adapter = new ClassicCategoryActionAdapter(dialog.getContext(), _actionId, this::onAdapterItemAction, this.categoryForExcluding);
                // Fills the adapter with the top-level list before it is attached to the ListView.
                this.updateList(DataCategoryInfo.Root.INSTANCE);
                this.listViewCategories.setAdapter(this.adapter);
                this.listViewCategories.setOnItemClickListener(new DialogItemClickListener(this, 1));
                closeButton.setOnClickListener(this::onCancelClick);
                ViewGroup.LayoutParams resultLayoutParams = toastLayout.getLayoutParams();
                // Example: a 1080-pixel screen with widthCoeff 0.9 gives 972 pixels; the cast
                // truncates any fraction.
                resultLayoutParams.width = (int) (AppUtilsKt.getScreenWidth(this.parent.getActivity()) * this.widthCoeff);
                toastLayout.setLayoutParams(resultLayoutParams);

            } catch (Exception e) {
                Logger.error("SyladexListOfCategories::build", e);
            }

            return this.dialog;
        }

        public Dialog show() {
            Dialog resultDialog = this.build();
            resultDialog.show();
            return resultDialog;
        }

        /**
         * Takes effect only if called before build, which reads widthCoeff once.
         */
        public Builder restrictWidth(float widthCoeff) {
            this.widthCoeff = widthCoeff;
            return this;
        }

        public Builder setResultListener(OnDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Requires build to have run, because dialog is created there. The dialog is dismissed
         * before the listener runs, and a null base reports id -1 with the given result.
         */
        public void exit(ListOfCategories.RESULT_ENUM result, IBase base) {
            Integer newBaseId = base != null ? base.getId() : -1;
            ListOfCategories.DialogResult dialogResult = new ListOfCategories.DialogResult(newBaseId);
            dialogResult.result = result;
            this.dialog.dismiss();
            if (this.listener != null) {
                this.listener.onClick(this.dialog, dialogResult);
            }
        }

        /**
         * Picks the source from the navigation state and refills filteredCategories; returns false
         * when nothing matched.
         */
        public boolean findCategories() {
            return this._currentCategory != null ? this.findSubCategories() : this.findCategoriesFromTopLevel();
        }

        /**
         * Copies the ids, so passing an empty list removes all exclusions.
         */
        public Builder excludeCategories(List<Integer> list) {
            this.categoryForExcluding.clear();
            this.categoryForExcluding.addAll(list);
            return this;
        }
    }
}
