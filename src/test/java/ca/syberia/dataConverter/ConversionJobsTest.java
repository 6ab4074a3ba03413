/*
 * Runs whole conversions through TestConverter on input built by TestData in a per-test temporary
 * folder. Each test then checks what TestConverter recorded: hook order, station keys, combined
 * ranges and samples per channel, removed temp files, header metadata and log text. Record offsets
 * are seconds, and each record of ten samples at ten per second covers one second, so a record at
 * 0.5 ends at 1.5. One test drives DataConverterOutputStream directly and checks its bytes.
 */
package ca.syberia.dataConverter;

import static ca.syberia.dataConverter.TestData.file;
import static ca.syberia.dataConverter.TestData.ramp;
import static ca.syberia.dataConverter.TestData.range;
import static ca.syberia.dataConverter.TestData.ranges;
import static ca.syberia.dataConverter.TestData.record;
import static ca.syberia.dataConverter.TestData.textHeader;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.field.NmxField;
import ca.syberia.geographic.Position;
import ca.syberia.util.seismic.SampleRate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test for each job in shared/jobs.md, through a converter subclass as a caller joins the library. */
public class ConversionJobsTest {
    /**
     * Component id string of station STA1, the key TestConverter uses in m_ranges and m_samples.
     */
    private static final String HHZ = "XX.STA1.00.HHZ";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Flattens the arrays in order into one list to compare with m_samples; samples({1, 2}, {3})
     * gives [1, 2, 3].
     */
    static List<Integer> samples(int[]... parts) {
        List<Integer> samples = new ArrayList<Integer>();
        for (int[] part : parts) {
            for (int sample : part) {
                samples.add(sample);
            }
        }
        return samples;
    }

    /**
     * doConversionAPI throws when the conversion fails, so a failing input fails the test here.
     */
    private TestConverter convert(TestConverter converter) throws Exception {
        converter.doConversionAPI();
        return converter;
    }

