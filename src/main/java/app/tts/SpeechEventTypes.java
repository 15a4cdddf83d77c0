package app.tts;

import utils.CoroutineUtils;

import com.syladex.core.languages.LanguageType;

import enums.EnumEntryList;

public abstract class SpeechEventTypes {

	/**
	 * Built once at class load from Language3.values().
	 */
	public static final EnumEntryList values = CoroutineUtils.entriesOf(LanguageType.values());
}
