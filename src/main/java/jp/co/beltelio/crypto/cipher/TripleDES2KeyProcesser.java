/*
 * Cuts a Triple DES key of at least 16 bytes into two 8-byte DES subkeys. Steps 1 and 3 share
 * bytes 0 to 7, and step 2 uses bytes 8 to 15.
 */
package jp.co.beltelio.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

class TripleDES2KeyProcesser extends TripleDESProcesser
{
    public TripleDES2KeyProcesser()
        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super();
    }
    
    protected Key getKey(Key key, int step) throws InvalidKeyException
    {
        byte[] rawKey = key.getEncoded();
        
        // A short key fails here with InvalidKeyException rather than in RawKey's copy, and bytes
        // past 16 are ignored.
        if (rawKey.length < 16)
            throw new InvalidKeyException();

        if (step == 1 || step == 3)
        {
            return new RawKey(rawKey, 0);
        }
        else
        {
            return new RawKey(rawKey, 8);
        }        
    }
}
