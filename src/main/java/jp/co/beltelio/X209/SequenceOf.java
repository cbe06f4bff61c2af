/*
 * Abstract ArrayOf that tags itself as a SEQUENCE, ignoring tag errors.
 */
package jp.co.beltelio.X209;

public abstract class SequenceOf extends ArrayOf
{
	public SequenceOf()
	{
		try
		{
			this.Class(0); // for universal
			this.Type(16); // sequence type
		}
		catch(Exception e)
		{
		}
	}
}
