package jp.co.beltelio.security.DH;

import java.math.BigInteger;

/*
 * X9.42 Diffie-Hellman public key
 */
public class X942PublicKey
    extends X942Key
    implements javax.crypto.interfaces.DHPublicKey
{
    /**
     * The public value g^x mod p.
     */
    protected BigInteger   y = null;

    /*
     * Constructs a public key from the domain parameters and the
     * public value.
     * 
     * @param p the prime
     * @param q the subprime
     * @param j the cofactor
     * @param g the base generator
     * @param l the size of the private value
     * @param y the public value
     */
    public X942PublicKey
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g,
            int l, BigInteger y) {
        // Domain parameters and private length are stored by the superclass.
        super(p, q, j, g, l);
        this.y = y;
    }

    /**
     * Used by the generator, which does not pass a private length.
     */
    public X942PublicKey
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g, BigInteger y) {
        super(p, q, j, g);
        this.y = y;
    }

    /**
     * Variant without the cofactor j.
     */
    public X942PublicKey
           (BigInteger p, BigInteger q, BigInteger g, int l, BigInteger y) {
        super(p, q, g, l);
        this.y = y;
    }

    public X942PublicKey
           (BigInteger p, BigInteger q, BigInteger g, BigInteger y) {
        super(p, q, g);
        this.y = y;
    }

    /*
     * Returns public value
     *
     * @return public value <code>y</code>.
     */
    public BigInteger getY() {
        return y;
    }

    public String toString() {
        // Prints y in hex after the domain parameters; a null y throws here.
        return super.toString() + ", y = " + y.toString(16);
    }
}
