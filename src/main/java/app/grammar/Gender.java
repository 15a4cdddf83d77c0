/*
 * Maps grammatical genders to numeric codes and short abbreviations, and converts sets of them to
 * and from comma-separated text. joinValues writes a set in its iteration order. parseInto reads
 * such text back into a set the caller supplies, using codes or abbreviations as chosen by the
 * same kind of flag.
 */
package app.grammar;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Stream;

public enum Gender {
   NONE(-1, ""),
   MASCULINE(1, "m"),
   FEMININE(2, "f"),
   NEUTER(3, "n"),
   PLURAL(4, "pl"),
   COMMON(5, "c"),
   MASCULINE_PLURAL(6, "mpl"),
   FEMININE_PLURAL(7, "fpl"),
   NEUTER_PLURAL(8, "npl"),
   COMMON_PLURAL(9, "cpl");
   
   public final String abbreviation;
   public final int code;
   
   private Gender(final int code, final String abbreviation) {
      this.code = code;
      this.abbreviation = abbreviation;
   }
   
   /**
    * Returns an empty string for a null or empty set. Otherwise {MASCULINE, PLURAL} gives "1,4"
    * with codes or "m,pl" with abbreviations, in the set's iteration order.
    */
   public static String joinValues(final Set<Gender> genders, final boolean useAbbreviation) {
      String result = "";
      if(genders != null && genders.size() > 0) {
         final StringBuilder builder = new StringBuilder();
         for(final Gender gender : genders) {
            final String value = useAbbreviation ? gender.abbreviation : String.valueOf(gender.code);
            
            if(builder.length() > 0) {
               builder.append(",");
            }
            builder.append(value);
         }
         result = builder.toString();
      }
      
      return result;
   }
   
   public static Gender fromAbbreviation(String abbreviation) {
      // A null or unmatched abbreviation yields NONE, never null.
      return Stream.of(Gender.values()).filter(c -> c.abbreviation.equals(abbreviation)).findFirst().orElse(NONE);
   }
   
   public static void parseInto(Set<Gender> genderSet, String genderText, final boolean useAbbreviation) {
      if(genderSet != null) {
         
         // The set is emptied first, so earlier contents are never merged with parsed values, and
         // a null text leaves it empty.
         genderSet.clear();
         
         if(genderText != null) {
            String[] rawElements = genderText.split(",");
            
            Arrays.stream(rawElements).filter(element -> element != null && !element.isEmpty()).forEach(
                  element -> {
                     Gender gender = NONE;
                     try {
                        // Codes are parsed without trimming, so in code mode "1, 2" keeps
                        // MASCULINE and drops " 2", whose NumberFormatException is swallowed
                        // below. Abbreviations are trimmed and lowercased first. Unknown values
                        // resolve to NONE, which is never added.
                        if(!useAbbreviation) {
                           int code = Integer.parseInt(element);
                           gender = Stream.of(Gender.values()).filter(c -> c.code == code).findFirst().orElse(NONE);
                        } else {
                           gender = fromAbbreviation(element.trim().toLowerCase());
                        }

                        if(gender != NONE) {
                           genderSet.add(gender);
                        }
                     } catch(NumberFormatException e) {}
                  });
         }
      }
   }
   
}
