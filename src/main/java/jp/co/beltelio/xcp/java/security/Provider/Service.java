/*
 * Looks up the implementation class a provider registers for a service type and algorithm, and
 * creates it reflectively. The static newInstance reads the provider property "type.algorithm".
 * When that property is absent it returns null; otherwise the Service keeps the class name. The
 * instance newInstance then loads that class and calls its public one-argument constructor. The
 * constructor's parameter type comes from the fixed parameterMap table, keyed by service type.
 * Lookup and reflection failures surface as NoSuchAlgorithmException.
 */
package jp.co.beltelio.xcp.java.security.Provider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;

public class Service {

	//
	// fields
	//

	private final Provider provider;
	private final String algorithm;
	private final String type; // service type
	private final String className;

	/**
	 * Maps a service type name to its constructor parameter class. A type missing here cannot be
	 * instantiated even when the provider lists it.
	 */
	private final static Map parameterMap = new HashMap();

	// constructor parameter type for each service type
	static {
		// classForName turns a missing class into NoClassDefFoundError, and an Error thrown here
		// aborts initialization of Service.
		parameterMap.put("SmartCardServiceFactory", classForName("java.lang.Object"));
		parameterMap.put("TerminalFactory", classForName("java.lang.Object"));
		parameterMap.put("Configuration", classForName("jp.co.beltelio.xcp.java.security.auth.login.Configuration.Parameters"));
		parameterMap.put("ActionFactory", classForName("java.lang.Object"));
		parameterMap.put("AuthzPolicy", classForName("java.lang.Object"));
	}

    //
    // Methods
    //
	public static Service newInstance(Provider provider, String type, String algorithm) {
		if (!existService(provider, algorithm, type)) {
		    return null;
		}
		return new Service(provider, type, algorithm);
	}

	private static boolean existService(Provider provider, String algorithm, String type) {
	    // Any null argument throws NullPointerException instead of returning false.
	    if (provider == null || type == null || algorithm == null) {
	        throw new NullPointerException();
	    }
	    String className = getClassName(provider, type, algorithm);
	    if (className == null) {
	        return false;
	    }
	    return true;
	}

	private static String getClassName(Provider provider, String type, String algorithm) {
	    // For example, type "TerminalFactory" with algorithm "X" reads the property
	    // "TerminalFactory.X"; the result is null when that property is unset.
	    return provider.getProperty(type + "." + algorithm);
	}

	private Service(Provider provider, String type, String algorithm) {
		this.provider = provider;
		this.algorithm = algorithm;
		this.type = type;
		this.className = getClassName(this.provider, this.type, this.algorithm);
	}

	public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
        try {
            // A NoSuchAlgorithmException from getConstructor passes through unwrapped. An
            // exception thrown inside the target constructor arrives as InvocationTargetException
            // and is wrapped.
            return getConstructor().newInstance(parameter);
        } catch (InstantiationException e) {
            throw new NoSuchAlgorithmException(e);
        } catch (IllegalAccessException e) {
            throw new NoSuchAlgorithmException(e);
        } catch (InvocationTargetException e) {
            throw new NoSuchAlgorithmException(e);
        }
	}

	@SuppressWarnings("unchecked")
    private Constructor getConstructor() throws NoSuchAlgorithmException {
        try {
            final Constructor constructor;
            ClassLoader cl = provider.getClass().getClassLoader();
            Class parameterType = (Class) parameterMap.get(this.type);
            if (parameterType == null) {
                throw new NoSuchAlgorithmException(this.type + " is not supported");
            }
            // A null loader means the provider class came from the bootstrap loader, so
            // Class.forName resolves through the loader that defined Service instead.
            if (cl == null) {
                constructor = Class.forName(className).getConstructor(parameterType);
            } else {
                constructor = cl.loadClass(className).getConstructor(parameterType);
            }
            return constructor;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new NoSuchAlgorithmException(e);
        } catch (SecurityException e) {
            throw new NoSuchAlgorithmException(e);
        } catch (NoSuchMethodException e) {
            throw new NoSuchAlgorithmException(e);
        }
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	static Class classForName(String cname) {
    try {
        return Class.forName(cname);
    } catch (ClassNotFoundException ex) {
        throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
	}
}
