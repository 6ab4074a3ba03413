// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.util.seismic;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A sample rate in samples per second. There is one shared instance per rate, because the
 * converter compares rates with ==.
 */
public final class SampleRate {
    private static final ConcurrentMap<Double, SampleRate> s_rates = new ConcurrentHashMap<Double, SampleRate>();

    private final double m_samplesPerSecond;

    private SampleRate(double samplesPerSecond) {
        m_samplesPerSecond = samplesPerSecond;
    }

    /** The shared instance for this rate. */
    public static SampleRate getSampleRate(double samplesPerSecond) {
        return s_rates.computeIfAbsent(samplesPerSecond, SampleRate::new);
    }

    public double getSampleRateAsDouble() {
        return m_samplesPerSecond;
    }

    @Override
    public String toString() {
        return Double.toString(m_samplesPerSecond);
    }
}
