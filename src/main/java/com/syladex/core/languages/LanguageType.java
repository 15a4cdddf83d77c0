package com.syladex.core.languages;

import app.grammar.Gender;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ids are not consecutive: languages run from 0 to 94, then resume at 128, and the subject entries
 * from CHESS onward use 200 and up. Look entries up with getLangById, never by ordinal().
 */
public enum LanguageType
{
    /**
     * NONE is what getLangById returns for any id that no entry declares. Its locale is null.
     */
    NONE(-1, null),                                          // Unknown parsed language
    ENG(0, Locale.US),                                       // English
    FRE(1, Locale.FRANCE),                                   // French
    GER(2,Locale.GERMANY),                                   // German
    ITA(3, Locale.ITALIAN),                                  // Italian
    /**
     * Each entry pairs an id with the Locale used for its text. A null locale means there is no
     * language-specific Locale.
     */
    DUT(4, new Locale("nl", "NL")),                          // Dutch (Nederlands)
    SWE(5, new Locale("sv","SE")),                           // Swedish (Svenska)
    SPA(6, new Locale("es","ES")),                           // Spanish (Espaniol)
    DAN(7, new Locale("da","DK")),                           // Danish (Dansk)
    POR(8, new Locale("pt","PT")),                           // Portuguese (Portugues)
    NOR(9, new Locale("nb")),                                // Norwegian (Bokmal or Nynorsk)
    /**
     * "iw", "ji" and "in" are the older ISO codes. Locale on Android reports Hebrew, Yiddish and
     * Indonesian with these codes, so locale comparisons should use the same forms.
     */
    HEB(10, new Locale("iw")),                               // Hebrew (Ivrit)
    JPN_KANJI(11, new Locale("ja","JP")),                    // Japanese Kanji (Japanese script: chinese)
    ARA(12, new Locale("ar")),                               // Arabic
    FIN(13, new Locale("fi")),                               // Finnish (suomi, suomen kieli)
    ELL(14, new Locale("el")),                               // Greek, Modern (1453- )
    ISL(15, new Locale("is")),                               // Icelandic (Islenska)
    MLT(16, new Locale("mt")),                               // Maltese (Malti)
    TUR(17, new Locale("tr","TR")),                          // Turkish (Turkce)
    HRV(18, new Locale("hr")),                               // Croatian (Hrvatski)
    /**
     * ZHO_TRAD and ZHO_SIMP share the plain "zh" locale. A Locale alone cannot tell them apart, so
     * map from the enum to a Locale and not the other way.
     */
    ZHO_TRAD(19, new Locale("zh")),                          // Chinese (Traditional)
    URD(20, new Locale("ur")),                               // Urdu
    HIN(21, new Locale("hi")),                               // Hindi
    THA(22, new Locale("th")),                               // Thai
    KOR(23, new Locale("ko")),                               // Korean (Hangukeo)
    LIT(24, new Locale("lt")),                               // Lithuanian (Lietuviu kalba)
    POL(25, new Locale("pl")),                               // Polish (Polski)
    HUN(26, new Locale("hu")),                               // Hungarian (Magyar)
    EST(27, new Locale("et")),                               // Estonian (Eesti)
    LAV(28, new Locale("lv")),                               // Latvian (Latviesu)
    SMA(29, new Locale("se")),                               // Sami, Southern (Aarjel-Saemiengiele)
    FAO(30, new Locale("fo")),                               // Faroese
    FAS(31, new Locale("fa")),                               // Persian
    RUS(32, new Locale("ru")),                               // Russian (Russkij)
    ZHO_SIMP(33, new Locale("zh")),                          // Chinese (Simplified Hanzi)
    VLS(34, new Locale("nl","BE")),                          // Flemish (Vlaams)
    GLE(35, new Locale("ga")),                               // Gaelic, Irish (en gaeilge)
    SQI(36, new Locale("sq")),                               // Albanian
    RON(37, new Locale("ro","RO")),                          // Romanian (limba Romana)
    CES(38, new Locale("cs")),                               // Czech (cesky)
    SLK(39, new Locale("sk")),                               // Slovak (slovensky)
    SLV(40, new Locale("sl")),                               // Slovenian (slovenski)
    YID(41, new Locale("ji")),                               // Yiddish
    SRP(42, new Locale("sr")),                               // Serbian
    MKD(43, new Locale("mk")),                               // Macedonian
    BUL(44, new Locale("bg")),                               // Bulgarian
    UKR(45, new Locale("uk","UA")),                          // Ukrainian
    BEL(46, new Locale("be")),                               // Byelorussian (Belarusian)
    UZB(47, new Locale("uz")),                               // Uzbek (O'zbekcha)
    KAZ(48, new Locale("kk")),                               // Kazakh (qazaqsha)
    /**
     * AZE_CYR, AZE_AR and AZE_ROM all use "az". The script is carried only by the enum constant.
     */
    AZE_CYR(49, new Locale("az")),                           // Azerbaijani (Azerbaycanca)
    AZE_AR(50, new Locale("az")),                            // Azerbaijani (Azerbaycanca)
    HYE(51, new Locale("hy")),                               // Armenian (Hayeren)
    KAT(52, new Locale("ka")),                               // Georgian (kartuli ena)
    MOL(53, new Locale("ro","MD")),                          // Moldavian (limba Moldoveneasca)
    KIR(54, new Locale("ky")),                               // Kirghiz (Kyrgyzca)
    TGK(55, new Locale("tg")),                               // Tajik (Tajikcha, Tojiki)
    TUK(56, new Locale("tk")),                               // Turkmen (Turkmencha)
    /**
     * Both Mongolian entries use "mn". Only the constant distinguishes the script.
     */
    MON_CYR(57, new Locale("mn")),                           // Mongolian (Mongolca)
    MON_LAT(58, new Locale("mn")),                           // Mongolian (Mongolca)
    PUS(59, new Locale("ps")),                               // Pashto, Pushto (Pakhto)
    KUR(60, new Locale("ku")),                               // Kurdish (Kurdi)
    KAS(61, new Locale("ks")),                               // Kashmiri (Kashmiri)
    SND(62, new Locale("sd")),                               // Sindhi
    BOD(63, new Locale("bo")),                               // Tibetan (Bodskad)
    NEP(64, new Locale("ne")),                               // Nepali
    SAN(65, new Locale("sa")),                               // Sanskrit (Samskrta)
    MAR(66, new Locale("mr")),                               // Marathi
    BEN(67, new Locale("bn")),                               // Bengali (Bangla)
    ASM(68, new Locale("as")),                               // Assamese
    GUJ(69, new Locale("gu")),                               // Gujarati
    PAN(70, new Locale("pa")),                               // Punjabi (Panjabi)
    ORI(71, new Locale("or")),                               // Oriya
    MAL(72, new Locale("ml")),                               // Malayalam
    KAN(73, new Locale("kn")),                               // Kannada (Kannada)
    TAM(74, new Locale("ta")),                               // Tamil
    TEL(75, new Locale("te")),                               // Telugu
    SIN(76, new Locale("si")),                               // Sinhalese (Singhalese)
    MYA(77, new Locale("my")),                               // Burmese (Myanmar Swe)
    KHM(78, new Locale("km")),                               // Khmer, Cambodian (Kampuchea )
    LAO(79, new Locale("lo")),                               // Lao (Laotian) (Lao )
    VIE(80, new Locale("vi")),                               // Vietnamese (Tieng Viet)
    IND(81, new Locale("in")),                               // Indonesian (Bahasa Indonesia)
    TGL(82, new Locale("tl", "PH")),                         // Tagalog, Filipino
    /**
     * Both Malay entries use "ms". As with the other script variants, the locale does not identify
     * the entry.
     */
    MSA_ROM(83, new Locale("ms")),                           // Malay - latin
    MSA_ARA(84, new Locale("ms")),                           // Malay - arabian
    AMH(85, new Locale("am")),                               // Amharic (Amariynna)
    TIR(86, new Locale("ti")),                               // Tigrigna (Tigrigna, Kuntyawo)
    ORM(87, new Locale("om")),                               // Oromo
    SOM(88, new Locale("so")),                               // Somali
    SWA(89, new Locale("sw")),                               // Swahili (Kiswahili)
    KIN(90, new Locale("rw")),                               // Kinyarwanda (Kinyarwanda)
    RUN(91, new Locale("rn")),                               // Kirundi (Kirundi)
    NYA(92, new Locale("ny")),                               // Nyanja (Malawian)
    MLG(93, new Locale("mg")),                               // Malagasy (Malagasy)
    EPO(94, new Locale("eo")),                               // Esperanto (Esperanto)
    EXPL(95, null),                                          // Explanatory: both sides in one language
    CYM(128, new Locale("cy")),                              // Welsh (Cymraeg)
    EUS(129, new Locale("eu")),                              // Basque (euskera)
    CAT(130, new Locale("ca")),                              // Catalan
    LAT(131, new Locale("la")),                              // Latin (Lingua Latina)
    QUE(132, new Locale("qu")),                              // Quechua (Runa simi)
    GUG(133, new Locale("gn")),                              // Guarani
    AYM(134, new Locale("ay")),                              // Aymara (Aymara)
    TAT(135, new Locale("tt")),                              // Tatar
    UIG(136, new Locale("ug")),                              // Uighur
    DZO(137, new Locale("dz")),                              // Dzongkha (Dzongkha)
    JAV_ROM(138, new Locale("jv")),                          // Javanese (latin) (versi latin)
    SUN_ROM(139, new Locale("su")),                          // Sundanese (latin) (Urang Sunda)
    GLG(140, new Locale("gl")),                              // Galician (Galego)
    AFR(141, new Locale("af")),                              // Afrikaans (Afrikaans)
    BRE(142, new Locale("br")),                              // Breton (Brezhoneg)
    IKU(143, new Locale("iu")),                              // Inuktitut (Eskimo)
    GLA(144, new Locale("gd")),                              // Scottish Gaelic
    GLV(145, new Locale("gv")),                              // Manx Gaelic
    GLE_DOT(146, new Locale("ga")),                          // Irish Gaelic
    TON(147, new Locale("to")),                              // Tonga (Tonga Islands)
    GRK_POL(148, new Locale("el")),                          // Greek (Polytonic)
    KAL(149, new Locale("kl")),                              // Greenlandic (Greenlandic)
    AZE_ROM(150, new Locale("az")),                          // Azerbaijani (latin)
    /**
     * JPN_KANA shares "ja_JP" with JPN_KANJI.
     */
    JPN_KANA(151, new Locale("ja", "JP")),                   // Japanese Kana
    BOS(152, new Locale("bs")),                              // Bosnian
    /**
     * Entries from id 200 are study subjects, not languages, so getLocale returns null for them.
     * Callers that need a Locale must handle null here and for NONE.
     */
    CHESS(200, null),                                        // Chess
    HISTORY(201, null),                                      // History
    DATES(202, null),                                        // Dates
    MATHENATICS(203, null),                                  // Mathematics
    MUSIC(204, null),                                        // Music
    PHYSICS(205, null),                                      // Physics
    GEOGRAPHY(206, null),                                    // Geography
    MEDICINE(207, null),                                     // Medicine
    ;

