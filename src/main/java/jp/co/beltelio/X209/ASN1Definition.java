/*
 * A serializable record of one ASN.1 field's name, class, type and optional/enabled flags.
 */
package jp.co.beltelio.X209;

import java.io.Serializable;

class ASN1Definition implements Serializable{
	public String	Name;
	public int		Class;
	public int		Type;
	public boolean	Optional;
	public boolean	Enable;
}
