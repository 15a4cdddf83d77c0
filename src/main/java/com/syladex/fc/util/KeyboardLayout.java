/*
 * Builds Keyboard objects from XML resource ids and tracks one of them as the current keyboard.
 * Each id is built once and shared by every language added with it. set chooses the current
 * keyboard by language. getNextLayout moves to the keyboard with the next higher weight and wraps
 * around to the lowest.
 */
package com.syladex.fc.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILanguage.LANG_ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps keyboard layouts per language and cycles through them by weight.
 *
 */
public class KeyboardLayout {
    private HashMap<LANG_ID, Keyboard> langToKeyboards = new HashMap<ILanguage.LANG_ID, Keyboard>();
    private HashMap<Keyboard, ArrayList<LANG_ID>> keyboards = new HashMap<Keyboard, ArrayList<LANG_ID>>();
    private HashMap<Integer, Keyboard> idToKeyboards = new HashMap<Integer, Keyboard>();
    /**
     * Weight order drives getNextLayout; if two keyboards share a weight, only the later one is
     * kept here.
     */
    private TreeMap<Integer, Keyboard> weightToKeyboards = new TreeMap<Integer, Keyboard>();
    
    private Keyboard currentKeyboard = null;
    private Context context = null;
    
    public KeyboardLayout(Context context) {
        this.context = context;
    }
    
    public void add(LANG_ID language, int xmlID, int keyboardWeight) {
        Keyboard keyboard = null;
        
        // A repeated xmlID reuses the keyboard built earlier, and its keyboardWeight argument is
        // then ignored.
        if (!idToKeyboards.containsKey(xmlID)) {
            keyboard = new Keyboard(context, xmlID);
            idToKeyboards.put(xmlID, keyboard);
            keyboards.put(keyboard, new ArrayList<LANG_ID>());
            langToKeyboards.put(language, keyboard);
            weightToKeyboards.put(keyboardWeight, keyboard);
        }
        else {
            keyboard = idToKeyboards.get(xmlID);
        }

        keyboards.get(keyboard).add(language);
        langToKeyboards.put(language, keyboard);
    }
    
    /**
     * Set current language
     */
    public void set(LANG_ID language) {
        // An unknown language leaves currentKeyboard null, and getNextLayout then returns null as
        // well.
        currentKeyboard = langToKeyboards.get(language);
    }
    
    public Keyboard getCurrentKeyboard() {
        return currentKeyboard;
    }
    
    /**
     * Get next keyboard layout
     */
    public Keyboard getNextLayout() {
        if (currentKeyboard != null) {
            for(Map.Entry<Integer, Keyboard> e : weightToKeyboards.entrySet()) {
                if (e.getValue() == currentKeyboard) {
                    // Finds the smallest weight above the current one. With weights 10, 20 and 30
                    // and a current weight of 30 it is null, so the layout wraps to 10.
                    Integer newWeight = weightToKeyboards.ceilingKey(e.getKey() + 1);
                    
                    if (newWeight == null) {
                        newWeight = weightToKeyboards.firstKey();
                    }
                    
                    currentKeyboard = weightToKeyboards.get(newWeight);
                    break;
                }
            }
        }
        
        return currentKeyboard;
    }

}
