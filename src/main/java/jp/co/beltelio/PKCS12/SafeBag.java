/*
 * Builds and reads one PKCS#12 SafeBag: an object identifier naming the bag type, the bag content
 * kept as an encoded object inside its own wrapper, and an optional set of attributes. Each public
 * constructor runs init, which registers the three fields and creates empty values. It then sets
 * bagId to one bag type, encodes the given certificate or key into bagValue.bagValue, and adds
 * friendly-name and key-ID attributes. The getters work the other way, feeding the stored bytes
 * back through a fresh object of the matching type. None of them checks bagId, so the caller must
 * pick the getter that matches the bag type.
 */
package jp.co.beltelio.PKCS12;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.beltelio.PKCS10.Attributes;
import jp.co.beltelio.PKCS8.EncryptedPrivateKeyInfo;
import jp.co.beltelio.PKCS8.PrivateKeyInfo;
import jp.co.beltelio.X209.BMPString;
import jp.co.beltelio.X209.EncodedObject;
import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.OctetString;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.rfc2459.Attribute;
import jp.co.beltelio.rfc2459.Certificate;

/**
 *
 * SafeBag
 *
 * <pre>
 *    SafeBag ::= SEQUENCE {
 *         bagId BAG-TYPE,
 *         bagValue [0] EXPLICIT bagValue,
 *         bagAttributes SET OF PKCS12Attribute OPTIONAL
 *    }
 *
 *    bagValue = ANY DEFINED BY bagId
 * </pre>
 *
 *
 */
public class SafeBag extends Sequence {
    /**
     * Bag type identifier. The public constructors set it to one of the arrays below; the
     * no-argument constructor keeps the empty ObjectID made by init.
     */
    public ObjectID bagId;
    /**
     * Wrapper whose inner bagValue holds the encoded content. init creates it with this bag as
     * owner.
     */
    public ExplicitBagValue bagValue;
    /**
     * Attribute set. It stays out of the encoding unless friendlyNameAndID enables it after adding
     * at least one attribute.
     */
    public Attributes bagAttributes;
    /**
     * OIDの指定(bagId)
     */
    public static final int[] KeyBag = { 1, 2, 840, 113549, 1, 12, 10, 1, 1 };
    /**
     * These arcs differ from KeyBag only in the last number, 2 to 6. Of the bag type arrays, only
     * KeyBag, CertBag and this one are used by the constructors here.
     */
    public static final int[] PKCS8ShroudedKeyBag = { 1, 2, 840, 113549, 1, 12, 10, 1, 2 };
    public static final int[] CertBag = { 1, 2, 840, 113549, 1, 12, 10, 1, 3 };
    public static final int[] CRLBag = { 1, 2, 840, 113549, 1, 12, 10, 1, 4 };
    public static final int[] SecretBag = { 1, 2, 840, 113549, 1, 12, 10, 1, 5 };
    public static final int[] SafeContentBag = { 1, 2, 840, 113549, 1, 12, 10, 1, 6 };
    /**
     * Attribute type under which friendlyNameAndID stores the friendly name as a BMPString.
     */
    public static final int[] FriendlyName = { 1, 2, 840, 113549, 1, 9, 20 };
    /**
     * Attribute type under which friendlyNameAndID stores the key ID bytes as an OctetString.
     */
    public static final int[] LoadlKeyID = { 1, 2, 840, 113549, 1, 9, 21 };

    /**
     * Leaves bagId and bagValue empty and bagAttributes registered but not enabled.
     */
    public SafeBag() {
        init();
    }

    /**
     * SafeBag
     *
     * @param cert Certificate
     * @param friendlyName String
     */
    public SafeBag(Certificate cert, String friendlyName) {
        init();
        bagId = new ObjectID(CertBag);
        // init must run first, because it creates the ExplicitBagValue whose field is set here.
        // The certificate is wrapped in a CertBag before it is encoded.
        bagValue.bagValue = new EncodedObject(new CertBag(cert));
        // No key ID is passed, so at most the name attribute is added, and none at all when
        // friendlyName is null.
        friendlyNameAndID(friendlyName, null);
    }

    /**
     * SafeBag
     *
     * @param cert Certificate
     * @param friendlyName String
     * @param KeyID byte[]
     */
    public SafeBag(Certificate cert, String friendlyName, byte[] KeyID) {
        init();
        bagId = new ObjectID(CertBag);
        bagValue.bagValue = new EncodedObject(new CertBag(cert));
        friendlyNameAndID(friendlyName, KeyID);
    }

