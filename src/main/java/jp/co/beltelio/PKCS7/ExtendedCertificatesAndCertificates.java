/*
 * Holds a set of ExtendedCertificateOrCertificate entries; newInstance supplies an empty entry for
 * each new element, and add and get wrap the untyped item list with casts.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;

public class ExtendedCertificatesAndCertificates extends SetOf {

  public X209Object newInstance() {
    return new ExtendedCertificateOrCertificate();
  }

  public void add(ExtendedCertificateOrCertificate obj) {
    addItem(obj);
  }
  public ExtendedCertificateOrCertificate get(int i) {
    return (ExtendedCertificateOrCertificate) getItem(i);
  }

}
