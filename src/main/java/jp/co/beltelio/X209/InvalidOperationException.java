/*
 * Checked exception with an optional message, passed straight to Exception.
 */
package jp.co.beltelio.X209;

public class InvalidOperationException
	extends Exception
{
  public InvalidOperationException()
  {
    super() ;
  }

  public InvalidOperationException(String out)
  {
    super(out) ;
  }
}
