/*
 * Models a signed-data structure as an encodable sequence of version, digest algorithms, content
 * info, optional certificates and CRLs, and signer infos. init registers the members in encoding
 * order and gives each an empty default, so every constructor runs it before touching the fields.
 * Callers switch on the optional parts with the enable methods, and toString reads the same flags.
 * Signing and verification are handed to an ExternalSigner or ExternalVerifier built around this
 * object.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;

public class SignedData
	extends Sequence
	implements SignableData, HasSigner, HasVerifier
{
  public static final int sdVer1 = 0x01;
  public static final int sdVer2 = 0x02;
  /**
   * New objects start at version 1; the value is encoded as the version member registered in init.
   */
  public static final int DEFAULT_VERSION = sdVer1;

  public int                                version;
  public DigestAlgorithmIdentifiers         digestAlgorithms;
  public ContentInfo                        contentInfo;
  public ExtendedCertificatesAndCertificates certificates;
  public CertificateRevocationLists         crls;
  public SignerInfos                        signerInfos;

  public SignedData()
  {
    init();
  }

  public SignedData(ContentInfo contentInfo)
  {
    init();
    // Only the content type and the content are taken from the argument, and the content is put
    // into a new EncodedObject built from it rather than assigned directly.
    this.contentInfo.contentType = contentInfo.contentType;
    this.contentInfo.content     = new EncodedObject(contentInfo.content);
    try
    {
      // Turns on the content member of the inner ContentInfo; if this throws, the trace is printed
      // and the object is still returned, with content possibly left off.
      this.contentInfo.Enable("content");
    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Hook called by init to create the contentInfo member; a subclass can override it to put a
   * different ContentInfo in place.
   */
  protected ContentInfo createSignedContentInfo()
  {
    return new ContentInfo();
  }

  protected void init()
  {
    // Registration order fixes the member order; certificates and crls are optional and are told
    // apart by tag numbers 0 and 1 under class value 128.
    Require ("version"                   , 0, 2);
    Require ("digestAlgorithms");
    Require ("contentInfo"               , 0,16);
    Optional("certificates"              ,128, 0);
    Optional("crls"                      ,128, 1);
    Require ("signerInfos");
    this.version           = DEFAULT_VERSION;
    this.digestAlgorithms  = new DigestAlgorithmIdentifiers();
    this.contentInfo       = createSignedContentInfo();
    this.certificates      = new ExtendedCertificatesAndCertificates();
    this.crls              = new CertificateRevocationLists();
    this.signerInfos       = new SignerInfos();
  }

  public String toString()
  { 
    String buf = "";
    buf = "     Version: " + version             + "\n"
        + "   Algorithm: " + digestAlgorithms    + "\n"
        + " ContentInfo: " + contentInfo         + "\n"
        ;
    // Optional members are printed only when enabled; signerInfos is also checked this way even
    // though it is registered as required.
    if(IsEnable("certificates")) 
      buf = buf + "certificates: " + certificates + "\n";
    if(IsEnable("crls"))         
      buf = buf + "        crls: " + crls         + "\n";
    if(IsEnable("signerInfos"))  
      buf = buf + " signerInfos: " + signerInfos;
    return buf;
  }

  public int getVersion()
  {
    return version;
  }

  public DigestAlgorithmIdentifiers getDigestAlgorithms()
  {
    return digestAlgorithms;
  }

  public byte[] getContentInfo()
  	throws PKCS7Exception
  {
    return contentInfo.getContentInfo();
  }

  public ObjectID getContentInfoType()
  {
    return contentInfo.contentType;
  }

  /**
   * Prints a hex dump of 16 bytes per row, each row prefixed by its offset cut to four hex digits:
   * offset 16 gives "0010", and byte -1 masked with 0xff prints as "ff". Offsets of 0x10000 and
   * above keep only their low four digits.
   */
  public static void dump(byte[] buffer)
  {
    for(int i = 0; i < buffer.length; i+=16)
    {
      String dump = null;
      dump = "0000" + Integer.toHexString(i);
      dump = dump.substring(dump.length() - 4, dump.length());
      System.out.print(dump + " : ");
      for(int j = 0; (j < 16 && i+j < buffer.length); j++)
      {
        dump = "00" + Integer.toHexString(buffer[i+j] & 0xff);
        dump = dump.substring(dump.length() - 2, dump.length());
        System.out.print(dump + " ");
      }
      System.out.println();
    }
  }

  public void enableCertificates()
  {
    try
    {
      Enable("certificates");
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.err);
    }
  }

  public ExtendedCertificatesAndCertificates getCertificates()
  {
    return certificates;
  }

  /**
   * Unlike enableCertificates, a failure here is discarded without any output; enableSignerInfos
   * behaves the same way.
   */
  public void enableCRLs()
  {
    try
    {
	  Enable("crls");
    }
    catch (Exception ex)
    {
    }
  }

  public CertificateRevocationLists getCRLs()
  {
    return crls;
  }

  public SignerInfos getSignerInfos()
  {
    return signerInfos;
  }

  public void enableSignerInfos()
  {
    try
    {
      Enable("signerInfos");
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Each call creates a new ExternalSigner around this object; no signer is cached.
   */
  public Signer getSigner()
  {
    return new ExternalSigner(this);
  }

  /**
   * Likewise returns a fresh ExternalVerifier for this object on every call.
   */
  public Verifier getVerifier()
  {
    return new ExternalVerifier(this);
  }
}
