/*
 * Plays the caller of AbstractDataConverter for the tests. Each hook the base class calls adds its
 * name to m_steps. writeFilesToFormat copies, per channel, its combined ranges, the samples read
 * back from its sorted temp files and the temp file paths, so tests can check them after
 * conversion. Temp files cover 60-second slots, and a test can set m_whileWriting to inspect
 * channels while the temp files still exist.
 */
package ca.syberia.dataConverter;

import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.seismic.SampleRate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The caller in the tests: keeps, per channel, its time ranges and the samples read back from its temp files. */
class TestConverter extends AbstractDataConverter<TestConverter.Station, TestConverter.Channel> {
    /**
     * Sixty seconds keeps slots short, so a record near 60.0 can cross into a second temp file.
     */
    static final int MAX_TIME_IN_FILE = 60;

    interface Step {
        void run(TestConverter converter) throws Exception;
    }

    /**
     * Keyed by component id string, such as XX.STA1.00.HHZ; LinkedHashMap keeps the order in which
     * channels were written.
     */
    final Map<String, LongRangeList<TimeRange>> m_ranges = new LinkedHashMap<String, LongRangeList<TimeRange>>();
    final Map<String, List<Integer>> m_samples = new LinkedHashMap<String, List<Integer>>();
    final List<String> m_steps = new ArrayList<String>();
    /**
     * Paths are kept so a test can check that the files are gone after conversion.
     */
    final List<File> m_tempFiles = new ArrayList<File>();
    /**
     * Null unless a test sets it; it runs at the end of writeFilesToFormat.
     */
    Step m_whileWriting;

    TestConverter(boolean createLog, boolean miniSeedOnly, File... files) {
        super(Arrays.asList(files), createLog, miniSeedOnly);
    }

    TestConverter(File... files) {
        this(false, false, files);
    }

    @Override
    public String getVersionFile() {
        return "ca/syberia/dataConverter/test-version.properties";
    }

    @Override
    public String getFormatConversionName() {
        return "TestConversion";
    }

    @Override
    protected void checkFormatSpecificHeaderInfo(String dataHeader) {
        // Records the header length, for example header 512 for a padded text header.
        m_steps.add("header " + dataHeader.length());
    }

    @Override
    protected void processBinaryRDF() {
        m_steps.add("binary header");
    }

    @Override
    protected void checkReadyToConvert() {
        m_steps.add("ready");
    }

    @Override
    protected Station createStation(ComponentId componentId) {
        return new Station(componentId, getTimeRange());
    }

    @Override
    protected void writeFilesToFormat() throws Exception {
        m_steps.add("write");
        for (Station station : getStations().values()) {
            for (Channel channel : station.getChannels().values()) {
                m_ranges.put(channel.getComponentId().toString(), channel.combineTimeRanges());
                // A copy of the map's values, so sorting does not touch the channel's own map.
                List<DataConverterTempFile> tempFiles = new ArrayList<DataConverterTempFile>(channel.getTempFileMap().values());
                Collections.sort(tempFiles);
                List<Integer> samples = new ArrayList<Integer>();
                for (DataConverterTempFile tempFile : tempFiles) {
                    // The path is taken now because the file is removed once the conversion ends.
                    m_tempFiles.add(new File(tempFile.getRingBufferFileName()));
                    // Reads each temp file's own continuous ranges, so gaps inside a slot add no
                    // samples.
                    for (TimeRange timeRange : tempFile.combineTimeRanges()) {
                        for (int sample : tempFile.getSamples(timeRange)) {
                            samples.add(sample);
                        }
                    }
                }
                m_samples.put(channel.getComponentId().toString(), samples);
            }
        }
        // Called after every channel has been copied, while the temp files still exist.
        if (m_whileWriting != null) {
            m_whileWriting.run(this);
        }
    }

    Channel channel(String station, String channel) {
        // Network XX and location 00 are fixed, as TestData writes them; the same id finds the
        // station and then the channel.
        return getStation(new ComponentId("XX", station, "00", channel)).getChannel(new ComponentId("XX", station, "00", channel));
    }

    static class Station extends AbstractDataConverterStation<Channel> {
        Station(ComponentId componentId, TimeRange timeRange) {
            super(componentId, timeRange);
        }

        @Override
        public Channel createChannel(ComponentId componentId) {
            return new Channel(componentId);
        }
    }

    static class Channel extends AbstractDataConverterChannel {
        Channel(ComponentId componentId) {
            super(componentId);
        }

        @Override
        public String getDataFormatName() {
            return "Test";
        }

        @Override
        public int getMaxTimeInFile() {
            return MAX_TIME_IN_FILE;
        }

        @Override
        public DataConverterTempFile createTempFile(SampleRate sampleRate, long startTimeInNs, AbstractDataConverterChannel channel,
                                                    int maxTimeInFile) throws Exception {
            return new DataConverterTempFile(sampleRate, startTimeInNs, channel, maxTimeInFile);
        }
    }
}
