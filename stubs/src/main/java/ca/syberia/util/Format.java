// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util;

import java.util.Locale;

/** Formats one value with a C printf pattern, with '.' as the decimal point in any locale. */
public class Format {
    private final String m_pattern;

    public Format(String pattern) {
        m_pattern = pattern;
    }

    public String form(String value) {
        return String.format(Locale.ROOT, m_pattern, value);
    }

    public String form(double value) {
        return String.format(Locale.ROOT, m_pattern, value);
    }
}
