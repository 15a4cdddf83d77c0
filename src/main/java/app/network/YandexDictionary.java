/*
 * Looks up words in a remote dictionary service over HTTP and turns its XML answers into
 * Translation objects for the app's Translator interface. The constructor fills two shared tables:
 * one maps service language codes to LanguageType values, and one lists the translation directions
 * that getLanguagePairs reports. initialize clears the ready flag and key, then queues a getLangs
 * request whose success and error replies both go to LanguageDirectionsCallback objects that share
 * one InitAttempt. translate refuses work until initialized is true. It then queues a lookup
 * request on the shared Volley queue, with ResolveContext as the response listener and
 * RequestParams as the error listener. The static parseResponse, given an instance, converts
 * lookup XML into a LookupResponse using the parseGender, parsePartOfSpeech and parseFlags
 * helpers.
 */
package app.network;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import org.jsoup.nodes.Element;

import org.jsoup.parser.Parser;

import org.jsoup.parser.XmlTreeBuilder;

import org.jsoup.Jsoup;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;

import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;


import app.util2.ErrorDetails;
import app.util2.FailureResult;
import app.util2.Logger;
import app.util2.Result;
import app.util2.Success;
import app.util2.AppUtilsKt;
import app.util2.CodedError;

import app.grammar.Gender;
import app.grammar.ItemCategory;
import com.syladex.core.languages.LanguageType;
import app.grammar.PartOfSpeech;

import app.core.ResolveContext;

import com.syladex.fc.domain.enums.ErrorCode;

import listeners.InitListener;
import listeners.TranslationListener;

import handlers.RequestParams;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;

import startup.InitAttempt;

import translation.Example;
import translation.LookupResponse;
import translation.SubTranslation;
import translation.Translation;
import translation.TranslationCategory;
import translation.Translator;
import translation.WordTranslation;

/**
 * Network calls go through requestQueue and return at once, so their outcomes reach the caller
 * only through the listener passed in. getLanguagePairs, isEmptyEntry and the static parse helpers
 * run synchronously.
 */
public final class YandexDictionary implements Translator {
    /** The service address; a test may point it at a local server. */
    public static String baseUrl = "https://dictionary.yandex.net/api/v1/dicservice/";

    /**
     * Created once per instance from the given Context in the constructor. Every request this
     * class makes is queued here.
     */
    public final RequestQueue requestQueue;
    /**
     * Inverse view of langCodeToLanguage, so it always stays in step with it. translate uses it
     * both to check that each language has a code and to fill the lang parameter.
     */
    public final BiMap<LanguageType, String> languageToCode;

    /**
     * Captures the digits of an Error code="…" attribute as group 1; for input Error code="401"
     * group 1 is "401".
     */
    public final Pattern errorCodePattern = Pattern.compile("Error code=\"(\\d+)\"");

    /**
     * translate answers "API is not initialized" while this is false. initialize and reset both
     * set it to false.
     */
    public boolean initialized = false;
    /**
     * Put into the key parameter of every lookup URL. initialize resets it to the empty string
     * before checking a new key.
     */
    public String apiKey = "";

    public HashMultimap<LanguageType, LanguageType> pairCache = HashMultimap.create();
    /**
     * Service code to language. Because this is a BiMap, putting a second code for a language that
     * is already present throws IllegalArgumentException, so each language keeps exactly one code.
     */
    public final HashBiMap<String, LanguageType> langCodeToLanguage = HashBiMap.create();
    /**
     * Source-to-target pairs reported by getLanguagePairs, including same-language pairs such as
     * ENG to ENG. As a HashMultimap it holds each pair once.
     */
    public final HashMultimap<LanguageType, LanguageType> translationDirections = HashMultimap.create();

    /**
     * Taken from SystemClock.elapsedRealtime at the start of each accepted translate call, so
     * differences with responseTime are in milliseconds and are not affected by wall-clock
     * changes.
     */
    public long requestStartTime;
    /**
     * Set in parseResponse right after the XML is parsed, on the same clock as requestStartTime.
     */
    public long responseTime;
    public long lastCheckTime;
    public long lastUpdateTime;

