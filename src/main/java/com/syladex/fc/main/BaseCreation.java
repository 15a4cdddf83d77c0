/*
 * Form for creating a new base: two name fields, each paired with a language spinner. onCreate
 * fills both spinners with the restricted language list, preselects the remembered pair (or
 * English and Russian), and wires selection changes to refresh the cached languages and the field
 * hints. The create menu action checks that both names are set, adjusts the direction flag by
 * language id, saves the base, remembers the languages and direction, and returns the new base id
 * to the caller.
 */
package com.syladex.fc.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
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

public class BaseCreation extends AbstractThemeActivity {

	public enum ACTIVITY_RESULT_PARAM {
		BASE_ID,
	}

	public enum ACTIVITY_PARAM {
		LANG1,
		LANG2,
	}

	private HashMap<IndexType, Spinner> langSpinners = new HashMap<IndexType, Spinner>(2);
	private HashMap<IndexType, LanguageAdapter> langAdapters = new HashMap<IndexType, LanguageAdapter>(2);
	/**
	 * Holds the remembered pair while the form is set up; after a selection event it holds the
	 * spinner selections, keyed by spinner index.
	 */
	private HashMap<IndexType, ILanguage> langs = new HashMap<IndexType, ILanguage>();
	private HashMap<IndexType, EditText> tvNames = new HashMap<IndexType, EditText>();
	private HashMap<IndexType, Boolean> theSameNameIndex = new HashMap<IndexType, Boolean>(2);

