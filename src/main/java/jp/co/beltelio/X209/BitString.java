package jp.co.beltelio.X209;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
ビットストリングを表すためのクラスのための
基底クラスです。
任意のビットを参照したりそのビットを書き換えたりします。
This is a base class of classes that represent bit string.
You can load and store any bits of a same kind of class.
*/
public class BitString extends X209Object
{
	/**
	 * Bits are right-aligned: bit 0 is the lowest bit of the last byte, and UsedBits counts the
	 * valid bits.
	 */
	private byte	Buffer[];
	private int	UsedBits;

	public String toString(){
		String dst = "Length("+UsedBits+"):";
		if(Buffer==null) return "Length(0)";
		for(int i=0; i<Buffer.length; i++)
		{
				dst += ":"+toHexString((int)Buffer[i]);
		}

		return dst;
	}

	/**
	このオブジェクトが構造化オブジェクトを
	表しているかどうかを判定します。
	@printurn 構造化オブジェクトを表す時に"false"
		  原始オブジェクトを表す時に"true"
	This method tests whether this object represents a
	structured object.
	@return "false" if this object represents a structured object
		"true" if this object represents a primitive object
	*/
	public boolean IsPrimitive(){ return true; }

	/**
	ファイルには１バイト目にセットされた不要なビット数と<br>
	ビットの情報が入ります。<br>
	According to the rule of X209,
    	A bit strings stored in file as the array of bytes.
	The 8 bit data will stored in first byte of the array
	of byte and the number of unused bits will be stored
	in last several bits of the first byte.
	So the bit string object will be deleted
	the last several undefined bits.
	@override
	*/
	public int StoreContent(OutputStream output)
	throws	IOException{
		byte	copy[] = getBytes();
		
		// 第１バイト目に不要なビット数を入れる
		byte	image[] = new byte[(copy.length + 1)];
		// Shifts the bits left-aligned behind a count of unused trailing bits. For 10 bits: warp
		// 2, the first byte is 6, and the two data bytes hold the top 8 bits, then the last 2 at
		// the top.
		int		warp = length() % 8;
		image[0] = (byte)((8 - warp) % 8);

		// A whole number of bytes needs no realignment: a shift of 8 copies each byte unchanged.
		if(image[0] == 0) warp = 8;

		for( int i = 0; i < copy.length; i ++ )
		{

			int		temp;
			if( i == copy.length - 1 ){
				temp = (copy[i + 0] & 0xff) << 8;
			}else{
				temp = (copy[i + 0] & 0xff) << 8 |
					(copy[i + 1] & 0xff);
			}

			temp >>= warp;

			image[i + 1] = (byte)(temp & 0xff);
		}

		int		res;
		res = StoreIntWith8Bit( output, image.length );
		res += image.length;
		if(output != null) output.write(image);
		return res;
	}

	public int LoadPrimitiveContent(InputStream input)
	throws	IOException{

		// １バイト目が不使用領域を表すので
		// データ領域のバイト数を得ます。
		int		loaded = LoadIntWith8Bit(input);
		byte		encoded[] = new byte[loaded];

		// 1Byte目が不要な次数
		// 負数やintを超えるサイズの場合は無い前提で
		int		drop;
		new DataInputStream(input).readFully(encoded);

		drop = encoded[0];
		// The first content byte is the unused-bit count, not data. For 3 content bytes with drop
		// 6 this gives 24 - 6 - 8 = 10 bits.
		int		length = encoded.length * 8 - drop - 8;
		byte	image[] = new byte[((length + 7) / 8)];

		// Walks from the end, joining each byte with its predecessor and shifting right by drop,
		// so the bits come back right-aligned.
		for(int i=(encoded.length)-1; i>=(1) ; i-- ){
			int		high = ((i - 1) == 0)? 0: encoded[i-1] & 0xff;
			int		low  = encoded[i-0] & 0xff;
			int		tmp = (high << 8 | low) & 0xffff;
			image[i-1] = (byte)((tmp >> drop) & 0xff);
		}

		init( image, length );
		// Counts the length prefix too, so callers see every byte consumed.
		return StoreIntWith8Bit( null, loaded ) + encoded.length;
	}

	/**
	このクラスは内容の初期化を必ずするように
	なっているので常に"true"を返します。
	@return	常に"true"
	*/

	public boolean IsAvailable(){ return true; }

	/**
		ビットストリーム中の指定された位置のビット値を
		参照します。
	参照するだけなので仮に存在しない位置に対して参照しても
	影響はありません。
	これはビットストリームが固定数バイトでなくバイトの最後で
	途切れているからです・
	@param offset 指定したいビットのオフセットです
	@return 対応する値が"1"のビットの場合は"true"
		"0"のビットに関しては"false"
	*/
	public boolean	get( int offset ){

		int		offsetOfUnit;	// unitのバイト配列のオフセット

		// Offsets outside 0 to length-1 read as false instead of throwing.
		if( offset < 0 ) return false;
		if( offset >= UsedBits){ return false; }

		// ビット0は配列の最後のバイトにある
		offsetOfUnit = (Buffer.length - (offset /8) - 1);
		int	bitPosition = (offset % 8);

		if( offsetOfUnit < 0 ) return false;
		int	data = (Buffer[offsetOfUnit] >> bitPosition) & 1;

		if( data == 0 ) return false;
		return true;
	}

