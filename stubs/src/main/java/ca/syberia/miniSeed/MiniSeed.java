// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.miniSeed;

import edu.iris.dmc.seedcodec.CodecException;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.SeedFormatException;
import edu.sc.seis.seisFile.mseed.SeedRecord;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class MiniSeed {
    private static final int RECORD_TYPE_POSITION = 6;
    private static final int START_TIME_POSITION = 20;
    private static final int FIRST_BLOCKETTE_POSITION = 46;
    private static final int RECORD_LENGTH_BLOCKETTE = 1000;
    private static final int RECORD_LENGTH_EXPONENT_POSITION = 6;

    private MiniSeed() {
    }

    /** The record, with its samples decoded to int. */
    public static DataRecord decodeToInt(byte[] record) throws IOException, SeedFormatException, CodecException {
        SeedRecord seedRecord = SeedRecord.read(new DataInputStream(new ByteArrayInputStream(record)), record.length);
        if (!(seedRecord instanceof edu.sc.seis.seisFile.mseed.DataRecord)) {
            throw new SeedFormatException("Not a data record: " + seedRecord.getControlHeader());
        }
        return new DataRecord((edu.sc.seis.seisFile.mseed.DataRecord)seedRecord, true);
    }

    /** True for the volume header record that opens a full SEED volume. */
    public static boolean isFullSeed(byte[] record) {
        return record.length > RECORD_TYPE_POSITION && record[RECORD_TYPE_POSITION] == 'V';
    }

    /** The record length that blockette 1000 gives, or the buffer's own length without one. */
    public static int getRecordSize(byte[] record) {
        if (record.length < FIRST_BLOCKETTE_POSITION + 2) {
            return record.length;
        }
        boolean swap = Btime.shouldSwapBytes(record, START_TIME_POSITION);
        int offset = readShort(record, FIRST_BLOCKETTE_POSITION, swap);
        // Each blockette starts with its type and the offset of the next, 0 after the last.
        while (offset >= FIRST_BLOCKETTE_POSITION + 2 && offset + RECORD_LENGTH_EXPONENT_POSITION < record.length) {
            if (readShort(record, offset, swap) == RECORD_LENGTH_BLOCKETTE) {
                return 1 << record[offset + RECORD_LENGTH_EXPONENT_POSITION];
            }
            int next = readShort(record, offset + 2, swap);
            if (next <= offset) {
                break;
            }
            offset = next;
        }
        return record.length;
    }

    private static int readShort(byte[] buffer, int offset, boolean swap) {
        int first = buffer[offset] & 0xff;
        int second = buffer[offset + 1] & 0xff;
        return swap ? (second << 8) | first : (first << 8) | second;
    }
}
