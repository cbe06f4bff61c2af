package jp.co.beltelio.PKCS12;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Certificate;

/**
 * 	CertBag ::= SEQUENCE {
 * 		CertId ID,
 * 		CertValue [0] EXPLICIT ANY DEFINED [CertId]}
 *
 * 		x509Certificate BAG-CERT ::=
 * 			{OCTET STRING, IDENTIFIED BY x509Certificate}
 * 		sdsiCertificate BAG-CERT ::=
 * 			{IA5String, IDENTIFIED BY sdsiCertificate}
 *
 *		ID ::= CHOICE {
 *		keyBag BAG-TYPE ::=			{PrivateKeyInfo,		IDENTIFIED BY keyBag}
 *		pkcs-8ShroudedKeyBag BAG-TYPE ::=
 *				{EncryptedPrivateKeyInfo,	IDENTIFIED BY pkcs-8ShroudedKeyBag}
 *		certBag BAG-TYPE ::=			{CertBag,				IDENTIFIED BY certBag}
 *		crlBag BAG-TYPE ::=				{CRLBag,				IDENTIFIED BY crlBag}
 *		secretBag BAG-TYPE ::=			{SecretBag,				IDENTIFIED BY secretBag}
 *		safeContentsBag BAG-TYPE ::=	{SafeBags,				IDENTIFIED BY safeContentsBag}
 */
public class
CertBag
	extends Sequence
{
	/**
	 * Field order follows the CertBag definition: certId, then the explicitly tagged certValue.
	 */
	private void init(){
		Require("certId"   ,0,6);
		Require("certValue",128,0);
	}
	public CertBag(){
		init();
	}
	public ObjectID certId=new ObjectID();
	/**
	 * Starts as an empty wrapper so a bag made with the no-argument constructor can be loaded.
	 */
	public ExplicitDER certValue=new ExplicitDER(this);

	public static final int[] x509Certificate={1,2,840,113549,1,9,22,1};
	public static final int[] sdsiCertificate={1,2,840,113549,1,9,22,2};

	public CertBag(Certificate x509){
		init();
		// Marks certValue as an X.509 certificate carried in an OCTET STRING, which is what
		// getCertificate expects.
		certId=new ObjectID(x509Certificate);
		certValue=new ExplicitDER(this,x509);
	}

	public static class
	ExplicitDER
		extends Sequence
	{
		private void init(){
			Require("certValue");
		}
		private final CertBag owner;
		public ExplicitDER(CertBag owner){
			this.owner=owner;
			certValue=new EncodedObject();
			init();
		}
		public EncodedObject certValue;
		/**
		 * If the certificate cannot be stored, the exception is dropped and certValue stays the
		 * empty EncodedObject.
		 */
		public ExplicitDER(CertBag owner,Certificate x509){
			this.owner=owner;
			certValue=new EncodedObject();
			init();
			try{
				ByteArrayOutputStream stream=new ByteArrayOutputStream();
				x509.Store(stream);
				stream.close();
				byte[] der=stream.toByteArray();
				certValue= new EncodedObject(new OctetString(der));
			}catch(Exception e){
				// THROW AWAY
			}
		}
		/**
		 * Unwraps two layers: certValue is read as OCTET STRING content, and those octets are the
		 * DER certificate. Both streams are closed even when parsing throws. A parse failure still
		 * reaches the caller as IOException.
		 */
		public Certificate getCertificate()throws IOException{
			ByteArrayInputStream in=new ByteArrayInputStream(certValue.getBytes());

			try{
				OctetString string=new OctetString();
				string.LoadContent(in);
				byte[] der=string.getBytes();
				ByteArrayInputStream inner=new ByteArrayInputStream(der);
				Certificate certificate=new Certificate();

				try{
					certificate.Load(inner);
					return certificate;
				}finally{
					try{
						inner.close();
					}catch(Exception e){
						// THROW AWAY
					}
				}
			}finally{
				try{
					in.close();
				}catch(Exception ex){
					// THROW AWAY THE EXCEPTION
				}
			}
		}
	}
	public Certificate getCertificate()throws IOException{
		return certValue.getCertificate();
	}
}
