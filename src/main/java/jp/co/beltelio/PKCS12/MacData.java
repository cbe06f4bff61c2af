package jp.co.beltelio.PKCS12;

import java.math.BigInteger;

import jp.co.beltelio.PKCS7.DigestInfo;
import jp.co.beltelio.X209.Sequence;

/**
 *
 * MacData  ::=  SEQUENCE {
 *
 * mac Digestlnfo,
 * macSalt OCTET STRING,
 * iterations INTEGER DEFAULT 1
 * -- Note: The default is for historical reasons and its use is
 * -- deprecated.
 * }
 *
 */
public class
MacData
	extends Sequence
{
	public DigestInfo mac;
	public byte[] macSalt;
	public int iterations;
	public static final int default_iteration=1;
	public MacData(){
		Require("mac",0,16);
		Require("macSalt",0,4);
		Optional("iterations",0,2);

		mac=new DigestInfo();
		macSalt=new byte[0];
		// Iterations starts at the DEFAULT value 1 and the salt starts empty until loaded or set.
		iterations=default_iteration;
	}

	public String toString(){
		String result="";
		// A leading zero byte keeps BigInteger positive, so a salt like {0x80} prints "80" rather
		// than a negative number. Leading zero bytes of the salt are still dropped: {0x00,0x1f}
		// prints "1f".
		byte[] image=new byte[macSalt.length+1];
		System.arraycopy(macSalt,0,image,1,macSalt.length);
		image[0]=(byte)0;
		BigInteger hex=new BigInteger(image);
		result+="\tmac:\t\t"+mac+"\n";
		result+="\tmacSalt:\t"+hex.toString(16)+"\n";

		if(IsEnable("iterations"))
			result+="\titerations:\t"+iterations+"\n";

		return result;
	}
}
