/*
 * An OctetString retagged as type 0x16; both constructors call init after the superclass
 * constructor.
 */
package jp.co.beltelio.X209;

public class IA5String
	extends OctetString
{
	public IA5String()
	{
		init() ;
	}

	public IA5String(String Content)
	{
		super(Content) ;
		init() ;
	}

	protected void init()
	{
		try
		{
			Type(0) ;
			Type(0x16) ;
		}
		catch (Exception e)
		{}

	}
}
