package jp.co.beltelio.X209;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
オブジェクトを配列として保持するクラスのための
基底クラス。
This is a base class of classes that holds objects in a array.
*/
public abstract class ArrayOf extends X209Object implements Cloneable
{
	/**
	保持する配列
	This is the real content this class holds.
	**/
	private X209Object objectArray[];

	/**
	保持する配列を操作するためのメソッドです
	This is the method to operate arrays holded by this class.
	*/
	abstract protected X209Object newInstance();
	/* ********************************************************************
		For management of array
	   ******************************************************************** */

	public ArrayOf(){
		// Starts from an empty array, not null, so length() and the loops work before any add.
		init();
	}
	private void init(){
		objectArray = new X209Object[0];
	}
	/**
	このオブジェクトが構造化オブジェクトを
	表しているかどうかを判定します。
	@preturn 構造化オブジェクトを表す時に"false"
		 原始オブジェクトを表す時に"true"
	This method tests whether this object represents a
	structured object.
	@return "false" if this object represents a structured object
		"true" if this object represents a primitive object
	*/
	public boolean IsPrimitive(){ return false; }

	/**
	配列中のサイズを返します。
	This method makes length of array.
	*/
	public int length(){
		return objectArray.length;
	}

	/**
	配列中のオブジェクトを取得します。
	This method makes the object of particular offset in this array.
	@param offset 配列の要素を指定するためのオフセットです
	@return 指定した要素。オフセットが不正な場合は"null"が返ります
	*/
	protected X209Object getItem( int offset ){
		// Offsets at or past the end give null.
		if( objectArray.length > offset ){
			return objectArray[ offset ];
		}else{
			return null;
		}
	}
	/**
	配列にオブジェクトを追加します。
	This method adds object into this array.
	@param obj 配列に加えるオブジェクトです
	*/
	protected void addItem( X209Object obj ){
		if( objectArray == null ){
			objectArray = new X209Object[1];
			objectArray[0] = obj;
		}else{
			// Every add copies the whole array, so n adds cost O(n²).
			X209Object	newList[] = new X209Object[objectArray.length + 1];
			System.arraycopy( objectArray, 0, newList, 0, objectArray.length );
			newList[ newList.length -1 ] = obj;
			objectArray = newList;
		}
	}
	private void	swap( int offset1, int offset2 )
	throws	ArrayIndexOutOfBoundsException{
		if( offset1 == offset2 ){
			return;
		}else{
			X209Object tmp = objectArray[ offset1 ];
			objectArray[ offset1 ] = objectArray[ offset2 ];
			objectArray[ offset2 ] = tmp;
		}
	}
	/**
	配列の中のオブジェクトを比較可能な場合に
	ソートする事ができます。
	ソートアルゴリズムに関しては実装者の管轄なので
	あくまで参考意見として聞いてください。

	This object sort the internal array if elements of  the array can be compared.
	The sort algorithm may be changed at next.
	So do not depend on this sorting algorithm.
	*/
	public	void sort(){
		// Bubble sort that swaps only when strictly greater, so equal elements keep their order.
		// It throws once a compared pair is not Comparable, and elements already swapped stay
		// moved. Arrays of 0 or 1 elements are never checked.
		for( int i = 0;
			 i < (objectArray.length - 1); i ++){
			for( int t = 0;
				t < (objectArray.length - i - 1); t++ ){
				X209Object target1 = objectArray[ 0 + t ];
				X209Object target2 = objectArray[ 1 + t ];
				if( !	(target1 instanceof Comparable &&
					 	target2 instanceof Comparable)){
					throw new UnsupportedOperationException( 
						"比較できない要素が使用されています" );
				}
				Comparable t1 = (Comparable)target1;
				Comparable t2 = (Comparable)target2;
				if( t1.compareTo( t2 ) > 0 ){
					swap( 0 + t, 1 + t );
				}
			}
		}
	}

	/* ********************************************************************
		For Load/Store
	   ******************************************************************** */

