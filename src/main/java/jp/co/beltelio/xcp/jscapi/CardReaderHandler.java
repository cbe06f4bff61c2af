package jp.co.beltelio.xcp.jscapi;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;

/**
 * A caller's session on one reader: its terminal, and while connected the card, the card's service
 * and the factory that gave it.
 */
public class CardReaderHandler {
	private final CardTerminal terminal;
	/**
	 * card, service and serviceFactory stay null until they are set, while the terminal is fixed
	 * when the handler is made.
	 */
	private Card card;
	private SmartCardService service;
	private SmartCardServiceFactory serviceFactory;

	public CardReaderHandler(CardTerminal terminal) {
		this.terminal = terminal;
	}

	public CardTerminal getTerminal() {
		return terminal;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public SmartCardService getService() {
		return service;
	}

	public void setService(SmartCardService service) {
		this.service = service;
	}

	public SmartCardServiceFactory getServiceFactory() {
		return serviceFactory;
	}

	public void setServiceFactory(SmartCardServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}
}
