/*
 * Decrypts SSFC card data with single DES in CBC mode without padding, using a fixed IV and a key
 * rearranged from the card's 8-byte IDm. SSFCCustom passes raw block bytes to getDecriptData,
 * which builds the key with getKey and hands key and data to decript. A new Cipher is obtained on
 * every call, so calls share no cipher state.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SSFCSecurity
{
    /**
     * Split on "/" to give the key algorithm name "DES". If the provider rejects "None" as a
     * padding name, decript retries with "NoPadding".
     */
    private static final String decription_algorithm = "DES/CBC/None";
    private static final byte[] iv = { 78, 85, 35, 109, 9, 55, 40, 29 };

    /**
     * keyData is the ciphertext, not a key. Its length must be a multiple of 8, as the 32- and
     * 48-byte inputs from SSFCCustom are, and the result has the same length.
     */
    public static byte[] getDecriptData(FelicaCard card, byte[] keyData) throws ContactlessSecurityException
    {
        return decript(getKey(card.getIDm()), keyData);
    }

    // The key is the IDm with its 2-byte groups reordered
    private static byte[] getKey(byte[] idm) {
        // IDm bytes b0..b7 become b0 b1 b6 b7 b4 b5 b2 b3. An IDm shorter than 8 bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] key = new byte[8];
        key[0] = idm[0];
        key[1] = idm[1];
        key[2] = idm[6];
        key[3] = idm[7];
        key[4] = idm[4];
        key[5] = idm[5];
        key[6] = idm[2];
        key[7] = idm[3];
        return key;
    }

    private static byte[] decript(byte[] key, byte[] targetData)
        throws ContactlessSecurityException
    {
        Cipher cipher = null;
        String[] cparts = decription_algorithm.split("/");
        try {
            cipher = Cipher.getInstance(decription_algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            // If the retry also fails, the ContactlessSecurityException carries the first
            // exception, not the retry's.
            try {
                cipher = Cipher.getInstance(decription_algorithm.replaceFirst("None", "NoPadding"));
            }
            catch (NoSuchAlgorithmException ex)
            {
                throw new ContactlessSecurityException(e);
            }
            catch (NoSuchPaddingException ex) {
                throw new ContactlessSecurityException(e);
            }
        }
        catch (NoSuchPaddingException e) {
            try {
                cipher = Cipher.getInstance(decription_algorithm.replaceFirst("None", "NoPadding"));
            }
            catch (NoSuchAlgorithmException ex)
            {
                throw new ContactlessSecurityException(e);
            }
            catch (NoSuchPaddingException ex) {
                throw new ContactlessSecurityException(e);
            }
        }

        // Any provider rejection of the key or IV during init is rethrown as
        // ContactlessSecurityException.
        Key secretKey = new SecretKeySpec(key, cparts[0]);
        try {
            AlgorithmParameterSpec algParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, algParams);
        }
        catch (InvalidKeyException e) {
            throw new ContactlessSecurityException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new ContactlessSecurityException(e);
        }
        try {
            // With no padding, input that is not a whole number of 8-byte blocks fails here with
            // IllegalBlockSizeException.
            return cipher.doFinal(targetData);
        }
        catch (IllegalBlockSizeException e) {
            throw new ContactlessSecurityException(e);
        } catch (BadPaddingException e) {
            throw new ContactlessSecurityException(e);
        }
    }
}
