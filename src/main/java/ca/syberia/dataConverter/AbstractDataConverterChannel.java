/*
 * Tracks, for one seismic channel, the temporary files that miniSEED data records are converted
 * into. Each file covers one slot of getMaxTimeInFile() seconds within a day (a multiple of 86400
 * seconds) and one sample rate. A record enters through convertDataRecord, which asks getTempFiles
 * for every slot between the sample-aligned start and end of the record. Missing files are made by
 * the subclass's createTempFile and cached in a map keyed by slot start and sample rate. That map
 * later feeds the time-range queries and the cleanup, which deletes the files and then the
 * network/station/channel directories under the system temp directory.
 */
package ca.syberia.dataConverter;

import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.seismic.SampleRate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDataConverterChannel
{
	private static final int SECONDS_IN_AN_HOUR = 3600;
	private static final int SECONDS_IN_A_DAY = 24 * SECONDS_IN_AN_HOUR;
	protected static final int DATA_BYTE_SIZE = 4;
	/**
	 * Record times are seconds held as doubles, while time ranges and temp-file start times are
	 * nanoseconds; this factor converts between them.
	 */
	protected static final long NS_PER_SEC = 1000000000L;

	/**
	 * Keyed by slot start in whole seconds plus the SampleRate instance, so one slot can hold one
	 * file per sample rate.
	 */
	private final Map<TimeAndSampleRate, DataConverterTempFile> m_tempFileMap = 
		new HashMap<TimeAndSampleRate, DataConverterTempFile>();
	private ComponentId m_componentId;
	
	//Start of the file slot (within the day) that contains the given time
	public static long calculateTempFileTime(double time, int maxTimeInFile)
	{
		// Example with maxTimeInFile 3600: time 90000.5 gives timeInDay 3600.5, startOfDay 86400
		// and fileInDay 1, so the slot starts at 90000; slot counting restarts at each multiple of
		// 86400.
		double timeInDay = time % SECONDS_IN_A_DAY;
		long startOfDay = (long) (time - timeInDay);
		int fileInDay = (int) (timeInDay / maxTimeInFile);
		return (fileInDay * maxTimeInFile) + startOfDay;
	}
	
 	public AbstractDataConverterChannel(ComponentId componentId)
 	{
 		setComponentId(componentId);
 	}

	public void convertDataRecord(DataRecord dataRecord)
	{
		// Every temp file whose slot the record touches receives the whole record object.
		List<DataConverterTempFile> tempFiles = getTempFiles(dataRecord);
		for(DataConverterTempFile tempFile : tempFiles)
		{
			tempFile.convertDataRecord(dataRecord);
		}
	}
	
	public abstract String getDataFormatName();
	public abstract int getMaxTimeInFile();

	public abstract DataConverterTempFile createTempFile(SampleRate sampleRate, long startTimeInNs, AbstractDataConverterChannel channel, int maxTimeInFile) throws Exception;
		
	public List<DataConverterTempFile> getTempFiles(DataRecord dataRecord)
 	{
		TimeRange timeRange = getTimeRange(dataRecord);
		SampleRate sampleRate = dataRecord.getSampleRateRecord();
		// The end is snapped to the sample grid and turned back into nanoseconds so the loop below
		// can compare it exactly with slot starts.
		long dataRecordAlignedEndTime = (long)Time.secondsToNanos(calculateAlignedTimeOfSample(timeRange.getEnd(), sampleRate));
		// Both bounds are nanosecond times here, turned into slot starts in seconds.
		long startTimeFirstFile = calculateTempFileTime(timeRange.getStart(), sampleRate);
		long startTimeLastFile = calculateTempFileTime(timeRange.getEnd(), sampleRate);
		
		Log.debug(this, 100, "Adding dataRecord to file: " + startTimeFirstFile + " to file " + startTimeLastFile);
		List<DataConverterTempFile> tempFiles = new ArrayList<DataConverterTempFile>();
		try
		{
			long time = startTimeFirstFile;
			// Stops before a slot that begins exactly at the aligned end, so a record ending on a
			// boundary opens no file for the next slot; with 3600-second slots, a record from 3500
			// s to 7200 s gets only the slots at 0 and 3600.
			while(time <= startTimeLastFile && Time.secondsToNanos(time) != dataRecordAlignedEndTime)
			{
				tempFiles.add(getTempFile(time, dataRecord));
				time += getMaxTimeInFile();
			}
		}
		catch (Exception e)
		{
			// A failure ends the loop, but the files already gathered are still returned, so the
			// record goes only into the earlier slots.
			Log.error(this, 1, "Cannot add DataRecord [" + dataRecord + "] to " + getDataFormatName()
					+ " because: ", e);
		}
		return tempFiles;
 	}

	protected long calculateTempFileTime(long time, SampleRate sampleRate)
	{
		// Aligning first means a time within half a sample before a slot boundary lands in the
		// next slot.
		double alignedTime = calculateAlignedTimeOfSample(time, sampleRate);
		return calculateTempFileTime(alignedTime);
	}
	
	protected double calculateAlignedTimeOfSample(long sampleTime, SampleRate sampleRate)
	{
		// Nanoseconds to seconds before aligning.
		return calculateAlignedTimeOfSample(sampleTime / (double)NS_PER_SEC, sampleRate);
	}
	
	protected double calculateAlignedTimeOfSample(double sampleTime, SampleRate sampleRate)
	{
		double sampleRateAsDouble = sampleRate.getSampleRateAsDouble();
		// timeSteps is the sample period in units of 0.1 ms, the resolution of this alignment.
		double timeSteps = 10000.0 / sampleRateAsDouble;
		// Adding half a period turns the truncation below into rounding to the nearest sample.
		sampleTime += (0.5 / sampleRateAsDouble);
		double modSampleTime = (sampleTime * 10000.0) % 10000.0; 
		// The 0.01 absorbs floating-point results just under a whole step; at 100 Hz, 12.3456 s
		// becomes 12.3506, modSampleTime 3506, fracSteps 35, result 12.35.
		int fracSteps = (int)((modSampleTime / timeSteps) + .01) ;
		// The grid is anchored at whole seconds, not at the record's first sample.
		int startTimeSecs = (int)sampleTime ;
		return startTimeSecs + .0001 * fracSteps * timeSteps;
	}

	public long calculateTempFileTime(double time)
	{
		return calculateTempFileTime(time, getMaxTimeInFile());
	}
 	
 	protected String getBaseRingBufferDirectory()
	{
		// Layout is tmpdir/network/station/channel/ with a trailing separator; removeDirectories
		// deletes the same three levels.
		String tempDirectory = System.getProperty(DataConverterTempFile.JAVA_IO_TMPDIR);
		String fileSeparator = File.separator;
		return tempDirectory + fileSeparator + getComponentId().getNetwork() + fileSeparator + 
			getStationName() + fileSeparator + getChannelName() + fileSeparator;
	}
 	
 	protected void removeDirectories()
	{
		String tempDirectory = System.getProperty(DataConverterTempFile.JAVA_IO_TMPDIR);
		String fileSeparator = File.separator;
		
		String networkDir = tempDirectory + fileSeparator + getComponentId().getNetwork() + fileSeparator;
		
		String stationDir = networkDir + getStationName()  + fileSeparator ;
		
		String channelDir = stationDir + getChannelName() ;
		
		
		// Deleted innermost first; File.delete only removes an empty directory, so a station or
		// network directory still holding other content is left in place.
		new File(channelDir).delete();
		new File(stationDir).delete();
		new File(networkDir).delete();
	}

	public DataConverterTempFile getTempFile(long startTimeInSecs, DataRecord dataRecord) throws Exception
 	{
 		SampleRate sampleRate = dataRecord.getSampleRateRecord();
 		DataConverterTempFile tempFile = getTempFile(startTimeInSecs, sampleRate);
		// A new file replaces the map entry whenever none is cached for this slot and SampleRate
		// instance.
		if( tempFile == null || tempFile.getSampleRate() != sampleRate)
		{
			// The subclass gets the slot start in nanoseconds, while the map key keeps it in
			// seconds.
			tempFile = createTempFile(sampleRate, startTimeInSecs * NS_PER_SEC, this, getMaxTimeInFile());
			getTempFileMap().put(new TimeAndSampleRate(startTimeInSecs, sampleRate), tempFile);
		}
		Log.debug(this, 101, "Got tempFile: " + tempFile.toString());
		return tempFile;
 	}
	
	protected DataConverterTempFile getTempFile(long startTimeInSecs, SampleRate sampleRate)
	{
		return getTempFileMap().get(new TimeAndSampleRate(startTimeInSecs, sampleRate));
	}
	
	protected List<DataConverterTempFile> getTempFiles(long startTimeInSecs) throws Exception
	{
		List<DataConverterTempFile> tempFiles = new ArrayList<DataConverterTempFile>();
		for(DataConverterTempFile tempFile : getTempFileMap().values())
		{
			// Compared in nanoseconds; when several sample rates share the slot, all their files
			// are returned.
			if(tempFile.getStartTime() == startTimeInSecs * NS_PER_SEC)
				tempFiles.add(tempFile);
		}
		return tempFiles;
	}
	
	protected List<DataConverterTempFile> getTempFilesOrEmptyList(TimeRange timeRange)
	{
		try
		{
			List<DataConverterTempFile> tempFiles = new ArrayList<DataConverterTempFile>();
			for(DataConverterTempFile tempFile : getTempFileMap().values())
			{
				
				// Each file is tested against the overall span of its data, from first start to
				// last end, so gaps inside a file still count as overlap.
				if(timeRange.doesOverlap(tempFile.getTimeRangeList().getOverallLongRange()))
					tempFiles.add(tempFile);
			}
			return tempFiles;
		}
		catch(Exception ex)
		{
			// Any failure while building the list is reported as no match.
			return new ArrayList<DataConverterTempFile>();
		}
	}
	
	protected List<DataConverterTempFile> getTempFiles(TimeRange timeRange) throws Exception
	{
		List<DataConverterTempFile> tempFiles = getTempFilesOrEmptyList(timeRange);
		if(tempFiles.isEmpty())
		{
			String msg = "Couldn't get a temp file for the time frame";
			Log.error(this, 2, msg);
			throw new Exception(msg);
		}
		return tempFiles;
	}
	
	protected DataConverterTempFile getTempFile(TimeRange timeRange, SampleRate sampleRate) throws Exception
	{
		// Unlike getTempFiles(DataRecord), the range start is not snapped to the sample grid
		// before its slot is picked.
		long startTime = calculateTempFileTime(timeRange.getStart() / (double)NS_PER_SEC);
		DataConverterTempFile tempFile = getTempFile(startTime, sampleRate);
		if(tempFile == null)
		{
			String msg = "Couldn't get a temp file for the time frame";
			Log.error(this, 2, msg);
			throw new Exception(msg);
		}
		return tempFile;
	}

 	public TimeRange getTimeRange(DataRecord dataRecord)
	{
		// Record times are seconds; scaling to nanoseconds and casting truncates toward zero.
		long startTimeInNS = (long)(dataRecord.getRecordStartTime() * NS_PER_SEC);
		long endTimeInNS = (long)(dataRecord.getRecordEndTime() * NS_PER_SEC);
		return new InclusiveExclusiveTimeRange(startTimeInNS, endTimeInNS);
	}

 	public TimeRange getMaxTimeRange()
 	{
 		// Spans from the earliest start to the latest end over all files, gaps included.
 		return new InclusiveExclusiveTimeRange(getTimeRangeList().getMinStart(), getTimeRangeList().getMaxEnd());
 	}

 	public void removeTempFiles()
 	{
 		for(DataConverterTempFile tempFile : getTempFileMap().values())
 		{
 			tempFile.removeTempFile();
 		}
 		removeDirectories();
 	}
 	
 	public boolean equals(Object anObject)
 	{
 		if(this == anObject) return true;
		if (!(anObject instanceof AbstractDataConverterChannel)) return false;
		AbstractDataConverterChannel aChannel = (AbstractDataConverterChannel)anObject;

		// Equality also needs matching temp-file maps, while hashCode uses only the component ID;
		// this stays consistent because equal channels share that ID.
		return aChannel.getComponentId().equals(getComponentId()) &&
			aChannel.getTempFileMap().equals(getTempFileMap());
 	}
 	
 	public int hashCode()
	{
		return 31 * getComponentId().hashCode();
	}
 	
	public String toString()
	{
		return getComponentId().getNetwork() + "." + getStationName() + "." + getChannelName();
	}

 	public LongRangeList<TimeRange> getTimeRangeList()
 	{
 		LongRangeList<TimeRange> timeRanges = new LongRangeList<TimeRange>();
 		for(DataConverterTempFile tempFile : getTempFileMap().values())
 		{
 			timeRanges.merge(tempFile.getTimeRangeList());
 		}
 		return timeRanges;
 	}
 	
	protected Map<TimeAndSampleRate, DataConverterTempFile> getTempFileMap()
	{
		return m_tempFileMap;
	}

	public ComponentId getComponentId()
	{
		return m_componentId;
	}
	protected void setComponentId(ComponentId componentId)
	{
		m_componentId = componentId;
	}
	
	public String getStationName()
	{
		return getComponentId().getStation();
	}
	
	public String getChannelName()
	{
		return getComponentId().getChannel();
	}

 	/**
 	 * Merges each file's combineTimeRanges result, where getTimeRangeList merges each file's
 	 * getTimeRangeList; the debug logs show the list after each file.
 	 */
 	public LongRangeList<TimeRange> combineTimeRanges() throws Exception
 	{
 		LongRangeList<TimeRange> timeRanges = new LongRangeList<TimeRange>();
 		for(DataConverterTempFile tempFile : getTempFileMap().values())
 		{
 			Log.debug(this, 104, "Merging tempFile " + tempFile.toString());
 			timeRanges.merge(tempFile.combineTimeRanges());
 			Log.debug(this, 105, "Ranges: " + timeRanges.toString());
 		}
 		return timeRanges;
 	}

 	//XXX The double might suffer from round off problems.
	static class TimeAndSampleRate
	{
		private long m_time;
		private SampleRate m_sampleRate;
		protected TimeAndSampleRate(long time, SampleRate sampleRate)
		{
			setTime(time);
			setSampleRate(sampleRate);
		}
		public boolean equals(Object obj)
		{
			if(!(obj instanceof TimeAndSampleRate))
				return false;
			TimeAndSampleRate that = (TimeAndSampleRate)obj;
			// SampleRate is compared by reference, so a key matches only the instance used when
			// the file was stored; hashCode adds the truncated rate to the time's hash, which
			// equal keys share.
			return this.getSampleRate() == that.getSampleRate() && this.getTime() == that.getTime();
		}
		public int hashCode()
		{
			return Long.hashCode(getTime()) + (int)(getSampleRate().getSampleRateAsDouble());
		}
		private long getTime()
		{
			return m_time;
		}
		private void setTime(long time)
		{
			m_time = time;
		}
		private SampleRate getSampleRate()
		{
			return m_sampleRate;
		}
		private void setSampleRate(SampleRate sampleRate)
		{
			m_sampleRate = sampleRate;
		}
	}
}
