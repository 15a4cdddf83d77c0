/*
 * Builds a modal, non-cancelable dialog that creates, renames, merges or moves vocabulary
 * categories, with the MODE given to the Builder deciding which. build() gets the language pair
 * from the parent activity and binds the two name fields through EditTextWrapper. It then sets
 * which controls show for the mode, and fills the language spinners only for CREATE and
 * MERGE_CATEGORIES. The OK button checks the names (except when moving words), runs createBase,
 * editBase, mergeBases or moveWords, and exit() reports OK or NO with the base and pair to the
 * listener before dismissing. setCategoryId must come before build(), which loads resBase from it.
 */
package com.syladex.fc.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILanguagePair;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.main_auxiliary.ActivitiesHelper;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import android.util.Log;
import com.syladex.fc.viewadapter.LanguageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;

public class SyladexCategoryDialog {

	/**
	 * Picks which action the OK button runs and which controls adjustVisibility shows.
	 */
	public enum MODE {
		CREATE, EDIT, MERGE_CATEGORIES, MOVE_WORDS
	}

	public enum RESULT_ENUM {
		OK, NO
	};

	public interface OnDialogClickListener {
		void onClick(DialogResult result);
	}

	/**
	 * base carries resBase: the new, renamed or merged category, or in MOVE_WORDS the category
	 * loaded from categoryId; langPair is the pair read at build time as changed by the spinners.
	 */
	public static class DialogResult {
		public RESULT_ENUM result;
		public IBase base;
		public ILanguagePair langPair;
	}

	public static class Builder {

		private MODE mode;
		private ISupportLanguageOperationActivity parent;
		private Dialog dialog;
		private OnDialogClickListener onClicklistener;
		private ILanguagePair pair;
		/**
		 * Fraction of the screen width given to the dialog; the 0.8 default is replaced in the
		 * constructor by a float resource.
		 */
		private Float widthCoeff = 0.8f;
		private IBase resBase = null;
		/**
		 * -1 means none; when zero or more, build loads resBase from it, and moveWords uses it as
		 * the source category and does nothing while it is negative.
		 */
		private Integer categoryId = -1;
		/**
		 * Destination category for moveWords, read only when OK is pressed.
		 */
		private Integer resultCategoryId = -1;
		/**
		 * Categories whose records mergeBases copies; the count also picks the plural form of the
		 * delete label.
		 */
		private List<Integer> categoryIds = new ArrayList<Integer>();
		/**
		 * Record ids inside the categoryId category that moveWords copies.
		 */
		private List<Integer> recordIds = new ArrayList<Integer>();
		HashMap<IndexType, Spinner> spinners = new HashMap<IndexType, Spinner>(2);
		HashMap<IndexType, LanguageAdapter> adapters = new HashMap<IndexType, LanguageAdapter>(2);
		/**
		 * Keyed by dialog position; the SECOND wrapper falls back to the FIRST one through its
		 * helper link.
		 */
		HashMap<IndexType, EditTextWrapper> tvNames = new HashMap<IndexType, EditTextWrapper>();
		EditText etSecondName = null;
		TextView tvSecondName = null;
		CheckBox checkBoxDeleteMergedCategories = null;
		CheckBox checkBoxDefaultCategoryForAdding = null;
		Localizer localizer = null;
		Button btNegative;
		Button btPositive;

		public Builder(ISupportLanguageOperationActivity parent, MODE mode) {
			this.parent = parent;
			this.mode = mode;
			// Reads the resource through parent.getActivity(), so parent must be non-null already
			// at construction.
			this.widthCoeff = Helper.getResource(parent.getActivity(), 2131165358).getFloat();
		}

