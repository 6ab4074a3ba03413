/*
 * Pins down finer rules the whole-conversion tests depend on, each on one input file built by
 * TestData. They cover which 60-second temp-file slots a record opens, when neighbouring ranges
 * join, and which records the time audit compares. They also cover the messages for malformed
 * headers and what is missing without a binary header. convert runs doConversionAPI so failures
 * arrive as exceptions, and failure turns such an exception into its message.
 */
package ca.syberia.dataConverter;

import static ca.syberia.dataConverter.ConversionJobsTest.samples;
import static ca.syberia.dataConverter.TestData.file;
import static ca.syberia.dataConverter.TestData.ns;
import static ca.syberia.dataConverter.TestData.ramp;
import static ca.syberia.dataConverter.TestData.range;
import static ca.syberia.dataConverter.TestData.ranges;
import static ca.syberia.dataConverter.TestData.record;
import static ca.syberia.dataConverter.TestData.textHeader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.range.TimeRange;
import ca.syberia.util.seismic.SampleRate;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the jobs rest on: slots, joins and gaps, the time audit, and bad headers. */
public class ConversionRulesTest {
    private static final String HHZ = "XX.STA1.00.HHZ";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private TestConverter convert(byte[]... parts) throws Exception {
        TestConverter converter = new TestConverter(file(m_folder.getRoot(), "data.seed", parts));
        converter.doConversionAPI();
        return converter;
    }

    /**
     * Returns the message of the exception the conversion throws, and fails the test when none is
     * thrown.
     */
    private String failure(byte[]... parts) throws Exception {
        try {
            convert(parts);
        }
        catch (Exception e) {
            return e.getMessage();
        }
        // fail throws, so the return below only meets Java's need for one.
        fail("the conversion must fail");
        return null;
    }

    @Test
    public void recordEndingOnSlotBoundaryOpensNoFileForTheNextSlot() throws Exception {
        // Ten samples from 59.0 end exactly at 60.0, the start of the next 60-second slot; since
        // the end is exclusive, no second temp file is opened.
        TestConverter converter = convert(textHeader(""), record("HHZ", 59.0, ramp(0, 10)));
        TestConverter.Channel channel = converter.channel("STA1", "HHZ");

        assertEquals(1, channel.getTempFileMap().size());
        assertEquals(samples(ramp(0, 10)), converter.m_samples.get(HHZ));
        SampleRate rate = channel.getTempFileMap().values().iterator().next().getSampleRate();
        // 60–61 lies past the data and 10–20 sits in the slot but holds no samples; both throw.
        for (TimeRange empty : Arrays.asList(range(60.0, 61.0), range(10.0, 20.0))) {
            try {
                channel.getTempFiles(empty);
                fail("no temp file holds " + empty);
            }
            catch (Exception e) {
                assertEquals("Couldn't get a temp file for the time frame", e.getMessage());
            }
        }
        try {
            channel.getTempFile(range(60.0, 61.0), rate);
            fail("no temp file starts at the next slot");
        }
        catch (Exception e) {
            assertEquals("Couldn't get a temp file for the time frame", e.getMessage());
        }
    }

    @Test
    public void rangesWithinHalfASampleJoinAndGapsStay() throws Exception {
        // At ten per second half a sample is 0.05 s. The record at 1.54 starts 0.04 s after 1.5
        // and joins; the one at 2.64 starts 0.1 s after 2.54, a whole sample later, and stays
        // apart.
        TestConverter converter = convert(textHeader(""), record("HHZ", 0.5, ramp(0, 10)),
            record("HHZ", 1.54, ramp(10, 10)), record("HHZ", 2.64, ramp(20, 10)));

        Iterator<TimeRange> ranges = converter.m_ranges.get(HHZ).iterator();
        TimeRange joined = ranges.next();
        TimeRange afterGap = ranges.next();
        assertFalse(ranges.hasNext());
        assertEquals(ns(0.5), joined.getStart());
        // Compared within 1000 ns to allow for rounding in the computed end.
        assertEquals(ns(2.54), joined.getEnd(), 1000);
        assertEquals(ns(2.64), afterGap.getStart(), 1000);
        assertEquals(samples(ramp(0, 10), ramp(10, 10), ramp(20, 10)), converter.m_samples.get(HHZ));
    }

    @Test
    public void timeAuditComparesOnlyConsecutiveRecordsOfOneChannel() throws Exception {
        TestConverter converter = new TestConverter(file(m_folder.getRoot(), "audit.seed", textHeader(""),
            record("HHZ", 0.5, ramp(0, 10)), record("HHN", 0.5, ramp(0, 10)), record("HHZ", 2.0, ramp(10, 10))));
        converter.setTimeAudit(true);
        converter.doConversionAPI();

        // With the HHN record between them the two HHZ records are not consecutive, so 2.0 is left
        // where it is, unlike the job test where the same HHZ records sit side by side.
        assertEquals(ranges(0.5, 1.5, 2.0, 3.0), converter.m_ranges.get(HHZ));
        // The new start adds samples over rate: 200 at 100 per second is 2 s, so 100.0005 becomes
        // 102.0005.
        assertEquals(102.0005, AbstractDataConverter.calculateNewStartTime(100.0005, 200, SampleRate.getSampleRate(100)), 0);
    }

    @Test
    public void badHeadersFailTheConversion() throws Exception {
        // A header cut to 100 bytes is reported with its size.
        assertEquals("Improper Data Conversion Description, not the right size.  It was: 100",
                     failure(Arrays.copyOf(textHeader(""), 100)));

        byte[] badEnd = textHeader("");
        // Replacing the final byte breaks the END ending.
        badEnd[badEnd.length - 1] = 'X';
        assertTrue(failure(badEnd).startsWith("Improper Data Conversion Description, doesn't end with: END"));

        byte[] badKind = TestData.binaryHeader("STA1", 0);
        // Byte 7 is the tag of the first item in binaryHeader, 2 for text; 9 is a tag the builder
        // never writes.
        badKind[7] = 9;
        assertEquals("Improper Data Conversion Description, incorrect binary RDF.", failure(badKind));
    }

    @Test
    public void withoutBinaryHeaderThereIsNoMetadata() throws Exception {
        TestConverter converter = convert(textHeader(""), record("HHZ", 0.5, ramp(0, 10)));

        // Position and input format come only from a binary header, so both are null.
        assertNull(converter.getStationPosition());
        assertNull(converter.getInputFormat());
        try {
            converter.getFileName();
            fail("getFileName needs a binary header");
        }
        catch (NullPointerException e) {
            // As its comment says, getFileName fails when no binary header has been read.
        }
    }
}
