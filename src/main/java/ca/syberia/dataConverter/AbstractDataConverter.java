package ca.syberia.dataConverter;

import ca.syberia.field.NmxField;
import ca.syberia.field.PositionField;
import ca.syberia.field.PredefinedTokens;
import ca.syberia.geographic.Position;
import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.MiniSeed;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.TimeRange;
import ca.syberia.rdf.MetaBundle;
import ca.syberia.rdf.MultipleValuesException;
import ca.syberia.rdf.RdfReader;
import ca.syberia.rdf.brdf.block.BinaryRdfBlockFactory;
import ca.syberia.seed.SeedManager;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.logging.AppLog;
import ca.syberia.util.logging.LogMessageThrottle;
import ca.syberia.util.seismic.SampleRate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDataConverter<S extends AbstractDataConverterStation<C>, C extends AbstractDataConverterChannel> implements DataConverter {
    // General constant
    protected static final String COPYRIGHT = "Copyright (C) Example Instruments, Inc. 2005-2011";
    private static final String CHARSET = "ISO8859-1";
    protected static final int NO_MATCHING_STRING = -1;
    protected static final String LOG_ARGUMENT = "log";

    // Constant about the space store data logger application data
    public static final int STORE_DATA_RECORD_SIZE = 512;
    protected static final String START_OF_OLD_HEADER = "HEADER";
    private static final String END_OF_OLD_HEADER = "END";
    public static final String MINI_SEED_ONLY = "x45ms";

    protected static final String TIME_AUDIT_ARGUEMENT = "timeAudit";

    public static final int FILENAME_SIZE_POSITION = 20;
    public static final int FILENAME_SIZE_LENGTH = 3;
    public static final int FILENAME_POSITION = 25;
    public static final int VERSION_POSITION = 7;

    public static final String MINISEED_EXT = ".seed";

    // Throttle for header parsing messages.
    private static final LogMessageThrottle HEADER_MESSAGE_THROTTLE = new LogMessageThrottle(Time.minutesToMillis(5));

    private List<File> m_files;
    private final Map<String, S> m_stations = new HashMap<String, S>(); // SNCL of station be key,  station object
    private boolean m_miniSeedFileOnly = false;
    private MetaBundle m_bundle;
    private boolean m_timeAudit = false;
    private TimeRange m_timeRange;

    /**
     * Create a data converter for an array of list files.
     *
     * @param files an array list of files to convert
     */
    public AbstractDataConverter(List<File> files) {
        // Logging is on by default, and the files are treated as having a store data header.
        this(files, true);
    }

    /**
     * Create a data converter for an array of list files.
     *
     * @param files an array list of files to convert
     */
    public AbstractDataConverter(List<File> files, boolean createLog) {
        this(files, createLog, false);
    }

    /**
     * Create a data converter for an array of list files.
     *
     * @param files an array list of files to convert
     */
    public AbstractDataConverter(List<File> files, boolean createLog, boolean isMiniSeedOnlyFile) {
        init(files, createLog, isMiniSeedOnlyFile);
    }

    /**
     * Create a data converter for a storeDataFileName
     *
     * @param storeDataFileName the name of the store data file to convert
     */
    public AbstractDataConverter(String storeDataFileName) {
        this(new File(storeDataFileName));
    }

    /**
     * Create a data converter for a file.
     *
     * @param storeDataFileName the name of the store data filename
     * @param createLog boolean on whether to create a log
     */
    public AbstractDataConverter(File storeDataFileName, boolean createLog) {
        this(storeDataFileName, createLog, false);
    }

    /**
     * Create a data converter for a file.
     *
     * @param storeDataFileName the name of the store data file to convert
     */
    public AbstractDataConverter(File storeDataFileName) {
        this(storeDataFileName, true);
    }

    /**
     * Create a dta converter for a file.
     *
     * @param storeDataFileName the name of the store data file to convert
     */
    public AbstractDataConverter(File storeDataFileName, boolean createLog, boolean isMiniSeedOnlyFile) {
        // Wraps the single file in a list so both kinds of constructor share init.
        List<File> files = new ArrayList<File>(1);
        files.add(storeDataFileName);
        init(files, createLog, isMiniSeedOnlyFile);
    }

    /**
     * Do all initializations required.  Such as setting up the version, log file,
     * miniSeedOnly, files to convert etc.
     *
     * @param files     files to convert
     * @param createLog whether to create a log for this conversion
     */
    private void init(List<File> files, boolean createLog, boolean isMiniSeedOnlyFile) {
        if (createLog) {
            // The log is created before the version file is read and the banner is written, so the
            // banner goes to this conversion's log.
            createLogFile();
        }
        DataConverterVersion.createInstance(getVersionFile());
        writeBanner();
        setFiles(files);
        setMiniSeedFileOnly(isMiniSeedOnlyFile);
    }

    /**
     * Write information about the current version information
     */
    protected void writeBanner() {
        // Write entry.
        Log.info(this, 0, "Starting " + getProduct() + " version: " +
                 getVersion() + " " + getCopyRight());
    }

    /** The name of the product associated with this class. */
    @Override
    public String getProduct() {
        return DataConverterVersion.getProduct();
    }

    /** The copyright of the product associated with this class. */
    @Override
    public String getCopyRight() {
        return DataConverterVersion.getCopyright();
    }

    /** The version of the product associated with this class. */
    @Override
    public String getVersion() {
        return DataConverterVersion.getVersion();
    }

    /** Each class should determine its own version file.
     *
     * @return the version file for this data converter.
     */
    @Override
    public abstract String getVersionFile();

    /**
     * @return a string describing the conversion for use in the log file name
     */
    @Override
    public abstract String getFormatConversionName();

    /**
     * Check that anything needed to do before converting.  Such as the station
     * parameter files.
     */
    protected void checkReadyToConvert() throws Exception {
    }

    /**
     * Create a log file with the proper product information
     */
    private void createLogFile() {
        try {
            Log.installLog(new AppLog(getFormatConversionName()));
        }
        catch (IOException e) {
            System.out.println("Cannot create log file.");
            e.printStackTrace();
        }
    }

    /**
     * Do the conversion.
     */
    @Override
    public void doConversion() {
        try {
            // Do the API version of the conversion.
            doConversionAPI();
        }
        catch (Exception e) {
            // The error is logged rather than rethrown, so the caller cannot tell that the
            // conversion failed except from the log.
            Log.error(this, 3, "Exception caught while doing conversion, it isn't complete: ", e);
            return;
        }
        finally {
            // Uninstalls the log even on failure. A converter made with createLog installs its own
            // log, and this line also removes any log installed elsewhere.
            Log.installLog(null);
        }
    }

    /**
     * Do the actual conversion steps.
     *
     * @exception Exception if anything goes wrong
     */
    @Override
    public void doConversionAPI() throws Exception {
        Log.info(this, 1, "Starting to convert file(s)/directory's");
        extractFromStoreData();
        // Runs after extraction, so its checks can use the stations and metadata found in the
        // data.
        checkReadyToConvert();
        writeFilesToFormat();
        // Temporary files are removed only when writing succeeds. When an earlier step throws,
        // they are left behind.
        removeTempFiles();
        Log.info(this, 2, "Finished converting file(s)/directory's");
    }

    /**
     * Remove any temporary files used in the writing the form "final" format
     */
    @Override
    public void removeTempFiles() throws Exception {
        for (S station : getStations().values()) {
            if (station != null) {
                station.removeTempFiles();
            }
        }
    }

    /**
     * Write the data to the format desired.
     */
    protected abstract void writeFilesToFormat() throws Exception;

    /**
     * Extract the data from the store data file/directory's.
     *
     * @exception Exception if anything goes wrong
     */
    protected void extractFromStoreData() throws Exception {
        for (File file : getFiles()) {
            if (file.isDirectory()) {
                extractFromDirectory(file);
            }
            else {
                extractFromStoreData(file);
            }
        }
    }

    /**
     * Extract data from the directory passed in.
     *
     * @param file directory to process.
     */
    private void extractFromDirectory(File file) throws Exception {
        File[] files = getSeedFilesInDirectory(file);
        for (File seedFile : files) {
            extractFromStoreData(seedFile);
        }
    }

    /**
     * @return all files ending with the .seed extension in the provided directory.
     */
    protected File[] getSeedFilesInDirectory(File dir) {
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dirIgnore, String name) {
                // Matching is case-sensitive on the name suffix. The method returns null if the
                // path cannot be listed, and the directory loop does not check for that.
                return name.endsWith(MINISEED_EXT);
            }
        });
    }

    /**
     * Read data from a file
     *
     * @param file file to read from
     */
    private void extractFromStoreData(File file) throws Exception {
        Log.verbose(this, 13, "Extracting data from file: " + file);

        FileInputStream aStream = new FileInputStream(file);
        try {
            // Returns 0 when the MiniSEED-only flag is set. In that case no header is consumed and the
            // first 512 bytes are treated as data.
            int dataDescriptionBytesRead = readDataConversionDescription(aStream);

            byte[] buffer = new byte[STORE_DATA_RECORD_SIZE];
            int bytesRead = 0;
            DataRecord previousDataRecord = null;
            // A short final read is still processed as a full buffer, and the unfilled bytes keep data
            // from the previous read.
            while (aStream.read(buffer) != -1) {
                // A description block can appear between data records. It replaces the current meta
                // bundle rather than being converted.
                if (isDataConversionDescription(buffer)) {
                    readDataConversionDescription(buffer);
                }
                else {
                    if (MiniSeed.isFullSeed(buffer)) {
                        // It is likely a whole run of MiniSeed.  Create a new seed objects
                        // and slurp it up.
                        aStream = resetStream(file, aStream, bytesRead + dataDescriptionBytesRead);
                        SeedManager seedManager = new SeedManager();
                        seedManager.setDecodeToInt(true);
                        seedManager.readSeed(aStream, file.getName());
                        for (DataRecord dataRecord : seedManager.getDataRecords()) {
                            previousDataRecord = convertDataRecordDoingTimeAuditIfNeeded(previousDataRecord, dataRecord);
                        }
                        // SeedManager has consumed the rest of the file, so the record loop must stop
                        // here. Otherwise reads would continue on the replaced stream.
                        break;
                    }
                    else {
                        int dataRecordSize = MiniSeed.getRecordSize(buffer);
                        // Buffers are read in 512-byte steps. A record of another size is reread whole
                        // from its own start by reopening the file at the byte offset already
                        // consumed.
                        if (dataRecordSize != buffer.length) {
                            // Different size than this stream is, resize it and reread
                            // the record.
                            buffer = new byte[dataRecordSize];
                            // This offset includes the leading header bytes, because bytesRead counts
                            // only the records read after the header.
                            aStream = resetStream(file, aStream, bytesRead + dataDescriptionBytesRead);
                            aStream.read(buffer);
                        }
                    }
                    DataRecord dataRecord = MiniSeed.decodeToInt(buffer);

                    previousDataRecord = convertDataRecordDoingTimeAuditIfNeeded(previousDataRecord, dataRecord);
                }
                // Advances by the size of the record just handled. After a resize, later reads use the
                // new buffer length.
                bytesRead += buffer.length;
            }
        }
        finally {
            // The stream in use may have been replaced by resetStream; that one is closed here.
            aStream.close();
        }
        Log.verbose(this, 14, "Finished Extracting data from file: " + file);
    }

    /**
     * Reset the data stream based on the file and number of bytes already read.
     *
     * @param file file that is being streamed from
     * @param aStream the stream already reading the file
     * @param bytesRead number of bytes that have been read already.
     * @return a new stream at the appropiate position to continue reading the file.
     *
     * @throws IOException
     */
    private FileInputStream resetStream(File file, FileInputStream aStream, int bytesRead) throws IOException {
        aStream.close();
        aStream = new FileInputStream(file);
        aStream.skip(bytesRead);
        return aStream;
    }

    /**
     * Convert the data record if there is no time audit, but if there is, check for any time gaps
     * due to missing minutes that were supposed to be written to the station field.
     * @param previousDataRecord previous data record, could be null.
     * @param dataRecord new data record from a the data stream.
     * @return whatever the current data record was, enabling it to be checked in the future.
     */
    private DataRecord convertDataRecordDoingTimeAuditIfNeeded(DataRecord previousDataRecord, DataRecord dataRecord) {
        if (isTimeAudit()) {
            // Records are compared only within the same component. A record from another channel
            // still replaces the previous record, so after channels interleave, the next record of
            // the first channel is not audited.
            if (previousDataRecord != null &&
                previousDataRecord.getComponentId().equals(dataRecord.getComponentId())) {
                timeAudit(previousDataRecord, dataRecord);
            }
            // The previous record is tracked only while auditing is on. With auditing off this
            // always returns null.
            previousDataRecord = dataRecord;
        }
        convertDataRecord(dataRecord);
        return previousDataRecord;
    }

    /**
     * Check the previous data record to the current data record, looking for a gap in time.
     * Station field only filled minutes where there is a problem.  Correct the time only for the
     * fractions of a second that *are* 0.  Do not correct for any values between 0 and 1.
     */
    protected void timeAudit(DataRecord previousDataRecord, DataRecord dataRecord) {
        // The first record of each run has no predecessor, so there is nothing to derive its start
        // from.
        if (previousDataRecord == null) {
            // Don't have a previous record to check for gaps.
            return;
        }

        // Only a record whose start falls exactly on a whole second is moved. Its new start is the
        // previous record's start plus that record's duration. Records with any fraction of a
        // second are left untouched.
        if (fractionsOfSecondAreZero(dataRecord.getRecordStartTime())) {
            dataRecord.setRecordStartTime(
                calculateNewStartTime(previousDataRecord.getRecordStartTime(),
                        previousDataRecord.getNumberSamples(), previousDataRecord.getSampleRateRecord()));
        }
        else {
            return;
        }
    }

    /**
     * @param startTime time in seconds since epoch with 10e^-4 fractions of a second
     * @param numberOfSamples number of samples that are in the seed data
     * @param sampleRate sample rate of the channel
     * @return the start time directly after the record passed in.
     */
    public static double calculateNewStartTime(double startTime,
                                               long numberOfSamples, SampleRate sampleRate) {
        // Calculate the time to pretend as been added.
        long timeToAdd = (long)(numberOfSamples * 10000 / sampleRate.getSampleRateAsDouble());

        // Rounds the start time to a whole count of 0.0001 s ticks before adding, so the double's
        // binary error cannot drop a tick. For example, 100.0005 s becomes 1000005 ticks.
        long startTimeAsLong = (long)((startTime * 10000) + .5d);
        startTimeAsLong += timeToAdd;
        // Converts ticks back to seconds. For example, 100 s plus 200 samples at 100 Hz gives
        // 1000000 + 20000 ticks, which is 102.0 s.
        return startTimeAsLong / 10000d;
    }

    /**
     * @param time time in seconds.
     *
     * @return true if the fractions of a seconds are 0 or very close, false otherwise
     */
    protected boolean fractionsOfSecondAreZero(double time) {
        // Casting to int truncates toward zero, so this compares the time with its whole-second
        // part. The tolerance of 0.00001 s is a tenth of one 0.0001 s tick, so a time one tick
        // past the second counts as non-zero.
        return Math.abs(time - (int)time) < .00001;
    }

    /**
     * Get the stations's position, or null if there is no meta bundle.
     */
    protected Position getStationPosition() throws MultipleValuesException {
        PositionField location;
        try {
            if (getMetaBundle() == null) {
                return null;
            }
            // With no input description the subject is null. Whatever the bundle returns for that
            // subject is used as the location, and a missing location fails when its position is
            // read below.
            location = (PositionField)getMetaBundle().getObjectWithSubjectPredicate(
                getDataDescriptionInput(), PredefinedTokens.NMX_TERMS_LOCATION);
        }
        catch (MultipleValuesException e) {
            Log.error(this, 7, "Problem getting location", e);
            throw e;
        }
        // Extract the location.
        Position position = location.getPosition();
        // An unknown altitude is replaced by an altitude of 0, so callers always get a usable
        // value.
        if (!position.hasKnownAltitude()) {
            position = new Position(position.getLatitudeMicrodegrees(), position.getLongitudeMicrodegrees(), 0);
        }
        return position;
    }

    /**
     * Get the file base name of the file that should be generated.
     */
    protected String getFileName() throws MultipleValuesException {
        try {
            // Unlike the input lookups, this needs a meta bundle. It fails when no binary header
            // has been read, for example with MiniSEED-only files.
            return getMetaBundle().getObjectWithSubjectPredicate(getDataDescriptionOutput(), PredefinedTokens.NMX_TERMS_FILENAME).toString();
        }
        catch (MultipleValuesException e) {
            Log.error(this, 8, "Problem getting output filename", e);
            throw e;
        }
    }

    /**
     * Get the input's format field
     */
    protected NmxField getInputFormat() throws MultipleValuesException {
        try {
            if (getMetaBundle() == null) {
                return null;
            }
            return getMetaBundle().getObjectWithSubjectPredicate(getDataDescriptionInput(), PredefinedTokens.NMX_TERMS_FORMAT);
        }
        catch (MultipleValuesException e) {
            Log.error(this, 11, "Problem getting the input format", e);
            throw e;
        }
    }

    /**
     * Get the output's "final" format (MiniSEED, SAC, SM etc)
     */
    protected NmxField getOutputFormat() throws MultipleValuesException {
        try {
            // Needs a meta bundle. There is no null check here, unlike getInputFormat.
            return getMetaBundle().getObjectWithSubjectPredicate(getDataDescriptionOutput(), PredefinedTokens.NMX_TERMS_FORMAT);
        }
        catch (MultipleValuesException e) {
            Log.error(this, 12, "Problem getting output format", e);
            throw e;
        }
    }

    /**
     * Get the data description's output field
     */
    protected NmxField getDataDescriptionOutput() throws MultipleValuesException {
        try {
            return getMetaBundle().getSubject(PredefinedTokens.RDF_TYPE, PredefinedTokens.NMX_TYPE_DATA_CONVERSION_OUTPUT);
        }
        catch (MultipleValuesException e) {
            Log.error(this, 9, "Problem getting Data Description Output", e);
            throw e;
        }
    }

    /**
     * Get the data description's input field
     */
    protected NmxField getDataDescriptionInput() throws MultipleValuesException {
        try {
            if (getMetaBundle() == null) {
                return null;
            }
            return getMetaBundle().getSubject(PredefinedTokens.RDF_TYPE, PredefinedTokens.NMX_TYPE_DATA_CONVERSION_INPUT);
        }
        catch (MultipleValuesException e) {
            Log.error(this, 10, "Problem getting Data Description Input", e);
            throw e;
        }
    }

    /**
     * Determine if a buffer is a description of the store data conversion or
     * miniSEED data.
     *
     * @param buffer a buffers that contains either MiniSEED or the data conversion description.
     * @return boolean true if it is the data conversion. false otherwise
     */
    protected boolean isDataConversionDescription(byte[] buffer) {
        if (isOldDataConversionDescription(buffer)) {
            return true;
        }
        // A buffer that is not an old text header is recognised only as a binary RDF block.
        // Anything else is taken to be MiniSEED.
        return BinaryRdfBlockFactory.isBinaryRdfBlock(buffer);
    }

    /**
     * Determine if a buffer is a description of the store data conversion
     * or miniSEED data.
     *
     * @param buffer a buffers that contains either miniSEED or the data conversion description.
     * @return boolean true if it is the data conversion. false otherwise
     */
    protected boolean isOldDataConversionDescription(byte[] buffer) {
        try {
            // Only the first six bytes are decoded as ISO8859-1, because that is the length of the
            // old header marker. A buffer shorter than that is logged and treated as not a header.
            String description = new String(buffer, 0, START_OF_OLD_HEADER.length(), CHARSET);
            return isDataConversionDescription(description);
        }
        catch (Exception e) {
            Log.error(this, 6, "Problem finding out if is old data conversion description", e);
            return false;
        }
    }

    /**
     * Determine if a string is the start of an old data conversion description.
     *
     * @param description text that may contain the data conversion description.
     * @return boolean true if it is the data conversion. false otherwise
     */
    private boolean isDataConversionDescription(String description) {
        return description.startsWith(START_OF_OLD_HEADER);
    }

    @Override
    public int readDataConversionDescription(InputStream aStream) throws Exception {
        if (isMiniSeedFileOnly()) {
            // Don't do anything with it as it is just MiniSeed data.
            HEADER_MESSAGE_THROTTLE.report(this, 5, Log.VERBOSE, "MiniSeed flag set, no header needed.");
            return 0;
        }

        // Read the store data header.
        byte[] buffer = new byte[STORE_DATA_RECORD_SIZE];
        int bytesRead = aStream.read(buffer);
        // The header must fill exactly one 512-byte record. A short file or a short read is
        // rejected before parsing.
        if (bytesRead != buffer.length) {
            throw new Exception("Improper Data Conversion Description, not the right size.  " +
                                "It was: " + bytesRead);
        }

        readDataConversionDescription(buffer);
        Log.verbose(this, 4, "Data Conversion Description is correct");
        return bytesRead;
    }

    /**
     * Read the data conversion description.
     * @exception Exception if the data conversion description is wrong.
     */
    protected void readDataConversionDescription(byte buffer[]) throws Exception {
        // The old text header is checked first, so a buffer that starts with the header marker is
        // never parsed as binary RDF.
        if (isOldDataConversionDescription(buffer)) {
            readOldDataConversionDescription(buffer);
        }
        else if (isDataConversionDescription(buffer)) {
            readBinaryRDF(buffer);
            processBinaryRDF();
        }
        else {
            // Doesn't look like store data at all.
            throw new Exception("Improper data conversion description!");
        }
    }

    /**
     * Process binary RDF; subclasses may override.
     */
    protected void processBinaryRDF() {
        // By default, this is a no-op.
    }

    /**
     * Read in an old data conversion header.
     *
     * @exception Exception if the old data conversion description is wrong
     */
    private void readOldDataConversionDescription(byte[] buffer) throws Exception {
        String dataHeader = new String(buffer, CHARSET);

        // Check the beginning and end of the header.
        checkStartOfHeader(dataHeader);
        checkEndOfHeader(dataHeader);

        // Check on format specific information
        checkFormatSpecificHeaderInfo(dataHeader);
    }

    /**
     * Read in binary RDF data.
     * @param buffer bytes of RDF data
     */
    private void readBinaryRDF(byte[] buffer) throws Exception {
        try {
            RdfReader reader = BinaryRdfBlockFactory.getReader(buffer);
            // Replaces the whole meta bundle. Fields that only appeared in an earlier description
            // are no longer visible after this.
            setMetaBundle(new MetaBundle(reader.read(buffer)));
        }
        catch (IOException e) {
            throw new Exception("Improper Data Conversion Description, incorrect binary RDF.", e);
        }
    }

    /**
     * Check the format information in the header of the store data.
     *
     * @param dataHeader of the data conversion description.
     * @exception Exception if the data conversion description is wrong.
     */
    protected abstract void checkFormatSpecificHeaderInfo(String dataHeader) throws Exception;

    /**
     * Do basic sanity check of the data header.
     *
     * @param dataConversionDesc of the data conversion description.
     * @exception Exception if the data conversion description is wrong.
     */
    private void checkEndOfHeader(String dataConversionDesc) throws Exception {
        // Basic check of the beginning and end of the data conversion description
        if (!dataConversionDesc.endsWith(END_OF_OLD_HEADER)) {
            // Shows the last four characters of the header in the message, one more than the
            // length of the end marker.
            String endsWith = dataConversionDesc.substring(dataConversionDesc.length() -
                              END_OF_OLD_HEADER.length() - 1);
            throw new Exception("Improper Data Conversion Description, doesn't end with: " +
                                END_OF_OLD_HEADER + " instead it ends with: " + endsWith);
        }
    }

    /**
     * Do basic sanity check of the data header.
     *
     * @param dataConversionDesc of the data conversion description.
     * @exception Exception if the data description is wrong.
     */
    private void checkStartOfHeader(String dataConversionDesc) throws Exception {
        if (!isDataConversionDescription(dataConversionDesc)) {
            // This takes the text after the first six characters, not the six characters that
            // failed to match.
            String startsWith = dataConversionDesc.substring(START_OF_OLD_HEADER.length());
            throw new Exception("Improper Data Conversion Description, doesn't start with:" +
                                START_OF_OLD_HEADER + " instead it starts with: " + startsWith);
        }
    }

    /**
     * Convert the data record by passing it to the station it belongs to.
     *
     * @param dataRecord data record to convert
     */
    @Override
    public void convertDataRecord(DataRecord dataRecord) {
        ComponentId componentId = dataRecord.getComponentId();
        S station = getStation(componentId);
        station.convertDataRecord(dataRecord);
    }

    /**
     * Get the station based on the Component id passed in
     *
     * @param componentId the component id that maps to a station
     * @return the station which was created if it doesn't already exist.
     */
    @Override
    public S getStation(ComponentId componentId) {
        String station = getStationFromComponent(componentId);

        S stationInfo = getStations().get(station);
        // Creates the station lazily the first time one of its component ids is seen. Later
        // records with the same key reuse it.
        if (stationInfo == null) {
            stationInfo = createStation(componentId);
            getStations().put(station, stationInfo);
        }
        return stationInfo;
    }

    /**
     * Factory method to create a station from the componentId passed in.
     */
    protected abstract S createStation(ComponentId componentId);

    /**
     * Compute the station from the component id
     *
     * @param componentId of the data record to write
     *
     * @return station's name
     */
    private String getStationFromComponent(ComponentId componentId) {
        // The station key joins network, location and station codes with no separator. Channels of
        // the same station share one station object.
        return componentId.getNetwork() + componentId.getLocation() + componentId.getStation();
    }

    @Override
    public MetaBundle getMetaBundle() {
        return m_bundle;
    }

    /**
     * @param triples the metaBundle to set
     */
    protected void setMetaBundle(MetaBundle triples) {
        this.m_bundle = triples;
    }

    /**
     * @return the miniSeedFileOnly
     */
    @Override
    public boolean isMiniSeedFileOnly() {
        return m_miniSeedFileOnly;
    }

    /**
     * @param miniSeedFileOnly the miniSeedFileOnly to set
     */
    @Override
    public void setMiniSeedFileOnly(boolean miniSeedFileOnly) {
        this.m_miniSeedFileOnly = miniSeedFileOnly;
    }

    /**
     * @return the stationList
     */
    protected Map<String, S> getStations() {
        return m_stations;
    }

    /**
     * @return the maximum time range for all stations if there are multiple stations in
     * this conversion.
     *
     * @throws Exception if anything goes wrong determining the time range.
     */
    protected TimeRange getMaxTimeRange() throws Exception {
        TimeRange timeRange = null;
        for (S station : getStations().values()) {
            TimeRange stationTimeRange = station.getMaxTimeRange();
            if (timeRange == null) {
                timeRange = stationTimeRange;
            }
            else {
                // Widens the range to cover every station. The result is null when there are no
                // stations.
                timeRange = timeRange.union(stationTimeRange);
            }
        }
        return timeRange;
    }

    /**
     * @return the file to be converted.
     */
    protected List<File> getFiles() {
        return m_files;
    }

    /**
     * @param files the files to be converted.
     */
    private void setFiles(List<File> files) {
        this.m_files = files;
    }

    @Override
    public boolean isTimeAudit() {
        return m_timeAudit;
    }

    @Override
    public void setTimeAudit(boolean timeAudit) {
        this.m_timeAudit = timeAudit;
    }

    /** Get the time range that is associated with this conversion
     * (may be null) */
    @Override
    public TimeRange getTimeRange() {
        return m_timeRange;
    }

    /** Set the timer range of this data converter.
     *
     * @param timeRange timerange that this data converter should
     * be constrained with or null for no constraints.
     */
    @Override
    public void setTimeRange(TimeRange timeRange) {
        m_timeRange = timeRange;
    }
}
