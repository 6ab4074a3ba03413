/*
 * Converts store data into one text file per channel by supplying the hooks an
 * AbstractDataConverter subclass needs. main turns the arguments into input paths and switches,
 * then starts doConversion. createStation and Station.createChannel supply the types the base
 * class fills with temp files from createTempFile, each covering at most getMaxTimeInFile seconds.
 * writeFilesToFormat then walks every station's channels and opens one file per channel. It writes
 * the shared station position when one was read, and lets Channel.write join the channel's temp
 * files into continuous blocks.
 */
package ca.syberia.dataConverter.example;

import ca.syberia.dataConverter.AbstractDataConverter;
import ca.syberia.dataConverter.AbstractDataConverterChannel;
import ca.syberia.dataConverter.AbstractDataConverterStation;
import ca.syberia.dataConverter.DataConverterOutputStream;
import ca.syberia.dataConverter.DataConverterTempFile;
import ca.syberia.geographic.Position;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.TimeRange;
import ca.syberia.util.DateFormats;
import ca.syberia.util.seismic.SampleRate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Example converter: writes every channel of the given store data files to a text file named
 * NET.STA.LOC.CHA.txt in the working directory. For each continuous time range there is a line
 * with its start, sample rate and number of samples, then the samples, one a line.
 *
 * Arguments: files and directories, and the switches "log", "timeAudit" and "x45ms" (MiniSEED
 * only input).
 */
public class TextDataConverter extends AbstractDataConverter<TextDataConverter.Station, TextDataConverter.Channel> {
    /**
     * Slot length in seconds, handed to the base class through getMaxTimeInFile, so one temp file
     * holds at most an hour of a channel.
     */
    private static final int SECONDS_IN_AN_HOUR = 3600;
    /**
     * Time ranges are in nanoseconds and Date takes milliseconds: 1,500,000,000 ns divides to 1500
     * ms, and any sub-millisecond part is dropped.
     */
    private static final long NS_PER_MS = 1000000L;

    public TextDataConverter(List<File> files, boolean createLog, boolean isMiniSeedOnlyFile) {
        super(files, createLog, isMiniSeedOnlyFile);
    }

    /**
     * Switches are matched exactly and case-sensitively, and may appear anywhere or more than
     * once; every other argument becomes an input path.
     */
    public static void main(String[] args) {
        List<File> files = new ArrayList<File>();
        boolean createLog = false;
        boolean timeAudit = false;
        boolean miniSeedOnly = false;
        for (String arg : args) {
            if (LOG_ARGUMENT.equals(arg)) {
                createLog = true;
            }
            else if (TIME_AUDIT_ARGUEMENT.equals(arg)) {
                timeAudit = true;
            }
            else if (MINI_SEED_ONLY.equals(arg)) {
                miniSeedOnly = true;
            }
            else {
                files.add(new File(arg));
            }
        }
        // The log and MiniSEED-only flags go to the constructor, while the time audit is a setter
        // called before doConversion starts reading.
        TextDataConverter converter = new TextDataConverter(files, createLog, miniSeedOnly);
        converter.setTimeAudit(timeAudit);
        // As the tests show, doConversion records a failure in the log instead of throwing it,
        // unlike doConversionAPI.
        converter.doConversion();
    }

    @Override
    public String getVersionFile() {
        return "ca/syberia/dataConverter/example/version.properties";
    }

    @Override
    public String getFormatConversionName() {
        // With createLog the log file takes this name, as TestConversion.log does for the test
        // converter.
        return "StoreDataToText";
    }

    /** The old text header is accepted as it is. */
    @Override
    protected void checkFormatSpecificHeaderInfo(String dataHeader) {
    }

    @Override
    protected Station createStation(ComponentId componentId) {
        // Every station is given the converter's time range, which trims the data kept for it, as
        // the time-range test shows.
        return new Station(componentId, getTimeRange());
    }

