/*
 * Raw-content object tagged universal class 0, type 0x05, with content handling inherited.
 */
package jp.co.beltelio.X209;

public class NULL
	extends EncodedObject
{
	public NULL()
	{
		try
		{
			Class(0) ;
			Type(0x05) ;
		}
		catch (Exception e)
		{}
	}
}
