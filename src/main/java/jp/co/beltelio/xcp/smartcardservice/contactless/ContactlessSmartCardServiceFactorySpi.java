/*
 * Service factory bound to one card, given as an untyped parameter: it can disconnect that card
 * and hands out a single ContactlessCardService for it.
 */
package jp.co.beltelio.xcp.smartcardservice.contactless;

import java.util.ArrayList;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactorySpi;

public class ContactlessSmartCardServiceFactorySpi extends SmartCardServiceFactorySpi {

	private final Card card;

	/**
	 * The parameter must be a Card or null; any other object throws ClassCastException here.
	 */
	public ContactlessSmartCardServiceFactorySpi(Object param){
		card = (Card)param;
	}

	/**
	 * The card's CardException is wrapped so callers see only SmartCardException.
	 */
	public void disconnect(boolean reset) throws SmartCardException {
		try {
			card.disconnect(reset);
		} catch(CardException e){
			throw new SmartCardException(e);
		}
	}

	/**
	 * Builds a new service on every call; the returned array always has length one.
	 */
	public SmartCardService[] getSmartCardServices() throws SmartCardException {
		ArrayList serviceList = new ArrayList();

		/**
		 * Add ContactlessCardService
		 */
		serviceList.add(new ContactlessCardService(card));

		return (SmartCardService[]) serviceList.toArray(new SmartCardService[serviceList.size()]);
	}

}
