/*
 * Converts int values to and from big-endian bytes, using one to five bytes depending on the
 * value's range.
 */
package jp.co.beltelio.X209;

class IntPrimitiveFilter
	extends PrimitiveFilter
{
	/**
	 * Only the primitive int class is accepted; the Integer wrapper class gives false.
	 */
	public boolean IsSupportedObject(Class target)
	{
		if (target.isPrimitive())
		{
			if (target.getName().compareTo("int") == 0)
				return true ;
			else
				return false ;
		}
		else
		{
			return false ;
		}
	}

	public byte[] Encode(Object target)
	{
		byte[] encoded ;
		int val ;

		val = ((Integer)target).intValue() ;
		// Values above 0xFFFFFF get a 0x00 lead byte: 0x01000000 encodes as 00 01 00 00 00.
		if (val > 0xFFFFFF)
		{
			encoded = new byte[5] ;
			encoded[0] = (byte)0x00 ;
			encoded[1] = (byte)((val >> 24) & 0xFF) ;
			encoded[2] = (byte)((val >> 16) & 0xFF) ;
			encoded[3] = (byte)((val >> 8) & 0xFF) ;
			encoded[4] = (byte)((val >> 0) & 0xFF) ;
		}
		else if (val > 0x7FFFFF || val < 0)
		{
			// Negative values and the range 0x800000 to 0xFFFFFF take four bytes, so -1 gives FF
			// FF FF FF.
			encoded = new byte[4] ;
			encoded[0] = (byte)((val >> 24) & 0xFF) ;
			encoded[1] = (byte)((val >> 16) & 0xFF) ;
			encoded[2] = (byte)((val >> 8) & 0xFF) ;
			encoded[3] = (byte)((val >> 0) & 0xFF) ;
		}
		else if (val > 0x7FFF)
		{
			encoded = new byte[3] ;
			encoded[0] = (byte)((val >> 16) & 0xFF) ;
			encoded[1] = (byte)((val >> 8) & 0xFF) ;
			encoded[2] = (byte)((val >> 0) & 0xFF) ;
		}
		else if (val > 0x7F)
		{
			// 0x80 encodes as 00 80, while 0x7F fits in one byte.
			encoded = new byte[2] ;
			encoded[0] = (byte)((val >> 8) & 0xFF) ;
			encoded[1] = (byte)((val >> 0) & 0xFF) ;
		}
		else
		{
			encoded = new byte[1] ;
			encoded[0] = (byte)((val >> 0) & 0xFF) ;
		}

		return encoded ;
	}

	public Object Decode(byte[] encoded)
	{
		int result ;
		int i ;

		result = 0 ;

		for (i = 0; i < encoded.length; i ++)
		{
			// Bytes are shifted in big-endian order with no sign extension, so a single FF decodes
			// as 255, and input longer than four bytes keeps only its last four.
			result = result << 8 ;
			result = result | (encoded[i] & 0xFF) ;
		}

		return new Integer(result) ;
	}
}
