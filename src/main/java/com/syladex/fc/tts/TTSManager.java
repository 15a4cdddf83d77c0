/*
 * Keeps one TTSManager per process that lists installed text-to-speech engines once, by finding
 * activities for ACTION_CHECK_TTS_DATA, and owns at most one TTSSpeaker. The usual flow is:
 * runTTSCheck starts the engine's check activity with request code 53; the host passes the result
 * to onTTSCheck, which sets ttsInstalled; runInitSpeaker then creates or retargets the speaker;
 * the speaker reports back through onTTSInit and the utterance callbacks, which are passed on to
 * the registered listener. Each activity that uses the speaker is recorded in counters, and the
 * speaker shuts down only when none remain. The lock guards the check, init and language state,
 * and runTTSCheck and runInitSpeaker throw if no listener is registered.
 */
package com.syladex.fc.tts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.game.presenter.GameSettings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class TTSManager implements ITTSManager, TTSSpeaker.ITTSSpeakerListener {
	private static volatile TTSManager instance = null;
	private List<ResolveInfo> list = new ArrayList<ResolveInfo>();
	/**
	 * Keys are activity class names, and the shown code only ever stores true. Two instances of
	 * the same activity class share one key, so a single close removes both.
	 */
	private ConcurrentHashMap<String, Boolean> counters = new ConcurrentHashMap<String, Boolean>(2);
	private TTSSpeaker speaker;
	private ReentrantLock lock = new ReentrantLock();
	private volatile boolean ttsInstalled;
	private volatile boolean speakerInited;
	/**
	 * Holds ids of languages whose speaker init failed. It is cleared by each new check and by the
	 * failure path in onTTSCheck, and createSpeaker removes a language so it can be retried.
	 */
	private Set<Integer> invalidLangs = new HashSet<Integer>();
	private ITTSManagerListener listener;
	/**
	 * A value of 0 means no utterance start has been recorded; it is used only to log durations.
	 */
	private long startTimestamp = 0;
	
	private TTSManager(PackageManager pm) {
		init(pm);
	}

	/**
	 * On any exception the error is logged and list stays empty, so getDefaultTTSPackage then
	 * returns null.
	 */
	private void init(PackageManager pm) {
		try{
		Intent intent = new Intent();
		intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		List<ResolveInfo> rlist = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
		
		StringBuilder sb = new StringBuilder();
		for (ResolveInfo info : rlist) {
			String packageName = info.activityInfo.applicationInfo.packageName;
			sb.append("TTS activity: ").append(packageName).append('[').append(info.activityInfo.applicationInfo.loadLabel(pm)).append(']').append(' ');
		}

		Log.i(getClass().getSimpleName(), sb.toString());
		list.addAll(rlist);
		}catch(Exception e){
			Log.e(getClass().getSimpleName(), "Error runCheck tts activities: ", e);
		}
	}
	
	/**
	 * Double-checked locking on the volatile field: pm is used only by the first call, and later
	 * calls ignore it.
	 */
	public static ITTSManager getInstance(PackageManager pm) {
		if (instance == null) {
			synchronized (TTSManager.class) {
				if (instance == null) {
					instance = new TTSManager(pm);
				}
			}
		}

		return instance;
	}

	private void setCounter(Activity act){
		counters.put(act.getComponentName().getClassName(), true);
	}
	
	/**
	 * A null activity clears every key, which makes the next isEmptyCounter true and forces the
	 * speaker to close.
	 */
	private void decrementCounter(Activity act){
		if(act != null){
			String key = act.getComponentName().getClassName();	
			counters.remove(key); 
		} else {
			counters.clear();
		}
	}

	/**
	 * Returns true when no key maps to TRUE; because setCounter only stores true, this amounts to
	 * the map being empty.
	 */
	private boolean isEmptyCounter(){
		if(counters.isEmpty()){
			return true;
		} else {
			for(Boolean b : counters.values()){
				if(Boolean.TRUE.equals(b)){
					return false;
				}
			}
			return true;
		}
	}
	
	@Override
	public boolean isTtsInstalled() {
		return ttsInstalled;
	}

	@Override
	public boolean runTTSCheck(ITTSManagerChecker checker, String ttsPackage) {
		if(checker == null){
			throw new NullPointerException("Error checker param is null.");
		}
		
		if(ttsPackage == null || ttsPackage.isEmpty()){
			Log.d(getClass().getSimpleName(), "No TTS runCheck. ttsPackage null or empty");
			return false;
		}
		if(listener == null){
			throw new NullPointerException("Error manager listener is null. Register listener in onStart has forgotten.");
		}
		
		try {
			lock.lock();
			// If an initialised speaker already uses the requested package, no check is started. A
			// different package force-closes the current speaker first.
			if(speaker != null && speakerInited){
				String speakerPackage = speaker.getTTSPackage();
				if(ttsPackage.equals(speakerPackage)){
					Log.d(getClass().getSimpleName(), "No TTS runCheck. Speaker already exist: "+speaker);
					return true;
				} else {
					closeSpeaker(null);
				}
			} 
			
			// Resets ttsInstalled, so runInitSpeaker refuses to run until onTTSCheck sees code 53
			// with CHECK_VOICE_DATA_PASS.
			clearStatusNoLock();
				Intent intent = new Intent();
				intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				intent.setPackage(ttsPackage);
				// 53 is the request code that onTTSCheck matches. If the checker could not start
				// the activity, this throws and the finally block still unlocks.
				boolean handled = checker.onRunTTSCheckData(this, intent, 53);
				if(!handled){
					throw new RuntimeException("Error run runCheck activity.");
				}
		} finally {
			lock.unlock();
		}
		// false here means the check was launched and its result will arrive later through
		// onTTSCheck.
		return false;
	}
	
	@Override
	public void runTTSData(ITTSManagerChecker checker) {
		if(checker == null){
			throw new NullPointerException("Error checker param is null.");
		}
		
		try {
			lock.lock();
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			// onTTSCheck ignores code 54, so the result of the install activity never changes
			// ttsInstalled, and the checker's return value is not used.
			checker.onRunTTSCheckData(this, checkIntent, 54);
		} finally {
			lock.unlock();
		}
	}

	private void clearStatusNoLock(){
		ttsInstalled = false;
		invalidLangs.clear();
	}
	
	private void clearStatus(){
		try {
			lock.lock();
			clearStatusNoLock();
		} finally {
			lock.unlock();
		}
	}
	
	private ITTSManager.TTSPackage createPackage(PackageManager pm, ResolveInfo info) {
		CharSequence packName = info.activityInfo.applicationInfo.packageName;
		CharSequence name = info.activityInfo.applicationInfo.loadLabel(pm);
		return new ITTSManager.TTSPackage(packName, name);
	}

	@Override
	public List<ITTSManager.TTSPackage> getAvailableTTSPackage(PackageManager pm) {
		List<ITTSManager.TTSPackage> res = new ArrayList<ITTSManager.TTSPackage>(this.list.size());
		for (ResolveInfo resolveInfo : this.list) {
			// Labels are loaded again through the given pm on every call.
			res.add(createPackage(pm, resolveInfo));
		}
		return res;
	}

	@Override
	public CharSequence findTTSName(PackageManager pm, String packageName) {
		for (ResolveInfo resolveInfo : this.list) {
			if(TextUtils.equals(resolveInfo.activityInfo.applicationInfo.packageName, packageName)){
				CharSequence name = resolveInfo.activityInfo.applicationInfo.loadLabel(pm);
				return name;
			}
		}
		return null;
	}

	@Override
	public ITTSManager.TTSPackage getDefaultTTSPackage(PackageManager pm) {
		if(this.list.isEmpty()){
			return null;
		}
		
		// The first engine found, in the order queryIntentActivities returned, is treated as the
		// default.
		return createPackage(pm, this.list.get(0));
	}
	
	private void fireListener(boolean b){
		if(listener != null){
			listener.onTTSInited(this, b);
		}
	}
	
	@Override
	public boolean runInitSpeaker(Activity act, ILanguage lang) {
		if(act == null || lang == null){
			throw new NullPointerException("Error activity or language is null.");
		}
		if(listener == null){
			throw new NullPointerException("Error manager listener is null. Register listener in onStart has forgotten.");
		}
		
		try{
			lock.lock();
			if(!ttsInstalled){
				Log.e(getClass().getSimpleName(), "Error get speaker, no tts installed");
				return false;
			}
			// A language that failed to init stays rejected until a new check clears invalidLangs.
			if(invalidLangs.contains(lang.getId())){
				Log.d(getClass().getSimpleName(), "Lang "+lang+" is invalid");
				return false;
			}
			// An existing speaker is switched to the new language instead of being rebuilt, and
			// the activity is recorded as a user.
			if(speaker != null){
				if(speaker.getLanguage().getId() != lang.getId()){
					speaker.changeLang(lang);
				}
				setCounter(act);
			}
			
			
			if(speaker == null){
				String ttsPackage = GameSettings.getGeneralSettings().getTTSPackage();
				// When no engine is chosen in settings, this reports success without creating a
				// speaker.
				if(ttsPackage == null){
					return true;
				}
			
				// createSpeaker returns null only when ttsInstalled is false, which was already
				// ruled out above. Whether init succeeded arrives later through onTTSInit, and an
				// exception from the constructor falls through to false.
				TTSSpeaker s = createSpeaker(act, lang, ttsPackage);
				if(s != null){
					return true;
				}
			} else {
				return true;
			}
		}catch(Exception e){
			Log.e(getClass().getSimpleName(), "Error init tts.", e);
		}finally{
			lock.unlock();
		}
		
		return false;
	}
	
	private void doCloseSpeaker() {
		// Cleared first so that speak and speakSilence stop using the speaker.
		speakerInited = false;
		if(speaker != null){
			speaker.shutdown();
		}
		speaker = null;
	}

	@Override
	public void closeSpeaker(Activity act) {
		decrementCounter(act);
		if(isEmptyCounter()){
			doCloseSpeaker();
			fireListener(false);
		}
	}

	@Override
	public ILanguage getLanguage() {
		return (speaker != null) ? speaker.getLanguage() : null;
	}

	@Override
	public boolean onTTSCheck(int requestCode, int resultCode) {
		// Only request code 53 changes state; for any other code the current ttsInstalled is
		// returned unchanged.
		if(requestCode == 53){
			ttsInstalled = resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;
			if(ttsInstalled){
				Log.d(getClass().getSimpleName(), "Request TTS_CHECK_CODE is CHECK_VOICE_DATA_PASS");
			}  else {
				Log.e(getClass().getSimpleName(), "Error in request TTS_CHECK_CODE, result "+resultCode);
				clearStatus();				
			}
		}
		return ttsInstalled;
	}

	@Override
	public boolean checkCurrentLang(ILanguage lang) {
		try {
			lock.lock();
			if(speaker == null){
				return false;
			}
	
			// lang must not be null here, because getId is called on it.
			return speaker.getLanguage().getId() == lang.getId() && !invalidLangs.contains(lang.getId());
		}finally{
			lock.unlock();
		}
	}

	@Override
	public void speak(String text) {
		// Text is dropped silently until TTS is installed and the speaker has reported a
		// successful init.
		if(!this.ttsInstalled){
			return;
		}
		
		if(speakerInited && speaker != null){
			speaker.speak(text);
		}
	}
	
	@Override
	public void speakSilence(){
		if(!speakerInited || speaker == null){
			return;
		}
		
		speaker.speakSilence();
	}
	
	private TTSSpeaker createSpeaker(Activity act, ILanguage lang, String ttsPackage) {
		if(!this.ttsInstalled){
			Log.e(getClass().getSimpleName(), "Error get speaker, no tts installed");
			return null;
		}
		
		// speakerInited stays false until TTSSpeaker calls onTTSInit.
		speakerInited = false;
		invalidLangs.remove(lang.getId());
		// The speaker gets the application context, so it is not tied to the activity's lifetime.
		speaker = new TTSSpeaker(act.getApplication().getApplicationContext(), lang, ttsPackage, this);
		setCounter(act);
		
		return speaker; 
	}
	
	@Override
	public boolean isServiceSpeak(String utteranceId){
		// Only these two fixed ids count as service utterances.
		return "lang_utterance_id".equals(utteranceId) || "silence_utterance_id".equals(utteranceId);
	}

	@Override
	public void onTTSInit(boolean init) {
		speakerInited = init;
		// A failed init marks the speaker's language invalid and drops the speaker, so
		// runInitSpeaker returns false for that language until a new check runs.
		if(!speakerInited && speaker != null){
			invalidLangs.add(speaker.getLanguage().getId());
			speaker.shutdown();
			speaker = null;
		}
		fireListener(speakerInited);
	}

	@Override
	public void onTTSStart(String utteranceId) {
		startTimestamp = System.currentTimeMillis();
		Log.d(getClass().getSimpleName(), "start utterance: "+utteranceId);
	}

	@Override
	public void onTTSStop(String utteranceId, boolean interrupted) {
		// Example: a start at 1000 ms and a done at 1750 ms log 750. If no start was recorded, 0
		// is logged.
		long spend = (startTimestamp > 0) ? (System.currentTimeMillis() - startTimestamp): 0;
		Log.d(getClass().getSimpleName(), "stop utterance: "+utteranceId+", "+spend);
		startTimestamp = 0;
		if(listener != null){
			// A stop, interrupted or not, reports isDone true just like onTTSDone; only onTTSError
			// passes false.
			listener.onTTSSpeakDone(this, utteranceId, true);
		}
	}

	@Override
	public void onTTSDone(String utteranceId) {
		long spend = (startTimestamp > 0) ? (System.currentTimeMillis() - startTimestamp): 0;
		Log.d(getClass().getSimpleName(), "done utterance: "+utteranceId+", "+spend);
		startTimestamp = 0;
		if(listener != null){
			listener.onTTSSpeakDone(this, utteranceId, true);
		}
	}

	@Override
	public void onTTSError(String utteranceId, int errorCode) {
		long spend = (startTimestamp > 0) ? (System.currentTimeMillis() - startTimestamp): 0;
		Log.d(getClass().getSimpleName(), "error utterance: "+utteranceId+", "+spend);
		startTimestamp = 0;
		if(listener != null){
			listener.onTTSSpeakDone(this, utteranceId, false);
		}
	}

	@Override
	public boolean readyForSpeaker(ILanguage lang) {
		// Example: TTS is installed and the speaker is on language 2, so asking for language 3
		// makes checkCurrentLang false and this returns true. It also returns true for a language
		// marked invalid, or when there is no speaker.
		return lang != null && isTtsInstalled() && !checkCurrentLang(lang);
	}

	@Override
	public void registerListener(ITTSManagerListener listener) {
		// Holds a single listener, and each call replaces the previous one.
		this.listener = listener;
	}
}
