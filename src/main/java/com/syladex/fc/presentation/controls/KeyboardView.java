/*
 * Draws an android Keyboard inside a FrameLayout as one inflated button per key, scaling key
 * positions from screen width to the width of the game_pager view. A click sends the key's label,
 * or an icon key's codes, to the listener, and a shift key click toggles letter case and rebuilds
 * every button. A long press sends the key's extra symbol, or opens a popup of alternative
 * symbols. onInterceptTouchEvent then tracks the finger over the popup and sends the symbol under
 * it on release. The context must be an Activity, and setKeyboard must run before any key is
 * touched.
 */
package com.syladex.fc.presentation.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.layouts.ShadowFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.syladex.core.languages.LanguageType;
import app.util2.AppUtilsKt;

public class KeyboardView extends FrameLayout 
{
	private Activity activity;
	private final int POPUP_OFFSET_X = 3;
	private final int POPUP_OFFSET_Y = 3;
	private Keyboard keyboard = null;
	private LanguageType mLanguageType = null;
	/**
	 * Keys of the current keyboard; each rebuild in updateKeyboard refills this list together with
	 * buttons.
	 */
	private ArrayList<Keyboard.Key> keys = new ArrayList<Keyboard.Key>();
	private HashMap<FrameLayout, KeyboardKeyExt> buttons = new HashMap<FrameLayout, KeyboardKeyExt>();
	private PopupWindow popup = null;
	private ArrayList<ButtonExt> popupButtons = new ArrayList<ButtonExt>();
	/**
	 * Index of the popup button under the finger, or -1 when no button is under it.
	 */
	private int indexPopupButton = -1;
	/**
	 * game_pager width divided by screen width, recomputed in resizeKeys and also used to size
	 * popup buttons; heights always use the fixed ratioHeight.
	 */
	private float ratio = 1.0f;
	private float ratioHeight = 1.1f;
	private OnKeyboardActionListener onKeyboardActionListener = null;
	/**
	 * Reused buffers: findKeyByView writes the pressed button's screen position here, and the
	 * long-press popup is placed from it.
	 */
	private final int [] coordinates = new int[] {0, 0};
	private final Rect rect = new Rect();