		/**
		 * Runs once from build, after the wrappers, check boxes and resBase are set; EDIT needs a
		 * loaded resBase because it copies the names from it.
		 */
		private void adjustVisibility() {
			if (mode == MODE.EDIT) {
				// setText makes the edit field visible and hides the tap label, so in EDIT both
				// names are directly editable.
				tvNames.get(IndexType.FIRST).setText(resBase.getName(pair.getFirstType()));
				tvNames.get(IndexType.SECOND).setText(resBase.getName(pair.getSecondType()));
				setHintsForEdits();
			}

			if (mode == MODE.MOVE_WORDS) {
				tvNames.get(IndexType.FIRST).setVisibility(View.GONE);
				tvNames.get(IndexType.SECOND).setVisibility(View.GONE);
			}

			// Spinners are hidden in EDIT and MOVE_WORDS; in MERGE_CATEGORIES they stay visible
			// but are disabled below, so the pair can be seen but not changed.
			final Integer visibility = (mode == MODE.EDIT) || (mode == MODE.MOVE_WORDS) ? View.GONE : View.VISIBLE;
			if (mode == MODE.MERGE_CATEGORIES) {
				spinners.get(IndexType.FIRST).setEnabled(false);
				spinners.get(IndexType.SECOND).setEnabled(false);
			}

			spinners.get(IndexType.FIRST).setVisibility(visibility);
			spinners.get(IndexType.SECOND).setVisibility(visibility);

			// One check box serves two modes: it deletes the source categories after a merge, or
			// the moved records from the source after a move.
			checkBoxDeleteMergedCategories.setVisibility((mode == MODE.MERGE_CATEGORIES) || (mode == MODE.MOVE_WORDS) ? View.VISIBLE : View.GONE);
			if (mode == MODE.MERGE_CATEGORIES) {
				checkBoxDeleteMergedCategories.setText(localizer.getStringForPlurals(2131689472, categoryIds.size()));
			}
			if (mode == MODE.MOVE_WORDS) {
				checkBoxDeleteMergedCategories.setText(localizer.getStringForPlurals(2131689473, recordIds.size()));
			}

			// The box starts checked only when resBase is already the stored default for this
			// pair; in CREATE resBase is still null, so it starts unchecked.
			Integer defaultCategoryId = ActivitiesHelper.getDefaultCategoryForAdding(pair.getFirstLanguage(), pair.getSecondLanguage(), parent.getEntireDataseBase(),
					PreferenceParams.getInstance());
			checkBoxDefaultCategoryForAdding.setChecked(false);
			if (defaultCategoryId != null && resBase != null && defaultCategoryId.intValue() == resBase.getId()) {
				checkBoxDefaultCategoryForAdding.setChecked(true);
			}
			checkBoxDefaultCategoryForAdding.setVisibility((mode == MODE.EDIT) || (mode == MODE.CREATE) ? View.VISIBLE : View.GONE);

		}

		/**
		 * Names are read by dialog position but stored under the normalized pair's types, so each
		 * typed name lands on its language even when normalization swaps the order. Any exception
		 * is logged and turns the result into NO.
		 */
		private boolean createBase() {
			try {
				IEntireDataBase dataBase = parent.getEntireDataseBase();
				ILanguagePair normalizedPair = pair.getNormalizedLanguagePair();
				resBase = Factory.getFactory().createBase();
				resBase.setLanguage(IndexType.FIRST, normalizedPair.getFirstLanguage());
				resBase.setLanguage(IndexType.SECOND, normalizedPair.getSecondLanguage());
				resBase.setAuthor("");
				// While the second edit field is GONE, the SECOND wrapper returns the first
				// field's text, so both languages get the same name.
				final String fn = tvNames.get(pair.getFirstType()).getText();
				final String sn = tvNames.get(pair.getSecondType()).getText();
				resBase.setName(normalizedPair.getFirstType(), fn);
				resBase.setName(normalizedPair.getSecondType(), sn);
				dataBase.addBase(resBase);
				resBase.save();
				updateDefaultCategoryForAdding();
			} catch (Exception e) {
				Log.e(getClass().getName(), "createBase", e);
				Crashlytics.log(Log.ERROR, "SyladexCategoryDialog::createBase", e.getMessage());
				Crashlytics.logException(e);
				return false;
			}
			return true;
		}

		/**
		 * Returns false, giving a NO result, when no category was loaded because categoryId was
		 * negative at build.
		 */
		private boolean editBase() {
			if (resBase != null) {
				ILanguagePair normalizedPair = pair.getNormalizedLanguagePair();
				final String fn = tvNames.get(pair.getFirstType()).getText();
				final String sn = tvNames.get(pair.getSecondType()).getText();
				resBase.setName(normalizedPair.getFirstType(), fn.trim());
				resBase.setName(normalizedPair.getSecondType(), sn.trim());
				resBase.save();
				updateDefaultCategoryForAdding();
				return true;
			}
			return false;
		}

