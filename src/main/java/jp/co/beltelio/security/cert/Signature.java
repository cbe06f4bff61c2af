/*
 * Exposes the signature of a wrapped SignedObject through verify and accessor methods named like
 * those of java.security.cert.X509Certificate. Every method reads the object given to the
 * constructor.
 */
package jp.co.beltelio.security.cert;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.SignedObject;

public class Signature {
	/**
	 * The provider name is not passed on; verification follows exactly the path of the
	 * one-argument form.
	 */
	public void verify(PublicKey publicKey, String sigProvider)  throws java.security.cert.CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, java.security.SignatureException {
         verify(publicKey);
     }
     public void verify(PublicKey publicKey) throws java.security.cert.CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, java.security.SignatureException {
         boolean result = true;
         try {
             // I/O and unavailability errors are rethrown as CertificateException carrying the
             // cause's text, and a false result becomes a CertificateException with no message.
             result = object.verify(publicKey);
         } catch(java.io.IOException ioe) {
             throw new java.security.cert.CertificateException(ioe.toString());
         } catch(ObjectUnavailableException oue) {
             throw new java.security.cert.CertificateException(oue.toString());
         }
         
         if(result == false) {
             throw new java.security.cert.CertificateException();
         }
     }
     public byte[] getSignature() {
         return object.signature.getBytes();
     }
     public String getSigAlgName() {
         return object.algorithm.algorithm.toString();
     }
     public String getSigAlgOID() {
     	String result = null;
     	// The arcs are joined with dots, so {1,2,840} gives "1.2.840"; an empty array leaves
     	// result null.
     	int[] oid = object.algorithm.algorithm.getArray();
     	for(int i = 0; i < oid.length; i++) {
     		if(result == null) {
     			result = "" + oid[i];
     		} else {
     			result += "." + oid[i];
     		}
     	}
         return result;
     }
     public byte[] getSigAlgParams() {
     	byte[] result = null;
     	// Any exception while encoding the parameters, whatever its cause, makes this method
     	// return null rather than throw.
     	try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    		object.algorithm.parameters.Store(out);
    		out.close();
    		result = out.toByteArray();
     	} catch(Exception e) {
     		result = null;
     	}
     	return result;
     }
     public Signature (SignedObject target) {
         object = target;
     }
     
     private SignedObject object = null;
 }