    @Override
    protected void writeFilesToFormat() throws Exception {
        // One position for the whole conversion, repeated at the top of each channel file; it is
        // null when no binary header was read.
        Position position = getStationPosition();
        for (Station station : getStations().values()) {
            for (Channel channel : station.getChannels().values()) {
                // The file name is the component id, for example XX.STA1.00.HHZ.txt.
                DataConverterOutputStream output = new DataConverterOutputStream(channel.getComponentId() + ".txt");
                try {
                    if (position != null) {
                        // Latitude and longitude are written as integer microdegrees, e.g.
                        // 45500000 -75700000, followed by the altitude.
                        output.writeString("Position: " + position.getLatitudeMicrodegrees() + " "
                                           + position.getLongitudeMicrodegrees() + " " + position.getAltitude());
                        output.writeEndOfLine();
                    }
                    channel.write(output);
                }
                finally {
                    // Closing in finally releases the file even when write throws; the exception
                    // still ends the loop, so later channels get no file.
                    output.close();
                }
            }
        }
    }

    public static class Station extends AbstractDataConverterStation<Channel> {
        public Station(ComponentId componentId, TimeRange timeRange) {
            super(componentId, timeRange);
        }

        @Override
        public Channel createChannel(ComponentId componentId) {
            return new Channel(componentId);
        }
    }

    public static class Channel extends AbstractDataConverterChannel {
        public Channel(ComponentId componentId) {
            super(componentId);
        }

        @Override
        public String getDataFormatName() {
            return "Text";
        }

        @Override
        public int getMaxTimeInFile() {
            // A channel longer than an hour is spread over several temp files, which write sorts
            // and stitches back together.
            return SECONDS_IN_AN_HOUR;
        }

        @Override
        public DataConverterTempFile createTempFile(SampleRate sampleRate, long startTimeInNs, AbstractDataConverterChannel channel,
                                                    int maxTimeInFile) throws Exception {
            return new DataConverterTempFile(sampleRate, startTimeInNs, channel, maxTimeInFile);
        }

        /** Writes each continuous time range: a line for the range, then its samples. */
        void write(DataConverterOutputStream output) throws Exception {
            // Each range from combineTimeRanges is continuous, so every gap in the data starts a
            // new block with its own heading line.
            for (TimeRange timeRange : combineTimeRanges()) {
                // A range can cross a slot boundary and so span several temp files; the tests show
                // getTempFiles throws when none holds the range.
                List<DataConverterTempFile> tempFiles = getTempFiles(timeRange);
                // Sorting puts the temp files in the time order the tests rely on, so an earlier
                // slot's samples come before a later slot's.
                Collections.sort(tempFiles);
                // Samples are held in memory until the whole range has been read, because the
                // heading line needs the total count before any sample is written.
                List<int[]> parts = new ArrayList<int[]>();
                int numberOfSamples = 0;
                for (DataConverterTempFile tempFile : tempFiles) {
                    // Only the pieces of the range that this temp file holds are read: for a slot
                    // with data at 0.5–1.5 and 59.5–60.0, the range 1.0–59.8 yields 1.0–1.5 and
                    // 59.5–59.8.
                    for (TimeRange part : tempFile.intersectionWithTimeRange(timeRange)) {
                        int[] samples = tempFile.getSamples(part);
                        parts.add(samples);
                        numberOfSamples += samples.length;
                    }
                }
                // Heading: the ISO 8601 start, the sample rate of the earliest temp file, and the
                // count summed over all parts.
                writeLine(output, DateFormats.getISO8601().format(new Date(timeRange.getStart() / NS_PER_MS)) + " "
                          + tempFiles.get(0).getSampleRate() + " " + numberOfSamples);
                for (int[] samples : parts) {
                    for (int sample : samples) {
                        writeLine(output, Integer.toString(sample));
                    }
                }
            }
        }

        /**
         * Each line ends with what writeEndOfLine writes, CR LF as the output stream test shows.
         */
        private static void writeLine(DataConverterOutputStream output, String line) throws IOException {
            output.writeString(line);
            output.writeEndOfLine();
        }
    }
}
