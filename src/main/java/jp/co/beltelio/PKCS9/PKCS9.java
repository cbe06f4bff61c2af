/*
 * Holds the PKCS#9 attribute object identifiers as int arrays, one arc per element, for building
 * ObjectID values. Most entries share the prefix 1.2.840.113549.1.9 and add the attribute number
 * as a last arc. The constants are grouped in a nested interface, so callers read them as
 * PKCS9.OID.NAME without creating any object.
 */
package jp.co.beltelio.PKCS9;

/**
 * PKCS#9に対応したクラスです。
 */
public interface PKCS9 {
    /**
     * Fields of an interface are implicitly public, static and final, so the modifiers written
     * here only repeat the defaults.
     */
    public static interface OID {
        /**
         * The bare PKCS#9 arc with no attribute number; every following entry except USER_PKCS12
         * adds one more element to it.
         */
        public final static int[] PKCS9                       = { 1, 2, 840, 113549, 1, 9 };
        public final static int[] EMAIL_ADDRESS               = { 1, 2, 840, 113549, 1, 9, 1 };
        public final static int[] UNSTRUCTURED_NAME           = { 1, 2, 840, 113549, 1, 9, 2 };
        public final static int[] CONTENT_TYPE                = { 1, 2, 840, 113549, 1, 9, 3 };
        public final static int[] MESSAGE_DIGEST              = { 1, 2, 840, 113549, 1, 9, 4 };
        public final static int[] SIGNING_TIME                = { 1, 2, 840, 113549, 1, 9, 5 };
        public final static int[] COUNTER_SIGNATURE           = { 1, 2, 840, 113549, 1, 9, 6 };
        public final static int[] CHALLENGE_PASSWORD          = { 1, 2, 840, 113549, 1, 9, 7 };
        public final static int[] UNSTRUCTURED_ADDRESS        = { 1, 2, 840, 113549, 1, 9, 8 };
        public final static int[] EXTENDED_CERTIFICATE_ATTRIBUTE = { 1, 2, 840, 113549, 1, 9, 9 };
        public final static int[] ISSUER_AND_SERIAL           = { 1, 2, 840, 113549, 1, 9, 10 };
        public final static int[] PASSWORD_CHECK              = { 1, 2, 840, 113549, 1, 9, 11 };
        public final static int[] PUBLIC_KEY                  = { 1, 2, 840, 113549, 1, 9, 12 };
        public final static int[] SIGNING_DESCRIPTION         = { 1, 2, 840, 113549, 1, 9, 13 };
        public final static int[] EXTENSION_REQUEST           = { 1, 2, 840, 113549, 1, 9, 14 };
        public final static int[] SMIME_CAPABILITIES          = { 1, 2, 840, 113549, 1, 9, 15 };
        public final static int[] UNUSED_16                   = { 1, 2, 840, 113549, 1, 9, 16 };
        public final static int[] UNUSED_17                   = { 1, 2, 840, 113549, 1, 9, 17 };
        public final static int[] UNUSED_18                   = { 1, 2, 840, 113549, 1, 9, 19 };
        public final static int[] UNUSED_19                   = { 1, 2, 840, 113549, 1, 9, 19 };
        public final static int[] FRIENDLY_NAME               = { 1, 2, 840, 113549, 1, 9, 20 };
        public final static int[] LOCAL_KEY_ID                = { 1, 2, 840, 113549, 1, 9, 21 };
        public final static int[] USER_PKCS12                 = { 2, 16, 840, 1, 113730, 3, 1, 216 };
    }
}
