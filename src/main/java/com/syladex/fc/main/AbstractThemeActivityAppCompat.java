/*
 * Base activity that connects each screen to the shared text-to-speech manager, theme manager,
 * word database and language repository. onCreate locks phones to portrait, applies the current
 * theme and registers for theme changes. onStart registers a main-thread listener wrapper with the
 * TTS manager and initializes it, and onStop unregisters that same wrapper. Word speech requests
 * pass a canSpeakOnLanguage check before reaching the manager. A speech error while the window has
 * focus opens a voice-selection dialog for the language picked by getTtsLanguage. The lang1,
 * lang2, langDirection and languagePair fields hold the current pair, filled by recoverLanguages
 * or saveLanguages.
 */
package com.syladex.fc.main;

import app.util2.Logger;
import U2.UiUtils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.d_2;
import androidx.appcompat.widget.Toolbar;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.dialogfragments.models.SelectTtsVoiceModel;
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper;
import com.syladex.fc.helpers.ActivityHelper;
import com.syladex.fc.main.application.MainApplication;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.dialogs.select_tts_voice.SelectTtsVoiceDialog;
import com.syladex.fc.presentation.dialogs.select_tts_voice.SelectTtsVoiceViewModel;
import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.theme.IThemeChangeListener;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import java.util.Set;
import java.util.TreeSet;

import P2.TtsManager;
import R2.Voice;
import S2.TtsSettingsMode;
import T2.TtsListener;
import z2.Language;
import z2.LanguagePair;
import z2.LanguagePairImpl;
import z2.LanguagePosition;
import z2.TtsLanguage;

