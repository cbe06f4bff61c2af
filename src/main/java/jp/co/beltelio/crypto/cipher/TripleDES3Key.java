/*
 * Triple DES cipher using the three-subkey processor, and its checked exceptions come from that
 * processor's Cipher lookups.
 */
package jp.co.beltelio.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class TripleDES3Key extends TripleDES
{
    public TripleDES3Key()
                        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(new TripleDES3KeyProcesser());
    }
}
