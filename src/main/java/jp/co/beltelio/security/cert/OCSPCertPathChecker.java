package jp.co.beltelio.security.cert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.X509CertSelector;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.co.beltelio.PKI.OCSP;
import jp.co.beltelio.PKI.OCSPProtocol;
import jp.co.beltelio.PKI.OperationAbortedException;
import jp.co.beltelio.PKI.implement.HttpOcspClient;
import jp.co.beltelio.PKI.implement.OCSPV1Protocol;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.rfc2459.AccessDescription;
import jp.co.beltelio.rfc2459.AuthorityInfoAccessSyntax;
import jp.co.beltelio.rfc2459.GeneralName;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2560.Request;
import jp.co.beltelio.security.Debug;

/**
 * This class extends PKIXCertPathChecker class to provide mechanism to support OCSP definied in RFC2560.
 * 
 *  Certificates with the OCSP-NOCHECK extension are skipped.
 * 
 */
public class OCSPCertPathChecker extends PKIXCertPathChecker {
  protected static Debug debug = null;
  static {
      debug = Debug.getInstance("certpath");
  }

  /*
   * attributes 
   */
  /**
   * forward direction status.
   * <p>
   * <code>true</code> if PKIXCertPathChecker is going to seek forward certificate on certificate chain.
   */
  protected boolean isForward = false;

  /**
   * issuer's DN
   */
  protected Name issuerName = null;
  /**
   * issuer's public key
   */
  protected PublicKey issuerPublicKey = null;

  /**
   * OCSP query cache
   */
  protected Hashtable ocspCache = new Hashtable();

  /*
   * OCSP certificate path validator
   */
  protected CertPathValidator pathValidator = null;
  protected CertPathParameters pathValidateParameters = null;
  /**
   * Without a validator, no response is ever verified, so every OCSP answer counts as UNKNOWN and
   * no certificate is reported revoked.
   */
  public void setCertPathValidator(CertPathValidator validator, CertPathParameters params) {
      pathValidator = validator;
      pathValidateParameters = params;
  }

  /**
   * OID definitions.
   */
  public static final String OID_STRING_AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";
  public static final String OID_STRING_OCSP_NO_CHECK = "1.3.6.1.5.5.7.48.1.5";

  /**
   * Compared with AccessDescription.accessMethod to pick the OCSP entries out of the authority
   * information access extension.
   */
  public static final int[] OID_OCSP = {1,3,6,1,5,5,7,48,1};

  /**
   * Certificate status values.
   */
  public static final int STATUS_GOOD = 0;
  /**
   * These follow the order of the CertStatus CHOICE in RFC 2560 (good, revoked, unknown), since
   * revokeChecking returns certStatus.Type() directly.
   */
  public static final int STATUS_REVOKED = 1;
  public static final int STATUS_UNKNOWN = 2;

  /*
   * constructors
   */
  public OCSPCertPathChecker() {
      super();
  }
  
  /**
   * copy consturctor.
   * @param checker the source to be copied.
   */
  public OCSPCertPathChecker(OCSPCertPathChecker checker) {
      super();
      isForward     = checker.isForward;
      issuerName    = checker.issuerName;
      // The cache Hashtable is shared, not copied, so clones read and fill the same cache; every
      // access is synchronized on the table.
      ocspCache     = checker.ocspCache;
      issuerPublicKey = checker.issuerPublicKey;
      pathValidator = checker.pathValidator;         // need not deep copy
      pathValidateParameters = checker.pathValidateParameters;  // need not deep copy
  }

  /* (non-Javadoc)
   * @see java.security.cert.PKIXCertPathChecker#init(boolean)
   */
  public void init(boolean forward) throws CertPathValidatorException {
      // Issuer state is cleared so each path starts without the issuer left over from a previous
      // one.
      isForward = forward;
      issuerName = null;
      issuerPublicKey = null;
  }
  /* (non-Javadoc)
   * @see java.security.cert.PKIXCertPathChecker#isForwardCheckingSupported()
   */
  public boolean isForwardCheckingSupported() {
      // Only reverse checking is supported, so certificates arrive from the trust anchor side
      // toward the target, and each one checked becomes the issuer for the next (see
      // revokeChecking).
      return false;
  }
  /* (non-Javadoc)
   * @see java.security.cert.PKIXCertPathChecker#getSupportedExtensions()
   */
  public Set getSupportedExtensions() {
      Set extensions = new HashSet();
      extensions.add(OID_STRING_AUTHORITY_INFO_ACCESS);
      extensions.add(OID_STRING_OCSP_NO_CHECK);
      return extensions;
  }

