/*
 * Shows a dialog listing the categories whose two languages both belong to the activity's current
 * language pair, sorted alphabetically, and reports the chosen category id or a cancel to a result
 * listener. Builder holds the state: build inflates the layout, fills filteredCategories and the
 * adapter in the same order, and wires item clicks, the adapter's own selection callback, the
 * close button and the cancel event to exit. exit dismisses the dialog and then calls the
 * listener, so build or show must run before any exit.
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
import com.syladex.fc.domain.enums.CategorySortingType;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.features.main.helpers.ActivitySortHelper;
import com.syladex.fc.presentation.viewadapter.categories.ClassicCategoryActionAdapter;

import java.util.ArrayList;
import java.util.List;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import app.util2.Logger;
import app.util2.AppUtilsKt;

public class TopListOfCategories
{
    public enum RESULT_ENUM {
        OK,
        CANCEL,
        ERROR
    }

    public static class DialogResult {
        /**
         * Defaults to OK; exit overwrites it with the actual outcome.
         */
        public RESULT_ENUM result = RESULT_ENUM.OK;
        /**
         * Holds -1 when no category was chosen, as on cancel or close.
         */
        public Integer categoryId;

        public DialogResult(Integer categoryId)
        {
            this.categoryId = categoryId;
        }
    }

    public interface OnDialogClickListener {
        void					onClick(Dialog dialog, DialogResult result);
    }

	public static class Builder
	{
		private final ISupportLanguageOperationActivity	parent;
		/**
		 * Fraction of the screen width given to the dialog; read from a dimension resource in the
		 * constructor and replaceable through restrictWidth, which only takes effect if called
		 * before build.
		 */
		private Float	                                widthCoeff;
		private Dialog	                                dialog;
		private OnDialogClickListener	                listener										= null;

        private ListView                                listViewCategories                              = null;
        private ClassicCategoryActionAdapter            adapter                                         = null;
        /**
         * Rebuilt on each search; its index order must match the adapter's rows, because click
         * positions are looked up here.
         */
        private final List<IBase>                       filteredCategories							    = new ArrayList<IBase>();
        /**
         * When non-null, findCategories lists this category's subcategories instead of the top
         * level; updateDataBaseList resets it to null.
         */
        private IBase                                   _currentCategory                                = null;

		public Builder(ISupportLanguageOperationActivity parent)
		{
			this.parent = parent;
			widthCoeff = AppUtilsKt.getResourceValue(parent.getActivity(), R.dimen.featurePopupDialogSize).getFloat();
		}

        // Static entry points used by listener classes
        public static void dispatchAdapterCategorySelected(Builder builder, ClassicCategoryActionAdapter whichAdapter, int position) {
            builder.onAdapterCategorySelected(whichAdapter, position);
        }

        public static void dispatchCategoryItemClick(Builder builder, AdapterView<?> whichAdapter, View view, int position, long id) {
            builder.onCategoryItemClick(whichAdapter, view, position, id);
        }

        public static void dispatchCloseButtonClick(Builder builder, View v) {
            builder.onCloseButtonClick(v);
        }

        /**
         * Rebuilds filteredCategories from every base, keeping those whose first and second
         * languages are both in the current pair. Returns false and leaves the list empty when
         * none match.
         */
        private boolean findCategoriesFromTopLevel() {
            LanguagePair2 srcPair = parent.recoverLanguages();
            List<IBase> categories = parent.getEntireDatabase().getBases();
            filteredCategories.clear();
            for(IBase category : categories)
            {
                LanguageType firstLanguage = category.getLanguage(IndexType.FIRST);
                LanguageType secondLanguage = category.getLanguage(IndexType.SECOND);
                if(srcPair.containsBoth(firstLanguage, secondLanguage))
                    filteredCategories.add(category);
            }

            return !filteredCategories.isEmpty();
        }

        /**
         * Requires _currentCategory to be non-null; returns false when it has no subcategories.
         */
        private boolean findSubCategories()
        {
            filteredCategories.clear();
            filteredCategories.addAll(_currentCategory.getSubCategories());

            return !filteredCategories.isEmpty();
        }

        private void onAdapterCategorySelected(ClassicCategoryActionAdapter whichAdapter, int position) {
            IBase selectedCategory = filteredCategories.get(position);

            exit(RESULT_ENUM.OK, selectedCategory);
        }

        private void onCloseButtonClick(View v) {
            exit(RESULT_ENUM.CANCEL, null);
        }

        /**
         * Ignores the click while no result listener is set, so the dialog stays open; otherwise
         * it behaves like an adapter selection.
         */
        private void onCategoryItemClick(AdapterView<?> whichAdapter, View view, int position, long id) {
            if(this.listener != null) {
                IBase selectedCategory = filteredCategories.get(position);
                exit(RESULT_ENUM.OK, selectedCategory);
            }
        }

        private void updateDataBaseList() {
            // Clearing the current category first makes findCategories take the top-level path, so
            // this always shows top-level categories.
            _currentCategory = null;
            this.findCategories();

            // The boolean result of findCategories is ignored; an empty match simply leaves the
            // adapter empty.
            adapter.clear();

            // Sorting happens after the search and before the adapter is filled, so adapter row n
            // and filteredCategories index n are the same category.
            ActivitySortHelper.Companion.sortCategories(filteredCategories, CategorySortingType.ALPHABET_ASCENDING, parent.recoverLanguages().reversed);
            for(IBase category : filteredCategories)
                adapter.addItem(category, IndexType.FIRST.getType(parent.recoverLanguages().reversed), false, false);

            listViewCategories.clearChoices();
            adapter.notifyDataSetChanged();
        }

		public Dialog build()
		{
			dialog = new Dialog(parent.getActivity());

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// Back press or an outside touch is reported as CANCEL with id -1, the same result the
			// close button gives.
			dialog.setOnCancelListener(d -> exit(RESULT_ENUM.CANCEL, null));
			dialog.setContentView(R.layout.dialog_list_of_categories);
			dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));

			LinearLayout layoutWindow = (LinearLayout) dialog.findViewById(R.id.toast_layout_root);
            this.listViewCategories = (ListView) dialog.findViewById(R.id.listview_categories);
            FrameLayout closeButton = (FrameLayout) dialog.findViewById(R.id.framelayout_close_button);

			// Any failure while filling the list or sizing the window is logged and the dialog is
			// still returned, possibly without list content or handlers.
			try
			{
                adapter = new ClassicCategoryActionAdapter(dialog.getContext(), -1, this::onAdapterCategorySelected, new ArrayList<>());
                this.updateDataBaseList();

                listViewCategories.setAdapter(adapter);
                listViewCategories.setOnItemClickListener(this::onCategoryItemClick);
                closeButton.setOnClickListener(this::onCloseButtonClick);

				ViewGroup.LayoutParams layoutParams = layoutWindow.getLayoutParams();

                // For example, a 1080-pixel-wide screen with a coefficient of 0.8 gives a width of
                // 864 pixels; the cast drops any fraction.
                layoutParams.width = (int)(AppUtilsKt.getScreenWidth(parent.getActivity()) * widthCoeff);
				layoutWindow.setLayoutParams(layoutParams);
			}
			catch (Exception ex)
			{
				Logger.logError("TopListOfCategories::build", ex);
			}

			return dialog;
		}

		public void exit(RESULT_ENUM result, IBase category)
		{
            Integer categoryId = category != null ? category.getId() : -1;
			DialogResult resultInfo = new DialogResult(categoryId);
			resultInfo.result = result;

			// Dismissing before notifying means the listener receives a dialog that is already
			// dismissed.
			dialog.dismiss();
			if (listener != null) listener.onClick(dialog, resultInfo);
		}

		public Builder setResultListener(OnDialogClickListener listener)
		{
			this.listener = listener;
			return this;
		}

		/**
		 * Builds a fresh Dialog on each call and replaces the dialog field, so exit acts on the
		 * most recent one.
		 */
		public Dialog show()
		{
			Dialog result = build();
			result.show();

			return result;
		}

		public Builder restrictWidth(float percents)
		{
			widthCoeff = percents;
			return this;
		}

        /**
         * Takes the subcategories of _currentCategory when one is set, otherwise runs the
         * top-level search; true means at least one category was found.
         */
        public boolean findCategories() {
		    if(_currentCategory != null)
		        return this.findSubCategories();
		    else
		        return this.findCategoriesFromTopLevel();
        }
	}
}
