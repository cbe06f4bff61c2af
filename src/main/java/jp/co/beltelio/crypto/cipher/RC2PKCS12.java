/*
 * RC2 cipher using the key-trimming processor, and subclasses pass processors with fixed key
 * lengths.
 */
package jp.co.beltelio.crypto.cipher;

public class RC2PKCS12 extends RC2
{
    public RC2PKCS12()
    {
        super(new RC2PKCS12Processer() );
    }
    
    protected RC2PKCS12(RC2PKCS12Processer cipher)
    {
        super(cipher);
    }
}
