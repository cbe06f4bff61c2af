/*
 * AlgorithmIdentifier typed for the algorithm that encrypts a digest. Its constructors only
 * forward the algorithm and the optional parameter to the superclass.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.X209Object;

public class DigestEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {
    public DigestEncryptionAlgorithmIdentifier() {};

    public DigestEncryptionAlgorithmIdentifier(int[] algorithm) {
        super(algorithm);
    }

    public DigestEncryptionAlgorithmIdentifier(int[] algorithm,X209Object parameter) {
        super(algorithm,parameter);
    }

}