    public YandexDictionary(Context context) {
        // The fields are filled in the order below because languageToCode is the inverse view of
        // langCodeToLanguage.
        initialized = false;

        this.requestQueue = Volley.newRequestQueue(context);
        this.langCodeToLanguage.put("be", LanguageType.BEL);
        this.langCodeToLanguage.put("ru", LanguageType.RUS);
        this.langCodeToLanguage.put("bg", LanguageType.BUL);
        this.langCodeToLanguage.put("cs", LanguageType.CES);
        this.langCodeToLanguage.put("da", LanguageType.DAN);
        this.langCodeToLanguage.put("en", LanguageType.ENG);
        this.langCodeToLanguage.put("de", LanguageType.GER);
        this.langCodeToLanguage.put("tr", LanguageType.TUR);
        this.langCodeToLanguage.put("el", LanguageType.ELL);
        this.langCodeToLanguage.put("es", LanguageType.SPA);
        this.langCodeToLanguage.put("et", LanguageType.EST);
        this.langCodeToLanguage.put("fi", LanguageType.FIN);
        this.langCodeToLanguage.put("fr", LanguageType.FRE);
        this.langCodeToLanguage.put("it", LanguageType.ITA);
        this.langCodeToLanguage.put("lt", LanguageType.LIT);
        this.langCodeToLanguage.put("lv", LanguageType.LAV);
        this.langCodeToLanguage.put("nl", LanguageType.DUT);
        this.langCodeToLanguage.put("pt", LanguageType.POR);
        this.langCodeToLanguage.put("sk", LanguageType.SLK);
        this.langCodeToLanguage.put("sv", LanguageType.SWE);
        this.langCodeToLanguage.put("hu", LanguageType.HUN);
        this.langCodeToLanguage.put("uk", LanguageType.UKR);
        this.langCodeToLanguage.put("pl", LanguageType.POL);
        this.langCodeToLanguage.put("tt", LanguageType.TAT);
        this.langCodeToLanguage.put("zh", LanguageType.ZHO_SIMP);

        // A live view, not a copy: any later put into langCodeToLanguage also shows up here.
        this.languageToCode = this.langCodeToLanguage.inverse();

        // Pairs are listed by source language. Only getLanguagePairs reads this table; translate
        // does not consult it.
        this.translationDirections.put(LanguageType.BEL, LanguageType.BEL);
        this.translationDirections.put(LanguageType.BEL, LanguageType.RUS);
        this.translationDirections.put(LanguageType.BUL, LanguageType.RUS);
        this.translationDirections.put(LanguageType.CES, LanguageType.CES);
        this.translationDirections.put(LanguageType.CES, LanguageType.ENG);
        this.translationDirections.put(LanguageType.CES, LanguageType.RUS);
        this.translationDirections.put(LanguageType.DAN, LanguageType.ENG);
        this.translationDirections.put(LanguageType.DAN, LanguageType.RUS);
        this.translationDirections.put(LanguageType.GER, LanguageType.GER);
        this.translationDirections.put(LanguageType.GER, LanguageType.ENG);
        this.translationDirections.put(LanguageType.GER, LanguageType.RUS);
        this.translationDirections.put(LanguageType.GER, LanguageType.TUR);
        this.translationDirections.put(LanguageType.ELL, LanguageType.ENG);
        this.translationDirections.put(LanguageType.ELL, LanguageType.RUS);
        this.translationDirections.put(LanguageType.ENG, LanguageType.CES);
        this.translationDirections.put(LanguageType.ENG, LanguageType.DAN);
        this.translationDirections.put(LanguageType.ENG, LanguageType.GER);
        this.translationDirections.put(LanguageType.ENG, LanguageType.ELL);
        this.translationDirections.put(LanguageType.ENG, LanguageType.ENG);
        this.translationDirections.put(LanguageType.ENG, LanguageType.SPA);
        this.translationDirections.put(LanguageType.ENG, LanguageType.EST);
        this.translationDirections.put(LanguageType.ENG, LanguageType.FIN);
        this.translationDirections.put(LanguageType.ENG, LanguageType.FRE);
        this.translationDirections.put(LanguageType.ENG, LanguageType.ITA);
        this.translationDirections.put(LanguageType.ENG, LanguageType.LIT);
        this.translationDirections.put(LanguageType.ENG, LanguageType.LAV);
        this.translationDirections.put(LanguageType.ENG, LanguageType.DUT);
        this.translationDirections.put(LanguageType.ENG, LanguageType.POR);
        this.translationDirections.put(LanguageType.ENG, LanguageType.RUS);
        this.translationDirections.put(LanguageType.ENG, LanguageType.SLK);
        this.translationDirections.put(LanguageType.ENG, LanguageType.SWE);
        this.translationDirections.put(LanguageType.ENG, LanguageType.TUR);
        this.translationDirections.put(LanguageType.ENG, LanguageType.UKR);
        this.translationDirections.put(LanguageType.SPA, LanguageType.ENG);
        this.translationDirections.put(LanguageType.SPA, LanguageType.SPA);
        this.translationDirections.put(LanguageType.SPA, LanguageType.RUS);
        this.translationDirections.put(LanguageType.EST, LanguageType.ENG);
        this.translationDirections.put(LanguageType.EST, LanguageType.RUS);
        this.translationDirections.put(LanguageType.FIN, LanguageType.ENG);
        this.translationDirections.put(LanguageType.FIN, LanguageType.RUS);
        this.translationDirections.put(LanguageType.FIN, LanguageType.FIN);
        this.translationDirections.put(LanguageType.FRE, LanguageType.FRE);
        this.translationDirections.put(LanguageType.FRE, LanguageType.ENG);
        this.translationDirections.put(LanguageType.FRE, LanguageType.RUS);
        this.translationDirections.put(LanguageType.HUN, LanguageType.HUN);
        this.translationDirections.put(LanguageType.HUN, LanguageType.RUS);
        this.translationDirections.put(LanguageType.ITA, LanguageType.ENG);
        this.translationDirections.put(LanguageType.ITA, LanguageType.ITA);
        this.translationDirections.put(LanguageType.ITA, LanguageType.RUS);
        this.translationDirections.put(LanguageType.LIT, LanguageType.ENG);
        this.translationDirections.put(LanguageType.LIT, LanguageType.LIT);
        this.translationDirections.put(LanguageType.LIT, LanguageType.RUS);
        this.translationDirections.put(LanguageType.LAV, LanguageType.ENG);
        this.translationDirections.put(LanguageType.LAV, LanguageType.RUS);
        this.translationDirections.put(LanguageType.DUT, LanguageType.ENG);
        this.translationDirections.put(LanguageType.DUT, LanguageType.RUS);
        this.translationDirections.put(LanguageType.POL, LanguageType.RUS);
        this.translationDirections.put(LanguageType.POR, LanguageType.ENG);
        this.translationDirections.put(LanguageType.POR, LanguageType.RUS);
        this.translationDirections.put(LanguageType.RUS, LanguageType.BEL);
        this.translationDirections.put(LanguageType.RUS, LanguageType.BUL);
        this.translationDirections.put(LanguageType.RUS, LanguageType.CES);
        this.translationDirections.put(LanguageType.RUS, LanguageType.DAN);
        this.translationDirections.put(LanguageType.RUS, LanguageType.GER);
        this.translationDirections.put(LanguageType.RUS, LanguageType.ELL);
        this.translationDirections.put(LanguageType.RUS, LanguageType.ENG);
        this.translationDirections.put(LanguageType.RUS, LanguageType.SPA);
        this.translationDirections.put(LanguageType.RUS, LanguageType.EST);
        this.translationDirections.put(LanguageType.RUS, LanguageType.FIN);
        this.translationDirections.put(LanguageType.RUS, LanguageType.FRE);
        this.translationDirections.put(LanguageType.RUS, LanguageType.HUN);
        this.translationDirections.put(LanguageType.RUS, LanguageType.ITA);
        this.translationDirections.put(LanguageType.RUS, LanguageType.LIT);
        this.translationDirections.put(LanguageType.RUS, LanguageType.LAV);
        this.translationDirections.put(LanguageType.RUS, LanguageType.DUT);
        this.translationDirections.put(LanguageType.RUS, LanguageType.POL);
        this.translationDirections.put(LanguageType.RUS, LanguageType.POR);
        this.translationDirections.put(LanguageType.RUS, LanguageType.RUS);
        this.translationDirections.put(LanguageType.RUS, LanguageType.SLK);
        this.translationDirections.put(LanguageType.RUS, LanguageType.SWE);
        this.translationDirections.put(LanguageType.RUS, LanguageType.TUR);
        this.translationDirections.put(LanguageType.RUS, LanguageType.TAT);
        this.translationDirections.put(LanguageType.RUS, LanguageType.UKR);
        this.translationDirections.put(LanguageType.RUS, LanguageType.ZHO_SIMP);
        this.translationDirections.put(LanguageType.SLK, LanguageType.ENG);
        this.translationDirections.put(LanguageType.SLK, LanguageType.RUS);
        this.translationDirections.put(LanguageType.SWE, LanguageType.ENG);
        this.translationDirections.put(LanguageType.SWE, LanguageType.RUS);
        this.translationDirections.put(LanguageType.TUR, LanguageType.GER);
        this.translationDirections.put(LanguageType.TUR, LanguageType.ENG);
        this.translationDirections.put(LanguageType.TUR, LanguageType.RUS);
        this.translationDirections.put(LanguageType.TAT, LanguageType.RUS);
        this.translationDirections.put(LanguageType.UKR, LanguageType.ENG);
        this.translationDirections.put(LanguageType.UKR, LanguageType.RUS);
        this.translationDirections.put(LanguageType.UKR, LanguageType.UKR);
        this.translationDirections.put(LanguageType.ZHO_SIMP, LanguageType.RUS);
    }

