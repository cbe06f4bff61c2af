/*
 * Treats a byte array as its own encoded content. Only byte[] classes are supported; Encode
 * returns the same array and Decode returns a fresh copy.
 */
package jp.co.beltelio.X209;

class ByteArrayPrimitiveFilter extends PrimitiveFilter
{
	public boolean	IsSupportedObject(Class c)
	{
		Class	e;
		String	name;
		if(c.isArray())
		{
			e = c.getComponentType();
			name = e.getName();
			if(name.compareTo("byte")==0)
			return true;
		}
		return false;
	}
	public byte[]	Encode(Object object)
	{
		return (byte[])object;
	}
	public Object	Decode(byte encoded[])
	{
		byte dst[] = new byte[encoded.length];
		System.arraycopy(encoded,0,dst,0,encoded.length);
		return dst;
	}
}
