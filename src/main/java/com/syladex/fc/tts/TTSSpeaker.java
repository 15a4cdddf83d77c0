/*
 * Wraps the Android TextToSpeech engine for one language and relays its init, start, done, stop
 * and error events to an ITTSSpeakerListener. The constructor starts an AsyncTask that builds the
 * engine with this object as its OnInitListener, so onInit later selects the locale and, on API 21
 * and up, a voice, sets the ready flag and calls onTTSInit. speak and speakSilence flush the
 * engine queue and pick the API 21+ or older call by SDK level. shutdown and the background task
 * lock on the same instance, so a shutdown that arrives before the engine exists still releases
 * it.
 */
package com.syladex.fc.tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.data.PreferenceParams;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class TTSSpeaker implements TextToSpeech.OnInitListener {
	/**
	 * Duration in milliseconds passed to playSilentUtterance or playSilence by both silence paths.
	 */
	private static int SILENCE_TIME = 50;

	private class InitTTSAsyncTask extends AsyncTask<TextToSpeech.OnInitListener, Void, Void>  {

		@Override
		protected Void doInBackground(TextToSpeech.OnInitListener... params) {
			TextToSpeech.OnInitListener listener = params[0];
			// The engine is built off the main thread; the field is assigned outside the lock, and
			// onInit on the given listener runs once the engine has bound.
			tts = new TextToSpeech(context, listener, ttsPackage);
			// shutdown() takes the same lock; if it ran while tts was still null it could not
			// release the engine, so the task does that here and skips listener setup.
			synchronized (TTSSpeaker.this) {
				if (shutdownRequested) {
					tts.shutdown();
					return null;
				}
			}

			// API 14 lacks UtteranceProgressListener (added in 15), so only completion events are
			// reported there and start, stop and error never reach the listener.
			if (Build.VERSION.SDK_INT == 14) {
				setOnUtteranceCompletedListener();
			} else {
				setOnUtteranceProgressListener();
			}
			return null;
		}

	}

	private Context context;
	/**
	 * Cleared at the start of every onInit and set only from checkLang; speak and speakSilence log
	 * when it is false but still speak.
	 */
	private AtomicBoolean ready = new AtomicBoolean(false);
	private ILanguage language;
	private String ttsPackage;
	private TextToSpeech tts;
	private ITTSSpeakerListener listener;
	/**
	 * Guarded by the instance lock and never reset, so once set a late-built engine is shut down
	 * at once.
	 */
	private boolean shutdownRequested;

    /**
     * Read once at construction; when false, checkLangLollipop skips every voice that needs a
     * network connection.
     */
    private boolean useNetworkTTSVoice;
	interface ITTSSpeakerListener {
		void onTTSInit(boolean success);
		void onTTSDone(String utteranceId);
		void onTTSStart(String utteranceId);
		void onTTSStop(String utteranceId, boolean interrupted);
		void onTTSError(String utteranceId, int errorCode);
	}

	TTSSpeaker(Context context, ILanguage language, String ttsPackage, ITTSSpeakerListener listener) {
		this.context = context;
		this.language = language;
		this.listener = listener;
		this.ttsPackage = ttsPackage;

        this.useNetworkTTSVoice = PreferenceParams.getInstance().getUseNetworkTTSVoice();
		// Initialization is asynchronous, so the listener must expect onTTSInit after the
		// constructor returns.
		init();
	}


	/**
	 * Maps the language id to a Locale through LanguageType; a null locale or a negative
	 * isLanguageAvailable result yields false. Otherwise current speech is stopped before
	 * setLanguage, because the language is switched on a live engine. On API 21+ the result is
	 * taken from checkLangLollipop, which returns true. An exception leaves whatever value was
	 * reached and is only logged.
	 */
	private boolean checkLang() {
		boolean langAvailable = false;

		Locale loc = LanguageType.getLangById(language.getId()).getLocale();

		try {
	        if (loc != null) {
	            int res = this.tts.isLanguageAvailable(loc);
	            langAvailable = res >= TextToSpeech.LANG_AVAILABLE;
	        }

	        if (!langAvailable) {
	            return langAvailable;
	        }

	        this.tts.stop();
	        langAvailable = this.tts.setLanguage(loc) >= 0;
	        if (Build.VERSION.SDK_INT>=21)
	        	langAvailable = checkLangLollipop(loc);

		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "Error runCheck lang for tts "+this.tts, ex);
		}

		return langAvailable;
	}

	/**
	 * Compares ISO3 codes: language ignoring case, country exactly and only when the wanted
	 * country is non-empty. Example: wanted "fra" with country "" matches any French voice, while
	 * "eng" with "USA" matches only US English voices.
	 */
	private boolean checkLang(Locale locale, String langCode, String countyCode){
		boolean result=locale.getISO3Language().equalsIgnoreCase(langCode);
		if (!countyCode.isEmpty()){
			result &= countyCode.equals(locale.getISO3Country());
        }
		return result;
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean checkLangLollipop(Locale loc) {
		try{
			Set<Voice> voiceSet=this.tts.getVoices();
			String langCode=loc.getISO3Language();
			String countyCode=loc.getISO3Country();
			Voice bestVoice=null;
			for (Voice voice : voiceSet) {
			    if (!this.useNetworkTTSVoice && voice.isNetworkConnectionRequired())
			        continue;
				if (checkLang(voice.getLocale(),langCode, countyCode)) {
			        Log.d(getClass().getSimpleName(), "Check voice: "+voice.toString());
					if (bestVoice==null){
						bestVoice=voice;
					} else{
						if (bestVoice.getQuality()<voice.getQuality()){
							bestVoice=voice;
                        } else if (!bestVoice.isNetworkConnectionRequired() && voice.isNetworkConnectionRequired()) {
                            bestVoice=voice;
                        }

					}
                }
			}
			if (bestVoice!=null){
				this.tts.setVoice(bestVoice);
                Log.d(getClass().getSimpleName(), "Set voice: "+bestVoice);
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "Error checkLangLollipop.", ex);
		}
		return true;
	}

	private void init() {
		InitTTSAsyncTask initTTSAsyncTask = new InitTTSAsyncTask();
		// Passes this object as the OnInitListener, which the task hands to the TextToSpeech
		// constructor.
		initTTSAsyncTask.execute(this);

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setOnUtteranceCompletedListener() {
		this.tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			@Override
			public void onUtteranceCompleted(String utteranceId) {
				listener.onTTSDone(utteranceId);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private void setOnUtteranceProgressListener() {
		this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

			@Override
			public void onStart(String utteranceId) {
				listener.onTTSStart(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				// The callback carries no error code, so 0 is reported; speak and speakSilence use
				// -1 for their own exceptions.
				listener.onTTSError(utteranceId, 0);
			}

			@Override
			public void onDone(String utteranceId) {
				listener.onTTSDone(utteranceId);
			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				listener.onTTSStop(utteranceId, interrupted);
			}

		});
	}

	/**
	 * Debug logging only, run from onInit when debug mode is on; it changes no engine state and
	 * swallows its own exceptions.
	 */
	private void showInfo() {
		try {
			List<TextToSpeech.EngineInfo> engines = this.tts.getEngines();
			StringBuilder sbBuf = new StringBuilder(">>>>>>>>>>TTS Engines: ");
			for(TextToSpeech.EngineInfo eng : engines) {
				sbBuf.append("\n ").append(eng.label);
				sbBuf.append(", name=").append(eng.name);
			}
			sbBuf.append("\n Default engine=").append(this.tts.getDefaultEngine());
			sbBuf.append("\n Language=").append(this.tts.getLanguage());
			Locale loc = LanguageType.getLangById(language.getId()).getLocale();
			if (loc == null) {
				sbBuf.append("\n No Locale for "+language.getName());
				Log.i(getClass().getSimpleName(), sbBuf.toString());
				return;
			}

			boolean langAvailable = this.tts.isLanguageAvailable(loc) >= TextToSpeech.LANG_AVAILABLE;
			sbBuf.append("\n Lang avialable=").append(langAvailable ? "true" : "false");
			sbBuf.append("\n <<<<<<<<<<<<<<<");

			Log.i(getClass().getSimpleName(), sbBuf.toString());

			if (Build.VERSION.SDK_INT>=21) {
				Set<Locale> locales = tts.getAvailableLanguages();
				if (locales != null) {
					Log.i(getClass().getSimpleName(), "Available langs: " + (locales == null ? "none" : locales.toString()));
				}

				Set<Voice> voiceSet=this.tts.getVoices();
				Voice voice=this.tts.getDefaultVoice();
				if (voiceSet!=null) {
					Log.i(getClass().getSimpleName(), "Voices: "+(voiceSet==null?"empty":voiceSet.toString()));
				}
				if (voice!=null) {
					Log.i(getClass().getSimpleName(), "Default voice: "+(voice==null?"empty":voice.toString()));
				}

				String langCode=loc.getISO3Language();
				String countyCode=loc.getISO3Country();
				if (langCode!=null && countyCode!=null && voiceSet!=null){
					for (Voice voiceFromSet : voiceSet) {
						if (countyCode.equals(voiceFromSet.getLocale().getISO3Country())){
							if (langCode.equals(voiceFromSet.getLocale().getISO3Language())){
								Log.i(getClass().getSimpleName(), "Found locale: "+voiceFromSet.getLocale()+". "+voiceFromSet.getLocale().getISO3Language()+". Voice: "+voiceFromSet);
							}
						}
					}
				}

			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "Error tts show info "+this.tts, ex);
		}
	}

	private void speak(String text, String utteranceId) {
		long bt = System.currentTimeMillis();
		try {
			// Not being ready or already speaking are only logged; the call goes on and
			// QUEUE_FLUSH drops whatever is playing or queued.
			if (!this.ready.get()) {
				Log.e(getClass().getSimpleName(), "Error tts is not ready");
			}

			if (this.tts.isSpeaking()) {
				Log.i(getClass().getSimpleName(), "tts is speaking");
			}

			if (Build.VERSION.SDK_INT>=21)
				speakLollipop(text, utteranceId);
			else
				speakOld(text, utteranceId);
		}
		catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "Error speaking [" + text + "]", ex);
			// A throwing call, such as tts still null before the background task assigns it, is
			// reported to the listener with code -1.
			this.listener.onTTSError(utteranceId, -1);
		} finally {
			Log.d(getClass().getSimpleName(), "time to speak "+String.valueOf(System.currentTimeMillis()-bt));
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void speakLollipop(String text, String utteranceId) {
		this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	private void speakOld(String text, String utteranceId) {
		HashMap<String, String> myHashAlarm = null;
		// Only with an id does the params map carry KEY_PARAM_UTTERANCE_ID; a null id sends null
		// params.
		if (utteranceId != null) {
			myHashAlarm = new HashMap<String, String>();
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,utteranceId);
		}
		this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakSilenceLollipop() {
        // The fixed id lets listener callbacks tell the silence apart from text utterances, whose
        // ids come from their text.
        this.tts.playSilentUtterance(SILENCE_TIME, TextToSpeech.QUEUE_FLUSH, "silence_utterance_id");
    }
    private void speakSilenceOld() {
        HashMap<String, String> myHashAlarm =new HashMap<String, String>();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"silence_utterance_id");
        this.tts.playSilence(SILENCE_TIME, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
    }
	/**
	 * Reruns onInit with SUCCESS on the existing engine, so ready drops to false, locale and voice
	 * are chosen again, and onTTSInit fires again.
	 */
	void changeLang(ILanguage lang) {
		this.language = lang;
		onInit(TextToSpeech.SUCCESS);
	}

	public ILanguage getLanguage() {
		return this.language;
	}

	String getTTSPackage() {
		return this.ttsPackage;
	}

	@Override
	public void onInit(int status) {
		try {
			// Reset first so a failed status or an exception leaves the speaker not ready.
			this.ready.set(false);
			if (status==TextToSpeech.SUCCESS) {
				Log.d(getClass().getSimpleName(), "TextToSpeech init success");
				if (PreferenceParams.getInstance().getDebugMode())
					showInfo();
				this.ready.set(checkLang());
			} else {
				Log.d(getClass().getSimpleName(), "TextToSpeech init failed, code "+ status);
			}
		}
		catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "Error onInit tts.", ex);
		}
		// Runs after the try, so the listener hears once per onInit even when init failed or
		// threw.
		this.listener.onTTSInit(this.ready.get());
	}

	void shutdown() {
		synchronized (this) {
			// The flag is set before tts is checked so the background task sees it even if it
			// assigns tts right after this block.
			this.shutdownRequested = true;
			if (this.tts != null)
				this.tts.shutdown();
		}
	}

	void speak(String text) {
		// The id is the first seven characters of the text: "Bonjour le monde" gives "Bonjour",
		// "Hi" gives "Hi" and "" gives "", so texts sharing a prefix share an id.
		speak(text, text.substring(0, Math.min(text.length(), 7)));
	}

    /**
     * Follows the same flow as speak but plays SILENCE_TIME of silence under the fixed silence id
     * and reports failures under that id.
     */
    void speakSilence() {
        long bt = System.currentTimeMillis();
        try {
            if (!this.ready.get()) {
                Log.e(getClass().getSimpleName(), "Error tts is not ready");
            }

            if (this.tts.isSpeaking()) {
                Log.i(getClass().getSimpleName(), "tts is speaking");
            } else {
                Log.d(getClass().getSimpleName(), "try to speak silence");
            }

            if (Build.VERSION.SDK_INT>=21)
                speakSilenceLollipop();
            else
                speakSilenceOld();
        }
        catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Error speaking silence", ex);
            this.listener.onTTSError("silence_utterance_id", -1);
        } finally {
            Log.d(getClass().getSimpleName(), "time to speak silence "+String.valueOf(System.currentTimeMillis()-bt));
        }
    }
	@Override
	public String toString() {
		// ready prints the AtomicBoolean value and tts prints the engine object, or null before
		// the background task assigns it.
		StringBuffer sb = new StringBuffer("TTSSpeaker [");
		sb.append("ready=").append(this.ready);
		sb.append(", package=").append(this.ttsPackage);
		sb.append(", lang=").append(this.language);
		sb.append(", tts=").append(this.tts);
		return sb.toString();
	}

}
