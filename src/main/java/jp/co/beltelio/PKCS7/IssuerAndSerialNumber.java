/*
 * Pairs an issuer Name with a serial number as a two-field Sequence identifying a certificate. The
 * no-argument form starts with an empty name and serial 0.
 */
package jp.co.beltelio.PKCS7;

import java.math.BigInteger;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Name;

public class IssuerAndSerialNumber extends Sequence {
  public IssuerAndSerialNumber(Name issuer, BigInteger targetSerialNumber) {
    Require("issuer", 0, 16);
    Require("serialNumber", 0, 2);
    this.issuer = issuer;
    this.serialNumber = targetSerialNumber;
  }
  public IssuerAndSerialNumber() {
    Require("issuer", 0, 16);
    Require("serialNumber", 0, 2);
    this.issuer = new Name();
    this.serialNumber = new BigInteger("0");
  }
  public String toString() {
    // Gives "issuer:serial", with the issuer text taken from Name.toString.
    return issuer.toString() + ":" + serialNumber.toString();
  }
  /**
   * This overloads rather than overrides Object.equals, so equals(Object) calls and hash-based
   * collections still use identity; here both issuer and serial must match.
   */
  public boolean equals(IssuerAndSerialNumber target) {
    if (issuer.equals(target.issuer)) {
      if (serialNumber.equals(target.serialNumber)) {
        return true;
      }
    }
    return false;
  }


  public Name issuer;
  public BigInteger serialNumber;
}
