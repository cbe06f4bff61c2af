/*
 * RC2 block cipher, and its protected constructor lets subclasses pass a processor with different
 * key handling.
 */
package jp.co.beltelio.crypto.cipher;

import jp.co.beltelio.crypto.BlockCipher;

public class RC2 extends BlockCipher
{
    public RC2()
    {
        super(new RC2Processer() );
    }
    
    protected RC2(CipherProcesser cipher)
    {
        super(cipher);
    }
}