    @Override
    public final void translate(String text, LanguageType fromLang, LanguageType toLang, TranslationListener listener) {
        // Every failure path below reports a FailureResult through the listener and returns, so
        // the caller always hears back exactly once from this method or from the queued request.
        if (this.initialized) {
            this.requestStartTime = SystemClock.elapsedRealtime();
            LanguageType srcLanguage = fromLang;
            LanguageType dstLanguage = toLang;
            // Only code availability is checked here. For example, ENG to HUN passes because both
            // languages have codes, whatever translationDirections holds.
            if (this.languageToCode.containsKey(srcLanguage) && this.languageToCode.containsKey(dstLanguage)) {
                String encodedText = "";
                try {
                    // If text is null, encode throws NullPointerException; the catch turns that
                    // into an ERROR failure carrying the exception message and sends no request.
                    encodedText = URLEncoder.encode(text, "UTF-8");
                } catch (Exception e) {
                    String detailed_msg = e.getMessage();
                    CodedError codederror = new CodedError(ErrorCode.ERROR, detailed_msg, e);
                    FailureResult result = new FailureResult(codederror);
                    listener.onTranslation(result);
                    return;
                }

                // For baseUrl B, key K, ENG to RUS and the text "hello world", this gives B +
                // "lookup?key=K&lang=en-ru&text=hello+world&ui=ru&flags=2", because URLEncoder
                // writes spaces as plus signs.
                String url = String.format("%slookup?key=%s&lang=%s-%s&text=%s&ui=ru&flags=%d",
                        baseUrl, this.apiKey,
                        this.languageToCode.get(srcLanguage), this.languageToCode.get(dstLanguage), encodedText,
                        Integer.valueOf(2));
                RequestParams yandexError = new RequestParams(this, listener, 19);
                ResolveContext requestTranslation = new ResolveContext(this, fromLang, toLang, listener);
                // Volley's StringRequest with a URL and two listeners sends a GET.
                // requestTranslation receives the body string and yandexError receives failures.
                StringRequest stringRequest = new StringRequest(url, requestTranslation, yandexError);
                this.requestQueue.add(stringRequest);
                return;
            }

            // Reached only when at least one language lacks a service code.
            String detailed_msg = "Incorrect translation direction";
            CodedError codederror = new CodedError(ErrorCode.ERROR, detailed_msg, null);
            FailureResult result = new FailureResult(codederror);
            listener.onTranslation(result);
        } else {
            String detailed_msg = "API is not initialized";
            CodedError codederror = new CodedError(ErrorCode.ERROR, detailed_msg, null);
            FailureResult result = new FailureResult(codederror);
            listener.onTranslation(result);
        }
    }

