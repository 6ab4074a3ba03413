// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util;

public final class Time {
    private Time() {
    }

    public static long minutesToMillis(long minutes) {
        return minutes * 60L * 1000L;
    }

    /** Seconds to nanoseconds, rounded to the nearest nanosecond. */
    public static long secondsToNanos(double seconds) {
        return Math.round(seconds * 1e9);
    }
}
