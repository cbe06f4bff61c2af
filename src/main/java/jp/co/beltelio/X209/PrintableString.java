/*
 * Text OctetString whose overridden init, also run by the parent constructors, sets type 19.
 */
package jp.co.beltelio.X209;

public class PrintableString extends OctetString {
  public PrintableString() {
    init();
  }
  
  public PrintableString(String value) {
    super(value);
    init();
  }

  protected void init() {
    try {
      Type(0);
      Type(19);
    } catch ( Exception e ) {
    }
  }
}
