/*
 * Checks signatures in a SignableData. It finds the SignerInfo matching an issuer and serial
 * number and builds a Signature named from the signer's digest algorithm and the key's algorithm.
 * When authenticated attributes are present, it first checks their message-digest attribute
 * against a digest of the content, then signs over the re-encoded attributes; otherwise it signs
 * over the content bytes directly. verify then checks the stored encrypted digest, and any failure
 * surfaces as SignatureException. The remaining getters copy signer identifiers, certificates and
 * CRLs from the target into arrays.
 */
package jp.co.beltelio.PKCS7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.PKCS9.PKCS9;
import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.Attribute;
import jp.co.beltelio.rfc2459.Certificate;
import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2459.Name;

class ExternalVerifier implements Verifier {

  public static int[] DEFAULT_HASH_ALGORITHM = ObjectID.SHA1;
  /**
   * The signed structure that every lookup reads; set once by the constructor.
   */
  SignableData target = null;

  public ExternalVerifier(SignableData target) {
    this.target = target;
  }

  protected static void dump(byte[] data) {
    SignedData.dump(data);
  }

  public void verify(Certificate certificate) throws SignatureException {
    // Delegates with the certificate's issuer, serial number and public key.
    verify(certificate.issuer(), certificate.serialNumber(), certificate.getPublicKey());


  }

  public void verify(Name issuer, BigInteger serial, PublicKey publicKey) throws SignatureException {

    // search SignerInfo from signerInfos
    SignerInfo info = findSignerInfo(issuer, serial);

    Signature signature = null;

    // An unmatched issuer and serial stops verification before any cryptographic work.
    if (info == null) {
      throw new SignatureException(issuer + ":" + serial + "'s signature is not found");
    }
    //
    // with authenticated attributes the signature covers them (S/MIME), otherwise the content itself (PEM)
    //
    if (info.IsEnable("authenticatedAttributes")) {
      signature = verifyForSMIME(info, issuer, serial, publicKey);
    } else {
      signature = verifyForPEM(info, publicKey);
    }

    // verify!
    byte [] encryptedDigest = info.encryptedDigest;
    // Both helpers have already fed the signed bytes, so only the comparison with the stored
    // encrypted digest remains.
    if (!signature.verify(encryptedDigest)) {
      throw new SignatureException("Encrypted Digest is not match");
    }
  }

  protected Signature verifyForPEM(SignerInfo info, PublicKey publicKey) throws SignatureException {

    // The Signature name joins the digest name and key algorithm, e.g. "SHA1" and "RSA" give
    // "SHA1withRSA", looked up as "SHA1WITHRSA".
    String messageDigestName = info.digestAlgorithm.toString();

    // prepare Signature Algorithm
    String signatureAlgorithm = messageDigestName + "with" + publicKey.getAlgorithm();

    Signature signature = null;

    try {
      signature = Signature.getInstance(signatureAlgorithm.toUpperCase());
      signature.initVerify(publicKey);
      // Without authenticated attributes the signature covers the raw content bytes from
      // getContentInfo.
      signature.update(target.getContentInfo());
    } catch (NoSuchAlgorithmException nsae) {
      // Lookup, key and content failures are all rethrown as SignatureException, so callers handle
      // one exception type.
      throw new SignatureException(nsae.toString());
    } catch (InvalidKeyException ike) {
      throw new SignatureException(ike.toString());
    } catch (PKCS7Exception pkcs7e) {
      throw new SignatureException(pkcs7e.getMessage());
    }
    // ok if reached here.
    return signature;
  }