  /* (non-Javadoc)
   * @see java.security.cert.PKIXCertPathChecker#check(java.security.cert.Certificate, java.util.Collection)
   */
  public void check(Certificate cert, Collection unresolvedCritExts) throws CertPathValidatorException {
      // Only a REVOKED answer fails the check; GOOD, UNKNOWN, a missing extension and OCSP-NOCHECK
      // all let the certificate pass.
      java.security.cert.X509Certificate target = null;

      debug.println("OCSPCertPathChecker.check() --- checking certificate status by OCSP");

      /*
       * validate input certificate instance type
       */
      if(cert instanceof java.security.cert.X509Certificate) {
          target = (java.security.cert.X509Certificate)cert;
      } else {
          throw new CertPathValidatorException("Unsupported certificate instance");
      }
      
      // The finally block removes both handled extensions from unresolvedCritExts on every exit,
      // including on revocation or error.
      try {
          debug.println("Target is " + target.getSubjectDN());

          /*
           * check ocspnocheck extension.
           */
          if(target.getExtensionValue(OID_STRING_OCSP_NO_CHECK) != null) {
              debug.println(target.getIssuerX500Principal().getName() + ":" + target.getSerialNumber().toString(16) + " has OCSP-NOCHECK");
              return;
          }

          /*
           * check authority info access extension.
           */
          byte[] authorityInfo = target.getExtensionValue(OID_STRING_AUTHORITY_INFO_ACCESS);
          if(authorityInfo == null) {
              //
              // if no AuthrorityInfoAccess, this method does nothing.
              //
              debug.println("AuthrorityInfoAccess dose not exists");
              return;
          }
          // Any decoding error here is rethrown as CertPathValidatorException by the catch below.
          AuthorityInfoAccessSyntax info = getAuthorityInfoAccessSyntax(authorityInfo);
          
          /*
           * check certificate status by OCSP.
           */
          for(int i = 0; i < info.length(); i++) {
              AccessDescription desription = info.get(i);
              
              if(desription.accessMethod.equals(OID_OCSP)) {
                  //
                  // if certificate is revoked, throw CertPathValidatorException
                  // other case, contunue processing.
                  //
                  if(revokeChecking(desription.accessLocation, target) == STATUS_REVOKED) {
                      // This exception is also caught below and rewrapped, keeping only its
                      // message.
                      throw new CertPathValidatorException("Detect revoke info");
                  }
              }
          }
          
          /*
           * if OCSP returns "GOOD", nothing happens.
           */
          debug.println("OCSPCertPathChecker.check() can not detect problem");

          return;
      } catch(Exception e) {
          /*
           * wrap Exception by CertPathValidatorException
           */
          throw new CertPathValidatorException(e.getMessage());
      } finally {
          /*
           * modify parameter
           */
          unresolvedCritExts.remove(OID_STRING_AUTHORITY_INFO_ACCESS);
          unresolvedCritExts.remove(OID_STRING_OCSP_NO_CHECK);
      }
  }
  
  /**
   * This method return Certificate status infomation of target certificate.
   * 
   * @param uri URI where OCSP service located.
   * @param target the certificate to be checked.
   * @return certificate status.
   */
  protected int revokeChecking(GeneralName uri, java.security.cert.X509Certificate target) {
      OCSP.Responses response = null;
      OCSP agent = null;
      OCSPProtocol protocol = null;
      int result = STATUS_UNKNOWN;
      String URI = null;

      /*
       * get URI for accessing OCSP service
       */
      if(uri.Type() == GeneralName.URI) {
          URI = uri.uniformResourceIdentifier;
      } else {
          //
          // can not handle access method. return UNKNOWN.
          //
          return STATUS_UNKNOWN;
      }
      
      // Used only when no earlier certificate of this path has set the issuer.
      if(issuerName == null) {
          issuerName = new Name(target.getIssuerDN().toString(), Name.TYPE_OF_SUN_COMPAT);
          issuerPublicKey = target.getPublicKey();
      }

      try {
          //
          // get query to OCSP responder to revocation checking.
          //
          Request ocspRequest = new Request(issuerName, issuerPublicKey, target.getSerialNumber());
          Integer cachedStatus = null;

          /*
           * check cache
           */
          synchronized(ocspCache) {
              cachedStatus = (Integer)ocspCache.get(ocspRequest.reqCert.toString());
          }
          
          // Only statuses from validated responses are cached, so failures and unverified answers
          // are tried again on the next check.
          if(cachedStatus != null) {
              //
              // if cached data exists, just return cached data.
              // if cached status is GOOD or REVOKED, return it.
              //
              debug.println("OCSPCertPathChecker.revokeChecking() OCSP result was cached");
              result = cachedStatus.intValue();
              return result;
          }

          /*
           * initialize agent to communitate with OCSP service.
           */
          protocol = new OCSPV1Protocol();
          agent = new HttpOcspClient(URI, protocol);
          
          //
          //establish communicate to OCSP responder, 
          // if error caused, MalformedURI or OperationAbortedException will be thrown.
          //
          response = agent.verify(ocspRequest);

          // A response whose signer path does not validate is treated as UNKNOWN and is not
          // cached.
          if (validationCheck(response)) {
              // Only the first single response is read.
              result = response.response[0].certStatus.Type();

              //
              // cache access results.
              //
              synchronized(ocspCache) {
                  ocspCache.put(ocspRequest.reqCert.toString(), new Integer(result));
              }
          } else {
              result = STATUS_UNKNOWN;
          }
      } catch(MalformedURLException mue) {
          //
          // can not parse URI in accessLocation, 
          // return UNKNOWN.
          //
          result = STATUS_UNKNOWN;
      } catch(OperationAbortedException oae) {
          //
          // OCSP operation aborted, 
          // return UNKNOWN.
          //
          result = STATUS_UNKNOWN;
      } finally {
          //
          // the checked certificate becomes the issuer of the next one.
          //
          issuerName = new Name(target.getSubjectDN().toString(), Name.TYPE_OF_SUN_COMPAT);
          issuerPublicKey = target.getPublicKey();
      }

      return result;
  }

