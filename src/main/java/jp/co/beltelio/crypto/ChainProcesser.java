/*
 * Base of the stages that BlockCipher chains together. Each stage holds the next one, and every
 * query and init call forwards there by default, so a stage overrides only what it changes. Each
 * stage must supply its own Encode and Decode.
 */
package jp.co.beltelio.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class ChainProcesser {
    /**
     * Set by next. It is null on the last stage, which must override every forwarding method it
     * receives, or the call throws NullPointerException.
     */
    protected ChainProcesser nextUnit = null;

    public void next(ChainProcesser next) {
        nextUnit = next;
    }

    public byte[] getIV() {
        return nextUnit.getIV();
    }

    public int InputBlockSize() {
        return nextUnit.InputBlockSize();
    }

    /**
     * This stage's output feeds the next stage, so its output block size is taken to be the next
     * stage's input block size.
     */
    public int OutputBlockSize() {
        return nextUnit.InputBlockSize();
    }

    public int RealOutputBlockSize(int inputSize) {
        return nextUnit.RealOutputBlockSize(inputSize);
    }

    public AlgorithmParameters GetParameter() {
        return nextUnit.GetParameter();
    }

    public void init(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException {
        nextUnit.init(opmode, key, random);
    }

    public void init(int opmode, Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        nextUnit.init(opmode, key, params, random);
    }

    public void init(int opmode, Key key, AlgorithmParameters params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        nextUnit.init(opmode, key, params, random);
    }

    public abstract byte[] Encode(boolean isFinal, byte[] input,
            int inputOffset, int inputLen) throws IllegalBlockSizeException;

    public abstract byte[] Decode(boolean isFinal, byte[] input,
            int inputOffset, int inputLen) throws IllegalBlockSizeException,
            BadPaddingException;
}