	public KeyboardView(Context context) {
		super(context);
		init(context);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setKeyboard(Keyboard keyboard, LanguageType type) {
		this.keyboard = keyboard;
		this.keyboard.setShifted(false);
		this.mLanguageType = type;
		updateKeyboard();
	}

	public List<View> getButtons() {
		if (buttons != null) {
			return new ArrayList<>(buttons.keySet());
		}
		return Collections.emptyList();
	}

	private void callOnKeyboardActionListener(CharSequence cs) {
		callOnKeyboardActionListener(cs, null);
	}

	/**
	 * Any text or code sent clears shift afterwards, so shift applies to one key only.
	 */
	private void callOnKeyboardActionListener(CharSequence cs, int[] codes) {
		if (onKeyboardActionListener != null) {
			onKeyboardActionListener.onText(cs, codes);
		}


		resetShiftState();
	}

	/**
	 * Only sets the flag and the shift key icon; callers must call updateKeyboard so the buttons
	 * show the change.
	 */
	private void setKeyboardShifter(boolean shift) {
		this.keyboard.setShifted(shift);

		Drawable shiftIcon;

		Resources resources = getResources();
		if (shift) {
			shiftIcon = resources.getDrawable(R.drawable.ic_button_shift_pressed);
		} else {
			shiftIcon = resources.getDrawable(R.drawable.ic_button_shift);
		}

		Key key = keyboard.getKeys().get(this.keyboard.getShiftKeyIndex());
		key.icon = shiftIcon;
	}

	private void resetShiftState() {
		if (keyboard.isShifted()) {
			setKeyboardShifter(false);
			updateKeyboard();
		}
	}

	private void setPopup(PopupWindow popup) {
		this.popup = popup;
	}

	private KeyboardKeyExt findKeyByView(View view, int [] coordinates) {
		FrameLayout button = (FrameLayout) view;
		KeyboardKeyExt keyWithData = buttons.get(button);
		button.getLocationOnScreen(coordinates);
		return keyWithData;
	}

	private void resetPopupIndex() {
		indexPopupButton = 0;
	}

	/**
	 * Label keys send their possibly split label text; icon keys other than shift send their codes
	 * with null text.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			KeyboardKeyExt keyWithData = findKeyByView(view, coordinates);
			if (null != keyWithData) {
				if (keyWithData.keyType == KeyType.LABEL_KEY) {
					CharSequence label = keyWithData.label;
					callOnKeyboardActionListener(label);
				} else if (keyWithData.keyType == KeyType.ICON_KEY) {
					int[] codes = keyWithData.key.codes;
					if (codes[0] == Keyboard.KEYCODE_SHIFT) {
						boolean isShifted = keyboard.isShifted();
						isShifted = !isShifted;
						setKeyboardShifter(isShifted);
						updateKeyboard();
					} else {
						callOnKeyboardActionListener(null, codes);
					}
				}
			}
		};
	};

	private OnLongClickListener onLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press, so the click listener does not also fire.
			KeyboardKeyExt keyWithData = findKeyByView(view, coordinates);
			if (keyWithData.keyType != KeyType.ICON_KEY && keyWithData.label != null) {
				if (keyWithData.popupSymbols == null) {
					if (keyWithData.extraSymbol != null && keyWithData.extraSymbol.length() != 0) {
						callOnKeyboardActionListener(keyWithData.extraSymbol);
					}
				} else {
					setPopup(null);
					if (keyWithData.popupSymbols.length() > 0) {
						float width = keyWithData.key.width;
						width *= ratio;
						float height = keyWithData.key.height;
						// Example: popupSymbols "ab", extra "x", key 100x80, ratio 1: frameWidth
						// 3, internalWidth 300+3*4=312, externalWidth 412, internalHeight 120,
						// externalHeight 180, internalLeft 50, internalTop 30.
						int frameWidth = keyWithData.popupSymbols.length() + ((keyWithData.extraSymbol == null) ? 0 : 1);
						int internalWidth = (int)width * frameWidth + POPUP_OFFSET_X * (frameWidth + 1);
						int externalWidth = internalWidth + (int)width;
						int internalHeight = (int)height * 3 / 2;
						int externalHeight = internalHeight + internalHeight/2;
						int internalLeft = (externalWidth - internalWidth) / 2;
						int internalTop = (externalHeight - internalHeight) / 2;

						setPopup(new PopupWindow(KeyboardView.this));
						popup.setWidth(externalWidth);
						popup.setHeight(externalHeight);
						popup.setFocusable(true);
						// Getting a reference to Root FrameLayout
						LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						FrameLayout popupRoot = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_popup_window, null);

						popupButtons.clear();
						for (int i = 0; i < frameWidth; i++) {
							ButtonExt btn = new ButtonExt();
							btn.button = (Button) inflater.inflate(R.layout.partial_keyboard_popup_button, null);
							int k = keyWithData.extraSymbol == null ? i : i - 1;
							if (keyWithData.extraSymbol != null && i == 0) {
								btn.label = keyWithData.extraSymbol.toString();
							} else {
								btn.label = String.valueOf(keyWithData.popupSymbols.charAt(k));
							}
							btn.button.setText(btn.label);
							popupButtons.add(btn);
							// add button to the root view
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, internalHeight);
							// Buttons sit POPUP_OFFSET_X apart; in the example above, button 1
							// gets leftMargin 50+2*3+100=156.
							params.leftMargin = internalLeft + (i + 1) * POPUP_OFFSET_X + i * (int)width;
							params.topMargin = internalTop;
							btn.button.setLayoutParams(params);
							popupRoot.addView(btn.button, params);
						}
						// With an extra symbol, button 0 starts pressed and selected, so releasing
						// without moving sends the extra symbol.
						if (keyWithData.extraSymbol != null) {
							resetPopupIndex();
							popupButtons.get(0).button.setPressed(true);
						}
						popup.setContentView(popupRoot);
						popup.setBackgroundDrawable(null);
						// Places the popup's top-left at the key's left edge, one popup height
						// above the key's top.
						popup.showAtLocation(KeyboardView.this, Gravity.NO_GRAVITY, coordinates[0], coordinates[1] - popup.getHeight());
					}
				}
			}
			return true;
		};
	};

	private void init(Context context) {
		this.activity = (Activity)context;
		final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.partial_syladex_keyboard, this);
	}

	public interface OnKeyboardActionListener {
		void onText(CharSequence cs, int [] codes);
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener onKeyboardActionListener) {
		this.onKeyboardActionListener = onKeyboardActionListener;
	}

	/**
	 * Builds one button per key: positive code for a text key, -10 for icon plus text, any other
	 * code for icon only. The game_pager view must already be laid out, since its width sets
	 * ratio.
	 */
	private void resizeKeys() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		float displayWidth = AppUtilsKt.getScreenWidth(activity);
		FrameLayout gamePager = (FrameLayout)activity.findViewById(R.id.game_pager);
		float gamePagerWidth = gamePager.getWidth();
		ratio =  gamePagerWidth / displayWidth;


		final int SHADOW_ELEVATION = AppUtilsKt.getDimensionPixels(activity, R.dimen.keyboard_button_shadow);
		final int SHADOW_ELEVATION_PRESSED = AppUtilsKt.getDimensionPixels(activity, R.dimen.keyboard_button_pressed_shadow);

		for (Key key : keys) {
			FrameLayout newButton = null;
			ImageView image = null;
			TextView auxMark = null;
			TextView label = null;
			int keyCode = key.codes[0];
			if (keyCode > 0) {
				newButton = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_button, null);
			} else {
				// -10 marks a key that shows both an icon and a text label
				if (keyCode == -10) {
					newButton = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_image_text_button, null);
				} else {
					newButton = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_image_button, null);
				}
			}
			KeyboardKeyExt keyWithData = new KeyboardKeyExt();
			keyWithData.key = key;
			if (newButton instanceof ShadowFrameLayout) {
				ShadowFrameLayout finalButton = (ShadowFrameLayout) newButton;
				// Lowers the shadow while pressed and restores it on release; returning false lets
				// click and long-click handling go on.
				newButton.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							finalButton.changeElevation(SHADOW_ELEVATION_PRESSED);
						} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
							finalButton.changeElevation(SHADOW_ELEVATION);
						}

						return false;
					}
				});
			}

			int code = key.codes[0];
			if (code > 0) {
					keyWithData.popupSymbols = key.popupCharacters;
					keyWithData.keyType = KeyType.LABEL_KEY;
					auxMark = (TextView)newButton.findViewById(R.id.tv_aux_code);
					label = (TextView)newButton.findViewById(R.id.tv_main_code);
					keyWithData.label = key.label;
					String str = keyWithData.label.toString();
					// a label of the form "main|extra" carries an extra symbol
					if (str.contains("|")) {
						// Example: "a|1" gives label "a" and extra "1"; "a|" splits to one
						// element, so no extra symbol is set.
						String [] array = str.split("\\|");
						if (array.length > 1) {
							String extraSymbol = array[1];
							keyWithData.label = array[0];
							if (extraSymbol.length() > 0) {
								keyWithData.extraSymbol = extraSymbol;
							}
						}
					}
					if (keyWithData.extraSymbol != null)
						auxMark.setText(keyWithData.extraSymbol.toString());
					label.setText(keyWithData.label);
			} else {
				if (code == -10) {
					auxMark = (TextView)newButton.findViewById(R.id.tv_aux_code);
					auxMark.setText(key.label);
				}
				image = (ImageView)newButton.findViewById(R.id.bt_image);
				keyWithData.keyType = KeyType.ICON_KEY;
				image.setImageDrawable(key.icon);
			}

			buttons.put(newButton, keyWithData);
			newButton.setOnClickListener(onClickListener);
			newButton.setOnLongClickListener(onLongClickListener);

			int buttonWidth = (int)Math.floor(key.width * ratio);
			int buttonHeight = (int)Math.floor(key.height * ratioHeight);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
			params.leftMargin = (int)Math.floor(key.x * ratio);
			params.topMargin = (int)Math.floor(key.y * ratioHeight);

			// Right-edge keys are widened to the container edge to fill the gap left by flooring;
			// e.g. width 1080, leftMargin 970, width 100 gives right 1070, so width becomes 110.
			if ((key.edgeFlags & Keyboard.EDGE_RIGHT) != 0) {
				int rightPos = params.leftMargin + params.width;
				int abyss = (int)(gamePagerWidth - rightPos);
				params.width = params.width + abyss;
			}

			addView(newButton, params);
		}


	}

	/**
	 * Rewrites the labels of the Keyboard's own Key objects in place: upper case when shifted,
	 * lower case otherwise, using the language's locale or ENG's. Popup characters change case per
	 * char without a locale.
	 */
	private void shiftKeyboard() {
		final boolean LOWER_CASE = true;
		boolean lowerCase = keyboard.isShifted();
		LanguageType languageId = mLanguageType;
		if (languageId == null) {
			languageId = LanguageType.ENG;
		}
		for (Key key : keys) {
			if (key.label != null) {
				if (lowerCase == LOWER_CASE) {
					key.label = key.label.toString().toUpperCase(languageId.locale);
				} else {
					key.label = key.label.toString().toLowerCase(languageId.locale);
				}
			}

			if (key.codes != null) {
				if (key.codes[0] > 0) {
					if (key.popupCharacters != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < key.popupCharacters.length(); i++) {
							Character character = new Character(key.popupCharacters.charAt(i));
							if (lowerCase == LOWER_CASE) {
								character = Character.toUpperCase(character);
							} else {
								character = Character.toLowerCase(character);
							}
							sb.append(character);
						}
						key.popupCharacters = sb.toString();
					}
				}
				// icons is not lower-case
			}
		}
	}

	public static class ButtonExt {
		Button button = null;
		CharSequence label = null;
	}

	/**
	 * shiftKeyboard runs before resizeKeys so the buttons are built from labels already in the
	 * right case.
	 */
	private void updateKeyboard() {
		removeAllViews();
		keys.clear();
		buttons.clear();
		keys.addAll(keyboard.getKeys());

		shiftKeyboard();

		setBackgroundColor(Color.TRANSPARENT);
		resizeKeys();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false at the end lets children still get every event; this only watches moves
		// and releases while a popup is open.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (popup != null) {
				indexPopupButton = -1;
				for (int i = 0; i < popupButtons.size(); i++) {
					ButtonExt button = popupButtons.get(i);
					button.button.getLocationOnScreen(coordinates);
					rect.set(coordinates[0],
							coordinates[1],
							coordinates[0] + button.button.getWidth(),
							coordinates[1] + button.button.getHeight());
					// Hit-tests in raw screen coordinates; the last button that contains the
					// finger wins, and none leaves the index at -1.
					boolean isTouched = rect.contains((int)event.getRawX(), (int)event.getRawY());
					button.button.setPressed(isTouched);
					if (isTouched) {
						indexPopupButton = i;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (popup != null) {
				CharSequence symbol = null;
				if (indexPopupButton > -1 )
					symbol = popupButtons.get(indexPopupButton).label;
				// The popup is dismissed and its state cleared before the symbol is sent, because
				// sending can rebuild the keyboard when shift resets.
				popup.dismiss();
				popup = null;
				popupButtons.clear();
				indexPopupButton = -1;
				if (symbol != null)
					callOnKeyboardActionListener(symbol);
			}
			break;
		}
		return false;
	}
	
	public enum KeyType {
		LABEL_KEY,
		ICON_KEY
	}

	/**
	 * Per-button data kept in buttons: the source key, the text it sends, its type, and the
	 * optional long-press extra and popup symbols.
	 */
	public static class KeyboardKeyExt {
		Keyboard.Key key = null;
		CharSequence label = null;
		KeyType keyType = KeyType.LABEL_KEY;
		CharSequence extraSymbol = null;
		CharSequence popupSymbols = null;
	}
}
