package jp.co.beltelio.PKCS7;

import java.io.PrintStream;

/**
 * Signals PKCS#7 processing errors and can wrap another exception, whose message and stack trace
 * then stand in for its own.
 */
public class PKCS7Exception extends Exception {
  public PKCS7Exception() {
    super();
  }

  public PKCS7Exception(String msg) {
    super(msg);
  }

  public PKCS7Exception(Exception proxy) {
    this.proxy = proxy;
  }

  /**
   * The wrapping constructor passes no message to super, so with a proxy only the proxy's message
   * is meaningful.
   */
  public String getMessage() {
    if (proxy == null) {
      return super.getMessage();
    } else {
      return proxy.getMessage();
    }
  }

  /**
   * The no-argument form prints to standard output, not to standard error as Throwable does by
   * default.
   */
  public void printStackTrace() {
    printStackTrace(System.out);
  }
  public void printStackTrace(PrintStream out) {
    if (proxy == null) {
      super.printStackTrace(out);
    } else {
      proxy.printStackTrace(out);
    }
  }

  private Exception proxy = null;
}