    @Override
    public final void initialize(final String keyText, final InitListener listener) {
        // Clearing the flag and the key before any check means that a failed or pending
        // re-initialization leaves translate refusing requests until initialization succeeds
        // again.
        this.initialized = false;
        apiKey = "";
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;

        // An empty or missing key is reported straight to the listener as ERR_KEY_NOT_SET, without
        // building an InitAttempt or sending a request.
        if ((!AppUtilsKt.hasText(keyText))) {
            FailureResult result = new FailureResult(new CodedError(ErrorCode.ERR_KEY_NOT_SET, null, null));
            listener.onInitialization(result);
            return;
        }

        final InitAttempt resultProcessor = new InitAttempt(9, this, keyText, listener, false);
        final String realKey = keyText != null ? keyText : apiKey;
        if (AppUtilsKt.hasText(realKey)) {
            // The key is appended unencoded; for key K the request goes to baseUrl +
            // "getLangs?key=K".
            final String url = baseUrl + "getLangs?key=" + realKey;
            Logger.getInstance().info("===> check yandex again");

            // The same callback type handles both the reply and the failure of the getLangs
            // request, and both instances report through the shared InitAttempt.
            LanguageDirectionsCallback success = new LanguageDirectionsCallback(this, resultProcessor);
            LanguageDirectionsCallback error = new LanguageDirectionsCallback(this, resultProcessor);
            StringRequest request = new StringRequest(url, success, error);

            this.requestQueue.add(request);
            return;
        } else {
            // Reports through the InitAttempt rather than straight to the listener, as the request
            // path does.
            resultProcessor.deliver(new FailureResult(new CodedError(ErrorCode.ERR_KEY_NOT_SET, null, null)));
            return;
        }
    }

