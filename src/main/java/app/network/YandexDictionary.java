package app.network;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.p_2;
import android.util.Pair;

import html.ElementNode;

import billing.ParserConfig;

import billing.o3_2;

import com.bumptech.glide.c_2;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;

import netutil.CoroutineUtils;

import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import pairs.LanguagePair;

import app.util2.ErrorDetails;
import app.util2.FailureResult;
import app.util2.Logger3;
import app.util2.Result;
import app.util2.Success;
import app.util2.AppUtilsKt;
import app.util2.CodedError;

import app.grammar.Gender;
import app.grammar.ItemCategory;
import app.grammar.Language3;
import app.grammar.PartOfSpeech;

import app.core.ResolveContext;

import errors.ErrorCode;

import listeners.InitListener;
import listeners.TranslationListener;

import handlers.RequestParams;

import netqueue.HttpQueue;

import netrequest.TextRequest;

import startup.InitAttempt;

import dictionary.Example;
import dictionary.LookupResponse;
import dictionary.SubTranslation;
import dictionary.Translation;
import dictionary.TranslationCategory;
import dictionary.Translator2;
import dictionary.WordTranslation2;

public final class YandexDictionary implements Translator2 {
    public final HttpQueue requestQueue;
    /**
     * A live inverse view of langCodeToLanguage, so each code and each language must appear only
     * once. HashBiMap throws IllegalArgumentException if a second code is put for a language that
     * is already mapped.
     */
    public final BiMap<Language3, String> languageToCode;

    /**
     * Group 1 holds the digits of an Error code attribute. For example, Error code="123" yields
     * "123".
     */
    public final Pattern errorCodePattern = Pattern.compile("Error code=\"(\\d+)\"");

    public boolean initialized = false;
    public String apiKey = "";

    public HashMultimap<Language3, Language3> pairCache = HashMultimap.create();
    public final HashBiMap<String, Language3> langCodeToLanguage = new HashBiMap();
    public final HashMultimap<Language3, Language3> translationDirections = HashMultimap.create();

    public long requestStartTime;
    public long responseTime;
    public long lastCheckTime;
    public long lastUpdateTime;

