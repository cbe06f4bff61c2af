/*
 * Implements a JCE block cipher provider by chaining processing stages: an optional padding stage,
 * an optional mode stage, and the cipher stage passed to the constructor. connect relinks the
 * stages whenever mode, padding or init changes, and leaves processer at the head of the chain.
 * Every engine call therefore enters at the outermost stage and is passed down from there. Key and
 * parameters reach each stage through processer.init. activeMode, set at init, chooses whether
 * data goes through Encode or Decode.
 */
package jp.co.beltelio.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import jp.co.beltelio.crypto.cipher.CipherProcesser;
import jp.co.beltelio.crypto.mode.ModeProcesser;
import jp.co.beltelio.crypto.padding.PaddingProcesser;

/*
 * ブロック暗号サービスプロバイダ
 */
public class BlockCipher extends CipherSpi {
    /**
     * Stays at encryption until init sets the requested mode.
     */
    private int activeMode = Cipher.ENCRYPT_MODE;
    private PaddingProcesser paddingProcesser = null;
    private ModeProcesser modeProcesser = null;
    private CipherProcesser cipherProcesser = null;
    // 加解密処理先頭
    private ChainProcesser processer = null;

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        modeProcesser = ModeProcesser.getInstance(mode);
        connect();
    }

    /**
     * A null or empty name keeps the padding stage already chosen, which is none at first, but the
     * chain is still relinked.
     */
    protected void engineSetPadding(String padding)
            throws NoSuchPaddingException {
        if (padding != null && !(padding.equals(""))) {
            paddingProcesser = PaddingProcesser.getInstance(padding);
        }
        connect();
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) throws ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        // The whole result is produced before the space check, so the check compares against its
        // real length.
        byte[] ret = engineDoFinal(input, inputOffset, inputLen);
        int acceptLen = output.length - outputOffset;
        if (acceptLen < ret.length) {
            throw new ShortBufferException();
        }
        System.arraycopy(ret, 0, output, outputOffset, ret.length);
        return ret.length;
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) throws ShortBufferException {
        byte[] ret = engineUpdate(input, inputOffset, inputLen);

        int acceptLen = output.length - outputOffset;
        if (acceptLen < ret.length)
            throw new ShortBufferException();
        System.arraycopy(ret, 0, output, outputOffset, ret.length);

        return ret.length;
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        return process(true, input, inputOffset, inputLen);
    }

    /**
     * Block-size and padding failures during update are reported as a ProviderException.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        try {
            return process(false, input, inputOffset, inputLen);
        } catch (IllegalBlockSizeException ibse) {
            throw new ProviderException(ibse);
        } catch (BadPaddingException bpe) {
            throw new ProviderException(bpe);
        }
    }

    private byte[] process(boolean isFinal, byte[] input, int inputOffset,
            int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        if (activeMode == Cipher.ENCRYPT_MODE) {
            return processer
                    .Encode(isFinal, input, inputOffset, inputLen);
        } else if (activeMode == Cipher.DECRYPT_MODE) {
            return processer
                    .Decode(isFinal, input, inputOffset, inputLen);
        }
        // Any opmode other than encrypt or decrypt, such as wrap or unwrap, yields null.
        return null;
    }

    protected byte[] engineGetIV() {
        return processer.getIV();
    }

    protected int engineGetBlockSize() {
        // The block size reported is the head stage's input block size.
        return processer.InputBlockSize();
    }

    protected int engineGetOutputSize(int inputLen) {
        return processer.RealOutputBlockSize(inputLen);
    }

    protected AlgorithmParameters engineGetParameters() {
        return processer.GetParameter();
    }

    protected void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException {
        // connect runs before the stages are initialised, so init reaches the chain as it is now
        // configured, including a mode or padding set after an earlier init.
        init(opmode);
        processer.init(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        init(opmode);
        processer.init(opmode, key, params, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        init(opmode);
        processer.init(opmode, key, params, random);
    }

    private void init(int opmode) {
        activeMode = opmode;
        connect();
    }

    // chain: padding -> mode -> cipher
    private void connect() {
        // Each stage's next link is rewired from the tail upward, so the order stays padding,
        // mode, cipher whatever order setMode and setPadding were called in; with neither set,
        // processer is the cipher stage itself.
        processer = cipherProcesser;
        if (modeProcesser != null) {
            modeProcesser.next(processer);
            processer = modeProcesser;
        }
        if (paddingProcesser != null) {
            paddingProcesser.next(processer);
            processer = paddingProcesser;
        }
    }

    /**
     * processer stays null until connect runs, so engineSetMode, engineSetPadding or an engineInit
     * must come before the other engine calls.
     */
    protected BlockCipher(CipherProcesser basic) {
        cipherProcesser = basic;
    }
}
