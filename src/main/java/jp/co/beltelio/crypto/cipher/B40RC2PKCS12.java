/*
 * RC2 block cipher whose processor keeps only the first 5 key bytes.
 */
package jp.co.beltelio.crypto.cipher;

public class B40RC2PKCS12 extends RC2
{
    public B40RC2PKCS12()
    {
        super(new B40RC2PKCS12Processer());
    }
}
