package jp.co.beltelio.PKCS10;

import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.Attribute;

/**
 * <p/>
 * <pre>
 *      Attributes : [UNIVERSAL SET OF] {
 *              Attribute,
 *      }
 * </pre>
 * <p/>
 * ＜void this.add ( Attribute attr )            ＞ターゲット追加<br>
 * ＜Attribute this.get ( int offset ) ＞ターゲット経由<br>
 *
 * @see Attribute
 */
public class Attributes extends SetOf {

	/**
	 * ターゲットAttributeを返す。<br>
	 */
	public X209Object newInstance () {
		// Supplies the element type used to build each member while a set is decoded.
		return new Attribute();
	}

	/**
	 * 現在の末尾に追加。
	 */
	public void add ( Attribute obj ) {
		addItem( obj );
	}

	/**
	 * 指定のターゲットを返す。<br>
	 */
	public Attribute get ( int offset ) {
		// Each item is cast to Attribute, so anything else added through addItem makes this throw
		// ClassCastException.
		return (Attribute) getItem( offset );
	}

	/**
	 * 内容表示用。<br>
	 */
	public String toString () {
		// Returns an empty string when there are no attributes; otherwise one tab-indented line
		// per attribute.
		String result = "";
		for ( int i = 0; i < length(); i++ ) {
			result += "\t" + get(i).toString() + "\n";
		}
		return result;
	}
}
