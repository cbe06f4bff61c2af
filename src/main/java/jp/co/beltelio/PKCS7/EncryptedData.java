/*
 * Holds a version, which defaults to edVer0, and an EncryptedContentInfo as a two-field Sequence;
 * init registers both fields and creates an empty content info.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.Sequence;

/**
 * implementation of the PKCS#7 EncryptedData.
 *
 */
public class EncryptedData extends Sequence {

  public EncryptedData() {
    init();
  }


  //
  // ------------------ directly accessable fields -----------------------
  //
  public int version = edVer0;
  public EncryptedContentInfo encryptedContentInfo;

  public static final int edVer0 = 0;
  private void init() {
    Require("version", 0, 2);
    Require("encryptedContentInfo", 0, 16);
    version = edVer0;
    encryptedContentInfo = new EncryptedContentInfo();
  }

}
