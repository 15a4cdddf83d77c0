package com.syladex.fc.tts

import R2.PronunciationRules
import R2.TtsExtraParams
import R2.TtsSettings

import tts.TtsSettingsMode

import T2.TtsSettingsProvider

import com.syladex.fc.billing.BillingService
import com.syladex.fc.preferences.TtsPreferences

import z2.Language

import kotlin.math.min

/**
 * Reads TTS settings from preferences; both getters return null unless an engine package code is
 * stored and settings exist for the language and mode.
 */
class AndroidTtsSettingProvider(
    private val _ttsPreferences: TtsPreferences,
    private val _billingService: BillingService
) : TtsSettingsProvider {

    override fun getPronunciationRules(): PronunciationRules {
        return _ttsPreferences.getPronunciationRules();
    }

    override fun getTtsExtraSettings(language: Language, mode: TtsSettingsMode): TtsExtraParams? {
        val settings = _ttsPreferences.getTtsExtraSettings(language, mode);
        // Extra settings without a chosen engine package are treated as not configured.
        if (_ttsPreferences.getTtsPackageCode() != null && settings != null) {
            var times = settings.params.getSayWordTimes().getTimes();
            var sampleTimes = settings.params.getSaySampleTimes().getTimes();
            var pause = settings.params.getPauseBetweenRepeats().getPause();

            // free version limits repetitions and pause length
            if (!_billingService.isPremium()) {
                // Free tier: a word is said at most once, e.g. 3 becomes 1.
                times = min(times, 1);
                sampleTimes =
                    min(sampleTimes, 0);
                // e.g. a stored pause of 2.0 becomes 0.5.
                pause = min(pause, 0.5f);
            }

            return TtsExtraParams(times, sampleTimes, pause);
        } else {
            // not configured
            return null;
        }
    }

    override fun getTtsPackageCode(): String? {
        return _ttsPreferences.getTtsPackageCode();
    }

    override fun getTtsSettings(language: Language, mode: TtsSettingsMode): TtsSettings? {
        val settings = _ttsPreferences.getTtsEssentialSettings(language, mode);
        if (_ttsPreferences.getTtsPackageCode() != null && settings != null) {
            val result = TtsSettings();
            // The package comes from the global preference; settings.packageCode is not read here.
            result.packageCode = _ttsPreferences.getTtsPackageCode()!!;
            result.voiceKey = settings.voiceKey;
            result.speechRate = settings.speechRate;
            return result;
        } else {
            // not configured
            return null;
        }
    }

    fun setPronunciationRules(rules: PronunciationRules) {
        _ttsPreferences.setPronunciationRules(rules);
    }

    override fun setTtsPackageCode(packageCode: String?) {
        _ttsPreferences.setTtsPackageCode(packageCode);
    }
}
