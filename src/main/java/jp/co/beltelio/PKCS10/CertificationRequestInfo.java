/*
 * Models the PKCS#10 request body: version, subject name, subject public key info and an optional
 * attributes set under context-specific tag 0. The constructor starts every field with a zero or
 * empty value and enables attributes, so that field is present by default.
 */
package jp.co.beltelio.PKCS10;

import java.io.IOException;
import java.io.InputStream;

import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Name;
import jp.co.beltelio.rfc2459.SubjectPublicKeyInfo;

/**
<pre>
CertificationRequestInfo : [UNIVERSAL SEQUENCE] {
    version           : [UNIVERSAL INTEGER],
    subject           : Name,
    subjectPublicKeyInfo  : SubjectPublicKeyInfo,
    attributes        : [CONTEXTSPECIFIC 0: IMPLICIT ] Attributes
}
</pre>
 */
public class CertificationRequestInfo extends Sequence {

	public int version;
	
	public Name subject;
	
	public SubjectPublicKeyInfo subjectPublicKeyInfo;
	
	public Attributes attributes;
	
	public CertificationRequestInfo () {
		super();
		Require( "version", UNIVERSAL, INTEGER );
		Require( "subject", UNIVERSAL, SEQUENCE );
		Require( "subjectPublicKeyInfo", UNIVERSAL, SEQUENCE );
		Optional( "attributes", CONTEXTSPECIFIC, 0 );
		// Any failure to enable is only printed, so construction still completes.
		try { Enable( "attributes" ); } catch ( Exception e ) { e.printStackTrace(); }
		version = 0;
		subject = new Name();
		subjectPublicKeyInfo = new SubjectPublicKeyInfo();
		attributes = new Attributes();
	}

	/**
	 * Prints the load error and rethrows the same exception, so callers see it unchanged.
	 */
	public int LoadStructureContent ( InputStream in ) throws IOException {
		try {
			return super.LoadStructureContent( in );
		} catch ( IOException ioe ) {
			ioe.printStackTrace();
			throw ioe;
		}
	}
}
