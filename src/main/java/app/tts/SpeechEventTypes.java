package app.tts;

import utils.CoroutineUtils;

import app.grammar.Language3;

import enums.EnumEntryList;

public abstract class SpeechEventTypes {

	/**
	 * Built once at class load from Language3.values().
	 */
	public static final EnumEntryList values = CoroutineUtils.entriesOf(Language3.values());
}
