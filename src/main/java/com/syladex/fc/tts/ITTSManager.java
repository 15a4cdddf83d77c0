package com.syladex.fc.tts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.syladex.fc.base.sqlite.ILanguage;

import java.util.List;

/**
 * Keeps one shared text-to-speech speaker. A listener must be registered before runTTSCheck or
 * runInitSpeaker, which throw without one.
 */
public interface ITTSManager {
	/**
	 * Check is this is installed
	 * 
	 * @return is tts installed
	 */
	boolean isTtsInstalled();

	/**
	 * Run tst check service
	 * 
	 * @param ttsPackage
	 *            if null or empty, no check is run and false is returned
	 * @return true if a speaker for this package already exists
	 */
	boolean runTTSCheck(ITTSManagerChecker checker, String ttsPackage);

	/**
	 * Run tts data install activity
	 */
	void runTTSData(ITTSManagerChecker checker);
	
	/**
	 * Get available tts packages
	 * @param pm {@link PackageManager}
	 * @return List<TTSPackage> of {@link TTSPackage}
	 */
	List<TTSPackage> getAvailableTTSPackage(PackageManager pm);

	/**
	 * Find tts name by packageName
	 * @param pm {@link PackageManager}
	 * @param packageName
	 * @return tts name
	 */
	CharSequence findTTSName(PackageManager pm, String packageName);

	/**
	 * Return default tts
	 * @param pm 
	 * @return {@link TTSPackage}
	 */
	TTSPackage getDefaultTTSPackage(PackageManager pm);

	/**
	 * Register listener to listen init/speak events.
	 * Without any listener running speaker will throw exception
	 * @param listener
	 */
	void registerListener(ITTSManagerListener listener);
	
	/**
	 * Close speaker. If activity is not null then it is decremented of counter, else force close speaker.
	 * @param activity
	 */
	void closeSpeaker(Activity activity);

	
	/**
	 * Get current language
	 * @return {@link ILanguage} current
	 */
	ILanguage getLanguage();

	/**
	 * Calls with Activity.onActivityResult() to handle the result of the tts check activity.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @return true if tts is installed
	 */
	boolean onTTSCheck(int requestCode, int resultCode);

	/**
	 * Check language status. True if internal has speaker, its language equals lang and lang is not invalid
	 * @param lang {@link ILanguage}
	 * @return boolean
	 */
	boolean checkCurrentLang(ILanguage lang);

	/**
	 * Speak the text. Call will be Assumed that checkCurrentLang for lang invokes before
	 * @param text
	 */
	void speak(String text);

	/**
	 * Speak silence. Just silence
	 */
	void speakSilence();

	/**
	 * Running language status detection by runInit. Using listener for callback.
	 * @param act
	 * @param lang
	 */
	boolean runInitSpeaker(Activity act, ILanguage lang);
	
	/**
	 * True only for the ids of the speaker's own language and silence utterances, so callers can
	 * tell them apart from spoken text.
	 */
	boolean isServiceSpeak(String utteranceId);
	
	/**
	 * True if lang is not null, tts is installed and the current speaker does not match lang
	 */
	boolean readyForSpeaker(ILanguage lang);
	
	
	/**
	 * packageName in onTTSSpeakDone carries the utterance id. isDone is false only when the
	 * utterance failed.
	 */
	public static interface ITTSManagerListener{
		void onTTSSpeakDone(ITTSManager mgr, String packageName, boolean isDone);
		/**
		 * init is false when the speaker failed to start or was closed.
		 */
		void onTTSInited(ITTSManager mgr, boolean init);
	}
	
	/**
	 * One engine: its package name and display label.
	 */
	public static class TTSPackage{
		public CharSequence ttsPackage;
		public CharSequence ttsName;
		TTSPackage(CharSequence pack, CharSequence name){
			this.ttsPackage = pack;
			this.ttsName = name;
		}
	}
	
	/**
	 * Must start the intent for a result and return false if it could not start it; runTTSCheck
	 * then throws. Results for code 53 belong in onTTSCheck.
	 */
	public static interface ITTSManagerChecker{
		boolean onRunTTSCheckData(ITTSManager mgr, Intent intent, int resultCode);
	}

}
