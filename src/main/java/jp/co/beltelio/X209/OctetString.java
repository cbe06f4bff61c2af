/*
 * Holds a byte array for the X209Object framework with class 0 and type 4; it is built from bytes
 * or from a string encoded as UTF-8, and toString reads it back as UTF-8. StoreContent writes a
 * length prefix and then the bytes. Loading takes either a single primitive block or a structure
 * of nested OctetStrings whose bytes are appended in order.
 */
package jp.co.beltelio.X209;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OctetString extends X209Object {
  // Private member
  private byte[] internalArray;

  // Virtual function
  public boolean IsPrimitive() {
    return true;
  }

  // For verify
  public boolean IsAvailable() {
    return true;
  }

  /**
   * With out null nothing is written and only the size is computed: the content length plus the
   * prefix size.
   */
  public int StoreContent(OutputStream out) throws IOException {
    int length = internalArray.length;
    if ( out != null ) {
      StoreIntWith8Bit(out,length);
      out.write(internalArray);
    }
    return length + StoreIntWith8Bit(null,length);
  }

  public int LoadPrimitiveContent(InputStream in) throws IOException {
    int length = LoadIntWith8Bit(in);
    if ( 0 <= length ) {
      internalArray = new byte[length];
      int loaded = 0;
      // read may return fewer bytes than asked for, so it loops until the buffer is full or the
      // stream ends; a short stream throws.
      while ( loaded < length ) {
        int n = in.read(internalArray, loaded, length - loaded);
        if ( n < 0 ) break;
        loaded += n;
      }
      if ( loaded != length ) {
        throw new IOException("loaded = " + loaded + ", length = " + length);
      }
      return length + StoreIntWith8Bit(null,length);
    } else {
      throw new IOException("サイズが不正です");
    }
  }

  public int LoadStructureContent(InputStream in ) throws IOException {
    int length = LoadIntWith8Bit(in);
    int loaded = 0;
    internalArray = new byte[0];
    // Loads nested OctetStrings until one with class 0 and type 0 arrives; that one ends the loop
    // and is not appended. The length read first does not bound the loop.
    for( ; ; ) {
      OctetString temp = new OctetString();
      loaded += temp.Load(in);
      if ( temp.Class() == 0 && temp.Type() == 0 ) break;
      concat(temp.getBytes());
    }
    return loaded + StoreIntWith8Bit(null,length);
  }

  /**
   * Returns a copy so callers cannot change the stored bytes.
   */
  public byte[] getBytes() {
    byte[] ret = new byte[internalArray.length];
    System.arraycopy(internalArray,0,ret,0,internalArray.length);
    return ret;
  }
  
  public String toString() {
    return UTF8String.utf8ToString(internalArray, internalArray.length);
  }
  
  public OctetString() {
    init();
    copy(new byte[0]);
  }

  public OctetString(String value) {
    init();
    copy(value);
  }
  
  public OctetString(byte[] bytes) {
    init();
    copy(bytes);
  }
  
  // initialize function
  //   initialize Class and Type
  protected void init() {
    try {
      Class(0); 
      Type(4);
    } catch ( Exception e ) {
    }
  }

  protected void copy(byte[] bytes) {
    internalArray = new byte[bytes.length];
    System.arraycopy(bytes,0,internalArray,0,bytes.length);
  }

  protected void copy(String value) {
    copy(UTF8String.StringToUTF8(value));
  }

  protected void concat(byte[] bytes) {
    if ( internalArray == null ) internalArray = new byte[0];
    byte[] newArray = new byte[internalArray.length + bytes.length];
    System.arraycopy(internalArray,0,newArray,0,internalArray.length);
    System.arraycopy(bytes,0,newArray,internalArray.length,bytes.length);
    internalArray = newArray;
  }
}
