// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.range;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Time ranges in start order. merge joins ranges that overlap or touch, so a merged list never
 * holds two such ranges; add appends a range as it is.
 */
public class LongRangeList<T extends TimeRange> implements Iterable<T> {
    private final List<T> m_ranges;

    public LongRangeList() {
        m_ranges = new ArrayList<T>();
    }

    public LongRangeList(int capacity) {
        m_ranges = new ArrayList<T>(capacity);
    }

    /** Adds the range, joined with every range it overlaps or touches. An empty range adds nothing. */
    @SuppressWarnings("unchecked")
    public void merge(T range) {
        if (range.getStart() == range.getEnd()) {
            return;
        }
        T joined = range;
        int index = 0;
        Iterator<T> ranges = m_ranges.iterator();
        while (ranges.hasNext()) {
            T existing = ranges.next();
            if (existing.getStart() <= joined.getEnd() && joined.getStart() <= existing.getEnd()) {
                joined = (T)joined.union(existing);
                ranges.remove();
            }
            else if (existing.getStart() < joined.getStart()) {
                index++;
            }
        }
        m_ranges.add(index, joined);
    }

    public void merge(LongRangeList<? extends T> other) {
        for (T range : other) {
            merge(range);
        }
    }

    public void add(T range) {
        m_ranges.add(range);
    }

    /** The parts of the ranges that fall within [start, end). */
    @SuppressWarnings("unchecked")
    public LongRangeList<T> subList(long start, long end) {
        LongRangeList<T> parts = new LongRangeList<T>();
        for (T range : m_ranges) {
            long partStart = Math.max(start, range.getStart());
            long partEnd = Math.min(end, range.getEnd());
            if (partStart < partEnd) {
                parts.add((T)new InclusiveExclusiveTimeRange(partStart, partEnd));
            }
        }
        return parts;
    }

    /** True when one range of the list covers the whole of the given range. */
    public boolean contains(T range) {
        for (T existing : m_ranges) {
            if (existing.getStart() <= range.getStart() && range.getEnd() <= existing.getEnd()) {
                return true;
            }
        }
        return false;
    }

    /** The range from the earliest start to the latest end, null when the list is empty. */
    public TimeRange getOverallLongRange() {
        if (m_ranges.isEmpty()) {
            return null;
        }
        return new InclusiveExclusiveTimeRange(getMinStart(), getMaxEnd());
    }

    public long getMinStart() {
        long minStart = Long.MAX_VALUE;
        for (T range : m_ranges) {
            minStart = Math.min(minStart, range.getStart());
        }
        return minStart;
    }

    public long getMaxEnd() {
        long maxEnd = Long.MIN_VALUE;
        for (T range : m_ranges) {
            maxEnd = Math.max(maxEnd, range.getEnd());
        }
        return maxEnd;
    }

    @Override
    public Iterator<T> iterator() {
        return m_ranges.iterator();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongRangeList && m_ranges.equals(((LongRangeList<?>)other).m_ranges);
    }

    @Override
    public int hashCode() {
        return m_ranges.hashCode();
    }

    @Override
    public String toString() {
        return m_ranges.toString();
    }
}
