/*
 * An element that encodes and decodes to nothing: its header and content methods return 0 without
 * touching the stream, and IsAvailable always reports false.
 */
package jp.co.beltelio.X209;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FakeObject
	extends X209Object
{
	public boolean IsPrimitive()
	{
		return true ;
	}

	public boolean IsAvailable()
	{
		return false ;
	}

	public int StoreHeader(OutputStream Container)
		throws IOException
	{
		return 0 ;
	}

	public int StoreContent(OutputStream Container)
		throws IOException
	{
		return 0 ;
	}

	public int LoadHeader(InputStream Stream)
		throws IOException
	{
		return 0 ;
	}

	public int LoadPrimitiveContent(InputStream Stream)
		throws IOException
	{
		return 0 ;
	}
}
