/*
 * Abstract base for tag-length-value elements. Each element keeps an identifier class, a type
 * number and optional/enable flags. Store writes the header and then the subclass content. Load
 * reads the header into the same fields and then dispatches to the primitive or the structure
 * loader by IsPrimitive. The 7-bit and 8-bit helpers encode tag numbers and lengths; given a null
 * stream they only return the byte count, which the loaders use to report how many bytes they
 * consumed. Static helpers also test class ancestry by name and load Properties from the class
 * path.
 */
package jp.co.beltelio.X209;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

public abstract class X209Object implements Serializable{

	
    /**
     * The class values occupy the top two bits of the identifier octet, for example
     * CLASS_CONTEXT_DEPEND = 0x80.
     */
    public static final int CLASS_UNIVERSAL    = (0x00<<6);
    public static final int CLASS_APPLICATION  = (0x01<<6);
    public static final int CLASS_CONTEXT_DEPEND  = (0x02<<6);
    public static final int CLASS_PRIVATE      = (0x03<<6);
    /**
     * CLASS_ANY is accepted by Class(int) but makes StoreHeader throw.
     */
    public static final int CLASS_ANY        = -1;
    public static final int STYLE_PRIMITIVE    = (0x00<<5);
    /**
     * Bit 5 of the identifier octet marks a constructed element; StoreHeader sets it whenever
     * IsPrimitive is false.
     */
    public static final int STYLE_CONSTRACTOR  = (0x01<<5);

    public static final int TYPE_EOC        = 0;
    public static final int TYPE_BOOLEAN      = 1;
    public static final int TYPE_INTEGER      = 2;
    public static final int TYPE_BIT_STRING    = 3;
    public static final int TYPE_OCTET_STRING    = 4;
    public static final int TYPE_NULL        = 5;
    public static final int TYPE_OBJECT_ID      = 6;
    public static final int TYPE_OBJECT_DESCRIPTOR = 7;
    public static final int TYPE_EXTERNAL      = 8;
    public static final int TYPE_REAL        = 9;
    public static final int TYPE_ENUM        = 10;
    public static final int TYPE_UNASSIGNED_0B    = 11;
    public static final int TYPE_UTF8_STRING    = 12;
    public static final int TYPE_UNICODE_STRING = TYPE_UTF8_STRING;
    public static final int TYPE_UNASSIGNED_0D    = 13;
    public static final int TYPE_UNASSIGNED_0E    = 14;
    public static final int TYPE_UNASSIGNED_0F    = 15;
    public static final int TYPE_SEQUENCE      = 16;
    public static final int TYPE_SET        = 17;
    public static final int TYPE_NUMERIC_STRING  = 18;
    public static final int TYPE_PRINTABLE_STRING  = 19;
    public static final int TYPE_S61_STRING    = 20;
    public static final int TYPE_S100_STRING    = 21;
    public static final int TYPE_IA5_STRING    = 22;
    public static final int TYPE_UTC_TIME      = 23;
    public static final int TYPE_GENERAL_TIME    = 24;
    public static final int TYPE_GRAPHIC_STRING  = 25;
    public static final int TYPE_VISIBLE_STRING  = 26;
    public static final int TYPE_GENERAL_STRING  = 27;
    public static final int TYPE_UNIVERSAL_STRING  = 28;
    public static final int TYPE_TYPE_UNASSIGNED_1D  = 29;
    public static final int TYPE_BMP_STRING    = 30;
    public static final int TYPE_UNASSIGNED_1F    = 31;
    /**
     * Five set low bits in the identifier octet mean that the tag number follows in base-128
     * bytes.
     */
    public static final int TYPE_MAX        = 31;

    // Short names of the class and type values above, used in the Require/Optional definitions.
    public static final int UNIVERSAL          = CLASS_UNIVERSAL;
    public static final int C_UNIVERSAL        = CLASS_UNIVERSAL;
    public static final int CONTEXTSPECIFIC    = CLASS_CONTEXT_DEPEND;
    public static final int C_CONTEXT_SPECIFIC = CLASS_CONTEXT_DEPEND;
    public static final int INTEGER            = TYPE_INTEGER;
    public static final int SEQUENCE           = TYPE_SEQUENCE;
    public static final int OCTETSTRING        = TYPE_OCTET_STRING;