  protected Signature verifyForSMIME(SignerInfo info, Name issuer, BigInteger serial, PublicKey publicKey) throws SignatureException {

    String messageDigestName = info.digestAlgorithm.toString();

    // prepare Signature Algorithm
    String signatureAlgorithm = messageDigestName + "with" + publicKey.getAlgorithm();

    Signature signature = null;
    MessageDigest md = null;
    try {
      // The digest name is upper-cased for lookup, so both the digest and the combined signature
      // name must be known to an installed provider.
      md = MessageDigest.getInstance(messageDigestName.toUpperCase());
      signature = Signature.getInstance(signatureAlgorithm.toUpperCase());
    } catch (NoSuchAlgorithmException nsae) {
      throw new SignatureException(nsae.toString());
    }

    md.reset();


    // calculate message digest
    try {
      byte[] image = target.getContentInfo();
      md.update(image);

    } catch (PKCS7Exception pkcs7e) {
      throw new SignatureException(pkcs7e.getMessage());
    }

    byte [] messageDigest = md.digest();


    // compare message digest with pksc#9 message digest attribute
    Attributes authenticatedAttributes = info.authenticatedAttributes;
    // The content digest must equal the message-digest attribute; a missing attribute or a
    // mismatch fails before the signature is touched.
    byte[] contentDigest = findMessageDigest(authenticatedAttributes);
    if (contentDigest == null) {
      throw new SignatureException("PKCS#9 Message digest attribute not found");
    }

    if (!MessageDigest.isEqual(messageDigest, contentDigest)) {
      throw new SignatureException("Digest is not match");
    }

    // change class and type of authenticatedAttributes, to verify
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try {
      // The attributes are encoded for the signature with class 0 and type 17, then set back to
      // class 128 and type 0 so the SignerInfo keeps its own tagging.
      authenticatedAttributes.Class(0);
      authenticatedAttributes.Type(17);
    } catch (Exception e) {}

    try {
      // Any store failure is reported with the fixed message "I/O Exception".
      authenticatedAttributes.Store(out);
    } catch (Exception e) {
      throw new SignatureException("I/O Exception");
    }

    try {
      authenticatedAttributes.Class(128);
      authenticatedAttributes.Type(0);
    } catch (Exception e) {}

    try {
      out.close();
    } catch (Exception e) {}


    try {
      signature.initVerify(publicKey);
    } catch (InvalidKeyException ike) {
      throw new SignatureException(ike.toString());
    }
    // The signature covers the re-tagged attribute encoding, not the content; the content is bound
    // in only through the digest comparison above.
    signature.update(out.toByteArray());

    // return signature
    return signature;
  }


  /**
   * Returns the raw bytes of the first value of the first attribute whose type is the PKCS#9
   * message-digest OID. The value is stored and reloaded as an OctetString to strip its encoding.
   * It returns null if no attribute matches or decoding fails; later matching attributes are never
   * examined.
   */
  protected static byte[] findMessageDigest(Attributes attributes) {
    int[] oid = PKCS9.OID.MESSAGE_DIGEST;
    int length = attributes.length();
    for (int i = 0; i < length; i++) {
      Attribute attribute = attributes.get(i);
      if (attribute.type.equals(oid)) {
          EncodedObject value = attribute.values.get(0);
          try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            value.Store(out);
            out.close();
            OctetString octet = new OctetString();
            InputStream in = new ByteArrayInputStream(out.toByteArray());
            octet.Load(in);
            in.close();
            return octet.getBytes();
          } catch (Exception e) {
            return null;
          }
      }
    }
    return null;
  }

  /**
   * Issuer names are compared as strings ignoring case and serial numbers exactly; the first match
   * wins, and null means the target has no signer infos or none match.
   */
  protected SignerInfo findSignerInfo(Name name, BigInteger serial) {
    SignerInfos infos = target.getSignerInfos();
    String targetName = name.toString();

    if (infos == null) { return null; }

    int entries = infos.length();
    for (int i = 0; i < entries; i++) {
      SignerInfo entry = infos.get(i);
      IssuerAndSerialNumber id = entry.issuerAndSerialNumber;
      String entryName = id.issuer.toString();
      if (entryName.equalsIgnoreCase(targetName) && id.serialNumber.equals(serial)) {
	  return entry;
      }
    }

    return null;
  }

  public IssuerAndSerialNumber[] getIssuerAndSerialNumber() {
    SignerInfos infos = target.getSignerInfos();
    // One identifier per SignerInfo, in set order; getCertificates and getCRLs copy their sets the
    // same way.
    IssuerAndSerialNumber [] result = new IssuerAndSerialNumber[infos.length()];
    for (int i = 0; i < result.length; i++) {
      result[i] = infos.get(i).issuerAndSerialNumber;
    }
    return result;
  }

  public ExtendedCertificateOrCertificate[] getCertificates() {
    ExtendedCertificatesAndCertificates certificates = target.getCertificates();
    ExtendedCertificateOrCertificate [] list = new ExtendedCertificateOrCertificate[certificates.length()];
    for (int i = 0; i < list.length; i++) {
	list[i] = certificates.get(i);
    }
    return list;
  }

  public CertificateList[] getCRLs() {
    CertificateRevocationLists crls = target.getCRLs();
    CertificateList [] result = new CertificateList[crls.length()];
    for (int i= 0; i < result.length; i++) {
	result[i] = crls.get(i);
    }
    return result;
  }

}