	public void	set(int offset, boolean status){
		if( status ){ set( offset ); }
		else		{ clear( offset ); }
	}

	public void	set(int offset)
	{ setBit(offset, 1); }

	public void clear(int offset)
	{ setBit(offset, 0); }

	public byte[] getBytes()
	{
		// Returns a copy; empty when nothing was ever set.
		if(Buffer==null) return new byte[0];
		byte dst[] = new byte[Buffer.length];
		System.arraycopy(Buffer,0,dst,0,Buffer.length);
		return dst;
	}
	private void setBit(int offset, int val)
	{
		if( offset >= UsedBits ){
			// Writing past the end grows to offset+1 bits. Realignment to the end keeps existing
			// bits at their offsets; a null buffer starts as zeros.
			init(Buffer, offset+1);
			setBit( offset, val );
		}else{
			int		offsetOfUnit = (Buffer.length - offset/8 -1);
			int		bitPosition = offset % 8;
			byte	pattern = (byte)(1 << bitPosition);
			if( val != 0 )	Buffer[offsetOfUnit] |= pattern;
			else { pattern = (byte)(0xff - pattern);
				Buffer[offsetOfUnit] &= pattern;
			}
		}
	}

	/**
	有効ビット数を返す
	*/
	public int	length(){ return UsedBits; }

	/* ********************************************************************
                    	For Basic data construction
	   ******************************************************************** */

	/**
	引数なしのコンストラクタです
	*/
	public BitString(){
		try
		{
			Class(0);
		}
		catch(Exception e){;}
		Type(3);	// tag
		Buffer=null;
		UsedBits=0;
	}

	/**
	コンストラクタ
	*/
	public BitString(byte src[])
	{
		init( src, src.length * 8 );
	}

	/**
	コンストラクタ

	@param src 保持するビットストリーム
	@param length ビット長
	*/
	public BitString(byte src[], int length)
	{
		init( src, length );
	}

	/**
	ビットストリームを固定バイトのバイト配列として表現して
	渡してください。
	*/
	protected void init(byte src[])
	{
		init( src, src.length * 8 );
	}

	protected void init( boolean src[] )
	{
		init( src, src.length );
	}

	/**
	ビットストリームを固定バイトではなく途中で
	切れた状態のバイト配列をセットすることもでき
	ます。
	@param src 指定する配列
	@param length src配列の中の有効なビット長
	*/
	protected void init( byte src[], int length )
	{
		int efectiveBytes = (length +7) / 8;
		int bytes;
		int srcOffset;
		int dstOffset;
		try
		{
			Class(0);
		}
		catch(Exception e){;}
		Type(3);	// tag

		if( src == null ){
			Buffer = new byte[ efectiveBytes ];
			UsedBits = length;
			return;
		}

		// 長い配列は先頭を切り捨て、短い配列は末尾に寄せる
		if( src.length >= efectiveBytes ){
			bytes	= efectiveBytes;
			srcOffset = src.length - efectiveBytes;
			dstOffset = 0;
		}else{
			bytes	= src.length;
			srcOffset = 0;
			dstOffset = efectiveBytes - src.length;
		}

		Buffer	= new byte[efectiveBytes];
		System.arraycopy( src,srcOffset,Buffer,dstOffset,bytes );
		UsedBits = length;
	}

	protected void init( boolean src[], int length )
	{
		int effective = (length + 7) / 8;
		Buffer = new byte[ effective ];
		UsedBits = length;
		// Here src[0] is the most significant used bit. For 10 bits, dropBits is 6, so src[0] goes
		// to byte 0, bit 1, and src[9] to byte 1, bit 0.
		int	dropBits = (effective * 8 - length);

		for( int i = 0; i < length; i ++ ){
			if( src[i] ){
				int offsetInByteArray = i + dropBits;
				int byteOffset = offsetInByteArray / 8;
				int bitOffset  = 7 - (offsetInByteArray % 8);
				byte current   = Buffer[ byteOffset ];
				current	       |= (1 << bitOffset);
				Buffer[byteOffset] = current;
			}
		}
	}

	/**
	 * Prints the fewest whole bytes: 5 gives "05" and 0x1234 gives "1234". Negative values take
	 * the one-byte path, so a sign-extended byte prints as its low byte: -1 gives "FF".
	 */
	public static String toHexString( int val ){
		final String table[] =
		{ "0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F" };
		String dst = "";
		int unit;
		if( val > 0xffffff ){
			unit = 4;
		}else if( val > 0xffff ){
			unit = 3;
		}else if( val > 0xff ){
			unit = 2;
		}else{
			unit = 1;
		}
		for( int i = unit - 1; i >= 0; i -- ){
			int current = ((val >> (i * 8)) & 0xff);
			int high = (current >> 4) & 0x0f;
			int low  = (current >> 0) & 0x0f;
			dst += table[ high ] + table[ low ];
		}
		return dst;
	}
}
