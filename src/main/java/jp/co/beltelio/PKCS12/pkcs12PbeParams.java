/*
 * Holds PKCS#12 password-based encryption parameters: a required salt, which starts empty, and an
 * iteration count, which starts at zero.
 */
package jp.co.beltelio.PKCS12;

import jp.co.beltelio.X209.Sequence;

public class pkcs12PbeParams extends Sequence {
    public byte[] salt;
    public int iterations;

    private void init() {
        Require("salt", 0, 4);
        Require("iterations", 0, 2);
        salt = new byte[0];
    }

    public pkcs12PbeParams() {
        init();
    }

}
