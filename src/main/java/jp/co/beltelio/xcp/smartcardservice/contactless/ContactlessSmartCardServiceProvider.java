/*
 * Registers the contactless service factory class under "SmartCardServiceFactory.ContactlessCard"
 * and offers that service only for contactless cards whose version is at most MAX_CARD_VERSION.
 */
package jp.co.beltelio.xcp.smartcardservice.contactless;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceProvider;

public class ContactlessSmartCardServiceProvider extends SmartCardServiceProvider {
	private static final long serialVersionUID = -273900135450469721L;

	public static final String TYPE = "ContactlessCard";
	public static final String KEY = "SmartCardServiceFactory." + TYPE;

	public static final String NAME = "ContactlessCardService";
	public static final double VERSION = 1.0;
	public static final String INFO = "ContactlessCard provider for smartcardservice";

	public static final int MAX_CARD_VERSION = 1;

	/**
	 * Loaded on the first construction and reused by later ones.
	 */
	static Class contactlessFactorySpiClass;

	public ContactlessSmartCardServiceProvider() throws Throwable{
		super(NAME, VERSION, INFO);
		final Class clazz = (contactlessFactorySpiClass == null
				? ( contactlessFactorySpiClass = classForName("jp.co.beltelio.xcp.smartcardservice.contactless.ContactlessSmartCardServiceFactorySpi"))
				: contactlessFactorySpiClass);
		// The factory is recorded by class name as the value for KEY.
		put(KEY, clazz.getName());
	}

	/**
	 * Example: a contactless card of version 1 is accepted and one of version 2 is not; null or
	 * any other card type fails the instanceof test.
	 */
	public boolean isAccept(Card card) {
		// Accept only ContactlessCard
		if(card instanceof ContactlessCard && ((ContactlessCard) card).getCardVersion() <= MAX_CARD_VERSION){
			return true;
		}
		return false;
	}

	/**
	 * Returns null for cards that isAccept rejects.
	 */
	public jp.co.beltelio.xcp.java.security.Provider.Service getService(Card card) {
		if(isAccept(card)){
			return jp.co.beltelio.xcp.java.security.Provider.Service.newInstance(this, "SmartCardServiceFactory", TYPE);

		}
		return null;
	}

	/**
	 * A missing class becomes NoClassDefFoundError with the original as cause; initCause returns
	 * Throwable, which is why the method declares Throwable.
	 */
	static Class classForName(String name) throws Throwable {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError().initCause(exception);
		}
	}

}
