package tts;

import com.syladex.core.languages.LanguageType;
import tts.data.TtsExtraSettings2;
import tts.data.TtsPronunciationRules;
import tts.data.TtsSoundSettingsItem;

/**
 * The stored speech settings: the engine package, the voice per language and mode, repeats and
 * the pronunciation rules.
 */
public interface TtsSettings {
    TtsPronunciationRules getPronunciationRules();

    String getTtsPackageCode();

    void setTtsPackageCode(String packageCode);

    TtsSoundSettingsItem getTtsSettings(LanguageType language, TtsSettingsMode mode);

    TtsExtraSettings2 getTtsExtraSettings(LanguageType language, TtsSettingsMode mode, boolean isPremium);
}
