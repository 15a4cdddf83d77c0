/*
 * Shows a cancelable dialog for picking a category. The top level lists bases whose first and
 * second languages form a supported pair, sorted alphabetically by the primary language. With the
 * action constructor, tapping a row opens its subcategories, sorted by last statistic update with
 * a ".." row first. The adapter's action callback makes the choice. With the plain constructor,
 * tapping a row chooses it. Every outcome goes through exit(), which dismisses the dialog and
 * reports the category id.
 */
package com.syladex.fc.dialogs;

import U2.AppUtils;
import app.util2.Logger;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.domain.enums.CategorySortingType;
import com.syladex.fc.helpers.ActivitySortHelper;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.categories.ClassicCategoryActionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z2.LanguageSet;
import com.syladex.fc.base.sqlite.IndexType;

public class SyladexListOfCategories {

	public enum RESULT_ENUM {
		OK, CANCEL, NO_CATEGORIES_FOR_MOVING, ERROR
	}

	public enum DialogType {
		ONLY_TOP_LEVEL_CATEGORIES, ALL_CATEGORIES
	}

	public interface OnDialogClickListener {
		public void onClick(Dialog dialog, DialogResult result);
	}

	/**
	 * categoryId is -1 when no category accompanies the result, as on close.
	 */
	public static class DialogResult {
		public RESULT_ENUM result = RESULT_ENUM.OK;
		public Integer categoryId;

		public DialogResult(Integer categoryId) {
			this.categoryId = categoryId;
		}
	}

	public static class Builder {

		private final ISupportLanguageOperationActivity parent;
		private OnDialogClickListener listener = null;
		private ListView listViewCategories = null;
		private ClassicCategoryActionAdapter adapter = null;

		/**
		 * Rows currently listed, excluding any ".." row; adapter positions are shifted by one to
		 * index into it when ".." is present.
		 */
		private final List<IBase> filteredCategories = new ArrayList<>();
		private final DialogType _dialogType;

		private IBase _currentCategory = null;
		private final int _actionId;
		private final boolean _showActionButton;
		/**
		 * Ids handed to the adapter in build(); excludeCategories() refills this same list object
		 * rather than replacing it.
		 */
		private final List<Integer> categoryForExcluding = new ArrayList<>();
		private Float widthCoeff;

		private Dialog dialog;

		/**
		 * Action mode: rows navigate and the adapter's action button selects; dialogType decides
		 * whether ".." climbs to a parent category or returns to the top level.
		 */
		public Builder(ISupportLanguageOperationActivity parent, DialogType dialogType, int actionId) {
			this.parent = parent;
			_dialogType = dialogType;
			_actionId = actionId;
			_showActionButton = true;
			categoryForExcluding.clear();
			widthCoeff = AppUtils.getInstance()
					.getResourceValue(parent.getActivity(), R.dimen.featurePopupDialogSize)
					.getFloat();
		}

		/**
		 * Plain mode: top level only, no action id (-1), and a row tap selects directly.
		 */
		public Builder(ISupportLanguageOperationActivity parent) {
			this.parent = parent;
			_dialogType = DialogType.ONLY_TOP_LEVEL_CATEGORIES;
			_actionId = -1;
			_showActionButton = false;
			categoryForExcluding.clear();
			widthCoeff = AppUtils.getInstance()
					.getResourceValue(parent.getActivity(), R.dimen.featurePopupDialogSize)
					.getFloat();
		}

		public Dialog build() {
			dialog = new Dialog(parent.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_list_of_categories);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			LinearLayout mainContainer = (LinearLayout) dialog.findViewById(R.id.toast_layout_root);
			listViewCategories = (ListView) dialog.findViewById(R.id.listview_categories);
			FrameLayout closeButton = (FrameLayout) dialog.findViewById(R.id.framelayout_close_button);

			try {

				// Example: with ".." shown, an action at position 3 selects filteredCategories[2].
				adapter = new ClassicCategoryActionAdapter(
						dialog.getContext(), _actionId, (adapter, position) -> {
							// the ".." entry occupies the first row
							if (Builder.this.adapter.containsCustomItems()) {
								position--;
							}
							IBase base = filteredCategories.get(position);
							exit(RESULT_ENUM.OK, base);
						},
						categoryForExcluding);

				if (_showActionButton) {
					// Row 0 with ".." inside a category climbs up: to an IBase parent only in
					// ALL_CATEGORIES mode, otherwise back to the top list. Other rows open their
					// category, which updateCategoryList ignores when it has no subcategories.
					listViewCategories.setOnItemClickListener((parent, view, position, id) -> {
						listViewCategories.clearChoices();
						if (adapter.containsCustomItems()) {
							if (position == 0) {
								if (_currentCategory != null) {
									if ((_currentCategory.getParent() instanceof IBase)
											&& _dialogType.equals(DialogType.ALL_CATEGORIES)) {
										updateCategoryList((IBase) _currentCategory.getParent());
									} else {
										updateDataBaseList();
									}
									return;
								}
							}
							position--;
						}
						updateCategoryList(filteredCategories.get(position));
					});
				} else {
					// Plain mode never adds "..", so the position maps directly; without a
					// listener a tap does nothing.
					listViewCategories.setOnItemClickListener((arg0, arg1, position, id) -> {
						if (listener != null) {
							IBase base = filteredCategories.get(position);
							exit(RESULT_ENUM.OK, base);
						}
					});
				}

				// Fills the adapter with top-level rows before it is attached to the list.
				updateDataBaseList();
				listViewCategories.setAdapter(adapter);

				closeButton.setOnClickListener((v) -> exit(RESULT_ENUM.CANCEL, null));

				ViewGroup.LayoutParams params = mainContainer.getLayoutParams();
				int screenWidth = AppUtils.getInstance().getScreenWidth(parent.getActivity());
				int dialogWidth = (int) (screenWidth * widthCoeff);
				params.width = dialogWidth;
				mainContainer.setLayoutParams(params);
			} catch (Exception e) {
				Logger2.log("SyladexListOfCategories::build", e);
			}

			return dialog;
		}