	/**
	 * Side-order flag passed to IndexType.getType; it is loaded from preferences, may be flipped
	 * in createBase, and is saved back.
	 */
	private boolean direction = false;
	private Localizer localizer = new Localizer(this);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_creation_layout);
		theSameNameIndex.put(IndexType.FIRST, true);
		theSameNameIndex.put(IndexType.SECOND, true);

		Bundle bundle = getIntent().getExtras();
		// Without extras only an error is logged, and no field, spinner or listener is set up.
		if (bundle == null) {
			Log.e(getClass().getName(), "Error create Base Creation form");
		} else {
			final DataBaseList dataBaseList = DataBaseList.getInstance();

			langSpinners.put(IndexType.FIRST, (Spinner) findViewById(R.id.langbase1_spinner));
			langSpinners.put(IndexType.SECOND, (Spinner) findViewById(R.id.langbase2_spinner));
			tvNames.put(IndexType.FIRST, (EditText) findViewById(R.id.namebase1_et));
			tvNames.put(IndexType.SECOND, (EditText) findViewById(R.id.namebase2_et));

            // Enter pressed in the first name field selects all text of the second field and is
            // consumed; key-up events and other keys pass through.
            tvNames.get(IndexType.FIRST).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View arg0, final int keyCode, final KeyEvent event) {
                    boolean result = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            tvNames.get(IndexType.SECOND).selectAll();
                            result = true;
                        }
                    }
                    return result;
                }
            });

			try {
				langAdapters.put(IndexType.FIRST, new LanguageAdapter(this));
				langAdapters.put(IndexType.SECOND, new LanguageAdapter(this));


				// Both adapters receive the same language list in the same order, so a given
				// position means the same language in either spinner.
				SparseArray<ILanguage> langs = dataBaseList.getEntireDataBase().getRestrictedLanguages();
				for (int i=0; i<langs.size(); i++) {
					langAdapters.get(IndexType.FIRST).addItem(langs.valueAt(i));
					langAdapters.get(IndexType.SECOND).addItem(langs.valueAt(i));
				}

				langSpinners.get(IndexType.FIRST).setAdapter(langAdapters.get(IndexType.FIRST));
				langSpinners.get(IndexType.SECOND).setAdapter(langAdapters.get(IndexType.SECOND));

				selectLanguagePair();

				// Any change on either spinner refreshes both cached languages and both hints.
				for (final IndexType type : IndexType.values()) {
					langSpinners.get(type).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
						@Override
						public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
							languageSelected(type, position);
						}
						@Override
						public void onNothingSelected(final AdapterView<?> parent) {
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

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:{
			    Log.d(getClass().getSimpleName(), "Navigate Up");
                NavUtils.navigateUpFromSameTask(this);
                break;
            }
			case R.id.action_create: {
				createBase();
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.base_creation_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitle(getResources().getString(R.string.title_activity_base_creation));
	}

	protected void createBase() {
		HashMap<IndexType, String> names = new HashMap<IndexType, String>();
		names.put(IndexType.FIRST, tvNames.get(IndexType.FIRST).getText().toString());
		names.put(IndexType.SECOND, tvNames.get(IndexType.SECOND).getText().toString());
		String strAuthor = "";
		// Both names must be non-empty; otherwise a short toast is shown and the form stays open.
		if (Helper.atLeastOneIsEmpty(names.get(IndexType.FIRST), names.get(IndexType.SECOND)) ) {
			NiceToast.makeText(this, localizer.getString(R.string.exception_empty_pair_values), Toast.LENGTH_SHORT).show();
		} else {
			Factory factory = Factory.getFactory();
			IBase base = factory.createBase();

			// If the language found for FIRST under the current direction has a larger id than the
			// one for SECOND, direction is flipped, so the side lookups below use the other
			// mapping.
			if (langs.get(IndexType.FIRST.getType(direction)).getId() > langs.get(IndexType.SECOND.getType(direction)).getId()) {
				direction = !direction;
			}

			IndexType first = IndexType.FIRST.getType(direction);
			IndexType second = IndexType.SECOND.getType(direction);

			// The base's FIRST and SECOND sides take the name and the selected spinner language of
			// whichever sides getType now maps them to.
			base.setName(IndexType.FIRST, names.get(first));
			base.setName(IndexType.SECOND, names.get(second));

			final DataBaseList bases = DataBaseList.getInstance();
			final IEntireDataBase entireDataBase = bases.getEntireDataBase();

			// Save Language
			base.setLanguage(IndexType.FIRST, entireDataBase.getLanguage(getSelectedLanguage(first).getId()));
			base.setLanguage(IndexType.SECOND, entireDataBase.getLanguage(getSelectedLanguage(second).getId()));

			base.setAuthor(strAuthor);
			entireDataBase.addBase(base);
			base.save();
			// The direction as it stands after any flip is what gets saved along with the
			// languages.
			saveLanguages(direction);

			// Return created Base
			Intent output = new Intent();
			// The caller reads the new base's id from the result extra keyed by the enum name
			// BASE_ID.
			output.putExtra(ACTIVITY_RESULT_PARAM.BASE_ID.name(), base.getId());
			setResult(RESULT_OK, output);
			finish();
		}
	}

	private void languageSelected(final IndexType spinnerIndex, final int position) {
		updateSelectedLanguage();

		for (final IndexType type : IndexType.values()) {
			// A new Formatter is made for each side and closed after use; the hint is the
			// localized template filled with the localized name of that side's cached language.
			Formatter formatter = new Formatter();
			String hint = formatter.format(localizer.getString(R.string.hint_name_base_editor,
					localizer.getStringForLanguage(langs.get(type)))).toString();
			tvNames.get(type).setHint(hint);
			formatter.close();
		}
	}

	private ILanguage getSelectedLanguage(final IndexType spinnerIndex) {
		int pos = langSpinners.get(spinnerIndex).getSelectedItemPosition();
		ILanguage info = null;
		// A spinner with no selection reports -1, in which case null is returned.
		if (pos > -1) {
			info = langAdapters.get(spinnerIndex).getItem(pos).getInfo();
		}
		return info;
	}

	private void updateSelectedLanguage() {
		langs.put(IndexType.FIRST, getSelectedLanguage(IndexType.FIRST));
		langs.put(IndexType.SECOND, getSelectedLanguage(IndexType.SECOND));
	}

	private void selectLanguagePair() {
		recoveryLanguages();
		for (final IndexType it : IndexType.values()) {
			LanguageAdapter adapter = langAdapters.get(it);
			for (int i=0; i<adapter.getCount(); i++) {
				LanguageAdapter.Info info = langAdapters.get(it).getItem(i);

				// Spinner it is set to the remembered language stored under it.getType(direction);
				// if that language is not in the list, setSelection is never called for that
				// spinner.
				if (info.lang.equals(langs.get(it.getType(direction)))) {
					langSpinners.get(it).setSelection(i);
				}
			}
		}
	}

	private void recoveryLanguages() {
		// Remembered languages are used when the preferences hold a language setting, otherwise
		// English and Russian; the direction is read from preferences in either case.
		if (PreferenceParams.getInstance().isLanguageSettings()) {
			langs.put(IndexType.FIRST, PreferenceParams.getInstance().getLanguage(IndexType.FIRST));
			langs.put(IndexType.SECOND, PreferenceParams.getInstance().getLanguage(IndexType.SECOND));
		} else {
			langs.put(IndexType.FIRST, DataBaseList.getInstance().getEntireDataBase().getLanguage(LanguageEnum.ENGLISH.getId()));
			langs.put(IndexType.SECOND, DataBaseList.getInstance().getEntireDataBase().getLanguage(LanguageEnum.RUSSIAN.getId()));
		}
		direction = PreferenceParams.getInstance().getLanguageDirection();
	}

	private void saveLanguages(final boolean direction) {
		// Writes to preference slots FIRST and SECOND the cached languages looked up through the
		// given direction, then stores the direction itself.
		ILanguage lang1 = langs.get(IndexType.FIRST.getType(direction));
		ILanguage lang2 = langs.get(IndexType.SECOND.getType(direction));
		PreferenceParams.getInstance().setLanguage(IndexType.FIRST, lang1);
		PreferenceParams.getInstance().setLanguage(IndexType.SECOND, lang2);
		PreferenceParams.getInstance().setLanguageDirection(direction);
	}
}
