/*
 * Checked exception for private keys or algorithm identifiers outside RSA, DSA and DH.
 */
package jp.co.beltelio.PKCS8;

public class UnsupportedKeyTypeException extends Exception
{
  public UnsupportedKeyTypeException(){}

  public UnsupportedKeyTypeException(java.lang.String msg)
  {
    super(msg);
  }
}
