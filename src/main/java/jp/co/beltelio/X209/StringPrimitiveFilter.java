/*
 * Converts String and StringBuffer field values to UTF-8 bytes and back through UTF8String, for
 * fields that are not X209Object types.
 */
package jp.co.beltelio.X209;

//文字列用
class StringPrimitiveFilter extends PrimitiveFilter {
	public boolean IsSupportedObject(Class type)
	{//どちらかが真ならば真
		if(IsSuperClass("java.lang.String",type))
		{
			return true;
		}
		if(IsSuperClass("java.lang.StringBuffer",type))
		{
			return true;
		}
		return false;
	}
	public byte[] Encode(Object In)
	{
		String string = null;

		// In must not be null, since its runtime class chooses the conversion.
		Class type = In.getClass();

		if(IsSuperClass("java.lang.String",type))
		{
			string = (String)In;
		}
		if(IsSuperClass("java.lang.StringBuffer",type))
		{
			string = ((StringBuffer)In).toString();
		}
		return UTF8String.StringToUTF8(string);
	}
	public Object Decode(byte[] In)
	{
		// Always returns a String, even for a field declared as StringBuffer.
		return UTF8String.utf8ToString(In,In.length);
	}
}
