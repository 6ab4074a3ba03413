// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.range;

/** The concrete time range: [start, end) in nanoseconds. */
public class InclusiveExclusiveTimeRange extends TimeRange {
    public InclusiveExclusiveTimeRange(long start, long end) {
        super(start, end);
    }
}
