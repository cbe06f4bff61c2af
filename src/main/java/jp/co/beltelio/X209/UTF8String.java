/*
 * Wraps an OctetString tagged as a UTF-8 string. The String constructor encodes its text to bytes
 * before passing them to the superclass. The two static converters handle only one-, two- and
 * three-byte sequences, each mapped to one char.
 */
package jp.co.beltelio.X209;

public class UTF8String extends OctetString
{

  protected void init()
  {
    super.init();
    Type(TYPE_UTF8_STRING);
  }


  public UTF8String()
  {
  }
  public UTF8String(String tmp)
  {
    super(StringToUTF8(tmp));
  }



  /**
   * A first pass sizes the char array and a second pass decodes into it. A continuation byte found
   * where a lead byte is expected is reported on stderr and skipped.
   */
  public static String utf8ToString(byte[] in, int len){
    // counts lead bytes only; continuation bytes are not counted
    int retLen = 0;
    for(int i=0; i<len; i++){
      if((in[i]&0xFF) < 0x80){
        retLen++;
      }else if((in[i]&0xFF) >= 0xE0){
        retLen++;
      }else if((in[i]&0xFF) >= 0xC0){
        retLen++;
      }
    }

    char[] tmp = new char[retLen];

    int cnt = 0;
    for(int i=0; i<len; ){
      if((in[i] & 0xFF) < 0x80){
        tmp[cnt+0] = (char)(in[i]&0x7F);
        cnt++;
        i++;
      }else if((in[i] & 0xFF) >= 0xE0){
        // E3 81 82 decodes as (0x3 << 12) | (0x01 << 6) | 0x02 = 0x3042; the reads of in[i+1] and
        // in[i+2] are not checked against len.
        tmp[cnt] = (char)(((in[i+0]&0x0F)<<12) | ((in[i+1]&0x3F)<<6) | ((in[i+2]&0x3F)<<0));
        cnt++;
        i+=3;
      }else if((in[i] & 0xFF) >= 0xC0){
        tmp[cnt] = (char)(((in[i+0]&0x1F)<<6) | ((in[i+1]&0x3F)<<0));
        cnt++;
        i+=2;
      }else{
        System.err.println("Invalid code(" + (in[i]&0xFF) + ") at " + i + ".");
        i++;
      }
    }

    return new String(tmp);
  }

  /**
   * The first pass counts the output bytes so the array is sized exactly; each char, surrogate
   * halves included, becomes one to three bytes.
   */
  public static byte[] StringToUTF8(String in){
    int retLen = 0;
    for(int i=0; i<in.length(); i++){
      if(in.charAt(i) < 0x0080){
        retLen++;
      }else if(in.charAt(i) < 0x0800){
        retLen += 2;
      }else{
        retLen += 3;
      }
    }

    byte[] out = new byte[retLen];

    int cnt=0;
    for(int i=0; i<in.length(); ){
      char c = in.charAt(i);

      if(c < 0x0080){
        out[cnt+0] = (byte)(0x00 | ((c>>>0) & 0x7F));
        cnt++;
      }else if(c < 0x0800){
        // U+00E9 gives 0xC0 | 3 = C3 and 0x80 | 0x29 = A9.
        out[cnt+0] = (byte)(0xC0 | ((c>>>6) & 0x1F));
        out[cnt+1] = (byte)(0x80 | ((c>>>0) & 0x3F));
        cnt += 2;
      }else{
        out[cnt+0] = (byte)(0xE0 | ((c>>>12) & 0xF));
        out[cnt+1] = (byte)(0x80 | ((c>>>6) & 0x3F));
        out[cnt+2] = (byte)(0x80 | ((c>>>0) & 0x3F));
        cnt += 3;
      }

      i++;
    }

    return out;
  }


}
