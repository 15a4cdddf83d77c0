package app.core;

import app.network.YandexDictionary;

import com.android.volley.Response;
import com.syladex.core.languages.LanguageType;

import listeners.TranslationListener;

/**
 * Success side of a Yandex lookup request: parses the answer for the requested languages and
 * hands the result to the listener.
 */
public final class ResolveContext implements Response.Listener<String> {
    public final YandexDictionary owner;
    public final LanguageType srcLanguage;
    public final LanguageType dstLanguage;
    public final TranslationListener listener;

    public ResolveContext(YandexDictionary owner, LanguageType srcLanguage, LanguageType dstLanguage, TranslationListener listener) {
        this.owner = owner;
        this.srcLanguage = srcLanguage;
        this.dstLanguage = dstLanguage;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        listener.onTranslation(YandexDictionary.parseResponse(owner, response, srcLanguage, dstLanguage));
    }
}
