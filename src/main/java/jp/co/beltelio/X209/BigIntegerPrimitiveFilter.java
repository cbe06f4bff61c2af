package jp.co.beltelio.X209;

import java.math.BigInteger;

/**
 * Maps BigInteger to and from two's-complement content bytes.
 */
class BigIntegerPrimitiveFilter extends PrimitiveFilter
{
	public boolean	IsSupportedObject(Class c){
		Class s = null;
		try{
			s = Class.forName("java.math.BigInteger");
		}catch(Exception e){ return false; }
		return IsSuperClass(s,c);
	}
	public byte[]	Encode(Object object){

		BigInteger src = (BigInteger)object;

		byte		raw[];
		byte		image[] = null;

		raw = src.toByteArray();
		// keep non-negative values non-negative by prefixing a zero byte when the top bit is set
		if( (raw[0] & 0x80 ) != 0 && src.signum() >= 0 ){
			image = new byte[ raw.length + 1 ];
			System.arraycopy( raw, 0, image, 1, raw.length );
			image[0] = 0;
		}else{
			image = raw;
		}
		
		return image;
	}
	public Object	Decode(byte[] encoded){
		// Big-endian two's complement: 0xFF decodes to -1. An empty array throws
		// NumberFormatException.
		return new BigInteger( encoded );
	}
}
