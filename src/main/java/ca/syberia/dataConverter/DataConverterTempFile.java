package ca.syberia.dataConverter;

import ca.syberia.miniSeed.DataRecord;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.BigEndian;
import ca.syberia.util.DateFormats;
import ca.syberia.util.Log;
import ca.syberia.util.seismic.SampleRate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is used to write data into  "raw binary" files and keep track of what data is written. After all data has
 * been input it can then be gathered back into a more permanent data format i.e. Sac or miniSeed.
 */
public class DataConverterTempFile implements Comparable<DataConverterTempFile> {

    /**
     * Prefix pieces of the temp file name are joined with this separator, so a name reads start
     * time, then sample rate.
     */
    private static final String UNDERSCORE = "_";
    private static final String TIME_ZONE = "GMT";

    protected static final int BYTES_PER_INT = 4;

    /**
     * Start times and time ranges are held as long nanoseconds, while record times and aligned
     * times are double seconds; these constants convert between the two.
     */
    private static final long NS_PER_SEC = 1000000000;
    private static final long NS_PER_MS = 1000000;

    public static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

    private SampleRate m_sampleRate;
    private long m_startTime;
    private AbstractDataConverterChannel m_channel;
    private int m_fileLengthInSeconds;

    private FileChannel m_file;

    private FileOutputStream m_fileOutputStream;


    private String m_ringBufferFileName = null;
    private ByteBuffer m_byteBuffer;

    /**
     * Time ranges actually written into this file, in nanoseconds, merged as records arrive, so
     * gaps between records stay visible.
     */
    private final LongRangeList<TimeRange> m_timeRangeList = new LongRangeList<TimeRange>();

    /**
     * Create temporary file for given channel that will store the data so that they can be put back together in the write step.
     *
     * @param sampleRate A value of type 'SampleRate'
     * @param startTime  A value of type 'long'
     * @param channel    A value of type 'AbstractDataConverterChannel'
     * @param fileLengthInSeconds A value of type 'int'
     * @throws Exception A value of type 'Exception'
     */
    public DataConverterTempFile(SampleRate sampleRate, long startTime, AbstractDataConverterChannel channel, int fileLengthInSeconds) throws Exception {
        // The fields must be set before createFile, because the file name is built from the
        // channel, start time and sample rate.
        setSampleRate(sampleRate);
        setStartTime(startTime);
        setChannel(channel);
        setFileLengthInSeconds(fileLengthInSeconds);

        createFile();
        // The whole file is zero-filled up front, so positioned writes can land in any order and
        // unwritten samples read back as zero.
        createRingBuffer();
    }

    /**
     * Method use to figure out the number of samples in the DataRecord that need to be written and then writes these
     * out to the temporary file.
     *
     * @param dataRecord A value of type 'DataRecord'
     */
    public void convertDataRecord(DataRecord dataRecord) {
        // A record may begin before this file's start or run past its end; only the part inside
        // the window is written, beginning at startIndex within the record.
        int numberOfSamplesToWrite = getNumberOfSamplesToWrite(dataRecord);
        int startIndex = getStartIndex(dataRecord);
        double startTimeOfDataRecord = getStartTimeOfDataRecord(dataRecord);
        byte[] buffer = createByteArrayOfSamples(dataRecord.getIntSamples(), startIndex, numberOfSamplesToWrite);
        // Byte offset of the first written sample. Example: at 100 samples per second, a record 2
        // s after the file start lands at sample 200, byte 800.
        int fileByteOffset = calculateFileByteOffset(startTimeOfDataRecord);

        Log.debug(this, 102, "Writing @ " + fileByteOffset + ": " + numberOfSamplesToWrite + " sample(s) from dataRecord @ "
                + startIndex);
        // The time range is recorded only once the samples are written, so a failed write leaves
        // no range over the zero-filled samples.
        if (writeSamples(fileByteOffset, buffer)) {
            updateTimeRange(getTimeRangeForThisTempFile(dataRecord));
        }
        Log.debug(this, 103, "File time range: " + m_timeRangeList.toString());
    }