    /**
     * The tag number as the Type value of a definition.
     */
    public static int TAG(int number){
      return number;
    }

    /**
     * TYPE_ANY makes StoreHeader throw, so a concrete type must be set before storing.
     */
    public static final int TYPE_ANY    = -1;
    public static final int CLASS_MASK      = 0x000000C0;
    public static final int STYLE_MASK    = 0x00000020;
    public static final int TYPE_MASK      = 0x0000001F;

    /**
     * After a call to Class(int) this holds only one of the class values, never style or type
     * bits.
     */
    private int Class=CLASS_UNIVERSAL | STYLE_PRIMITIVE | TYPE_EOC;
    private int Type;
    private boolean Optional=false;
    private boolean Enable = false;

    public int Class(){
      return Class;
    }
    public int Type(){
      return Type;
    }
    public boolean Optional(){
      return Optional;
    }
    public void Enable(){
      Enable=true;
    }
    public void Disable(){
      Enable=false;
    }
    /**
     * A non-optional element always counts as enabled; an optional one only after Enable.
     */
    public boolean IsEnable(){
      if(!Optional){
         return true;
      }
     
      return Enable;
    }


    /**
     * The argument must equal a class constant exactly, so a value carrying style or type bits
     * throws; LoadHeader therefore masks the octet first.
     */
    public void Class(int type) throws InvalidContentClass{
      if(type==CLASS_UNIVERSAL){
        Class=CLASS_UNIVERSAL;
      }else if(type==CLASS_APPLICATION){
        Class=CLASS_APPLICATION;
      }else if(type==CLASS_CONTEXT_DEPEND){
        Class=CLASS_CONTEXT_DEPEND;
      }else if(type==CLASS_PRIVATE){
        Class=CLASS_PRIVATE;
      }else if(type==CLASS_ANY){
        Class=CLASS_ANY;
      }else{
        throw new InvalidContentClass();
      }
    }


    public void Type(int type){
      Type=type;
    }
    public void Optional(boolean val){
      Optional = val;
    }

    public abstract boolean IsPrimitive();
     
    public void IsPrimitive(boolean is){
    }


    public abstract boolean IsAvailable();
     
    public abstract int StoreContent(OutputStream out) throws IOException;
   
    public int LoadPrimitiveContent(InputStream in) throws IOException{
      throw new IOException("実装されていません");

    }

    public int LoadStructureContent(InputStream in) throws IOException{
      throw new IOException("実装されていません in " + this.getClass().getName());

    }
    /**
     * Structured subclasses must override LoadStructureContent, because both defaults throw.
     */
    public int LoadContent(InputStream in) throws IOException{
      if(IsPrimitive()){
        return LoadPrimitiveContent(in);
      }
      return LoadStructureContent(in);
    }


    /**
     * Builds the identifier octet from the class bits, the constructed bit and the type. Context
     * class, constructed, type 3 gives 0x80 | 0x20 | 3 = 0xA3. The method returns the header
     * length even when out is null.
     */
    protected int StoreHeader(OutputStream out) throws IOException{
      byte []image= new byte[1];

      if(Type()==TYPE_ANY){
        throw new IOException();
      }
      if(Class()==CLASS_ANY){
        throw new IOException();
      }

      image[0]  = (byte)(Class() & CLASS_MASK);

      if(!IsPrimitive()){
        image[0] |= STYLE_CONSTRACTOR;
      }

      // Type 31 itself also takes this path, giving 0x1F followed by the byte 0x1F.
      if(Type() >= TYPE_MAX){
        image[0]  |= TYPE_MAX;
        if(out!=null) out.write(image);
        return 1 + StoreIntWith7Bit(out,Type());
      }

      image[0] |= Type();
      if(out!=null) out.write(image);

      return 1;
    }

    /**
     * The constructed bit is read but not stored; whether content is primitive comes only from
     * IsPrimitive.
     */
    protected int LoadHeader(InputStream in) throws IOException{
      byte []image= new byte[1];

      if(in.read(image) != image.length){
        throw new IOException();
      }
      try{
      Class(image[0] & CLASS_MASK);
      }catch(InvalidContentClass e){
        throw new IOException();
      }

      if((image[0] & TYPE_MASK) == TYPE_MAX){
        Type(LoadIntWith7Bit(in));
        // The byte count comes from re-encoding the loaded tag number.
        return 1 + StoreIntWith7Bit(null,Type());
      }

      Type(image[0] & TYPE_MASK);

      return 1;
    }

