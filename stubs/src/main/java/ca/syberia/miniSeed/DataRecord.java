// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.miniSeed;

import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.util.seismic.SampleRate;
import edu.iris.dmc.seedcodec.CodecException;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.SeedFormatException;

/** One MiniSEED data record, parsed by seisFile, with its samples decoded to int when asked. */
public class DataRecord {
    private final ComponentId m_componentId;
    private final int m_numberSamples;
    private final SampleRate m_sampleRate;
    private final int[] m_intSamples;
    private double m_recordStartTime;

    public DataRecord(edu.sc.seis.seisFile.mseed.DataRecord record, boolean decodeToInt) throws SeedFormatException, CodecException {
        DataHeader header = record.getHeader();
        m_componentId = new ComponentId(header.getNetworkCode(), header.getStationIdentifier(),
                                        header.getLocationIdentifier(), header.getChannelIdentifier());
        Btime start = header.getStartBtime();
        m_recordStartTime = start.toInstant().getEpochSecond() + start.getTenthMilli() / 10000d;
        m_numberSamples = header.getNumSamples();
        m_sampleRate = SampleRate.getSampleRate(sampleRate(header.getSampleRateFactor(), header.getSampleRateMultiplier()));
        m_intSamples = decodeToInt ? record.decompress().getAsInt() : null;
    }

    /** The SEED rule for a rate factor and multiplier, in samples per second. */
    private static double sampleRate(int factor, int multiplier) {
        if (factor == 0 || multiplier == 0) {
            return 0;
        }
        double rate = factor > 0 ? factor : -1d / factor;
        return multiplier > 0 ? rate * multiplier : rate / -multiplier;
    }

    public ComponentId getComponentId() {
        return m_componentId;
    }

    /** Seconds since the epoch, to 0.0001 s. */
    public double getRecordStartTime() {
        return m_recordStartTime;
    }

    public void setRecordStartTime(double recordStartTime) {
        m_recordStartTime = recordStartTime;
    }

    /** The time just after the last sample. */
    public double getRecordEndTime() {
        return m_recordStartTime + m_numberSamples / m_sampleRate.getSampleRateAsDouble();
    }

    public int getNumberSamples() {
        return m_numberSamples;
    }

    public SampleRate getSampleRateRecord() {
        return m_sampleRate;
    }

    public int[] getIntSamples() {
        return m_intSamples;
    }

    @Override
    public String toString() {
        return m_componentId + " " + m_recordStartTime + " " + m_numberSamples + " samples at " + m_sampleRate;
    }
}
