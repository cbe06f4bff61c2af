/*
 * Binds one public field of an object, found by reflection, to an encoded value. Encoding reads
 * the field and hands it to the first registered PrimitiveFilter that accepts the field's declared
 * type, then writes a length prefix and the filter's bytes. Decoding reads the content through an
 * EncodedObject, strips its length prefix, and stores the filter's decoded value back into the
 * field. The filters live in one static array shared by all instances.
 */
package jp.co.beltelio.X209;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class Primitive extends X209Object {
  private Object sourceObject;
  private Field  targetField;
  private static PrimitiveFilter[] primitiveFilters;
  
  public Primitive(Field field, Object source) {
    sourceObject = source;
    targetField  = field;
  }
  
  /**
   * getField finds only public fields, so an unknown or non-public name leaves both references
   * null, and IsAvailable then reports false.
   */
  public Primitive(String name, Object source) {
    try {
      Class       c = source.getClass();
      Field       f = c.getField(name);
      sourceObject  = source;
      targetField   = f;
    } catch (Exception e) {
      System.err.println( "X.209 : \"" +  name + "\" is not member." );
      sourceObject = null;
      targetField = null;
    }
  }
  
  /**
   * Only arrays whose component type is not byte count as structured; a missing field is treated
   * as primitive after a diagnostic is printed.
   */
  public boolean IsPrimitive() {
    if ( targetField == null ) {
      if ( sourceObject == null ) {
        System.out.println("source and field are null");
      } else {
        System.out.println("CLASS:" + sourceObject.getClass());
      }
      return true;
    }
    Class c = targetField.getType();
    if ( c.isArray() ) {
      if ( c.getComponentType().toString().equals("byte") ) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }
  
  public boolean IsAvailable() {
    if ( targetField == null || sourceObject == null ) {
      return false;
    }
    try {
      Object o = targetField.get(sourceObject);
      if ( o == null ) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  
  public int StoreContent( OutputStream out ) throws IOException {
    byte[] target = null;
    try {
      // Any reflection failure or missing filter is printed to standard output and turned into a
      // bare IOException.
      PrimitiveFilter[] p = getFilters();
      Class   c = targetField.getType();
      for ( int i=0; i<p.length; i++ ) {
        if ( p[i].IsSupportedObject(c) ) {
          Object o = targetField.get(sourceObject);
          target = p[i].Encode(o);
          break; 
        }
      }
      if ( target == null ) {
        System.out.println( "Type(" + c + ") converter is not regist" );
        throw new IOException();
      }
    } catch (Exception e) {
      System.out.println( "Field name = " + targetField );
      System.out.println( "Exception = " + e );
      throw new IOException();
    }
    if ( target == null ) target = new byte[0];
    int tempSize = StoreIntWith8Bit(out,target.length);
    if ( out != null ) out.write(target);
    tempSize += target.length;
    return tempSize;
  }

  public int LoadPrimitiveContent( InputStream in ) throws IOException {
    EncodedObject src = new EncodedObject();
    try {
      src.Class(Class());
      src.Type(Type());
    } catch ( Exception e ) {
    }
    int len = src.LoadPrimitiveContent(in);
    byte[] buf = null;
    int length = 0;
    // These bytes begin with a length prefix, which is parsed only to measure its size and then
    // skipped, leaving the raw value for the filter.
    buf = src.getBytes();
    ByteArrayInputStream temp = new ByteArrayInputStream(buf);
    length = LoadIntWith8Bit(temp);
    length = StoreIntWith8Bit(null,length);
    buf = new byte[buf.length-length];
    System.arraycopy(src.getBytes(),length,buf,0,buf.length);
    try {
      PrimitiveFilter[] p = getFilters();
      Class   c  = targetField.getType();
      Object  tg = null;
      for ( int i=0; i<p.length; i++ ) {
        if ( p[i].IsSupportedObject(c) ) {
          tg = p[i].Decode(buf);
          targetField.set(sourceObject,tg);
          break;
        }
      }
      // A filter that decodes to null is treated the same as no matching filter.
      if ( tg == null ) {
        System.err.println( "Primitive.LoadPrimitiveContent : CLASS(" + c + ") has no converter" );
        throw new IOException();
      }
    } catch (Exception e) {
      throw new IOException();
    }
    return len;
  }
  
  /**
   * New filters go to the front, so the most recently registered one is tried first, and
   * getFilters ends up trying Boolean, Int, BigInteger, String, then ByteArray. A filter
   * registered before the first getFilters call stops the defaults from ever being added, because
   * they are only installed while the array is null.
   */
  public static void RegistFilter(PrimitiveFilter target) {
    if ( primitiveFilters == null ) {
      primitiveFilters = new PrimitiveFilter[1];
    } else {
      int len = primitiveFilters.length;
      PrimitiveFilter[] temp = new PrimitiveFilter[len+1];
      System.arraycopy(primitiveFilters,0,temp,1,len);
      primitiveFilters = temp;
    }
    primitiveFilters[0] = target;
  }
  
  static PrimitiveFilter[] getFilters() {
    if ( primitiveFilters == null ) {
      RegistFilter(new ByteArrayPrimitiveFilter());
      RegistFilter(new StringPrimitiveFilter());
      RegistFilter(new BigIntegerPrimitiveFilter());
      RegistFilter(new IntPrimitiveFilter());
      RegistFilter(new BooleanPrimitiveFilter());
      return getFilters();
    } else {
      return primitiveFilters;
    }
  }
}
