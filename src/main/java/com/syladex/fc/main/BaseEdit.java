/*
 * Lets the user edit an existing word base's two names and author, with its two languages shown as
 * read-only spinners. onCreate loads the base whose id arrives in the launching Intent. It
 * restores the language pair and translation direction from preferences, fills both language
 * adapters and selects the matching items. Spinner selection keeps the langs map and the
 * name-field hints in step. onOk orders the pair by language id, writes names, languages and
 * author back to the base, saves it and finishes with RESULT_OK.
 */
package com.syladex.fc.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.LanguageEnum;
import com.syladex.fc.base.sqlite.impl.Helper;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.util.Localizer;
import android.util.Log;
import com.syladex.fc.util.NiceToast;
import com.syladex.fc.viewadapter.LanguageAdapter;

import java.util.Formatter;
import java.util.HashMap;

/**
 * Maps and fields are keyed by IndexType FIRST/SECOND, one entry per on-screen column.
 */
public class BaseEdit extends AbstractThemeActivity {
	public static enum ACTIVITY_PARAM {BASE_ID};

	private HashMap<IndexType, Spinner> langSpinners = new HashMap<IndexType, Spinner>(2);
	private HashMap<IndexType, LanguageAdapter> langAdapters = new HashMap<IndexType, LanguageAdapter>(2);

	/**
	 * Language last read for each column; it is filled first from preferences or defaults, then
	 * from the spinners.
	 */
	private HashMap<IndexType, ILanguage> langs = new HashMap<IndexType, ILanguage>();
	private HashMap<IndexType, EditText> tvNames = new HashMap<IndexType, EditText>();
	private IBase base;
	private IEntireDataBase entireDataBase;
	private int baseId;
	/**
	 * When set, IndexType.getType swaps which column is treated as first, so names and languages
	 * are paired crosswise.
	 */
	private boolean direction = false;
	private Localizer localizer = new Localizer(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_edit);

		Bundle bExtra = getIntent().getExtras();

		// Without extras there is no base id, so baseId is -1 and none of the views are populated.
		if (bExtra == null) {
			Log.e(getClass().getName(), "Error create Base Edit form");
			baseId = -1;
		} else {
			baseId = bExtra.getInt(ACTIVITY_PARAM.BASE_ID.name());

			DataBaseList baseList = DataBaseList.getInstance();
			base = DataBaseList.getInstance().getBaseById(baseId);
			entireDataBase = baseList.getEntireDataBase();

			recoveryLanguages();
			IndexType first = IndexType.FIRST.getType(direction);
			IndexType second = IndexType.SECOND.getType(direction);

			langSpinners.put(IndexType.FIRST, (Spinner) findViewById(R.id.httv_language1));
			langSpinners.put(IndexType.SECOND, (Spinner) findViewById(R.id.httv_language2));

			// The spinners are disabled, so a base's languages cannot be changed here; only
			// selectLanguagePair moves them.
			langSpinners.get(IndexType.FIRST).setEnabled(false);
			langSpinners.get(IndexType.SECOND).setEnabled(false);

			tvNames.put(IndexType.FIRST, (EditText) findViewById(R.id.et_be_language_1));
			tvNames.put(IndexType.SECOND, (EditText) findViewById(R.id.et_be_language_2));
			TextView tvAuthor = (TextView) findViewById(R.id.tv_be_author_value);

			base = DataBaseList.getInstance().getBaseById(baseId);

			tvNames.get(IndexType.FIRST).setText(base.getName(first));
			tvNames.get(IndexType.SECOND).setText(base.getName(second));
			tvAuthor.setText(base.getAuthor());

			try {
				langAdapters.put(IndexType.FIRST, new LanguageAdapter(this));
				langAdapters.put(IndexType.SECOND, new LanguageAdapter(this));

				SparseArray<ILanguage> langs = baseList.getEntireDataBase().getRestrictedLanguages();
				for (int i = 0; i < langs.size(); i++) {
					langAdapters.get(IndexType.FIRST).addItem(langs.valueAt(i));
					langAdapters.get(IndexType.SECOND).addItem(langs.valueAt(i));
				}

				langSpinners.get(IndexType.FIRST).setAdapter(langAdapters.get(IndexType.FIRST));
				langSpinners.get(IndexType.SECOND).setAdapter(langAdapters.get(IndexType.SECOND));

				// Items must already be in the adapters, or no position would match the recovered
				// languages.
				selectLanguagePair();

				// Listeners are attached only after the initial selection is made.
				for (final IndexType type : IndexType.values()) {
					langSpinners.get(type).setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							languageSelected(type, position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}

				if (getActionBar() != null) {
					getActionBar().setDisplayHomeAsUpEnabled(true);
				}
			} catch (Exception e) {
				Log.e(getClass().getName(), "Exception", e);
			}
		}
	}

