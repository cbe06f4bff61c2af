/*
 * Final block cipher that delegates to a new RSAProcesser.
 */
package jp.co.beltelio.crypto.cipher;

import jp.co.beltelio.crypto.BlockCipher;

public final class RSA extends BlockCipher
{
    public RSA()
    {
        super(new RSAProcesser());
    }
}
