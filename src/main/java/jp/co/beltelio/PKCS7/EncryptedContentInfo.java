/*
 * Models an encrypted-content record as a Sequence of content type, content-encryption algorithm
 * and an optional encrypted-content octet string. init registers the three fields by class and
 * type and fills defaults, with ContentInfo.data as the type. The three-argument constructor
 * replaces all three and then switches the optional field on.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;

public class EncryptedContentInfo extends Sequence {
  
  public ObjectID contentType;
  public ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithm;
  public OctetString encryptedContent;
    
  private void init() {
    Require("contentType", 0, 6);
    Require("contentEncryptionAlgorithm", 0, 16);
    Optional("encryptedContent", 128, 0);
    contentType = new ObjectID(ContentInfo.data);
    contentEncryptionAlgorithm = new ContentEncryptionAlgorithmIdentifier();
    encryptedContent = new OctetString();
  }
  
  public EncryptedContentInfo() {
    init();
  }
  
  public EncryptedContentInfo(ObjectID type, ContentEncryptionAlgorithmIdentifier algorithmID, byte[] encryptedData) {
    init();
    contentType = type;
    contentEncryptionAlgorithm = algorithmID;
    encryptedContent = new OctetString(encryptedData);
    try {
      // Without enabling, the optional encryptedContent stays off; a failure is only printed to
      // standard error, so the object is still returned.
      Enable("encryptedContent");
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }
  
}
