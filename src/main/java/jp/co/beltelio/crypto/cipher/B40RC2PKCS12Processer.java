/*
 * Limits the RC2 key to its first 5 bytes, and the bit form, 40, divides to the same 5 bytes.
 */
package jp.co.beltelio.crypto.cipher;

import javax.crypto.spec.RC2ParameterSpec;

class B40RC2PKCS12Processer extends RC2PKCS12Processer
{
    protected int getEfectiveLength(byte[] key)
    {
        return 5;
    }
    
    protected int getEfectiveLength(RC2ParameterSpec param)
    {
        return 40;
    }
}
