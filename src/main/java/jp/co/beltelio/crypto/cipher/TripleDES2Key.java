/*
 * Triple DES cipher using the two-subkey processor, and its checked exceptions come from that
 * processor's Cipher lookups.
 */
package jp.co.beltelio.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class TripleDES2Key extends TripleDES
{
    public TripleDES2Key()
                        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(new TripleDES2KeyProcesser());
    }
}
