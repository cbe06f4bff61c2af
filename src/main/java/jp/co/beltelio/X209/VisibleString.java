/*
 * An OctetString tagged with the visible-string type number, which init sets after the superclass
 * constructor has run.
 */
package jp.co.beltelio.X209;

public class VisibleString extends OctetString
{

  public VisibleString()
  {
    init();
  }
  public VisibleString(String str)
  {
    super(str);
    init();
  }

  protected void init()
  {
    try
    {
    Type(TYPE_EOC);
    Type(TYPE_VISIBLE_STRING);
    }
    catch(Exception e){ }
  }







}
