package jp.co.beltelio.security.DH;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/*
 * X9.42 Diffie-Hellman domain parameters: the prime p, the base
 * generator g and the size of the private value l, with the subprime q
 * and the cofactor j (null when unknown).
 */
public class X942DHParameterSpec
    extends DHParameterSpec
{
    /**
     * Stored as given, with no checks against p and g; null when not supplied.
     */
    protected BigInteger   q = null;
    protected BigInteger   j = null;

    /**
     * Without l, DHParameterSpec reports a private value size of 0, meaning unspecified.
     */
    public X942DHParameterSpec
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g) {
        super(p, g);
        this.q = q;
        this.j = j;
    }

    public X942DHParameterSpec
           (BigInteger p, BigInteger q, BigInteger j, BigInteger g, int l) {
        super(p, g, l);
        this.q = q;
        this.j = j;
    }

    /*
     * Returns the subprime q, the order of the subgroup that g generates.
     */
    public BigInteger getQ() {
        return q;
    }

    /*
     * Returns the cofactor j = (p-1)/q, or null.
     */
    public BigInteger getJ() {
        return j;
    }
}
