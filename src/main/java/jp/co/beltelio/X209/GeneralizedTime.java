/*
 * Encodes the time fields as GeneralizedTime text YYYYMMDDhhmmss, then .fff when milliseconds are
 * set, then Z or a signed hhmm offset, and parses such text back into the fields. Every
 * constructor tags the object as universal class 0, type 24. main decodes each argument, prints it
 * and writes the stored form to a file named after that argument.
 */
package jp.co.beltelio.X209;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GeneralizedTime
	extends Date
{
	/**
	 * Shortest text Decode accepts: 14 digits plus one zone byte.
	 */
	public static final int EncodedLength = 15 ;

	public GeneralizedTime(
		int Year, int Month, int Day,
		int Hour, int Minute, int Seconds)
	{
		super(Year, Month, Day, Hour, Minute, Seconds) ;

		try
		{
			Class(0) ;
			Type(24) ;
		}
		catch (Exception e)
		{}
	}

	public GeneralizedTime()
	{
		try
		{
			Class(0) ;
			Type(24) ;
		}
		catch (Exception e)
		{}
	}

	public GeneralizedTime(java.util.Date src)
	{
		super(src) ;

		try
		{
			Class(0) ;
			Type(24) ;
		}
		catch (Exception e)
		{}
	}

	protected byte[] Encode()
		throws IOException {
		int length ;
		byte[] encoded ;
		int index ;

		// The length is 14 digits, plus 4 for '.fff', plus 5 for a signed offset or 1 for 'Z';
		// with MilliSeconds 500 and Zone 900 it is 14+4+5 = 23.
		length = 14 ;
		if (MilliSeconds > 0)
			length += 4 ;
		if (Zone != 0)
			length += 5 ;
		else
			length += 1 ;

		encoded = new byte[length] ;

		// Each digit comes from a modulo and a division, so a value wider than its field loses its
		// leading digits: Year 12345 encodes as 2345.
		encoded[0] = (byte)((Year % 10000) / 1000 + '0') ;
		encoded[1] = (byte)((Year % 1000) / 100 + '0') ;
		encoded[2] = (byte)((Year % 100) / 10 + '0') ;
		encoded[3] = (byte)((Year % 10) / 1 + '0') ;
		encoded[4] = (byte)((Month % 100) / 10 + '0') ;
		encoded[5] = (byte)((Month % 10) / 1 + '0') ;
		encoded[6] = (byte)((Day % 100) / 10 + '0') ;
		encoded[7] = (byte)((Day % 10) / 1 + '0') ;
		encoded[8] = (byte)((Hour % 100) / 10 + '0') ;
		encoded[9] = (byte)((Hour % 10) / 1 + '0') ;
		encoded[10] = (byte)((Minute % 100) / 10 + '0') ;
		encoded[11] = (byte)((Minute % 10) / 1 + '0') ;
		encoded[12] = (byte)((Seconds % 100) / 10 + '0') ;
		encoded[13] = (byte)((Seconds % 10) / 1 + '0') ;

		index = 14 ;

		if (MilliSeconds > 0) {
			encoded[index + 0] = '.' ;
			// Always three digits: 5 ms gives .005 and 500 ms gives .500.
			encoded[index + 1] = (byte)((MilliSeconds % 1000) / 100 + '0') ;
			encoded[index + 2] = (byte)((MilliSeconds % 100) / 10 + '0') ;
			encoded[index + 3] = (byte)((MilliSeconds % 10) / 1 + '0') ;

			index += 4 ;
		}

		if (Zone == 0) {
			encoded[index] = 'Z' ;
		}
		else {
			int tmp ;
			tmp = 0 ;

			if (Zone < 0) {
				encoded[index + 0] = '-' ;
				tmp = 0 - Zone ;
			}
			else {
				encoded[index + 0] = '+' ;
				tmp = Zone ;
			}

			// Four offset digits: Zone -530 gives -0530.
			encoded[index + 1] = (byte)((tmp % 10000) / 1000 + '0') ;
			encoded[index + 2] = (byte)((tmp % 1000) / 100 + '0') ;
			encoded[index + 3] = (byte)((tmp % 100) / 10 + '0') ;
			encoded[index + 4] = (byte)((tmp % 10) / 1 + '0') ;
		}

		return encoded ;
	}

	protected void Decode(byte[] encoded)
		throws IOException {
		int index ;

		// Anything shorter than 15 bytes is rejected before any field is touched.
		if (encoded.length < EncodedLength)
			throw new IOException() ;

		Year =
			(encoded[0] - '0') * 1000
			+ (encoded[1] - '0') * 100
			+ (encoded[2] - '0') * 10
			+ (encoded[3] - '0') * 1 ;
		Month = (encoded[4] - '0') * 10 + (encoded[5] - '0') ;
		Day = (encoded[6] - '0') * 10 + (encoded[7] - '0') ;

		Hour = (encoded[8] - '0') * 10 + (encoded[9] - '0') ;
		Minute = (encoded[10] - '0') * 10 + (encoded[11] - '0') ;
		Seconds = (encoded[12] - '0') * 10 + (encoded[13] - '0') ;

		// Reset so that values from an earlier decode do not survive when the text omits them.
		MilliSeconds = 0 ;
		Zone = 0 ;

		index = 14 ;

		if (encoded.length >= EncodedLength) {
			// MilliSeconds(and after) is optional
			if (encoded[index] == '.') {
				int factor ;

				index ++ ;
				// factor is 1000 divided by 10 for each digit read, which scales the fraction to
				// milliseconds: '.5' gives 5*100 = 500 and '.123' gives 123*1.
				factor = 1000 ;
				while ((index < encoded.length)
					&& ('0' <= encoded[index]) && (encoded[index] <= '9')) {
					MilliSeconds *= 10 ;
					MilliSeconds += (encoded[index] - '0') * 1 ;
					index ++ ;
					factor /= 10 ;
				} ;

				// Four or more fraction digits drive factor to 0 and are rejected; a '.' with no
				// digits leaves MilliSeconds 0.
				if (factor == 0)
					throw new IOException() ;

				MilliSeconds *= factor ;
			}

			// 'Z' ends parsing with Zone 0, and any bytes after it are not checked; a byte other
			// than '.', 'Z', '+' or '-' after the seconds raises IOException.
			if ((index < encoded.length) && (encoded[index] == 'Z'))
				return ;

			// { '-' | '+' } {hhmm}
			if ((index < encoded.length)
				&& ((encoded[index] == '-') || (encoded[index] == '+'))) {
				// At least '+hh' is required, and 'mm' is added only when both digits are present:
				// '+09' gives 900 and '+0930' gives 930.
				if (index + 2 < encoded.length) {
					Zone = (encoded[index + 1] - '0') * 1000 + (encoded[index + 2] - '0') * 100 ;

					if (index + 4 < encoded.length)
						Zone += (encoded[index + 3] - '0') * 10 + (encoded[index + 4] - '0') * 1 ;

					if (encoded[index + 0] == '-') {
						Zone *= -1 ;
					}
				}
				else
					throw new IOException() ;
			}
			else
				throw new IOException() ;
		}
		else
			throw new IOException() ;
	}

	public static void main(String argv[])
		throws Exception {
		int i ;

		for (i = 0; i < argv.length; i ++) {
			GeneralizedTime parser ;

			parser = new GeneralizedTime() ;
			// Decode receives the argument's bytes in the platform default charset.
			parser.Decode(argv[i].getBytes()) ;

			System.out.println(argv[i] + " = " + parser) ;

			OutputStream out ;
			out = new FileOutputStream(argv[i]) ;
			// Writes tag, length and content to a file named by the argument itself, replacing any
			// existing file.
			parser.Store(out) ;
			out.close() ;
		}
	}
}
