package com.syladex.fc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILanguagePair;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.util.Helper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class LangDirectionView.
 */
public class LangDirectionView extends LinearLayout {
	
	/** The first langs. */
	private LangSpinner firstLangs;
	
	/** The second langs. */
	private LangSpinner secondLangs;
	
	/**
	 * The Enum COMPONENT.
	 */
	enum COMPONENT {
		
		/** The none. */
		NONE, 
		
		/** The first spinner. */
		FIRST_SPINNER, 
		
		/** The direction button. */
		DIRECTION_BUTTON, 
		
		/** The second spinner. */
		SECOND_SPINNER
	}

	
	/**
	 * The listener interface for receiving language change events.
	 * The class that is interested in processing a language change
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's addListener method. When
	 * the language change event occurs, that object's appropriate
	 * method is invoked.
	 */
	public interface ILangChangeListener {
		
		/**
		 * On lang changed.
		 */
		void onLangChanged();
	}
	
	/** The listeners. */
	private final List<ILangChangeListener> listeners = new ArrayList<ILangChangeListener>();
	
	/** The data base list. */
	private DataBaseList dataBaseList;

	/** The change direction. */
	private ImageButton changeDirection; 	

	/**
	 * Instantiates a new lang direction view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public LangDirectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Instantiates a new lang direction view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public LangDirectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	/**
	 * Instantiates a new lang direction view.
	 *
	 * @param context the context
	 */
	public LangDirectionView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The direction.
	 */
	private boolean direction = false;
	
	/** Flags that suppress the selection callbacks caused by programmatic changes. */
	private volatile boolean changingFirst = false, changingSecond = false;
	
	/**
	 * On change first lang.
	 */
	private void onChangeFirstLang() {
		// Checks whether the second spinner's pair still has the first spinner's language in the
		// same slot. If not, the second spinner moves to the partner language of the newly
		// selected first pair.
		if (!firstLangs.isSelectedFirstLangEqual(secondLangs.getSelected())) {
			change(secondLangs, firstLangs.getSelectedSecondLang());
		}
		notifyLangChanged(COMPONENT.FIRST_SPINNER);
	}

	/**
	 * On change second lang.
	 */
	private void onChangeSecondLang() {
		// Same rule with the roles swapped: the first spinner follows the second one's partner
		// language.
		if (!secondLangs.isSelectedFirstLangEqual(firstLangs.getSelected())) {
			change(firstLangs, secondLangs.getSelectedSecondLang());
		}
		notifyLangChanged(COMPONENT.SECOND_SPINNER);
	}
	
	/**
	 * On change direction.
	 */
	private void onChangeDirection() {
		// Languages are captured before the flip so that each spinner can then be reselected to
		// what the other one showed.
		ILanguage f = firstLangs.getSelectedLang();
		ILanguage s = secondLangs.getSelectedLang();
		direction = !direction;
		List<ILanguagePair> lps = dataBaseList.getLanguagePairs(direction);
		// Each flag is set just before its reset so that the selection callback caused by the
		// reset is swallowed instead of running the change handlers.
		changingFirst = true;
		firstLangs.reset(lps, IndexType.FIRST, s);
		changingSecond = true;
		secondLangs.reset(lps, IndexType.SECOND, f);
		resizeSpinners();
		notifyLangChanged(COMPONENT.DIRECTION_BUTTON);
	}

	/**
	 * Resize spinners.
	 */
	private void resizeSpinners() {
		if (null == firstLangs || null == secondLangs) return;
		
		// Both spinners get the wider width as their minimum so that they line up. Before layout,
		// getWidth returns 0.
		int w = firstLangs.getWidth();
		w = Math.max(w, secondLangs.getWidth());
		firstLangs.setMinimumWidth(w);
		secondLangs.setMinimumWidth(w);
	}
	