	/**
	このオブジェクトが使用領域を持つかどうかを
	返します。
	このクラスの場合保持する要素の数と関わらず、
	ファイル上にデータ量のバイト数を持ちます。
	だから必ず"true"を返します。
   	@return このオブジェクトが実体を保持していれば"true"
		なければ"false"
	This class really has some data on the file if this
	stored some objects.
	Of cource this object has some data size for file then
	always this method will return "true".
   */
	public boolean IsAvailable(){ return true; }

	public int StoreContent(OutputStream stream)
	throws	IOException{
		int len = length();
		// Elements are encoded into a buffer first because the length prefix must precede them.
		// With a null stream only the size is computed.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for( int i = 0; i < len; i ++ ){
			X209Object	obj = getItem(i);
			try{
				obj.Store( out );
			}catch( ObjectUnavailableException e ){
				throw new IOException();
			}
		}
		byte image[] = out.toByteArray();
		len = StoreIntWith8Bit( stream, image.length );
		len += image.length;
		if( stream != null) stream.write( image );
		// Total is prefix bytes plus content bytes.
		return len;
	}

	public int LoadStructureContent(InputStream stream)
	throws	IOException{
		// With a negative length, reading stops only at an element of class 0 and type 0. Such an
		// element also ends a counted read early.
		int		len = LoadIntWith8Bit(stream);
		int		temp = 0;
		int		res = 0;
		// Clears earlier contents, so loading replaces rather than appends.
		init();

		EncodedObject	thisObject = new EncodedObject();
		for(;;)
		{
			if( len >= 0 ){
				if( temp >= len ) break;
			}

			X209Object obj = newInstance();
			try{
				res	= thisObject.Load(stream);
				temp += res;
				if(thisObject.Class() == 0 && thisObject.Type() == 0)
						break;
				obj.IsPrimitive(thisObject.IsPrimitive());
				obj.Class(thisObject.Class());
				obj.Type(thisObject.Type());
				InputStream tempStream
				= new ByteArrayInputStream(thisObject.getBytes());
				if(thisObject.IsPrimitive()){
				obj.LoadPrimitiveContent(tempStream);
				}
				else
				{
					obj.LoadStructureContent(tempStream);
				}
				tempStream.close();
				addItem(obj);
			}
			catch(Exception e )
			{
				e.printStackTrace();
				// Any element failure becomes a bare IOException; elements added before it stay in
				// the array.
				throw new IOException();
			}
		}
		// Adds the size the length prefix occupies, as the count returned by Load must include it.
		temp += StoreIntWith8Bit( null, len );	// 単に サイズ分をカウントする為に使う
		return temp;
	}

	/**
	保持する配列の中身を文字列化します。
	含まれる全ての要素が文字列化され
	コンマで連結されます。
	This method returns string object that show content of
	this array.
	It is typical string object from a array of Strings.
	*/
	public String toString(){
		int length = length();
		String result = "";
		// Elements are joined with ", "; an empty array gives "".
		for( int i = 0; i < length - 1; i ++ ){
			result += getItem(i) + ", ";
		}
		if( length > 0 ){
			result += getItem( length - 1 );
		}
		return result;
	}
	/**
	Objectメソッドをオーバーライドします。<br>
	この実現によってこのクラスは要素の参照を<br>
	共有する複製を作るようになっています。<br>
	This method returns a copy of this instace
	by the same way of referrer.
	*/
	public Object clone()
		throws CloneNotSupportedException{
		ArrayOf	result;
		try{
		// Needs an accessible no-arg constructor in the subclass. The copy shares element
		// references rather than copying them.
		result = (ArrayOf)this.getClass().newInstance();
		int length = length();
		for( int i = 0; i < length; i ++ ){
			X209Object target = getItem( i );
			result.addItem( target );
		}
		}catch(Exception e){
			throw new CloneNotSupportedException(e.toString());
		}
		return result;
		
	}
}
