/*
 * A fixed set of reader states, each pairing a display name, returned by toString, with a numeric
 * code. The private constructor means only the five constants below exist, so states can be
 * compared by identity.
 */
package jp.co.beltelio.xcp.hotplugd;

public class ReaderStatus {
  private String name;
  private int code;
  public static final ReaderStatus UNKNOWN = new ReaderStatus("Unknown", 0);
  public static final ReaderStatus CONNECTED = new ReaderStatus("Connected", 1);
  public static final ReaderStatus DISCONNECTED = new ReaderStatus("Disconnected", 2);
  public static final ReaderStatus FAILURE = new ReaderStatus("Failiure", 3);
  public static final ReaderStatus ENCRYPTION_FAIL = new ReaderStatus("EncryptionFail", 4);
  
  private ReaderStatus(String name, int code) {
      this.name = name;
      this.code = code;
  }
  
  /**
   * The code is stored as an int but returned as a short, so ENCRYPTION_FAIL gives 4.
   */
  public short getCode() {
      return (short)code;
  }
  
  public String toString() {
      return name;
  }
}
