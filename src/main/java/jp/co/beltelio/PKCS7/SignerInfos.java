/*
 * Set of SignerInfo entries; newInstance makes an empty SignerInfo, and get casts stored items
 * back to SignerInfo.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;

public class SignerInfos
	extends SetOf
{
  public X209Object newInstance()
  {
    return new SignerInfo();
  }

  public void add(SignerInfo signerInfo)
  {
    super.addItem(signerInfo);
  }

  public SignerInfo get(int i)
  {
    return (SignerInfo)super.getItem(i);
  }
}
