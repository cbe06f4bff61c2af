/*
 * Security provider that maps TerminalFactory.Contactless to ContactlessCardTerminalFactorySpi;
 * its toString reports the registered name, key and class.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.lang.reflect.Field;
import java.security.Provider;

public class ContactlessCardTerminalProvider extends Provider{

	private static final long serialVersionUID = -6558862789385703803L;

	private static final String NAME = "jp.co.beltelio.xcp.Provider";

	private static final double VERSION = 1.0d;

	private static final String INFO = "Smart Card Exsample";

    public static final String TYPE = "Contactless";

    private static final String KEY = "TerminalFactory." + TYPE;

    private static final String VALUE = ContactlessCardTerminalFactorySpi.class.getName();

	public ContactlessCardTerminalProvider() {
		super(NAME, VERSION, INFO);

        //Install CardTerminalFactorySpi class to Provider.
		put(KEY, VALUE);
	}

	/**
	 * Delegates to Provider.getProperty, which returns null for keys never put.
	 */
	public String getProperty(String key){
		return super.getProperty(key);
	}

	public String toString(){
		return tosHeader(this) + "NAME: " + NAME + ", " + "KEY: " + KEY + ", " + "VALUE: " + VALUE;
	}

    /**
     * Counts only fields declared by the object's runtime class, so for a subclass it reports the
     * subclass's own fields, not these.
     */
    static String tosHeader(Object obj){
		Class clazz = obj.getClass();
		String name = clazz.getName();
		Field[] fields = clazz.getDeclaredFields();
		return name + " (Fields - " + fields.length + "): ";
    }
}
