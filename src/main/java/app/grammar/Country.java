package app.grammar;

/**
 * Countries the app tells apart by ISO 3166-1 alpha-2 code. Unknown: no code could be read;
 * Undefined: a code was read but no entry has it.
 */
public enum Country {
   Unknown(""),
   Undefined(""),
   Russia("RU"),
   Ukraine("UA"),
   India("IN");

   public final String code;

   private Country(final String code) {
      this.code = code;
   }

   public static Country fromIso2(final String isoCode2) {
      if (isoCode2 == null || isoCode2.isEmpty()) return Unknown;
      for (Country country : values()) {
         if (!country.code.isEmpty() && country.code.equalsIgnoreCase(isoCode2)) return country;
      }
      return Undefined;
   }
}