    /**
     * When IsAvailable is false it throws before anything is written.
     */
    public int Store(OutputStream out) throws IOException,ObjectUnavailableException{
      int hl,cl;

      if(IsAvailable()){
        hl = StoreHeader(out);
        cl = StoreContent(out);
        return hl + cl;
      }else{
        throw new ObjectUnavailableException();
      }
    }

    public int Load(InputStream in) throws IOException{
      int hl,cl;

      hl = LoadHeader(in);
      cl = LoadContent(in);

      return hl + cl;
    }

    /**
     * Big-endian base-128 with the high bit set on every byte but the last: 200 gives 0x81 0x48.
     * Negative values take the first branch and keep only their low seven bits.
     */
    protected int StoreIntWith7Bit(OutputStream out,int type) throws IOException{
      byte []image = null;

      if(type < 0x80){
        image = new byte[1];
        image[0]  = (byte)( ((type>>0)&0x7F)  | 0x00);
      }else if(type < 0x4000){
        image = new byte[2];
        image[0]  = (byte)( ((type>>7)&0x7F)  | 0x80);
        image[1]  = (byte)( ((type>>0)&0x7F)  | 0x00);
      }else if(type < 0x200000){
        image = new byte[3];
        image[0]  = (byte)( ((type>>14)&0x7F)  | 0x80);
        image[1]  = (byte)( ((type>>7) &0x7F)  | 0x80);
        image[2]  = (byte)( ((type>>0) &0x7F)  | 0x00);
      }else if(type < 0x10000000){
        image = new byte[4];
        image[0]  = (byte)( ((type>>21)&0x7F)  | 0x80);
        image[1]  = (byte)( ((type>>14)&0x7F)  | 0x80);
        image[2]  = (byte)( ((type>>7) &0x7F)  | 0x80);
        image[3]  = (byte)( ((type>>0) &0x7F)  | 0x00);
      }else{
        image = new byte[5];
        image[0]  = (byte)( ((type>>28)&0x7F)  | 0x80);
        image[1]  = (byte)( ((type>>21)&0x7F)  | 0x80);
        image[2]  = (byte)( ((type>>14)&0x7F)  | 0x80);
        image[3]  = (byte)( ((type>>7) &0x7F)  | 0x80);
        image[4]  = (byte)( ((type>>0) &0x7F)  | 0x00);
      }

      if(out!=null) out.write(image);

      return image.length;
    }


    /**
     * Shifts in seven bits per byte until a byte without the high bit arrives; it throws at end of
     * stream.
     */
    protected int LoadIntWith7Bit(InputStream in) throws IOException{
      byte []image;
      int  type=0;

      if(in==null){
        throw new IOException();
      }
      do{
        image = new byte[1];
        type<<=7;
        if(in.read(image)!=image.length){
          throw new IOException();
        }
        type |= image[0] & 0x7F;
      }while((image[0]&0x80)!=0);

      return type;
    }


    /**
     * Short form for 0 to 0x7F. Otherwise 0x81 to 0x84 gives the count of big-endian bytes that
     * follow, so 300 becomes 0x82 0x01 0x2C. The value -1 writes the single byte 0x80.
     */
    protected int StoreIntWith8Bit(OutputStream out,int type) throws IOException{
      byte []image = null;

      if(type==0xFFFFFFFF){
        image = new byte[1];
        image[0]  = (byte)(0x80);
      }else if(type > 0x7F){

        if(type <= 0xFF){
          image = new byte[2];
          image[0]  = (byte)(0x81);
          image[1]  = (byte)(((type)>>0)&0xFF);
        }else if(type <= 0xFFFF){
          image = new byte[3];
          image[0]  = (byte)(0x82);
          image[1]  = (byte)(((type>>8))&0xFF);
          image[2]  = (byte)(((type>>0))&0xFF);
        }else if(type <= 0xFFFFFF){
          image = new byte[4];
          image[0]  = (byte)(0x83);
          image[1]  = (byte)(((type>>16))&0xFF);
          image[2]  = (byte)(((type>>8))&0xFF);
          image[3]  = (byte)(((type>>0))&0xFF);
        }else{
          image = new byte[5];
          image[0]  = (byte)(0x84);
          image[1]  = (byte)(((type>>24))&0xFF);
          image[2]  = (byte)(((type>>16))&0xFF);
          image[3]  = (byte)(((type>>8))&0xFF);
          image[4]  = (byte)(((type>>0))&0xFF);
        }
      }else{
        image = new byte[1];
        image[0]  = (byte)(((type)&0x7F));
      }

      if(out!=null) out.write(image);

      return image.length;
    }


