package jp.co.beltelio.rfc2459;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.ObjectUnavailableException;
import jp.co.beltelio.X209.Sequence;
import jp.co.beltelio.X209.X209Object;

/**
 * Extension
 *     An Extension object represents single extension field.
 *         <PRE>
 *         Extension ::= SEQUENCE {
 *               extnID      OBJECT IDENTIFIER,
 *               critical    BOOLEAN DEFAULT FALSE,
 *               extnValue   OCTET STRING }
 *         </PRE>
 *
 * Attributes
 *     <UL>
 *     <LI><TT>ObjectID extnID</TT><BR>
 *             A value corresponding <TT>OBJECT IDENTIFIER</TT>.
 *             This value identify an object type expressed in <TT>extnValue</TT> field.
 *     <LI><TT>boolean critical</TT><BR>
 *             Critical extension flag.
 *     <LI><TT>byte[] extnValue</TT><BR>
 *             A byte stream expressing object specified by extnID.
 *             Basically you obtain the original object by applying methodes
 *             LoadValue/StoreValue.
 *             
 *     </UL>
 *
 * References
 *     <UL>
 *     <LI><A target="_top" href="http://www.ietf.org/rfc/rfc2459.txt">RFC2459</A><BR>
 *     </UL>
 */

public class Extension extends Sequence implements Comparable {
	public ObjectID extnID;
	public boolean  critical;
	public byte[] extnValue;

	/*
	 * Construct with no value.
	 */
	public Extension() {
		init();
	}

	/**
	 * Construct with an value.
	 *
	 * @param   aid     an Object Identifier of extension value.
	 * @param   isCritical  a flag specifying that this extension is handled as
	 *                      qualified by critical.
	 * @param   value   an extension value.
	 * @exception   ObjectUnavailableException  If there is no value to be written
	 *
	 * @see ObjectID
	 * @see ObjectUnavailableException
	 */
	public Extension(int[] aid, boolean isCritical, X209Object value)
		throws ObjectUnavailableException, IOException {
		init();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
		// The value is encoded first, so if Store fails, extnID and critical stay at their init
		// defaults.
		value.Store(baos);
		byte[] bytes = baos.toByteArray();

		extnID = new ObjectID(aid);
		critical = isCritical;
		extnValue = bytes;
	}

	/*
	 * Initialize.
	 */
	private void init() {
		Require("extnID", 0, 6);
		// The critical flag is optional; StoreContent enables it only when true, so the FALSE
		// default is never written.
		Optional("critical", 0, 1);
		Require("extnValue", 0, 4);
	
		extnID = new ObjectID();
		critical = false;
		// An empty array lets a bare Extension be stored before a value is set.
		extnValue = new byte[0];	// If object not specified, allow empty.
	}

	/**
	 * <PRE>
	 * The LoadValue buffers memory image that is deserialized from
	 * <TT>extnValue</TT> content.
	 * </PRE>
	 *
	 * @param   target  an object to which we wish to reflect <TT>extnValue</TT> content.
	 * @exception IOException
	 *
	 * @see StoreValue
	 */
	public void LoadValue(X209Object target) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(extnValue);

		// Decoding reads only what target consumes; trailing bytes in extnValue are not checked.
		target.Load(bais);
	}
	
	/**
	 * <PRE>
	 * The StoreValue re-serializes the attribute <TT>extnValue</TT> value
	 * in the memory.
	 * </PRE>
	 *
	 * @param   target  an object from which we store value to deduce <TT>extnValue</TT>.
	 *
	 * @see LoadValue
	 */
	public void StoreValue(X209Object target) throws IOException, ObjectUnavailableException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		target.Store(baos);
		extnValue = baos.toByteArray();
	}

	/**
	 * <PRE>
	 * The StoreContent writes out the information to the specified stream.
	 * Before the invoking the super class method, the critical extension
	 * field is enabled or disabled according to the flag.
	 * </PRE>
	 *
	 * @param   out     a stream to which we write out serialized contents.
	 */
	public int StoreContent(OutputStream out) throws IOException {
		try {
			// This has to run before super.StoreContent, because the enable state decides whether
			// the field is written at all.
			if (critical) {
				Enable("critical");
			} else {
				Disable("critical");
			}
		} catch (Exception e) {
			System.err.println("Extension::StoreContent");
		}
		return super.StoreContent(out);
	}

	/**
	 * Returns this object's string representation.<BR>
	 *
	 * @return  a string
	 */
	public String toString() {
	    if (critical) {
		    return extnID.toString() + " : CRITICAL";
	    }
	    return extnID.toString();
	}

	public int compareTo(Object o) {
		if (o instanceof Extension) {
			Extension target = (Extension)o;
			// Extensions are ordered by OID only, so two extensions with the same extnID compare
			// equal.
			return extnID.compareTo(target.extnID);
		} else {
			return (hashCode() - o.hashCode());
		}
	}
}
