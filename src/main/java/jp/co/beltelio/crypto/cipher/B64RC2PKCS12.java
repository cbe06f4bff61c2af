/*
 * RC2 block cipher whose processor keeps only the first 8 key bytes.
 */
package jp.co.beltelio.crypto.cipher;

public class B64RC2PKCS12 extends RC2
{
    public B64RC2PKCS12()
    {
        super(new B64RC2PKCS12Processer());
    }
}
