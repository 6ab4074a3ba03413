// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class DateFormats {
    private DateFormats() {
    }

    /** A new ISO 8601 format in UTC, with milliseconds. */
    public static DateFormat getISO8601() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
