// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.range;

import ca.syberia.util.DateFormats;

import java.util.Date;

/** A range of time in nanoseconds since the epoch: start inclusive, end exclusive. */
public abstract class TimeRange {
    private static final long NS_PER_MS = 1000000L;

    private final long m_start;
    private final long m_end;

    protected TimeRange(long start, long end) {
        m_start = start;
        m_end = end;
    }

    public long getStart() {
        return m_start;
    }

    public long getEnd() {
        return m_end;
    }

    /** The range from the earlier start to the later end. */
    public TimeRange union(TimeRange other) {
        return new InclusiveExclusiveTimeRange(Math.min(getStart(), other.getStart()), Math.max(getEnd(), other.getEnd()));
    }

    public boolean doesOverlap(TimeRange other) {
        return getStart() < other.getEnd() && other.getStart() < getEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TimeRange)) {
            return false;
        }
        TimeRange that = (TimeRange)other;
        return getStart() == that.getStart() && getEnd() == that.getEnd();
    }

    @Override
    public int hashCode() {
        return 31 * Long.valueOf(getStart()).hashCode() + Long.valueOf(getEnd()).hashCode();
    }

    @Override
    public String toString() {
        return "[" + DateFormats.getISO8601().format(new Date(Math.floorDiv(getStart(), NS_PER_MS))) + ", "
            + DateFormats.getISO8601().format(new Date(Math.floorDiv(getEnd(), NS_PER_MS))) + ")";
    }
}
