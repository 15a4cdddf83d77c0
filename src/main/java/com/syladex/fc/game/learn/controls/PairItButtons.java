/*
 * Manages a fixed group of toggle buttons found by resource id, and reports each check or uncheck
 * as the word bound to that button. activate looks the views up in the activity, applies the field
 * visualization and font size, and attaches the checked-change listener. update binds each list
 * entry to the button at the same index through btn_word, hides surplus buttons and then
 * re-attaches the listener. The updating flag makes onWordCheckedChanged ignore callbacks fired
 * while update runs or while it unchecks other buttons itself. activate must run before update,
 * and deactivate drops all buttons and bindings.
 */
package com.syladex.fc.game.learn.controls;

import U2.b_2;
import app.util2.Logger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.controls.auxiliary.ButtonDrawingState;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.controls.listeners.ToggleButtonListener;
import com.syladex.fc.game.learn.controls.togglebutton.ChangeTextSizeToggleButton;
import com.syladex.fc.game.learn.controls.togglebutton.ToggleCustomButton;
import com.syladex.fc.game.learn.view.GameView;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PairItButtons {

    /**
     * Set by activate; while it is null, getFieldVisualization falls back to TEXT_IMAGE.
     */
    private GameView                                mParentView = null;
    private final List<ChangeTextSizeToggleButton>  btns        = new ArrayList<>();
    /**
     * Word-to-button bindings, rebuilt by update and emptied by clear, so lookups by word or by
     * button find nothing until update has run. If two entries carry equal words, the later put
     * replaces the earlier button, and getWord4Button then returns null for the earlier one.
     */
    private final Map<IWord, ChangeTextSizeToggleButton> btn_word = new HashMap<>();
    /**
     * A set, so adding the same listener twice registers it once; add and remove lock on the set
     * itself.
     */
    private final Set<ToggleButtonListener<IWord>>  listeners   = new HashSet<>();
    private final List<Integer>                     button_resources= new ArrayList<>();
    /**
     * Re-entrancy guard: while true, onWordCheckedChanged returns without acting.
     */
    private volatile boolean updating     = false;

    /**
     * The order of the ids fixes the button order, and so which value update puts on which button.
     */
    public PairItButtons(List<Integer> btn_resources) {
        button_resources.addAll(btn_resources);
    }

    /**
     * Leaves the group with no buttons and no word bindings; activate must run again before any
     * button responds.
     */
    private void clear() {
        for (ChangeTextSizeToggleButton btn : btns) {
            btn.clear();
        }
        btns.clear();
        btn_word.clear();
        resetButtonsListener();
    }

    /**
     * Reverse lookup by linear scan of the map. It returns null for a button with no bound word,
     * such as one hidden by update because the value list was shorter.
     */
    private IWord getWord4Button(ChangeTextSizeToggleButton btn) {
        for (Map.Entry<IWord, ChangeTextSizeToggleButton> entry : btn_word.entrySet()) {
            if (entry.getValue().equals(btn)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void resetButtonsListener() {
        for(ChangeTextSizeToggleButton btn :btns) {
            if (null != btn) {
                btn.setOnCheckedChangeListener(null);
            }
        }
    }

    /**
     * The values are applied on the button's UI queue through post, so they show after this
     * returns. The gender is joined to the word by LanguageHelper.addGenderToWord unless b_2.a.g0
     * returns true for it.
     */
    private void setButtonValues(ChangeTextSizeToggleButton btn, AnimationObject.Values values, boolean needToVisible) {
        btn.post (new Runnable() {
            @Override
            public void run() {
                Bitmap image = values.getImage();
                CharSequence word = values.getText(AnimationObject.Field.WORD);
                CharSequence gender = values.getText(AnimationObject.Field.GENDER);
                if (!b_2.a.g0(gender)) word = LanguageHelper.addGenderToWord(word, gender);
                btn.setText(word);
                btn.setImage(image);
                if (needToVisible) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setEnabled(true);
                }
            }
        }
        );
    }

    private void setButtonsListener() {
        for(ChangeTextSizeToggleButton btn :btns) {
            if (null != btn) {
                btn.setOnCheckedChangeListener(this::onWordCheckedChanged);
            }
        }
    }

    /**
     * Replaces any earlier set of buttons: clear runs first, then each id is looked up in resource
     * order. An exception, for example from an id whose view is missing or of another type, is
     * logged and leaves the group only partly set up.
     */
    public void activate(Activity parentActivity, GameView parentView) {
        mParentView = parentView;
        try {
            clear();
            // The font size modifier is read once per activation and applied to every button.
            int textSizeChange = PreferenceParams.getInstance().getFontSizeModifier();
            for (Integer button_id : button_resources) {
                ChangeTextSizeToggleButton newButton = parentActivity.findViewById(button_id);
                btns.add(newButton);
            }
            setButtonsListener();
            for (ChangeTextSizeToggleButton btn : btns) {
                btn.setEnabled(true);
                btn.setVisibility(View.VISIBLE);
                btn.setFieldVisualizationType(getFieldVisualization());
                btn.changeFontSize(textSizeChange);
            }
        } catch (Exception e) {
            Logger2.error("error setActivity ", e);
        }
    }

    public void addCheckedListener(ToggleButtonListener<IWord> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void deactivate() {
        clear();
    }

    /**
     * Only buttons bound to a word are affected, so buttons hidden by update keep their clickable
     * state.
     */
    public void disableButtons() {
        for (Map.Entry<IWord, ChangeTextSizeToggleButton> entry : btn_word.entrySet()) {
            entry.getValue().disableButton();
        }
    }

    public void enableButtons() {
        for (Map.Entry<IWord, ChangeTextSizeToggleButton> entry : btn_word.entrySet()) {
            entry.getValue().enableButton();
        }
    }

    /**
     * Counts the configured ids, not the buttons found or the words bound.
     */
    public int getButtonCount() { return button_resources.size(); }

    /**
     * Read-only view backed by btns, so it reflects later activate or clear calls.
     */
    public List<ChangeTextSizeToggleButton> getButtons() {
        return Collections.unmodifiableList(btns);
    }

    /**
     * HashMap order is unspecified, so if several bound buttons are checked and enabled, which
     * word is returned is not fixed; null when none qualify.
     */
    public IWord getChecked() {
        for (Map.Entry<IWord, ChangeTextSizeToggleButton> entry : btn_word.entrySet()) {
            if (entry.getValue().isChecked() && entry.getValue().isEnabled()) {
            return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Uses the parent's PAIR_IT entry when present, otherwise TEXT_IMAGE.
     */
    protected FieldVisualizationType getFieldVisualization()
    {
        FieldVisualizationType fvt = FieldVisualizationType.TEXT_IMAGE;
        if (mParentView != null) {
            Map<GameType, FieldVisualizationType> m = mParentView.getFieldVisualization();
            if(m.containsKey(GameType.PAIR_IT)) {
                fvt = m.get(GameType.PAIR_IT);
            }
        }
        return fvt;
    }

    public void invalidate()
    {
        for(ChangeTextSizeToggleButton btn : btns) {
            btn.setFieldVisualizationType(getFieldVisualization());
            btn.reArrange();
        }
    }

    /**
     * Checking a bound button unchecks every other button and then calls onChecked on each
     * listener; unchecking calls onUnChecked. updating is set first, so if setChecked(false) on
     * the other buttons calls back into this method, those calls return at once and send no
     * onUnChecked for them. The finally block clears the flag even when a listener throws.
     */
    protected void onWordCheckedChanged(ToggleCustomButton btn, boolean checked) {
        if (updating) return;
        try {
            updating = true;
            final IWord word = getWord4Button((ChangeTextSizeToggleButton) btn);
            if (word != null) {
                if (checked) {
                    for (ChangeTextSizeToggleButton anotherBtn : btns) {
                        if (!anotherBtn.equals(btn)) {
                            anotherBtn.setChecked(false);
                        }
                    }
                    for (ToggleButtonListener<IWord> listener : listeners) {
                        listener.onChecked(word);
                    }
                } else {
                    for (ToggleButtonListener<IWord> listener : listeners) {
                        listener.onUnChecked(word);
                    }
                }
            }
        }
        finally
        {
            updating = false;
        }
    }

    /**
     * Only buttons that are both checked and enabled are marked RIGHT_PRESSED.
     */
    public void puntInRightState() {
        for(ChangeTextSizeToggleButton btn : btns) {
            if (btn.isChecked() && btn.isEnabled()) {
                btn.changeState(ButtonDrawingState.RIGHT_PRESSED);
            }
        }
    }

    public void putInWrongState() {
        for(ChangeTextSizeToggleButton btn : btns) {
            if (btn.isChecked() && btn.isEnabled()) {
                btn.changeState(ButtonDrawingState.WRONG_PRESSED);
            }
        }
    }

    public void removeCheckedListener(ToggleButtonListener<IWord> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Does nothing when the word is not bound to any button.
     */
    public void setInvisible(IWord word) {
        ChangeTextSizeToggleButton btn = btn_word.get(word);
        if (null != btn) {
            GameView.setVisibilityView(btn, View.INVISIBLE);
        }
    }

    /**
     * Disabled buttons stay checked. updating is not set here, so each uncheck goes through the
     * checked-change listener as usual.
     */
    public void uncheck() {
        for(ChangeTextSizeToggleButton btn : btns) {
            if (btn.isChecked() && btn.isEnabled()) {
                btn.setChecked(false);
            }
        }
    }

    /**
     * Value i goes to button i. With 4 buttons and 3 values, buttons 0 to 2 get values and are
     * unchecked, and button 3 is hidden; values beyond the button count are ignored. The listener
     * is detached during the loop, so setChecked(false) triggers no callback, and the map is
     * cleared first, so only the new bindings remain.
     */
    public void update(List<AnimationObject.Values> newValues) {
        btn_word.clear();
        try {
            updating = true;
            resetButtonsListener();
            for (int i = 0; i < btns.size(); i++) {
                ChangeTextSizeToggleButton btn = btns.get(i);
                if (null != btn) {
                    if (i < newValues.size()) {
                        AnimationObject.Values values = newValues.get(i);
                        // Text and image arrive later through post, but the uncheck and the map
                        // binding below take effect at once.
                        setButtonValues(btn, values, true);
                        btn.setChecked(false);
                        // The map key is the IWORD object taken from the values, cast to IWord.
                        btn_word.put((IWord) values.getObject(AnimationObject.Field.IWORD), btn);
                    } else {
                        GameView.setVisibilityView(btn, View.INVISIBLE);
                    }
                }
            }
            setButtonsListener();
        }
        finally
        {
            updating = false;
        }
    }
}