		/**
		 * The listener gets the result before the dialog is dismissed.
		 */
		private void exit(SyladexCategoryDialog.RESULT_ENUM res) {
			generateResult(res);
			dialog.dismiss();
		}

		/**
		 * Builds a new category from copies of every record in categoryIds. The parameter pair is
		 * the normalized pair and hides the field of the same name. Names are still read through
		 * the field's order. When shouldBeDeleted is set, the source categories are deleted after
		 * the new category is saved.
		 */
		private IBase generateNewBase(ILanguagePair pair, boolean shouldBeDeleted) {
			final IEntireDataBase dataBase = parent.getEntireDataseBase();
			resBase = Factory.getFactory().createBase();
			resBase.setLanguage(IndexType.FIRST, pair.getFirstLanguage());
			resBase.setLanguage(IndexType.SECOND, pair.getSecondLanguage());
			resBase.setAuthor("");
			resBase.setCreationDate(Helper.getCurrentDate());
			resBase.setLastUpdateDate(Helper.getCurrentDate());
			resBase.setStatisticLastUpdateDate(Helper.getCurrentDate());
			resBase.setTransferable(true);
			final String fn = tvNames.get(this.pair.getFirstType()).getText();
			final String sn = tvNames.get(this.pair.getSecondType()).getText();
			resBase.setName(pair.getFirstType(), fn);
			resBase.setName(pair.getSecondType(), sn);

			// Each record is copied into new objects by generateNewRecord, so the sources stay
			// untouched and can be deleted afterwards; statistics are recalculated once, after all
			// copies.
			for (Integer id : categoryIds) {
				IBase base = dataBase.getBaseById(id);
				for (int i = 0; i < base.getRecordSize(); i++) {
					resBase.addRecord(generateNewRecord(base.getRecord(i)));
				}
			}
			resBase.recalculateStatistic(true);
			dataBase.addBase(resBase);
			resBase.save();
			// Sources are deleted only after the new category is saved, so an exception before
			// this point leaves them in place.
			if (shouldBeDeleted) {
				for (Integer id : categoryIds)
					dataBase.getBaseById(id).delete();
			}
			return resBase;
		}

		/**
		 * Copies both words and the part of speech but sets fresh creation and update dates, so
		 * the copy starts with its own history.
		 */
		private IRecord generateNewRecord(IRecord source) {
			IRecord res = Factory.getFactory().createRecord();
			res.setWord(IndexType.FIRST, this.generateNewWord(source.getWord(IndexType.FIRST)));
			res.setWord(IndexType.SECOND, this.generateNewWord(source.getWord(IndexType.SECOND)));
			res.setCreationDate(Helper.getCurrentDate());
			res.setLastUpdateDate(Helper.getCurrentDate());
			res.setPofs(source.getPofs());
			return res;
		}

		/**
		 * Copies the text, comment, sample and transcription of one word.
		 */
		private IWord generateNewWord(IWord source) {
			IWord res = Factory.getFactory().createWord();
			res.setWord(source.getWord());
			res.setComment(source.getComment());
			res.setSample(source.getSample());
			res.setTranscription(source.getTranscription());
			return res;
		}

		private void generateResult(RESULT_ENUM result) {
			if (onClicklistener != null) {
				// The pair is saved to the parent only on OK in CREATE or MERGE_CATEGORIES, and
				// only when a listener is set, since everything here sits inside that check.
				if ((result == RESULT_ENUM.OK) && (mode != MODE.MOVE_WORDS) && (mode != MODE.EDIT)) {
					parent.saveLanguages(pair);
				}

				DialogResult res = new DialogResult();
				res.result = result;
				res.base = resBase;
				res.langPair = pair;
				onClicklistener.onClick(res);
			}
		}

