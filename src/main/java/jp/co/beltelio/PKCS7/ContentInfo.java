/*
 * Holds a PKCS#7 ContentInfo: an object identifier naming the content type, and the content itself
 * as an explicitly wrapped encoded object that is optional in the sequence. Each typed constructor
 * sets the matching identifier, wraps the given structure in an Explicit and enables the content
 * field. The no-argument form leaves the type as data and the content disabled. setContentInfo
 * rebuilds the content from raw bytes. getContentInputStream, getUnspecifiedData and the typed
 * getters decode it again, and each getter first checks that contentType matches, throwing
 * PKCS7Exception if it does not.
 */
package jp.co.beltelio.PKCS7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.Explicit;
import jp.co.beltelio.X209.InvalidContentClass;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.X209.X209Object;

public class ContentInfo extends Sequence {
    public static final int[] data = { 1, 2, 840, 113549, 1, 7, 1 };
    public static final int[] signedData = { 1, 2, 840, 113549, 1, 7, 2 };
    public static final int[] envelopedData = { 1, 2, 840, 113549, 1, 7, 3 };
    public static final int[] signedAndEnvelopedData = { 1, 2, 840, 113549, 1,
        7, 4 };
    public static final int[] digestedData = { 1, 2, 840, 113549, 1, 7, 5 };
    public static final int[] encryptedData = { 1, 2, 840, 113549, 1, 7, 6 };

    public ObjectID contentType;
    public EncodedObject content;

    /**
     * Type starts as data and the content is empty and not enabled.
     */
    public ContentInfo() {
        contentType = new ObjectID(data);
        content = new EncodedObject();
        Require("contentType", 0, 6);
        Optional("content", 128, 0);
    }

