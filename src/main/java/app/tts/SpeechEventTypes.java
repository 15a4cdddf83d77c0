package app.tts;

import kotlin.enums.EnumEntriesKt;

import com.syladex.core.languages.LanguageType;

import kotlin.enums.EnumEntries;

public abstract class SpeechEventTypes {

	/**
	 * Built once at class load from LanguageType.values().
	 */
	public static final EnumEntries<LanguageType> values = EnumEntriesKt.enumEntries(LanguageType.values());
}
