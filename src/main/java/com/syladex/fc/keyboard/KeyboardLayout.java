/*
 * Loads Android Keyboard objects from XML resource ids, reusing one Keyboard per id, and maps each
 * language key to its keyboard and each keyboard to the languages that share it. set picks a
 * current and a second keyboard by language, getNextLayout swaps them, and getCurrentLanguage
 * looks up the language that maps to the current one.
 */
package com.syladex.fc.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import z2.e_2;

//region custom Keyboard Layout
public class KeyboardLayout {
    /**
     * Several languages map to the same Keyboard when they are added with the same resId.
     */
    private HashMap<e_2, Keyboard> langToKeyboards = new HashMap<e_2, Keyboard>();
    private HashMap<Keyboard, ArrayList<e_2>> keyboards = new HashMap<Keyboard, ArrayList<e_2>>();
    /**
     * Ensures each resource id is turned into a Keyboard only once.
     */
    private HashMap<Integer, Keyboard> idToKeyboards = new HashMap<Integer, Keyboard>();
    /**
     * Keyed by weight, so a later keyboard added with an equal weight replaces the earlier entry.
     */
    private TreeMap<Integer, Keyboard> weightToKeyboards = null;
    private Context context = null;

    private Keyboard currentKeyboard = null;
    private Keyboard secondKeyboard = null;

    public KeyboardLayout(Context context) {
        this.context = context;
        weightToKeyboards = new TreeMap<Integer, Keyboard>();
    }

    public void add(e_2 language, int resId, int weight) {
        Keyboard keyboard = null;
        // Only the first add for a resId builds a Keyboard; e.g. add(a, R, 1) then add(b, R, 5)
        // yields one Keyboard with languages [a, b], and weight 5 is not recorded.
        if (!idToKeyboards.containsKey(resId)) {
            keyboard = new Keyboard(context, resId);
            idToKeyboards.put(resId, keyboard);
            keyboards.put(keyboard, new ArrayList<e_2>());

            langToKeyboards.put(language, keyboard);

            weightToKeyboards.put(weight, keyboard);
        } else {
            keyboard = idToKeyboards.get(resId);
        }

        keyboards.get(keyboard).add(language);
        langToKeyboards.put(language, keyboard);
    }

    /**
     * The current and second keyboards are left as they were and still point at the old objects.
     */
    public void clear() {
        keyboards.clear();
        langToKeyboards.clear();
        weightToKeyboards.clear();
        idToKeyboards.clear();
    }

    public Keyboard getCurrentKeyboard() {
        return this.currentKeyboard;
    }

    /**
     * Linear scan; when several languages share the current keyboard, whichever the HashMap yields
     * first is returned, and null when nothing matches.
     */
    public e_2 getCurrentLanguage() {
        e_2 result = null;
        for (Map.Entry<e_2, Keyboard> entry : langToKeyboards.entrySet()) {
            if (entry.getValue() == this.currentKeyboard) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    /**
     * If the second keyboard is null, the first call makes current null and later calls return
     * null until set is called again.
     */
    public Keyboard getNextLayout() {
        if (this.currentKeyboard != null) {
            Keyboard buf = this.currentKeyboard;
            this.currentKeyboard = this.secondKeyboard;
            this.secondKeyboard = buf;
        }
        return this.currentKeyboard;
    }

    /**
     * Languages that were never added yield null here.
     */
    public void set(e_2 first, e_2 second) {
        this.currentKeyboard = langToKeyboards.get(first);
        this.secondKeyboard = langToKeyboards.get(second);
    }
}
//endregion
