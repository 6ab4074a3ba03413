/*
 * Groups the channel converters of one station. Each data record is routed by its ComponentId to a
 * channel that the subclass's createChannel makes on first use. The channels' time ranges are
 * merged and, when a requested range is set, trimmed to it. Channels sit in a LinkedHashMap, so
 * loops over them run in order of first appearance.
 */
package ca.syberia.dataConverter;

import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractDataConverterStation<C extends AbstractDataConverterChannel>
{
	private ComponentId m_componentId;
	//Map of ComponentId to channel
	private final Map<ComponentId,C> m_channels = new LinkedHashMap<ComponentId,C>();
	//Requested time range, used to trim the resulting time ranges
	private TimeRange m_timeRange;

	public AbstractDataConverterStation (ComponentId component, TimeRange timeRange)
	{
		setComponentId(component);
		setTimeRange(timeRange);
	}

	public abstract C createChannel(ComponentId componentId);
	
	public void convertDataRecord(DataRecord dataRecord)
	{
		ComponentId componentId = dataRecord.getComponentId();
		// getChannel creates and stores a channel on a miss, so a record of any component gets a
		// converter.
		C channel = getChannel(componentId);
		channel.convertDataRecord(dataRecord);
	}

	public C getChannel(ComponentId componentId)
	{
		C channelInfo = getChannels().get(componentId);
		if(channelInfo == null)
		{
			channelInfo = createChannel(componentId);
			getChannels().put(componentId, channelInfo);
		}
		return channelInfo;
	}
	
	public void removeTempFiles()
	{
		for(C channel : getChannels().values())
		{
			channel.removeTempFiles();
		}
	}

	public String getStationName()
	{
		// Upper-cased here, while the channel's getStationName returns the station as stored.
		return getComponentId().getStation().toUpperCase();
	}
	
	public String getNetworkName()
	{
		return getComponentId().getNetwork().toUpperCase();
	}

	public LongRangeList<TimeRange> getTimeRangeList() throws Exception
	{
		LongRangeList<TimeRange> timeRangeList = new LongRangeList<TimeRange>();
		for(C channel : getChannels().values())
		{
			timeRangeList.merge(channel.combineTimeRanges());
		}
		return getTrimmedTimeRangeList(timeRangeList);
	}
	
	protected LongRangeList<TimeRange> getTrimmedTimeRangeList(LongRangeList<TimeRange> timeRanges) throws Exception
	{
		//Trim the combined time range list to match the requested time range.
		if(getTimeRange() != null)
		{
			// subList cuts the ranges to the requested start and end; a null requested range
			// leaves the list as given, and a change is only logged as a warning.
			LongRangeList<TimeRange> newTimeRanges = timeRanges.subList(getTimeRange().getStart(), getTimeRange().getEnd());
			if(!newTimeRanges.equals(timeRanges))
			{
				Log.warning(this, 1, "Trimmed time ranges available to match TimeRange list was: " + timeRanges + " is now: " + newTimeRanges );
			}
			timeRanges = newTimeRanges;
		}
		return timeRanges;
	}

	protected ComponentId getComponentId()
	{
		return m_componentId;
	}
	protected void setComponentId(ComponentId componentId)
	{
		m_componentId = componentId;
	}

	public Map<ComponentId, C> getChannels()
	{
		return m_channels;
	}
	
	public TimeRange getMaxTimeRange() throws Exception
	{
		TimeRange timeRange = null;
		for(C channel : getChannels().values())
		{
			TimeRange channelTimeRange = channel.getMaxTimeRange();
			// The first channel's range seeds the result; later ones are joined to it with
			// TimeRange.union.
			if(timeRange == null)
				timeRange = channelTimeRange;
			else
				timeRange = timeRange.union(channelTimeRange);
		}
		LongRangeList<TimeRange> timeRangeList = new LongRangeList<TimeRange>();
		timeRangeList.add(timeRange);
		// Wrapped in a one-item list so the same trimming applies, then read back as a single
		// overall range.
		return getTrimmedTimeRangeList(timeRangeList).getOverallLongRange();
	}
	
	public TimeRange getTimeRange()
	{
		return m_timeRange;
	}
	public void setTimeRange(TimeRange timeRange)
	{
		m_timeRange = timeRange;
	}
}
