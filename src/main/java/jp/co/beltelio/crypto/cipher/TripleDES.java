/*
 * Base Triple DES cipher whose protected constructor takes the processor that decides how subkeys
 * are cut from the key.
 */
package jp.co.beltelio.crypto.cipher;

import jp.co.beltelio.crypto.BlockCipher;

public class TripleDES extends BlockCipher
{
    protected TripleDES(TripleDESProcesser method)
    {
        super(method);
    }
}
