package ca.syberia.dataConverter;

import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Contains information about a station in a store data file in order to
 * produce data in another format.  Such as the location of the station
 * and all the channels information.
 */
public abstract class AbstractDataConvereterStation 
{
   private ComponentId m_componentId;
   /**
    * LinkedHashMap keeps channels in the order their first record was seen, so removeTempFiles,
    * getTimeRangeList and getMaxTimeRange visit them in arrival order.
    */
   private final Map m_channels = new LinkedHashMap();
   private TimeRange m_timeRange;
   
   /** Create a new station from a component ID and a time range.
    */
   public AbstractDataConvereterStation(ComponentId component,TimeRange timeRange)
   {
      // Both fields are set through the overridable setters, so a subclass override runs before
      // the subclass's own fields are initialised.
      setComponentId(component);
      setTimeRange(timeRange);
   } 
   
   /** Create a new channel for this station.
    */
   public abstract AbstractDataConverterChannel createChannel(ComponentId componentId);

   /** Convert the given data record.
    */
   public void convertDataRecord(DataRecord dataRecord)
   {
      ComponentId componentId = dataRecord.getComponentId();
	  // A record for a component not yet seen creates and registers a new channel, so this never
	  // needs a null check.
	  AbstractDataConverterChannel channelInfo = getChannel(componentId);
	  channelInfo.convertDataRecord(dataRecord);
   } 
   
   /** Get the channel information associated with this component id.
    */
   public AbstractDataConverterChannel getChannel(ComponentId componentId)
   {
   	  AbstractDataConverterChannel channelInfo = (AbstractDataConverterChannel) 
         getChannels().get(componentId);
          
      if (channelInfo == null)
      {
         // Channels are keyed by the full ComponentId, so two records land in the same channel
         // only when their ComponentIds are equal.
         channelInfo = createChannel(componentId);
         getChannels().put(componentId,channelInfo);
      }
      return channelInfo;
   }
   
   
   /** Remove temporary files from disk that were created in the temp directory.
    */
   public void removeTempFiles()
   {
      Iterator i = getChannels().values().iterator();
      while (i.hasNext())
      {
      	 AbstractDataConverterChannel channel = (AbstractDataConverterChannel) i.next();
      	 channel.removeTempFiles();
      }   
   }

   /** The name of the station. */
   public String getStationName()
   {
      // Station and network names are upper-cased here, while the converter keys stations on the
      // raw, case-sensitive names.
      return getComponentId().getStation().toUpperCase();
   }
   
   /** The name of the network for the station. */
   public String getNetworkName()
   {
      return getComponentId().getNetwork().toUpperCase();
   }

   /** Get the time range list for this station. */
   public LongRangeList getTimeRangeList() throws Exception
   {
   	  // Starts empty, so a station with no channels yields an empty list, which is then trimmed.
   	  LongRangeList timeRangeList = new LongRangeList();
      Iterator i = getChannels().values().iterator();
      while (i.hasNext())
      {
      	 AbstractDataConverterChannel channel = (AbstractDataConverterChannel) i.next();
      	 timeRangeList.merge(channel.combineTimeRanges());
      }
      // If the time range is null, don't trim
      return getTrimmedTimeRangeList(timeRangeList);
   }
   
   /** Returns the time rage list trimmed to match the start time and end time, 
    * if the time range is null then no trim will happen.
    */
   protected LongRangeList getTrimmedTimeRangeList(LongRangeList timeRanges) throws Exception
   {
        // A null time range means no limit, and the merged list is returned unchanged.
        if (getTimeRange() != null)
      {
	      // Keeps only the parts of the ranges that fall between the conversion start and end.
	      LongRangeList newTimeRanges = timeRanges.subList(getTimeRange().getStart(),
            getTimeRange().getEnd());
	      // The warning is logged only when trimming actually removed something.
	      if (!newTimeRanges.equals(timeRanges))
	      {
	      	Log.warning(this,1,"Trimmed time ranges available to match TimeRange list was: "+
            timeRanges+" is now: "+newTimeRanges);
	      }
	      timeRanges = newTimeRanges;
	   }
      return timeRanges;
   }

   /** The component id of this station.
    */
   protected ComponentId getComponentId()
   {
      return m_componentId;
   }
   
   protected void setComponentId(ComponentId componentId)
   {
      m_componentId = componentId;
   }
   
   /** Get all the channels currently in this station.
    */
   public Map getChannels()
   {
      return m_channels;
   }
   
   /** The largest time range for the store data files for this station.
    */   
   public TimeRange getMaxTimeRange() throws Exception
   {
      // Stays null when the station has no channels.
      TimeRange timeRange = null;
      Iterator i = getChannels().values().iterator();
      while (i.hasNext())
      {
         AbstractDataConverterChannel channel = (AbstractDataConverterChannel) i.next();
         TimeRange channelTimeRange = channel.getMaxTimeRange();
         if (timeRange == null)
         {
            timeRange = channelTimeRange;
         }
         else
         {
            // Each channel's range widens the running result, so the result spans from the
            // earliest channel start to the latest channel end.
            timeRange = timeRange.union(channelTimeRange);
         }
      }
      // If the time range is null, don't trim
      LongRangeList timeRangeList = new LongRangeList();
      // Wrapping the single range in a list lets it go through the same trimming as
      // getTimeRangeList.
      timeRangeList.add(timeRange);
      // The overall range of the trimmed list is returned, so the result never extends past the
      // conversion time range when one is set.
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
