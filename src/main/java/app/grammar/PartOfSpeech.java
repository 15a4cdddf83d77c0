/*
 * Enumerates parts of speech, each carrying a lowercase name, a numeric code and an abbreviation;
 * NONE carries code -1 and empty strings.
 */
package app.grammar;

public enum PartOfSpeech implements Labeled {
   NONE("", -1, ""),
   VERB("verb", 1, "v"),
   NOUN("noun", 2, "n"),
   ADJECTIVE("adjective", 3, "adj"),
   ADVERB("adverb", 4, "adv"),
   PRONOUN("pronoun", 5, "pron"),
   PREPOSITION("preposition", 6, "prep"),
   CONJUCTION("conjuction", 7, "conj"),
   INTERJECTION("interjection", 8, "inter"),
   ARTICLE("article", 9, "article"),
   PREFIX("prefix", 10, "prefix"),
   SUFFIX("suffix", 11, "suffix");
   
   public final String name;
   public final String abbreviation;
   public final int code;
    
   /**
    * Arguments come in the order name, code, abbreviation, unlike the field order.
    */
   private PartOfSpeech(final String name, final int code, final String abbreviation) {
      this.code = code;
      this.name = name;
      this.abbreviation = abbreviation;
   }
}
