/*
 * Primitive integer element holding a BigInteger. Store in X209Object writes the header and then
 * calls StoreContent, which writes a length followed by the two's-complement bytes from
 * toByteArray. Load reads the header and then reaches LoadPrimitiveContent, which reads back the
 * same layout. init starts the value at zero with the universal INTEGER tag. main round-trips the
 * values 0 to 511 through a file after retagging each one as an enum.
 */
package jp.co.beltelio.X209;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class X209Integer extends X209Object{

  
  public boolean IsPrimitive(){
    return true;
  }

  public boolean IsAvailable(){
    return true;
  }

  
  /**
   * Passing a null stream only measures: 300 gives toByteArray {0x01, 0x2C}, a one-byte length
   * field and a result of 3.
   */
  public int StoreContent(OutputStream out) throws IOException{
    byte[] image = value.toByteArray();
    int length = image.length;

    if(out!=null){
      StoreIntWith8Bit(out,length);
      out.write(image);
    }

    return length + StoreIntWith8Bit(null,length);
  }

  
  public int LoadPrimitiveContent(InputStream in) throws IOException{

    int length = LoadIntWith8Bit(in);
    // LoadIntWith8Bit returns -1 for the indefinite-length marker 0x80, which an integer cannot
    // use.
    if(length < 0){
       throw new IOException();
    }
    byte[] image = readContent(in,length);

    // A zero-length content makes the BigInteger constructor throw NumberFormatException.
    setInteger(new BigInteger(image));

    // The byte count is recomputed by measuring the length field rather than counting the bytes
    // read.
    return length + StoreIntWith8Bit(null,length);

  }



  /**
   * Reads at most 4096 bytes per call, so the buffer grows only as data actually arrives. It
   * throws if the stream ends before length bytes have been read.
   */
  private static byte[] readContent(InputStream in,int length) throws IOException{
    int chunkSize = Math.min(length,4096);
    ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = length;
    while(remaining > 0){
      int n = in.read(chunk,0,Math.min(remaining,chunk.length));
      if(n <= 0){
        throw new IOException();
      }
      buf.write(chunk,0,n);
      remaining -= n;
    }
    return buf.toByteArray();
  }

  protected BigInteger value=null;
  public X209Integer(){
    init();
  }
  public X209Integer(BigInteger val){
    init();
    setInteger(val);
  }
  public X209Integer(int val){
    init();
    setInteger(val);
  }

  public void init(){
    // A single zero byte is BigInteger zero.
    value = new BigInteger(new byte[1]);
    try{
      Class(CLASS_UNIVERSAL);
      Type(TYPE_INTEGER);
    }catch(Exception e){};
  }


  public void setInteger(BigInteger val){
    value = val;
  }
  public void setInteger(int val){
    value = BigInteger.valueOf(val);
  }
  public BigInteger getInteger(){
    return value;
  }

  public static void main(String[] args) throws Exception{
    int cnt,total;

    total  = 64*8;


    for(cnt=0;cnt<total;cnt++){

      X209Integer obj = new X209Integer(cnt);
      // Retagging as an enum does not change the content layout, so Load reads the value back
      // unchanged.
      obj.Type(TYPE_ENUM);

      OutputStream os = new FileOutputStream("/tmp/asn1");
      
      obj.Store(os);
      os.close();
      System.out.println("out value = " + obj.getInteger());

      InputStream is = new FileInputStream("/tmp/asn1");

      obj.Load(is);

      is.close();

      System.out.println(" in value = " + obj.getInteger());

    }
  }


}
