/*
 * A base activity that sets up themes, text-to-speech, database access, the stored language pair,
 * toolbar tinting, a memory-heap checker and usage-statistic counting for its subclasses. onCreate
 * fixes the orientation before super, then applies the theme and registers for theme changes;
 * onDestroy unregisters. onStart adds a main-thread listener wrapper to the TtsManager and starts
 * the default engine. onStop removes every listener entry that equals that wrapper. Speak errors
 * are logged and, when the window has focus, open the voice-selection dialog.
 */
package com.syladex.fc.presentation.core.screens

import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.infrastructure.managers.PurchaseDialogManager
import com.syladex.fc.infrastructure.managers.themes.interfaces.IThemeChangeListener
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.core.utils.MemoryHeapChecker
import com.syladex.fc.presentation.dialogs.select_tts_voice.SelectTtsVoiceDialog
import com.syladex.fc.presentation.dialogs.select_tts_voice.SelectTtsVoiceViewModel
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import java.util.TreeSet
import com.syladex.core.languages.LanguageType as Language
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.tts.TtsManager
import app.tts.listener.TtsManagerListener
import tts.TtsSettingsMode
import observers.ListenerEntry as TtsListenerEntry
import tts.data.TtsVoice
import app.util2.Logger
import app.util2.*
open class AbstractThemeActivityAppCompat : BaseActivity(), IThemeChangeListener,
    ISpeakable, TtsManagerListener {

    // lang1, lang2 and langDirection copy firstStored, secondStored and reversed from a pair;
    // recoverLanguages and saveLanguages set all three together.
    @JvmField protected var lang1: Language? = null
    @JvmField protected var lang2: Language? = null
    @JvmField protected var langDirection = false
    @JvmField protected var languagePair: LanguagePair = LanguagePair()
    protected var mSupportLanguageOperationActivity: ISupportLanguageOperationActivity? = null
    protected var mMemoryHeapChecker: MemoryHeapChecker? = null

    // Holds the id of the statistic count in progress, or null when none is running;
    // startCountingUserStatistic sets it and stopCountingUserStatistic clears it.
    protected var _uniqueCountingId: String? = null;

    // Backing field for ttsManagerListenerMainThreadWrapper.
    protected var _ttsManagerListenerMainThreadWrapper: TtsManagerListenerMainThreadWrapper? = null

    open val ttsSettingsMode: TtsSettingsMode
        get() = TtsSettingsMode.GENERAL

    override val purchaseDialogManager: PurchaseDialogManager
        get() = dependencies.infrastructure.managers.purchaseDialogManager

    override fun getActivity(): AppCompatActivity = this

    // Any theme change finishes this activity.
    override fun onThemeChange(): Boolean {
        finish()
        return false
    }

    // Creates the wrapper lazily and rebuilds it when it is bound to a different activity, so the
    // value returned is never null despite the nullable type.
    open fun getSupportLanguageOperationActivity(): ISupportLanguageOperationActivity? {
        if (mSupportLanguageOperationActivity == null) {
            mSupportLanguageOperationActivity =
                SupportLanguageOperationActivityWrapper(this)
        }
        if (mSupportLanguageOperationActivity!!.getActivity() != this) {
            mSupportLanguageOperationActivity =
                SupportLanguageOperationActivityWrapper(this)
        }
        return mSupportLanguageOperationActivity
    }


    // Unlike getSupportLanguageOperationActivity, this builds a new wrapper on every call.
    open fun getSupportLanguageOperationActivityInterface(): ISupportLanguageOperationActivity {
        return SupportLanguageOperationActivityWrapper(this)
    }


    open val ttsManager: TtsManager
        get() = dependencies.infrastructure.managers.ttsManager

    open val ttsManagerListenerMainThreadWrapper: TtsManagerListenerMainThreadWrapper
        get() {
            // The instance is cached and rebuilt only when it is null or belongs to another
            // activity. onStop removes listener entries by equality to this value, so onStart and
            // onStop must both see the same instance.
            if (_ttsManagerListenerMainThreadWrapper == null || _ttsManagerListenerMainThreadWrapper?.activity != this) {
                _ttsManagerListenerMainThreadWrapper =
                    TtsManagerListenerMainThreadWrapper(this, this)
            }
            return _ttsManagerListenerMainThreadWrapper!!
        }

    // Puts ttsLanguage and ttsSettingsMode into the shared voice-selection model before showing
    // the dialog, so the dialog opens on the language that failed. Any exception is logged and no
    // dialog is shown.
    private fun showSpeakErrorDialog() {
        try {
            val model = dependencies.data.models.selectTtsVoiceModel;
            // Throws ClassCastException if ttsLanguage is not a LanguageType, which the catch
            // below logs.
            val language = LanguageType.fromId((ttsLanguage as LanguageType).id)
            model.currentTtsLanguage.value = language
            model.currentTtsMode.value = ttsSettingsMode
            SelectTtsVoiceDialog().show(
                getSupportFragmentManager(),
                com.syladex.fc.presentation.dialogs.select_tts_voice.SelectTtsVoiceViewModel::class.java.name
            )
        } catch (ex: Exception) {
            val message =
                "AbstractThemeActivityAppCompat::onSpeakError error, some problem happens: " + ex.message
            Logger.logError(message, Throwable(message))
        }
    }

    open fun getEntireDataseBase(): IEntireDataBase?
    {
        return getDatabase().entireDataBase;
    }

    open fun getDatabase(): IEntireDataBase {
        return dataProviders.sources.dataBaseSource.dataBase;
    }

    open fun isDatabaseInitialized(): Boolean
    {
        return getDatabase().isLoaded;
    }

    // The TreeSet drops duplicates and orders by the languages' natural order. For example, bases
    // EN–DE and DE–FR yield three entries, not four.
    open fun getListOfLanguagesInDatabase(): Set<Language> {
        val langs = TreeSet<Language>()
        for (base in getDatabase().bases) {
            langs.add(base.getLanguage(LanguageSide.FIRST))
            langs.add(base.getLanguage(LanguageSide.SECOND))
        }
        return langs
    }

    // The default implementation only runs the post-creation hook; subclasses can override it to
    // add setup.
    open fun prepareDatabase() {
        onAfterDatabaseCreation();
    }

    open fun onAfterDatabaseCreation(){
    }

    // The source is loaded only when it is not already loaded, but prepareDatabase runs on every
    // call, so onAfterDatabaseCreation can run more than once.
    open fun initializeDatabase(){
        val dbStorge = dataProviders.sources.dataBaseSource;
        if (!dbStorge.isLoaded()){
            dbStorge.load();
        }
        prepareDatabase();
    }

    // The learning language is the pair's second language.
    open fun getLearningLanguage(): Language {
        return languagePair.second
    }

    // Starts with the learning language. A marked pair switches to findMatch of the first language
    // when that language is custom, and otherwise to findMatch of the second. An unmarked pair
    // that covers the native language uses findMatch of the native language. The cast of first to
    // LanguageType throws if it is another type.
    open val ttsLanguage: Language
        get() {
            val nativeLang = preferences.nativeLanguage
            val otherLang = getLearningLanguage()
            val languagePair = this.languagePair
            var ttsLang = otherLang
            if (languagePair.isMarked) {
                ttsLang =
                    if ((languagePair.first as LanguageType).isCustom()) languagePair.findMatch(
                        languagePair.first
                    ) else languagePair.findMatch(languagePair.second)
            } else if (languagePair.isCovered(nativeLang)) ttsLang = languagePair.findMatch(nativeLang)
            return ttsLang
        }


    // Requires a layout containing R.id.main_toolbar and a non-null titleRes; the !! fails on
    // null.
    open fun initToolbar(titleRes: Int?, showHomeButton: Boolean) {
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitle(titleRes!!)
        supportActionBar!!.setDisplayHomeAsUpEnabled(showHomeButton)
        supportActionBar!!.show()
    }

    // Shows the home-as-up button by default.
    open fun initToolbar(titleRes: Int?) {
        initToolbar(titleRes, true)
    }

    open fun updateToolbar(title: String?) {
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(title)
        }
    }

    open fun updateMenuItem(menuItem: MenuItem?) {
        if (menuItem != null) {
            val color = getThemeColor(R.attr.toolbarIconColor)
            tintMenuIcon(color, menuItem)
        }
    }

    // A checked item is tinted with toolbarIconSelected; an unchecked item uses the normal toolbar
    // icon color.
    open fun updateSubMenuItem(menuItem: MenuItem?, checked: Boolean) {
        if (menuItem != null) {
            val color = getThemeColor(
                if (checked) R.attr.toolbarIconSelected else R.attr.toolbarIconColor
            )
            tintMenuIcon(color, menuItem)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is requested before super.onCreate. Phones are locked to portrait, while
        // tablets follow the user's setting.
        if (!ActivityHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        }

        super.onCreate(savedInstanceState)
        // isEnableMemoryChecker is read once here, so overrides must return their value before
        // onCreate. The checker's callback closes the whole task through finishAffinity.
        mMemoryHeapChecker = MemoryHeapChecker(preferences, isEnableMemoryChecker) {
            this.finishAffinity()
        }
        mMemoryHeapChecker?.onCreate()

        // Hardware volume keys on this screen adjust the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
        themeManager.applyCurrentTheme(this)
        themeManager.addThemeChangeListener(this)
    }

    // Subclasses override this to turn the memory checker on; the default is off.
    open val isEnableMemoryChecker:Boolean
        get() {
            return false
        }

    override fun onDestroy() {
        themeManager.removeThemeChangeListener(this)
        super.onDestroy()
    }

    open val isVisible: Boolean
        get() {
            val mainApplication = mainApplication
            return mainApplication.activityLifecycleRecorder.getState(this).visible
        }

    override fun shouldSpeak(): Boolean = false

    // Speaks the word in its own language in GENERAL mode, and only when the current TTS settings
    // support that language.
    override fun onSpeakByButton(model: IWord) {
        if (canSpeakOnLanguage(model.language)) {
            ttsManager.speak(model.word, model.language, TtsSettingsMode.GENERAL)
        }
    }

    override fun onSpeak(model: IWord, withSample: Boolean) {
        if (canSpeakOnLanguage(model.language)) {
            ttsManager.speak(model.word, model.language, TtsSettingsMode.GENERAL)
        }
    }

    override fun onSpeak(text: String?, lang: Language) {
        if (text.isNotEmptyString()) {
            ttsManager.speak(text!!, lang, TtsSettingsMode.GENERAL)
        }
    }

    // Returns false while the manager has no current settings.
    override fun canSpeakOnLanguage(lang: Language): Boolean {
        val ttsManager = ttsManager;
        val currentSettings = ttsManager.currentSettings
        if (currentSettings != null)
            return currentSettings.isLanguageSupported(lang)
        return false;
    }

    // A virtual or custom language is swapped for its match in the parent record's pair. The
    // word's own language is kept when the parent is not an IRecord or findMatch returns null.
    override fun canSpeakOnWord(word: IWord): Boolean {
        val ttsManager = ttsManager;
        val ttsLanguage = word.language as LanguageType
        var resolvedLanguage: Language = ttsLanguage
        if ((ttsLanguage.isVirtual() || ttsLanguage.isCustom())
            && word.getParent() is IRecord
        ) {
            val pair = (word.getParent() as IRecord).languagePair as LanguagePair
            val counterpart = pair.findMatch(resolvedLanguage)
            if (counterpart != null) {
                resolvedLanguage = counterpart
            }
        }
        val currentSettings = ttsManager.currentSettings
        if (currentSettings != null)
            return currentSettings.isLanguageSupported(resolvedLanguage)
        return false;
    }

    // Looks up the default engine package and starts the speaker only when one is found.
    // Exceptions are logged so that onStart still completes.
    open fun checkTTS() {
        // Check TTS data
        try {
            val manager = ttsManager
            manager.engineFinder.getDefaultTtsPackage()?.let {
                manager.initSpeaker(it)
            }
        } catch (ex: Exception) {
            log.error(ex.message, ex)
        }
    }

    override fun onSpeakInterrupted(manager: TtsManager, utteranceId: String?) {
        Logger.debug(
            "onSpeakInterrupted lang="
                    + manager.currentLanguage
                    + " utteranceId="
                    + utteranceId
        )
    }

    override fun onSpeakSkipped(manager: TtsManager, utteranceId: String?) {
        Logger.debug(
            "onSpeakSkipped lang="
                    + manager.currentLanguage
                    + " utteranceId="
                    + utteranceId
        )
    }

    override fun onStart() {
        super.onStart()
        val ttsManager = ttsManager
        // Each onStart adds one entry tagged "NONE"; onStop removes all matching entries, which
        // keeps the add and remove calls paired.
        ttsManager.listeners.items.add(
            TtsListenerEntry(ttsManagerListenerMainThreadWrapper, "NONE")
        )
        checkTTS()
    }

    override fun onStop() {
        super.onStop()
        val ttsManager = ttsManager
        val listener = ttsManagerListenerMainThreadWrapper
        ttsManager.listeners.items.removeAll { it.listener == listener }
    }


    // If the repository throws, the earlier pair and fields are kept and null is returned;
    // otherwise the fields are updated from the loaded pair.
    open fun recoverLanguages(): LanguagePair? {
        try {
            languagePair = languageRepository.getLanguagePair()
            lang1 = languagePair.firstStored
            lang2 = languagePair.secondStored
            langDirection =
                languagePair.reversed
        } catch (ex: Exception) {
            Logger.logError(
                "AbstractThemeActivityAppCompomat::recoverLanguages, Error: ",
                ex
            )
            return null
        }
        return languagePair
    }

    // Updates the copied fields from langPair, then persists the pair through the repository.
    open fun saveLanguages(langPair: LanguagePair) {
        lang1 = langPair.firstStored
        lang2 = langPair.secondStored
        langDirection = langPair.reversed
        languageRepository.saveLanguagePair(langPair)
    }

    override fun onSpeakError(manager: TtsManager, utteranceId: String?, errorCode: Int) {
        val message = "onSpeakError lang=" + manager.currentLanguage + " utteranceId=" + utteranceId + " errorCode = " + errorCode;
        Logger.getInstance().error(message, java.lang.Exception(message));
        // The dialog appears only when the window has focus. runOnUiThread runs it at once when
        // already on the UI thread and otherwise posts it.
        if (hasWindowFocus()) {
            runOnUiThread( { showSpeakErrorDialog() } )
        }
    }

    override fun onSpeakDone(manager: TtsManager, utteranceId: String?) {
        Logger.debug(
            "onSpeakDone lang="
                    + manager.currentLanguage
                    + " utteranceId="
                    + utteranceId
        )
    }

    override fun onSpeakStart(manager: TtsManager, utteranceId: String?) {
        Logger.debug(
            "onSpeakStart lang="
                    + manager.currentLanguage
                    + " utteranceId="
                    + utteranceId
        )
    }

    // These TTS callbacks do nothing by default; subclasses may override them.
    override fun onSpeakerInited(manager: TtsManager, newState: Boolean) {
    }

    override fun onVoiceChanged(manager: TtsManager, newVoice: TtsVoice?) {
    }

    override fun onLanguageChanged(manager: TtsManager, newLang: Language?) {
    }

    override fun onSpeakerClosed(manager: TtsManager) {
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume event to the memory checker, if one was created.
        mMemoryHeapChecker?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMemoryHeapChecker?.onPause()
    }

    // Starts a count only when none is running, so a repeated call keeps the first time type and
    // pair.
    open fun startCountingUserStatistic(timeType: TIME_TYPE?, languagePair: LanguagePair) {
        if (_uniqueCountingId == null) {
            _uniqueCountingId =
                ActivityHelper.startCountingUserStatistic(this, timeType, languagePair);
        }
    }

    // Stops the current count and clears the id, so later calls do nothing until a new count
    // starts.
    open fun stopCountingUserStatistic() {
        val countingId = _uniqueCountingId
        if (null != countingId) {
            ActivityHelper.stopCountingUserStatistic(this, countingId);
        }
        _uniqueCountingId = null;
    }
}
