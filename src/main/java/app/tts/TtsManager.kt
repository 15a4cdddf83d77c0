/*
 * Wraps one Speaker bound to a chosen text-to-speech engine and picks a voice per language and
 * settings mode from stored settings. Callers use speak, speakWord or speakWordWithSample. These
 * clear speechQueue, switch the voice only when the language, mode, rate or voice key differ, then
 * call speakText, which strips bracketed parts and speaks with QUEUE_FLUSH. Extra repeats wait in
 * speechQueue until SpeakerProgressListener polls them on each finished utterance. When there is
 * no usable speaker, calls fall back to initSpeakerAsync, which resolves the engine package on
 * scope and builds a new Speaker. Listeners in the registry are told of errors, language changes
 * and speaker shutdowns.
 */
package app.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import app.util2.Logger
import app.util2.isEmptyString
import app.util2.isNotEmptyString
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.base.sqlite.impl.Record
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.regex.Pattern
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.syladex.core.languages.LanguageType
import observers.ListenerRegistry
import tts.data.TtsEngineInfo
import tts.data.TtsVoice
import app.tts.listener.TtsManagerListener
import tts.TtsSettings as TtsSettingsProvider
import pronunciation.BracketRule
import tts.TtsSettingsMode

class TtsManager(
    applicationContext: Context,
    ttsSettings: TtsSettingsProvider,
    generalCoroutineScope: CoroutineScope
) {
    private val ttsSoundSettings = ttsSettings
    /**
     * The language of the voice last set by checkAndUpdateVoice. Null after a new speaker or a
     * failed update, which forces the next speak call to select a voice again.
     */
    var currentLanguage: LanguageType? = null
    private var speaker: Speaker? = null
    private val applicationContext = applicationContext.applicationContext
    val scope = generalCoroutineScope
    /**
     * Built on first access, so the package manager is not touched until an engine is needed.
     */
    val engineFinder by lazy {
        TtsEngineFinder(
            applicationContext.packageManager,
            ttsSoundSettings
        )
    }
    val listeners = ListenerRegistry(1)
    private var currentMode: TtsSettingsMode = TtsSettingsMode.GENERAL
    /**
     * Texts to play after the current utterance. The speak methods clear it, and
     * SpeakerProgressListener.onDone consumes it on another thread, hence the concurrent queue.
     */
    val speechQueue = ConcurrentLinkedQueue<String>()

    /**
     * Queries the package manager again on every read.
     */
    val availableEngines: ArrayList<TtsEngineInfo>
        get() = engineFinder.getTtsEngines()

    /**
     * Null until the speaker reports ready, so canSpeak fails before then.
     */
    val currentSettings: TtsVoiceSelector?
        get() = if (speaker?.isReady == true) {
            speaker?.voiceSelector?.value
        } else {
            null
        }

    /**
     * Holds the last known speaker speed; speakWordWithSample keeps it when there is no speaker.
     */
    private var speechRate: Float = 0.5f

    /**
     * Handed to each Speaker. owner lets SpeakerProgressListener reach this manager, and a null
     * voice in notifyVoiceChanged clears currentLanguage.
     */
    private val errorHandler = object : ErrorHandler {
        override val owner: TtsManager = this@TtsManager

        override fun notifySpeakError(code: Int, utteranceId: String?) {
            for (ref in listeners.items) {
                val listener = ref.listener as TtsManagerListener
                listener.onSpeakError(this@TtsManager, utteranceId, code)
            }
        }

        override fun notifyVoiceChanged(newVoice: TtsVoice?) {
            currentLanguage = newVoice?.locale?.let { LanguageType.getByLocale(it) }
        }
    }

    /**
     * Runs the engine lookup on scope instead of the caller's thread, and does nothing when no
     * package can be found.
     */
    fun initSpeakerAsync() {
        scope.launch {
            val ttsPackage = engineFinder.getDefaultTtsPackage()
            if (ttsPackage.isNotEmptyString()) {
                initSpeaker(ttsPackage!!)
            }
        }
    }

    /**
     * Keeps an existing initialized speaker for the same package and returns true. An
     * uninitialized speaker, or one for another package, is shut down first. The package must
     * appear in the installed engine list. It is then stored, a new Speaker is built, mode resets
     * to GENERAL and currentLanguage to null, so the next speak call selects a voice again.
     */
    fun initSpeaker(ttsPackage: String): Boolean {
        if (ttsPackage.isEmptyString()) {
            val ex = Exception("No TTS runCheck. ttsPackage null or empty")
            Logger.get().error(ex.message!!, ex)
            return false
        }

        if (speaker != null && !speaker!!.isInitialized) {
            shutdownSpeaker()
        } else if (speaker != null && ttsPackage == speaker!!.enginePackage) {
            Logger.get().info("No TTS check. Speaker from this package already exist. Speaker: $speaker package: $ttsPackage")
            return true
        } else if (speaker != null) {
            shutdownSpeaker()
        }
        val packageFound = engineFinder.getTtsEngines().find { it.packageName == ttsPackage }

        if (packageFound != null) {
            // store current tts package
            ttsSoundSettings.setTtsPackageCode(ttsPackage)

            try {
                // If speaker is already null here, this only sends onSpeakerClosed to listeners.
                shutdownSpeaker()
                if (ttsPackage.isNotEmpty()) {
                    speaker = Speaker(applicationContext, ttsPackage, errorHandler)
                    currentMode = TtsSettingsMode.GENERAL
                    currentLanguage = null
                    return true
                }
                return false
            } catch (e: Exception) {
                Logger.get().error("Error create speaker", e)
                return false
            }
        } else {
            val ex =
                Exception("Current TTS package not supported: ${ttsSoundSettings.getTtsPackageCode()}")
            Logger.get().error(ex.message!!, ex)
            return false
        }
    }

    /**
     * Acts only when the voice selector supports the language, and stops current speech first.
     * With stored settings for (language, mode), the voice comes from the stored voice key and the
     * rate from the stored speechRate. Without them, the best voice for the locale is chosen at
     * rate 1.0. On success it notifies onLanguageChanged and returns true.
     */
    fun checkAndUpdateVoice(language: LanguageType, newSettingsMode: TtsSettingsMode): Boolean {
        var isUpdated = false
        try {
            if (speaker?.voiceSelector?.value?.isLanguageSupported(language) == true) {
                speaker?.tts?.stop()
                // load settings for the language
                val ttsVoice = ttsSoundSettings.getTtsSettings(language, newSettingsMode)
                // ttsVoice could be null
                val speechRate = ttsVoice?.speechRate ?: 1.0f

                // get ttsVoice
                val selectedVoice = if (ttsVoice != null) {
                    speaker?.voiceSelector?.value?.findVoiceByName(ttsVoice.voiceKey)
                } else {
                    val locale = language.toLocale()
                    // A null locale throws here; the catch turns that into a false result.
                    speaker?.voiceSelector?.value?.selectBestVoice(locale!!)
                }

                if (selectedVoice != null) {
                    currentLanguage = language
                    currentMode = newSettingsMode

                    speaker?.updateVoice(selectedVoice)

                    speaker?.let { speaker ->
                        if (speaker.isReady) {
                            speaker.speed = speechRate
                            speaker.tts.setSpeechRate(speechRate)
                        }
                    }
                    speaker?.let { speaker ->
                        if (speaker.isReady) {
                            speaker.tts.setPitch(1f)
                        }
                    }

                    for (ref in listeners.items) {
                        val listener = ref.listener as TtsManagerListener
                        listener.onLanguageChanged(this, language)
                    }
                    isUpdated = true
                }
            }
        } catch (e: Exception) {
            Logger.logError("Error during TtsManager::checkAndUpdateVoice", e)
            // The finally block still runs after this return.
            return false
        } finally {
            // Any failure, whether the language is unsupported, no voice is found or an exception
            // occurs, clears the current voice. speakText then refuses to speak, and the next
            // speak call retries the voice change.
            if (!isUpdated) {
                currentLanguage = null
                speaker?.let { speaker ->
                    speaker.currentVoice = null
                    speaker.errorHandler.notifyVoiceChanged(null)
                }
            }
        }
        return isUpdated
    }

    /**
     * Marks the old speaker not ready before dropping it. Listeners get onSpeakerClosed even when
     * no speaker existed.
     */
    fun shutdownSpeaker() {
        speaker?.apply {
            tts.shutdown()
            isReady = false
        }
        speaker = null
        for (ref in listeners.items) {
            val listener = ref.listener as TtsManagerListener
            listener.onSpeakerClosed(this@TtsManager)
        }
    }

    fun isSpeakerReady(): Boolean = (speaker?.isReady == true)

    /** Package of the engine the current speaker runs on, or null without a speaker. */
    val enginePackageName: String?
        get() = speaker?.enginePackage

    fun stop() {
        speaker?.tts?.stop()
    }

    /**
     * All three must hold: ready, initialized, and the language supported by the current voice
     * selector.
     */
    fun canSpeak(checkForLanguage: LanguageType): Boolean {
        return speaker?.isReady == true && speaker?.isInitialized == true && currentSettings?.isLanguageSupported(
            checkForLanguage
        ) == true
    }

    /**
     * Each enabled rule removes the shortest bracketed span together with the whitespace around
     * it. Runs of two or more whitespace characters then become one space, and leading and
     * trailing control characters and spaces are trimmed. Example with round brackets enabled: "to
     * run (ran)" loses " (ran)" and becomes "to run".
     */
    private fun handlePronunciationRules(text: String): String {
        var workingCopy = text
        val rules = ttsSoundSettings.getPronunciationRules().skipRules
        if (rules.contains(BracketRule.SKIP_ROUND_BRACKETS)) {
            workingCopy = workingCopy.replace(roundBracketsRegex, "")
        }
        if (rules.contains(BracketRule.SKIP_CURLY_BRACKETS)) {
            workingCopy = workingCopy.replace(curlyBracketsRegex, "")
        }
        if (rules.contains(BracketRule.SKIP_BOX_BRACKETS)) {
            workingCopy = workingCopy.replace(squareBracketsRegex, "")
        }
        if (rules.contains(BracketRule.SKIP_ANGLE_BRACKETS)) {
            workingCopy = workingCopy.replace(angleBracketsRegex, "")
        }
        // The pattern is compiled again on every call.
        val pattern = Pattern.compile("\\s{2,}") //match any consecutive whitespaces
        val matcher = pattern.matcher(workingCopy)
        workingCopy = matcher.replaceAll(" ")  //replace any consecutive whitespaces with a single space
        workingCopy = workingCopy.trim { it <= ' ' }
        return workingCopy
    }

    /**
     * Speaks only with non-empty text and a ready speaker that has a voice. Otherwise it starts
     * initSpeakerAsync, and this text is not kept for later.
     */
    fun speakText(text: String) {
        // speak speechText if initialized
        // otherwise application will crash
        val speaker = this.speaker
        if (text.isNotEmptyString() && speaker != null && speaker.isReady && speaker.currentVoice != null) {
            // remove all text in brackets (...)
            val speakText = handlePronunciationRules(text)
            // The utterance id is the first seven characters of the processed text; for example
            // "goodbye friend" gives "goodbye". Progress callbacks report this id.
            val utteranceId = speakText.substring(0, min(speakText.length, 7))
            val errorHandler = speaker.errorHandler
            speaker.tts.apply {
                try {
                    if (!speaker.isReady || speaker.currentVoice == null) {
                        Logger.logWarning("Error tts is not ready")
                    }

                    if (isSpeaking) {
                        Logger.get().debug("tts is speaking")
                    }

                    // Stopping first and using QUEUE_FLUSH means each call cuts off whatever is
                    // playing; queued repeats rely on onDone to start the next text.
                    stop()

                    val result = speak(speakText, TextToSpeech.QUEUE_FLUSH, null, utteranceId)

                    if (result != TextToSpeech.SUCCESS) {
                        val ex = Exception("Error speaking (length=${speakText.length})")
                        Logger.logError("Error speaking (length=${speakText.length})", ex)
                        // Both a non-success result and a thrown exception are reported to
                        // listeners with code -1.
                        errorHandler.notifySpeakError(-1, utteranceId)
                    }
                } catch (exception: Exception) {
                    Logger.logError("Error speaking (length=${speakText.length})", exception)
                    errorHandler.notifySpeakError(-1, utteranceId)
                } finally {
                    Logger.logInfo("time to speak ")
                }
            }
            return
        }
        initSpeakerAsync()
    }

    /**
     * The queue is cleared first so that repeats of an earlier word do not play after this text.
     */
    fun speak(text: String, language: LanguageType, mode: TtsSettingsMode) {
        // cleanup speech queue
        speechQueue.clear()

        if (text.isNotEmptyString() && speaker != null) {
            // A voice change is needed when the mode differs, the language id differs (including a
            // null currentLanguage), or the stored settings differ from the speaker's speed or
            // voice name.
            var needChangeVoice: Boolean = currentMode != mode
            // load settings for the language
            val changeLanguage = currentLanguage?.id != language.id

            // Returns false when nothing is stored, so default settings never force a voice
            // change.
            fun isSettingsChanged(): Boolean {
                val lang = LanguageType.getById(language.id)
                val voiceSettings = ttsSoundSettings.getTtsSettings(lang, mode)
                return if (voiceSettings != null) {
                    val newSpeed = voiceSettings.speechRate
                    (newSpeed != speaker?.speed || voiceSettings.voiceKey != speaker?.currentVoice?.name)
                } else {
                    false
                }
            }
            needChangeVoice = changeLanguage || needChangeVoice || isSettingsChanged()
            val isChangedVoice = if (needChangeVoice) {
                val lang = LanguageType.getById(language.id)
                checkAndUpdateVoice(lang, mode)
            } else {
                true
            }
            if (isChangedVoice) {
                speakText(text)
            } else {
                // voice update failed, try to recreate the speaker
                scope.launch {
                    val ttsPackage = engineFinder.getDefaultTtsPackage()
                    if (ttsPackage.isNotEmptyString()) {
                        // initSpeaker keeps an initialized speaker of the same package, so this
                        // only rebuilds the speaker when it is not initialized or the package
                        // differs.
                        initSpeaker(ttsPackage!!)
                    }
                }
            }
        } else {
            initSpeakerAsync()
        }
    }

    /**
     * Resolves the word's own language by id and passes it on unchanged.
     */
    fun speakWord(word: IWord, newMode: TtsSettingsMode, useAccent: Boolean) {
        val lang = LanguageType.getById(word.language.id)
        speakWordWithSample(word, lang, newMode, useAccent)
    }

    /**
     * Same voice-change logic as speak, plus repeat handling. For a special language whose word
     * parent is a Record, the partner language of the record's language pair is used instead.
     */
    fun speakWordWithSample(
        word: IWord,
        wordsLanguage: LanguageType,
        mode: TtsSettingsMode,
        useAccent: Boolean
    ) {
        // cleanup speech queue
        speechQueue.clear()

        // change language if this is a dual
        // use revert language to speak the word
        var language: LanguageType = wordsLanguage
        val parent = word.parent
        if (!language.isSpecial) {
            // do nothing
        } else if (parent is Record) {
            val languagePair = parent.languagePair
            val revertLang = languagePair.getPartner(language)
            if (revertLang != null) {
                language = LanguageType.getById(revertLang.id)
            }
        }

        // speak speechText if initialized
        // otherwise application will crash
        if (word.word.isNotEmptyString() && speaker != null) {
            var needChangeVoice = currentMode != mode
            // load settings for the language
            val langId = currentLanguage?.id
            val changeLanguage = langId != language.id

            fun isSettingsChanged(): Boolean {
                val voiceSettings = ttsSoundSettings.getTtsSettings(LanguageType.getById(language.id), mode)
                return if (voiceSettings != null) {
                    val newSpeed = voiceSettings.speechRate
                    (newSpeed != speaker?.speed || voiceSettings.voiceKey != speaker?.currentVoice?.name)
                } else {
                    false
                }
            }
            // need change a language settings including voice
            needChangeVoice = changeLanguage || needChangeVoice || isSettingsChanged()
            // checkAndUpdateVoice can fail
            val isChangedVoice: Boolean
            if (needChangeVoice) {
                isChangedVoice = checkAndUpdateVoice(LanguageType.getById(language.id), mode)
            } else {
                isChangedVoice = true
            }
            if (isChangedVoice) {
                val accentSettings = ttsSoundSettings.getTtsExtraSettings(
                    LanguageType.getById(language.id), mode, useAccent
                )
                // without accent settings the word is spoken once
                var needSpeakWord = accentSettings == null
                // Example: wordRepeatCount 3 and sampleRepeatCount 2 queue [word, word, sample,
                // sample] while the word is spoken now. Each onDone plays the next entry, and
                // onSpeakDone follows the last one. With wordRepeatCount 1, the range 2..1 is
                // empty and nothing is queued for the word.
                if (accentSettings != null) {
                    val sampleRepeatCount = accentSettings.sampleRepeatCount
                    val wordRepeatCount = accentSettings.wordRepeatCount
                    speechRate = speaker?.speed ?: speechRate
                    if (wordRepeatCount > 0) {
                        // the word is spoken right away, the queue keeps the repeats
                        for (i in 2..wordRepeatCount) {
                            val wordText = word.word
                            if (!wordText.isNullOrEmpty()) {
                                speechQueue.add(wordText)
                            }
                        }
                        needSpeakWord = true
                    }
                    // play sample after the word
                    if (word.sample.isNotEmptyString() && sampleRepeatCount > 0) {
                        for (i in 1..sampleRepeatCount) {
                            val sample = word.sample
                            if (!sample.isNullOrEmpty()) {
                                speechQueue.add(sample)
                            }
                        }
                        needSpeakWord = true
                    }
                }
                // If accent settings exist but both counts give nothing to speak, nothing is
                // spoken and initSpeakerAsync is called instead.
                if (needSpeakWord) {
                    speakText(word.word)
                } else {
                    initSpeakerAsync()
                }
            } else {
                // voice update failed, try to recreate the speaker
                scope.launch {
                    val ttsPackage = engineFinder.getDefaultTtsPackage()
                    if (ttsPackage.isNotEmptyString()) {
                        initSpeaker(ttsPackage!!)
                    }
                }
            }
        } else {
            initSpeakerAsync()
        }
    }

    companion object {
        /**
         * Non-greedy patterns: each match ends at the first closing bracket and also removes the
         * whitespace on both sides.
         */
        val roundBracketsRegex = """\s*\(.*?\)\s*""".toRegex()
        val squareBracketsRegex = """\s*\[.*?\]\s*""".toRegex()
        val curlyBracketsRegex = """\s*\{.*?\}\s*""".toRegex()
        val angleBracketsRegex = """\s*\<.*?\>\s*""".toRegex()

        @Suppress("LocalVariableName")
        fun localizedLanguageName(language: LanguageType): String {
            return CheckboxClickListener.LOCALIZED_VALUE_BY_TEST_KEY[LanguageType.getById(language.id)]
                ?: language.displayName ?: ""
        }
    }
}