    /**
     * Only logs a debug line when the code is not in langCodeToLanguage; it changes no state and
     * returns nothing.
     */
    public final void checkLanguage(final String aLang) {
        if (!this.langCodeToLanguage.containsKey(aLang)) {
            Logger.getInstance().debug("Log.d(\"CODE\", \"language not found '" + aLang + "'\")");
        }
    }

    /**
     * Null counts as empty. A Translation or WordTranslation counts as empty when its text is
     * null or "". Any other non-null object counts as non-empty. The Boolean is unboxed by the
     * callers, so this must never return null.
     */
    public final Boolean isEmptyEntry(final Object entry) {
        if (entry != null) {
            if (entry instanceof Translation) {
                Translation translation = (Translation) entry;
                return translation.word == null || translation.word.isEmpty();
            }

            if ((entry instanceof WordTranslation)) {
                WordTranslation wordTranslation = (WordTranslation) entry;
                return (wordTranslation.word == null || wordTranslation.word.isEmpty());
            }

            return false;
        }

        return true;
    }

    @Override
    public final ArrayList getLanguagePairs() {
        // Each multimap entry becomes one kotlin.Pair of source and target. Order follows
        // HashMultimap iteration and is not fixed.
        ArrayList list = new ArrayList();
        Iterator iter = this.translationDirections.entries().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }

