/*
 * Chooses between a plain certificate and an extended certificate, selected by class and type. The
 * no-argument constructor selects the plain certificate, and toString names whichever alternative
 * is selected by its issuer and serial number.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.PKCS6.ExtendedCertificate;
import jp.co.beltelio.X209.Choice;
import jp.co.beltelio.X209.NoSuchChoiceField;
import jp.co.beltelio.rfc2459.Certificate;

public class ExtendedCertificateOrCertificate extends Choice {
  
  private void init() {
    Require("certificate", 0, 16);
    Require("extendedCertificate", 128, 0);
    certificate = new Certificate();
    extendedCertificate = new ExtendedCertificate();
  }
  
  public ExtendedCertificateOrCertificate() {
    init();
    try{
      // A NoSuchChoiceField here is ignored, leaving the choice as it was before the call.
      Enable(0, 16);
    } catch (NoSuchChoiceField e){
    }
  }
  
  public ExtendedCertificateOrCertificate(Certificate certificate) {
    // The selection made by this() is kept, so the supplied certificate becomes the chosen
    // alternative.
    this();
    this.certificate = certificate;
  }
  
  public String toString() {
    if (( Class() == 0 ) && ( Type() == 16 )) {
      return certificate.issuer() + ":" + certificate.serialNumber(); 
    } else if (( Class() == 128) && ( Type() == 0 )) {
      return extendedCertificate.issuer() + ":" + extendedCertificate.serialNumber(); 
    } else {
      // Any class and type pair other than the two registered in init ends up here.
      return "Unsupported certificate";
    }
  }
  
  public Certificate certificate;
  public ExtendedCertificate extendedCertificate;

}
