/*
 * Draws an Android Keyboard as a FrameLayout of inflated button views, placing each key by scaling
 * its geometry to the game_pager container's width. Taps and long presses go to
 * OnKeyboardActionListener: label keys send text, and icon keys send their codes. The exception is
 * code -1, which toggles shift and rebuilds the views. A long press on a key with popup characters
 * opens a PopupWindow of cells; onInterceptTouchEvent tracks the finger over them and sends the
 * chosen one on release. setKeyboard must be called first, because every handler reads the
 * keyboard field, and updateKeyboard rebuilds the keys, the buttons map and the views together.
 */
package com.syladex.fc.keyboard;

import U2.b_2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.controls.layouts.ShadowFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import z2.e_2;
import z2.p_2;

//region custom KeyboardView class

public class KeyboardView extends FrameLayout {
    /**
     * Pixel gaps between popup cells; the same value also pads the cells from the popup's left
     * edge.
     */
    final private int POPUP_OFFSET_X = 3;
    final private int POPUP_OFFSET_Y = 3;

    private Keyboard keyboard = null;
    private e_2 mLanguageType = null;
    private ArrayList<Keyboard.Key> keys = new ArrayList<Keyboard.Key>();
    /**
     * Maps each inflated key container to its key data so the click handlers can resolve a view;
     * rebuilt by every updateKeyboard.
     */
    private HashMap<FrameLayout, KeyboardKeyExt> buttons = new HashMap<FrameLayout, KeyboardKeyExt>();
    private PopupWindow popup = null;
    private ArrayList<ButtonExt> popupButtons = new ArrayList<ButtonExt>();
    /**
     * Index of the popup cell under the finger, -1 when none.
     */
    private int indexPopupButton = -1;

    /**
     * Horizontal scale set by resizeKeys; ratioHeight is a fixed vertical scale applied to key y
     * and height.
     */
    private float ratio = 1;
    private float ratioHeight = 1.1f;
    private Activity activity = null;

    private KeyboardView.OnKeyboardActionListener onKeyboardActionListener = null;

    /**
     * Scratch array shared by findKeyByView and onInterceptTouchEvent; on a long press it holds
     * the key's screen position used to anchor the popup.
     */
    final private int[] coordinates = new int[2];
    final private Rect rect = new Rect();

    public interface OnKeyboardActionListener {
        /**
         * Receives either text with null codes (label keys and popup picks) or null text with the
         * key's codes (icon keys).
         */
        public abstract void onText(CharSequence text, int[] codes);
    }

    enum KeyType {
        LABEL_KEY,
        ICON_KEY
    };

    /**
     * Key instance with extra data
     */
    static class KeyboardKeyExt {
        Keyboard.Key key = null;
        CharSequence label = null;
        KeyboardView.KeyType keyType = KeyboardView.KeyType.LABEL_KEY;
        CharSequence extraSymbol = null;
        CharSequence popupSymbols = null;
    }

    /**
     * Button instance with extra data
     */
    static class ButtonExt {
        Button button = null;
        CharSequence label = null;
    }

