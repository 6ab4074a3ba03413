/*
 * Declares what a format converter offers: product and version strings, reading a conversion
 * description from a stream, feeding miniSEED data records, running the conversion
 * (doConversionAPI being the variant declared to throw), removing temp files, and flags and a time
 * range that shape the run.
 */
package ca.syberia.dataConverter;

import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.TimeRange;
import ca.syberia.rdf.MetaBundle;

import java.io.InputStream;

public interface DataConverter
{
	public String getProduct();
	public String getCopyRight();
	public String getVersion();
	public String getVersionFile();
	public String getFormatConversionName();
	public void doConversion();
	public void doConversionAPI() throws Exception;
	public void removeTempFiles() throws Exception;
	public int readDataConversionDescription(InputStream input) throws Exception;
	public void convertDataRecord(DataRecord dataRecord);
	public AbstractDataConverterStation<? extends AbstractDataConverterChannel> getStation(ComponentId componentId);
	public MetaBundle getMetaBundle();
	public boolean isMiniSeedFileOnly();
	public void setMiniSeedFileOnly(boolean miniSeedFileOnly);
	public boolean isTimeAudit();
	public void setTimeAudit(boolean timeAudit);
	public TimeRange getTimeRange();
	public void setTimeRange(TimeRange timeRange);
}