		/**
		 * Returns null while the spinner has no selection (position -1).
		 */
		private ILanguage getSelectedLanguage(IndexType index) {
			int position = spinners.get(index).getSelectedItemPosition();
			if (position > -1)
				return adapters.get(index).getItem(position).getInfo();
			return null;
		}

		/**
		 * Disables the chosen position in the adapter keyed by index.getType(true), rebuilds pair
		 * from both spinners, then refreshes the hints so they name the new languages.
		 */
		private void languageSelected(IndexType index, int position) {
			adapters.get(index.getType(true)).disable(Collections.singletonList(position));
			pair.detectLanguages(getSelectedLanguage(IndexType.FIRST), getSelectedLanguage(IndexType.SECOND));
			setHintsForEdits();
		}

		/**
		 * Copies the categories into a new one under the normalized pair; any exception is logged
		 * and gives false.
		 */
		private boolean mergeBases() {
			try {
				generateNewBase(pair.getNormalizedLanguagePair(), checkBoxDeleteMergedCategories.isChecked());
			} catch (Exception e) {
				Crashlytics.logException(e);
				Log.e("SyladexCategoryDialog", "mergeBases", e);
				return false;
			}
			return true;
		}

		/**
		 * Records are copied, not reassigned: the destination is saved before anything is deleted
		 * from the source, and the source is recalculated and saved even when nothing was deleted.
		 */
		private boolean moveWords() {
			try {
				boolean shouldBeDeleted = checkBoxDeleteMergedCategories.isChecked();
				if (categoryId >= 0) {
					final IEntireDataBase dataBase = parent.getEntireDataseBase();
					IBase src = dataBase.getBaseById(categoryId);
					IBase dest = dataBase.getBaseById(resultCategoryId);
					for (Integer id : recordIds) {
						dest.addRecord(generateNewRecord(src.getRecorById(id)));
					}
					dest.recalculateStatistic(true);
					dest.save();
					if (shouldBeDeleted) {
						for (Integer id : recordIds) {
							src.deleteRecord(src.getRecorById(id));
						}
					}
					src.resetCurrentWindow();
					src.recalculateStatistic(true);
					src.save();
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
				Log.e("SyladexCategoryDialog", "moveWords", e);
				return false;
			}
			return true;
		}

		/**
		 * Matches adapter items to the pair by language id; a position with no match keeps the
		 * spinner's current selection.
		 */
		private void selectLanguages() {
			for (IndexType ind : IndexType.values()) {
				LanguageAdapter langAdapter = adapters.get(ind);
				for (int i = 0; i < langAdapter.getCount(); i++) {
					if (adapters.get(ind).getItem(i).lang.getId() == pair.getLanguage(ind).getId()) {
						spinners.get(ind).setSelection(i);
					}
				}
			}
		}

		/**
		 * Gives each name field a localized hint built around its language's name, so hints follow
		 * the spinners.
		 */
		private void setHintsForEdits() {
			for (IndexType ind : IndexType.values()) {
				Formatter f = new Formatter();
				final Localizer localizer = parent.getLocalizer();
				final String format = f.format(localizer.getString(R.string.dialog_category_name_hint, localizer.getStringForLanguage(pair.getLanguage(ind)))).toString();
				tvNames.get(ind).setHint(format);
				f.close();
			}
		}

		/**
		 * The default-for-adding setting is stored per language pair under resBase's id;
		 * unchecking removes that entry.
		 */
		private void updateDefaultCategoryForAdding() {
			if (checkBoxDefaultCategoryForAdding.isChecked()) {
				ActivitiesHelper.addDefaultCategoryForAdding(pair.getFirstLanguage(), pair.getSecondLanguage(), resBase.getId(), PreferenceParams.getInstance());
			} else {
				ActivitiesHelper.removeDefaultCategoryForAdding(pair.getFirstLanguage(), pair.getSecondLanguage(), resBase.getId(), PreferenceParams.getInstance());
			}
		}

		/**
		 * Order matters: the pair and resBase are loaded before the views are bound, the views
		 * before adjustVisibility, and the spinners last.
		 */
		public Dialog build() {
			dialog = new Dialog(parent.getActivity());
			localizer = new Localizer(dialog.getContext());
			if (parent == null) {
				return null;
			}

			// Every later step reads this pair, and the spinner listeners change it.
			pair = parent.recoverLanguages();

			if (categoryId >= 0) {
				resBase = parent.getEntireDataseBase().getBaseById(categoryId);
			}
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(2131492917);
			// A fully transparent window background, so only the layout's own drawing shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			spinners.put(IndexType.FIRST, (Spinner) dialog.findViewById(R.id.spinnerLang1));
			spinners.put(IndexType.SECOND, (Spinner) dialog.findViewById(R.id.spinnerLang2));

			tvNames.put(IndexType.FIRST, new EditTextWrapper());
			tvNames.put(IndexType.SECOND, new EditTextWrapper());

			tvNames.get(IndexType.FIRST).setControl((EditText) dialog.findViewById(R.id.etFirstName));
			tvNames.get(IndexType.SECOND).setControls((EditText) dialog.findViewById(R.id.etSecondName), (TextView) dialog.findViewById(R.id.tvSecondName));
			// Lets the second name fall back to the first while its own field is hidden.
			tvNames.get(IndexType.SECOND).setHelper(tvNames.get(IndexType.FIRST));
			etSecondName = (EditText) dialog.findViewById(R.id.etSecondName);
			tvSecondName = (TextView) dialog.findViewById(R.id.tvSecondName);
			checkBoxDeleteMergedCategories = (CheckBox) dialog.findViewById(R.id.checkBoxDeleteMergedCategories);
			checkBoxDefaultCategoryForAdding = (CheckBox) dialog.findViewById(R.id.checkBoxDefaultForAdding);

			// Hidden in EDIT, where adjustVisibility shows the second edit field instead.
			tvSecondName.setVisibility(mode == MODE.EDIT ? View.GONE : View.VISIBLE);

			// Tapping the label swaps in the edit field, after which the SECOND wrapper reads its
			// own text.
			tvSecondName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					etSecondName.setVisibility(View.VISIBLE);
					tvSecondName.setVisibility(View.GONE);
					etSecondName.requestFocus();
				}
			});
			adjustVisibility();