		public Builder setResultListener(OnDialogClickListener listener) {
			this.listener = listener;
			return this;
		}

		protected void exit(RESULT_ENUM buttonResult, IBase base) {
			DialogResult dialogResult = new DialogResult(base != null ? base.getId() : -1);
			dialogResult.result = buttonResult;

			dialog.dismiss();
			if (listener != null) {
				listener.onClick(dialog, dialogResult);
			}
		}

		/**
		 * Drills into a category only when it has subcategories; otherwise the current list and
		 * _currentCategory stay unchanged.
		 */
		private void updateCategoryList(IBase _category) {
			if (!_category.getSubCategories().isEmpty()) {
				_currentCategory = _category;

				findCategories();
				// The comparator puts the category with the later statistic update date first;
				// equal dates compare as 0, so their order is left to the sort.
				Collections.sort(filteredCategories, (IBase nBase, IBase oBase) -> {
					if (nBase.getStatisticLastUpdateDate().before(oBase.getStatisticLastUpdateDate())) {
						return 1;
					}
					if (oBase.getStatisticLastUpdateDate().before(nBase.getStatisticLastUpdateDate())) {
						return -1;
					}
					return 0;
				});
				adapter.clear();
				adapter.addItem("..");
				for (IBase c : filteredCategories) {
					adapter.addItem(c, IndexType.FIRST.getCode(parent.recoverLanguages().getPrimary()), false, false);
				}
				listViewCategories.clearChoices();
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Returns to the top level: clearing _currentCategory makes findCategories() load bases,
		 * and no ".." row is added here.
		 */
		private void updateDataBaseList() {
			_currentCategory = null;

			findCategories();
			adapter.clear();

			ActivitySortHelper.Companion.sortCategories(filteredCategories,
					CategorySortingType.ALPHABET_ASCENDING,
					parent.recoverLanguages().getPrimary());
			for (IBase c : filteredCategories) {
				adapter.addItem(c, IndexType.FIRST.getCode(parent.recoverLanguages().getPrimary()), false, false);
			}
			listViewCategories.clearChoices();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Picks subcategories or top-level bases by whether a current category is set, refills
		 * filteredCategories and reports whether anything was found; the callers in this class
		 * ignore the result.
		 */
		public boolean findCategories() {
			if (_currentCategory != null) {
				return findSubCategories();
			} else {
				return findCategoriesFromTopLevel();
			}
		}

		private boolean findSubCategories() {
			filteredCategories.clear();
			filteredCategories.addAll(_currentCategory.getSubCategories());
			return !filteredCategories.isEmpty();
		}

		/**
		 * Keeps only bases whose first and second languages the recovered LanguageSet supports as
		 * a pair.
		 */
		private boolean findCategoriesFromTopLevel() {
			LanguageSet languages = parent.recoverLanguages();
			List<IBase> bases = parent.getEntireDatabase().getBases();
			filteredCategories.clear();
			for (IBase base : bases) {
				if (languages.isPairSupported(
						base.getLanguage(IndexType.FIRST),
						base.getLanguage(IndexType.SECOND))) {
					filteredCategories.add(base);
				}
			}
			return !filteredCategories.isEmpty();
		}

		/**
		 * Replaces all previously excluded ids with the given ones.
		 */
		public Builder excludeCategories(List<Integer> excludedIds) {
			categoryForExcluding.clear();
			categoryForExcluding.addAll(excludedIds);
			return this;
		}

		public Builder restrictWidth(float coeff) {
			this.widthCoeff = coeff;
			return this;
		}

		public Dialog show() {
			Dialog dlg = build();
			dlg.show();
			return dlg;
		}
	}
}