    /**
     * The number of samples in this file that fall within the given time range.
     *
     * @param timeRange A value of type 'TimeRange'
     * @return A value of type 'int'
     */
    public int getNumberOfSamples(TimeRange timeRange) {
        // Both ends are aligned against the file start before subtracting, so the count uses the
        // same rounding as the write offsets.
        int startIndex = calculateSampleIndexFromTime(timeRange.getStart(), getStartTime());
        int endIndex = calculateSampleIndexFromTime(timeRange.getEnd(), getStartTime());

        return endIndex - startIndex;
    }


    /**
     * This method writes the given buffer which is an array of samples into the ringbuffer.
     *
     * @param fileByteOffset A value of type 'int'
     * @param buffer         A value of type 'byte[]'
     * @return false when the write failed
     */
    public boolean writeSamples(int fileByteOffset, byte[] buffer) {
        try {
            // The channel is repositioned on every write, so records can be written out of time
            // order or overwrite earlier ones.
            getFile().position(fileByteOffset);
            getFile().write(ByteBuffer.wrap(buffer));
            return true;
        }
        catch (IOException e) {
            Log.error(getLogName(), 3, "Cannot write " + buffer.length / BYTES_PER_INT + " samples to file starting at offset: " + fileByteOffset, e);
            return false;
        }
    }

    /**
     * This method closes the file that was open for writing.
     */
    public void closeFile() {
        try {
            // Drops the reference to the pre-fill buffer, which can be as large as the whole file.
            m_byteBuffer = null;
            getFile().close();
            // The channel came from this stream; both are closed here.
            getFileOutputStream().close();
        }
        catch (IOException e) {
            Log.error(getLogName(), 4, "Cannot close file: " + getFile() + " got error: ", e);
        }
    }

    /**
     * This method gets the starting sample index into the dataRecord array values. Note that it is not an index into
     * the ring binary file but an index pointing at what sample to start writting from.
     *
     * @param dataRecord A value of type 'DataRecord'
     * @return A value of type 'int'
     */
    protected int getStartIndex(DataRecord dataRecord) {
        TimeRange timeRange = getTimeRange(dataRecord);
        return getStartIndex(timeRange);
    }

    protected int getStartIndex(TimeRange timeRange) {
        // A record starting at or after the file start is used from its first sample.
        if (timeRange.getStart() >= getStartTime()) {
            return 0;
        }

        // A record starting before the file start skips the samples that fall before it; the index
        // is counted from the record start.
        return calculateSampleIndexFromTime(getStartTime(), timeRange.getStart());
    }

    /**
     * This gets the time point in the given dataRecord where the temp file will start reading samples from.
     *
     * @param dataRecord A value of type 'DataRecord'
     * @return A value of type 'double'
     */
    protected double getStartTimeOfDataRecord(DataRecord dataRecord) {
        double startTime = getStartTimeInSeconds();
        // Records starting before the file are clipped to the file start, so the byte offset is
        // never negative.
        if (dataRecord.getRecordStartTime() >= startTime) {
            return dataRecord.getRecordStartTime();
        }
        return startTime;
    }

    /**
     * Creates an array of bytes of the given int array using BigEndian ordering.
     *
     * @param samples A value of type 'int[]'
     * @param startIndex         A value of type 'int'
     * @param length             A value of type 'int'
     * @return Returns a value of type 'byte[]'
     */
    public byte[] createByteArrayOfSamples(int[] samples, int startIndex, int length) {
        byte[] buffer = new byte[length * BYTES_PER_INT];
        // Copies samples startIndex through startIndex+length-1; samples[i] throws if that runs
        // past the array.
        for (int i = startIndex; i < length + startIndex; i++) {
            BigEndian.writeInt(buffer, (i - startIndex) * BYTES_PER_INT, samples[i]);
        }
        return buffer;
    }

