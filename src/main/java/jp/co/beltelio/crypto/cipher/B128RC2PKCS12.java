/*
 * Block cipher whose processor cuts every RC2 key to 16 bytes.
 */
package jp.co.beltelio.crypto.cipher;

public class B128RC2PKCS12 extends RC2PKCS12
{
    
    public B128RC2PKCS12()
    {
        super(new B128RC2PKCS12Processer());
    }
}
