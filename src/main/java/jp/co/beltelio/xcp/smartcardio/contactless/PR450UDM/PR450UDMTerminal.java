/*
 * Drives one USB contactless card reader and turns its polling results into an array of detected
 * cards. The reader is opened lazily: getDetectedCards, setCarrier and getReaderInfo each call
 * open() first when it has not yet succeeded, and open() obtains the reader command from
 * PR450ReaderCommandMgr and builds one card command per configured polling card type.
 * getDetectedCards authenticates the reader and then polls each card command in turn, rebuilding
 * the commands whenever the preference returns a different card-type array. close() releases the
 * reader command and works with the constructor on a static counter that numbers terminal names.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.util.ArrayList;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.jniusb.USBPortControl;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardReaderInitializeFailedException;
import jp.co.beltelio.xcp.smartcardio.contactless.CardType;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardCommand;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardTerminal;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;

public class PR450UDMTerminal extends ContactlessCardTerminal {

	/**
	 * Reader option names.
	 */
	public static final String[] Options = {
		"pollingWaitTime",
		"readWaitTime",
		"authenticationWaitTime",
		"commandWaitTime",
		"readCount",
		};


	public static final int VENDER_ID = 0x076d;
	public static final int PRODUCT_ID = 0x0007;
	/**
	 * Base of every terminal name; the constructor appends readerIndex to it, giving "PR-450UDM0",
	 * "PR-450UDM1" and so on.
	 */
	private static final String PR450UDM = "PR-450UDM";
	/**
	 * Shared by every instance: the constructor increments it to build names, and close()
	 * decrements it only when the terminal holding the highest index closes.
	 */
	private static int readerIndex = 0;

	private final String name;
	/**
	 * Polling card types that the current CardCommands were built from; SetCardCommands reorders
	 * this array in place.
	 */
	private CardType[] cardTypes;
	/**
	 * One command per polled card type, in polling order; stays null until open() succeeds.
	 */
	private ContactlessCardCommand[] CardCommands;

    /**
     * Set only after open() has built the card commands, and cleared by close(); the lazy-open
     * checks in the public methods test this flag.
     */
    private boolean initialize;

    /**
     * Last value given to setCarrier; close() resets it to false.
     */
    private boolean carrier;


    /**
     * Filled by getInformation on its first successful lookup and reused afterwards; close() does
     * not clear it.
     */
    protected PR450UDMReaderInfo readerInfo;
    /**
     * Makes sure readerIndex is decremented at most once, even when close() runs again from
     * finalize().
     */
    private boolean closed;
    private USBPortControl port;
    private final int resetTime = 800;  // Port reset time in msec.

	/**
	 * Does not open the reader; it only records the polling types, assigns the next name and
	 * prepares the port control.
	 */
	public PR450UDMTerminal(USBDeviceInfo usbDeviceInfo){
		super(usbDeviceInfo);
		initialize = false;
		carrier = false;
		CardCommands = null;
		closed = false;

		cardTypes = this.preference.getPollingCardTypes();
		// Post-increment: with the counter at 0 this terminal is named "PR-450UDM0" and the
		// counter becomes 1.
		name = PR450UDM+(readerIndex++);
	    port = new USBPortControl();
	    port.setPortResetTime(resetTime);
	}

	public String getName() {
		if(name==null)
			return PR450UDM+readerIndex;
		return name;
	}

	/**
	 * Returns null when no card commands exist, otherwise an array that may be empty; failures
	 * while opening or authenticating the reader surface as CardReaderInitializeFailedException.
	 */
	public synchronized ContactlessCard[] getDetectedCards() throws ContactlessReaderException, JNIUSBException, ContactlessSecurityException, CardException {
		if(!initialize){
				try{
					open();
				} catch(JNIUSBException e){
					throw new CardReaderInitializeFailedException(e);
				} catch(ContactlessCardException e){
					throw new CardReaderInitializeFailedException(e);
				} catch(ContactlessReaderException e){
					throw new CardReaderInitializeFailedException(e);
				} catch(ContactlessSecurityException e){
					throw new CardReaderInitializeFailedException(e);
				}
		}

		CardType[] newCardTypes = this.preference.getPollingCardTypes();
		// Compares references, not contents: a new array holding the same types still triggers a
		// rebuild, while the same array changed in place does not.
		if( this.cardTypes != newCardTypes ) {
			this.cardTypes = newCardTypes;
		    // Polling card types changed, so rebuild the card commands.
		    PR450ReaderCommand rcommand = PR450ReaderCommandMgr.getReaderCommand(deviceInfo);
			if(rcommand==null) throw new CardReaderInitializeFailedException("No ReaderCommand");
			CardCommands = SetCardCommands(rcommand);
		}

		if(CardCommands==null){
			return null;
		}

		ContactlessCard[] res = null;
		ArrayList resList = new ArrayList();

		try{
			PR450ReaderCommand rcommand = PR450ReaderCommandMgr.getReaderCommand(deviceInfo);
			if(rcommand==null) throw new CardReaderInitializeFailedException("No ReaderCommand");

			try {
			    // Reader authentication is done before every polling pass, so its failure stops
			    // polling before any card command runs.
			    rcommand.AuthenticationReader();
            } catch( JNIUSBException e) {
                throw new CardReaderInitializeFailedException(e);

            } catch( ContactlessReaderException e) {
                throw new CardReaderInitializeFailedException(e);

            } catch( ContactlessSecurityException e) {
                throw new CardReaderInitializeFailedException(e);
            }

            for(int i=0; i<CardCommands.length; i++){
				res = null;
				try{
					// A ContactlessCardException from one command is logged and the next command
					// is still polled; USB, reader and security exceptions end the whole pass.
					res = CardCommands[i].Polling();
				} catch(ContactlessCardException e){
					// a failing card command does not stop polling with the others
				    ICCG2Logger.warning(e);
				}
                if( res != null ) {
				    for(int k=0; k<res.length; k++){
				        resList.add(res[k]);
				    }
				}

			}

		} catch(JNIUSBException e){
			throw e;
		} catch(ContactlessReaderException e){
			throw e;
		} catch(ContactlessSecurityException e){
			throw e;
		}finally{
			// Runs even when an exception is propagating, but then the built array is discarded.
			// For example, if command 0 finds one card and command 1 finds two, the result has
			// three cards with command 0's card first.
			res = new ContactlessCard[resList.size()];
			for(int i=0; i<resList.size(); i++){
			    res[i] = (ContactlessCard)resList.get(i);
			}
			resList.clear();
		}
		return res;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardTerminal#open()
	 */
	public synchronized void open() throws ContactlessReaderException, ContactlessCardException, ContactlessSecurityException, JNIUSBException {
		if(!initialize){
			try{
			    CardCommands = SetCardCommands(PR450ReaderCommandMgr.openReaderCommand(deviceInfo));
				initialize = true;
			} catch(JNIUSBException e){
				throw e;
			} catch(ContactlessCardException e){
				throw e;
			} catch(ContactlessReaderException e){
				throw e;
			} catch(ContactlessSecurityException e){
				throw e;
			}
		}
	}
	/* (non-Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardTerminal#close()
	 */
	public synchronized void close() {
		if(initialize){
			PR450ReaderCommandMgr.closeDPR450ReaderCommand(deviceInfo);
			initialize = false;
		}
		carrier = false;
		if(!closed && name.equals(PR450UDM+(readerIndex-1))) readerIndex--;
		closed = true;


	}

	/**
	 * Releases the reader when the object is garbage collected; the closed flag keeps this second
	 * close() from lowering readerIndex again.
	 */
	public void finalize() {
	    close();
	}

	/**
	 * Clears the base cache, then the cache of each command that is a PR450CardCommand; other
	 * command types are left alone.
	 */
	public void clearCache() {
		super.clearCache();
		if(CardCommands!=null) {
		    for(int i=0; i<CardCommands.length; i++){
				if(CardCommands[i] instanceof PR450CardCommand){
					((PR450CardCommand)CardCommands[i]).clearCache();
				}
		    }
		}
	}

	/**
	 * Supports three keys and fetches the reader info at most once, caching it in readerInfo. A
	 * null or unknown key throws UnsupportedOperationException, which is not caught below, so it
	 * reaches the caller unwrapped; reader-side failures are logged and wrapped in CardException.
	 */
	public synchronized String getInformation(String key) throws CardException, UnsupportedOperationException {
		try {
            // Keys are compared by content, so an equal string built at run time also matches.
            if ("FirmwareVersion".equals(key)) {
            	if(readerInfo == null){
            		readerInfo = getReaderInfo();
            	}
            	return readerInfo.getSoftwareVersion();

            } else if ("SerialNo".equals(key)) {
            	if(readerInfo == null){
            		readerInfo = getReaderInfo();
            	}
            	return readerInfo.getSerialNo();

            } else if("ProductionDate".equals(key)){
            	if(readerInfo == null){
            		readerInfo = getReaderInfo();
            	}
            	return readerInfo.getProductionDate();

            } else {
            	ICCG2Logger.finer("getInformation(\""+key+"\") is not implemented.");
            	throw new UnsupportedOperationException("\""+key+"\" is no data.");
            }
		} catch (ContactlessCardException e) {
		    ICCG2Logger.finer(e);
			throw new CardException(e);
		} catch (ContactlessReaderException e) {
		    ICCG2Logger.finer(e);
			throw new CardException(e);
		} catch (ContactlessSecurityException e) {
		    ICCG2Logger.finer(e);
			throw new CardException(e);
		} catch (JNIUSBException e) {
		    ICCG2Logger.finer(e);
			throw new CardException(e);
		}
	}

	/**
	 * The field is updated before the reader is told, so if SetCarrier fails the field still holds
	 * the new value.
	 */
	public synchronized void setCarrier(boolean flg) throws CardException {
		if(!initialize){
			try{
			    open();
			} catch(JNIUSBException e){
				throw new CardReaderInitializeFailedException(e);
			} catch(ContactlessCardException e){
				throw new CardReaderInitializeFailedException(e);
			} catch(ContactlessReaderException e){
				throw new CardReaderInitializeFailedException(e);
			} catch(ContactlessSecurityException e){
				throw new CardReaderInitializeFailedException(e);
			}
		}
		try{
			PR450ReaderCommand rcommand = PR450ReaderCommandMgr.getReaderCommand(deviceInfo);
			// Thrown here so that the catch below wraps it in CardException like the other reader
			// failures.
			if(rcommand==null) throw new ContactlessReaderException("No ReaderCommand");
			carrier = flg;
			rcommand.SetCarrier(carrier);
		} catch(JNIUSBException e){
			throw new CardException(e);
		} catch(ContactlessReaderException e){
			throw new CardException(e);
		} catch(ContactlessSecurityException e){
			throw new CardException(e);
		}
	}

	/**
	 * Opens the reader if needed and asks the reader command for fresh info on every call; caching
	 * is left to getInformation.
	 */
	protected synchronized PR450UDMReaderInfo getReaderInfo() throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException, JNIUSBException, CardException {

		if(!initialize){
			try{
			    open();
			} catch(JNIUSBException e){
				throw new CardReaderInitializeFailedException(e);
			} catch(ContactlessCardException e){
				throw new CardReaderInitializeFailedException(e);
			} catch(ContactlessReaderException e){
				throw new CardReaderInitializeFailedException(e);
			} catch(ContactlessSecurityException e){
				throw new CardReaderInitializeFailedException(e);
			}
		}
			PR450ReaderCommand rcommand = PR450ReaderCommandMgr.getReaderCommand(deviceInfo);
			if(rcommand==null) throw new ContactlessReaderException("No ReaderCommand");

				return rcommand.getReaderInfo();
	}


	/**
	 * Builds the command array from the current cardTypes, first moving an eLWISE type ahead of
	 * Mifare when needed, and logs the resulting setup.
	 */
	private ContactlessCardCommand[] SetCardCommands(PR450ReaderCommand rcommand)
	{
	    int ILength = PR450CardCommandFactory.getCardCommandSize(cardTypes);
	    ContactlessCardCommand[] CardCommands_I = new ContactlessCardCommand[ILength];

	    /*
	     * Only when : (1)mifare exists, (2)elwise exists,
	     *             (3)mifare's index < elwise's index,
	     * move elwise in front of mifare.
	     */
	    boolean ismatifare = false;
	    int mindex = -1;
	    boolean iselwise = false;
	    int eindex = -1;
	    // If a type appears more than once, the later position wins because the index is
	    // overwritten.
	    for(int i=0;i<cardTypes.length;i++) {
	        if( cardTypes[i].getType() == CardType.cardType_Mifare ) {
	            ismatifare = true;
	            mindex = i;
	        }
	        else if( cardTypes[i].getType() == CardType.cardType_eLWISE_S ||
	                 cardTypes[i].getType() == CardType.cardType_ELWISE) {
	            iselwise = true;
	            eindex = i;
	        }
	    }
	    // Example: [Mifare, FeliCa, ELWISE] gives mindex 0 and eindex 2; the loop shifts to
	    // [Mifare, Mifare, FeliCa], then slot 0 takes ELWISE, giving [ELWISE, Mifare, FeliCa] with
	    // the types in between keeping their order.
	    if( ((ismatifare==true)&&(iselwise==true)) && (mindex<eindex) ){
	        CardType wkType = cardTypes[eindex];
	        for(int i=eindex;i>mindex;i--) {
	            cardTypes[i] = cardTypes[i-1];
	        }
	        cardTypes[mindex] = wkType;
	    }

	    String info = "CardCommand Setting:\n";
	    for(int i=0; i<ILength; i++){
	        // Commands are created in the reordered order, and getDetectedCards polls them in that
	        // same order.
	        CardCommands_I[i] = PR450CardCommandFactory.getCardCommand(cardTypes[i], rcommand);
	        info += (CardCommands_I[i])+"\n";
	    }
	    ICCG2Logger.config(info);
	    return CardCommands_I;
	}

}
