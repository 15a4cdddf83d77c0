/*
 * Renders an Android Keyboard as a frame of inflated key views, placed from each key's coordinates
 * and scaled to the game activity's container width. A tap passes a label, or an icon key's codes,
 * to the listener. A long press either sends an extra symbol at once or opens a popup row of the
 * extra and popup symbols. While the popup is open, onInterceptTouchEvent follows the finger over
 * its buttons and sends the highlighted symbol on release. setKeyboard must be called to build the
 * keys.
 */
package com.syladex.fc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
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
import com.syladex.fc.game.view.GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class KeyboardView extends FrameLayout {

    /**
     * Padding in pixels around the popup's buttons. It is also used to shift the popup left of and
     * above the key.
     */
    private final int POPUP_OFFSET_X = 3;
    private final int POPUP_OFFSET_Y = 3;
   
    enum KeyType {
        LABEL_KEY,
        ICON_KEY,
    }
    private ArrayList<Keyboard.Key> keys = new ArrayList<Keyboard.Key>();
    /**
     * Maps each inflated key view to its parsed key data; findKeyByView looks clicked views up
     * here.
     */
    private HashMap<FrameLayout, KeyboardKeyExt> buttons = new HashMap<FrameLayout, KeyboardKeyExt>();
    private PopupWindow popup = null;
    private ArrayList<ButtonExt> popupButtons = new ArrayList<ButtonExt>();
    /**
     * Index into popupButtons of the highlighted popup symbol, or -1 when none is highlighted.
     */
    private int indexPopupButton = -1;
    private OnKeyboardActionListener onKeyboardActionListener = null;
    /**
     * Scratch screen location. findKeyByView writes the touched key's position here, which places
     * the popup, and the move handler overwrites it while hit-testing popup buttons.
     */
    private int[] coordinates = new int[] {0, 0};
    private Rect rect = new Rect();

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        onKeyboardActionListener = listener;
    }

    private OnClickListener onClickListener = new OnClickListener() {
           public void onClick(View view) {
            KeyboardKeyExt key = findKeyByView(view, coordinates);

            if (key != null) {
                if (key.keyType == KeyType.LABEL_KEY) {
                    callOnKeyboardActionListener(key.label, null);
                }
                else if (key.keyType == KeyType.ICON_KEY) {
                    // Icon keys have no label, so their key codes are passed instead.
                    callOnKeyboardActionListener(null, key.key.codes);
                }
            }
        };
    };

    private OnLongClickListener onLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            KeyboardView.KeyboardKeyExt keyOwner = findKeyByView(view, coordinates);

            // Only label keys react to a long press.
            if (keyOwner.keyType != KeyType.ICON_KEY && keyOwner.label != null) {
                // Without popup characters, a long press sends the extra symbol directly, and only
                // if it is non-empty.
                if (keyOwner.popupSymbols == null) {
                    if (keyOwner.extraSymbol != null && keyOwner.extraSymbol.length() != 0) {
                        callOnKeyboardActionListener(keyOwner.extraSymbol, null);
                    }
                }
                else {
                    int width;
                    int height;
                    int numberOfSymbols;

                    // Drops any earlier popup reference; if popupSymbols is empty, no popup is
                    // shown and popup stays null.
                    popup = null;

                    if (keyOwner.popupSymbols.length() > 0) {
                        // Example: popup characters "abc" plus an extra symbol give 4 slots, so a
                        // key 60 wide makes the popup 4*60+6 = 246 pixels wide.
                        numberOfSymbols = keyOwner.popupSymbols.length() + (keyOwner.extraSymbol != null ? 1 : 0);

                        width =  keyOwner.key.width * numberOfSymbols + 2 * POPUP_OFFSET_X;
                        height = keyOwner.key.height + 2 * POPUP_OFFSET_Y;

                        popup = new PopupWindow(KeyboardView.this) ;
                        popup.setWidth(width);
                        popup.setHeight (height) ;
                        popup.setFocusable(true);

                        LayoutInflater inflator = (LayoutInflater)KeyboardView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        FrameLayout container = (FrameLayout) inflator.inflate(R.layout.popup_layout, null);
                        popupButtons.clear();

                        for (int i = 0; i < numberOfSymbols; i++) {
                            ButtonExt buttonExt = new ButtonExt();
                            buttonExt.button = (Button)inflator.inflate(R.layout.popup_button, null);
                            int codeIndex = i;
                            // the extra symbol takes the first popup slot
                            if (keyOwner.extraSymbol != null) {
                                codeIndex = codeIndex - 1;
                            }

                            if (keyOwner.extraSymbol != null && i == 0) {
                                buttonExt.label = keyOwner.extraSymbol.toString();
                            }
                            else {
                                // With an extra symbol, slot i shows popup character i-1, so slot
                                // 1 shows the first popup character.
                                buttonExt.label = String.valueOf(keyOwner.popupSymbols.charAt(codeIndex));
                            }
                            buttonExt.button.setText(buttonExt.label);
                            popupButtons.add(buttonExt);

                            LayoutParams lp = new LayoutParams(keyOwner.key.width, keyOwner.key.height);
                            // Buttons sit side by side, one key width apart, inset by the padding
                            // offset.
                            lp.leftMargin = keyOwner.key.width * i + POPUP_OFFSET_X;
                            lp.topMargin = POPUP_OFFSET_Y;
                            buttonExt.button.setLayoutParams(lp);

                            container.addView(buttonExt.button, lp);
                        }

                        // The extra symbol starts selected, so a release before any move picks it.
                        if (keyOwner.extraSymbol != null) {
                            indexPopupButton  = 0;
                            popupButtons.get(indexPopupButton).button.setPressed(true);
                        }

                        popup.setContentView(container) ;
                        popup.setBackgroundDrawable(new BitmapDrawable()) ;
                        // Places the popup above the key: y is the key's top minus the popup
                        // height minus the offset.
                        popup.showAtLocation(KeyboardView.this, Gravity.NO_GRAVITY, coordinates[0] - POPUP_OFFSET_X, coordinates[1] - popup.getHeight() - POPUP_OFFSET_X  ) ;
                    }
                }
            }

            return true;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returns false in every case, so touches still reach the key views; this handler only
        // watches gestures while a popup is open.
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (popup != null) {
                // Hit-tests every popup button again against the raw screen point and presses only
                // the one under the finger; outside all of them the index stays -1.
                indexPopupButton = -1;

                for (int i = 0; i < popupButtons.size(); i++) {
                    ButtonExt buttonExt = popupButtons.get(i);
                    buttonExt.button.getLocationOnScreen(coordinates);

                    rect.set(coordinates[0], coordinates[1], coordinates[0] + buttonExt.button.getWidth(), coordinates[1] + buttonExt.button.getHeight());

                    boolean isContain = rect.contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY());
                    buttonExt.button.setPressed(isContain);
                    if (isContain) {
                        indexPopupButton = i;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
                CharSequence label = null;

                // On release the popup is closed and its state cleared, and a symbol is sent only
                // if a button was highlighted.
                if (popup != null) {
                    if (indexPopupButton == -1) {
                        label = null;
                    }
                    else {
                        label = popupButtons.get(indexPopupButton).label;
                    }
                    popup.dismiss();
                    popup = null;
                    popupButtons.clear();
                    indexPopupButton = -1;
                    if (label != null) {
                        callOnKeyboardActionListener(label, null);
                    }
                }
            break;
        }

        return false;
    }

    /**
     * Rebuilds all key views from the given keyboard. resizeKeys reads the container's current
     * width, so scaling reflects that container's laid-out size at the time of the call.
     */
    public void setKeyboard(Keyboard keyboard) {
        this.removeAllViews();
        keys.clear();
        buttons.clear();

        keys.addAll(keyboard.getKeys());
        // Color 0 is fully transparent.
        this.setBackgroundColor(0);
        resizeKeys();
    }

    class ButtonExt {
        Button button = null;
        CharSequence label = null;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void callOnKeyboardActionListener(CharSequence label, int[] codes) {
        if (onKeyboardActionListener != null) {
            onKeyboardActionListener.onText(label, codes);
        }
    }

    /**
     * Receives either a label with null codes, or an icon key's codes with a null label.
     */
    public interface OnKeyboardActionListener {
        void onText(CharSequence label, int[] codes);
    }

    /**
     * Per-key data: label is the text before a '|', extraSymbol is the text after it, and
     * popupSymbols holds the key's popup characters.
     */
    class KeyboardKeyExt {
        Keyboard.Key key = null;
        CharSequence label = null;
        KeyType keyType = KeyType.LABEL_KEY;
        CharSequence extraSymbol = null;
        CharSequence popupSymbols = null;
    }


    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public KeyboardView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Returns a new list of the key views; its order follows the HashMap, not the order of the
     * keys.
     */
    public List<View> getButtons() {

        if (buttons != null) {
        return new ArrayList(buttons.keySet());
        }

        return Collections.emptyList();
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.keyboard_view, this);
    }


    private void resizeKeys() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float ratio = 1.0f;
        float currentWidth = 0.0f;

        // Outside GameActivity the keys keep their XML size (ratio 1), and because currentWidth
        // stays 0 the right-edge stretch is skipped.
        if (this.getContext() instanceof GameActivity) {
            Activity gameActivity = (GameActivity) this.getContext();

            float originallyWidth = Helper.getScreenSizeWidthInPixels(gameActivity);
            FrameLayout fr = (FrameLayout) gameActivity.findViewById(R.id.constraintLayoutID);

            currentWidth = fr.getWidth();

            // Example: a screen 1080 wide and a container 540 wide give a ratio of 0.5, so a key
            // 100 wide at x 200 becomes 50 wide at x 100.
            ratio = currentWidth / originallyWidth;
        }

        for (Keyboard.Key key : keys) {
            FrameLayout button;

            if (key.label != null) {
                button = (FrameLayout) inflater.inflate(R.layout.label_button, null);
            }
            else {
                button = (FrameLayout) inflater.inflate(R.layout.icon_button, null);
            }

            KeyboardKeyExt keyExt = new KeyboardKeyExt();
            keyExt.key = key;
            if (key.label != null) {
                keyExt.popupSymbols = key.popupCharacters;
                keyExt.keyType = KeyType.LABEL_KEY;
                TextView tvAux = (TextView) button.findViewById(R.id.keyboardAuxiliaryTextViewID);
                TextView tvMain = (TextView) button.findViewById(R.id.keyboardMainTextViewID);

                keyExt.label = key.label;
                String stLabel = key.label.toString();
                // a label of the form "main|extra" carries an extra symbol for long press
                if (stLabel.contains("|")) {
                    // Example: "e|3" gives label "e" and extra symbol "3". "e|" splits to just
                    // ["e"] because split drops trailing empty strings, so the label keeps the
                    // bar.
                    String rawString[] = stLabel.split("\\|");

                    if (rawString.length > 1) {
                        String extraChars = rawString[1];
                        keyExt.label = rawString[0];
                        if (extraChars.length() > 0) {
                            keyExt.extraSymbol = extraChars;
                        }
                    }
                }

                if (keyExt.extraSymbol != null) {
                    tvAux.setText(keyExt.extraSymbol.toString());
                }

                tvMain.setText(keyExt.label);
            }
            else {
                ImageView imageButton = (ImageView) button.findViewById(R.id.keyboardIcon);
                keyExt.keyType = KeyType.ICON_KEY;
                imageButton.setImageDrawable(key.icon);
            }

            buttons.put(button, keyExt);
            button.setOnClickListener(onClickListener);
            button.setOnLongClickListener(onLongClickListener);

            LayoutParams params = new LayoutParams((int)Math.floor(key.width * ratio), (int)Math.floor(key.height * ratio));
            params.leftMargin = (int)Math.floor(key.x * ratio);
            params.topMargin = (int)Math.floor(key.y * ratio);

            // stretch the right-edge key to the container border
            if ((key.edgeFlags & Keyboard.EDGE_RIGHT) != 0 && currentWidth > 0) {
                // Widens the key so that its right edge meets currentWidth. For example, a left
                // margin of 500, a width of 50 and a container of 560 give a width of 60.
                params.width = params.width + (int) ((currentWidth - (params.leftMargin + params.width)));
            }

       addView(button, params);
        }
    }

    private KeyboardKeyExt findKeyByView(View viewButton, int[] coodinates) {
        FrameLayout button = (FrameLayout) viewButton;
        KeyboardKeyExt ret = buttons.get(button);

        // As a side effect, stores the view's screen position in the given array, which the
        // long-press popup uses to place itself.
        viewButton.getLocationOnScreen(coodinates);

        return ret;
    }
}
