package jp.co.beltelio.security;

import java.security.Provider;

/**
 * The JCA provider of the PKI half: the ciphers, MACs and password based key factories of
 * jp.co.beltelio.crypto, and the signatures, key pair generators, key factory, certificate
 * factory and cert stores of jp.co.beltelio.security. A caller adds it with
 * Security.addProvider(new SecurityProvider()).
 *
 * The algorithm names that cipher.properties gives (padding "PKCS#5", key factories PKCS5... /
 * PKCS12..., MACs Mac...) are served by this provider only, so CipherMap reaches these classes
 * even when the JDK's providers come first.
 */
public class SecurityProvider extends Provider
{
    /**
     * Security.getProvider and the getInstance calls that name a provider look it up by this
     * string, so changing it breaks those callers.
     */
    public static final String NAME = "Beltelio";

    public SecurityProvider()
    {
        super(NAME, 1.0, "Beltelio PKI: DES, triple DES, RC2, RSA ciphers, HMAC, PKCS#5/#12 key factories, RSA and X9.42 signatures, X.509 certificates, cert stores");

        // ciphers (jp.co.beltelio.crypto.cipher)
        put("Cipher.DES", "jp.co.beltelio.crypto.cipher.DES");
        // DESede is the standard JCA name; TripleDES3Key resolves to it as an alias, while the
        // two-key variant has its own class.
        put("Cipher.DESede", "jp.co.beltelio.crypto.cipher.TripleDES3Key");
        put("Alg.Alias.Cipher.TripleDES3Key", "DESede");
        put("Cipher.TripleDES2Key", "jp.co.beltelio.crypto.cipher.TripleDES2Key");
        put("Cipher.RC2", "jp.co.beltelio.crypto.cipher.RC2");
        put("Cipher.RC2PKCS12", "jp.co.beltelio.crypto.cipher.RC2PKCS12");
        put("Cipher.B40RC2PKCS12", "jp.co.beltelio.crypto.cipher.B40RC2PKCS12");
        put("Cipher.B64RC2PKCS12", "jp.co.beltelio.crypto.cipher.B64RC2PKCS12");
        put("Cipher.B128RC2PKCS12", "jp.co.beltelio.crypto.cipher.B128RC2PKCS12");
        put("Cipher.RSA", "jp.co.beltelio.crypto.cipher.RSA");

        // MACs (jp.co.beltelio.crypto.mac). MacMD2 pads keys to 64 bytes like the others, not to
        // MD2's 16-byte block as RFC 2104 HMAC-MD2 does, so it has no Hmac name.
        put("Mac.MacMD2", "jp.co.beltelio.crypto.mac.MacMD2");
        // The Hmac names are the standard ones; the aliases below let the Mac... names reach the
        // same classes.
        put("Mac.HmacMD4", "jp.co.beltelio.crypto.mac.MacMD4");
        put("Mac.HmacMD5", "jp.co.beltelio.crypto.mac.MacMD5");
        put("Mac.HmacSHA1", "jp.co.beltelio.crypto.mac.MacSHA1");
        // An alias must name an algorithm registered above, or the lookup finds nothing.
        put("Alg.Alias.Mac.MacMD4", "HmacMD4");
        put("Alg.Alias.Mac.MacMD5", "HmacMD5");
        put("Alg.Alias.Mac.MacSHA1", "HmacSHA1");

        // password based and raw key factories (jp.co.beltelio.crypto.factory)
        put("SecretKeyFactory.PKCS5MD2", "jp.co.beltelio.crypto.factory.pkcs5md2");
        put("SecretKeyFactory.PKCS5MD5", "jp.co.beltelio.crypto.factory.pkcs5md5");
        put("SecretKeyFactory.PKCS5SHA1", "jp.co.beltelio.crypto.factory.pkcs5sha1");
        put("SecretKeyFactory.PKCS12MD2", "jp.co.beltelio.crypto.factory.pkcs12md2");
        put("SecretKeyFactory.PKCS12MD4", "jp.co.beltelio.crypto.factory.pkcs12md4");
        put("SecretKeyFactory.PKCS12MD5", "jp.co.beltelio.crypto.factory.pkcs12md5");
        put("SecretKeyFactory.PKCS12SHA1", "jp.co.beltelio.crypto.factory.pkcs12sha1");
        put("SecretKeyFactory.RAW", "jp.co.beltelio.crypto.factory.RawKeyFactory");

        // MD4 (not in the JDK) for MacMD4, pkcs12md4 and MD4withRSA
        put("MessageDigest.MD4", "org.bouncycastle.jcajce.provider.digest.MD4$Digest");

        // signatures (jp.co.beltelio.security.RSA, DH)
        put("Signature.MD2withRSA", "jp.co.beltelio.security.RSA.MD2Signature");
        put("Signature.MD4withRSA", "jp.co.beltelio.security.RSA.MD4Signature");
        put("Signature.MD5withRSA", "jp.co.beltelio.security.RSA.MD5Signature");
        put("Signature.SHA1withRSA", "jp.co.beltelio.security.RSA.SHA1Signature");
        // The alias makes Signature.getInstance("DH") reach X942Signature too.
        put("Signature.X9.42-DH", "jp.co.beltelio.security.DH.X942Signature");
        put("Alg.Alias.Signature.DH", "X9.42-DH");

        // key pair generators and key factory
        put("KeyPairGenerator.RSA", "jp.co.beltelio.security.RSA.KeyPairGenerator");
        put("KeyPairGenerator.X9.42-DH", "jp.co.beltelio.security.DH.X942KeyPairGeneratorSpi");
        // One class serves all three key types, so each of these names gives the same factory from
        // this provider.
        put("KeyFactory.RSA", "jp.co.beltelio.security.KeyFactory");
        put("KeyFactory.DSA", "jp.co.beltelio.security.KeyFactory");
        put("KeyFactory.X9.42-DH", "jp.co.beltelio.security.KeyFactory");

        // certificates and cert stores (jp.co.beltelio.security.cert)
        put("CertificateFactory.X.509", "jp.co.beltelio.security.cert.X509CertificateFactory");
        // LDAP and CRLDP are the type names passed to CertStore.getInstance.
        put("CertStore.LDAP", "jp.co.beltelio.security.cert.LDAPCertStore");
        put("CertStore.CRLDP", "jp.co.beltelio.security.cert.CRLDPCertStore");
    }
}