    public YandexDictionary(Context context) {
        initialized = false;

        this.requestQueue = CoroutineUtils.newRequestQueue(context);
        // Every language used in translationDirections needs a code here. Without one, translate
        // answers "Incorrect translation direction" for any pair containing it.
        this.langCodeToLanguage.put("be", Language3.BEL);
        this.langCodeToLanguage.put("ru", Language3.RUS);
        this.langCodeToLanguage.put("bg", Language3.BUL);
        this.langCodeToLanguage.put("cs", Language3.CES);
        this.langCodeToLanguage.put("da", Language3.DAN);
        this.langCodeToLanguage.put("en", Language3.ENG);
        this.langCodeToLanguage.put("de", Language3.GER);
        this.langCodeToLanguage.put("tr", Language3.TUR);
        this.langCodeToLanguage.put("el", Language3.ELL);
        this.langCodeToLanguage.put("es", Language3.SPA);
        this.langCodeToLanguage.put("et", Language3.EST);
        this.langCodeToLanguage.put("fi", Language3.FIN);
        this.langCodeToLanguage.put("fr", Language3.FRE);
        this.langCodeToLanguage.put("it", Language3.ITA);
        this.langCodeToLanguage.put("lt", Language3.LIT);
        this.langCodeToLanguage.put("lv", Language3.LAV);
        this.langCodeToLanguage.put("nl", Language3.NLD);
        this.langCodeToLanguage.put("pt", Language3.POR);
        this.langCodeToLanguage.put("sk", Language3.SLK);
        this.langCodeToLanguage.put("sv", Language3.SWE);
        this.langCodeToLanguage.put("hu", Language3.HUN);
        this.langCodeToLanguage.put("uk", Language3.UKR);
        this.langCodeToLanguage.put("pl", Language3.POL);
        this.langCodeToLanguage.put("tt", Language3.TAT);
        this.langCodeToLanguage.put("zh", Language3.ZHO_SIMP);

        // Taken after all puts, though as a view it would reflect later puts too.
        this.languageToCode = this.langCodeToLanguage.inverse();

        // Only getLanguageDirections reads this table. HashMultimap keeps each (from, to) pair
        // once, and same-language pairs such as ENG-ENG are listed deliberately.
        this.translationDirections.put(Language3.BEL, Language3.BEL);
        this.translationDirections.put(Language3.BEL, Language3.RUS);
        this.translationDirections.put(Language3.BUL, Language3.RUS);
        this.translationDirections.put(Language3.CES, Language3.CES);
        this.translationDirections.put(Language3.CES, Language3.ENG);
        this.translationDirections.put(Language3.CES, Language3.RUS);
        this.translationDirections.put(Language3.DAN, Language3.ENG);
        this.translationDirections.put(Language3.DAN, Language3.RUS);
        this.translationDirections.put(Language3.GER, Language3.GER);
        this.translationDirections.put(Language3.GER, Language3.ENG);
        this.translationDirections.put(Language3.GER, Language3.RUS);
        this.translationDirections.put(Language3.GER, Language3.TUR);
        this.translationDirections.put(Language3.ELL, Language3.ENG);
        this.translationDirections.put(Language3.ELL, Language3.RUS);
        this.translationDirections.put(Language3.ENG, Language3.CES);
        this.translationDirections.put(Language3.ENG, Language3.DAN);
        this.translationDirections.put(Language3.ENG, Language3.GER);
        this.translationDirections.put(Language3.ENG, Language3.ELL);
        this.translationDirections.put(Language3.ENG, Language3.ENG);
        this.translationDirections.put(Language3.ENG, Language3.SPA);
        this.translationDirections.put(Language3.ENG, Language3.EST);
        this.translationDirections.put(Language3.ENG, Language3.FIN);
        this.translationDirections.put(Language3.ENG, Language3.FRE);
        this.translationDirections.put(Language3.ENG, Language3.ITA);
        this.translationDirections.put(Language3.ENG, Language3.LIT);
        this.translationDirections.put(Language3.ENG, Language3.LAV);
        this.translationDirections.put(Language3.ENG, Language3.NLD);
        this.translationDirections.put(Language3.ENG, Language3.POR);
        this.translationDirections.put(Language3.ENG, Language3.RUS);
        this.translationDirections.put(Language3.ENG, Language3.SLK);
        this.translationDirections.put(Language3.ENG, Language3.SWE);
        this.translationDirections.put(Language3.ENG, Language3.TUR);
        this.translationDirections.put(Language3.ENG, Language3.UKR);
        this.translationDirections.put(Language3.SPA, Language3.ENG);
        this.translationDirections.put(Language3.SPA, Language3.SPA);
        this.translationDirections.put(Language3.SPA, Language3.RUS);
        this.translationDirections.put(Language3.EST, Language3.ENG);
        this.translationDirections.put(Language3.EST, Language3.RUS);
        this.translationDirections.put(Language3.FIN, Language3.ENG);
        this.translationDirections.put(Language3.FIN, Language3.RUS);
        this.translationDirections.put(Language3.FIN, Language3.FIN);
        this.translationDirections.put(Language3.FRE, Language3.FRE);
        this.translationDirections.put(Language3.FRE, Language3.ENG);
        this.translationDirections.put(Language3.FRE, Language3.RUS);
        this.translationDirections.put(Language3.HUN, Language3.HUN);
        this.translationDirections.put(Language3.HUN, Language3.RUS);
        this.translationDirections.put(Language3.ITA, Language3.ENG);
        this.translationDirections.put(Language3.ITA, Language3.ITA);
        this.translationDirections.put(Language3.ITA, Language3.RUS);
        this.translationDirections.put(Language3.LIT, Language3.ENG);
        this.translationDirections.put(Language3.LIT, Language3.LIT);
        this.translationDirections.put(Language3.LIT, Language3.RUS);
        this.translationDirections.put(Language3.LAV, Language3.ENG);
        this.translationDirections.put(Language3.LAV, Language3.RUS);
        this.translationDirections.put(Language3.NLD, Language3.ENG);
        this.translationDirections.put(Language3.NLD, Language3.RUS);
        this.translationDirections.put(Language3.POL, Language3.RUS);
        this.translationDirections.put(Language3.POR, Language3.ENG);
        this.translationDirections.put(Language3.POR, Language3.RUS);
        this.translationDirections.put(Language3.RUS, Language3.BEL);
        this.translationDirections.put(Language3.RUS, Language3.BUL);
        this.translationDirections.put(Language3.RUS, Language3.CES);
        this.translationDirections.put(Language3.RUS, Language3.DAN);
        this.translationDirections.put(Language3.RUS, Language3.GER);
        this.translationDirections.put(Language3.RUS, Language3.ELL);
        this.translationDirections.put(Language3.RUS, Language3.ENG);
        this.translationDirections.put(Language3.RUS, Language3.SPA);
        this.translationDirections.put(Language3.RUS, Language3.EST);
        this.translationDirections.put(Language3.RUS, Language3.FIN);
        this.translationDirections.put(Language3.RUS, Language3.FRE);
        this.translationDirections.put(Language3.RUS, Language3.HUN);
        this.translationDirections.put(Language3.RUS, Language3.ITA);
        this.translationDirections.put(Language3.RUS, Language3.LIT);
        this.translationDirections.put(Language3.RUS, Language3.LAV);
        this.translationDirections.put(Language3.RUS, Language3.NLD);
        this.translationDirections.put(Language3.RUS, Language3.POL);
        this.translationDirections.put(Language3.RUS, Language3.POR);
        this.translationDirections.put(Language3.RUS, Language3.RUS);
        this.translationDirections.put(Language3.RUS, Language3.SLK);
        this.translationDirections.put(Language3.RUS, Language3.SWE);
        this.translationDirections.put(Language3.RUS, Language3.TUR);
        this.translationDirections.put(Language3.RUS, Language3.TAT);
        this.translationDirections.put(Language3.RUS, Language3.UKR);
        this.translationDirections.put(Language3.RUS, Language3.ZHO_SIMP);
        this.translationDirections.put(Language3.SLK, Language3.ENG);
        this.translationDirections.put(Language3.SLK, Language3.RUS);
        this.translationDirections.put(Language3.SWE, Language3.ENG);
        this.translationDirections.put(Language3.SWE, Language3.RUS);
        this.translationDirections.put(Language3.TUR, Language3.GER);
        this.translationDirections.put(Language3.TUR, Language3.ENG);
        this.translationDirections.put(Language3.TUR, Language3.RUS);
        this.translationDirections.put(Language3.TAT, Language3.RUS);
        this.translationDirections.put(Language3.UKR, Language3.ENG);
        this.translationDirections.put(Language3.UKR, Language3.RUS);
        this.translationDirections.put(Language3.UKR, Language3.UKR);
        this.translationDirections.put(Language3.ZHO_SIMP, Language3.RUS);
    }

