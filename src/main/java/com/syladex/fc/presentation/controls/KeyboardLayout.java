/*
 * Maps languages to android Keyboard objects built from layout resource ids, and tracks a current
 * and a second keyboard to switch between. add builds each layout id's Keyboard only once and lets
 * several languages share it. set picks the pair for the question and answer languages,
 * getNextLayout swaps them, and getCurrentLanguage maps the current keyboard back to a language.
 */
package com.syladex.fc.presentation.controls;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import com.syladex.core.languages.LanguageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class KeyboardLayout {
	
	/**
	 * Language to keyboard; languages that share a layout id point at the same Keyboard instance.
	 */
	private HashMap<LanguageType, Keyboard> langToKeyboards = new HashMap<LanguageType, Keyboard>();
	private HashMap<Keyboard, ArrayList<LanguageType>> keyboards = new HashMap<Keyboard, ArrayList<LanguageType>>();
	private HashMap<Integer, Keyboard> idToKeyboards = new HashMap<Integer, Keyboard>();
	/**
	 * Holds only the weight given when a layout is first added; an equal weight later replaces the
	 * earlier entry.
	 */
	private TreeMap<Integer, Keyboard> weightToKeyboards = new TreeMap<Integer, Keyboard>();
	private Keyboard currentKeyboard = null;
	private Keyboard secondKeyboard = null;
	private Context context;

	
	
	public KeyboardLayout(Context context) {
		this.context = context;
	}



	public void add(LanguageType language, int layout, int weight) {
		Keyboard keyboard = null;
		if (!idToKeyboards.containsKey(layout)) {
			keyboard = new Keyboard(context, layout);
			idToKeyboards.put(layout, keyboard);
			keyboards.put(keyboard, new ArrayList<LanguageType>());
			langToKeyboards.put(language, keyboard);
			weightToKeyboards.put(weight, keyboard);
		} else {
			keyboard = idToKeyboards.get(layout);
		}
		keyboards.get(keyboard).add(language);
		langToKeyboards.put(language, keyboard);
	}
	
	
	/**
	 * Leaves currentKeyboard and secondKeyboard as they were.
	 */
	public void clear() {
		keyboards.clear();
		idToKeyboards.clear();
		langToKeyboards.clear();
		weightToKeyboards.clear();
	}
	
	public Keyboard getCurrentKeyboard() {
		return this.currentKeyboard;
	}
	
	/**
	 * Matches by identity; when several languages share the current keyboard, HashMap iteration
	 * order decides which one is returned.
	 */
	public LanguageType getCurrentLanguage() {
		for (Map.Entry<LanguageType, Keyboard> entry : langToKeyboards.entrySet()) {
			if (entry.getValue() == currentKeyboard) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	/**
	 * Swaps only once a current keyboard is set, so each call alternates between the two keyboards
	 * chosen by set.
	 */
	public Keyboard getNextLayout() {
		if (currentKeyboard != null) {
			Keyboard temp = currentKeyboard;
			currentKeyboard = secondKeyboard;
			secondKeyboard = temp;
		}
		return currentKeyboard;
	}
	
	public void set(final LanguageType question, final LanguageType answer) {
		currentKeyboard = langToKeyboards.get(question);
		secondKeyboard = langToKeyboards.get(answer);
	}

}
