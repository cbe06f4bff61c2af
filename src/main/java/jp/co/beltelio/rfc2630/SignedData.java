/*
 * CMS variant of PKCS #7 SignedData whose content info is an EncapsulatedContentInfo. It overrides
 * the factory so that one is created, and getContent converts any other kind of content info by
 * re-encoding it.
 */
package jp.co.beltelio.rfc2630;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jp.co.beltelio.PKCS7.PKCS7Exception;

public class SignedData extends jp.co.beltelio.PKCS7.SignedData {

	public SignedData(jp.co.beltelio.PKCS7.ContentInfo ci) {
		super(ci);
	}

	public SignedData() { super(); }

	protected jp.co.beltelio.PKCS7.ContentInfo createSignedContentInfo() {
		return (jp.co.beltelio.PKCS7.ContentInfo) new EncapsulatedContentInfo();
	}

	public EncapsulatedContentInfo getContent()
	throws PKCS7Exception {
		// An instance that is already the right type is returned as the same object. Otherwise it
		// is stored to bytes and loaded into a fresh EncapsulatedContentInfo, and in that case the
		// result is a separate object from contentInfo.
		if (contentInfo instanceof EncapsulatedContentInfo)
			return (EncapsulatedContentInfo)contentInfo;
		else {
			// re-encode and parse as an EncapsulatedContentInfo
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				contentInfo.Store(bo);
			} catch (Exception t) {
				throw new PKCS7Exception(t);
			} finally {
				try {bo.close();} catch (Exception ignore) {}
			}
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			try {
				EncapsulatedContentInfo encapsulated =
					new EncapsulatedContentInfo();
				encapsulated.Load(bi);
				return encapsulated;
			} catch (Exception t) {
				throw new PKCS7Exception(t);
			} finally {
				try {bi.close();} catch (Exception ignore) {}
			}
		}
	}

}
