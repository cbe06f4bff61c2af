/*
 * Turns one detected contactless card into authentication data by looking up the card's matching
 * setting in the shared preference. getAuthInfos picks either a full property record or a user-ID
 * record according to a preference flag, rejects a missing result and wraps every reader,
 * security, USB or card exception in SmartCardException. hasCeCapability runs the same lookup and
 * answers true only when the matching setting is an FxicFelicaCE.
 */
package jp.co.beltelio.xcp.smartcardservice.contactless;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.contactless.CardPreference;
import jp.co.beltelio.xcp.smartcardio.contactless.CardPriorityInfo;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.FxicFelicaCE;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Preference;
import jp.co.beltelio.xcp.smartcardio.contactless.SSFCCustom;
import jp.co.beltelio.xcp.smartcardservice.AuthCardService;
import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.CeCardService;
import jp.co.beltelio.xcp.smartcardservice.ContactlessCardInfo;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

public class ContactlessCardService implements AuthCardService, CeCardService {
	private static final String ServiceName = "ContactlessCardService";

	/**
	 * Cast from the generic Card in the constructor, so a card of another type fails there with
	 * ClassCastException.
	 */
	private final ContactlessCard card;
	/**
	 * Shared preference instance used for every setting lookup.
	 */
	private final ICCG2Preference preference;

	/**
	 * Returns false both when no setting matches and when the match is of another kind; the answer
	 * is also written to standard output.
	 */
	public boolean hasCeCapability() throws SmartCardException {
		CardPriorityInfo priorityInfo;
		try {
			priorityInfo = preference.getCardPriorityInfo(card);
			if(priorityInfo!=null){
				if( (priorityInfo instanceof FxicFelicaCE) ){
				    ICCG2Logger.fine("IC Card has CeCapability");
				    System.out.println("IC Card has CeCapability");
					return true;
				}
			}
			ICCG2Logger.fine("IC Card does not have CeCapability");
			System.out.println("IC Card does not have CeCapability");
			return false;
		} catch (JNIUSBException e) {
		    ICCG2Logger.warning(e);
			throw new SmartCardException(e);
		} catch (ContactlessSecurityException e) {
		    ICCG2Logger.warning(e);
			throw new SmartCardException(e);
		} catch (ContactlessReaderException e) {
		    ICCG2Logger.warning(e);
			throw new SmartCardException(e);
		}
	}

	public ContactlessCardService(Card card){
		this.card = (ContactlessCard)card;
		this.preference = ICCG2Preference.getInstance();
		ICCG2Logger.fine("ContactlessCardService access card:\n"+card);
	}

	public AuthInfo[] getAuthInfos() throws SmartCardException {
		long startTime = System.currentTimeMillis();
		try{
			// Always exactly one entry, so the loop below checks only that entry.
			AuthInfo[] result = new AuthInfo[1];
			if(preference.isCreateCardPropertyAuthInfo()){
			    ICCG2Logger.finer("Request ContactlessCardInfo");
				result[0] = getCardPropertyAuthInfo();
			} else {
			    ICCG2Logger.finer("Request UserIdAuthInfo");
				result[0] = getCardID();
			}

			for(int i = 0; i<result.length; i++){
				// A null entry means no matching setting was found or it was not a CardPreference;
				// this is reported as an exception instead of being returned.
				if(result[i] == null){
				    ICCG2Logger.warning("AuthInfo Creation Error");
					throw new SmartCardException("AuthInfo Creation Error");
				}
				ICCG2Logger.info("AuthInfo_"+(i+1)+":\n"+result[i]);
			}

			long endTime = System.currentTimeMillis();
			ICCG2Logger.fine("getAuthInfos() ProcessTime: "+(endTime-startTime)+"msec");
			System.out.println("getAuthInfos() ProcessTime: "+(endTime-startTime)+"msec");
			return result;
		}catch(ContactlessReaderException e){
		    ICCG2Logger.severe(e);
			throw new SmartCardException(e);
		} catch (ContactlessSecurityException e) {
		    ICCG2Logger.severe(e);
			throw new SmartCardException(e);
		} catch (JNIUSBException e) {
		    ICCG2Logger.severe(e);
			throw new SmartCardException(e);
		} catch (ContactlessCardException e) {
		    ICCG2Logger.warning(e);
			throw new SmartCardException(e);
		}
	}

	/**
	 * SSFCCustom settings get an SSFCAuthInfo that also keeps the card; any other CardPreference
	 * gets a plain ContactlessCardIdAuthInfo. Returns null when no CardPreference matches.
	 */
	private UserIdAuthInfo getCardID() throws ContactlessReaderException, ContactlessSecurityException, JNIUSBException, ContactlessCardException{
		CardPriorityInfo priorityInfo = preference.getCardPriorityInfo(card);
		if(priorityInfo!=null && (priorityInfo instanceof CardPreference)){
		    ICCG2Logger.fine("Hit Setting:\n"+((CardPreference)priorityInfo).toString());

		    if(priorityInfo instanceof SSFCCustom) {
		        UserIdAuthInfo info = new SSFCAuthInfo(card, priorityInfo.createtCardIdentifier(), ((CardPreference) priorityInfo).getType());
		        return info;

		    }else {
		        UserIdAuthInfo info = new ContactlessCardIdAuthInfo(priorityInfo.createtCardIdentifier(), ((CardPreference) priorityInfo).getType());
		        return info;
		    }
		}
		return null;
	}

	/**
	 * Building the property record is left to the matching setting; returns null when no
	 * CardPreference matches.
	 */
	private ContactlessCardInfo getCardPropertyAuthInfo() throws ContactlessReaderException, ContactlessSecurityException, JNIUSBException, ContactlessCardException{
		CardPriorityInfo priorityInfo = preference.getCardPriorityInfo(card);
		if(priorityInfo!=null && (priorityInfo instanceof CardPreference)){
			ICCG2Logger.fine("Hit Setting:\n"+((CardPreference)priorityInfo).toString());
			return ((CardPreference)priorityInfo).getCardPropertyInfo();
		}
		return null;
	}
	public CardServiceAttributes getAttributes() throws SmartCardException {
		// default component
		return new CardServiceAttributes();
	}

	public String getName() throws SmartCardException {
		return ServiceName;
	}

	/**
	 * Returns null for a null card; otherwise the card's unique ID is logged and returned
	 * unchanged.
	 */
	public String getUniqueId() throws SmartCardException {
		if( card == null ) {
			return null;
		}
		String strUniqueID = card.getUniqueID();

	    ICCG2Logger.info("IC Card UniqueID:"+strUniqueID);

		return strUniqueID;
	}

}