	/*
	 * Listener to catch touch on the keyboard buttons
	 */

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shift (code -1) bypasses callOnKeyboardActionListener, so it toggles without being
            // reset; every other output resets shift afterwards, making shift apply to one
            // character.
            KeyboardView.KeyboardKeyExt keyboardKey = KeyboardView.this.findKeyByView(v, KeyboardView.this.coordinates);
            if (keyboardKey != null) {
                if (keyboardKey.keyType == KeyType.LABEL_KEY) {
                    KeyboardView.this.callOnKeyboardActionListener(keyboardKey.label);
                } else if (keyboardKey.keyType == KeyType.ICON_KEY) {
                    if (keyboardKey.key.codes[0] == -1) {
                        boolean isShifted = !keyboard.isShifted();
                        KeyboardView.this.setKeyboardShifter(isShifted);
                        KeyboardView.this.updateKeyboard();
                    } else {
                        KeyboardView.this.callOnKeyboardActionListener(null, keyboardKey.key.codes);
                    }
                }
            }
        }
    };

    /**
     * Listener for handling long click
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            KeyboardView.KeyboardKeyExt keyboardKey = KeyboardView.this.findKeyByView(v, KeyboardView.this.coordinates);
            // Returning true consumes the long press, so the click for the same touch is not also
            // sent.
            if ((keyboardKey.keyType == KeyType.ICON_KEY) || (keyboardKey.label == null)) {
                return true;
            }

            // Without popup characters, a long press sends the extra symbol parsed from the label,
            // if it is non-empty.
            if (keyboardKey.popupSymbols == null) {
                if ((keyboardKey.extraSymbol != null) && (keyboardKey.extraSymbol.length() != 0)) {
                    KeyboardView.this.callOnKeyboardActionListener(keyboardKey.extraSymbol);
                }

                return true;
            }

            popup = null;
            if (keyboardKey.popupSymbols.length() > 0) {
                // Example: key width 40, ratio 1.5, height 40, popup "ab" plus an extra symbol
                // gives wButton 60, hButton 60, cellCount 3, wPopup 180+12+60=252, hPopup 90,
                // offsetX 30, offsetY 15.
                int wButton = (int) (keyboardKey.key.width * ratio);
                int hButton = (int) (keyboardKey.key.height * 1.5);
                int cellCount = keyboardKey.popupSymbols.length();
                if (keyboardKey.extraSymbol != null) {
                    cellCount++;
                }
                // The added wButton of width is split evenly as side margin by offsetX.
                int wPopup = cellCount * wButton + (cellCount + 1) * POPUP_OFFSET_X + wButton;
                int hPopup = (int) (hButton * 0.5) + hButton;
                int offsetX = (wPopup - (cellCount * wButton + (cellCount + 1) * POPUP_OFFSET_X)) / 2;
                int offsetY = (hPopup - hButton) / 2;
                popup = new PopupWindow(KeyboardView.this);

                popup.setWidth(wPopup);
                popup.setHeight(hPopup);
                popup.setFocusable(true);

                LayoutInflater inflater = (LayoutInflater) KeyboardView.this.activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                ViewGroup mainLayout = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_popup_window,
                        null);

                popupButtons.clear();
                for (int i = 0; i < cellCount; i++) {
                    KeyboardView.ButtonExt buttonExt = new ButtonExt();
                    buttonExt.button = (Button) inflater.inflate(R.layout.partial_keyboard_popup_button, null);
                    // The extra symbol takes cell 0, so popup characters shift right by one; e.g.
                    // i=1 shows popupSymbols[0].
                    int symbolIndex = i;
                    if (keyboardKey.extraSymbol != null) {
                        symbolIndex--;
                    }
                    if ((keyboardKey.extraSymbol != null) && (i == 0)) {
                        buttonExt.label = keyboardKey.extraSymbol.toString();
                    } else {
                        buttonExt.label = String.valueOf(keyboardKey.popupSymbols.charAt(symbolIndex));
                    }
                    buttonExt.button.setText(buttonExt.label);
                    popupButtons.add(buttonExt);

                    FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(wButton, hButton);
                    // With the example above, cell 1 starts at 30+6+60=96.
                    buttonLayout.leftMargin = offsetX + (i + 1) * POPUP_OFFSET_X + i * wButton;
                    buttonLayout.topMargin = offsetY;
                    buttonExt.button.setLayoutParams(buttonLayout);
                    mainLayout.addView(buttonExt.button, buttonLayout);
                }

                // Preselects the extra symbol so that lifting the finger without moving sends it;
                // a later move recomputes the selection.
                if (keyboardKey.extraSymbol != null) {
                    indexPopupButton = 0;
                    popupButtons.get(indexPopupButton).button.setPressed(true);
                }

                popup.setContentView(mainLayout);
                popup.setBackgroundDrawable(null);
                // The popup's top-left is placed at the key's screen x and one popup height above
                // the key's top.
                popup.showAtLocation(KeyboardView.this, Gravity.NO_GRAVITY, coordinates[0],
                        coordinates[1] - popup.getHeight());
            }

            return true;
        }
    };

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The context must be an Activity; any other context fails this cast.
        activity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.partial_syladex_keyboard, this);
    }

    private void callOnKeyboardActionListener(CharSequence charSequence, int[] codes) {
        if (this.onKeyboardActionListener != null) {
            this.onKeyboardActionListener.onText(charSequence, codes);
        }

        // Runs even with no listener set, and requires setKeyboard to have been called.
        resetShiftState();
    }

    /**
     * Helper method to call onText with one parameter
     */
    private void callOnKeyboardActionListener(CharSequence charSequence) {
        callOnKeyboardActionListener(charSequence, null);
    }

    /**
     * Helper method to find a keyboard key by a view
     *
     * @param view
     * @param coordinates receives the view's location on screen
     * @return keyExt instance, otherwise, null.
     */
    private KeyboardView.KeyboardKeyExt findKeyByView(View view, int[] coordinates) {
        // Returns null for views that were not registered by resizeKeys, but still writes the
        // view's screen position into coordinates.
        final FrameLayout container = (FrameLayout) view;
        final KeyboardView.KeyboardKeyExt keyboardKeyExt = buttons.get(container);
        container.getLocationOnScreen(coordinates);
        return keyboardKeyExt;
    }

    /**
     * Helper method to reset keyboard shifter
     */
    private void resetShiftState() {
        // Rebuilds only when shift is on, so an unshifted keystroke costs no relayout.
        if (keyboard.isShifted()) {
            KeyboardView.this.setKeyboardShifter(false);
            KeyboardView.this.updateKeyboard();
        }
    }

    /**
     * Helper method to resize key button during it's loading from Keyboard
     * layout
     */
    private void resizeKeys() {
        // Resize buttons
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        b_2 util = b_2.a;
        final float width = util.T(activity);
        // game_pager must already be laid out; before layout its width is 0, which makes ratio 0
        // and every key zero-sized.
        final float parentActivityWidth = ((FrameLayout) activity.findViewById(R.id.game_pager))
                .getWidth();
        final float kbWidth = parentActivityWidth;
        // Example: a container 1080 wide over a util.T value of 720 gives ratio 1.5.
        ratio = kbWidth / width;
        // These values are applied as elevations when a key is pressed (to) and released (from).
        final int from = util.G(activity, R.dimen.keyboard_button_shadow);
        final int to = util.G(activity, R.dimen.keyboard_button_pressed_shadow);


        for (Keyboard.Key key : keys) {
            //TODO: correct this check
            FrameLayout layout;
            // The first code picks the view: positive codes get a character button, -10 gets an
            // image with text, and anything else gets an image button.
            if (key.codes[0] > 0) {
                layout = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_button, null);
            } else if (key.codes[0] == -10) {
                layout = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_image_text_button,
                        null);
            } else {
                layout = (FrameLayout) inflater.inflate(R.layout.partial_keyboard_image_button, null);
            }

            KeyboardKeyExt buttonExt = new KeyboardKeyExt();
            buttonExt.key = key;

            if (layout instanceof ShadowFrameLayout ) {
                final ShadowFrameLayout view = (ShadowFrameLayout) layout;
                // Returning false leaves the event unconsumed, so the container's click and
                // long-click listeners still fire.
                view.setOnTouchListener((_view, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.changeElevation(to);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.changeElevation(from);
                            break;
                    }
                    return false;
                });
            }

            if (key.codes[0] > 0) {
                buttonExt.popupSymbols = key.popupCharacters;
                buttonExt.keyType = KeyType.LABEL_KEY;

                TextView tvAuxCode = (TextView) layout.findViewById(R.id.tv_aux_code);
                TextView tvMainCode = (TextView) layout.findViewById(R.id.tv_main_code);

                buttonExt.label = key.label;
                // Keys with positive codes need a label here, since it is read without a null
                // check.
                String buttonLabel = buttonExt.label.toString();
                if (buttonLabel.contains("|")) {
                    // Splits "main|extra": "a|1" gives label a and extra 1, "a|" gives label a
                    // with no extra because split drops trailing empties, and "|1" gives an empty
                    // label with extra 1.
                    String[] chars = buttonLabel.split("\\|");
                    if (chars.length > 1) {
                        final CharSequence tmp = chars[1];
                        buttonExt.label = chars[0];
                        if (tmp.length() > 0) {
                            buttonExt.extraSymbol = tmp;
                        }
                    }
                }

                if (buttonExt.extraSymbol != null) {
                    tvAuxCode.setText(buttonExt.extraSymbol.toString());
                }

                tvMainCode.setText(buttonExt.label);
            } else if (key.codes[0] == -10) {
                //key layout switcher
                TextView textView = (TextView) layout.findViewById(R.id.tv_aux_code);
                // The layout switcher (-10) shows its label and icon but is handled as an icon
                // key, so a tap sends its codes.
                textView.setText(key.label);

                ImageView buttonImage = (ImageView) layout.findViewById(R.id.bt_image);
                buttonExt.keyType = KeyType.ICON_KEY;
                buttonImage.setImageDrawable(key.icon);

            } else {
                //rest buttons

                ImageView buttonImage = (ImageView) layout.findViewById(R.id.bt_image);
                buttonExt.keyType = KeyType.ICON_KEY;
                buttonImage.setImageDrawable(key.icon);
            }

            // Registering the container lets findKeyByView map clicks back to this key.
            buttons.put(layout, buttonExt);

            layout.setOnClickListener(onClickListener);
            layout.setOnLongClickListener(onLongClickListener);

            // Example: key x 72, width 72, height 60 at ratio 1.5 gives leftMargin 108, width 108
            // and height 66.
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                    (int) Math.floor(key.width * ratio), (int) Math.floor(key.height
                    * ratioHeight));
            buttonParams.leftMargin = (int) Math.floor(key.x * ratio);
            buttonParams.topMargin = (int) Math.floor(key.y
                    * ratioHeight);

            //a key on the right edge is stretched up to the parent's right border
            if((key.edgeFlags & 2) != 0) {
                // 2 is Keyboard.EDGE_RIGHT; e.g. left 900, width 108 in a 1080 container grows the
                // width by 72 to 180.
                int leftOffset = buttonParams.leftMargin + buttonParams.width;
                buttonParams.width += (int) (parentActivityWidth - leftOffset);
            }

            addView(layout, buttonParams);
        }
    }

    /**
     * Helper method used for setting the shift state and the shift key icon
     */
    private void setKeyboardShifter(boolean shifted) {
        keyboard.setShifted(shifted);
        // The keyboard must define a shift key, because its index is used directly; only the key's
        // icon changes here, and the views show it after updateKeyboard.
        final Keyboard.Key shiftKey = keyboard.getKeys().get(keyboard.getShiftKeyIndex());
        Drawable shiftKeyIcon = (shifted) ?
            getResources().getDrawable(R.drawable.ic_button_shift_pressed)
                : getResources().getDrawable(R.drawable.ic_button_shift);

        shiftKey.icon = shiftKeyIcon;
    }

    /**
     * Helper method used for applying the shift state to key labels and
     * popup characters
     */
    private void shiftKeyboard() {
        // Labels and popup characters are rewritten in place on the Keyboard's own key objects, so
        // the casing persists and is reapplied on each rebuild. It falls back to p_2.ENG when no
        // language is set.
        boolean shifted = keyboard.isShifted();
        e_2 locale = (mLanguageType) != null ? mLanguageType : p_2.ENG;
        for (Keyboard.Key key : keys) {
            //shift label
            if (key.label != null) {
                final CharSequence keyLabel = key.label;
                // Whole labels are cased, including any "|" part, so "a|1" becomes "A|1" when
                // shifted.
                key.label = (shifted) ? keyLabel.toString()
                        .toUpperCase(locale.getLocale()) : keyLabel.toString().toLowerCase(locale.getLocale());
            }

            //shift popup characters
            if ((key.codes != null) && (key.codes[0] > 0) && (key.popupCharacters != null)) {
                // Each character is cased with Character, independent of the locale used for
                // labels.
                StringBuilder popupCharacters = new StringBuilder();
                for (int i = 0; i < key.popupCharacters.length(); i++) {
                    final Character symbol = new Character(key.popupCharacters.charAt(i));
                    popupCharacters.append(
                        (shifted) ? Character.toUpperCase(symbol) : Character.toLowerCase(symbol));
                }

                final String tmp = popupCharacters.toString();
                key.popupCharacters = tmp;
            }
        }
    }

    private void updateKeyboard() {
        // Old views and map entries are removed first, so no stale container stays clickable;
        // shiftKeyboard runs before resizeKeys, so the new views show the cased labels.
        this.removeAllViews();
        this.keys.clear();
        this.buttons.clear();
        this.keys.addAll(keyboard.getKeys());
        this.shiftKeyboard();

        this.setBackgroundColor(Color.TRANSPARENT);

        this.resizeKeys();
    }

    public List<View> getButtons() {
        if (buttons != null) {
            // Returns a copy of the containers in HashMap order, not in layout order.
            return new ArrayList<View>(buttons.keySet());
        }

        return Collections.emptyList();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (popup != null) {
                    indexPopupButton = -1;
                    for (int i = 0; i < this.popupButtons.size(); i++) {
                        KeyboardView.ButtonExt buttonExt = this.popupButtons.get(i);
                        buttonExt.button.getLocationOnScreen(this.coordinates);
                        rect.set(coordinates[0], coordinates[1], coordinates[0] + buttonExt.button.getWidth(),
                                coordinates[1] + buttonExt.button.getHeight());
                        // Both the button's location and the event's raw coordinates are in screen
                        // space, so the finger is hit-tested against each popup cell directly.
                        boolean flag = rect.contains((int) event.getRawX(), (int) event.getRawY());

                        buttonExt.button.setPressed(flag);
                        if (flag) {
                            indexPopupButton = i;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (popup != null) {
                    // On release the popup is closed and its state reset before the chosen label
                    // is sent; if the finger is over no cell, nothing is sent.
                    CharSequence popupButtonTag = (indexPopupButton == -1) ? null : this.popupButtons
                            .get(indexPopupButton).label;
                    popup.dismiss();
                    popup = null;

                    popupButtons.clear();
                    indexPopupButton = -1;

                    if (popupButtonTag != null) {
                        KeyboardView.this.callOnKeyboardActionListener(popupButtonTag);
                    }
                }
                break;
        }

        return false;
    }

    public void setKeyboard(Keyboard keyboard, e_2 currentLanguageType) {
        this.keyboard = keyboard;
        // Each new keyboard starts unshifted, and the view is rebuilt at once, so game_pager must
        // already have its width.
        this.keyboard.setShifted(false);
        this.mLanguageType = currentLanguageType;
        KeyboardView.this.updateKeyboard();
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        // May be null; outputs are then dropped, but shift still resets after each one.
        this.onKeyboardActionListener = listener;
    }
}
//endregion