   public final int id;
   /** The same value as id, under the name some callers use. */
   public final int code;
   public final Locale locale;
   /** English name of the locale's language; empty when there is no locale. */
   public final String displayName;
   /** The language's name in itself; empty when there is no locale. */
   public final String originalName;
   /** The constant's name, for entries without a display name. */
   public final String fallbackName;

   private LanguageType(int _id, Locale _locale)
   {
      id = _id;
      code = _id;
      locale = _locale;
      displayName = (_locale != null) ? _locale.getDisplayLanguage(Locale.ENGLISH) : "";
      originalName = (_locale != null) ? _locale.getDisplayLanguage(_locale) : "";
      fallbackName = name();
      isoCode = isoCodeOf(_locale);
      alphabet = alphabetOf(name(), _locale);
      abbreviation = name().split("_")[0].toLowerCase(Locale.ROOT);
      secondAbbreviation = isoCode;
      shortName = abbreviation;
      label = displayName;
      rank = _id;
      order = _id + 1;
      orientation = (alphabet == ALPHABET_ARABIC || alphabet == ALPHABET_HEBREW) ? 1 : 0;
      importance = 10;
      sortKey = displayName.isEmpty() ? null : displayName.toLowerCase(Locale.ROOT);
   }

   /**
    * This is a linear scan over values(), which builds a fresh array on each call. It returns the
    * first matching entry in declaration order, or NONE when nothing matches.
    */
   public static LanguageType getLangById(int _id)
   {
      for (LanguageType l: LanguageType.values()) {
         if (l.getId() == _id) return l;
         }

      return NONE;
      }

