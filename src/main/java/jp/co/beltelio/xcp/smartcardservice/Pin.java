package jp.co.beltelio.xcp.smartcardservice;

/**
 * A PIN to verify on the card, with the kind of PIN it is.
 */
public class Pin {

	/**
	 * Type-safe constant class; instances are compared by identity.
	 */
	public static class Type {
		private final String name;

		/**
		 * The constructor is private, so the two constants below are the only instances and ==
		 * comparison is enough.
		 */
		private Type(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	public static final Type TYPE_USER_PIN = new Type("UserPin");
	public static final Type TYPE_SO = new Type("SecurityOfficer");

	private final Type type;
	private final byte[] value;

	public Pin(Type type, byte[] value) {
		this.type = type;
		// The PIN bytes are kept and returned without copying, so later changes to the caller's
		// array show through.
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}
}
