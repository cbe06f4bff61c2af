package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.X209Object;

/**
 * Gives key-encryption algorithm identifiers their own type; each constructor passes its arguments
 * unchanged to AlgorithmIdentifier, with or without parameters.
 */
public class KeyEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {
  public KeyEncryptionAlgorithmIdentifier() {
    super();
  }

  public KeyEncryptionAlgorithmIdentifier(int [] identifier) {
    super(identifier);
  }

  public KeyEncryptionAlgorithmIdentifier(int [] identifier, X209Object params) {
    super(identifier, params);
  }

}
