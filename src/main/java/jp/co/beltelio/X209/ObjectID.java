package jp.co.beltelio.X209;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ObjectID extends X209Object implements Comparable {
  static public final int[] RSA            = { 1, 2, 840, 113549, 1, 1, 1 };
  static public final int[] MD2            = { 1, 2, 840, 113549, 2, 2 };
  static public final int[] MD2withRSA     = { 1, 2, 840, 113549, 1, 1, 2 };
  static public final int[] MD4            = { 1, 2, 840, 113549, 2, 4 };
  static public final int[] MD4withRSA     = { 1, 2, 840, 113549, 1, 1, 3 };
  static public final int[] MD5            = { 1, 2, 840, 113549, 2, 5 };
  static public final int[] MD5withRSA     = { 1, 2, 840, 113549, 1, 1, 4 };
  static public final int[] SHA1           = { 1, 3, 14, 3, 2, 26 };
  static public final int[] SHA1withRSA    = { 1, 2, 840, 113549, 1, 1, 5 };
  static public final int[] DSA            = { 1, 2, 840, 10040, 4, 1 };
  static public final int[] SHA1withDSA    = { 1, 2, 840, 10040, 4, 3 };
  static public final int[] DH             = { 1, 2, 840, 10046, 2, 1 };
    static public final int[]   DH_MAC         = {1,3,6,1,5,5,7,6,3};
    static public final int[]   DH_POP         = {1,3,6,1,5,5,7,6,4};
    static public final int[]   NO_SIGNATURE   = {1,3,6,1,5,5,7,6,2};
  /**
   * Style values for toString(int): only STYLE_SYMBOL allows a name lookup, and any other value
   * gives dotted numbers.
   */
  static public final int STYLE_NUMERIC = 1;
  static public final int STYLE_SYMBOL  = 2;

  // Usual ObjectID
  static public final int[] CN = { 2, 5, 4,  3 };
  static public final int[] SN = { 2, 5, 4,  4 };
  static public final int[] C  = { 2, 5, 4,  6 };
  static public final int[] L  = { 2, 5, 4,  7 };
  static public final int[] ST = { 2, 5, 4,  8 };
  static public final int[] O  = { 2, 5, 4, 10 };
  static public final int[] OU = { 2, 5, 4, 11 };
  static public final int[] TITLE = { 2, 5, 4, 12 };
  static public final int[] NAME  = { 2, 5, 4, 41 };
  static public final int[] GN    = { 2, 5, 4, 42 };
  static public final int[] INITIAL = { 2, 5, 4, 43 };
  static public final int[] GEN     = { 2, 5, 4, 44 };
  static public final int[] DNGEN   = { 2, 5, 4, 46 };
  
  static public final int[] EMAIL = { 1, 2, 840, 113549, 1, 9, 1 };
  static public final int[] DC    = { 0, 9, 2342, 19200300, 100, 1, 25 };

  // Extended Usage ObjectID
  static public final int[] AuthorityInfoAccess      = { 1, 3, 6, 1, 5, 5, 7, 1, 1 };

  static public final int[] SubjectDirectoryAttributes = { 2, 5, 29, 9 };
  static public final int[] SubjectKeyIdentifier       = { 2, 5, 29, 14 };
  static public final int[] KeyUsage                   = { 2, 5, 29, 15 };
  static public final int[] PrivateKeyUsagePeriod      = { 2, 5, 29, 16 };
  static public final int[] SubjectAltName             = { 2, 5, 29, 17 };
  static public final int[] IssuerAltName              = { 2, 5, 29, 18 };
  static public final int[] BasicConstraints           = { 2, 5, 29, 19 };
  static public final int[] NameConstraints            = { 2, 5, 29, 30 };
  static public final int[] CRLDistributionPoints      = { 2, 5, 29, 31 };
  static public final int[] CertificatePolicies        = { 2, 5, 29, 32 };
  static public final int[] PolicyMappings             = { 2, 5, 29, 33 };
  static public final int[] AuthorityKeyIdentifier     = { 2, 5, 29, 35 };
  static public final int[] PolicyConstraints          = { 2, 5, 29, 36 };

  // Private member
  private int[]        oids;
  /**
   * Shared by all instances and filled on the first getObjectID call; its keys are the dotted
   * numeric strings that toString builds.
   */
  static private Properties globalObjectID;

  public boolean IsPrimitive() {
    return true;
  }

  /**
   * Returns a fresh copy so callers cannot change this identifier's components; when no components
   * are set, an empty array is returned.
   */
  public int[] getArray() {
    if ( oids == null ) return new int[0];
    int[] ret = new int[oids.length];
    System.arraycopy(oids,0,ret,0,oids.length);
    return ret;
  }
  
  /**
   * Loads the name table lazily on first use and caches it in the static field, so later calls
   * reuse it.
   */
  private Properties getObjectID() {
    if ( globalObjectID == null ) 
      globalObjectID = LoadProperty("jp/co/beltelio/X209/ObjectID.properties");
    return globalObjectID;
  }
  
  public String toString() {
    return toString(STYLE_SYMBOL);
  }

  public String toString(int style) {
    String key = new String("");
    String ret = new String("(NULL)");
    Properties properties = getObjectID();
    for ( int i=0; i<oids.length; i++ ) {
      key += oids[i];
      String name = properties.getProperty(key);
      if ( name == null || style != STYLE_SYMBOL )
        ret = key;
      else
        ret = name;
      if ( i != oids.length-1 ) key += ".";
    }
    return ret;
  }
  
  public ObjectID(int[] values) {
    init(values, values.length);
  }
  
  /**
   * Keeps at most length leading values; a length larger than the array keeps the whole array.
   */
  public ObjectID(int[] values, int length) {
    init(values, length);
  }
  
  public ObjectID() {
    init(new int[0], 0);
  }
  
  /**
   * Trims the text and matches the listed short names case-insensitively to the constant arrays,
   * with four spellings all mapping to EMAIL; any other text is parsed as dotted numbers.
   */
  public ObjectID(String values) {
    values = values.trim();
    if ( values.equalsIgnoreCase("CN") ) {
      init(CN);
    } else if ( values.equalsIgnoreCase("SN") ) {
      init(SN);
    } else if ( values.equalsIgnoreCase("C") ) {
      init(C);
    } else if ( values.equalsIgnoreCase("L") ) {
      init(L);
    } else if ( values.equalsIgnoreCase("ST") ) {
      init(ST);
    } else if ( values.equalsIgnoreCase("O") ) {
      init(O);
    } else if ( values.equalsIgnoreCase("OU") ) {
      init(OU);
    } else if ( values.equalsIgnoreCase("Title") ) {
      init(TITLE);
    } else if ( values.equalsIgnoreCase("Name") ) {
      init(NAME);
    } else if ( values.equalsIgnoreCase("GN") ) {
      init(GN);
    } else if ( values.equalsIgnoreCase("Initial") ) {
      init(INITIAL);
    } else if ( values.equalsIgnoreCase("Gen") ) {
      init(GEN);
    } else if ( values.equalsIgnoreCase("DNGen") ) {
      init(DNGEN);
    } else if ( values.equalsIgnoreCase("email") ) {
      init(EMAIL);
    } else if ( values.equalsIgnoreCase("mail") ) {
      init(EMAIL);
    } else if ( values.equalsIgnoreCase("E") ) {
      init(EMAIL);
    } else if ( values.equalsIgnoreCase("emailAddress") ) {
      init(EMAIL);
    } else if ( values.equalsIgnoreCase("dc") ) {
      init(DC);
    } else if ( values.equalsIgnoreCase("RSA") ) {
      init(RSA);
    } else if ( values.equalsIgnoreCase("DSA") ) {
      init(DSA);
    } else {
      init(values);
    }
  }
  
  // initialize function
  private void init(int[] values) {
    init(values, values.length);
  }
  
  private void init(int[] values, int len) {
    try {
      // An exception from Class is swallowed so that construction always goes on to set the type
      // and components.
      Class(0);
    } catch (Exception e) {
    }
    Type(6);
    // Copies instead of keeping the caller's array, so later changes to that array do not alter
    // this identifier.
    if ( values.length > len ) {
      oids = new int[len];
      System.arraycopy(values,0,oids,0,len);
    } else {
      oids = new int[values.length];
      System.arraycopy(values,0,oids,0,values.length);
    }
  }
  
  private void init(String values) {
    try {
      Class(0);
    } catch (Exception e) {
    }
    Type(6);
    // Dots are counted first to size the array: "1.2.3" has two dots and so three components.
    int dotCount = 0;
    int len = values.length();
    for ( int i=0; i<len; i++ ) {
      if ( values.charAt(i) == '.' ) dotCount++;
    }
    int[] oids = new int[dotCount + 1];
    try {
      // Each pass parses the text before the first dot and drops it together with the dot, so
      // after the loop only the last component is left.
      for ( int i=0; i<dotCount; i++ ) {
        int index = values.indexOf(".");
        String token = values.substring(0,index);
        oids[i] = (Integer.parseInt(token));
        values = values.substring(index+1,len);
        len = values.length();
      }
      oids[dotCount] = Integer.parseInt(values);
      init(oids);
    } catch ( Exception e ) {
      init(new int[0]);
    }
  }

  // For verify
  public boolean IsAvailable() {
    return true;
  }
  
  // encode/decode function
  public int StoreContent( OutputStream s ) throws IOException {
    // The content is built in memory first so its byte count can be written as the length prefix
    // before it.
    ByteArrayOutputStream store = new ByteArrayOutputStream();
    int[] tmp = getArray();
    // Needs at least three components because the first two are merged: {2,5,4,3} encodes 2*40+5 =
    // 85, then 4, then 3.
    if ( tmp.length > 2 ) {
      StoreIntWith7Bit(store,tmp[0]*40 + tmp[1]);
      for ( int i=2; i<tmp.length; i++ )
        StoreIntWith7Bit(store,tmp[i]);
      byte[] bin = store.toByteArray();
      // With s null nothing is written, but the returned total still counts the prefix and the
      // content.
      int length = StoreIntWith8Bit(s,bin.length);
      if ( s != null ) s.write(bin);
      length += bin.length;
      return length;
    } else {
      throw new IOException(this.getClass().getName() + ": No ids installed");
    }
  }

  /**
   * Reads the length prefix and then exactly that many bytes, and splits the first number back
   * into two components by /40 and %40, so 85 gives 2 and 5.
   */
  public int LoadPrimitiveContent( InputStream s ) throws IOException {
    int length = LoadIntWith8Bit(s);
    if ( length < 1 ) {
      throw new IOException(this.getClass().getName() + ": invalid length " + length);
    }
    byte[] bin = new byte[length];
    // Holds up to length+1 components; the check inside the loop throws if more would be needed.
    int[] tmp = new int[length+1];
    int now = 0;
    new DataInputStream(s).readFully(bin);
    ByteArrayInputStream load = new ByteArrayInputStream(bin);
    int temp = LoadIntWith7Bit(load);
    tmp[0] = temp / 40;
    tmp[1] = temp % 40;
    // Each decoded number is re-encoded to a null stream only to learn how many bytes it used, and
    // the loop stops once those counts reach length.
    now = StoreIntWith7Bit(null,temp);
    // temp is reused from here on as the count of filled components.
    temp = 2;
    for ( int i=2; now<length; i++ ) {
      if ( i >= tmp.length ) throw new IOException();
      tmp[i] = LoadIntWith7Bit(load);
      now += StoreIntWith7Bit(null,tmp[i]);
      temp = i + 1;
    }
    init(tmp,temp);
    // Returns the bytes consumed: the content plus the size of its length prefix.
    return bin.length + StoreIntWith8Bit(null,length);
  }

  // verifier
  public boolean equals( Object target ) {
    // Compares symbolic toString text, so any object whose toString equals this name counts as
    // equal, and two identifiers whose full keys map to the same name also match.
    int result;
    String value1 = this.toString();
    String value2 = target.toString();
    if ( value1.compareTo(value2) == 0 )
      result = 1;
    else
      result = 0;
    return ( result != 0 ) ? true : false;
  }

  /**
   * Chosen over equals(Object) when the argument's static type is ObjectID; it compares
   * components, not names.
   */
  public boolean equals( ObjectID target ) {
    return equals( target.getArray() );
  }

  public boolean equals( int[] target ) {
    int[] temp = getArray();
    // Equal only when the lengths match and every component matches in order.
    if ( temp.length == target.length ) {
      for ( int i=0; i<temp.length; i++ ) {
        if ( temp[i] != target[i] ) return false;
      }
    } else {
      return false;
    }
    return true;
  }
  
  // For compare of comparable 
  public int compareTo(Object target) {
    // Identifiers compare by their components; any other object falls back to the difference of
    // the two hash codes.
    if ( target instanceof ObjectID )
      return compareTo((ObjectID)target);
    return this.hashCode() - target.hashCode();
  }

  /**
   * Returns the first nonzero component difference; when one array is a prefix of the other, the
   * longer one sorts after, so {1,2} comes before {1,2,3}.
   */
  public int compareTo(ObjectID that) {
    int[] a = this.getArray();
    int[] b = that.getArray();
    for ( int i=0; i<a.length; i++ ) {
      if ( i >= b.length ) 
        return 1;
      int sa = a[i] - b[i];
      if ( sa != 0 ) {
          return sa;
      }
    }
    // a proper prefix sorts before the longer ID
    if ( a.length < b.length )
      return -1;
    return 0;
  }
  
  /**
   * Prints the same name with leading and trailing spaces to show the trimming done by the string
   * constructor.
   */
  public static void main(String[] args) throws Exception {
    ObjectID oid = null;
    oid = new ObjectID("CN");
    System.out.println("OID = " + oid);
    oid = new ObjectID(" CN");
    System.out.println("OID = " + oid);
    oid = new ObjectID("CN ");
    System.out.println("OID = " + oid);
    oid = new ObjectID(" CN ");
    System.out.println("OID = " + oid);
  }
}
