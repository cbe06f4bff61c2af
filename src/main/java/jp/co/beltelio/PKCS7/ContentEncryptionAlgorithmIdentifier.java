/*
 * Algorithm identifier for content encryption that knows three ciphers, DES, Triple DES and RC2,
 * each by its object identifier. The four-argument constructor builds the parameters for the
 * chosen cipher. getCipherName and getIV read the stored algorithm and parameters back as a Java
 * cipher transformation string and an initialisation vector. For DES and Triple DES the parameter
 * is the IV itself; for RC2 it is an RC2CBCParameter carrying a version and the IV. Any other
 * identifier makes both readers return null.
 */
package jp.co.beltelio.PKCS7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2630.RC2CBCParameter;

public class ContentEncryptionAlgorithmIdentifier
    extends AlgorithmIdentifier {
    public static final int[] OID_DES = { 1, 3, 14, 3, 2, 7 };
    public static final int[] OID_TripleDES = { 1, 2, 840, 113549, 3, 7 };
    public static final int[] OID_RC2 = { 1, 2, 840, 113549, 3, 2 };

    public ContentEncryptionAlgorithmIdentifier() {}

    public ContentEncryptionAlgorithmIdentifier(int[] oid) {
        super(oid);
    }

    public ContentEncryptionAlgorithmIdentifier(int[] oid, X209Object param) {
        super(oid, param);
    }

    /**
     * DES and Triple DES keep param as given. For RC2, param must be an OctetString, because it is
     * cast to build the RC2CBCParameter together with keyBits. For any other oid this constructor
     * leaves parameters as the superclass set it.
     */
    public ContentEncryptionAlgorithmIdentifier(int[] oid, int keyBits,
                                                X209Object param) {
        super(oid);
        if (equals(oid, OID_DES)) {
            parameters = new EncodedObject(param);
        }
        else if (equals(oid, OID_TripleDES)) {
            parameters = new EncodedObject(param);
        }
        else if (equals(oid, OID_RC2)) {
            parameters = new EncodedObject(new RC2CBCParameter(keyBits, (OctetString) param));
        }
    }

    /**
     * All three RC2 versions give the same transformation, so the parameters are parsed only to
     * check the version. An unknown version or a parse failure returns null.
     */
    public String getCipherName() {
        int[] id = algorithm.getArray();
        if (equals(OID_DES, id)) {
            return "DES/CBC/PKCS5Padding";
        }
        if (equals(OID_TripleDES, id)) {
            return "TripleDES/CBC/PKCS5Padding";
        }
        if (equals(OID_RC2, id)) {
            RC2CBCParameter rc2 = new RC2CBCParameter();
            InputStream in = new ByteArrayInputStream(parameters.getBytes());
            try {
                rc2.LoadContent(in);
                // only the known RC2 parameter versions are accepted
                switch (rc2.rc2ParameterVersion) {
                    case RC2CBCParameter.VERSION_OF_128BIT:
                        return "RC2/CBC/PKCS5Padding";
                    case RC2CBCParameter.VERSION_OF_64BIT:
                        return "RC2/CBC/PKCS5Padding";
                    case RC2CBCParameter.VERSION_OF_40BIT:
                        return "RC2/CBC/PKCS5Padding";
                }
            }
            catch (IOException ex) {
            }
            finally {
                if (in != null)try {
                    in.close();
                }
                catch (Exception ex) {
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Parses parameters according to the algorithm and returns the IV bytes. An unknown algorithm
     * or a parse failure returns null.
     */
    public byte[] getIV() {
        int[] id = algorithm.getArray();
        InputStream in = new ByteArrayInputStream(parameters.getBytes());
        try {
            if (equals(OID_DES, id) || equals(OID_TripleDES, id)) {
                OctetString iv = new OctetString();
                iv.LoadContent(in);
                return iv.getBytes();
            }
            if (equals(OID_RC2, id)) {
                RC2CBCParameter rc2 = new RC2CBCParameter();
                rc2.LoadContent(in);
                return rc2.iv.getBytes();
            }
        }
        catch (IOException ex) {
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Compares two OID arrays element by element. Arrays of different length are unequal, and
     * neither argument may be null.
     */
    protected static boolean equals(int[] first, int[] second) {
        if (first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

}