    /**
     * Gets the number of samples from the given dataRecord to write into this file.
     *
     * @param dataRecord A value of type 'DataRecord'
     * @return A value of type 'int'
     */
    protected int getNumberOfSamplesToWrite(DataRecord dataRecord) {
        TimeRange timeRange = getTimeRange(dataRecord);

        // A record straddling the file start keeps only its samples from the file start onward;
        // this branch does not also clip at the file end.
        if (timeRange.getStart() < getStartTime()) {
            return dataRecord.getNumberSamples() - calculateSampleIndexFromTime(getStartTime(), timeRange.getStart());
        }
        if (timeRange.getEnd() < getEndTime()) {
            return dataRecord.getNumberSamples();
        }
        else {
            // A record reaching or passing the file end is cut at the end time.
            return calculateSampleIndexFromTime(getEndTime(), timeRange.getStart());
        }
    }

    /**
     * Calculates the timeRange for the dataRecord that will be added into this temp files time range.
     *
     * @param dataRecord A value of type 'DataRecord'
     * @return Returns a value of type 'TimeRange'
     */
    protected TimeRange getTimeRangeForThisTempFile(DataRecord dataRecord) {
        TimeRange timeRange = getTimeRange(dataRecord);

        if (timeRange.getStart() < getStartTime()) {
            // When the clipped range would be empty, because the record ends exactly at the file
            // start, it is widened by 1 ns so it still registers in the list.
            if (getStartTime() == timeRange.getEnd()) {
                return new InclusiveExclusiveTimeRange(getStartTime(), timeRange.getEnd() + 1);
            }
            return new InclusiveExclusiveTimeRange(getStartTime(), timeRange.getEnd());
        }
        if (timeRange.getEnd() > getEndTime()) {
            return new InclusiveExclusiveTimeRange(timeRange.getStart(), getEndTime());
        }
        return timeRange;
    }

    /**
     * This method calculates the included 'TimeRanges' aligned time of the given time and based on the included
     * 'SampleRate' of the given 'Channel'. This is needed because the sample rate needs to be exactly matched, due
     * to rounding during decompression or dataLogger timing inaccuracies it will need to be realigned.
     *
     * @param time A value of type 'long' (in nano-seconds)
     * @return Returns a value of type 'double'
     */
    protected double calculateAlignedTimeOfSample(long time) {
        // Nanoseconds become double seconds here; aligning is left to the channel.
        double timeAsDouble = time / (double) NS_PER_SEC;
        return calculateAlignedTimeOfSample(timeAsDouble);
    }

    protected double calculateAlignedTimeOfSample(double time) {
        return getChannel().calculateAlignedTimeOfSample(time, getSampleRate());
    }

    /**
     * Converts the time of the sample in into a index value into the given file.
     *
     * @param time A value of type 'double' (in seconds)
     * @return A value of type 'int' (sample index)
     */
    protected int calculateSampleIndexIntoFile(double time) {
        double startTime = getStartTimeInSeconds();
        return calculateSampleIndexFromTime(time, startTime);
    }

    private double getStartTimeInSeconds() {
        return getStartTime() / (double) NS_PER_SEC;
    }

    protected int calculateFileByteOffset(double time) {
        return calculateSampleIndexIntoFile(time) * BYTES_PER_INT;
    }

    /**
     * The start time is aligned here, then passed on as already aligned; the double overload
     * aligns only the time it is given.
     */
    protected int calculateSampleIndexFromTime(long time, long startTime) {
        double startTimeAsDouble = startTime / (double)NS_PER_SEC;
        double timeAsDouble = time / (double)NS_PER_SEC;

        double alignedStartTime = calculateAlignedTimeOfSample(startTimeAsDouble);

        return calculateSampleIndexFromTime(timeAsDouble, alignedStartTime);
    }

