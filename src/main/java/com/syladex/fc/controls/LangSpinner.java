package com.syladex.fc.controls;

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

/**
 * The Class LangSpinner.
 */
public class LangSpinner extends Spinner {

	/** The type. */
	private IndexType type, ntype;
	
	/** The full mode. */
	private boolean fullMode = true;

	/** The adapter. */
	private SingleLangDirectionAdapter adapter;

	
	/**
	 * Instantiates a new lang spinner.
	 *
	 * @param context the context
	 */
	public LangSpinner(Context context) {
		super(context);
		init(context, null);
		
	}
	
	/**
	 * Instantiates a new lang spinner.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public LangSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Instantiates a new lang spinner.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public LangSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Instantiates a new lang spinner.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 * @param mode the mode
	 */
	public LangSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
		init(context, attrs);
	}
	
	/**
	 * Instantiates a new lang spinner.
	 *
	 * @param context the context
	 * @param mode the mode
	 */
	public LangSpinner(Context context, int mode) {
		super(context, mode);
		init(context, null);
	}

	/**
	 * Inits the.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		try {
			if (attrs != null) {
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LangSpinner);
				type = initType(a);
				a.recycle();
				// ntype is always the opposite slot of type.
				ntype = IndexType.FIRST.equals(type) ? IndexType.SECOND : IndexType.FIRST;
			} else {
				type = IndexType.FIRST;
				ntype = IndexType.SECOND;
			}
			// fullMode still holds its initial true here, because field initializers run before
			// the constructor body.
			adapter = new SingleLangDirectionAdapter(context, type, fullMode);
			
		} catch (ClassNotFoundException e) {
			// On this exception the adapter stays null.
			Log.e(getClass().getSimpleName(), "Error init spinner.", e);
		}
	}

	/**
	 * Inits the type.
	 *
	 * @param a the a
	 * @return the index type
	 */
	private IndexType initType(TypedArray a) {
		// Reads the first attribute of the LangSpinner styleable and defaults to FIRST when it is
		// absent.
		int n = a.getInteger(0, IndexType.FIRST.getIndex());
		return IndexType.getIndexType(n);
	}

	/**
	 * Checks if is selected equal.
	 *
	 * @param pair the pair
	 * @param index the index
	 * @return true, if is selected equal
	 */
	private boolean isSelectedEqual(ILanguagePair pair, IndexType index) {
		// The selection counts as equal when the pairs match or when both have the same language
		// in the given slot.
		ILanguagePair r = getSelected();
		return r != null && (r.equals(pair) || 
			r.getLanguage(index).equals(pair.getLanguage(index))); 
	}

	/**
	 * Find position.
	 *
	 * @param lang the lang
	 * @return the int
	 */
	public int findPosition(ILanguage lang) {
		return adapter.findPosition(lang);
	}

	/**
	 * Gets the selected.
	 *
	 * @return the selected
	 */
	public ILanguagePair getSelected() {
		// Returns null when nothing is selected or when the item is not an adapter Info.
		Object item = getSelectedItem();
		if (item instanceof LangDirectionAdapter.Info) {
			return ((LangDirectionAdapter.Info)item).get();
		}
		return null;
	}

	/**
	 * Gets the selected lang.
	 *
	 * @return the selected lang
	 */
	public ILanguage getSelectedLang() {
		ILanguagePair lp = getSelected();
		return lp == null ? null : lp.getLanguage(type);
	}
	
	/**
	 * Gets the selected second lang.
	 *
	 * @return the selected second lang
	 */
	public ILanguage getSelectedSecondLang() {
		ILanguagePair lp = getSelected();
		return lp == null ? null : lp.getLanguage(ntype);
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public IndexType getType() {
		return type;
	}

	/**
	 * Checks if is selected first lang equal.
	 *
	 * @param pair the pair
	 * @return true, if is selected first lang equal
	 */
	public boolean isSelectedFirstLangEqual(ILanguagePair pair) {
		return isSelectedEqual(pair, type);
	}
	
	/**
	 * Reset.
	 *
	 * @param lps the lps
	 * @param index the index
	 */
	public void reset(List<ILanguagePair> lps, IndexType index) {
		reset(lps, index, null);
	}

	/**
	 * Reset.
	 *
	 * @param lps the lps
	 * @param index the index
	 * @param lang the lang
	 */
	public void reset(List<ILanguagePair> lps, IndexType index, ILanguage lang) {
		// type must change before setLangs, which deduplicates by it; ntype follows as its
		// opposite.
		setType(index);
		setLangs(lps);
		// Without a language, the selection is whatever reattaching the adapter leaves.
		if (lang != null) {
			setSelection(lang);
		}
	}
	
	/**
	 * Sets the adapter.
	 *
	 * @param adapter the new adapter
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Only this adapter type is accepted, since getSelected and findPosition depend on it.
		if (!(adapter instanceof SingleLangDirectionAdapter)) {
			throw new IllegalArgumentException("Adapter must be instanceof SingleLangDirectionAdapter.");
		}
		super.setAdapter(adapter);
		this.adapter = (SingleLangDirectionAdapter)adapter;
	}
	
	/**
	 * Sets the full mode.
	 *
	 * @param fullMode the new full mode
	 */
	public void setFullMode(boolean fullMode) {
		this.fullMode = fullMode;
		if (adapter != null) {
			adapter.setFullMode(fullMode);
		}
	}
	
	/**
	 * Sets the langs.
	 *
	 * @param lps the new langs
	 */
	public void setLangs(List<ILanguagePair> lps) {

		adapter.clear();
		// Keeps the first pair for each language in the type slot: pairs (A,B), (A,C), (D,B) with
		// type FIRST give entries A and D. This relies on ILanguage equals and hashCode.
		Set<ILanguage> flags = new HashSet<ILanguage>();
		for (ILanguagePair pair: lps) {
			ILanguage lang = pair.getLanguage(type);
			if (!flags.contains(lang)) {
				flags.add(lang);
				adapter.addItem(pair);
			}
		}
		
		// Reattaching the same adapter makes the spinner rebuild its items.
		setAdapter(adapter);
	}
		
	/**
	 * Sets the selection.
	 *
	 * @param lang the new selection
	 */
	public void setSelection(ILanguage lang) {
		int n = findPosition(lang);
		// Nothing happens when the language is not listed or is already selected, so no selection
		// callback follows.
		if (n > -1 && n != getSelectedItemPosition()) {
			setSelection(n);
		}
	}

	/**
	 * Sets the selection.
	 *
	 * @param pair the new selection
	 */
	public void setSelection(ILanguagePair pair) {
		setSelection(pair.getLanguage(type));
	}
	
	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(IndexType type) {
		// ntype and the adapter follow the new slot.
		this.type = type;
		ntype = IndexType.FIRST.equals(type) ? IndexType.SECOND : IndexType.FIRST;
		if (adapter != null) {
			adapter.setType(type);
		}
	}
	
}