    /**
     * ContentInfo.data is written out in full because the byte[] parameter named data hides the
     * OID field. The bytes go in as an OCTET STRING inside an Explicit. If enabling content fails,
     * the error is only printed and the object is still built.
     */
    public ContentInfo(byte[] data) {
        contentType = new ObjectID(ContentInfo.data);
        content = new EncodedObject( (X209Object) new Explicit(new OctetString(
            data)));
        Require("contentType", 0, 6);
        Optional("content", 128, 0);
        try {
            Enable("content");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * The remaining typed constructors follow the same pattern, each with its own structure and
     * content type identifier.
     */
    public ContentInfo(DigestedData digestedData) {
        contentType = new ObjectID(ContentInfo.digestedData);
        content = new EncodedObject( (X209Object) new Explicit(digestedData));
        Require("contentType", 0, 6);
        Optional("content", 128, 0);
        try {
            Enable("content");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public ContentInfo(EncryptedData encryptedData) {
        contentType = new ObjectID(ContentInfo.encryptedData);
        content = new EncodedObject( (X209Object) new Explicit(encryptedData));
        Require("contentType", 0, 6);
        Optional("content", 128, 0);
        try {
            Enable("content");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public ContentInfo(EnvelopedData envelopedData) {
        contentType = new ObjectID(ContentInfo.envelopedData);
        content = new EncodedObject( (X209Object) new Explicit(envelopedData));
        Require("contentType", 0, 6);
        Optional("content", 128, 0);
        try {
            Enable("content");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public ContentInfo(SignedAndEnvelopedData signedAndEnvelopedData) {
        contentType = new ObjectID(ContentInfo.signedAndEnvelopedData);
        content = new EncodedObject( (X209Object) new Explicit(
            signedAndEnvelopedData));
        Require("contentType", 0, 6);
        Optional("content", 128, 0);
        try {
            Enable("content");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public ContentInfo(SignedData signedData) {
        contentType = new ObjectID(ContentInfo.signedData);
        content = new EncodedObject( (X209Object) new Explicit(signedData));
        Require("contentType", 0, 6);
        Optional("content", 128, 0);
        try {
            Enable("content");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Skips two length fields, with one identifier byte between them, at the start of the content
     * image and returns the rest. A length takes one byte when its high bit is clear, and
     * otherwise one byte plus (byte & 0x7f) further bytes. Example: for {0x05, 0x04, 0x03, a, b,
     * c}, p goes 1, 2, 3 and {a, b, c} is returned. Any index or decode error is rethrown as
     * PKCS7Exception.
     */
    protected byte[] getContentInfo() throws PKCS7Exception {
        try {
            byte[] img = content.getBytes();
            int p = 0;
            if ( (img[p] & 0x80) == 0) {
                p++;
            }
            else {
                p = p + (img[p] & 0x7f) + 1;
            }
            //end Identifier
            p++;
            if ( (img[p] & 0x80) == 0) {
                p++;
            }
            else {
                p = p + (img[p] & 0x7f) + 1;
            }
            // Long-form example: for {0x82, x, y, 0x04, 0x81, 0x80, ...}, p becomes 3, then 4,
            // then 6, so the copy starts at index 6.
            byte[] ret = new byte[img.length - p];
            System.arraycopy(img, p, ret, 0, ret.length);
            return ret;
        }
        catch (Exception ex) {
            throw new PKCS7Exception(ex);
        }
    }

    /**
     * Replaces the content with data under a new type. The data is prefixed with what
     * StoreIntWith8Bit writes for its length. The result is built with arguments (0, 4, true) for
     * the data type and (0, 16, false) for any other, then put in an Explicit set to class 128,
     * type 0. Errors are thrown before either field is assigned, so on failure both stay
     * unchanged.
     */
    protected void setContentInfo(int[] type, byte[] data) throws PKCS7Exception {
        EncodedObject encoded = null;
        byte[] body = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StoreIntWith8Bit(out, data.length);
            out.write(data);
            out.close();
            body = out.toByteArray();
        }
        catch (IOException ex) {
            throw new PKCS7Exception(ex);
        }
        try {
            if (equals(type, ContentInfo.data)) {
                encoded = new EncodedObject(0, 4, true, body);
            }
            else {
                encoded = new EncodedObject(0, 16, false, body);
            }
        }
        catch (InvalidContentClass ex) {
            throw new PKCS7Exception(ex);
        }
        Explicit wrapper = new Explicit(encoded);
        try {
            // Exceptions from setting class and type are ignored, which leaves the wrapper as it
            // was created.
            wrapper.Class(128);
            wrapper.Type(0);
        }
        catch (Exception ex) {}
        content = new EncodedObject(wrapper);
        contentType = new ObjectID(type);
    }

    protected static boolean equals(int[] first, int[] second) {
        if (first.length != second.length)
            return false;
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i])
                return false;
        }
        return true;
    }

    /**
     * Returns a stream over the content bytes with the leading value already consumed by
     * LoadIntWith8Bit. The callers close it in their finally blocks.
     */
    protected InputStream getContentInputStream() throws PKCS7Exception {
        InputStream in = new ByteArrayInputStream(content.getBytes());
        try {
            LoadIntWith8Bit(in);
        }
        catch (IOException ex) {
            throw new PKCS7Exception(ex);
        }
        return in;
    }

    /**
     * Works only for the data type. It loads one encoded element from the content stream, reads
     * its body as an OctetString in primitive or constructed form, whichever the element reports,
     * and returns the octets.
     */
    public byte[] getData() throws PKCS7Exception {
        EncodedObject data;
        if (contentType.equals(ContentInfo.data)) {
            data = new EncodedObject();
            InputStream in = getContentInputStream();
            try {
                data.Load(in);
                OctetString ret = new OctetString();
                InputStream din = new ByteArrayInputStream(data.getBytes());
                try {
                    if(data.IsPrimitive()) {
                        ret.LoadPrimitiveContent(din);
                    } else {
                        ret.LoadStructureContent(din);
                    }
                    return ret.getBytes();
                } finally {
                    try {
                        din.close();
                    } catch (Exception ex) {
                    }
                }
            }
            catch (IOException ex) {
                throw new PKCS7Exception(ex);
            }
            finally {
                try {
                    in.close();
                }
                catch (Exception ex) {
                }
            }
        }
        else {
            throw new PKCS7Exception("instance contain no data");
        }
    }

    /**
     * Decodes the content into the caller's empty target and returns that same object. Read errors
     * become PKCS7Exception.
     */
    protected X209Object getUnspecifiedData(X209Object target) throws
        PKCS7Exception {
        InputStream in = getContentInputStream();
        try {
            target.Load(in);
            return target;
        }
        catch (IOException ex) {
            throw new PKCS7Exception(ex);
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Each typed getter checks contentType first, then decodes into a new instance of its own
     * type. A mismatch throws PKCS7Exception with the same message.
     */
    public SignedData getSignedData() throws PKCS7Exception {
        if (contentType.equals(ContentInfo.signedData)) {
            return (SignedData) getUnspecifiedData(new SignedData());
        }
        else {
            throw new PKCS7Exception("instance contain no data");
        }
    }

    public EnvelopedData getEnvelopedData() throws PKCS7Exception {
        if (contentType.equals(ContentInfo.envelopedData)) {
            return (EnvelopedData) getUnspecifiedData(new EnvelopedData());
        }
        else {
            throw new PKCS7Exception("instance contain no data");
        }
    }

    public SignedAndEnvelopedData getSignedAndEnvelopedData() throws
        PKCS7Exception {
        if (contentType.equals(ContentInfo.signedAndEnvelopedData)) {
            return (SignedAndEnvelopedData) getUnspecifiedData(new
                SignedAndEnvelopedData());
        }
        else {
            throw new PKCS7Exception("instance contain no data");
        }
    }

    public DigestedData getDigestedData() throws PKCS7Exception {
        if (contentType.equals(ContentInfo.digestedData)) {
            return (DigestedData) getUnspecifiedData(new DigestedData());
        }
        else {
            throw new PKCS7Exception("instance contain no data");
        }
    }

    public EncryptedData getEncryptedData() throws PKCS7Exception {
        if (contentType.equals(ContentInfo.encryptedData)) {
            return (EncryptedData) getUnspecifiedData(new EncryptedData());
        }
        else {
            throw new PKCS7Exception("instance contain no data");
        }
    }

}