    /**
     * Mirrors StoreIntWith8Bit: a clear high bit is a short-form length, 0x80 returns -1, and
     * otherwise the low seven bits give the number of length bytes to read.
     */
    protected int LoadIntWith8Bit(InputStream in) throws IOException{
      byte []image,head;
      int  type=0;

      head = new byte[1];

      if(in==null){
        throw new IOException();
      }

      if(in.read(head)!=head.length){
        throw new IOException();
      }

      if((head[0] & 0x80)==0){
        return (head[0] & 0x7F);
      }
      if((head[0] & 0x7F)==0){
        return -1;
      }

      image = new byte[head[0] & 0x7F];
      // readFully throws EOFException if the stream ends before all the length bytes arrive.
      new DataInputStream(in).readFully(image);

      for(int cnt=0;cnt<image.length;cnt++) {
          // Checking before each shift keeps the result at most 0x7FFFFFFF, so a long-form length
          // is never negative; leading zero bytes are allowed.
          if(type > 0x7FFFFF){
            throw new IOException();
          }
          type<<=8;
          type|=(image[cnt]&0xFF);
      }

      return type;
    }

    /**
     * Walks targetClass and its superclasses, comparing names, and returns true if any of them
     * matches superClass, including targetClass itself. Interfaces are not checked, and the walk
     * stops at java.lang.Object or a null superclass.
     */
    public static boolean IsSuperClass(Class superClass,Class targetClass){
      String objectClassName=superClass.getName();
      String rootClassName="java.lang.Object";

      while(true){
        String tmp = targetClass.getName();
        if(tmp.compareTo(objectClassName) == 0){
          return true;
        }
        if(rootClassName.compareTo(tmp) == 0){
          return false;
        }
        targetClass = targetClass.getSuperclass();
        if(targetClass==null){
          return false;
        }
      }
    }

    /**
     * Returns false if the name cannot be loaded.
     */
    public static boolean IsSuperClass(String superClass,Class targetClass){
      Class c;
      try{
        c = java.lang.Class.forName(superClass);
      }catch(ClassNotFoundException e){
	return  false;
      }
      return IsSuperClass(c,targetClass);
    }


    public static boolean IsSuperClass(Class superClass,String targetClass){
      Class c;
      try{
        c = java.lang.Class.forName(targetClass);
      }catch(ClassNotFoundException e){
        return false;
      }
      return IsSuperClass(superClass,c);
    }


    /**
     * Returns false if either name cannot be loaded.
     */
    public static boolean IsSuperClass(String superClass,String targetClass){
      Class c1,c2;

      try{
        c1 = java.lang.Class.forName(superClass);
        c2 = java.lang.Class.forName(targetClass);
      }catch(ClassNotFoundException e){
        return false;
      }
      return IsSuperClass(c1,c2);
    }

    /**
     * Resolves the resource through the class loader of the concrete subclass.
     */
    public Properties LoadProperty(String file){
      return LoadProperty(this.getClass().getClassLoader(),file);
    }
    /**
     * A null loader falls back to system resources. A missing resource leaves in null, so load
     * throws NullPointerException, which the catch reports before an empty Properties is returned.
     * Any other failure returns whatever was loaded before it.
     */
    public static Properties LoadProperty(ClassLoader cl,String file){
      Properties prop = new Properties();
      InputStream in=null;

      try{
      if(cl==null){
        in = ClassLoader.getSystemResourceAsStream(file);
      }else{
        in = cl.getResourceAsStream(file);
      }
      prop.load(in);
      in.close();
      }catch(Exception e){
        e.printStackTrace();
        System.out.println("Can not found + " + file);
        
        if(in!=null){
          try{
            in.close();
            }catch(Exception e2){
            }
        }       
      }

      return prop;
    }

}
