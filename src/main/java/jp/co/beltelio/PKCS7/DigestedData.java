/*
 * Sequence of a version, a digest algorithm, an enclosed ContentInfo and the digest bytes, all
 * required. The version starts at ddVer0, and the other three fields start null until they are
 * assigned.
 */
package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.AlgorithmIdentifier;
import jp.co.beltelio.X209.Sequence;

public class DigestedData extends Sequence {
    public int version;
    public AlgorithmIdentifier digestAlgorithm;
    public ContentInfo contentInfo;
    public byte[] digest;

    public static final int ddVer0 = 0;

    private void init() {
        version = ddVer0;
        Require("version", 0, 2);
        Require("digestAlgorithm", 0, 16);
        Require("contentInfo", 0, 16);
        Require("digest", 0, 4);
    }

    public DigestedData() {
        init();
    }
}
