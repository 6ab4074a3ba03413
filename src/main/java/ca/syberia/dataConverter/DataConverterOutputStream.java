/*
 * Buffered file output that writes fixed-width text fields, CRLF line ends, and big-endian binary
 * ints, shorts and floats; every text method funnels through write(String), which encodes with the
 * platform default charset.
 */
package ca.syberia.dataConverter;

import ca.syberia.util.BigEndian;
import ca.syberia.util.Format;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class DataConverterOutputStream extends BufferedOutputStream
{
	public DataConverterOutputStream(File file) throws FileNotFoundException
	{
		super(new FileOutputStream(file));
	}
    public DataConverterOutputStream(File file, boolean append) throws FileNotFoundException
	{
		super(new FileOutputStream(file, append));
	}
    public DataConverterOutputStream(FileDescriptor fdObj)
	{
		super(new FileOutputStream(fdObj));
	}
    public DataConverterOutputStream(String name) throws FileNotFoundException
	{
		super(new FileOutputStream(name));
	}
    public DataConverterOutputStream(String name, boolean append) throws FileNotFoundException
	{
		super(new FileOutputStream(name, append));
	}
    
    public void writeString(String aString) throws IOException
	{
    	// A null is written as nothing here, but as a field of spaces in the fixed-length variant.
    	if(aString == null)
    		aString = "";
    	write(aString);
	}
    
    //1 Space = 1 Byte position
    public void writeSpace() throws IOException
	{
    	write(" ");
	}
    
    public void writeSpaces(int numberOfSpaces) throws IOException
    {
    	// Zero spaces writes an empty string; a negative count makes the StringBuffer constructor
    	// throw NegativeArraySizeException.
    	StringBuffer buffer = new StringBuffer(numberOfSpaces);
    	for(int i = 0; i < numberOfSpaces; i++)
    	{
    		buffer.append(' ');
    	}
    	write(new String(buffer));
    }
    
    public void writeEndOfLine() throws IOException
	{
		write("\r\n");
	}
    
    public void writeString(String aString, int length) throws IOException
	{
    	if(aString == null)
    		aString = "";
		// Output is exactly length characters: longer text is cut, shorter text is left-justified
		// and padded, so "AB" with length 4 gives "AB  ".
		if(aString.length() > length)
		{
			write(aString.substring(0,length));
		}
		else //pad it to match length
		{
			Format format = new Format("%-" + length + "s");
			write(format.form(aString));
		}
	}

    
    public void writeDouble(double aDouble, int length, int lengthAfterDecimal) throws IOException
		{
			Format format = new Format("%" + length + "." + lengthAfterDecimal + "f");
			write(format.form(aDouble));
		}
	
    
    //Write 4 byte int in bigendian format
	public void writeInt(int anInt) throws IOException
	{
		byte[] buffer = new byte[4];
		BigEndian.writeInt(buffer, 0, anInt);
		write(buffer);
	}
	
	public void writeShort(short aShort) throws IOException
	{
		byte[] buffer = new byte[2];
		BigEndian.writeShort(buffer, 0, aShort);
		write(buffer);
	}
	
	
	//Write 4 byte float in bigendian format
	public void writeFloat(float aFloat) throws IOException
	{
		byte[] buffer = new byte[4];
		BigEndian.writeFloat(buffer, 0, aFloat);
		write(buffer);
	}

    protected Date getDateFromTime(double time)
	{
		// Seconds to milliseconds, truncated, as Date expects.
		return new Date((long)(time * 1000.0));
	}
    
	private void write(String aString) throws IOException
	{
		// Byte count equals character count only for characters that the default charset encodes
		// in one byte, which the fixed field widths above rely on.
		write(aString.getBytes());
	}
	
	
}