	/**
	 * Reads both name fields and the author, and refuses to save while either name is empty.
	 */
	public void onOk() {
		HashMap<IndexType, String> names = new HashMap<IndexType, String>();
		names.put(IndexType.FIRST, tvNames.get(IndexType.FIRST).getText().toString());
		names.put(IndexType.SECOND, tvNames.get(IndexType.SECOND).getText().toString());

		TextView tbAuthor = (TextView) findViewById(R.id.tv_be_author_value);
		String strAuthor = tbAuthor.getText().toString();

		if (Helper.atLeastOneIsEmpty(names.get(IndexType.FIRST), names.get(IndexType.SECOND))) {
			NiceToast.makeText(this, localizer.getString(R.string.MsgEnterAllLanguages), Toast.LENGTH_SHORT).show();
		} else {

            /* Если id языка для основной колонки  базы данных  больше чем для дополнительной
			 * нужно поменять местами языки
			 * */
			if (langs.get(IndexType.FIRST.getType(direction)).getId() > langs.get(IndexType.SECOND.getType(direction)).getId()) {
				/* если да - меняем направление перевода на противоположное
				 * */
				direction = !direction;
			}
			// Under the possibly flipped direction, names.get(first) goes into the base's FIRST
			// slot, so the language with the lower id always lands in FIRST.
			IndexType first = IndexType.FIRST.getType(direction);
			IndexType second = IndexType.SECOND.getType(direction);

			base.setName(IndexType.FIRST, names.get(first));
			base.setName(IndexType.SECOND, names.get(second));

			// Languages are looked up again by id in the entire database rather than stored as the
			// adapter's objects.
			base.setLanguage(IndexType.FIRST, entireDataBase.getLanguage(getSelectedLanguage(first).getId()));
			base.setLanguage(IndexType.SECOND, entireDataBase.getLanguage(getSelectedLanguage(second).getId()));

			base.setAuthor(strAuthor);
			base.save();

			// setResult must come before finish so the caller receives RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.base_edit_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.action_done:
				onOk();
				break;
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				Log.d(getClass().getSimpleName(), "Navigate Up");

				// The base id is passed under BaseWordsEdit's key so the parent screen reopens the
				// same base.
				Intent baseSettingsActivity = NavUtils.getParentActivityIntent(this);

				baseSettingsActivity.putExtra(BaseWordsEdit.ACTIVITY_PARAM.BASE_ID.name(), baseId);

				NavUtils.navigateUpTo(this, baseSettingsActivity);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The title is reapplied on every start, not only on creation.
		setTitle(getResources().getString(R.string.title_activity_base_edit));
	}

	/**
	 * Both arguments are unused: any selection change re-reads both spinners, then rewrites both
	 * hints.
	 */
	private void languageSelected(IndexType spinnerIndex, int position) {
		updateSelectedLanguage();

		// show the selected language in the hint of each name field
		for (IndexType type : IndexType.values()) {
			// A new Formatter is used for each column and closed after its hint is set.
			Formatter formatter = new Formatter();
			String hintString = formatter.format(localizer.getString(R.string.add_new_word_hint, localizer.getStringForLanguage(langs.get(type)))).toString();

			tvNames.get(type).setHint(hintString);

			formatter.close();
		}
	}

	/**
	 * Returns the language at the spinner's selected position, or null when the position is -1
	 * (nothing selected).
	 */
	private ILanguage getSelectedLanguage(IndexType type) {
		int itemSelected = langSpinners.get(type).getSelectedItemPosition();
		ILanguage result;

		if (itemSelected > -1) {
			LanguageAdapter.Info info = langAdapters.get(type).getItem(itemSelected);
			result = info.getInfo();
		} else {
			result = null;
		}

		return result;
	}

	private void updateSelectedLanguage() {
		langs.put(IndexType.FIRST, getSelectedLanguage(IndexType.FIRST));
		langs.put(IndexType.SECOND, getSelectedLanguage(IndexType.SECOND));
	}

	/**
	 * Selects in each spinner the item equal to the recovered language for that column's
	 * direction-mapped index. If several items match, the last one wins. If none match, the
	 * spinner keeps its default position.
	 */
	private void selectLanguagePair() {
		// recover last selected languages
		recoveryLanguages();

		for (IndexType it : IndexType.values()) {
			LanguageAdapter adapter = langAdapters.get(it);

			for (int i = 0; i < adapter.getCount(); i++) {
				LanguageAdapter.Info info = langAdapters.get(it).getItem(i);

				if (info.lang.equals(langs.get(it.getType(direction)))) {
					langSpinners.get(it).setSelection(i);
				}
			}
		}
	}

	/**
	 * Uses the saved language pair when language settings exist, else English for FIRST and
	 * Russian for SECOND. Direction is always taken from preferences.
	 */
	private void recoveryLanguages() {
		if (PreferenceParams.getInstance().isLanguageSettings()) {
			langs.put(IndexType.FIRST, PreferenceParams.getInstance().getLanguage(IndexType.FIRST));
			langs.put(IndexType.SECOND, PreferenceParams.getInstance().getLanguage(IndexType.SECOND));
		} else {
			langs.put(IndexType.FIRST, DataBaseList.getInstance().getEntireDataBase().getLanguage(LanguageEnum.ENGLISH.getId()));
			langs.put(IndexType.SECOND, DataBaseList.getInstance().getEntireDataBase().getLanguage(LanguageEnum.RUSSIAN.getId()));
		}

		direction = PreferenceParams.getInstance().getLanguageDirection();
	}
}
