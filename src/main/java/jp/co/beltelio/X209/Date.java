/*
 * Holds a calendar time as separate fields and converts it to and from java.util.Date in GMT,
 * leaving the byte format to subclasses through Encode and Decode. StoreContent writes the 8-bit
 * length of the Encode image and then the image itself. LoadPrimitiveContent reads such a length,
 * collects exactly that many bytes and hands them to Decode. Both return the content size
 * including the length bytes, adding the count StoreIntWith8Bit returns for a null stream.
 */
package jp.co.beltelio.X209;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Common base of the ASN.1 time types such as GeneralizedTime.
*/
public abstract class Date
	extends X209Object
{
	protected int Year ;		// YYYY
	protected int Month ;		// MM
	protected int Day ;			// DD
	protected int Hour ;		// hh
	protected int Minute ;		// mm
	protected int Seconds ;		// ss
	/**
	 * Printed with three digits; 0 means no fraction is shown.
	 */
	protected int MilliSeconds ;	// {0-9}+
	/**
	 * Signed hhmm offset, e.g. -0530 is held as -530; 0 prints as GMT.
	 */
	protected int Zone ;		// [-]hhmm

	/**
	 * Fields are read as GMT; Zone and MilliSeconds are ignored here, the result has whole
	 * seconds. Month is 1-based, so 12 becomes Calendar month 11.
	 */
	public java.util.Date Date()
	{
		Calendar time ;

		time = Calendar.getInstance(
			TimeZone.getTimeZone("GMT"),
			Locale.US) ;
		time.set(
			Year,
			Month - 1,
			Day,
			Hour,
			Minute,
			Seconds) ;
		// Calendar.getInstance starts from the current time, so without this line the milliseconds
		// of now would end up in the result.
		time.set(Calendar.MILLISECOND, 0) ;

		return time.getTime() ;
	}

	/**
	 * Captures the current GMT time to the second; Calendar.MONTH counts from 0, hence the +1.
	 */
	public Date()
	{
		Calendar time ;

		time = Calendar.getInstance(
			TimeZone.getTimeZone("GMT"),
			Locale.US) ;

		init(
			time.get(Calendar.YEAR),
			time.get(Calendar.MONTH) + 1,
			time.get(Calendar.DAY_OF_MONTH),
			time.get(Calendar.HOUR_OF_DAY),
			time.get(Calendar.MINUTE),
			time.get(Calendar.SECOND),
			0, 0) ;
	}

	public Date(int Year, int Month, int Day, int Hour, int Minute, int Seconds)
	{
		init(
			Year, Month, Day,
			Hour, Minute, Seconds,
			0, 0) ;
	}

	public Date(
		int Year, int Month, int Day,
		int Hour, int Minute, int Seconds,
		int MilliSeconds, int Zone)
	{
		init(
			Year, Month, Day,
			Hour, Minute, Seconds,
			MilliSeconds, Zone) ;
	}

	/**
	 * Applies the same conversion to src; its milliseconds are dropped.
	 */
	public Date(java.util.Date src)
	{
		Calendar time ;

		time = Calendar.getInstance(
			TimeZone.getTimeZone("GMT"),
			Locale.US) ;
		time.setTime(src) ;

		init(
			time.get(Calendar.YEAR),
			time.get(Calendar.MONTH) + 1,
			time.get(Calendar.DAY_OF_MONTH),
			time.get(Calendar.HOUR_OF_DAY),
			time.get(Calendar.MINUTE),
			time.get(Calendar.SECOND),
			0, 0) ;
	}

	protected void init(
		int Year, int Month, int Day,
		int Hour, int Minute, int Seconds,
		int MilliSeconds, int Zone)
	{
		this.Year = Year ;
		this.Month = Month ;
		this.Day = Day ;

		this.Hour = Hour ;
		this.Minute = Minute ;
		this.Seconds = Seconds ;

		this.MilliSeconds = MilliSeconds ;
		this.Zone = Zone ;
	}

	protected abstract byte[] Encode() throws IOException ;
	protected abstract void Decode(byte[] buf) throws IOException ;

	public String toString()
	{
		String dst ;
		String tmp ;

		dst = "" ;

		dst += Year + "/" ;
		dst += Month + "/" ;
		dst += Day + " " ;

		dst += Hour + ":" ;
		dst += Minute + ":" ;
		dst += Seconds ;

		if (MilliSeconds != 0)
		{
			// Left-pads to three digits: 5 gives "0005", and the last three characters "005" are
			// kept.
			tmp = "000" + MilliSeconds ;
			dst += "." + tmp.substring(tmp.length() - 3, tmp.length()) ;
		}
		if (Zone != 0)
		{
			if (Zone < 0)
				dst += " -" ;
			else
				dst += " +" ;

			// Pads the absolute offset to four digits: Zone -530 prints as " -0530" and 930 as "
			// +0930".
			if (Zone > 0)
				tmp = "0000" + Zone ;
			else
				tmp = "0000" + (0-Zone) ;
			dst += tmp.substring(tmp.length() - 4, tmp.length()) ;
		}
		else
			dst += " GMT" ;

		return dst ;
	}

	public boolean IsPrimitive()
	{
		return true ;
	}

	public boolean IsAvailable()
	{
		return true ;
	}

	public int StoreContent(OutputStream Container)
		throws IOException
	{
		byte[] image ;

		image = Encode() ;
		StoreIntWith8Bit(Container, image.length) ;
		if (Container != null)
			Container.write(image) ;

		// The length prefix is sized again with a null stream and added to the image length.
		return image.length + StoreIntWith8Bit(null, image.length) ;
	}

	public int LoadPrimitiveContent(InputStream Stream)
		throws IOException
	{
		int length ;
		byte[] image ;

		length = LoadIntWith8Bit(Stream) ;
		// A negative length, which marks indefinite form elsewhere, is refused, since a time needs
		// a definite size.
		if (length < 0)
			throw new IOException() ;

		image = readContent(Stream, length) ;

		Decode(image) ;

		return length + StoreIntWith8Bit(null, length) ;
	}

	private static byte[] readContent(InputStream Stream, int length)
		throws IOException
	{
		ByteArrayOutputStream bufo ;
		byte[] chunk ;
		int remaining ;
		int obtained ;

		// Buffers are capped at 8192 bytes so a large declared length is not allocated at once;
		// InputStream.read may return fewer bytes than asked, so the loop continues until the
		// count is met and fails if the stream ends first.
		bufo = new ByteArrayOutputStream(Math.min(length, 8192)) ;
		chunk = new byte[Math.min(length, 8192)] ;
		remaining = length ;
		while (remaining > 0)
		{
			obtained = Stream.read(chunk, 0, Math.min(remaining, chunk.length)) ;
			if (obtained <= 0)
				throw new IOException() ;
			bufo.write(chunk, 0, obtained) ;
			remaining -= obtained ;
		}

		return bufo.toByteArray() ;
	}
}
