/*
 * Drives the toggle buttons of the pair-it game. activate looks the buttons up by the ids given to
 * the constructor, update fills them with word values and maps each word to its button, and
 * deactivate releases them. Checking a button unchecks the others and tells every registered
 * ToggleButtonListener the button's word, and unchecking notifies them too. The updating flag
 * suppresses these notifications while this class itself changes checked states. The other methods
 * act across all buttons, for example finding the checked word or marking it right or wrong.
 */
package com.syladex.fc.presentation.features.games.learn.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject.Field;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject.Values;
import com.syladex.fc.presentation.features.games.learn.controls.auxiliary.ButtonDrawingState;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.controls.listeners.ToggleButtonListener;
import com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ToggleCustomButton;
import com.syladex.fc.presentation.features.games.learn.view.GameView;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class PairItButtons {

    private final List<com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton> btns = new ArrayList<>();
    /**
     * This map is rebuilt on each update and holds only buttons that received a value, so the
     * methods that iterate it skip hidden buttons.
     */
    private final Map<IWord, com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton> btn_word = new HashMap<>();
    private GameView mParentView;
    /**
     * Because this is a set, adding the same listener twice registers it only once.
     */
    private final Set<ToggleButtonListener<IWord>> listeners = new HashSet<>();
    /**
     * These are layout ids in order: the button found for id i is filled from index i of the list
     * passed to update.
     */
    private final List<Integer> button_resources = new ArrayList<>();
    /**
     * This is set while update runs or while a check change is being dispatched, so the nested
     * setChecked calls do not re-enter onWordCheckedChanged.
     */
    private volatile boolean updating = false;

    public PairItButtons(List<Integer> btn_ids) {
        button_resources.addAll(btn_ids);
    }

    /**
     * Clears each button's contents, then forgets both the buttons and the word map.
     */
    private void clear() {
        for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns)
            btn.clear();
        btns.clear();
        btn_word.clear();
        resetButtonsListener();
    }

    /**
     * Reaches the LanguageHelper through the application context of the parent view's activity, so
     * activate must have set mParentView first.
     */
    private LanguageHelper getLanguageHelper() {
        return ((MainApplication)mParentView.getParentActivity().getApplicationContext()).getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }

    /**
     * Does a reverse lookup by linear scan of btn_word. It returns null for a button that received
     * no value in the last update.
     */
    private IWord getWord4Button(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn) {
        for(Map.Entry<IWord,com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton> pair : btn_word.entrySet()) {
            if (pair.getValue().equals(btn)) return pair.getKey();
        }
        return null;
    }

    private void resetButtonsListener() {
        for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
            if (btn!=null) {
                btn.setOnCheckedChangeListener(null);
            }
        }
    }

    /**
     * The UI changes are posted to the button's message queue, so they apply later than the
     * calling code. A non-blank gender is merged into the word by LanguageHelper before display,
     * and need_visualize also shows and enables the button.
     */
    private void setButtonValues(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn, Values params, boolean need_visualize) {
        btn.post(() -> {
            Bitmap img = params.getImage();
            CharSequence value = params.getText(Field.WORD);
            CharSequence gender = params.getText(Field.GENDER);
            if (!AppUtilsKt.isBlankOrNull(gender)) {
                value = getLanguageHelper().addGenderToWord(value, gender);
            }
            btn.setText(value);
            btn.setImage(img);
            if (need_visualize) {
                btn.setVisibility(View.VISIBLE);
                btn.setEnabled(true);
            }
        });
    }

    private void setButtonsListener() {
        for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
            if (btn!=null) {
                btn.setOnCheckedChangeListener(this::onWordCheckedChanged);
            }
        }
    }

    /**
     * Must run before update. It clears prior state, finds each button by id in the activity,
     * wires the check listener, then applies visibility, field visualization and the font size
     * modifier. Any exception is logged, leaving whatever buttons were collected up to that point.
     */
    public void activate(Activity activity, GameView parentView) {
        mParentView = parentView;
        try {
            clear();
            // The modifier is read once here and applied to every button below.
            int font_modifier = ((MainApplication)activity.getApplication()).getProvider().getInfrastructure().getPreferences().getPreferences().getFontSizeModifier();
            for(int id : button_resources) {
                com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn = ((com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton)activity.findViewById(id));
                btns.add(btn);
            }

            setButtonsListener();

            for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
                btn.setEnabled(true);
                btn.setVisibility(View.VISIBLE);
                btn.setFieldVisualizationType(getFieldVisualization());
                btn.changeFontSize(font_modifier);
            }
        }
        catch(Exception e) {
            Logger.error("error setActivity ", e);
        }
    }

    public void addCheckedListener(ToggleButtonListener<IWord> list) {
        synchronized (listeners) {
            listeners.add(list);
        }
    }

    public void deactivate() {
        clear();
    }

    /**
     * Acts only on buttons present in btn_word, that is, those given a word in the last update.
     */
    public void disableButtons() {
        for(Map.Entry<IWord,com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton> item : btn_word.entrySet()) {
            item.getValue().disableButton();
        }
    }

    public void enableButtons() {
        for(Map.Entry<IWord,com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton> item : btn_word.entrySet()) {
            item.getValue().enableButton();
        }
    }

    /**
     * Counts configured ids rather than found buttons, so the value is the same before activate.
     */
    public int getButtonCount() {
        return button_resources.size();
    }

    /**
     * This is a read-only view, so it reflects later changes to btns.
     */
    public List<com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton> getButtons() {
        return Collections.unmodifiableList(btns);
    }

    /**
     * Returns the word of the first button that is both checked and enabled, or null if none is.
     * If several qualify, HashMap iteration order decides.
     */
    public IWord getChecked() {
        for(Map.Entry<IWord,com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton> item : btn_word.entrySet()) {
            if (item.getValue().isChecked() && (item.getValue().isEnabled()))
                return item.getKey();
        }
        return null;
    }

    /**
     * Falls back to TEXT_IMAGE when there is no parent view or the parent view has no entry for
     * PAIR_IT.
     */
    public FieldVisualizationType getFieldVisualization() {
        FieldVisualizationType result = FieldVisualizationType.TEXT_IMAGE;
        if (mParentView!=null) {
            if (mParentView.getFieldVisualization().containsKey(GameType.PAIR_IT)) {
                result = mParentView.getFieldVisualization().get(GameType.PAIR_IT);
            }
        }
        return result;
    }

    /**
     * Reapplies the current visualization to every button and asks each one to rearrange.
     */
    public void invalidate() {
        for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
            btn.setFieldVisualizationType(getFieldVisualization());
            btn.reArrange();
        }
    }

    /**
     * The early return stops re-entry. When B is checked while A is checked, A.setChecked(false)
     * below fires this method again with updating true, so it is ignored and listeners receive
     * only onChecked for B's word, with no onUnChecked for A's.
     */
    public void onWordCheckedChanged(ToggleCustomButton buttonView, boolean isChecked) {
        if (updating) return;
        try {
            updating = true;
            IWord word = getWord4Button((com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton)buttonView);
            // A button with no word mapping produces no notification.
            if (word!=null) {
                if (isChecked) {
                    for (com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
                        if (!btn.equals(buttonView)) {
                            btn.setChecked(false);
                        }
                    }
                    for (ToggleButtonListener<IWord> list : listeners) {
                        list.onChecked(word);
                    }
                } else {
                    for (ToggleButtonListener<IWord> list : listeners) {
                        list.onUnChecked(word);
                    }
                }
            }
        }
        finally {
            // The flag is reset in finally so that an exception from a listener does not block
            // later notifications.
            updating = false;
        }

    }

    /**
     * Only a button that is checked and enabled is recolored, the same rule putInWrongState uses.
     */
    public void puntInRightState() {
        for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
            if (btn.isChecked() && (btn.isEnabled()))
                btn.changeState(ButtonDrawingState.RIGHT_PRESSED);
        }
    }

    public void putInWrongState() {
        for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
            if (btn.isChecked() && (btn.isEnabled()))
                btn.changeState(ButtonDrawingState.WRONG_PRESSED);
        }
    }

    public void removeCheckedListener(ToggleButtonListener<IWord> list) {
        synchronized (listeners) {
            listeners.remove(list);
        }
    }

    /**
     * Does nothing for a word that was not mapped in the last update.
     */
    public void setInvisible(IWord word) {
        com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn = btn_word.get(word);
        if (btn!=null) {
            GameView.setVisibilityView(btn, View.INVISIBLE);
        }
    }

    /**
     * Each setChecked(false) here reaches onWordCheckedChanged, so listeners receive onUnChecked
     * for the unchecked word.
     */
    public void uncheck() {
        for(com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn : btns) {
            if (btn.isChecked() && (btn.isEnabled()))
                btn.setChecked(false);
        }
    }

    /**
     * Fills button i from values_list[i] and hides every button past the list's end; for example,
     * 6 buttons and 4 values hides the last two. Listeners are detached and updating is set so
     * that the setChecked(false) calls here notify no one.
     */
    public void update(List<Values> values_list) {
        btn_word.clear();
        try {
            updating = true;
            resetButtonsListener();
            for (int i = 0; i < btns.size(); i++) {
                com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton btn = btns.get(i);
                if (btn != null) {
                    if (i < values_list.size()) {
                        Values params = values_list.get(i);
                        setButtonValues(btn, params, true);
                        btn.setChecked(false);
                        // If two values carry equal words, the later button replaces the earlier
                        // one in the map.
                        btn_word.put((IWord) params.getObject(Field.IWORD), btn);
                    } else {
                        GameView.setVisibilityView(btn, View.INVISIBLE);
                    }
                }
            }
            // Listeners are reattached only after every button has been reset.
            setButtonsListener();
        }
        finally {
            updating = false;
        }

    }
}
