/*
 * Converts the date fields inherited from Date to and from a 13-byte ASCII image. The image holds
 * two digits each of year, month, day, hour, minute and second, then a zone marker. Encode always
 * ends the image with 'Z'. Decode reads the twelve digits when they are present, then a sign or
 * 'Z' with up to four zone digits into Zone.
 */
package jp.co.beltelio.X209;

import java.io.IOException;

public class UTCTime extends Date
{
  public static final int EncodedLength = 13;
  public UTCTime(int year,int month,int day,int hour,int minute,int sec)
  {
    super(year,month,day,hour,minute,sec);
  }
  public UTCTime()
  {
    super();
  }
  protected byte[] Encode()
  {
    byte[] image;

    image = new byte[EncodedLength];
    // Only the last two digits of each field are kept: Year 2024 gives 24 % 100 / 10 = '2' and
    // 2024 % 10 = '4'.
    image[0]  = (byte)('0' + (Year   % 100) / 10);
    image[1]  = (byte)('0' + (Year   % 10 ) / 1 );
    image[2]  = (byte)('0' + (Month  % 100) / 10);
    image[3]  = (byte)('0' + (Month  % 10 ) / 1 );
    image[4]  = (byte)('0' + (Day    % 100) / 10);
    image[5]  = (byte)('0' + (Day    % 10 ) / 1 );
    image[6]  = (byte)('0' + (Hour   % 100) / 10);
    image[7]  = (byte)('0' + (Hour   % 10 ) / 1 );
    image[8]  = (byte)('0' + (Minute % 100) / 10);
    image[9]  = (byte)('0' + (Minute % 10 ) / 1 );
    image[10] = (byte)('0' + (Seconds% 100) / 10);
    image[11] = (byte)('0' + (Seconds% 10 ) / 1 );
    image[12] = (byte)Character.toUpperCase('z');

    return image;
  }
  protected void Decode(byte[] src) throws IOException
  {
    int dir;

    // With fewer than 12 bytes the date fields keep their previous values.
    if(src.length >= 12)
    {
      Year =(src[0] - '0') * 10 + (src[1] - '0');
      // two-digit years from 50 on belong to the 1900s
      if(Year >= 50)
	Year += 1900;
      else
	Year += 2000;
      Month =(src[2] - '0') * 10 + (src[3] - '0');
      Day =(src[4] - '0') * 10 + (src[5] - '0');
      Hour =(src[6] - '0') * 10 + (src[7] - '0');
      Minute =(src[8] - '0') * 10 + (src[9] - '0');
      Seconds =(src[10] - '0') * 10 + (src[11] - '0');
    }
    if(src.length >= 13)
    {
      // Zone is cleared before the digits are added, so a value from an earlier Decode does not
      // carry over.
      Zone =0;
      switch(src[12])
      {
      case '+':
	dir = 1;
	break;
      case '-':
	dir = -1;
	break;
      case 'Z':
	dir = 0;
	break;
      default:
	// The date fields are already overwritten when this throws.
	throw new IOException();
      }

      if(src.length >= 14)
	Zone += (src[13] - '0') * 1000;
      if(src.length >= 15)
	Zone += (src[14] - '0') * 100;
      if(src.length >= 16)
	Zone += (src[15] - '0') * 10;
      if(src.length >= 17)
	Zone += (src[16] - '0') * 1;
      // The zone digits form one decimal number: "+0930" gives 930 and "-0500" gives -500, while
      // 'Z' multiplies by 0, so Zone ends at 0 whatever digits follow.
      Zone *= dir;
    }
  }




}
