/*
 * Stores a Java string as two-byte big-endian code units under tag 30 and rebuilds the string from
 * those bytes in toString.
 */
package jp.co.beltelio.X209;

/**
２バイトの正方形平面から構成された文字列のための
文字列表現のオブジェクトです。
This is a class object that shows string of 2-byte  heximal characters.
*/
public class BMPString extends OctetString
{
	public BMPString(){
		init();
	}
	public BMPString( String src ){
		super( src );
		init();
	}
	/**
	 * Each char becomes its high byte then its low byte, so 'A' (0x0041) gives 00 41 and "AB"
	 * gives 00 41 00 42.
	 */
	protected void copy( String src ){
		char array[] = src.toCharArray();
		byte data[] = new byte[ array.length * 2 ];
		for( int i = 0; i < array.length; i ++ ){
			data[ i * 2 + 0 ] = (byte)((array[i] >> 8) & 0xff);
			data[ i * 2 + 1 ] = (byte)((array[i] >> 0) & 0xff);
		}
		copy( data );
	}
	protected void init(){
	try{
		Type(0);
		Type(30);	// tag
	}catch( Exception e ){}
	}
	public String toString(){
		byte array[] = getBytes();
		String result = "";
		for( int i = 0; i < array.length; i += 2 ){
			char code = (char)((array[i + 0] << 8 & 0xff00) |
			(array[i + 1] << 0) & 0xff);
			result += code;
		}
		return result;
	}
}
