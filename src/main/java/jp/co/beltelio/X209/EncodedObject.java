/*
 * Keeps an element's tag (class, type and primitive flag) and its raw content bytes without
 * interpreting them, so elements can be read and written back unchanged. LoadHeader decodes the
 * identifier octet, and the content loaders copy the length prefix together with the content into
 * EncodedImage. StoreContent writes that buffer back verbatim, so the length and the bytes stay
 * consistent. Structured content is read by loading nested EncodedObject items one after another.
 * toString decodes some universal types through a matching typed class for display.
 */
package jp.co.beltelio.X209;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
	Holds an object as its encoded image, without interpreting the content.
*/
public class EncodedObject
	extends X209Object
{
	/**
	 * Primitive or constructed form; it is set from the header bit on load and written back by
	 * StoreHeader.
	 */
	private boolean isPrimitive = true ;
	private byte[] EncodedImage = null ;
							// Content may be 'primitive' or 'structure'.

	public EncodedObject()
    {
		try
		{
			Class(-1) ;
			Type(-1) ;
		}
		catch (Exception e)
		{
			System.err.println("あり得ません") ;
		}
    }

	public EncodedObject(int Class, int Type, boolean isPrimitive, byte[] EncodedImage)
		throws InvalidContentClass
    {
		this() ;
  		Class(Class) ;
  		Type(Type) ;

		this.isPrimitive = isPrimitive ;

		// Copies the caller's array, so later changes to it do not alter this object. StoreContent
		// writes this array as the whole content with no length of its own, so it should begin
		// with the length bytes, as the loaders store them.
		this.EncodedImage = new byte[EncodedImage.length] ;
		System.arraycopy(EncodedImage, 0, this.EncodedImage, 0, this.EncodedImage.length) ;
	}

	public EncodedObject(X209Object src)
	{
		this() ;

		try
		{
			ByteArrayOutputStream bufo ;
			ByteArrayInputStream bufi ;

			bufo	= new ByteArrayOutputStream() ;

			// Round-trips src through its own encoding, so this object takes src's tag and raw
			// bytes; a failure is logged and not rethrown.
			src.Store(bufo) ;

			bufi	= new ByteArrayInputStream(bufo.toByteArray()) ;
			Load(bufi) ;
		}
		catch (Exception e)
		{
			System.err.println("Warning: EncodedObject(X209Object) : Can not encoded with " + src.getClass().getName()) ;
			e.printStackTrace() ;
		}
	}

    public boolean IsPrimitive()
    {
		return isPrimitive ;
    }

    public void IsPrimitive(boolean isPrimitive)
    {
		this.isPrimitive = isPrimitive ;
    }

	public boolean IsAvailable()
	{
			// Only class and type are checked; the body is not examined.

		if (Class() == -1)
			return false ;

		if (Type() == -1)
			return false ;

		return true ;
	}

	public int StoreContent(OutputStream Container)
		throws IOException
	{
		byte[] buf ;

		// EncodedImage already begins with the length, so nothing is prefixed here.
		buf = getBytes() ;
		if (Container != null)
			Container.write(buf) ;

		return buf.length ;
	}

	public int LoadPrimitiveContent(InputStream Stream)
		throws IOException
	{
			// the internal buffer keeps the length prefix together with the content

		ByteArrayOutputStream bufo ;

		int length ;

		// A negative result marks indefinite length, which a primitive cannot have.
		length = LoadIntWith8Bit(Stream) ;
		bufo = new ByteArrayOutputStream() ;

		if (length < 0)
			throw new IOException("Class:" + Class() + " Type:" + Type() + " : Primitive has unspecified length") ;

		{
			byte[] buf ;
			int obtained ;
			int index ;

			// The length is re-encoded into the buffer first, so EncodedImage holds the prefix
			// plus the content and the return value counts both.
			StoreIntWith8Bit(bufo, length) ;

			buf = new byte[Math.min(length, 8192)] ;
			index = 0 ;
			while (index < length)
			{
				// Reads in chunks of up to 8192 bytes until the declared length is reached; a
				// stream that ends early raises IOException.
				obtained = Stream.read(buf, 0, Math.min(length - index, buf.length)) ;
				if (obtained <= 0)
					throw new IOException("長さ:" + length + " 読み込んだ長さ:" + index) ;
				bufo.write(buf, 0, obtained) ;
				index += obtained ;
			}

			EncodedImage = bufo.toByteArray() ;
			return EncodedImage.length ;
		}
	}

    public int LoadStructureContent(InputStream Stream)
		throws IOException
    {
		// the internal buffer keeps the length prefix together with the content

      	int length ;
      	int size ;

      	size = 0 ;

      	length = LoadIntWith8Bit(Stream) ;

		ByteArrayOutputStream bufo ;

		bufo = new ByteArrayOutputStream() ;

		size = 0 ;

		// The length, negative or not, is written into the buffer ahead of the nested items.
		StoreIntWith8Bit(bufo, length) ;

		// a negative length means indefinite length, terminated by an end-of-contents item
		while ((length < 0) || (size < length))
		{
			EncodedObject item ;
			int c ;
			int t ;

			// Each nested element is loaded as another EncodedObject and stored again into the
			// buffer; size counts the bytes it took.
			item = new EncodedObject() ;
			item.Load(Stream) ;

			c = item.Class() ;
			t = item.Type() ;

			try
			{
				size += item.Store(bufo) ;
			}
      		catch (ObjectUnavailableException e)
      		{
        		throw new IOException(e.toString()) ;
      		}
			// Class 0, type 0 is the end-of-contents item: it is kept in the buffer and ends the
			// loop in both definite and indefinite form.
			if ((c == 0) && (t == 0))
				break ;
		}

		EncodedImage = bufo.toByteArray() ;
		return EncodedImage.length ;
    }

	public byte[] getBytes()
	{
		if (EncodedImage == null)
			return new byte[1] ;	// returns 1-byte zero. means uninitialized

		return EncodedImage ;
	}

	protected int StoreHeader(OutputStream Container)
		throws IOException
	{
		byte[] buf = {0} ;
		// The identifier octet is the class bits OR the constructed bit OR the type. From TYPE_MAX
		// up, the low bits hold TYPE_MAX and the type number follows in 7-bit groups.
		buf[0] |= Class() ;

		if (! IsPrimitive())
			buf[0] |= STYLE_CONSTRACTOR ;

		if (Type() >= TYPE_MAX)
		{
			buf[0] |= TYPE_MAX ;

			if (Container != null)
				Container.write(buf) ;
			return 1 + StoreIntWith7Bit(Container, Type()) ;
		}
		else
		{
			buf[0] |= Type() ;
			if (Container != null)
				Container.write(buf) ;
			return 1 ;
		}
	}

	protected int LoadHeader(InputStream Stream)
		throws IOException
	{
		int obtained ;
		byte[] buf ;

		buf = new byte[1] ;

		// Reads one byte in a single call; any other count, such as -1 at end of stream, fails.
		obtained = Stream.read(buf) ;
		if (obtained != buf.length)
		{
			(new Exception()).printStackTrace() ;
			System.out.println("ヘッダの読み込みで問題が発生しました。loaded = " + obtained
				+ " header.length = " + buf.length + " with " + Stream) ;
			throw new IOException() ;
		}

		try
		{
			Class(buf[0] & CLASS_MASK) ;

			if ((buf[0] & STYLE_MASK) == 0)
				isPrimitive = true ;
			else
				isPrimitive = false ;
		}
		catch (InvalidContentClass e)
		{
			throw new IOException() ;
		}

		if ((buf[0] & TYPE_MASK) == TYPE_MAX)
		{
			// the type number follows in 7-bit groups

			Type(LoadIntWith7Bit(Stream)) ;
			// Header size is 1 plus the length the type number takes when re-encoded with a null
			// stream.
			return 1 + StoreIntWith7Bit(null, Type()) ;
		}
		else
		{
			Type(buf[0] & TYPE_MASK) ;
			return 1 ;
		}
	}

	public String toString()
	{
		// Only universal class gets decoded output. The content loaders read from getBytes, which
		// begins with the length prefix as they expect.
		if (Class() == 0)				// Universal
		{
			X209Object tmp ;
			int t ;
			ByteArrayInputStream bufi ;

			bufi = new ByteArrayInputStream(getBytes()) ;
			tmp = null ;

			t = Type() ;

			if (t == 0x03) // -> BitString()
				tmp = new BitString() ;

			else if (t == 0x04) // OCTET STRING -> OctetString()
				tmp = new OctetString() ;

			else if (t == 0x06) // -> ObjectID()
				tmp = new ObjectID() ;

			else if (t == 0x0C) // -> UTF8String()
				tmp = new UTF8String() ;

			else if (t == 0x12) // Numeric string -> OctetString()
				tmp = new OctetString() ;

			else if (t == 0x13) // Printable string -> OctetString()
				tmp = new OctetString() ;

			else if (t == 0x14) // T61 string -> OctetString()
				tmp = new OctetString() ;

			else if (t == 0x15) // Videotex string -> OctetString()
				tmp = new OctetString() ;

			else if (t == 0x16) // -> IA5String()
				tmp = new IA5String() ;

			else if (t == 0x17) // -> UTCTime()
				tmp = new UTCTime() ;

			else if (t == 0x18) // -> GeneralizedTime()
				tmp = new GeneralizedTime() ;

			else if (t == 0x1C) // Universal String type -> OctetString()
				tmp = new OctetString() ;

			else if (t == 0x1E) // -> BMPString()
			{
				tmp = new BMPString() ;
			}
			else
            {
				// Other universal types fall back to the inherited text.
				return super.toString() ;
            }

			// Decode errors are ignored, so the typed object prints whatever state it reached.
			try
			{
				if (IsPrimitive())
					tmp.LoadPrimitiveContent(bufi) ;
				else
					tmp.LoadStructureContent(bufi) ;
			}
			catch (Exception e)
			{}

			return tmp.toString() ;
		}
		else
			return super.toString() ;
	}
}
