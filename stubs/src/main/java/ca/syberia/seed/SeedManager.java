// Stands in for the maker's support library: only the members this project calls.
package ca.syberia.seed;

import ca.syberia.miniSeed.DataRecord;
import edu.iris.dmc.seedcodec.CodecException;
import edu.sc.seis.seisFile.mseed.SeedFormatException;
import edu.sc.seis.seisFile.mseed.SeedRecord;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads a whole SEED volume, passing over its control records and keeping its data records. */
public class SeedManager {
    private final List<DataRecord> m_dataRecords = new ArrayList<DataRecord>();
    private boolean m_decodeToInt = false;

    public void setDecodeToInt(boolean decodeToInt) {
        m_decodeToInt = decodeToInt;
    }

    /** Reads the volume to its end; the name is only used in error messages. */
    public void readSeed(InputStream input, String name) throws IOException, SeedFormatException, CodecException {
        DataInputStream dataInput = new DataInputStream(new BufferedInputStream(input));
        // The volume header gives the record length of the records that follow it.
        int recordSize = 0;
        while (true) {
            SeedRecord record;
            try {
                record = SeedRecord.read(dataInput, recordSize);
            }
            catch (EOFException e) {
                break;
            }
            catch (SeedFormatException e) {
                throw new SeedFormatException("Cannot read SEED volume " + name + " after "
                                              + m_dataRecords.size() + " data records", e);
            }
            if (record instanceof edu.sc.seis.seisFile.mseed.DataRecord) {
                m_dataRecords.add(new DataRecord((edu.sc.seis.seisFile.mseed.DataRecord)record, m_decodeToInt));
            }
            else if (recordSize == 0) {
                recordSize = record.getRecordSize();
            }
        }
    }

    /** The data records, in file order. */
    public List<DataRecord> getDataRecords() {
        return m_dataRecords;
    }
}
