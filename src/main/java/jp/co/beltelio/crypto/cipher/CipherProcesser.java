/*
 * Abstract base, itself a ChainProcesser, that the RC2 and Triple DES processors in this package
 * extend so the block cipher classes can drive them.
 */
package jp.co.beltelio.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import jp.co.beltelio.crypto.ChainProcesser;

public abstract class CipherProcesser extends ChainProcesser
{
    public static CipherProcesser getInstance(String algorithm)
        throws NoSuchAlgorithmException
    {
        // ToDo
        // 実装せよ
       return null;
    }

}
