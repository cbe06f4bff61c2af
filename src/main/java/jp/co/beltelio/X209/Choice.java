/*
 * Models a choice among the elements returned by createManagerTable. The object's own Class and
 * Type record which element is selected, and every content read or write is forwarded to that
 * element. Enable checks a pair against the element list before storing it, so each call replaces
 * the earlier choice. With a single element, that element is returned whatever the stored pair is,
 * so it needs no Enable.
 */
package jp.co.beltelio.X209;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
    Choice

    ASN.1表記で CHOICE を表現します。
    選択している要素を Enable メソッドで指定します。
    有効なのは最後に選択したものです。それ以外は無効です。
    要素が１つしかないときは、その要素が常に選択されます。
*/
public class Choice
	extends Structure
{
	public boolean IsPrimitive()
	{
		X209Object selected ;

		selected = Selected() ;
		// With nothing selected, the choice reports itself as primitive.
		if (selected == null)
			return true;

		return selected.IsPrimitive() ;
	}

	protected final X209Object Selected(int Class, int Type)
	{
		int i ;
		X209Object[] elementList  ;
		X209Object t  ;

		elementList = this.createManagerTable() ;
		if (elementList == null)
		{
			System.err.println("Define list is empty") ;
			return null;
		}
		// A one-element list skips the tag comparison, so even the constructor's -1/-1 pair finds
		// that element.
		if (elementList.length == 1)
			return elementList[0] ;

		for (i = 0; i < elementList.length; i++)
		{
			t = elementList[i] ;

			if (t.Class() == Class)
			{
				if (t.Type() == Type)
					return t ;
			}
		}

		return null ;
	}

	private final X209Object Selected()
	{
		return Selected(Class(), Type()) ;
	}

	public void Enable(int Class, int Type)
		throws NoSuchChoiceField
	{
		X209Object selected ;

		selected = Selected(Class, Type) ;
		if (selected == null)
			throw new NoSuchChoiceField() ;

		// This is reached only after the pair matched an element; any exception from the setters
		// is dropped.
		try
		{
			Class(Class) ;
			Type(Type) ;
		}
		catch (Exception e)
		{}
	}

	public boolean IsAvailable()
	{
		X209Object selected ;

		selected = Selected() ;
		// With no selection the choice is unavailable; otherwise the selected element decides.
		if (selected == null)
			return false ;

		return selected.IsAvailable() ;
	}

	public int StoreContent(OutputStream Container)
		throws IOException
	{
		X209Object selected ;

		selected = Selected() ;
		// Writing with no selection fails with an empty IOException, while the loaders below put
		// the stored pair in the message.
		if (selected == null)
			throw new IOException() ;

		return selected.StoreContent(Container) ;
	}

	public int LoadPrimitiveContent(InputStream Stream)
		throws IOException
	{
		X209Object selected ;

		selected = Selected() ;
		if (selected == null)
		{
			throw new IOException("Class = " + Class() + ", Type = " + Type()) ;
		}

		return selected.LoadPrimitiveContent(Stream) ;
	}

	public int LoadStructureContent(InputStream Stream)
		throws IOException
	{
		X209Object selected ;

		selected = Selected() ;
		if (selected == null)
		{
			throw new IOException("Class = " + Class() + ", Type = " + Type()) ;
		}

		return selected.LoadStructureContent(Stream) ;
	}

	public Choice()
	{
		try
		{
			// Until Enable is called, a multi-element choice selects only an element tagged with
			// this -1 pair.
			Class(-1) ;
			Type(-1) ;
		}
		catch (Exception e)
		{}
	}
}