    @Override
    public final void translate(String text, Language3 fromLang, Language3 toLang, TranslationListener listener) {
        if (this.initialized) {
            // Taken before validation, so it is overwritten even for requests that are rejected
            // below.
            this.requestStartTime = SystemClock.elapsedRealtime();
            Language3 srcLanguage = fromLang;
            Language3 dstLanguage = toLang;
            // Only checks that both languages have a code. A pair with codes but absent from
            // translationDirections is still sent, and a language without a code is rejected
            // below.
            if (this.languageToCode.containsKey(srcLanguage) && this.languageToCode.containsKey(dstLanguage)) {
                String encodedText = "";
                try {
                    // Spaces become '+' and non-ASCII bytes become %XX. A null text throws here,
                    // and the catch turns that into a failure result delivered synchronously.
                    encodedText = URLEncoder.encode(text, "UTF-8");
                } catch (Exception e) {
                    String detailed_msg = e.getMessage();
                    CodedError codederror = new CodedError(ErrorCode.ERROR, detailed_msg, e);
                    FailureResult result = new FailureResult(codederror);
                    listener.onTranslation(result);
                    return;
                }

                // Only the text is encoded; the key and the language codes are inserted as they
                // are. lang is "src-dst", so ENG to RUS gives lang=en-ru. ui is fixed to ru,
                // matching the Russian abbreviations that parsePartOfSpeech and parseGender
                // accept.
                String url = String.format("%slookup?key=%s&lang=%s-%s&text=%s&ui=ru&flags=%d",
                        "https://dictionary.yandex.net/api/v1/dicservice/", this.apiKey,
                        this.languageToCode.get(srcLanguage), this.languageToCode.get(dstLanguage), encodedText,
                        Integer.valueOf(2));
                RequestParams yandexError = new RequestParams(this, listener, 19);
                ResolveContext requestTranslation = new ResolveContext(this, fromLang, toLang, listener);
                TextRequest stringRequest = new TextRequest(url, requestTranslation, yandexError);
                this.requestQueue.add(stringRequest);
                return;
            }

            // Reached when either language has no code in languageToCode.
            String detailed_msg = "Incorrect translation direction";
            CodedError codederror = new CodedError(ErrorCode.ERROR, detailed_msg, null);
            FailureResult result = new FailureResult(codederror);
            listener.onTranslation(result);
        } else {
            // Reached before a successful initialization and again after release.
            String detailed_msg = "API is not initialized";
            CodedError codederror = new CodedError(ErrorCode.ERROR, detailed_msg, null);
            FailureResult result = new FailureResult(codederror);
            listener.onTranslation(result);
        }
    }

