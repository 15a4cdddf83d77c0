/*
 * A spinner that lists the languages found on one side (type) of a set of language pairs, using a
 * SingleLangDirectionAdapter whose items each carry a whole pair. Its side comes from the first
 * styleable attribute or defaults to FIRST, and ntype is always the opposite side. getSelectedLang
 * reads the selected pair on the spinner's own side, and getSelectedSecondLang reads it on the
 * opposite side. reset changes the side, refills the adapter and can preselect a language.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILanguagePair;
import com.syladex.fc.base.sqlite.IndexType;
import android.util.Log;
import com.syladex.fc.viewadapter.LangDirectionAdapter;
import com.syladex.fc.viewadapter.SingleLangDirectionAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LangSpinner extends Spinner {
	private IndexType type;
	private IndexType ntype;
	private SingleLangDirectionAdapter adapter;

	public LangSpinner(Context context) {
		super(context);
		init(context, null);
	}

	public LangSpinner(Context context, int mode) {
		super(context, mode);
		init(context, null);
	}

	public LangSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LangSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public LangSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
		init(context, attrs);
	}

	private void init (Context context, AttributeSet attrs) {
		try {
			if (null == attrs) {
				type = IndexType.FIRST;
				ntype = IndexType.SECOND;
			} else {
				// With attributes present, index 0 of the LangSpinner styleable chooses the side;
				// a missing value falls back to FIRST's index.
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LangSpinner);
				type = initType(a);
				a.recycle();
				ntype = IndexType.FIRST.equals(type) ? IndexType.SECOND : IndexType.FIRST;
			}
			adapter = new SingleLangDirectionAdapter(context, type);
		} catch (ClassNotFoundException ex) {
			Log.e(this.getClass().getSimpleName(), "Error init spinner.", ex);
		}
	}

	private IndexType initType (TypedArray attributes) {
		int type = attributes.getInteger(0, IndexType.FIRST.getIndex());
		return IndexType.getIndexType(type);
	}

	public void setType (IndexType type) {
		this.type = type;
		ntype = IndexType.FIRST.equals(type) ? IndexType.SECOND : IndexType.FIRST;
		if (null != adapter) {
			adapter.setType(type);
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Restricted to SingleLangDirectionAdapter because findPosition and the type switch go
		// through that adapter.
		if (!(adapter instanceof SingleLangDirectionAdapter)) {
			throw new IllegalArgumentException("Adapter must be instanceof SingleLangDirectionAdapter.");
		}
		super.setAdapter(adapter);
		this.adapter = (SingleLangDirectionAdapter)adapter;
	}

	public IndexType getType() {
		return type;
	}

	public ILanguagePair getSelected() {
		final Object selObject = getSelectedItem();
		// Returns null when there is no selection or when the selected item is not a
		// LangDirectionAdapter.Info.
		return selObject instanceof LangDirectionAdapter.Info ? ((LangDirectionAdapter.Info) selObject).get() : null;
	}

	public int findPosition(ILanguage lang) {
		return adapter.findPosition(lang);
	}

	public void setSelection (ILanguage lang) {
		final int position = findPosition(lang);
		final int currentPos = getSelectedItemPosition();
		// A language that is not in the list (-1), or one that is already selected, leaves the
		// spinner untouched, so no selection callback fires for it.
		if ((position > -1) && (position != currentPos)) {
			setSelection(position);
		}
	}

	public void setSelection (ILanguagePair pair) {
		ILanguage lang = pair.getLanguage(type);
		setSelection(lang);
	}

	public ILanguage getSelectedLang () {
		final ILanguagePair sel = getSelected();
		return null == sel ? null : sel.getLanguage(type);
	}
	public ILanguage getSelectedSecondLang () {
		final ILanguagePair sel = getSelected();
		return null == sel ? null : sel.getLanguage(ntype);
	}

	/**
	 * Matches when the pairs are equal or their languages on the given side are equal. Expects a
	 * non-null pair; with no current selection it does not match.
	 */
	private boolean isSelectedEqual (ILanguagePair pair, IndexType type) {
		final ILanguagePair sel = getSelected();
		return sel != null && ((sel.equals(pair)) || (sel.getLanguage(type).equals(pair.getLanguage(type))));
	}
	/**
	 * Compares on this spinner's own side: it asks whether the given pair, such as the other
	 * spinner's selection, has the same language on this side as this spinner's pair.
	 */
	public boolean isSelectedFirstLangEqual (ILanguagePair pair) {
		return isSelectedEqual(pair, type);
	}

	/**
	 * Keeps only the first pair seen for each language on this side, in list order. Example: on
	 * side FIRST, the pairs (en, de), (en, fr) and (ru, de) give two items: en carried by (en, de)
	 * and ru carried by (ru, de). setAdapter is applied again so the spinner picks up the refilled
	 * adapter.
	 */
	public void setLangs (List<ILanguagePair> langs) {
		adapter.clear();
		Set<ILanguage> ls = new HashSet<>();
		for (ILanguagePair pair : langs) {
			ILanguage l = pair.getLanguage(type);
			if (!ls.contains(l)) {
				ls.add(l);
				adapter.addItem(pair);
			}
		}
		setAdapter(adapter);
	}

	/**
	 * The type is set before filling because setLangs deduplicates by the current side.
	 */
	public void reset (List<ILanguagePair> langs, IndexType type, ILanguage selected) {
		setType(type);
		setLangs(langs);
		if (null != selected) {
			setSelection(selected);
		}
	}

	public void reset (List<ILanguagePair> langs, IndexType type) {
		reset(langs, type, null);
	}
}
