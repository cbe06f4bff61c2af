/*
 * Generates X9.42 Diffie-Hellman key pairs over a prime p, a subgroup order q dividing p-1, the
 * cofactor j = (p-1)/q and a generator g. Both initialize methods store the random source and then
 * fill the shared p, q, j, g fields, either from a bundled properties table, by generating new
 * values, or from a caller's spec after checks. They also set keyLength, the bit count of the
 * random draw for the private value. generateKeyPair reads those fields, so one of the initialize
 * methods has to run first.
 */
package jp.co.beltelio.security.DH;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.spec.DHGenParameterSpec;

public class X942KeyPairGeneratorSpi
    extends KeyPairGeneratorSpi
{
    public static BigInteger ZERO = BigInteger.valueOf (0);
    public static BigInteger ONE  = BigInteger.valueOf(1);
    public static BigInteger TWO  = BigInteger.valueOf(2);

    public static final String PRE_COMPUTED_PARAMETER_FILE
        = "jp/co/beltelio/security/DH/X942KeyPairGeneratorSpi.properties";

    /**
     * When true, generation prints progress marks and the final parameters to standard error.
     */
    public static boolean debug = false;

    /**
     * Filled once per class load and shared by every instance.
     */
    protected static Properties precomputedParams = null;

    protected SecureRandom random = null;
    protected BigInteger   p;
    protected BigInteger   q;
    protected BigInteger   j;
    protected BigInteger   g;
    /**
     * Stays -1 until an initialize call succeeds.
     */
    protected int          keyLength;

    static {
        precomputedParams = new Properties();

        InputStream in = null;
        try {
            in = ClassLoader.getSystemResourceAsStream (PRE_COMPUTED_PARAMETER_FILE);
            // If the resource is absent the stream is null and load throws; the empty catch then
            // leaves the table empty, so every lookup fails and parameters are generated instead.
            precomputedParams.load(in);
        }
        catch (Exception ex) {
        }
        finally {
            if (in != null)
                try { in.close(); }
                catch (Exception ex) {
                }
        }
    }

    public X942KeyPairGeneratorSpi() {
        keyLength = -1;
    }

    /**
     * Initializes this KeyPairGenerator with a modulus length and a
     * source of randomness. Precomputed domain parameters are used when
     * available, otherwise new ones are generated.
     *
     * @param  keysize modulus length in bits.
     * @param  random  - the source of randomness for this generator.
     */
    public void initialize(int keysize, SecureRandom random) {
        this.random = random;

        try {
            // The subgroup size is a quarter of the modulus, e.g. 1024 gives a lookup for 1024-bit
            // p with 256-bit q.
            findParameter (keysize, keysize / 4);
        }
        catch (ParameterNotFoundException ex) {
            try {
                generateParameter (keysize, keysize / 4);
            }
            catch (InvalidAlgorithmParameterException e) {
                // This initialize signature cannot throw a checked exception, so a failed
                // generation is rethrown unchecked.
                throw new RuntimeException (e.getMessage());
            }
        }

        this.keyLength = keysize;
    }

    /**
     * Initializes this KeyPairGenerator for a certain 'size' of
     * Diffie-Hellman parameter generation and a source of randomness.
     * @param params the parameters to use to generate the keys.
     * @param random - the source of randomness for this generator.
     * @exception InvalidAlgorithmParameterException if the parameters are
     *            not supported or not valid.
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        this.random = random;

        if (params instanceof DHGenParameterSpec) {
            DHGenParameterSpec dhParams = (DHGenParameterSpec)params;

            try {
                findParameter(dhParams.getPrimeSize (),
                    dhParams.getExponentSize());
            }
            catch (ParameterNotFoundException ex) {
                generateParameter (dhParams.getPrimeSize (),
                    dhParams.getExponentSize());
            }

            // Here the private-value draw uses the exponent size, not the prime size.
            this.keyLength = ((DHGenParameterSpec)params).getExponentSize();
        }
        else if (params instanceof X942DHParameterSpec) {
            setDomainParameter ((X942DHParameterSpec) params);

            this.keyLength = ((X942DHParameterSpec)params).getL();
        }
        else
            throw new InvalidAlgorithmParameterException();
    }

    protected void findParameter(int keysize, int primesize)
        throws ParameterNotFoundException
    {
       // Keys look like "1024.256.p", with each value stored in hexadecimal; all four of p, q, g
       // and j must be present.
       String tag = keysize + "." + primesize;

       String stringP = precomputedParams.getProperty(tag + ".p");
       if (stringP == null)
           throw new ParameterNotFoundException(this);
       String stringQ = precomputedParams.getProperty(tag + ".q");
       if (stringQ == null)
           throw new ParameterNotFoundException(this);
       String stringG = precomputedParams.getProperty(tag + ".g");
       if (stringG == null)
           throw new ParameterNotFoundException(this);
       String stringJ = precomputedParams.getProperty(tag + ".j");
       if (stringJ == null)
           throw new ParameterNotFoundException(this);

       p = new BigInteger(stringP, 16);
       q = new BigInteger(stringQ, 16);
       g = new BigInteger(stringG, 16);
       j = new BigInteger(stringJ, 16);
    }

    protected void generateParameter (int keysize, int primesize)
        throws InvalidAlgorithmParameterException
    {
        // With the next check, keysize must be 256, 512 or 768 and q at least 160 bits, so through
        // initialize(int) only 768 passes (768/4 = 192, while 512/4 = 128 is too small).
        if (primesize < 160 || keysize <= primesize + 2)
            throw new InvalidAlgorithmParameterException();
        if (((keysize % 256) != 0) || (keysize / 256) >= 4)
            throw new InvalidAlgorithmParameterException();

        q = new BigInteger(primesize, 80, random);
        for (;;) {
            // step 1. pick 'j' so that p = j*q + 1 has the requested length
            for (;;) {
                // Setting the top bit of j makes j*q+1 close to keysize bits, but it can fall one
                // bit short, hence the retry.
                j = new BigInteger(keysize-primesize, random);
                j.setBit(keysize-primesize-1);
                p = j.multiply(q);
                p = p.add(ONE);

                if (debug) System.err.print(".");

                if (p.bitLength() == keysize)
                    break;
            }
            // Kept in step with j so each candidate p = jq+1 costs one addition.
            BigInteger jq = j.multiply(q);

            // step 2. test 'p'
            while (p.bitLength() <= keysize) {
                if (debug) System.err.print("*");

                // An odd p is checked first to skip the costly primality test on even candidates.
                if (p.testBit(0) && p.isProbablePrime(80)) 
                    break;

                j = j.add(ONE);
                jq = jq.add(q);
                // The search stops once p outgrows keysize bits, and the outer loop then restarts
                // with a fresh j while keeping the same q.
                p = jq.add(ONE);
            }

            // a prime was found before 'p' grew too long
            if (p.bitLength() <= keysize)
                break;
        }

        for (;;) {
            if (debug) System.err.print(":");
            
            BigInteger h = new BigInteger(keysize, random);
            // This places h in the range 0 to p-2.
            h = h.mod(p.subtract(ONE));
            // Raising h to the cofactor j maps it into the subgroup of order q; a result of 1
            // would give no usable generator, so a new h is drawn.
            g = h.modPow(j, p);
            if (g.compareTo(ONE) != 0)
                break;
        }

        if (debug) System.err.println();
        
        if (debug) {
            System.err.println("-------------------------------------");
            System.err.println("p = " + p.toString(16));
            System.err.println("q = " + q.toString(16));
            System.err.println("j = " + j.toString(16));
            System.err.println("g = " + g.toString(16));
        }
    }

    protected void setDomainParameter(X942DHParameterSpec parameter)
        throws InvalidAlgorithmParameterException
    {
        BigInteger p = parameter.getP();
        BigInteger q = parameter.getQ();
        // j is optional; when null the cofactor check is skipped and null is stored.
        BigInteger j = parameter.getJ();
        BigInteger g = parameter.getG();

        // check if 'q' divides 'p-1'
        BigInteger jq  = p.subtract(ONE);
        BigInteger mod = jq.mod(q);
        if (mod.compareTo(ZERO) != 0)
            throw new InvalidAlgorithmParameterException();

        // check if 'j' = (p-1) / q
        if (j != null) {
            BigInteger tmp = jq.divide(q);
            if (j.compareTo(tmp) != 0)
                throw new InvalidAlgorithmParameterException();
        }

        // check if 'p' and 'q' are primes
        if (p.isProbablePrime(80) && q.isProbablePrime(80))
            ;
        else
            throw new InvalidAlgorithmParameterException();

        // The fields are assigned only after every check passes, so a rejected spec leaves the
        // earlier parameters in place.
        this.p = p;
        this.q = q;
        this.j = j;
        this.g = g;
    }
    
    /*
     * Generates a random key pair.
     *
     * @return the newly generated <code>KeyPair</code>.
     */
    public KeyPair generateKeyPair() {
        BigInteger x, y;

        for (;;) {
            // step 1. generate 'x'
            x = new BigInteger(keyLength, random);
            // Reducing modulo q keeps the exponent below the subgroup order.
            x = x.mod(q);
            // Only values greater than 1 are accepted, so 0 and 1 are redrawn.
            if (0 < x.compareTo(ONE)) {
                y = g.modPow(x, p);

                // test if 'y' lies in the subgroup of order 'q'
                BigInteger tmp = y.modPow(q, p);
                // A y with y^q mod p equal to 1 lies in the order-q subgroup; otherwise a new x is
                // drawn.
                if (tmp.compareTo(ONE) == 0)
                    return new KeyPair(
                                   new X942PublicKey (p, q, j, g, y),
                                   new X942PrivateKey(p, q, j, g, x));
            }
        }
    }

    /*
     * Thrown when parameter is not found.
     */
    static class ParameterNotFoundException extends Exception {
        /**
         * Records the generator whose lookup failed.
         */
        private final X942KeyPairGeneratorSpi generator;

        public ParameterNotFoundException (X942KeyPairGeneratorSpi generator) {
            this.generator = generator;
        }

        public ParameterNotFoundException (X942KeyPairGeneratorSpi generator,
            String s) {
            super(s);
            this.generator = generator;
        }
    }
}