   /** Like getLangById, but null for an id that no entry declares. */
   public static LanguageType fromId(int _id)
   {
      LanguageType l = getLangById(_id);
      return (l == NONE && _id != NONE.id) ? null : l;
      }

   public static LanguageType fromCode(int _code)
   {
      return fromId(_code);
      }

   public static LanguageType getById(int _id)
   {
      return getLangById(_id);
      }

   public static LanguageType findById(int _id)
   {
      return getLangById(_id);
      }

   /**
    * First entry whose locale equals the given one, else the first with the same language; null
    * when none has it.
    */
   public static LanguageType fromLocale(Locale _locale)
   {
      if (_locale == null) return null;
      LanguageType sameLanguage = null;
      for (LanguageType l: LanguageType.values()) {
         if (l.locale == null) continue;
         if (l.locale.equals(_locale)) return l;
         if (sameLanguage == null && l.locale.getLanguage().equals(_locale.getLanguage())) sameLanguage = l;
         }
      return sameLanguage;
      }

   /** As fromLocale, but NONE when nothing matches. */
   public static LanguageType getByLocale(Locale _locale)
   {
      LanguageType l = fromLocale(_locale);
      return (l != null) ? l : NONE;
      }

   /**
    * First entry whose locale has the given ISO 639-2 code (as Locale.getISO3Language gives it);
    * NONE when none has.
    */
   public static LanguageType fromIso3(String _iso3)
   {
      for (LanguageType l: LanguageType.values()) {
         if (l.locale != null && l.locale.getISO3Language().equalsIgnoreCase(_iso3)) return l;
         }
      return NONE;
      }