    @Override
    public final void initialize(final String keyText, final InitListener listener) {
        this.initialized = false;
        apiKey = "";
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;

        // A key without text fails at once with ERR_KEY_NOT_SET and no request is queued.
        if ((!AppUtilsKt.hasText(keyText))) {
            FailureResult result = new FailureResult(new CodedError(ErrorCode.ERR_KEY_NOT_SET, null, null));
            listener.onInitialization(result);
            return;
        }

        final InitAttempt resultProcessor = new InitAttempt(9, this, keyText, listener, false);
        final String realKey = keyText != null ? keyText : apiKey;
        if (AppUtilsKt.hasText(realKey)) {
            final String url = p_2.h("https://dictionary.yandex.net/api/v1/dicservice/getLangs?key=", realKey);
            Logger3.getInstance().info("===> check yandex again");

            LanguageDirectionsCallback success = new LanguageDirectionsCallback(this, resultProcessor);
            LanguageDirectionsCallback error = new LanguageDirectionsCallback(this, resultProcessor);
            TextRequest request = new TextRequest(url, success, error);

            this.requestQueue.add(request);
            return;
        } else {
            resultProcessor.deliver(new FailureResult(new CodedError(ErrorCode.ERR_KEY_NOT_SET, null, null)));
            return;
        }
    }

    /**
     * Only logs an unknown code at debug level. It never throws and changes no state.
     */
    public final void checkLanguage(final String aLang) {
        if (!this.langCodeToLanguage.containsKey(aLang)) {
            Logger3.getInstance().debug("Log.d(\"CODE\", \"language not found '" + aLang + "'\")");
        }
    }

    /**
     * Null counts as empty. A Translation or WordTranslation2 counts as empty when its text is
     * null or "". Any other non-null object counts as non-empty. The Boolean is unboxed by the
     * callers, so this must never return null.
     */
    public final Boolean isEmptyEntry(final Object entry) {
        if (entry != null) {
            if (entry instanceof Translation) {
                Translation translation = (Translation) entry;
                return translation.text == null || translation.text.isEmpty();
            }

            if ((entry instanceof WordTranslation2)) {
                WordTranslation2 wordTranslation = (WordTranslation2) entry;
                return (wordTranslation.text == null || wordTranslation.text.isEmpty());
            }

            return false;
        }

        return true;
    }

