/*
 * Block cipher that hands its work to a new DESProcesser.
 */
package jp.co.beltelio.crypto.cipher;

import jp.co.beltelio.crypto.BlockCipher;

public class DES extends BlockCipher
{
    public DES()
    {
        super(new DESProcesser());
    }
}
