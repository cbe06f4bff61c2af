/*
 * Cuts a key of at least 24 bytes into three separate 8-byte DES subkeys, one for each step.
 */
package jp.co.beltelio.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

class TripleDES3KeyProcesser extends TripleDESProcesser
{
    public TripleDES3KeyProcesser()
              throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super();
    }
    
    protected Key getKey(Key key, int step) throws InvalidKeyException
    {
        byte[] rawKey = key.getEncoded();
        
        if (rawKey.length < 24)
            throw new InvalidKeyException();

        // Step 1 starts at byte 0, step 2 at byte 8 and step 3 at byte 16, and bytes past 24 are
        // ignored.
        return new RawKey(rawKey, 8 * (step - 1));
    }
}
