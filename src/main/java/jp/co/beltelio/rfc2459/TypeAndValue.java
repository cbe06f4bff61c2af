package jp.co.beltelio.rfc2459;

/**
 * Pairs an attribute type with the string tag its value is stored with.
 */
public class TypeAndValue {
	/**
	 * Class and Type give the tag class and number of the value.
	 */
	public int[] OID;
	public int Class;
	public int Type;

	public TypeAndValue(int[] OID, int Class, int Type) {
		this.OID = OID;
		this.Class = Class;
		this.Type = Type;
	}
}