            Object entry = iter.next();
            list.add(new kotlin.Pair((LanguageType) ((Map.Entry) entry).getKey(), (LanguageType) ((Map.Entry) entry).getValue()));
        }

        return list;
    }

    /**
     * Reads the fl attribute as "first;second" and returns it as a Pair, which parseResponse
     * stores as genitive and plural. jsoup's attr gives "" for a missing attribute, and
     * "".split(";") is [""], so the result stays (null, null). "a" gives (a, null). "a;b" gives
     * (a, b). "a;" also gives (a, null), because split drops trailing empty strings. ";b" gives
     * ("", b). Three or more parts, such as "a;b;c", fall through the switch and give (null,
     * null).
     */
    public static Pair parseFlags(Element node) {
        Pair result = new Pair(null, null);
        String[] flagStrs = node.attr("fl").split(";");

        switch (flagStrs.length) {
            case 1: {
                if (!flagStrs[0].isEmpty()) {
                    result = new Pair(flagStrs[0], null);
                }
                break;
            }
            case 2: {
                result = new Pair(flagStrs[0], flagStrs[1]);
                break;
            }
        }

        return result;
    }

    /**
     * Maps the gen attribute to a Gender, using the plural variant when num equals the value
     * tested on the next line. For example, gen="f" with that num value gives FEMININE_PLURAL,
     * while a missing gen gives "" and so NONE.
     */
    public static Gender parseGender(final Element node) {
        String gender = node.attr("gen");
        boolean isPlural = node.attr("num").equals("мн");

        switch (gender) {
            case "м":
            case "m":
                return isPlural ? Gender.MASCULINE_PLURAL : Gender.MASCULINE;
            case "ж":
            case "f":
                return isPlural ? Gender.FEMININE_PLURAL : Gender.FEMININE;
            // The escaped literal and "n" both select the neuter pair.
            case "\u0441\u0440":
            case "n":
                return isPlural ? Gender.NEUTER_PLURAL : Gender.NEUTER;
            default:
                return Gender.NONE;
        }
    }

    /**
     * Returns the fallback only when pos is missing or empty. A non-empty value that matches no
     * case gives NONE, not the fallback, so for example pos="xyz" with fallback NOUN returns NONE.
     */
    public static app.grammar.PartOfSpeech parsePartOfSpeech(final Element element, final app.grammar.PartOfSpeech partOfSpeech) {
        String posVal = element.attr("pos");

        if (posVal.isEmpty()) {
            return partOfSpeech;
        } else {
            switch (posVal) {
                case "гл":
                    return PartOfSpeech.VERB;
                case "межд":
                    return PartOfSpeech.INTERJECTION;
                case "мест":
                    return PartOfSpeech.PRONOUN;
                case "нареч":
                    return PartOfSpeech.ADVERB;
                case "предл":
                    return PartOfSpeech.PREPOSITION;
                case "прил":
                    return PartOfSpeech.ADJECTIVE;
                case "сущ":
                    return PartOfSpeech.NOUN;
                case "союз":
                    return PartOfSpeech.CONJUCTION;
                default:
                    return PartOfSpeech.NONE;
            }
        }
    }

    /**
     * Starts from an ERR_CANNOT_FIND_TRANSLATION failure and replaces it with Success only when at
     * least one definition has a non-empty word. Any exception thrown during parsing is reported
     * as an ERROR failure instead.
     */
    public static Result parseResponse(YandexDictionary yandexDictionary, final String text, final LanguageType srcLanguage, final LanguageType dstLanguage) {
        CodedError codederror = new CodedError(ErrorCode.ERR_CANNOT_FIND_TRANSLATION, null, null);
        Result result = new FailureResult(codederror);
        final ArrayList resArray = new ArrayList(100);

        try {
            Parser parserConfig = new Parser(new XmlTreeBuilder());
            // Parse errors are recorded on the parser rather than thrown, so malformed XML still
            // yields a document; the recorded errors are not read here.
            parserConfig.setTrackErrors(Integer.MAX_VALUE);
            Element doc = Jsoup.parse(text, parserConfig);
            yandexDictionary.responseTime = SystemClock.elapsedRealtime();

            // Each direct def child of DicResult becomes one Translation with a single general
            // category. Selectors starting with ">" below match direct children only.
            for (Element definitionNode : doc.select("DicResult > def")) {

                String transcription;
                if (definitionNode.hasAttr("ts")) {
                    transcription = definitionNode.attr("ts");
                } else {
                    transcription = null;
                }

                Gender gender = YandexDictionary.parseGender(definitionNode);
                PartOfSpeech partOfSpeech = YandexDictionary.parsePartOfSpeech(definitionNode, PartOfSpeech.NONE);
                // selectFirst returns null when a def has no direct text child. The resulting
                // NullPointerException reaches the catch, and the whole lookup becomes an ERROR
                // failure, not just this definition.
                String word = definitionNode.selectFirst("> text").text();
                Translation translation = new Translation();
                translation.gender = gender;
                translation.partOfSpeech = partOfSpeech;
                translation.word = word;
                translation.transcription = transcription;

                ArrayList categories = new ArrayList(50);
                translation.categories = categories;

                Pair flags = YandexDictionary.parseFlags(definitionNode);

                // With no fl attribute, both genitive and plural are null.
                translation.genitive = (String) flags.first;
                translation.plural = (String) flags.second;

                TranslationCategory category = new TranslationCategory();
                // Every translation gets exactly one category, with this fixed name and GENERAL,
                // which collects all the tr results of the definition.
                category.name = "общ.";
                category.category = ItemCategory.GENERAL;
                category.translations = new ArrayList(50);
                category.subTranslations = new ArrayList(50);

                // Each tr adds at most one WordTranslation to category.translations, and at most
                // one SubTranslation when it has meanings or examples.
                for (Element tr : definitionNode.select("> tr")) {

                    YandexDictionary.parsePartOfSpeech(tr, translation.partOfSpeech);
                    Gender trGender = YandexDictionary.parseGender(tr);
                    WordTranslation wordTranslation = null;

                    Element trText = tr.selectFirst("> text");
                    if (trText != null) {
                        wordTranslation = new WordTranslation();
                        wordTranslation.gender = trGender;
                        wordTranslation.word = trText.text();
                    }

                    // isEmptyEntry(null) is true, so a tr without a text child adds no word but
                    // can still contribute a SubTranslation below.
                    if (!yandexDictionary.isEmptyEntry(wordTranslation))
                        category.translations.add(wordTranslation);

                    AbstractCollection<Element> meanings = tr.select(" > mean > text");
                    AbstractCollection<Element> examples = tr.select("> ex");
                    AbstractCollection<Element> synonyms = tr.select("> syn");

                    // Synonyms alone do not create a SubTranslation. For example, tr text "gato"
                    // with one mean "feline" and one syn "minino" gives translations [gato] and
                    // one SubTranslation with meanings [feline], translations [minino] and no
                    // examples. The same tr with only the syn gives [gato] and no SubTranslation.
                    if (meanings.size() > 0 || examples.size() > 0) {
                        SubTranslation subTranslation = new SubTranslation();
                        subTranslation.meanings = new ArrayList<>(50);
                        subTranslation.examples = new ArrayList<>(50);
                        subTranslation.translations = new ArrayList<>(50);

                        for ( Element meaning : meanings) {
                            subTranslation.meanings.add(meaning.text());
                        }

                        for (Element example : examples) {
                            Element exText = example.selectFirst("> text");
                            Element exTr = example.selectFirst("> tr > text");

                            // An example is kept only when it has both its own text and a nested
                            // translation text; otherwise it is dropped silently.
                            if (exText != null && exTr != null) {
                                Example exampleEntry = new Example();
                                exampleEntry.text = exText.text();
                                exampleEntry.translation = exTr.text();
                                subTranslation.examples.add(exampleEntry);
                            }
                        }

                        for ( Element synonym : synonyms) {
                            YandexDictionary.parsePartOfSpeech(synonym, translation.partOfSpeech);
                            gender = YandexDictionary.parseGender(synonym);
                            WordTranslation synonymTranslation = null;

                            Element synText = synonym.selectFirst("> text");
                            if (synText != null) {
                                synonymTranslation = new WordTranslation();
                                synonymTranslation.gender = gender;
                                synonymTranslation.word = synText.text();
                            }

                            if (!yandexDictionary.isEmptyEntry(synonymTranslation)) {
                                subTranslation.translations.add(synonymTranslation);
                            }
                        }

                        category.subTranslations.add(subTranslation);
                    }
                }

                // The category is attached even when it collected nothing, because only the
                // definition's own word decides whether the translation is kept.
                translation.categories.add(category);
                if (!yandexDictionary.isEmptyEntry(translation)) {
                    resArray.add(translation);
                }
            }

            // A well-formed answer with no usable def keeps the initial
            // ERR_CANNOT_FIND_TRANSLATION failure.
            if (!resArray.isEmpty()) {
                LookupResponse response = new LookupResponse(srcLanguage, dstLanguage, resArray, null, 0L);
                result = new Success(response);
            }

            return result;
        } catch (Exception e) {
            ErrorCode code = ErrorCode.ERROR;
            String message = e.getMessage();
            CodedError parseError = new CodedError(code, message, e);
            result = new FailureResult(parseError);

            String logMessage = "parseTheResponse";
            Logger.getInstance().error(logMessage, e);
            return result;
        }
    }

    @Override
    public final Object getCharacterUsage(kotlin.coroutines.Continuation continuation) {
        // Returns the failure immediately without using the continuation, so callers always get
        // "not supported" for usage limits.
        ErrorDetails errorDetails = new ErrorDetails("Limits information is not supported", null);
        return new FailureResult(errorDetails);
    }

    @Override
    public final boolean isInitialized() {
        return initialized;
    }

    @Override
    public final void reset() {
        // Only the flag is cleared; apiKey and the tables stay as they are, and translate refuses
        // work until the instance is initialized again.
        initialized = false;
    }
}
