/*
 * Keeps two language spinners in step as a chooser of one language pair plus a direction flag.
 * Pairs come from DataBaseList for the current direction. Picking a language on one side moves the
 * other spinner to that pair's partner language, and the swap button flips the direction, reloads
 * the pairs and swaps the two selections. When this view selects in a spinner itself, it first
 * sets the changingFirst or changingSecond flag, so the selection callback that follows is
 * swallowed instead of running the sync again. Each change ends by posting a notification to the
 * registered listeners.
 */
package com.syladex.fc.game.view;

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
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LangDirectionView extends LinearLayout {
	private final List<ILangChangeListener> listeners = new ArrayList<>();

	/**
	 * Passed to DataBaseList.getLanguagePairs and stamped onto the pairs that getSelection
	 * returns; the swap button toggles it.
	 */
	private boolean direction = false;

	private LangSpinner firstLangs;
	private LangSpinner secondLangs;

	private DataBaseList dataBaseList;

	/**
	 * Set just before this view selects in a spinner itself. The next selection callback from that
	 * spinner clears the flag and skips the sync logic, so a programmatic move does not bounce
	 * back into onChangeFirstLang or onChangeSecondLang.
	 */
	private volatile boolean changingFirst = false;
	private volatile boolean changingSecond = false;

	public LangDirectionView (Context context) {
		super(context);
		init(context);
	}

	public LangDirectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LangDirectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init (Context context) {
		try {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(2130903125, this);
			firstLangs = (LangSpinner)findViewById(R.id.firstLang);
			firstLangs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Log.d(getClass().getSimpleName(), "firstLang: " + position);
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

			secondLangs = (LangSpinner)findViewById(R.id.secondLang);
			secondLangs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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

			ImageButton changeDirection = (ImageButton)findViewById(R.id.change);
			changeDirection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(getClass().getSimpleName(), "changeDirection");
					onChangeDirection();
				}
			});
			dataBaseList = DataBaseList.getInstance();
		} catch (Exception ex) {
			// Any failure while inflating or wiring the children is rethrown, so the view cannot
			// be built half-initialised.
			Log.e(getClass().getSimpleName(), "Exception", ex);
			throw new RuntimeException(ex);
		}
	}

	public void addListener (ILangChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Reloads both spinners with the pairs for the given direction, with no preselection. The
	 * first spinner shows the FIRST language of each pair and the second shows the SECOND
	 * language.
	 */
	public void update (boolean direction) {
		if (null == dataBaseList) {
			dataBaseList = DataBaseList.getInstance();
		}
		this.direction = direction;
		List<ILanguagePair> baseLangs = dataBaseList.getLanguagePairs(direction);
		firstLangs.reset(baseLangs, IndexType.FIRST);
		secondLangs.reset(baseLangs, IndexType.SECOND);
	}

	public void setSelection (ILanguagePair pair) {
		final int firstBefore = firstLangs.getSelectedItemPosition();
		changingFirst = true;
		firstLangs.setSelection(pair);
		// An unchanged position produces no selection callback, so the flag is cleared here;
		// otherwise the next real user pick would be swallowed.
		if (firstLangs.getSelectedItemPosition() == firstBefore) {
			changingFirst = false;
		}
		final int secondBefore = secondLangs.getSelectedItemPosition();
		changingSecond = true;
		secondLangs.setSelection(pair);
		if (secondLangs.getSelectedItemPosition() == secondBefore) {
			changingSecond = false;
		}
	}

	public ILanguagePair getSelection () {
		final ILanguage selected = firstLangs.getSelectedLang();
		final ILanguage selectedAnother = secondLangs.getSelectedLang();
		// Builds a fresh pair from the two shown languages; the result is null when either spinner
		// has no selection.
		final ILanguagePair res = ((selected != null) && (selectedAnother != null)) ?
				Factory.getFactory().createLanguagePair(selected, selectedAnother) : null;
		if (res != null) {
			res.setDirection(direction);
		}
		return res;
	}

	/**
	 * Raises the flag of the target spinner before selecting, so the callback caused by this
	 * programmatic move is ignored.
	 */
	private void change (LangSpinner spinner, ILanguage lang) {
		if (spinner == firstLangs) {
			changingFirst = true;
		}
		if (spinner == secondLangs) {
			changingSecond = true;
		}
		spinner.setSelection(lang);

		Log.d(getClass().getSimpleName(), "change " + lang);
	}

	private void onChangeFirstLang () {
		// The second spinner moves only when its pair does not already share the first spinner's
		// language on that side; it then moves to the partner language of the newly chosen pair.
		// Example: the first picks the pair (en, fr) while the second shows de from (ru, de), so
		// the second moves to fr.
		if (!firstLangs.isSelectedFirstLangEqual(secondLangs.getSelected())) {
			ILanguage l = firstLangs.getSelectedSecondLang();
			change(secondLangs, l);
		}
		notifyLangChanged();
	}

	private void onChangeSecondLang () {
		if (!secondLangs.isSelectedFirstLangEqual(firstLangs.getSelected())) {
			ILanguage l = secondLangs.getSelectedSecondLang();
			change(firstLangs, l);
		}
		notifyLangChanged();
	}

	private void onChangeDirection () {
		final ILanguage firstSel = firstLangs.getSelectedLang();
		final ILanguage secondSel = secondLangs.getSelectedLang();
		direction = !direction;
		final List<ILanguagePair> baseLangs = dataBaseList.getLanguagePairs(direction);
		changingFirst = true;
		// Each spinner gets the language the other one showed before the flip, so the pair appears
		// swapped under the new direction.
		firstLangs.reset(baseLangs, IndexType.FIRST, secondSel);
		changingSecond = true;
		secondLangs.reset(baseLangs, IndexType.SECOND, firstSel);
		notifyLangChanged();
	}

	private void notifyLangChanged() {
		// Posted to the view's message queue, so listeners run on the UI thread after the current
		// event has finished.
		LangDirectionView.this.post(new Runnable() {
			public void run() {
				for (LangDirectionView.ILangChangeListener l : listeners) {
					l.onLangChanged();
				}
			}
		});
	}

	public static interface ILangChangeListener {
		void onLangChanged();
	}
}
