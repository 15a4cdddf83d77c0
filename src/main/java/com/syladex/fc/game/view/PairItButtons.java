/*
 * Binds a group of toggle buttons, found by the ids a subclass supplies, to the words of one
 * round, and keeps at most one of them checked. activate looks the buttons up in an activity and
 * attaches the shared listener. update assigns words to buttons in order and hides the rest. When
 * the user checks a button, the other buttons are unchecked and the word is reported to the
 * listeners; an uncheck is reported too. The updating flag and the blinker both gate the check
 * callback, so neither changes made by this class itself nor changes during a blink reach the
 * listeners.
 */
package com.syladex.fc.game.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.syladex.fc.base.sqlite.IWord;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class PairItButtons {
	/**
	 * Static, so the doubled animation duration is loaded once and shared by every instance.
	 */
	private static AnimationSupplier supplier = new AnimationSupplier();

	private final List<ToggleButton> btns = new ArrayList<>();

	/**
	 * Maps each word of the current round to its button. Buttons without a word have no entry, so
	 * lookups for them give null.
	 */
	private final Map<IWord, ToggleButton> btn_word = new HashMap<>();

	private final Set<IPairItButtonsListener> listeners = new HashSet<>();

	private final CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onWordCheckedChanged(buttonView, isChecked);
        }
    };

	private ViewBlinker blinker = new ViewBlinker();

	/**
	 * Raised while this class changes checked states itself, so the resulting callbacks are
	 * ignored instead of notifying listeners or recursing.
	 */
	private volatile boolean updating = false;

	private final DisabledButtonsRegister register = new DisabledButtonsRegister();

	protected void addCheckedListener (IPairItButtonsListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	protected void removeCheckedListener (IPairItButtonsListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void setButtonsListener () {
		for (ToggleButton btn : btns) {
			if (null != btn) {
				btn.setOnCheckedChangeListener(changeListener);
			}
		}
	}

	private void resetButtonsListener () {
		for (ToggleButton btn : btns) {
			if (null != btn) {
				btn.setOnCheckedChangeListener(null);
			}
		}
	}

	private void clear () {
		blinker.reset();
		btns.clear();
		btn_word.clear();
	}

	public long getAnimationDuration (Context context) {
		return supplier.get(context);
	}

	protected void activate (Activity activity) {
		try {
			clear();
			int[] word_btns_res = getResources();
			for (int i : word_btns_res) {
				// Buttons are kept in id order; update relies on that order to pair the i-th word
				// with the i-th button.
				ToggleButton b = (ToggleButton) activity.findViewById(i);
				btns.add(b);
				if (b instanceof HideAnimatedToggleButton) {
					((HideAnimatedToggleButton) b).setAnimation(2130968593);
				}
			}
			setButtonsListener();
			// Each button starts visible and enabled. It is recorded in the register as not
			// disabled, unless it already has an entry there.
			for (ToggleButton tb : btns) {
				tb.setEnabled(true);
				tb.setVisibility(View.VISIBLE);
				register.remove(tb);
			}
		} catch (Exception e) {
			// The error is only logged, so a failed lookup leaves the group partly set up.
			Log.e(this.getClass().getSimpleName(), "error setActivity " + e.getLocalizedMessage());
		}
	}

	protected abstract int[] getResources();

	protected abstract int getButtonCount ();

	protected void deactivate () {
		clear();
	}

	/**
	 * Reverse lookup by scanning the map, so its cost grows with the number of words.
	 */
	private IWord getWord4Button (ToggleButton btn) {
		for (Map.Entry<IWord, ToggleButton> pair : btn_word.entrySet()) {
			if (pair.getValue().equals(btn)) {
				return pair.getKey();
			}
		}
		return null;
	}

	protected void onWordCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!updating && !blinker.isBlinked()) {
			try {
				updating = true;
				IWord w = getWord4Button((ToggleButton) buttonView);
				if (null != w) {
					if (isChecked) {
						// Unchecking the other buttons fires their callbacks, which return early
						// because updating is already true.
						for (ToggleButton b : btns) {
							if (!b.equals(buttonView)) {
								b.setChecked(false);
							}
						}
						for (IPairItButtonsListener l : listeners) {
							l.onChecked(w);
						}
					} else {
						for (IPairItButtonsListener l : listeners) {
							l.onUnchecked(w);
						}
					}
				}
			} finally {
				updating = false;
			}
		}
	}

	protected void uncheck () {
		for (ToggleButton b : btns) {
			// Only buttons that are both checked and enabled are touched. blinkButton runs before
			// the uncheck, so the uncheck callback sees the blinker's state.
			if (b.isChecked() && b.isEnabled()) {
				blinker.blinkButton(b);
				b.setChecked(false);
			}
		}
	}

	protected IWord getChecked () {
		// While the blinker is active, nothing counts as checked. The map is unordered, but the
		// exclusive check leaves at most one candidate.
		if (!blinker.isBlinked()) {
			for (Map.Entry<IWord, ToggleButton> pair : btn_word.entrySet()) {
				if (pair.getValue().isChecked() && pair.getValue().isEnabled()) {
					return pair.getKey();
				}
			}
		}
		return null;
	}

	private static void setButtonText (final ToggleButton b, final String text, final boolean setEnabled) {
		// Posted to the button, so the text changes land on the UI thread after this call returns.
		// The uncheck in update, by contrast, takes effect at once.
		b.post(new Runnable() {
			public void run() {
				b.setText(text);
				b.setTextOn(text);
				b.setTextOff(text);
				if (setEnabled) {
					b.setVisibility(View.VISIBLE);
					b.setEnabled(true);
				}
			}
		});
	}

	protected void setInvisible (IWord word) {
		ToggleButton wb = btn_word.get(word);
		if (wb != null) {
			GameView.setVisibilityView(wb, View.INVISIBLE);
			blinker.reset();
			register.add(wb);
		}
	}

	/**
	 * Listeners are detached during the loop so that setChecked(false) notifies nobody. Example:
	 * five buttons and three words fill buttons 0 to 2, hide buttons 3 and 4 and register them as
	 * disabled. Words beyond the button count are ignored.
	 */
	protected void update (IWord[] words) {
		btn_word.clear();
		register.clear();
		try {
			updating = true;
			resetButtonsListener();
			for (int i = 0; i < btns.size(); i++) {
				ToggleButton btn = btns.get(i);
				if (null != btn) {
					if (i < words.length) {
						setButtonText(btn, words[i].getWord(), true);
						btn.setChecked(false);
						btn_word.put(words[i], btn);
					} else {
						GameView.setVisibilityView(btn, View.INVISIBLE);
						register.add(btn);
					}
					if (btn instanceof HideAnimatedToggleButton) {
						((HideAnimatedToggleButton) btn).setStateChangedListener(register);
					}
				}
			}
			setButtonsListener();
		} finally {
			updating = false;
		}
	}

	public List<ToggleButton> getButtons () {
		return Collections.unmodifiableList(btns);
	}

	/**
	 * Any visibility other than INVISIBLE counts as active.
	 */
	public List<View> getActiveButtons () {
		List<View> res = new ArrayList<>();
		for (ToggleButton tb : btns) {
			if (View.INVISIBLE != tb.getVisibility()) {
				res.add(tb);
			}
		}
		return res;
	}

	public static interface IPairItButtonsListener {
		void onChecked(IWord word);
		void onUnchecked(IWord word);
	}

	/**
	 * Records for each button whether it was hidden. putIfAbsent keeps the first value recorded
	 * until clear is called, so a later add, remove or state change does not overwrite it.
	 */
	private class DisabledButtonsRegister implements HideAnimatedToggleButton.IStateChangedListener {
		private final ConcurrentMap<ToggleButton, Boolean> disabledButtons = new ConcurrentHashMap<> ();


		@Override
		public void onStateChanged(HideAnimatedToggleButton button) {
			if ((button.getVisibility() & View.INVISIBLE) != 0) {
				disabledButtons.putIfAbsent(button, Boolean.TRUE);
			} else {
				disabledButtons.putIfAbsent(button, Boolean.FALSE);
			}
		}


		public void clear () {
			disabledButtons.clear();
		}

		public void add (ToggleButton btn) {
			disabledButtons.putIfAbsent(btn, Boolean.TRUE);
		}

		public void remove (ToggleButton btn) {
			disabledButtons.putIfAbsent(btn, Boolean.FALSE);
		}
	}

	static class AnimationSupplier {
		/**
		 * -1 marks a duration that has not been loaded yet.
		 */
		private volatile long duration = -1;

		long get (Context context) {
			if (duration == -1) {
				synchronized (AnimationSupplier.class) {
					// Stores twice the loaded animation's duration; for example, 300 ms gives 600.
					duration = AnimationUtils.loadAnimation(context, 2130968593).getDuration() * 2;
				}
			}
			return duration;
		}
	}
}
