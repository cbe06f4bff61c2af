package jp.co.beltelio.X209;

public abstract class SetOf extends ArrayOf
{
	public SetOf()
	{
		try
		{
			// Universal SET tag (class 0, type 17). A setter failure is ignored.
			this.Class(0); // for universal
			this.Type(17); // set type
		}
		catch(Exception e)
		{
		}
	}
}
