/*
 * Set of digest algorithm identifiers. newInstance supplies a DigestAlgorithmIdentifier for each
 * element, and add and get are typed wrappers over addItem and getItem.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;

/**
 *
 * DigestAlgorithmIdentifiers
 *
 */
public class  DigestAlgorithmIdentifiers extends SetOf {
    public X209Object newInstance() {
        return new DigestAlgorithmIdentifier();
    }
    public void add(DigestAlgorithmIdentifier identifier) {
        addItem(identifier);
    }
    public DigestAlgorithmIdentifier get(int n) {
        return (DigestAlgorithmIdentifier)getItem(n);
    }
}