    @Override
    public final ArrayList getLanguageDirections() {
        ArrayList list = new ArrayList();
        Iterator iter = this.translationDirections.entries().iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }

            Object entry = iter.next();
            list.add(new LanguagePair((Language3) ((Map.Entry) entry).getKey(), (Language3) ((Map.Entry) entry).getValue()));
        }

        return list;
    }

    /**
     * Splits the "fl" attribute on ';' into (first, second). "a;b" gives (a, b), "a" gives (a,
     * null) and "" gives (null, null). Because String.split drops trailing empty parts, "a;" gives
     * (a, null), while ";b" gives ("", b). Three or more parts give (null, null).
     */
    public static Pair parseFlags(ElementNode node) {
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
     * Plural is set only when num is exactly "мн". gen may be a Russian abbreviation or a
     * one-letter Latin code. Any other gen value, including an empty one, gives NONE whatever the
     * number.
     */
    public static Gender parseGender(final ElementNode node) {
        String gender = node.attr("gen");
        boolean isPlural = node.attr("num").equals("мн");

        switch (gender) {
            case "м":
            case "m":
                return isPlural ? Gender.MASCULINE_PLURAL : Gender.MASCULINE;
            case "ж":
            case "f":
                return isPlural ? Gender.FEMININE_PLURAL : Gender.FEMININE;
            case "\u0441\u0440":
            case "n":
                return isPlural ? Gender.NEUTER_PLURAL : Gender.NEUTER;
            default:
                return Gender.NONE;
        }
    }

    /**
     * An empty pos returns the given fallback, but a non-empty value that matches none of the
     * cases returns NONE, not the fallback.
     */
    public static app.grammar.PartOfSpeech parsePartOfSpeech(final ElementNode element, final app.grammar.PartOfSpeech partOfSpeech) {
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
     * Never throws. With no def whose headword has text, the result stays
     * ERR_CANNOT_FIND_TRANSLATION. Any exception during parsing becomes an ERROR failure carrying
     * the exception and is logged. The instance is passed in to record responseTime and to reach
     * isEmptyEntry.
     */
    public static Result parseResponse(YandexDictionary yandexDictionary, final String text, final Language3 srcLanguage, final Language3 dstLanguage) {
        CodedError codederror = new CodedError(ErrorCode.ERR_CANNOT_FIND_TRANSLATION, null, null);
        Result result = new FailureResult(codederror);
        final ArrayList resArray = new ArrayList(100);

        try {
            ParserConfig parserConfig = new ParserConfig(new o3_2());
            parserConfig.maxErrors = Integer.MAX_VALUE;
            ElementNode doc = c_2.w(text, parserConfig);
            // Set only after the text parses, before the definitions are walked. Compared with
            // requestStartTime, both are on the elapsedRealtime clock in milliseconds.
            yandexDictionary.responseTime = SystemClock.elapsedRealtime();

            for (ElementNode definitionNode : doc.select("DicResult > def")) {

                String transcription;
                if (definitionNode.hasAttr("ts")) {
                    transcription = definitionNode.attr("ts");
                } else {
                    transcription = null;
                }

                Gender gender = YandexDictionary.parseGender(definitionNode);
                PartOfSpeech partOfSpeech = YandexDictionary.parsePartOfSpeech(definitionNode, PartOfSpeech.NONE);
                String word = definitionNode.selectFirst("> text").text();
                Translation translation = new Translation();
                translation.gender = gender;
                translation.partOfSpeech = partOfSpeech;
                translation.text = word;
                translation.ts = transcription;

                ArrayList categories = new ArrayList(50);
                translation.categories = categories;

                Pair flags = YandexDictionary.parseFlags(definitionNode);

                translation.flags = (String) flags.first;
                translation.extraFlags = (String) flags.second;

                TranslationCategory category = new TranslationCategory();
                // Each definition gets exactly one category, and every tr child of the definition
                // goes into it.
                category.name = "общ.";
                category.category = ItemCategory.GENERAL;
                category.translations = new ArrayList(50);
                category.subTranslations = new ArrayList(50);

                // Each tr adds its own word if its text is non-empty. It adds a SubTranslation
                // only when it has meanings or examples, so a tr whose only extra children are syn
                // contributes no synonyms.
                for (ElementNode tr : definitionNode.select("> tr")) {

                    YandexDictionary.parsePartOfSpeech(tr, translation.partOfSpeech);
                    Gender trGender = YandexDictionary.parseGender(tr);
                    WordTranslation2 wordTranslation = null;

                    ElementNode trText = tr.selectFirst("> text");
                    if (trText != null) {
                        wordTranslation = new WordTranslation2();
                        wordTranslation.gender = trGender;
                        wordTranslation.text = trText.text();
                    }

                    // A tr without a text child leaves wordTranslation null, which isEmptyEntry
                    // treats as empty, so nothing is added.
                    if (!yandexDictionary.isEmptyEntry(wordTranslation))
                        category.translations.add(wordTranslation);

                    AbstractCollection<ElementNode> meanings = tr.select(" > mean > text");
                    AbstractCollection<ElementNode> examples = tr.select("> ex");
                    AbstractCollection<ElementNode> synonyms = tr.select("> syn");

                    if (meanings.size() > 0 || examples.size() > 0) {
                        SubTranslation subTranslation = new SubTranslation();
                        subTranslation.meanings = new ArrayList<>(50);
                        subTranslation.examples = new ArrayList<>(50);
                        subTranslation.synonyms = new ArrayList<>(50);

                        for ( ElementNode meaning : meanings) {
                            subTranslation.meanings.add(meaning.text());
                        }

                        for (ElementNode example : examples) {
                            ElementNode exText = example.selectFirst("> text");
                            ElementNode exTr = example.selectFirst("> tr > text");

                            // An example is kept only when both its source text and its translated
                            // text are present.
                            if (exText != null && exTr != null) {
                                Example exampleEntry = new Example();
                                exampleEntry.text = exText.text();
                                exampleEntry.translation = exTr.text();
                                subTranslation.examples.add(exampleEntry);
                            }
                        }

                        for ( ElementNode synonym : synonyms) {
                            YandexDictionary.parsePartOfSpeech(synonym, translation.partOfSpeech);
                            gender = YandexDictionary.parseGender(synonym);
                            WordTranslation2 synonymTranslation = null;

                            ElementNode synText = synonym.selectFirst("> text");
                            if (synText != null) {
                                synonymTranslation = new WordTranslation2();
                                synonymTranslation.gender = gender;
                                synonymTranslation.text = synText.text();
                            }

                            if (!yandexDictionary.isEmptyEntry(synonymTranslation)) {
                                subTranslation.synonyms.add(synonymTranslation);
                            }
                        }

                        category.subTranslations.add(subTranslation);
                    }
                }

                // The category is attached even when it stayed empty. The definition itself is
                // dropped only when its headword text is empty.
                translation.categories.add(category);
                if (!yandexDictionary.isEmptyEntry(translation)) {
                    resArray.add(translation);
                }
            }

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
            Logger3.getInstance().error(logMessage, e);
            return result;
        }
    }

    /**
     * Always returns a failure result immediately, without suspending.
     */
    @Override
    public final Object getLimits(r9.c_2 continuation) {
        ErrorDetails errorDetails = new ErrorDetails("Limits information is not supported", null);
        return new FailureResult(errorDetails);
    }

    @Override
    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Only clears the flag. The key and the request queue are kept, and translate reports "API is
     * not initialized" until the flag is set again.
     */
    @Override
    public final void release() {
        initialized = false;
    }
}
