/*
 * Signs the content of a SignableData and records the result as a SignerInfo. The five shorter
 * sign overloads fill in defaults, namely no attributes and the digest in DEFAULT_HASH_ALGORITHM,
 * then call the six-argument one. That method computes the signature, lists the digest algorithm
 * on the target if it is new, and appends the SignerInfo. addCertificate and addCRL enable and
 * extend the matching optional lists.
 */
package jp.co.beltelio.PKCS7;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.PKCS9.PKCS9;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.Attribute;
import jp.co.beltelio.rfc2459.CertificateList;
import jp.co.beltelio.rfc2459.Name;

/**
 * Adds SignerInfo signatures to a SignableData; the twin of ExternalVerifier, so what one signs
 * the other checks.
 */
class ExternalSigner implements Signer {

  /**
   * Public and not final, so changing it changes the digest of every later call that uses the
   * default.
   */
  public static int[] DEFAULT_HASH_ALGORITHM = ObjectID.SHA1;
  SignableData target = null;

  public ExternalSigner(SignableData target) {
    this.target = target;
  }

  public void sign(Name issuer, BigInteger serialNumber, PrivateKey key) throws SignatureException {
    sign(issuer, serialNumber, key, null, null, new ObjectID(DEFAULT_HASH_ALGORITHM));
  }

  public void sign(Name issuer, BigInteger serialNumber, PrivateKey key, Attributes authenticateds)
      throws SignatureException {
    sign(issuer, serialNumber, key, authenticateds, null, new ObjectID(DEFAULT_HASH_ALGORITHM));
  }

  public void sign(Name issuer, BigInteger serialNumber, PrivateKey key,
      Attributes authenticateds, Attributes unauthenticateds) throws SignatureException {
    sign(issuer, serialNumber, key, authenticateds, unauthenticateds, new ObjectID(DEFAULT_HASH_ALGORITHM));
  }

  public void sign(Name issuer, BigInteger serialNumber, PrivateKey key, ObjectID algorithm)
      throws SignatureException {
    sign(issuer, serialNumber, key, null, null, algorithm);
  }

  public void sign(Name issuer, BigInteger serialNumber, PrivateKey key,
      Attributes authenticateds, ObjectID algorithm) throws SignatureException {
    sign(issuer, serialNumber, key, authenticateds, null, algorithm);
  }

  /**
   * algorithm is the digest; the signature algorithm is its name + "with" + the key's algorithm,
   * as ExternalVerifier builds it. With authenticated attributes (null means none) the signature
   * covers them plus the PKCS#9 contentType and messageDigest (S/MIME), otherwise the content
   * itself (PEM).
   */
  public void sign(Name issuer, BigInteger serialNumber, PrivateKey key,
      Attributes authenticateds, Attributes unauthenticateds, ObjectID algorithm)
      throws SignatureException {

    String messageDigestName = algorithm.toString();
    // Uppercased below, and JCA algorithm names ignore case, so a digest named SHA1 with an RSA
    // key gives SHA1WITHRSA.
    String signatureAlgorithm = messageDigestName + "with" + key.getAlgorithm();

    SignerInfo info = new SignerInfo();
    // Version 1 is the only value this code writes.
    info.version = 1;
    info.issuerAndSerialNumber = new IssuerAndSerialNumber(issuer, serialNumber);
    info.digestAlgorithm = new DigestAlgorithmIdentifier(algorithm.getArray());
    info.digestEncryptionAlgorithm =
      new DigestEncryptionAlgorithmIdentifier(new ObjectID(key.getAlgorithm()).getArray());

    Signature signature = null;
    try {
      // These content bytes are what get signed directly or digested.
      byte[] image = target.getContentInfo();
      signature = Signature.getInstance(signatureAlgorithm.toUpperCase());
      signature.initSign(key);

      if (authenticateds == null) {
        signature.update(image);
      } else {
        // The digest covers the same bytes the signature would cover without attributes; its value
        // goes into the messageDigest attribute.
        MessageDigest md = MessageDigest.getInstance(messageDigestName.toUpperCase());
        byte[] messageDigest = md.digest(image);

        // The order is fixed: contentType first, then messageDigest, then the caller's attributes
        // in their given order.
        Attributes attributes = new Attributes();
        Attribute contentType = new Attribute();
        contentType.type = new ObjectID(PKCS9.OID.CONTENT_TYPE);
        contentType.values.add(target.getContentInfoType());
        attributes.add(contentType);
        Attribute digest = new Attribute();
        digest.type = new ObjectID(PKCS9.OID.MESSAGE_DIGEST);
        digest.values.add(new OctetString(messageDigest));
        attributes.add(digest);
        for (int i = 0; i < authenticateds.length(); i++) {
          attributes.add(authenticateds.get(i));
        }

        // A new Attributes is a universal SET (17), the form the signature covers; SignerInfo
        // stores it under the implicit tag [0].
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attributes.Store(out);
        out.close();
        signature.update(out.toByteArray());

        info.authenticatedAttributes = attributes;
        info.Enable("authenticatedAttributes");
      }

      // Taken before unauthenticated attributes are attached, so those are never covered by the
      // signature.
      info.encryptedDigest = signature.sign();

      // Null leaves the unauthenticated field disabled.
      if (unauthenticateds != null) {
        info.unauthenticatedAttributes = unauthenticateds;
        info.Enable("unauthenticatedAttributes");
      }
    } catch (NoSuchAlgorithmException nsae) {
      throw new SignatureException(nsae.toString());
    } catch (InvalidKeyException ike) {
      throw new SignatureException(ike.toString());
    } catch (PKCS7Exception pkcs7e) {
      throw new SignatureException(pkcs7e.getMessage());
    } catch (SignatureException se) {
      throw se;
    } catch (Exception e) {
      throw new SignatureException(e.toString());
    }

    // the digest algorithm is listed once for all signers that use it
    DigestAlgorithmIdentifiers digests = target.getDigestAlgorithms();
    boolean listed = false;
    // Compares OIDs with equals; any match sets the flag and no second entry is added.
    for (int i = 0; i < digests.length(); i++) {
      if (digests.get(i).algorithm.equals(algorithm)) {
        listed = true;
      }
    }
    if (!listed) {
      digests.add(new DigestAlgorithmIdentifier(algorithm.getArray()));
    }

    // Enabled before the add so the list is present from the first signer on.
    target.enableSignerInfos();
    target.getSignerInfos().add(info);
  }

  /**
   * Enables the certificates list before appending to it.
   */
  public void addCertificate(ExtendedCertificateOrCertificate ecertificate) {
    target.enableCertificates();
    target.getCertificates().add(ecertificate);
  }

  public void addCRL(CertificateList crl) {
    // Enables the CRL list before appending to it.
    target.enableCRLs();
    target.getCRLs().add(crl);
  }

}