public class AbstractThemeActivityAppCompat extends GeneralActivity
        implements IThemeChangeListener, ISpeakable, TtsListener {

    /**
     * Cached first language, second language and direction of the current pair; in this class only
     * recoverLanguages and saveLanguages assign them, so they stay null and false until one of
     * those runs.
     */
    protected Language lang1 = null;
    protected Language lang2 = null;
    protected boolean langDirection = false;
    /**
     * Starts as a default-constructed pair; recoverLanguages replaces it with the repository's
     * pair, while saveLanguages stores its argument without touching this field.
     */
    protected LanguagePair languagePair = new LanguagePairImpl();
    protected ISupportLanguageOperationActivity mSupportLanguageOperationActivity = null;
    protected MemoryHeapChecker mMemoryHeapChecker = null;
    /**
     * Non-null while a statistics counting session is open; startCountingUserStatistic ignores
     * calls while it is set, and stopCountingUserStatistic clears it.
     */
    protected String _uniqueCountingId = null;

    /**
     * Built lazily per activity instance, so onStart and onStop pass the same object to
     * addListener and removeListener.
     */
    protected TtsManagerListenerMainThreadWrapper _ttsManagerListenerMainThreadWrapper = null;

    @Override
    public boolean canSpeakOnLanguage(Language lang) {
        TtsManager manager = getTtsManager();
        // A missing speaker counts as unable to speak any language.
        if (manager.getSpeaker() != null) {
            return manager.getSpeaker().canSpeak(lang);

        }
        return false;
    }

    @Override
    public boolean canSpeakOnWord(IWord word) {
        TtsManager manager = getTtsManager();
        Language language = word.getLanguage();
        // For phonetic or reading-based languages the check uses the other language of the owning
        // record's pair. Example: a word in X inside a record whose pair is X/Y is checked against
        // Y. If the pair returns null, or the parent is not an IRecord, the word's own language is
        // kept.
        if (language.isPhonetic() || language.hasReading()) {
            if (word.getParent() instanceof IRecord) {
                IRecord baserecord = (IRecord) word.getParent();
                Language ttsLanguage = baserecord.getLanguagePair().getOtherLanguage(language);
                language = ttsLanguage != null ? ttsLanguage : language;
            }
        }
        if (manager.getSpeaker() != null) {
            return manager.getSpeaker().canSpeak(language);
        }
        return false;
    }

    /**
     * Initialization errors are logged, not thrown, so onStart carries on when TTS setup fails.
     */
    protected void checkTTS() {
        try {
            TtsManager ttsManager = getTtsManager();
            ttsManager.initialize();
        } catch (Exception e) {
            getLog().error(e.getMessage(), e);
        }
    }

    @Override
    public d_2 getActivity() {
        return this;
    }

    public DataBaseList getDatabase() {
        return getDataProviders().getSources().getDataBaseList();
    }

    protected IEntireDataBase getEntireDataseBase() {
        return getDatabase().getEntireDataBase();
    }

    protected Language getLearningLanguage() {
        return languagePair.getLearningLanguage();
    }

    /**
     * Each base adds both its first and second language; the TreeSet drops duplicates and keeps
     * natural ordering, so two bases sharing a language yield it once.
     */
    protected Set<Language> getListOfLanguagesInDatabase() {
        Set<Language> langSet = new TreeSet<Language>();
        for (IBase base : getDatabase().getBases()) {
            langSet.add(base.getLanguage(LanguagePosition.FIRST));
            langSet.add(base.getLanguage(LanguagePosition.SECOND));
        }
        return langSet;
    }

    @Override
    protected PurchaseDialogHelper getPurchaseDialogHelper() {
        return getMainApplication().getGeneralProvider().getHelpersProvider().getPurchaseDialogHelper();
    }

    /**
     * The cached wrapper is reused only while it still wraps this instance; on the first call or
     * when it belongs to another activity a fresh one is built.
     */
    protected ISupportLanguageOperationActivity getSupportLanguageOperationActivity() {
        if (mSupportLanguageOperationActivity == null) {
            mSupportLanguageOperationActivity = new SupportLanguageOperationActivityWrapper(this);
        }
        if (mSupportLanguageOperationActivity.getActivity() != this) {
            mSupportLanguageOperationActivity = new SupportLanguageOperationActivityWrapper(this);
        }
        return mSupportLanguageOperationActivity;
    }

    /**
     * Unlike getSupportLanguageOperationActivity, builds a new wrapper on every call.
     */
    public ISupportLanguageOperationActivity getSupportLanguageOperationActivityInterface() {
        return new SupportLanguageOperationActivityWrapper(this);
    }

    /**
     * For a single-language pair, returns the TTS partner of the main language when it has a
     * reading, else of the learning language. For a two-language pair, returns the partner of the
     * user's native language when the pair contains it, otherwise the learning language itself.
     */
    protected Language getTtsLanguage() {
        Language nativeLanguege = PreferenceParams.getInstance().getNativeLanguage();
        Language learningLangue = getLearningLanguage();
        Language ttsLanguege;
        if (languagePair.isSingleLanguage()) {
            if (languagePair.getMainLanguage().hasReading()) {
                ttsLanguege = languagePair.getTtsPairLanguage(languagePair.getMainLanguage());
            } else {
                ttsLanguege = languagePair.getTtsPairLanguage(languagePair.getLearningLanguage());
            }
        } else {
            if (languagePair.containsLanguage(nativeLanguege)) {
                // speak only native language
                ttsLanguege = languagePair.getTtsPairLanguage(nativeLanguege);
            } else {
                // speak only Learning language
                ttsLanguege = learningLangue;
            }

        }
        return ttsLanguege;
    }

    protected TtsManager getTtsManager() {
        return ((MainApplication) getApplication()).getGeneralProvider().getManagersProvider().getTtsManager();
    }

    /**
     * Same rebinding rule as getSupportLanguageOperationActivity: a new wrapper is made when none
     * exists or it is tied to another activity.
     */
    protected TtsManagerListenerMainThreadWrapper getTtsManagerListenerMainThreadWrapper(){
        if (_ttsManagerListenerMainThreadWrapper == null
                || _ttsManagerListenerMainThreadWrapper.getActivity()!= this){
            _ttsManagerListenerMainThreadWrapper = new TtsManagerListenerMainThreadWrapper(this, this);
        }
        return _ttsManagerListenerMainThreadWrapper;
    }

    /**
     * Only read by onSpeakError to preset the voice dialog; the onSpeak methods here pass GENERAL
     * directly.
     */
    protected TtsSettingsMode getTtsSettingsMode() {
        return TtsSettingsMode.GENERAL;
    }

    public void initToolbar(Integer toolbarTitle){
        initToolbar(toolbarTitle, true);
    }

    /**
     * Loads only when not yet loaded, but prepareDatabase runs on every call, so
     * onAfterDatabaseCreation fires even when the data was already loaded.
     */
    protected void initializeDatabase() {
        DataBaseList baseList = getDataProviders().getSources().getDataBaseList();
        if (!baseList.databaseHasLoaded()) {
            baseList.load();
        }

        prepareDatabase();
    }

    protected boolean isDatabaseInitialized() {
        return getDatabase().databaseHasLoaded();
    }

    /**
     * Value passed to the MemoryHeapChecker constructor in onCreate; subclasses override to change
     * it.
     */
    protected boolean isEnableMemoryChecker(){
        return false;
    }

    /**
     * Visibility comes from the application's lifecycle recorder state for this activity.
     */
    public boolean isVisible(){
        return getMainApplication().getActivityLifecycleRecorder().getState(this).getVisible();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is also forwarded to the TTS manager with its request code
        // unfiltered.
        getTtsManager().handleActivityResult(requestCode, resultCode, intent);
    }

    protected void onAfterDatabaseCreation() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; phones are locked to portrait, tablets
        // follow the user setting.
        if (!ActivityHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        super.onCreate(savedInstanceState);
        // updateToolbar is handed over as the callback, giving the checker a way to put text into
        // the action bar.
        mMemoryHeapChecker = new MemoryHeapChecker(isEnableMemoryChecker(), this::updateToolbar);
        mMemoryHeapChecker.onCreate();
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getThemeManager().applyCurrentTheme(this);
        // Paired with the removal in onDestroy; onThemeChange then finishes the activity.
        getThemeManager().addThemeChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getThemeManager().removeThemeChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onLanguageChanged(TtsManager ttsManager, Language language) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The checker is only created in onCreate, hence the null guard.
        if (mMemoryHeapChecker != null){
            mMemoryHeapChecker.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMemoryHeapChecker != null){
            mMemoryHeapChecker.onResume();
        }
    }

    @Override
    public void onSpeak(String text, Language lang) {
        // Empty text is ignored; unlike the word variants, no canSpeakOnLanguage check is made.
        if (UiUtils.INSTANCE.isNotEmpty(text)) {
            getTtsManager().speak(text, lang, TtsSettingsMode.GENERAL);
        }
    }

    @Override
    public void onSpeak(IWord word, boolean autoScroll) {
        // Checks the word's own language, not the substituted one canSpeakOnWord would use;
        // autoScroll is not used.
        if (canSpeakOnLanguage(word.getLanguage())) {
            getTtsManager().speak(word.getWord(), word.getLanguage(), TtsSettingsMode.GENERAL);
        }
    }

    @Override
    public void onSpeakByButton(IWord word) {
        if (canSpeakOnLanguage(word.getLanguage())) {
            getTtsManager().speak(word.getWord(), word.getLanguage(), TtsSettingsMode.GENERAL);
        }
    }

    @Override
    public void onSpeakDone(TtsManager ttsManager, String utteranceId) {
        Logger2.info("onSpeakDone lang=" + ttsManager.getName() + " utteranceId=" + utteranceId);
    }

    @Override
    public void onSpeakerClosed(TtsManager ttsManager) {
    }

    @Override
    public void onSpeakerInited(TtsManager ttsManager, boolean success) {
    }

    @Override
    public void onSpeakError(TtsManager ttsManager, String utteranceId, int errorCode) {
        String errMsg = "onSpeakError lang=" + ttsManager.getName() + " utteranceId=" + utteranceId + " errorCode = " + errorCode;
        // A fresh Exception is attached so the log carries a stack trace of where the error was
        // reported.
        Logger2.getInstance().debug(errMsg, new Exception(errMsg));
        // The dialog is only offered while this window has focus, and is built inside
        // runOnUiThread so the fragment transaction runs on the main thread.
        if (hasWindowFocus()) {
            AbstractThemeActivityAppCompat activity = this;
            activity.runOnUiThread(() -> {
                try {
                    SelectTtsVoiceModel model = activity.getMainApplication().getGeneralProvider().getModelsProvider().getSelectTtsVoiceModel();
                    // The shared model is filled before the dialog is shown so it opens on the
                    // current TTS language and mode; any exception here, for example from a null
                    // TTS language, is caught and logged.
                    TtsLanguage currentTtsLng = TtsLanguage.fromId(activity.getTtsLanguage().getId());
                    model.getCurrentTtsLanguage().setValue(currentTtsLng);
                    model.getCurrentTtsMode().setValue(activity.getTtsSettingsMode());
                    new SelectTtsVoiceDialog().show(activity.getSupportFragmentManager(), SelectTtsVoiceViewModel.class.getName());

                } catch (Exception e) {
                    String errorMsg = "AbstractThemeActivityAppCompat::onSpeakError error, some problem happens: " + e.getMessage();
                    Logger2.error(errorMsg, new Throwable(errorMsg));
                }
            });
        }
    }

    @Override
    public void onSpeakInterrupted(TtsManager ttsManager, String utteranceId) {
        Logger2.info("onSpeakInterrupted lang=" + ttsManager.getName() + " utteranceId=" + utteranceId);
    }

    @Override
    public void onSpeakSkipped(TtsManager ttsManager, String utteranceId) {
        Logger2.info("onSpeakSkipped lang=" + ttsManager.getName() + " utteranceId=" + utteranceId);
    }

    @Override
    public void onSpeakStart(TtsManager ttsManager, String utteranceId) {
        Logger2.info("onSpeakStart lang=" + ttsManager.getName() + " utteranceId=" + utteranceId);
    }

    @Override
    public boolean shouldSpeak() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listener lives from onStart to onStop, so TTS callbacks reach the activity only while it
        // is started.
        getTtsManager().addListener(getTtsManagerListenerMainThreadWrapper());
        checkTTS();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getTtsManager().removeListener(getTtsManagerListenerMainThreadWrapper());
    }

    @Override
    public boolean onThemeChange() {
        // Any theme change closes this activity; it returns false.
        finish();
        return false;
    }

    @Override
    public void onTtsInstalled(boolean requiresInstall) {

    }

    @Override
    public void onVoiceChanged(TtsManager ttsManager, Voice voice) {

    }

    protected void prepareDatabase() {
        onAfterDatabaseCreation();
    }

    /**
     * Returns null when reading the repository throws; fields assigned before the exception keep
     * their new values, and languagePair keeps its old one if getLanguagePair itself threw.
     */
    protected LanguagePair recoverLanguages() {
        LanguagePair result = null;
        try {
            languagePair = getLanguageRepository().getLanguagePair();
            lang1 = languagePair.getFirstLanguage();
            lang2 = languagePair.getSecondLanguage();
            langDirection = languagePair.isDirectionReversed();
            result = languagePair;
        } catch (Exception e) {
            Logger2.error("AbstractThemeActivityAppCompomat::recoverLanguages, Error: ", e);
        }

        return result;
    }
    /**
     * The parameter shadows the field, so languagePair is not updated; the cast throws
     * ClassCastException for any pair that is not a LanguagePairImpl.
     */
    protected void saveLanguages(LanguagePair languagePair) {
        lang1 = languagePair.getFirstLanguage();
        lang2 = languagePair.getSecondLanguage();
        langDirection = languagePair.isDirectionReversed();

        getLanguageRepository().saveLanguagePair((LanguagePairImpl)languagePair);
    }

    /**
     * At most one session is open; repeated calls while one is open are ignored, even with a
     * different timeType or pair.
     */
    protected void startCountingUserStatistic(TIME_TYPE timeType, LanguagePair pair){
        if (_uniqueCountingId == null) {
            _uniqueCountingId = ActivityHelper.startCountingUserStatistic(this, timeType, pair);
        }
    }

    /**
     * Without an open session nothing is stopped, and the id is always reset to null.
     */
    protected void stopCountingUserStatistic(){
        if (_uniqueCountingId != null) {
            ActivityHelper.stopCountingUserStatistic(this, _uniqueCountingId);
        }
        _uniqueCountingId = null;
    }

    protected void updateMenuItem(MenuItem item) {
        // Null items are skipped; others are tinted with the theme's toolbar icon color.
        if (item != null) {
            UiUtils.INSTANCE.tintMenuItem(item, UiUtils.INSTANCE.getThemeColor(this, R.attr.toolbarIconColor));
        }
    }

    protected void updateSubMenuItem(MenuItem item, boolean isSelected) {
        if (item != null) {
            // Selected items use the selected-icon attribute, others the normal toolbar icon
            // color.
            int colorAttr = (isSelected) ? R.attr.toolbarIconSelected : R.attr.toolbarIconColor;
            UiUtils.INSTANCE.tintMenuItem(item, UiUtils.INSTANCE.getThemeColor(this, colorAttr));
        }
    }

    //-------------------------------- for MemoryHeapChecker -----
    public void updateToolbar(String value){
        // Does nothing while no action bar has been set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().w(value);
        }
    }

    public void initToolbar(Integer toolbarTitle, boolean back){
        // The layout must contain R.id.main_toolbar. A null toolbar or a null toolbarTitle
        // throws NullPointerException when unboxed or dereferenced.
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(toolbarTitle.intValue());
        getSupportActionBar().r(back);
        getSupportActionBar().u(back);
    }
}