			btPositive = (Button) dialog.findViewById(R.id.bt_PopUp_OK);
			btNegative = (Button) dialog.findViewById(R.id.bt_PopUp_Cancel);

			btPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!(mode == MODE.MOVE_WORDS)) {
						// The first name needs non-blank text; the second passes with non-blank
						// text or while its tap label is still visible, in which case it will
						// reuse the first name.
						if (!tvNames.get(IndexType.FIRST).isValidText() || !tvNames.get(IndexType.SECOND).isValidText()) {
							SyladexToast.makeText(dialog.getContext(), parent.getLocalizer().getString(R.string.dialog_empty_base_name), Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}

					boolean done = true;
					if (mode == MODE.EDIT) {
						done = editBase();
					} else if (mode == MODE.CREATE)
						done = createBase();
					else if (mode == MODE.MERGE_CATEGORIES)
						done = mergeBases();
					else if (mode == MODE.MOVE_WORDS)
						done = moveWords();

					// A failed action still closes the dialog, reporting NO.
					exit(done ? RESULT_ENUM.OK : RESULT_ENUM.NO);
					return;
				}
			});

			btNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exit(RESULT_ENUM.NO);
				}
			});

			tvNames.get(IndexType.FIRST).requestFocus();
			Helper.showKeyboard(dialog.getWindow());

			// Spinners are filled, and their listeners added, only in these modes; in EDIT and
			// MOVE_WORDS they are hidden and have no adapters.
			if (mode == MODE.CREATE || mode == MODE.MERGE_CATEGORIES) {

				// Заполняем спинеры с соответствующими языками
				try {
					SparseArray<ILanguage> languages = parent.getLanguages();
					for (IndexType index : IndexType.values()) {
						LanguageAdapter langAdapter = new LanguageAdapter(dialog.getContext());
						langAdapter.setDisableOption();
						adapters.put(index, langAdapter);
						for (int i = 0; i < languages.size(); i++) {
							// Languages not marked visible are left out of both spinners.
							if (languages.valueAt(i).isVisible()) {
								langAdapter.addItem(languages.valueAt(i));
							}
						}
						langAdapter.sort();
						spinners.get(index).setAdapter(langAdapter);
					}
					// The pair's languages are selected first, and only then are the selection
					// listeners attached.
					selectLanguages();
					for (final IndexType index : IndexType.values()) {

						spinners.get(index).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								languageSelected(index, position);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}

				} catch (Exception e) {
					Crashlytics.logException(e);
					Log.e(getClass().getName(), "Exception", e);
				}
			}
			LinearLayout linTop = (LinearLayout) dialog.findViewById(R.id.linTop);
			final ViewGroup.LayoutParams layoutParams = linTop.getLayoutParams();
			// For example, a 1080 px screen with a coefficient of 0.8 gives a 864 px wide dialog.
			layoutParams.width = ((int) (Helper.getScreenSizeWidthInPixels(parent.getActivity()) * widthCoeff));
			linTop.setLayoutParams(layoutParams);
			return dialog;
		}

		public Builder onResultPositive(OnDialogClickListener listener) {
			this.onClicklistener = listener;
			return this;
		}

		public Builder setCategoryId(Integer categoryId) {
			this.categoryId = categoryId;
			return this;
		}

		/**
		 * Replaces the list instead of appending, so repeated calls keep only the last ids.
		 */
		public Builder setListOfMergedIds(List<Integer> newIds) {
			categoryIds.clear();
			categoryIds.addAll(newIds);
			return this;
		}

		public Builder setListOfMovedIds(List<Integer> newIds) {
			recordIds.clear();
			recordIds.addAll(newIds);
			return this;
		}

		public Builder setResultCategoryId(Integer categoryId) {
			this.resultCategoryId = categoryId;
			return this;
		}

		/**
		 * Builds and shows in one call and returns the shown dialog.
		 */
		public Dialog show() {
			Dialog dialog = build();
			dialog.show();
			return dialog;
		}
	}

	/**
	 * Pairs an optional edit field with an optional label that stands in for it until tapped; a
	 * helper wrapper supplies the text while the field is hidden.
	 */
	static class EditTextWrapper {
		private EditText edit;
		private TextView button;

		private EditTextWrapper helpWrapper;

		public EditTextWrapper() {
		}

		/**
		 * Returns its own trimmed text when the field is not GONE, otherwise the helper's text
		 * when the helper's field is showing, otherwise null.
		 */
		public String getText() {
			if (edit != null && edit.getVisibility() != View.GONE) {
				return edit.getText().toString().trim();
			} else if (helpWrapper != null && helpWrapper.edit != null && helpWrapper.edit.getVisibility() != View.GONE)
				return helpWrapper.getText();
			return null;
		}

		/**
		 * Valid with non-blank visible text, or while the label is visible, because the helper's
		 * name will be used then.
		 */
		public boolean isValidText() {
			if (edit != null && edit.getVisibility() == View.VISIBLE && edit.getText().toString().trim().length() > 0)
				return true;
			if (button != null && button.getVisibility() == View.VISIBLE)
				return true;
			return false;
		}

		public void requestFocus() {
			if (edit != null && edit.getVisibility() == View.VISIBLE)
				edit.requestFocus();
		}

		public void setControl(EditText control) {
			this.edit = control;
		}

		public void setControls(EditText edit, TextView button) {
			this.button = button;
			this.edit = edit;
		}

		public void setHelper(EditTextWrapper helper) {
			this.helpWrapper = helper;
		}

		public void setHint(String hint) {
			if (edit != null) {
				edit.setHint(hint);
			}
			if (button != null) {
				button.setText(hint);
			}
		}

		/**
		 * Setting text always switches to the edit field and hides the label.
		 */
		public void setText(String text) {
			if (edit != null) {
				edit.setVisibility(View.VISIBLE);
				edit.setText(text);
			}
			if (button != null) {
				button.setVisibility(View.GONE);
			}

		}

		/**
		 * Applies the same visibility to both the field and the label.
		 */
		public void setVisibility(int visibility) {
			if (edit != null)
				edit.setVisibility(visibility);
			if (button != null)
				button.setVisibility(visibility);
		}

	}
}