   /**
    * Script variants share one locale (ZHO_TRAD and ZHO_SIMP, the AZE, MON, MSA and JPN entries).
    */
   public static boolean isVariantOf(LanguageType language, LanguageType other)
   {
      return language != null && other != null && language != other
            && language.locale != null && other.locale != null
            && language.locale.equals(other.locale);
      }

   public static boolean hasVariants(LanguageType language)
   {
      for (LanguageType l: LanguageType.values()) {
         if (isVariantOf(language, l)) return true;
         }
      return false;
      }

   public int getId()
   {
      return id;
      }

   public Locale toLocale()
   {
      return locale;
      }

   public boolean isUndefined()
   {
      return this == NONE;
      }

   /** NONE, EXPL and the subject entries: no locale, so no spoken language of their own. */
   public boolean isSpecial()
   {
      return locale == null;
      }

   /**
    * Returns null for NONE and for the subject entries, ids 200 and up.
    */
   public Locale getLocale()
   {
      return locale;
      }

 
   /** ISO 639-1 code in its current form ("he", "yi", "id", "no"); empty when there is no locale. */
   public final String isoCode;
   /** Script of the language's text: one of the ALPHABET_ values below, 0 when there is no locale. */
   public final int alphabet;
   /** Three-letter abbreviation taken from the constant's name ("eng", "zho"). */
   public final String abbreviation;
   /** The two-letter code, as isoCode. */
   public final String secondAbbreviation;
   /** Short name shown (upper-cased) where the full name does not fit. */
   public final String shortName;
   /** The name used for upper-cased titles; the English display name. */
   public final String label;
   /**
    * Storage rank: a pair stores its languages in ascending id order, so the rank is the id and a
    * correctly stored category has the higher rank on its second side.
    */
   public final int rank;
   /** List order, 1-based from the id in the same ascending order; 0 (NONE) means no order. */
   public final int order;
   /** Text direction: 0 left-to-right, 1 right-to-left (Arabic and Hebrew scripts). */
   public final int orientation;
   /** Importance as the language table stored it; every language has the default 10. */
   public final int importance;
   /** Lower-cased English display name used to sort languages of equal order; null without one. */
   public final String sortKey;

   public static final int ALPHABET_LATIN = 1;
   public static final int ALPHABET_GREEK = 2;
   public static final int ALPHABET_ARABIC = 3;
   public static final int ALPHABET_HEBREW = 4;
   public static final int ALPHABET_HAN = 5;
   public static final int ALPHABET_KANA = 6;
   public static final int ALPHABET_HANGUL = 7;
   public static final int ALPHABET_CYRILLIC = 8;
   public static final int ALPHABET_OTHER = 9;

   private static String isoCodeOf(Locale _locale)
   {
      if (_locale == null) return "";
      switch (_locale.getLanguage()) {
         case "iw": return "he";
         case "ji": return "yi";
         case "in": return "id";
         case "nb": return "no";
         default: return _locale.getLanguage();
         }
      }

