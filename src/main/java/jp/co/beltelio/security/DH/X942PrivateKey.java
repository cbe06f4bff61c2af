package jp.co.beltelio.security.DH;

import java.math.BigInteger;

/*
 * X9.42 Diffie-Hellman private key
 */
public class X942PrivateKey
    extends X942Key
    implements javax.crypto.interfaces.DHPrivateKey
{
    /**
     * The secret exponent, expected between 2 and q-1 when produced by the generator.
     */
    protected BigInteger   x = null;

    /*
     * Constructs a private key from the domain parameters and the
     * private value.
     * 
     * @param p the prime
     * @param q the subprime
     * @param j the cofactor
     * @param g the base generator
     * @param l the size of the private value
     * @param x the private value
     */
    public X942PrivateKey
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g,
            int l, BigInteger x) {
        // Domain parameters and private length are stored by the superclass.
        super(p, q, j, g, l);
        this.x = x;
    }

    /**
     * Used by the generator, which does not pass a private length.
     */
    public X942PrivateKey
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g, BigInteger x) {
        super(p, q, j, g);
        this.x = x;
    }

    /**
     * Variant without the cofactor j.
     */
    public X942PrivateKey
           (BigInteger p, BigInteger q, BigInteger g, int l, BigInteger x) {
        super(p, q, g, l);
        this.x = x;
    }

    public X942PrivateKey
           (BigInteger p, BigInteger q, BigInteger g, BigInteger x) {
        super(p, q, g);
        this.x = x;
    }

    /*
     * Returns private value
     *
     * @return private value <code>x</code>.
     */
    public BigInteger getX() {
        return x;
    }

    public String toString() {
        // The private value x is not included in the string.
        return super.toString();
    }
}
