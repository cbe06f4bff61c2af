/*
 * Registers ContactlessCardTerminalFactorySpi under TerminalFactory.Contactless and attaches one
 * reader's attributes as properties indexed .0.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.security.Provider;

public class ContactlessCardTerminalFactoryProvider extends Provider{

	private static final long serialVersionUID = -3465635055732659458L;

	public static final String TYPE = "Contactless";

	public static final String KEY = "TerminalFactory." + TYPE;

	public static final String NAME = "ContacltlessCardTerminal";

	public static final double VERSION = 1.0d;

	public static final String INFO = TYPE + " provider for smartcardio";

	public ContactlessCardTerminalFactoryProvider() throws Throwable{
		super(NAME, VERSION, INFO);

		//Install CardTerminalFactorySpi class to Provider.
		String provider = ContactlessCardTerminalFactorySpi.class.getName();
		super.put(KEY, provider);

		//Reader Setting
		//Friendly Name
		super.put(KEY + ".FriendlyName.0", "PR450UDM");
		super.put(KEY + ".Type.0", "Contactless");
		super.put(KEY + ".VendorID.0", "0x076d");
		super.put(KEY + ".ProductID.0", "0x007");
	}
}
