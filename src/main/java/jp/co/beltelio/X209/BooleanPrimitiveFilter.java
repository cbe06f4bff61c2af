/*
 * Maps a boolean to one content byte: false encodes as 0x00 and true as 0xFF. Decoding reads only
 * the last byte, and any non-zero value there means true.
 */
package jp.co.beltelio.X209;

class	BooleanPrimitiveFilter extends PrimitiveFilter
{
	public boolean	IsSupportedObject(Class c)
	{
		String  name = c.getName();
		if(name.compareTo("boolean")==0)
		return true;
		else return false;
	}
	public byte[]	Encode(Object obj)
	{
		Boolean ans = (Boolean)obj;
		byte	der[] = new byte[1];
		if(ans.booleanValue()==false) der[0] = (byte)0x00;
		else der[0] = (byte)0xff;
		return der;
	}
	public Object	Decode(byte der[])
	{
		if(der[der.length-1] == 0x00) return Boolean.FALSE;
		else return Boolean.TRUE;
	}
}
