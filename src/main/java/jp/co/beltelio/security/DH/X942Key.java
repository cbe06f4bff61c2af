package jp.co.beltelio.security.DH;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.interfaces.DHKey;
import javax.crypto.spec.DHParameterSpec;

import jp.co.beltelio.PKCS8.PrivateKeyInfo;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.SubjectPublicKeyInfo;

/*
 * Base of the X9.42 Diffie-Hellman public and private keys: holds the
 * domain parameters. A public key is encoded as an X.509
 * SubjectPublicKeyInfo, a private key as a PKCS#8 PrivateKeyInfo.
 */
public abstract class X942Key
    implements DHKey, Key
{
    /**
     * Every constructor sets params, so getParams and toString find it set.
     */
    protected X942DHParameterSpec params = null;

    /*
     * @param p the prime
     * @param q the subprime
     * @param j the cofactor
     * @param g the base generator
     * @param l the size of the private value
     */
    public X942Key
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g, int l) {
        params = new X942DHParameterSpec(p, q, j, g, l);
    }

    public X942Key
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g) {
        params = new X942DHParameterSpec(p, q, j, g);
    }

    public X942Key
           (BigInteger p, BigInteger q, BigInteger g, int l) {
        // The cofactor is unknown here and passed as null.
        this(p, q, null, g, l);
    }

    public X942Key
           (BigInteger p, BigInteger q, BigInteger g) {
        this(p, q, null, g);
    }

    /*
     * Returns the domain parameters, an <code>X942DHParameterSpec</code>.
     */
    public DHParameterSpec getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        // The format follows the interface the subclass implements, and getEncoded uses the same
        // test.
        if (this instanceof PublicKey)
            return "X.509";
        else
            return "PKCS#8";
    }

    public byte[] getEncoded() {
        try {
            X209Object obj = null;
            if (this instanceof PublicKey)
                obj = new SubjectPublicKeyInfo((PublicKey)this);
            else
                obj = new PrivateKeyInfo((PrivateKey)this);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            obj.Store(out);
            out.close();
            return out.toByteArray();
        }
        catch (Exception e) {
            return null;
        }
    }

    public String toString() {
        // j alone may be null when built without a cofactor, so it is the only value guarded; all
        // print in hex.
        BigInteger j = params.getJ();
        return "p = " + params.getP().toString(16)
            + ", q = " + params.getQ().toString(16)
            + ", j = " + (j == null ? "null" : j.toString(16))
            + ", g = " + params.getG().toString(16);
    }
}