  protected boolean validationCheck(OCSP.Responses response) {
      if (pathValidator == null) {
          return false;
      } else {
          try {
              // The responder's certificates, minus the last one, form the path to validate; an
              // empty list makes the constructor throw, and the response then counts as
              // unverified.
              CertPath path = new InstantCertPath(response.certificates);
              //
              // clone is necessary to avoid changing all certificate chain check parameters.
              // a failed cast is handled by the catch below, which returns false.
              //
              CertPathParameters params =  (CertPathParameters)pathValidateParameters.clone();

              if(params instanceof PKIXBuilderParameters) {
                  // 
                  // PKIXBuilderParameters are rebuilt with a selector targeting the responder certificate,
                  // keeping the trust anchors, cert stores and checkers.
                  //
                  X509CertSelector selector = new X509CertSelector();
                  // The first certificate of the path is the one the new selector targets.
                  java.security.cert.X509Certificate target = (java.security.cert.X509Certificate)path.getCertificates().get(0);
                  selector.setCertificate(target);
                  selector.setIssuer(target.getIssuerX500Principal().getName());
                  selector.setSerialNumber(target.getSerialNumber());
                  PKIXBuilderParameters oldParams = (PKIXBuilderParameters)params;
                  PKIXBuilderParameters newParams = new PKIXBuilderParameters(oldParams.getTrustAnchors(), selector);
                  newParams.setCertStores(oldParams.getCertStores());
                  // Checkers are carried over from the original parameters.
                  List chekcers = oldParams.getCertPathCheckers();
                  newParams.setCertPathCheckers(chekcers);
                  params = newParams;
              }

              // Any validation failure, failed cast or clone problem ends in false.
              pathValidator.validate(path, params);
              return true;
          } catch (Exception e) {
              return false;
          }
      }
  }

  protected AuthorityInfoAccessSyntax getAuthorityInfoAccessSyntax(byte[] authorityInfoAccess) throws IOException {
      /*
       * unwrap the extension OCTET STRING and decode AuthorityInfoAccessSyntax from its contents.
       */
      InputStream in = null;
      try {
          OctetString ext = new OctetString();
          in = new ByteArrayInputStream(authorityInfoAccess);
          ext.Load(in);
          in.close();
          
          in = new java.io.ByteArrayInputStream(ext.getBytes());
          AuthorityInfoAccessSyntax info = new AuthorityInfoAccessSyntax();
          info.Load(in);
          in.close();
          
          return info;
      } finally {
          if(in != null) {
              try {in.close();} catch(Exception e) {}
          }
      }
  }

  /**
   * The copy shares the cache, validator and parameters with this checker.
   */
  public Object clone() {
      return new OCSPCertPathChecker(this);
  }

  /**
   * This class is used to represent CertPath instant.
   */
  static class InstantCertPath extends CertPath {
      protected java.security.cert.X509Certificate[] path = null;
      protected Set encodings = null;

      public List getCertificates() {
          LinkedList list = new LinkedList();
          for(int i = 0; i < path.length; i++) {
              list.addLast(path[i]);
          }
          return list;
      }
      /**
       * No encoded form is produced, and getEncodings iterates an empty set.
       */
      public byte[] getEncoded() {return null;}
      public byte[] getEncoded(String encoding) {return null;}
      public Iterator getEncodings() {return encodings.iterator();}

      public InstantCertPath(jp.co.beltelio.rfc2459.Certificate[] original) throws Exception {
          super("X.509");
          encodings = new HashSet();
          
          CertificateFactory factory = CertificateFactory.getInstance("X.509");
          
          // the last certificate of the response is not included
          path = new java.security.cert.X509Certificate[original.length - 1];
          // The last certificate of the response is left out: 3 certificates give a path of 2, 1
          // gives an empty path, and 0 makes the array size negative and throws.
          for(int i = 0; i < original.length - 1; i++) {
              ByteArrayOutputStream out = new ByteArrayOutputStream();
              original[i].Store(out);
              out.close();
              InputStream in = new ByteArrayInputStream(out.toByteArray());
              path[i] = (java.security.cert.X509Certificate)factory.generateCertificate(in);
              in.close();
          }
      }
  }
}
