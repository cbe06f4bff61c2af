/*
 * AlgorithmIdentifier typed for digest algorithms. Each constructor passes its arguments straight
 * to the matching superclass constructor.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.X209Object;

public   class DigestAlgorithmIdentifier extends  AlgorithmIdentifier  {
    public DigestAlgorithmIdentifier() {
    };

    public DigestAlgorithmIdentifier(int[] algorithm) {
        super(algorithm);
    }

    public DigestAlgorithmIdentifier(int[] algorithm,X209Object parameter) {
        super(algorithm,parameter);
    }
}
