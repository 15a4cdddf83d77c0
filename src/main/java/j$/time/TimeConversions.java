/*
 * Converts a j$.time ZonedDateTime into a java.time.ZonedDateTime by passing seven values and a
 * zone id string from it to ZonedDateTime.of. Null input returns null.
 */
package j$.time;

public class TimeConversions {

    public static java.time.ZonedDateTime convert(ZonedDateTime value) {
        if (value == null) {
            return null;
        }
        return java.time.ZonedDateTime.of(
            value.P(),
            value.M(),
            value.J(),
            value.K(),
            value.L(),
            value.O(),
            value.N(),
            (value.q() != null) ? java.time.ZoneId.of(value.q().l()) : null
        );
    }
}