    protected int calculateSampleIndexFromTime(double time, double startTime) {
        double alignedTime = calculateAlignedTimeOfSample(time);
        double timeFromStartTime = alignedTime - startTime;
        // Rounding to the nearest sample absorbs small timing jitter. Example: 0.996 s at 100
        // samples per second gives 99.6, which rounds to sample 100.
        return (int) Math.round(timeFromStartTime * getSampleRate().getSampleRateAsDouble());
    }

    public TimeRange getTimeRange(DataRecord dataRecord) {
        // The cast truncates the double seconds toward zero, so sub-nanosecond parts are lost.
        long startTimeInNS = (long) (dataRecord.getRecordStartTime() * NS_PER_SEC);
        long endTimeInNS = (long) (dataRecord.getRecordEndTime() * NS_PER_SEC);

        return new InclusiveExclusiveTimeRange(startTimeInNS, endTimeInNS);
    }

    public void removeTempFile() {
        // The file is closed before it is deleted.
        closeFile();

        File file = new File(getRingBufferFileName());
        file.delete();
    }

    /**
     * Creates a new file that will be used to store the raw binary data from the timeSeries.
     *
     * @throws Exception A value of type 'Exception'
     */
    protected void createFile() throws Exception {
        setFileOutputStream(new FileOutputStream(getRingBufferFileName()));
        setFile(getFileOutputStream().getChannel());
    }

    /**
     * This method reserves the space required for the whole file.
     *
     * @throws Exception A value of type 'Exception'
     */
    protected void createRingBuffer() throws Exception {
        // One int per sample. Example: a 3600 s file at 100 samples per second gives 360000
        // samples, 1440000 bytes.
        byte[] buffer = new byte[getSizeOfRingBuffer() * BYTES_PER_INT];

        Arrays.fill(buffer, (byte)0);

        m_byteBuffer = ByteBuffer.wrap(buffer);
        getFile().write(m_byteBuffer);
    }

    /**
     * This method gives the size of the ring buffer based on the type of sample rate and the file length.
     *
     * @return A value of type 'int'
     */
    protected int getSizeOfRingBuffer() {
        // The cast truncates, so fractional sample counts are dropped.
        return (int) (getFileLengthInSeconds() * getSampleRate().getSampleRateAsDouble());
    }

    /**
     * Assigns a unique temporary file location and file name for the raw binary file that is going to hold the samples.
     *
     * @return Returns a value of type 'String'
     */
    public String getRingBufferFileName() {
        // The name is created once and cached, so later reads and the delete use the same path.
        if (m_ringBufferFileName == null) {
            String directoryName = getChannel().getBaseRingBufferDirectory();
            File directory = new File(directoryName);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Log.error(getLogName(), 1, "Couldn't make the ringbuffer for: " + directoryName);
                }
            }
            String prefix = getStartTime() + UNDERSCORE + getSampleRate() + UNDERSCORE;