   // Called from the constructor, so it may use only literals (the ALPHABET_ constants are
   // compile-time constants and are inlined).
   private static int alphabetOf(String _name, Locale _locale)
   {
      if (_locale == null) return 0;
      switch (_name) {
         case "RUS": case "SRP": case "MKD": case "BUL": case "UKR": case "BEL": case "KAZ":
         case "AZE_CYR": case "KIR": case "TGK": case "MON_CYR": case "TAT":
            return ALPHABET_CYRILLIC;
         case "ELL": case "GRK_POL":
            return ALPHABET_GREEK;
         case "ARA": case "URD": case "FAS": case "PUS": case "KAS": case "SND": case "AZE_AR":
         case "MSA_ARA": case "UIG":
            return ALPHABET_ARABIC;
         case "HEB": case "YID":
            return ALPHABET_HEBREW;
         case "ZHO_TRAD": case "ZHO_SIMP": case "JPN_KANJI":
            return ALPHABET_HAN;
         case "JPN_KANA":
            return ALPHABET_KANA;
         case "KOR":
            return ALPHABET_HANGUL;
         case "HIN": case "THA": case "HYE": case "KAT": case "BOD": case "NEP": case "SAN":
         case "MAR": case "BEN": case "ASM": case "GUJ": case "PAN": case "ORI": case "MAL":
         case "KAN": case "TAM": case "TEL": case "SIN": case "MYA": case "KHM": case "LAO":
         case "AMH": case "TIR": case "DZO": case "IKU":
            return ALPHABET_OTHER;
         default:
            return ALPHABET_LATIN;
         }
      }

   public int getCode()
   {
      return code;
      }

   /** The English display name, or the constant's name when there is none. */
   public String getName()
   {
      return displayName.isEmpty() ? fallbackName : displayName;
      }

   /** The name in the language itself; null when there is none. */
   public String getSecondaryName()
   {
      return originalName.isEmpty() ? null : originalName;
      }

   /** Hint for text fields in this language: its name in itself. */
   public String getHint()
   {
      return originalName;
      }

   public boolean isLatinScript()
   {
      return alphabet == ALPHABET_LATIN;
      }

   /** The subject entries (ids 200 and up): user topics, not languages. */
   public boolean isCustom()
   {
      return id >= 200;
      }

   /** NONE and EXPL: no language of their own; their text is in the partner's language. */
   public boolean isVirtual()
   {
      return locale == null && id < 200;
      }

   /** A variant of its partner's language (EXPL explains in the partner's language). */
   public boolean isVariant()
   {
      return isVirtual();
      }

   /**
    * Entries without a locale (NONE, EXPL and the subjects) are spoken and named through the other
    * language of their pair.
    */
   public boolean needsPartner()
   {
      return isSpecial();
      }

   /** Has a locale, so text-to-speech can speak it. */
   public boolean isSpeakable()
   {
      return !isSpecial();
      }

   /**
    * Grammatical genders the language marks, each with the label shown for it (the gender's
    * abbreviation); empty when the language has none.
    */
   public Map<Gender, String> getGenders()
   {
      Map<Gender, String> result = new EnumMap<>(Gender.class);
      Gender[] genders;
      switch (this) {
         case GER: case RUS: case UKR: case BEL: case POL: case CES: case SLK: case SLV: case HRV:
         case SRP: case BOS: case MKD: case BUL: case ISL: case FAO: case ELL: case GRK_POL:
         case LAT: case RON: case MOL: case YID: case SAN: case MAR: case GUJ:
            genders = new Gender[] { Gender.MASCULINE, Gender.FEMININE, Gender.NEUTER, Gender.PLURAL };
            break;
         case FRE: case ITA: case SPA: case POR: case CAT: case GLG: case HEB: case ARA: case HIN:
         case URD: case LIT: case LAV: case GLE: case GLE_DOT: case GLA: case GLV: case CYM:
         case BRE: case MLT: case PUS: case KUR: case SQI: case PAN:
            genders = new Gender[] { Gender.MASCULINE, Gender.FEMININE, Gender.PLURAL };
            break;
         case DUT: case VLS: case SWE: case DAN: case NOR:
            genders = new Gender[] { Gender.COMMON, Gender.NEUTER, Gender.PLURAL };
            break;
         default:
            genders = new Gender[0];
         }
      for (Gender gender: genders) {
         result.put(gender, gender.abbreviation);
         }
      return result;
      }

   public Map<Gender, String> getValidGenders()
   {
      return getGenders();
      }

   public boolean isGenderSupported()
   {
      return !getGenders().isEmpty();
      }

   /**
    * Place in the language selection lists; 999 or more hides the entry, as for the stored
    * languages. NONE and EXPL are hidden, the others keep their order.
    */
   public int getSortOrder()
   {
      return (isVirtual()) ? 999 : order;
      }

   /** Key of the language in the template categories, which are stored by language id. */
   public int getCategoryId()
   {
      return id;
      }
}