    /** The log file of a converter made with createLog, read and then deleted. */
    private static String readLog(File log) throws Exception {
        try {
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        finally {
            // Deleting in finally keeps a log from one test out of the next, even when reading
            // fails.
            log.delete();
        }
    }

    @Test
    public void storeDataFileIsSplitByStationAndChannelThenWrittenAndCleanedUp() throws Exception {
        // One text header, then five 512-byte records: HHZ and HHN of STA1 interleaved, one HHZ of
        // STA2, and a late HHZ at 4.5.
        TestConverter converter = convert(new TestConverter(file(m_folder.getRoot(), "store.seed", textHeader(" STA1"),
            record("HHZ", 0.5, ramp(0, 10)), record("HHN", 0.5, ramp(100, 10)), record("HHZ", 1.5, ramp(10, 10)),
            record("STA2", "HHZ", 0.5, ramp(200, 10), 9), record("HHZ", 4.5, ramp(20, 10)))));

        // checkFormatSpecificHeaderInfo receives the whole padded header, 512 characters, and the
        // hooks run in this order.
        assertEquals(Arrays.asList("header 512", "ready", "write"), converter.m_steps);
        // Station keys join network, location and station: XX, 00 and STA1 give XX00STA1.
        assertEquals(new HashSet<String>(Arrays.asList("XX00STA1", "XX00STA2")), converter.getStations().keySet());
        assertEquals(new HashSet<String>(Arrays.asList(HHZ, "XX.STA1.00.HHN", "XX.STA2.00.HHZ")), converter.m_samples.keySet());
        // HHZ at 0.5 and 1.5 each cover one second and join into 0.5–2.5, even with HHN and STA2
        // records between them in the file; the record at 4.5 follows a gap and stays apart.
        assertEquals(ranges(0.5, 2.5, 4.5, 5.5), converter.m_ranges.get(HHZ));
        assertEquals(samples(ramp(0, 10), ramp(10, 10), ramp(20, 10)), converter.m_samples.get(HHZ));
        assertEquals(samples(ramp(200, 10)), converter.m_samples.get("XX.STA2.00.HHZ"));
        // Paths were captured during writeFilesToFormat; after the conversion each file and its
        // directory are gone.
        assertFalse(converter.m_tempFiles.isEmpty());
        for (File tempFile : converter.m_tempFiles) {
            assertFalse(tempFile.exists());
            assertFalse(tempFile.getParentFile().exists());
        }
    }

    @Test
    public void directoriesGiveTheirSeedFilesOnly() throws Exception {
        File directory = m_folder.newFolder("data");
        file(directory, "a.seed", textHeader(""), record("HHZ", 0.5, ramp(0, 10)));
        // Inside a directory only the .seed file is taken, so b.txt with HHE is ignored; c.dat is
        // named directly and is read despite its extension.
        file(directory, "b.txt", textHeader(""), record("HHE", 0.5, ramp(0, 10)));
        File single = file(m_folder.getRoot(), "c.dat", textHeader(""), record("HHN", 0.5, ramp(0, 10)));

        TestConverter converter = convert(new TestConverter(directory, single));

        assertEquals(new HashSet<String>(Arrays.asList(HHZ, "XX.STA1.00.HHN")), converter.m_samples.keySet());
    }

    @Test
    public void miniSeedOnlyFileIsReadWithoutHeader() throws Exception {
        TestConverter converter = new TestConverter(file(m_folder.getRoot(), "only.seed", record("HHZ", 0.5, ramp(0, 10))));
        // The file starts with a record instead of a header; without this flag it fails, as in the
        // last test of this class.
        converter.setMiniSeedFileOnly(true);

        convert(converter);

        assertEquals(samples(ramp(0, 10)), converter.m_samples.get(HHZ));
    }

    @Test
    public void fullSeedVolumeIsReadWithAndWithoutStoreHeader() throws Exception {
        // A SEED volume header record, then two HHZ records; the same bytes are read once behind a
        // store header and once bare with the MiniSEED-only flag.
        byte[][] volume = {TestData.volumeHeader(), record("HHZ", 0.5, ramp(0, 10)), record("HHZ", 1.5, ramp(10, 10))};
        File withHeader = file(m_folder.getRoot(), "header.seed", textHeader(""), volume[0], volume[1], volume[2]);
        File withoutHeader = file(m_folder.getRoot(), "volume.seed", volume);

        for (TestConverter converter : new TestConverter[] {new TestConverter(withHeader),
                                                            new TestConverter(false, true, withoutHeader)}) {
            convert(converter);
            // Both ways the volume header is passed over and only the two records give data.
            assertEquals(ranges(0.5, 2.5), converter.m_ranges.get(HHZ));
            assertEquals(samples(ramp(0, 10), ramp(10, 10)), converter.m_samples.get(HHZ));
        }
    }

    @Test
    public void recordsOf4096BytesAreReadWhole() throws Exception {
        // Exponent 12 gives 4096-byte records, eight store blocks each; both are read whole, not
        // cut at 512 bytes.
        TestConverter converter = convert(new TestConverter(file(m_folder.getRoot(), "long.seed", textHeader(""),
            record("STA1", "HHZ", 0.5, ramp(0, 10), 12), record("STA1", "HHZ", 1.5, ramp(10, 10), 12))));

        assertEquals(samples(ramp(0, 10), ramp(10, 10)), converter.m_samples.get(HHZ));
    }

    @Test
    public void timeAuditMovesWholeSecondRecordToEndOfPreviousOne() throws Exception {
        TestConverter converter = new TestConverter(file(m_folder.getRoot(), "audit.seed", textHeader(""),
            record("HHZ", 0.5, ramp(0, 10)), record("HHZ", 2.0, ramp(10, 10)), record("HHZ", 3.5, ramp(20, 10))));
        // The audit is switched on before the conversion reads the records.
        converter.setTimeAudit(true);

        convert(converter);

        // The record at 2.0 starts on a whole second, half a second after the first ends at 1.5,
        // and the audit moves it to 1.5, giving 0.5–2.5. The record at 3.5 does not start on a
        // whole second and stays at 3.5–4.5.
        assertEquals(ranges(0.5, 2.5, 3.5, 4.5), converter.m_ranges.get(HHZ));
    }

    @Test
    public void timeRangeTrimsStationsAndMaxRangeSpansAllStations() throws Exception {
        TestConverter converter = new TestConverter(file(m_folder.getRoot(), "range.seed", textHeader(""),
            record("HHZ", 0.5, ramp(0, 10)), record("HHZ", 4.5, ramp(10, 10)), record("STA2", "HHZ", 6.5, ramp(20, 10), 9)));
        // The range 1.0–7.0 is set before reading, and it trims what each station keeps.
        converter.setTimeRange(range(1.0, 7.0));

        convert(converter);

        TestConverter.Station station = converter.getStations().get("XX00STA1");
        assertEquals(range(1.0, 7.0), station.getTimeRange());
        // The first record, 0.5–1.5, is cut at the range start to 1.0–1.5; the second, 4.5–5.5,
        // lies inside and is kept whole.
        assertEquals(ranges(1.0, 1.5, 4.5, 5.5), station.getTimeRangeList());
        // A station's max range runs from its first kept start to its last kept end, 1.0–5.5 here,
        // while getTimeRange stays the set range.
        assertEquals(range(1.0, 5.5), station.getMaxTimeRange());
        // STA2's record 6.5–7.5 is cut at the range end to 6.5–7.0.
        assertEquals(range(6.5, 7.0), converter.getStations().get("XX00STA2").getMaxTimeRange());
        // The converter's max range spans all stations: STA1's start 1.0 to STA2's end 7.0.
        assertEquals(range(1.0, 7.0), converter.getMaxTimeRange());
    }

    @Test
    public void binaryHeaderGivesMetadataAndALaterBlockReplacesIt() throws Exception {
        // A binary header in place of the text header, with altitude NaN.
        TestConverter converter = convert(new TestConverter(file(m_folder.getRoot(), "rdf.seed",
            TestData.binaryHeader("STA1", Double.NaN), record("HHZ", 0.5, ramp(0, 10)))));

        // A binary header calls processBinaryRDF and not checkFormatSpecificHeaderInfo, so no
        // header length is recorded.
        assertEquals(Arrays.asList("binary header", "ready", "write"), converter.m_steps);
        Position position = converter.getStationPosition();
        assertEquals(45500000, position.getLatitudeMicrodegrees());
        assertEquals(-75700000, position.getLongitudeMicrodegrees());
        // A NaN altitude comes back as 0.
        assertEquals(0, position.getAltitude(), 0);
        // The file name comes from the out item under predicate 5, the input format from the in
        // item under predicate 6, and the output format from the out item under predicate 6.
        assertEquals("STA1", converter.getFileName());
        assertEquals(new NmxField("x45ms"), converter.getInputFormat());
        assertEquals("TEXT", converter.getOutputFormat().toString());

        // A second binary header follows the first record; its file name and altitude replace the
        // first header's, and data from before and after it is kept.
        converter = convert(new TestConverter(file(m_folder.getRoot(), "rdf2.seed", TestData.binaryHeader("STA1", Double.NaN),
            record("HHZ", 0.5, ramp(0, 10)), TestData.binaryHeader("STA2", 12.5), record("HHZ", 1.5, ramp(10, 10)))));

        assertEquals("STA2", converter.getFileName());
        assertEquals(12.5, converter.getStationPosition().getAltitude(), 0);
        assertEquals(samples(ramp(0, 10), ramp(10, 10)), converter.m_samples.get(HHZ));
    }

    @Test
    public void channelAndTempFilesGiveTheDataBack() throws Exception {
        // With 60-second slots the record at 59.5 crosses 60.0, so its ten samples are split over
        // two temp files.
        TestConverter converter = new TestConverter(file(m_folder.getRoot(), "read.seed", textHeader(""),
            record("HHZ", 0.5, ramp(0, 10)), record("HHZ", 59.5, ramp(50, 10))));
        // The step runs inside writeFilesToFormat, while the temp files still exist.
        converter.m_whileWriting = new TestConverter.Step() {
            @Override
            public void run(TestConverter converter) throws Exception {
                TestConverter.Channel channel = converter.channel("STA1", "HHZ");
                assertEquals(ranges(0.5, 1.5, 59.5, 60.5), channel.getTimeRangeList());
                // combineTimeRanges keeps the two ranges apart because of the gap between 1.5 and
                // 59.5, while the max range spans both.
                assertEquals(ranges(0.5, 1.5, 59.5, 60.5), channel.combineTimeRanges());
                assertEquals(range(0.5, 60.5), channel.getMaxTimeRange());
                assertEquals(1, channel.getTempFiles(range(0.5, 1.5)).size());
                // The range 59.5–60.5 touches both slots, so two temp files hold it.
                assertEquals(2, channel.getTempFiles(range(59.5, 60.5)).size());

                SampleRate rate = channel.getTempFiles(range(0.5, 1.5)).get(0).getSampleRate();
                // getTempFile picks the temp file for the slot the range falls in, given the rate.
                DataConverterTempFile first = channel.getTempFile(range(59.5, 60.0), rate);
                DataConverterTempFile second = channel.getTempFile(range(60.0, 60.5), rate);
                int[] split = ramp(50, 10);
                // Half a second at ten per second is five samples: the record's first five are in
                // the first slot and its last five in the second.
                assertArrayEquals(Arrays.copyOfRange(split, 0, 5), first.getSamples(range(59.5, 60.0)));
                assertArrayEquals(Arrays.copyOfRange(split, 5, 10), second.getSamples(range(60.0, 60.5)));
                assertEquals(5, second.getNumberOfSamples(range(60.0, 60.5)));

                ByteArrayOutputStream copied = new ByteArrayOutputStream();
                second.copyInts(range(60.0, 60.5), copied);
                // copyInts writes each sample as a four-byte big-endian int, which readInt reads
                // back; the third argument stops after two samples.
                second.copyInts(range(60.0, 60.5), copied, 2);
                DataInputStream ints = new DataInputStream(new ByteArrayInputStream(copied.toByteArray()));
                // ramp(50, 10) from index 5 is 50 + 25 = 75, then 86, 99, 114 and 131; the last
                // two values come from the two-sample copy.
                for (int expected : new int[] {75, 86, 99, 114, 131, 75, 86}) {
                    assertEquals(expected, ints.readInt());
                }
                assertEquals(0, ints.available());

                // containsTimeRange holds only when all of the query lies within the file's data:
                // 0.6–1.4 does, while 1.0–2.0 runs past 1.5.
                assertTrue(first.containsTimeRange(range(0.6, 1.4)));
                assertFalse(first.containsTimeRange(range(1.0, 2.0)));
                // The intersection returns only covered pieces, 1.0–1.5 and 59.5–59.8, skipping
                // the gap.
                assertEquals(ranges(1.0, 1.5, 59.5, 59.8), first.intersectionWithTimeRange(range(1.0, 59.8)));
            }
        };

        convert(converter);

        assertEquals(samples(ramp(0, 10), ramp(50, 10)), converter.m_samples.get(HHZ));
    }

    @Test
    public void outputStreamWritesFixedWidthTextAndBigEndianNumbers() throws Exception {
        File file = new File(m_folder.getRoot(), "out.bin");
        DataConverterOutputStream output = new DataConverterOutputStream(file);
        // Width 4 pads AB with two spaces, width 3 cuts ABCDEF to ABC, and null writes nothing.
        output.writeString("AB", 4);
        output.writeString("ABCDEF", 3);
        output.writeString(null);
        output.writeString("x");
        output.writeSpace();
        output.writeSpaces(2);
        // Three spaces come from writeSpace and writeSpaces(2), then 3.14159 is written to two
        // decimals, right-aligned in seven characters as "   3.14".
        output.writeDouble(3.14159, 7, 2);
        output.writeEndOfLine();
        // Numbers are big-endian: 0x01020304 as 01 02 03 04, -2 as ff fe, and 1.0f as 3f 80 00 00.
        output.writeInt(0x01020304);
        output.writeShort((short)-2);
        output.writeFloat(1.0f);
        output.close();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("AB  ABCx      3.14\r\n".getBytes(StandardCharsets.US_ASCII));
        expected.write(new byte[] {1, 2, 3, 4, (byte)0xff, (byte)0xfe, 0x3f, (byte)0x80, 0, 0});
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void productVersionAndBannerGoToTheConversionLog() throws Exception {
        // The log goes to the working directory under the conversion name; an old one is deleted
        // first so it cannot satisfy the checks.
        File log = new File("TestConversion.log");
        log.delete();
        TestConverter converter = new TestConverter(true, false, file(m_folder.getRoot(), "log.seed", textHeader(""),
            record("HHZ", 0.5, ramp(0, 10))));
        // doConversion, not doConversionAPI, writes the opening banner and closing line to the
        // log.
        converter.doConversion();

        assertEquals("Test converter", converter.getProduct());
        assertEquals("1.2", converter.getVersion());
        assertEquals("Copyright (C) Example Instruments Ltd. 2005-2010", converter.getCopyRight());
        String text = readLog(log);
        assertTrue(text, text.contains("Starting Test converter version: 1.2 Copyright (C) Example Instruments Ltd. 2005-2010"));
        assertTrue(text, text.contains("Finished converting"));
    }

    @Test
    public void failedConversionIsLoggedByDoConversionAndThrownByDoConversionApi() throws Exception {
        File noHeader = file(m_folder.getRoot(), "bad.seed", record("HHZ", 0.5, ramp(0, 10)));
        File log = new File("TestConversion.log");
        log.delete();
        // doConversion does not throw here; the failure shows only in the log.
        new TestConverter(true, false, noHeader).doConversion();

        String text = readLog(log);
        assertTrue(text, text.contains("Exception caught while doing conversion, it isn't complete"));
        assertTrue(text, text.contains("Improper data conversion description!"));
        try {
            // doConversionAPI throws the same message instead.
            new TestConverter(noHeader).doConversionAPI();
            fail("a file without a header must fail");
        }
        catch (Exception e) {
            assertEquals("Improper data conversion description!", e.getMessage());
        }
    }
}