    /**
     * getCertificate
     *
     * @return Certificate
     * @throws IOException
     */
    public Certificate getCertificate() throws IOException {
        // Decodes a fresh CertBag from the stored bytes and takes the certificate out of it. On
        // any failure the stack trace goes to System.err and the caller gets only an IOException
        // with a fixed message.
        InputStream in = new ByteArrayInputStream(bagValue.bagValue.getBytes());
        try {
            CertBag certBag = new CertBag();
            certBag.LoadContent(in);
            return certBag.getCertificate();
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
            throw new IOException("Certificateが取り出せません");
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * SafeBag
     *
     * @param keyInfo PrivateKeyInfo
     * @param friendlyName String
     * @param KeyID byte[]
     */
    public SafeBag(PrivateKeyInfo keyInfo, String friendlyName, byte[] KeyID) {
        init();
        bagId = new ObjectID(KeyBag);
        bagValue.bagValue = new EncodedObject(keyInfo);
        friendlyNameAndID(friendlyName, KeyID);
    }

    /**
     * getPrivateKeyInfo
     *
     * @return PrivateKeyInfo
     * @throws IOException
     */
    public PrivateKeyInfo getPrivateKeyInfo() throws IOException {
        // Same decoding as getCertificate but into a PrivateKeyInfo, and nothing is printed on
        // failure. It matches the bags built with KeyBag.
        InputStream in = new ByteArrayInputStream(bagValue.bagValue.getBytes());
        try {
            PrivateKeyInfo info = new PrivateKeyInfo();
            info.LoadContent(in);
            return info;
        }
        catch (Exception ex) {
            throw new IOException("PrivateKeyInfoが取り出せません");
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * SafeBag
     *
     * @param keyInfo EncryptedPrivateKeyInfo
     * @param friendlyName String
     * @param KeyID byte[]
     */
    public SafeBag(EncryptedPrivateKeyInfo keyInfo, String friendlyName,
                   byte[] KeyID) {
        init();
        bagId = new ObjectID(PKCS8ShroudedKeyBag);
        bagValue.bagValue = new EncodedObject(keyInfo);
        friendlyNameAndID(friendlyName, KeyID);
    }

    /**
     * getEncryptedPrivateKeyInfo
     *
     * @return EncryptedPrivateKeyInfo
     * @throws IOException
     */
    public EncryptedPrivateKeyInfo getEncryptedPrivateKeyInfo() throws
        IOException {
        // Same pattern for bags built with PKCS8ShroudedKeyBag. The structure comes back still
        // encrypted; nothing is decrypted here.
        InputStream in = new ByteArrayInputStream(bagValue.bagValue.getBytes());
        try {
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo();
            info.LoadContent(in);
            return info;
        }
        catch (Exception ex) {
            throw new IOException("EncryptedPrivateKeyInfoが取り出せません");
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * FriendlyNameとKeyIDの設定
     *
     * @param friendlyName String
     * @param KeyID byte[]
     */
    private void friendlyNameAndID(String friendlyName, byte[] KeyID) {
        // If both arguments are null, no attribute is added and bagAttributes stays empty and left
        // out of the encoding.
        Attribute attr = null;

        // Each non-null argument adds its own Attribute holding a single value; attr is only a
        // local holder reused for the second one.
        if (friendlyName != null) {
            attr = new Attribute();
            attr.type = new ObjectID(FriendlyName);
            attr.values.add(new BMPString(friendlyName));
            bagAttributes.add(attr);
        }
        if (KeyID != null) {
            attr = new Attribute();
            attr.type = new ObjectID(LoadlKeyID);
            attr.values.add(new OctetString(KeyID));
            bagAttributes.add(attr);
        }
        // Enabling the optional field is what puts the attributes into the encoding. Any exception
        // from Enable is dropped, which can leave attributes added but not enabled.
        if (bagAttributes.length() > 0) {
            try {
                Enable("bagAttributes");
            }
            catch (Exception ex) {}
        }
    }

    /**
     * 利用クラスの初期化
     */
    private void init() {
        // The string names repeat the public field names above exactly. bagAttributes is
        // registered as optional, so it stays off until it is enabled.
        Require("bagId", 0, 6);
        Require("bagValue", 128, 0);
        Optional("bagAttributes", 0, 17);
        // Fresh empty values. The constructors replace bagId and fill bagValue.bagValue after
        // this, so init must come first.
        bagId = new ObjectID();
        bagValue = new ExplicitBagValue(this);
        bagAttributes = new Attributes();
    }

    public String toString() {
        String ret = "";
        ret = bagId.toString();
        // Shows only the bag type and, when enabled, the attributes; the bag content is never
        // printed.
        if (IsEnable("bagAttributes")) {
            ret += "\n";
            ret += bagAttributes.toString();
        }
        return ret;
    }

    /**
     * Keeps the bag content as its single required field, so the content sits inside a wrapper of
     * its own, as the [0] EXPLICIT in the definition above describes.
     */
    public static class ExplicitBagValue extends Sequence {
        private final SafeBag owner;
        public EncodedObject bagValue;

        public ExplicitBagValue(SafeBag root) {
            owner = root;
            Require("bagValue");
            bagValue = new EncodedObject();
        }
    }

}