	/**
	 * Notify lang changed.
	 *
	 * @param what the what
	 */
	private void notifyLangChanged(final COMPONENT what) {
		// Posted to the view's queue, so listeners run after the current callback and see both
		// spinners already updated.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				for (ILangChangeListener l: listeners) {
					l.onLangChanged();
				}		
			}
		});
		
	}

	/**
	 * Inits the.
	 *
	 * @param context the context
	 */
	private void init(Context context) {
		
		try {
			
			LayoutInflater inflater = 
					(LayoutInflater) context.getSystemService(
						    Context.LAYOUT_INFLATER_SERVICE);
			// Inflated into this view, so the layout's children, found below by id, become
			// children of this LinearLayout.
			inflater.inflate(R.layout.lang_direction, this);
			
			firstLangs = (LangSpinner) findViewById(R.id.first_langs);
			firstLangs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(getClass().getSimpleName(), "firstLang: " + position);
					// A set flag absorbs exactly one callback and then clears itself.
					if (!changingFirst) {
						onChangeFirstLang();
					} else {
						changingFirst = false;
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			secondLangs = (LangSpinner) findViewById(R.id.second_langs);
			secondLangs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(getClass().getSimpleName(), "secondLang: " + position);
					if (!changingSecond) {
						onChangeSecondLang();
					} else {
						changingSecond = false;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			changeDirection = (ImageButton) findViewById(R.id.change_direction);
			changeDirection.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(getClass().getSimpleName(), "changeDirection");
					onChangeDirection();
				}
			});
			  
			dataBaseList = DataBaseList.getInstance();
			
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Exception", e);
			// Any failure while wiring the children, such as a missing id, aborts construction.
			throw new RuntimeException(e); 
		}
				
	}
	
	/**
	 * Change.
	 *
	 * @param spinner the spinner
	 * @param lang the lang
	 */
	private void change(LangSpinner spinner, ILanguage lang) {
		// The flag is chosen by identity and must be raised before setSelection, whose callback
		// reads it.
		if (spinner == firstLangs) {
			changingFirst = true;
		}
		
		if (spinner == secondLangs) {
			changingSecond = true;
		}
		spinner.setSelection(lang);
		Log.d(getClass().getSimpleName(), "change " + lang);
	}

	/**
	 * Adds the listener.
	 *
	 * @param listener the listener
	 */
	public void addListener(ILangChangeListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Gets the selection.
	 *
	 * @return the selection
	 */
	public ILanguagePair getSelection() {
		ILanguage fl = firstLangs.getSelectedLang();
		ILanguage sl = secondLangs.getSelectedLang();
		// Stays null until both spinners hold a selection, for example before update has filled
		// them.
		if (fl != null && sl != null) {
			ILanguagePair lp = Factory.getFactory().createLanguagePair();
			lp.detectLanguages(fl, sl);
			return lp;
		}
		return null;
	}
	
	/**
	 * Sets the full mode.
	 *
	 * @param fullMode the new full mode
	 */
	public void setFullMode(boolean fullMode) {
		if (firstLangs != null && secondLangs != null) {
			firstLangs.setFullMode(fullMode);
			secondLangs.setFullMode(fullMode);
		}
		
		if (changeDirection != null) {
			// The cast requires the button to sit directly in a LinearLayout.
			LinearLayout.LayoutParams lparams = (LayoutParams) changeDirection.getLayoutParams();
			int res;
			if (fullMode) {
				res = R.dimen.direction_button_margins_menu_open;
			} else {
				res = R.dimen.direction_button_margins_menu_close;
			}
			int m = Helper.getDimensionPixelSize(getContext(), res);
			lparams.setMargins(m, 0, m, 0);
			changeDirection.setLayoutParams(lparams);
		}
	}
	
	/**
	 * Sets the selection.
	 *
	 * @param pair the new selection
	 */
	public void setSelection(ILanguagePair pair) {
		// No flags are raised here, so the resulting callbacks run the normal change handling and
		// notify listeners.
		firstLangs.setSelection(pair);
		secondLangs.setSelection(pair);
	}

	/**
	 * Update.
	 *
	 * @param lptype the lptype
	 */
	public void update(boolean lptype) {
		if (dataBaseList == null) {
			dataBaseList = DataBaseList.getInstance();
		}
		// Unlike a direction click, this reload restores no previous language and raises no flags.
		direction = lptype;
		List<ILanguagePair> lps = dataBaseList.getLanguagePairs(direction);

		firstLangs.reset(lps, IndexType.FIRST);
		secondLangs.reset(lps, IndexType.SECOND);
		
		resizeSpinners();
	}

}
