/*
 * Checked exception with an optional message, constructed like a plain Exception.
 */
package jp.co.beltelio.X209;

public class NoSuchField
  extends Exception
{
  public NoSuchField()
  {
    super() ;
  }

  public NoSuchField(String out)
  {
    super(out) ;
  }
}