            try {
                // createTempFile adds a unique part to the prefix, so files with the same start
                // time and rate get distinct names.
                m_ringBufferFileName = File.createTempFile(prefix, "", directory).getAbsolutePath();
            }
            catch (IOException e) {
                Log.error(getLogName(), 7, "Couldn't createTempFile " + directoryName, e);
                // Fallback name used when createTempFile fails; it joins the directory name and
                // prefix directly, with no separator between them.
                m_ringBufferFileName = directoryName + getStartTime() + UNDERSCORE + getSampleRate();
            }
        }
        return m_ringBufferFileName;
    }

    /**
     * Gets the ending time for the data being stored in the temp file.
     *
     * @return A value of type 'long'
     */
    public long getEndTime() {
        return getStartTime() + getFileLengthInNanoSeconds();
    }

    protected long getFileLengthInNanoSeconds() {
        // The multiplication is done in long because NS_PER_SEC is long, so it cannot overflow
        // int.
        return getFileLengthInSeconds() * NS_PER_SEC;
    }

    public String getLogName() {
        return toString();
    }

    //#Following are convenience methods for debugging and reporting information.
    protected Date getStartTimeAsDate() {
        // Nanoseconds are cut to milliseconds for java.util.Date.
        return new Date(getStartTime() / NS_PER_MS);
    }

    protected String getStartTimeAsString() {
        return DateFormats.getISO8601().format(getStartTimeAsDate());
    }

    protected String getStartTimeHourMinAsString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Times are shown in GMT so the label does not depend on the local time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));

        return dateFormat.format(getStartTimeAsDate());
    }

    public String toString() {
        return getChannel().getDataFormatName() + ":" + getChannel().toString() + " " + getStartTimeHourMinAsString() + " {" + m_timeRangeList.toString() + "}";
    }

    /**
     * Used to identify unique temporary ringbuffer files.
     *
     * @return Returns a value of type 'int'
     */
    public int hashCode() {
        // The start time is cast to int, which keeps only its low 32 bits; equal objects still
        // hash the same.
        return getChannel().getComponentId().hashCode() + (int) getStartTime();
    }

    /**
     * Only returns true if the channel, sampleRate, startTime, fileLengthInSeconds and time range list are the same.
     *
     * @param anObject A value of type 'Object'
     * @return A value of type 'boolean'
     */
    public boolean equals(Object anObject) {
        if (this == anObject)
            return true;

        if (!(anObject instanceof DataConverterTempFile))
            return false;

        DataConverterTempFile aTempFile = (DataConverterTempFile) anObject;

        // The sample rates are compared by reference with ==, not by equals.
        return aTempFile.getChannel().getComponentId().equals(getChannel().getComponentId())
                && (aTempFile.getSampleRate() == getSampleRate())
                && (aTempFile.getStartTime() == getStartTime())
                && (aTempFile.getFileLengthInSeconds() == getFileLengthInSeconds())
                && aTempFile.getTimeRangeList().equals(getTimeRangeList());
    }

    public SampleRate getSampleRate() {
        return m_sampleRate;
    }

    protected void setSampleRate(SampleRate sampleRate) {
        m_sampleRate = sampleRate;
    }

    public long getStartTime() {
        return m_startTime;
    }

    protected void setStartTime(long startTime) {
        m_startTime = startTime;
    }

    public AbstractDataConverterChannel getChannel() {
        return m_channel;
    }

    protected void setChannel(AbstractDataConverterChannel channel) {
        m_channel = channel;
    }

    protected int getFileLengthInSeconds() {
        return m_fileLengthInSeconds;
    }

    protected void setFileLengthInSeconds(int fileLengthInSeconds) {
        m_fileLengthInSeconds = fileLengthInSeconds;
    }

    protected FileChannel getFile() {
        return m_file;
    }

    protected void setFile(FileChannel fileChannel) {
        m_file = fileChannel;
    }

    /**
     * Method used to copy to the specified timeRange of the binary file to the given outputStream.
     *
     * @param timeRange    A value of type 'TimeRange'
     * @param outputStream A value of type 'OutputStream'
     * @throws Exception A value of type 'Exception'
     */
    public void copyInts(TimeRange timeRange, OutputStream outputStream) throws Exception {
        int startByteOffset = calculateFileByteOffset(timeRange.getStart() / (double) NS_PER_SEC);
        int endByteOffset = calculateFileByteOffset(timeRange.getEnd() / (double) NS_PER_SEC);
        copyInts(outputStream, startByteOffset, endByteOffset);
    }

    /**
     * Method used to copy the specified TimeRange and the number of ints to the given outputStream.
     *
     * @param timeRange A value of type 'TimeRange'
     * @param outputStream       A value of type 'OutputStream'
     * @param numberOfSamples    A value of type 'int'
     * @throws Exception A value of type 'Exception'
     */
    public void copyInts(TimeRange timeRange, OutputStream outputStream, int numberOfSamples)
            throws Exception {
        int startByteOffset = calculateFileByteOffset(timeRange.getStart() / (double) NS_PER_SEC);
        // The end is fixed by the sample count rather than by the end time, so the length is exact
        // whatever the rounding at the end time.
        int endByteOffset = startByteOffset + numberOfSamples * BYTES_PER_INT;
        copyInts(outputStream, startByteOffset, endByteOffset);
    }

    /**
     * Get the samples within the given 'TimeRange' from the raw binary file otherwise empty samples will be returned.
     *
     * @param timeRange A value of type 'TimeRange'
     * @return An array of 'int' samples
     * @throws Exception A value of type 'Exception'
     */
    public int[] getSamples(TimeRange timeRange) throws Exception {
        // Works in byte offsets. The file is read through a separate read-only handle, so the data
        // must already have been written through the write channel.
        int startByteOffset = calculateFileByteOffset(timeRange.getStart() / (double) NS_PER_SEC);
        int endByteOffset = calculateFileByteOffset(timeRange.getEnd() / (double) NS_PER_SEC);

        File file = new File(getRingBufferFileName());
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");

        try {
            randomAccessFile.seek(startByteOffset);
            int sizeOfBufferInByte = endByteOffset - startByteOffset;
            int[] samples = new int[sizeOfBufferInByte / BYTES_PER_INT];
            for (int i = 0; i < samples.length; i++) {
                // readInt reads big-endian, matching the BigEndian.writeInt used when writing.
                samples[i] = randomAccessFile.readInt();
            }
            return samples;
        }
        finally {
            randomAccessFile.close();
        }
    }

    /**
     * Raw binary samples within the given temp file are written to the given outputStream.
     *
     * @param outputStream A value of type 'OutputStream'
     * @param startByteOffset A value of type 'int'
     * @param endByteOffset   A value of type 'int'
     * @throws Exception A value of type 'Exception'
     */
    private void copyInts(OutputStream outputStream, int startByteOffset, int endByteOffset) throws Exception {
        byte[] buffer = getSamples(startByteOffset, endByteOffset);

        outputStream.write(buffer);
    }

    /**
     * Gets the raw binary samples within the given temp file and returns them in a byte[].
     *
     * @param startByteOffset A value of type 'int'
     * @param endByteOffset   A value of type 'int'
     * @return A value of type 'byte[]'
     * @throws Exception A value of type 'Exception'
     */
    private byte[] getSamples(int startByteOffset, int endByteOffset) throws Exception {
        File file = new File(getRingBufferFileName());
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws");

        try {
            randomAccessFile.seek(startByteOffset);
            int sizeOfBufferInByte = endByteOffset - startByteOffset;
            byte[] buffer = new byte[sizeOfBufferInByte];

            // A single read call may return fewer bytes; any short read is treated as a failure below.
            int bytesRead = randomAccessFile.read(buffer);

            // When nothing can be read, bytesRead is -1, which also fails this check.
            if(sizeOfBufferInByte != bytesRead) {
                String msg = "Can not read all the bytes from the temp files, expected: " + sizeOfBufferInByte + " but read: " + bytesRead;
                Log.error(getLogName(), 5, msg);
                throw new Exception(msg);
            }
            return buffer;
        }
        finally {
            randomAccessFile.close();
        }
    }

    public void updateTimeRange(TimeRange timeRange) {
        // The merge adds the new range to the list; overlapping writes do not create duplicate
        // entries.
        getTimeRangeList().merge(timeRange);
    }

    public boolean containsTimeRange(TimeRange timeRange) {
        try {
            return combineTimeRanges().contains(timeRange);
        }
        catch (Exception e) {
            Log.error(getLogName(), 6, "Problem seeing if the timeRange is contained", e);
            return false;
        }
    }

    public LongRangeList<TimeRange> intersectionWithTimeRange(TimeRange timeRange) {
        try {
            return combineTimeRanges().subList(timeRange.getStart(), timeRange.getEnd());
        }
        catch (Exception e) {
            Log.error(getLogName(), 7, "Problem get intesection with Time Range", e);
            // On failure an empty list is returned, so callers see no overlap.
            return new LongRangeList<TimeRange>(0);
        }
    }

    public LongRangeList<TimeRange> getTimeRangeList() {
        return m_timeRangeList;
    }

    public LongRangeList<TimeRange> combineTimeRanges() throws Exception {
        return combineTimeRanges(getSampleRate(), getTimeRangeList());
    }

    /**
     * Returns the time length of one sample at the given sampleRate, based off calculation below. The .05 was put in to
     * make sure that the rounding was correct.
     * <pre>
     * duration = 1/sampleRate (seconds)
     * duration = 1/sampleRate * 1,000,000,000 (nanoseconds)
     * </pre>
     *
     * @param sampleRate A value of type 'double'
     * @return A value of type 'long'
     */
    public static long lengthOfOneSample(double sampleRate) {
        // The added .05 ns keeps floating error just under a whole nanosecond from truncating one
        // low. Example: 100 samples per second gives 10000000 ns.
        return (long) (((1d / sampleRate) * NS_PER_SEC) + .05d);
    }

    /**
     * Returns true if the timeRanges are close together within the tolerance.
     *
     * @param timeRange1End A value of type 'long'
     * @param timeRange2Start    A value of type 'long'
     * @param tolerance    A value of type 'long'
     * @return True if abs(timeRange2Start - timeRange1End) < tolerance otherwise false
     */
    public static boolean canCombineTimeRanges(long timeRange1End, long timeRange2Start, long tolerance) {
        // The check is strict, so a gap of exactly the tolerance is not combined.
        return Math.abs(timeRange1End - timeRange2Start) < tolerance;
    }

    /**
     * Method used to combine adjacent time ranges of the given list, giving the start and end times of the samples in
     * this file. Note that any gaps in the samples will not be combined.
     *
     * @param sampleRate A value of type 'SampleRate'
     * @param timeRangeList A value of type 'LongRangeList'
     * @return A value of type 'LongRangeList'
     */
    public LongRangeList<TimeRange> combineTimeRanges(SampleRate sampleRate, LongRangeList<TimeRange> timeRangeList) {
        LongRangeList<TimeRange> timeRanges = new LongRangeList<TimeRange>();
        TimeRange currentTimeRange = null;
        // Neighbouring ranges join when the end of one and the start of the next are within half a
        // sample, which absorbs alignment jitter.
        long halfSample = lengthOfOneSample(sampleRate.getSampleRateAsDouble()) / 2;
        // This relies on the list iterating in start order, since only neighbouring ranges are
        // compared.
        for (TimeRange timeRange : timeRangeList) {
            if (currentTimeRange == null) {
                currentTimeRange = timeRange;
            }
            else {
                if (canCombineTimeRanges(currentTimeRange.getEnd(), timeRange.getStart(), halfSample)) {
                    currentTimeRange = new InclusiveExclusiveTimeRange(currentTimeRange.getStart(), timeRange.getEnd());
                }
                else {
                    timeRanges.merge(currentTimeRange);
                    currentTimeRange = timeRange;
                }
            }
        }
        if (currentTimeRange != null) {
            if (keepTempFilesAsSeparateRanges() && (currentTimeRange.getEnd() == getEndTime())) {
                // When ranges are kept per file, a range ending exactly at the file end is cut by
                // 1 ns, so it does not touch the next file's range.
                currentTimeRange = new InclusiveExclusiveTimeRange(currentTimeRange.getStart(), currentTimeRange.getEnd() - 1);
            }
            timeRanges.merge(currentTimeRange);
        }
        return timeRanges;
    }

    protected boolean keepTempFilesAsSeparateRanges() {
        return false;
    }


    protected FileOutputStream getFileOutputStream() {
        return m_fileOutputStream;
    }

    protected void setFileOutputStream(FileOutputStream fileOutputStream) {
        m_fileOutputStream = fileOutputStream;
    }

    // Orders temp files by start time
    public int compareTo (DataConverterTempFile obj) {
        // Long.compare avoids the overflow that subtracting the two start times could cause.
        return Long.compare(this.getStartTime(), obj.getStartTime());

    }
}
