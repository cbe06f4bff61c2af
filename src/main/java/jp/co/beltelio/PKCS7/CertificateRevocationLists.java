/*
 * Set of CRLs. newInstance supplies a CertificateRevocationList for each element, and add and get
 * wrap addItem and getItem with CertificateList typing.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.CertificateList;

/**
 *
 * CertificateRevocationLists
 *
 */
public class  CertificateRevocationLists extends SetOf {
    public X209Object newInstance() {
        return new CertificateRevocationList();
    }
    public void add(CertificateList list) {
        addItem(list);
    }
    public CertificateList get(int n) {
        return (CertificateList)getItem(n);
    }
}
