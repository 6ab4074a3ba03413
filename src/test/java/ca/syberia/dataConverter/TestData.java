/*
 * Produces the byte input the conversion tests read and the nanosecond times they compare against.
 * record builds a Steim2 MiniSEED record through seisFile, and textHeader and volumeHeader pad
 * text to one STORE_DATA_RECORD_SIZE block. binaryHeader writes tagged items into such a block,
 * and file concatenates parts into one file. Times are offsets in seconds after T0, which ns,
 * range and ranges turn into nanosecond epoch times.
 */
package ca.syberia.dataConverter;

import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import edu.iris.dmc.seedcodec.B1000Types;
import edu.iris.dmc.seedcodec.Steim2;
import edu.sc.seis.seisFile.mseed.Blockette1000;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

/** Test input: MiniSEED records built with seisFile, store data headers and SEED volume headers. */
final class TestData {
    /** 2024-01-01T00:00:00Z; record times are given in seconds after it. */
    static final long T0 = 1704067200L;
    /**
     * Samples per second: ten samples span one second, and half a sample is 0.05 s.
     */
    static final int RATE = 10;
    static final long NS_PER_SEC = 1000000000L;

    private TestData() {
    }

    /**
     * Values are first + i squared, e.g. ramp(50, 10) is 50, 51, 54, 59, 66, 75 and so on; every
     * sample differs, so a dropped or misplaced one changes the compared list.
     */
    static int[] ramp(int first, int count) {
        int[] samples = new int[count];
        for (int i = 0; i < count; i++) {
            samples[i] = first + i * i;
        }
        return samples;
    }

    /**
     * Station STA1 and 512-byte records.
     */
    static byte[] record(String channel, double offset, int[] samples) throws Exception {
        return record("STA1", channel, offset, samples, 9);
    }

    /** A Steim2 record of 2 to the power lengthExponent bytes, network XX, location 00, at RATE. */
    static byte[] record(String station, String channel, double offset, int[] samples, int lengthExponent) throws Exception {
        DataHeader header = new DataHeader(1, 'D', false);
        header.setNetworkCode("XX");
        header.setStationIdentifier(station);
        header.setLocationIdentifier("00");
        header.setChannelIdentifier(channel);
        // Offsets are kept to 0.1 ms: 1.54 gives 15400, so 1 s plus 5400 × 100000 = 540,000,000 ns
        // after T0.
        long tenthMillis = Math.round(offset * 10000);
        header.setStartBtime(new Btime(Instant.ofEpochSecond(T0 + tenthMillis / 10000, tenthMillis % 10000 * 100000)));
        header.setNumSamples((short)samples.length);
        // Factor 10 and multiplier 1 give RATE samples per second.
        header.setSampleRateFactor((short)RATE);
        header.setSampleRateMultiplier((short)1);
        DataRecord record = new DataRecord(header);
        Blockette1000 blockette = new Blockette1000();
        blockette.setEncodingFormat((byte)B1000Types.STEIM2);
        blockette.setWordOrder(Blockette1000.SEED_BIG_ENDIAN);
        // The record length is 2 to this exponent: 9 for 512 bytes, 12 for 4096.
        blockette.setDataRecordLength((byte)lengthExponent);
        record.addBlockette(blockette);
        // Steim2 frames are 64 bytes and the first 64 bytes hold the header and blockette, so 512
        // bytes leave 7 frames and 4096 leave 63.
        record.setData(Steim2.encode(samples, ((1 << lengthExponent) - 64) / 64).getEncodedData());
        return record.toByteArray();
    }

    /** An old text header: "HEADER", the body, spaces, and "END" in the last three bytes. */
    static byte[] textHeader(String body) {
        return padded("HEADER" + body, "END");
    }

    /** The volume header record that opens a full SEED volume, with blockette 10 for 512-byte records. */
    static byte[] volumeHeader() {
        String body = "02.409" + "2024,001,00:00:00.0000~~2024,001~ORG~LABEL~";
        // The length field counts the three-digit type and the four-digit length, hence 7 plus the
        // body.
        return padded("000001V 010" + String.format("%04d", 7 + body.length()) + body, "");
    }

    /**
     * Spaces fill the block up to the room left for end, and a start that is already too long is
     * not cut. ISO-8859-1 gives one byte per character, so the block is exactly
     * STORE_DATA_RECORD_SIZE bytes.
     */
    private static byte[] padded(String start, String end) {
        StringBuilder text = new StringBuilder(start);
        while (text.length() < AbstractDataConverter.STORE_DATA_RECORD_SIZE - end.length()) {
            text.append(' ');
        }
        return text.append(end).toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A binary RDF header: an input at the position, in format x45ms, and an output file in format TEXT. */
    static byte[] binaryHeader(String fileName, double altitude) {
        // One store block; bytes after the last item stay zero.
        ByteBuffer block = ByteBuffer.allocate(AbstractDataConverter.STORE_DATA_RECORD_SIZE);
        block.put("BRDF".getBytes(StandardCharsets.US_ASCII)).put((byte)1).putShort((short)6);
        // Items come as subject, predicate token, then value, for the in side and then the out
        // side.
        subjectAndPredicate(block, "in", 1);
        token(block, 2);
        subjectAndPredicate(block, "in", 4);
        // Tag 3 holds latitude and longitude as int microdegrees and altitude as a double,
        // big-endian as ByteBuffer writes by default.
        block.put((byte)3).putInt(45500000).putInt(-75700000).putDouble(altitude);
        subjectAndPredicate(block, "in", 6);
        text(block, "x45ms");
        subjectAndPredicate(block, "out", 1);
        token(block, 3);
        subjectAndPredicate(block, "out", 5);
        text(block, fileName);
        subjectAndPredicate(block, "out", 6);
        text(block, "TEXT");
        return block.array();
    }

    private static void subjectAndPredicate(ByteBuffer block, String subject, int predicateToken) {
        text(block, subject);
        token(block, predicateToken);
    }

    private static void text(ByteBuffer block, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // A text item: tag 2, a two-byte length, then the UTF-8 bytes.
        block.put((byte)2).putShort((short)bytes.length).put(bytes);
    }

    private static void token(ByteBuffer block, int token) {
        // A token item: tag 1 and a two-byte value.
        block.put((byte)1).putShort((short)token);
    }

    /**
     * Parts are written back to back in the given order, for example a header block followed by
     * records.
     */
    static File file(File directory, String name, byte[]... parts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part);
        }
        File file = new File(directory, name);
        FileOutputStream output = new FileOutputStream(file);
        output.write(bytes.toByteArray());
        output.close();
        return file;
    }

    static long ns(double offset) {
        // Rounds the offset to whole nanoseconds: 0.5 becomes T0 × 10^9 + 500,000,000.
        return T0 * NS_PER_SEC + Math.round(offset * NS_PER_SEC);
    }

    /**
     * Start included, end excluded.
     */
    static TimeRange range(double start, double end) {
        return new InclusiveExclusiveTimeRange(ns(start), ns(end));
    }

    /** A list of ranges, given as start and end offsets in pairs. */
    static LongRangeList<TimeRange> ranges(double... startsAndEnds) {
        LongRangeList<TimeRange> ranges = new LongRangeList<TimeRange>();
        // Needs an even count; an odd one throws on the missing end.
        for (int i = 0; i < startsAndEnds.length; i += 2) {
            ranges.add(range(startsAndEnds[i], startsAndEnds[i + 1]));
        }
        return ranges;
    }
}
