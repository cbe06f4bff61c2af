/*
 * Provides a static front end over smart-card readers: it registers USB card readers, connects to
 * a reader by name, and runs card operations such as status queries, object reads, PIN checks and
 * RSA private-key operations, turning library exceptions into JscAPIException codes.
 * connectUSBDevice and disconnectUSBDevice maintain the shared connectedMap, and getTerminals
 * aggregates its values. connect finds a terminal by name and fills a CardReaderHandler with the
 * card, service and service factory that the other card operations read back, so connect must come
 * first and disconnect clears the handler. A JNIUSBException anywhere in a cause chain counts as
 * hardware trouble and usually becomes code -17. A static initializer copies jsca.properties into
 * system properties when the class loads.
 */
package jp.co.beltelio.xcp.jscapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;
import jp.co.beltelio.xcp.iccgrsc.ICCGReaderInfo;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardNotPresentException;
import jp.co.beltelio.xcp.smartcardio.CardReaderInitializeFailedException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminalInformation;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardio.ClosableCardTerminal;
import jp.co.beltelio.xcp.smartcardio.TerminalFactory;
import jp.co.beltelio.xcp.smartcardservice.BlockedSmartCardException;
import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;

/**
 * java card service api entrance
 *
 */
public class JscaEntrance {
    /**
     * Protocol string passed to CardTerminal.connect when getCardAutomatically opens the card.
     */
    private static final String PROTOCOL = "*" ;

    // returned value by getStatus
    private static final int SC_CARD_REMOVED = 0x00000001;
    /**
     * Bits for getStatus: it ORs in exactly one of REMOVED (0x1) or INSERTED (0x2), so a caller
     * can test each with a bitwise AND.
     */
    private static final int SC_CARD_INSERTED = 0x00000002;
    /**
     * Set only on the path where getStatus then throws code -1, so this bit never reaches a caller
     * through the return value.
     */
    private static final int SC_CARD_MUTE = 0x00000040;

    // parameter of verifyPIN
    private static final int SC_USER_PIN = 0;
    /**
     * Values accepted for pinType in verifyPIN; the user PIN maps to Pin.TYPE_USER_PIN and the
     * admin PIN to Pin.TYPE_SO, and any other value gives code -3.
     */
    private static final int SC_ADMIN_PIN = 1;

    // parameter of crypt, decrypt
    private static final int SC_CRYPT_RSA1024 = 1;
    /**
     * Values accepted for keyType in crypt and decrypt; checkKeyType compares them with
     * PrivateKeyHandle.getType(), so 1 must meet a handle of type 1 and 2 a handle of type 2.
     */
    private static final int SC_CRYPT_RSA2048 = 2;

    // parameter of disconnect
    private static final int SC_RESET = 0;
    /**
     * Values for the rmode argument of disconnect: SC_RESET passes true and SC_LEAVE passes false
     * to the disconnect call, and anything else gives code -3.
     */
    private static final int SC_LEAVE = 1;

    /**
     * When true, getTerminals returns mockTerminals instead of the terminals of the registered USB
     * devices; set through testInitialize.
     */
    private static boolean isTest = false;
    /**
     * Terminals returned in test mode; stays null until testSetTerminals is called, in which case
     * listReaders returns an empty array.
     */
    private static CardTerminals mockTerminals = null;

    // for connected usb-device management
    private static HashMap connectedMap = new HashMap();

    // property support
    static {
        // Runs once at class load, before any method, and looks for jsca.properties in the card
        // module repository directory.
        File propFile = new File(CardModuleRepository.getPathOfRepository(), "jsca.properties");

        // A missing file is skipped without a message; only a file that exists but cannot be
        // opened or read prints a warning.
        if (propFile.exists()) {
            try {
                InputStream in = new FileInputStream(propFile);
    
                try {
                    Properties p = new Properties();

                    p.load(in);

                    // Each key is copied into the JVM system properties, replacing any system
                    // property already set with the same name.
                    for (Iterator i = p.keySet().iterator(); i.hasNext();) {
                        String key = (String) i.next();

                        System.setProperty(key, p.getProperty(key));
                    }

                } finally {
                    // Closing in finally releases the stream even when load throws; the
                    // IOException handler below then reports the failure.
                    in.close();
                }
            } catch (FileNotFoundException e) {
                // Failures only print a warning and a stack trace, so class loading still succeeds
                // without the properties.
                System.err.println("WARNING: properties file not found: " + propFile);
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println("WARNING: properties file not accessible: " + propFile);
                e.printStackTrace();
            }
        }
    }

    /**
     * get service automatically
     * @param cardReaderHandler
     * @return service
     * @throws NoSuchAlgorithmException
     * @throws SmartCardException
     * @throws JscAPIException
     */
    private static SmartCardService getServiceAutomatically(CardReaderHandler cardReaderHandler) throws NoSuchAlgorithmException, SmartCardException, JscAPIException {
        // Returns the service already cached on the handler; otherwise it builds one from the
        // handler's card and caches it with its factory for later calls.
        SmartCardService service = cardReaderHandler.getService();
        if (service == null) {
            Card card = cardReaderHandler.getCard();
            if (card == null) {
                // A handler with no card cannot yield a service, so this is reported as code -3
                // and not passed on as a library exception.
                throw new JscAPIException(-3);
            }
            SmartCardServiceFactory serviceFactory =  SmartCardServiceFactory.getInstance(card);
            SmartCardService[] services = serviceFactory.getSmartCardServices();
            // A null or empty service array leaves the handler untouched and returns null; callers
            // such as connect then succeed with no service, and later operations fail their
            // instanceof checks.
            if (services != null){
                if (services.length != 0) {
                    service = services[0];
                    // Both values are stored: disconnect disconnects through the factory when one
                    // is present, and getCardName, getCardID and the key operations read the
                    // service.
                    cardReaderHandler.setService(service);
                    cardReaderHandler.setServiceFactory(serviceFactory);
                }
            }
        }
        return service;
    }

    /**
     * get Card automatically
     * @param cardReaderHandler
     * @return card
     * @throws CardException
     */
    private static Card getCardAutomatically(CardReaderHandler cardReaderHandler) throws CardException {
        // Reuses the handler's card if one is present, so calling this twice on the same handler
        // opens only one connection.
        Card card = cardReaderHandler.getCard();
        if (card == null) {
            // The card is stored only after connect returns, so a failed connect leaves the
            // handler's card null.
            card = cardReaderHandler.getTerminal().connect(PROTOCOL);
            cardReaderHandler.setCard(card);
        }
        return card;
    }

    /**
     * set terminal for test
     * @param terminals
     */
    public static void testSetTerminals(CardTerminals terminals) {
        // Takes effect only while isTest is true; otherwise getTerminals ignores this value.
        mockTerminals = terminals;
    }

    /**
     * get terminals
     * @return terminals
     * @throws CardException
     */
    public static CardTerminals getTerminals() throws CardException {
        // getTerminals is not synchronized, unlike the methods that change connectedMap.
        if (isTest) {
            return mockTerminals;
        } else {
            // Builds a new aggregate over the current values of connectedMap on every call, so
            // readers registered by connectUSBDevice show up on the next call.
            return new AggregatedCardTerminals(connectedMap.values());
        }
    }

    /**
     * initialize(for test)
     * @param isTest_
     */
    public static void testInitialize(boolean isTest_) {
        // Switches getTerminals between mockTerminals and the registered USB terminals.
        isTest = isTest_;
    }

    /**
     * finish
     */
    public static void finish() {}

    /**
     * install cardModule
     * @param moduleFileName
     * @throws JscAPIException
     */
    public static void installCardModule(String moduleFileName) throws JscAPIException {
        try {
            // A new repository object is built for each call, and every repository failure becomes
            // code -200 with the original exception as cause.
            CardModuleRepository moduleRepository = new CardModuleRepository();
            moduleRepository.installModule(new File(moduleFileName));
        } catch (CardModuleRepositoryException cre) {
            throw new JscAPIException(-200, cre);
        }
    }

    /**
     * uninstall cardModule
     * @param moduleName
     * @param vendorName
     * @param version
     * @throws JscAPIException
     */
    public static void uninstallCardModule(String moduleName, String vendorName, double version) throws JscAPIException {
        try {
            // The module to remove is named by its name, vendor and version together.
            CardModuleInfo moduleInfo = new CardModuleInfo(moduleName, vendorName, version);
            CardModuleRepository moduleRepository = new CardModuleRepository();
            moduleRepository.uninstallModule(moduleInfo);
        } catch (CardModuleRepositoryException cre) {
            throw new JscAPIException(-200, cre);
        }
    }

    /**
     * list cardModule
     * @return cardModule-list
     * @throws JscAPIException
     */
    public static CardModuleInfo[] listCardModule() throws JscAPIException {
        CardModuleInfo[] cardModules = null;

        try {
            CardModuleRepository moduleRepository = new CardModuleRepository();
            // The result comes straight from the repository; this method itself adds no filtering
            // or ordering.
            cardModules = moduleRepository.listModules();
        } catch (CardModuleRepositoryException cre) {
            throw new JscAPIException(-200, cre);
        }
        return cardModules;
    }

    /**
     * list readers
     * @return readers
     * @throws JscAPIException
     */
    public static String[] listReaders() throws JscAPIException {
        String[] readers = null;

        try{
            // With no terminals object, which happens in test mode before testSetTerminals, the
            // result is an empty array and not null.
            if (getTerminals() == null) {
                return new String[0];
            } else {
                List terminals = getTerminals().list();
                readers = new String[terminals.size()];

                int idx = 0;
                // Names are copied in the order the terminals list returns them; connect later
                // picks a reader by matching one of these names exactly.
                for (ListIterator<CardTerminal> i = terminals.listIterator(); i.hasNext();) {
                    CardTerminal terminal = i.next();
                    readers[idx++] = terminal.getName();
                }
            }
        } catch (CardException ce) {
            // CardReaderInitializeFailedException is checked before the cause chain, so a reader
            // that fails to initialize gives -24 even when a USB error caused it; other hardware
            // causes give -17 and the rest give -1.
            if (ce instanceof CardReaderInitializeFailedException) {
                throw new JscAPIException(-24, ce);
            } else if (isHardwareTrouble(ce.getCause())) {
                throw new JscAPIException(-17, ce);
            } else {
                throw new JscAPIException(-1, ce);
            }
        }

        return readers;
    }

    /**
     * connect USB device
     * @param deviceInfo
     * @param protocol
     * @throws JscAPIException
     */
    public static synchronized void connectUSBDevice(USBDeviceInfo deviceInfo, String protocol) throws JscAPIException {
        CardTerminals terminals;
        // Both arguments are needed to look up a TerminalFactory, so a null one gives code -3
        // before any lookup.
        if ((deviceInfo == null) || (protocol == null)) {
            throw new JscAPIException(-3);
        }
        try {
            // An unknown protocol surfaces as NoSuchAlgorithmException and is reported as code
            // -15; in that case nothing is added to connectedMap.
            terminals = TerminalFactory.getInstance(protocol, deviceInfo).terminals();
        } catch (NoSuchAlgorithmException nsaex) {
            throw new JscAPIException(-15, nsaex);
        }
        try {
            // An ICC Card Reader Info dedicated to this reader is created and recorded.
            List terminalList = terminals.list();
            // The loop only gathers and logs reader details; a CardException while listing is
            // caught and ignored, and the device is still recorded below.
            for (int index = 0; index < terminalList.size(); index++) {
                Object terminal = terminalList.get(index);
                if (terminal instanceof CardTerminalInformation) {
                    CardTerminalInformation info = (CardTerminalInformation)terminal;
                    // Terminals that implement CardTerminalInformation are cast to CardTerminal
                    // here to read their name for the log.
                    String readerName = ((CardTerminal) terminal).getName();
                    String firmwareVersion = null;
                    try {
                        // A terminal that does not support the FirmwareVersion query throws
                        // UnsupportedOperationException, which is treated the same as having no
                        // version.
                        firmwareVersion = info.getInformation("FirmwareVersion");
                    } catch (UnsupportedOperationException uoe) {
                        firmwareVersion = null;
                    }
                    if (firmwareVersion != null) {
                        // Only a non-null firmware version is handed to ICCGReaderInfo; the log
                        // below also prints the version only when it is present.
                        ICCGReaderInfo.setIccgReaderInfo(firmwareVersion);
                    }
                    // Logging connected card-reader info
                    System.out.println("IC Card Reader Information:"
                       +"\n\tName" + ":" + readerName
                       +"\n\tClass" + ":" + terminal.getClass().getName()
                       +"\n\tVendor ID" + ":" +  Integer.toHexString(deviceInfo.getDescriptor().getIdVendor()) + "h"
                       +"\n\tProduct ID" + ":" + Integer.toHexString(deviceInfo.getDescriptor().getIdProduct()) + "h"
                       + ((firmwareVersion == null)? "" : "\n\tFirmware Version" + ":" +  firmwareVersion));
                }
            }
        } catch (CardException ce) {}
        // A second connect for an equal deviceInfo replaces the earlier terminals object in the
        // map without closing it.
        connectedMap.put(deviceInfo, terminals);
    }

    /**
     * disconnect USB device
     * @param deviceInfo
     * @throws JscAPIException
     */
    public static synchronized void disconnectUSBDevice(USBDeviceInfo deviceInfo) throws JscAPIException {
        if (deviceInfo == null) {
            throw new JscAPIException(-3);
        }

        // An unregistered device gives null here, so nothing is closed and the remove below has no
        // effect.
        Object connected = connectedMap.get(deviceInfo);

        if ((connected != null) && (connected instanceof CardTerminals)) {
            CardTerminals terminals = (CardTerminals)connected;
            try {
                List terminalList = terminals.list();

                if (terminalList != null) {
                    for (ListIterator<Object> i = terminalList.listIterator(); i.hasNext();) {
                        Object terminal = i.next();
                        if (terminal != null) {
                            // Only terminals that implement ClosableCardTerminal are closed;
                            // others are just dropped from the map.
                            if (terminal instanceof ClosableCardTerminal) {
                                ((ClosableCardTerminal)terminal).close();
                            }
                        }
                    }
                }
            } catch (CardException ce) {
                // This throw comes before the remove below, so on a close or list failure the
                // device stays in connectedMap and getTerminals still includes it.
                throw new JscAPIException(-15, ce);
            }
        }
        // After removal, getTerminals no longer includes this device's readers.
        connectedMap.remove(deviceInfo);
    }

    /**
     * get connected devices
     * @return the connected devices
     */
    public static synchronized HashMap getConnectedDevices() {
        // Returns the live map and not a copy, so callers see later connects and disconnects, and
        // changes they make to it alter what getTerminals returns.
        return connectedMap;
    }

    /**
     * connect cardReader
     * @param readerName
     * @return cardReaderHandler
     * @throws JscAPIException
     */
    public static CardReaderHandler connect(String readerName) throws JscAPIException {
        // work member
        boolean isOccurredError = true;
        // Connects in three steps: find the terminal by name, open the card, pick the card's first
        // service; on most failures the finally block undoes what was opened.
        CardReaderHandler cardReaderHandler = null;

        try {
            // Note: CardTerminal-name should be used to specify a reader.
            for (ListIterator<CardTerminal> i = getTerminals().list().listIterator(); i.hasNext();) {
                CardTerminal terminal = i.next();
                // The first terminal whose name equals readerName exactly is used; a null
                // readerName matches none and leads to code -3.
                if (terminal.getName().equals(readerName)) {
                    cardReaderHandler = new CardReaderHandler(terminal);
                    break;
                }
            }

            if (cardReaderHandler == null) {
                // This JscAPIException is not caught below, so it leaves the method directly; the
                // finally block still runs but finds no handler to release.
                throw new JscAPIException(-3);
            }

            // Attempt to connect to the reader
            getCardAutomatically(cardReaderHandler);

            // Attempt to connect to the card service
            getServiceAutomatically(cardReaderHandler);
            // Cleared only after both steps succeed, so any later exception leaves it true and
            // triggers releaseCardAndService.
            isOccurredError = false;
        } catch (CardNotPresentException cnpe) {
            // A missing card is reported as code -1, and the cleared flag makes the finally block
            // skip releaseCardAndService.
            isOccurredError = false;
            throw new JscAPIException(-1, cnpe);
        } catch (CardException ce) {
            // Reader initialization failure gives -24, a USB cause gives -17, and any other card
            // error gives -12.
            if (ce instanceof CardReaderInitializeFailedException) {
                throw new JscAPIException(-24, ce);
            } else if (isHardwareTrouble(ce.getCause())) {
                throw new JscAPIException(-17, ce);
            } else {
                throw new JscAPIException(-12, ce);
            }
        } catch (NoSuchAlgorithmException nsae) {
            throw new JscAPIException(-15, nsae);
        } catch (SmartCardException sce) {
            // Service creation failures give -17 when caused by USB trouble and -12 otherwise;
            // NoSuchAlgorithmException above gives -15.
            if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-12, sce);
            }
        } finally {
            if (isOccurredError) {
                // Resets and disconnects any card opened during this call and clears the handler's
                // service, so a failed connect leaves no open card behind.
                releaseCardAndService(cardReaderHandler);
            }
        }

        // The handler may still hold a null service when the card offered none; only the card
        // connection is guaranteed here.
        return cardReaderHandler;
    }

    /**
     * disconnect cardReader
     * @param cardReaderHandler
     * @param rmode
     * @throws JscAPIException
     */
    public static void disconnect(CardReaderHandler cardReaderHandler, int rmode) throws JscAPIException
    {
        try {
            // Without a card there is nothing to disconnect, but the finally block still clears
            // the service and factory.
            Card card = cardReaderHandler.getCard();
            if (card == null) {
                return;
            }

            boolean off;
            // The mode is checked only after the card check, so an invalid rmode on a handler
            // without a card returns quietly instead of throwing.
            switch (rmode) {
                case SC_RESET:
                    off = true;
                    break;
                case SC_LEAVE:
                    off = false;
                    break;
                default:
                    throw new JscAPIException(-3);
            }

            SmartCardServiceFactory serviceFactory = cardReaderHandler.getServiceFactory();
            // A factory set by getServiceAutomatically takes over the disconnect; only a handler
            // with a card but no factory disconnects the card directly.
            if (serviceFactory != null) {
                serviceFactory.disconnect(off);
            } else {
                card.disconnect(off);
            }
        } catch (SmartCardException sce) {
            if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-1, sce);
            }
        } catch (CardException ce) {
            if (isHardwareTrouble(ce.getCause())) {
                throw new JscAPIException(-17, ce);
            } else {
                throw new JscAPIException(-1, ce);
            }
        } finally {
            // Runs on every path, including the early return, an invalid mode and a failed
            // disconnect, so the handler always needs a new connect before further card
            // operations.
            cardReaderHandler.setCard(null);
            cardReaderHandler.setService(null);
            cardReaderHandler.setServiceFactory(null);
        }
    }

    /**
     * get cardName
     * @param cardReaderHandler
     * @return cardName
     * @throws JscAPIException
     */
    public static String getCardName(CardReaderHandler cardReaderHandler) throws JscAPIException
    {
        try {
            String cardName = null;
            // A handler without a service returns null and not an error; a service failure gives
            // -17 for USB trouble and -1 otherwise.
            SmartCardService service = cardReaderHandler.getService();
            if (service != null)
            {
                cardName = service.getName();
            }
            return cardName;
        } catch (SmartCardException sce) {
            if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-1, sce);
            }
        }
    }

    /**
     * get status
     * @param cardReaderHandler
     * @return status
     * @throws JscAPIException
     */
    public static int getStatus(CardReaderHandler cardReaderHandler) throws JscAPIException {
        // Asks the terminal directly rather than the card or service, so it also works on a
        // handler whose card has been disconnected. For example, a present card gives 0x00000002
        // and an absent one 0x00000001.
        int retmax = 0;
        // card's presence
        try {
            if (cardReaderHandler.getTerminal().isCardPresent()) {
                retmax |= SC_CARD_INSERTED;
            } else {
                retmax |= SC_CARD_REMOVED;
            }
        } catch (CardException ce) {
            // A CardNotPresentException counts as a normal removed state and is not an error.
            if (ce instanceof CardNotPresentException) {
                retmax |= SC_CARD_REMOVED;
            } else if (ce instanceof CardReaderInitializeFailedException) {
                throw new JscAPIException(-24, ce);
            } else if (isHardwareTrouble(ce.getCause())) {
                throw new JscAPIException(-17, ce);
            } else {
                // Every other card error is thrown as code -1, which the note below treats as the
                // mute state.
                retmax |= SC_CARD_MUTE;
                throw new JscAPIException(-1, ce);
            }
        }

        // About 0x40:SC_CARD_MUTE
        // Since some cards are in this state when they are put on
        // the device, 0x40:SC_CARD_MUTE cannot be used for the determination of
        // card-removal.
        // This state can only be detected by sending an APDU,
        // and the JSCA does not send APDUs for reader-control.
        // Therefore, when a state error occurs (error code:-1), it considers
        // that state of the card is 0x40:SC_CARD_MUTE.

    	return retmax;
    }

    /**
     * read object(need to confirm about process)
     * @param cardReaderHandler
     * @param objID
     * @return bytes of the object, or an empty array if not found
     * @throws JscAPIException
     */
    public static byte[] readObject(CardReaderHandler cardReaderHandler, String objID) throws JscAPIException {
        try {
            // Searches only what listObjects returns, so private keys and unnamed objects can
            // never be found here; the first handle whose object ID equals objID wins.
            ObjectHandle[] oh = listObjects(cardReaderHandler);
            for (int i = 0; i < oh.length; i++) {
                if (oh[i].getObjectId().equals(objID)) {
                    return oh[i].getBytes();
                }
            }
            // An unknown objID gives an empty array and not an exception, so a caller cannot tell
            // a missing object from an empty one.
            return new byte[0];
        } catch (SmartCardException sce) {
            // Security errors are checked first and give -2 even when hardware trouble is also in
            // the cause chain; other failures give -17 or -12.
            if (sce.wasSecurityReason()) {
                throw new JscAPIException(-2, sce);
            } else if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-12, sce);
            }
        }
    }

    /**
     * list keyPair entry
     * @param cardReaderHandler
     * @return keyPairEntries
     * @throws SmartCardException
     * @throws JscAPIException
     */
    private static KeyPairEntry[] listKeyPairEntries(CardReaderHandler cardReaderHandler)
        throws SmartCardException, JscAPIException {
        // Key pairs are only available from a key-store service; any other service, or none, gives
        // code -3.
        SmartCardService smartCardService = cardReaderHandler.getService();
        if (!(smartCardService instanceof KeyStoreCardService)) {
            throw new JscAPIException(-3);
        }
        KeyStoreCardService ksService = (KeyStoreCardService) smartCardService;
        return ksService.getKeyPairEntries();
    }

    /**
     * list objects
     * @param cardReaderHandler
     * @return objectHandle array
     * @throws JscAPIException
     */
    public static ObjectHandle[] listObjects(CardReaderHandler cardReaderHandler) throws JscAPIException {
        try {
            // Needs a key-store service, otherwise it throws code -3; library errors while listing
            // give -17 for USB causes and -1 otherwise.
            SmartCardService smartCardService = cardReaderHandler.getService();
            if (! (smartCardService instanceof KeyStoreCardService)) {
                throw new JscAPIException(-3);
            }
            KeyStoreCardService ksService = (KeyStoreCardService) smartCardService;
            // all handle
            ObjectHandle[] handles = ksService.getEntries();
            List ohDataList = new ArrayList(handles.length);

            // list for data
            for (int i = 0; i < handles.length; i++) {
                // Private key handles and handles with a null or empty name are skipped. For
                // example, entries [private key, certificate named "cert", data object named ""]
                // yield only the certificate.
                if (handles[i] instanceof PrivateKeyHandle) {
                    continue;
                }
                String name = handles[i].getName();
                if ((name == null) || (name.length() == 0)) {
                    continue;
                }
                ohDataList.add(handles[i]);
            }

            // change format
            return (ObjectHandle[]) ohDataList.toArray(new ObjectHandle[ohDataList.size()]);
        } catch (SmartCardException sce) {
            // The cause chain decides between hardware trouble and a general error.
            if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-1, sce);
            }
        }
    }

    /**
     * select objectHandle
     * @param keyPairEntry
     * @return objectHandle
     * @throws SmartCardException
     */
    private static ObjectHandle selectObjectHandle(KeyPairEntry keyPairEntry) throws SmartCardException {
        // Picks the handle that identifies a key pair: the certificate when present, otherwise the
        // public key, and null for a null entry or when both are absent.
        if (keyPairEntry == null) {
            return null;
        }

        ObjectHandle handle = keyPairEntry.getCertificate();

        if (handle == null) {
            handle = keyPairEntry.getPublic();
        }

        return handle;
    }

    /**
     * verify PIN
     * @param cardReaderHandler
     * @param pinType
     * @param pin
     * @throws JscAPIException
     */
    public static void verifyPIN(CardReaderHandler cardReaderHandler, int pinType, byte[] pin)  throws JscAPIException {
        try {
            // PIN verification needs a SecureCardService; a handler without one gives code -12,
            // not the -3 used for other unsupported services.
            SmartCardService smartCardService = cardReaderHandler.getService();
            if (! (smartCardService instanceof SecureCardService)) {
                throw new JscAPIException(-12);
            }
            SecureCardService scService = (SecureCardService) smartCardService;
            Pin.Type type = null;
            // The pin type is checked before any PIN is sent to the card, so an invalid type never
            // reaches the card.
            switch (pinType) {
                case SC_USER_PIN:
                    type = Pin.TYPE_USER_PIN;
                    break;
                case SC_ADMIN_PIN:
                    type = Pin.TYPE_SO;
                    break;
                default:
                    throw new JscAPIException(-3);
            }
            // A false result from setActivatePin means the PIN was rejected and is reported as
            // -16, while a blocked PIN arrives as BlockedSmartCardException.
            if (!scService.setActivatePin(new Pin(type, pin))) {
                throw new JscAPIException(-16);
            }
        } catch (SmartCardException sce) {
            // Hardware trouble is checked before the blocked case, so a blocked exception caused
            // by a USB error is reported as -17 and not -5.
            if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else if (sce instanceof BlockedSmartCardException) {
                throw new JscAPIException(-5, sce);
            } else {
                throw new JscAPIException(-12, sce);
            }
        }

        return;
    }


    /**
     * encrypt.
     * In this method, the key in use is identified by keyId and checked against keyType.
     *
     * @param cardReaderHandler
     * @param keyType
     * @param keyId
     * @param data    data for encryption
     * @return encrypted data
     * @throws JscAPIException
     */
    public static byte[] crypt(CardReaderHandler cardReaderHandler, String keyId, int keyType, byte[] data) throws JscAPIException {
        try {
            // keyId is matched against the certificate or public key object ID of each key pair,
            // and the private key of the first match performs the operation.
            KeyPairEntry keyPairEntries = getKeyPairEntry(cardReaderHandler, keyId);
            if (keyPairEntries == null) {
                throw new JscAPIException(-3);
            }
            SmartCardService smartCardService = cardReaderHandler.getService();
            if (!(smartCardService instanceof CryptoCardService)) {
                throw new JscAPIException(-3);
            }
            CryptoCardService cryptService = (CryptoCardService) smartCardService;
            // For example, keyType 2 with a private key of type 1 fails here with code -3, and so
            // does any keyType other than 1 or 2.
            if (!checkKeyType(keyPairEntries, keyType)) {
                throw new JscAPIException(-3);
            }
            PrivateKeyHandle privateKeyHandle = keyPairEntries.getPrivate();
            // The whole data array is processed; a null array throws NullPointerException, which
            // is not turned into a JscAPIException.
            return cryptService.crypto(privateKeyHandle, data, 0, data.length);
        } catch (InvalidKeyException ike) {
            throw new JscAPIException(-3, ike);
        } catch (IllegalBlockSizeException ibse) {
            throw new JscAPIException(-3, ibse);
        } catch (BadPaddingException bpe) {
            throw new JscAPIException(-3, bpe);
        } catch (SmartCardException sce) {                                      // Catch of original exception
            // Security errors give -2, USB causes -17, and every other failure, including key,
            // block-size and padding errors, gives -3.
            if (sce.wasSecurityReason()) {
                throw new JscAPIException(-2, sce);
            } else if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-3, sce);
            }
        }
    }

    /**
     * decrypt.
     * In this method, the key in use is identified by keyId and checked against keyType.
     *
     * @param cardReaderHandler
     * @param keyType
     * @param keyId
     * @param data    data for decryption
     * @return decrypted data
     * @throws JscAPIException
     */
    public static byte[] decrypt(CardReaderHandler cardReaderHandler, String keyId, int keyType, byte[] data) throws JscAPIException {
        try {
            // Follows the same lookup and checks as crypt but calls decrypto, so the two methods
            // differ only in the service call.
            KeyPairEntry keyPairEntries = getKeyPairEntry(cardReaderHandler, keyId);
            if (keyPairEntries == null) {
                throw new JscAPIException(-3);
            }
            SmartCardService smartCardService = cardReaderHandler.getService();
            if (!(smartCardService instanceof CryptoCardService)) {
                throw new JscAPIException(-3);
            }
            CryptoCardService decryptService = (CryptoCardService) smartCardService;
            if (!checkKeyType(keyPairEntries, keyType)) {
                throw new JscAPIException(-3);
            }
            PrivateKeyHandle privateKeyHandle = keyPairEntries.getPrivate();
            // As in crypt, the full array is passed with offset 0.
            return decryptService.decrypto(privateKeyHandle, data, 0, data.length);
        } catch (InvalidKeyException ike) {
            throw new JscAPIException(-3, ike);
        } catch (IllegalBlockSizeException ibse) {
            throw new JscAPIException(-3, ibse);
        } catch (BadPaddingException bpe) {
            throw new JscAPIException(-3, bpe);
        } catch (SmartCardException sce) {                                      // Catch of original exception
            // Same order as crypt: security reason first, then hardware cause, then -3.
            if (sce.wasSecurityReason()) {
                throw new JscAPIException(-2, sce);
            } else if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-3, sce);
            }
        }
    }


    /**
     * check key type
     * @param keyPairEntries
     * @param keyType
     * @return true if the private key matches the key type
     * @throws SmartCardException
     */
    private static boolean checkKeyType(KeyPairEntry keyPairEntries, int keyType) throws SmartCardException {
        // The key type is read from the private key handle, so an entry found through its
        // certificate or public key is checked on its private half.
        PrivateKeyHandle privateKeyHandle = keyPairEntries.getPrivate();

        switch (keyType) {
            case SC_CRYPT_RSA1024:
                return privateKeyHandle.getType() == 1;
            case SC_CRYPT_RSA2048:
                return privateKeyHandle.getType() == 2;
            default:
                return false;
        }
    }

    /**
     * get keyPairEntry
     * @param cardReaderHandler
     * @param keyId
     * @return keyPairEntry
     * @throws SmartCardException
     * @throws JscAPIException
     */
    private static KeyPairEntry getKeyPairEntry(CardReaderHandler cardReaderHandler, String keyId) throws SmartCardException, JscAPIException {
        // The first entry in array order whose certificate or public key has the given object ID
        // is returned; with no match the result is null, which the callers report as -3.
        KeyPairEntry[] entries = listKeyPairEntries(cardReaderHandler);

        for (int i = 0; i < entries.length; i++) {

            KeyPairEntry entry = entries[i];

            ObjectHandle handle = entry.getCertificate();

            // The certificate is compared before the public key; a null handle is skipped, not
            // treated as a mismatch error.
            if ((handle != null) && handle.getObjectId().equals(keyId)) {
                    return entry;
            }

            handle = entry.getPublic();

            if ((handle != null) && handle.getObjectId().equals(keyId)) {
                    return entry;
            }
        }

        // Also reached when the card has no key pairs at all.
        return null;
    }


    /**
     * get card-ID
     * @param cardReaderHandler
     * @return cardID
     * @throws JscAPIException
     */
    public static String getCardID(CardReaderHandler cardReaderHandler) throws JscAPIException{
        try {
            // No service gives null; service errors map to -17 for USB causes and -1 otherwise.
            SmartCardService service = cardReaderHandler.getService();
            if (service == null) {
                return null;
            } else {
                return service.getUniqueId();
            }
        } catch (SmartCardException sce) {
            if (isHardwareTrouble(sce.getCause())) {
                throw new JscAPIException(-17, sce);
            } else {
                throw new JscAPIException(-1, sce);
            }
        }
    }

    /**
     * release card and service
     * @param cardReaderHandler
     */
    private static void releaseCardAndService(CardReaderHandler cardReaderHandler) {
        // Called only from connect's failure path, where the handler may still be null because no
        // terminal matched.
        if (cardReaderHandler == null) {
            return;
        }

        // Release service
        if (cardReaderHandler.getService() != null) {
            // The service and factory are dropped without a factory disconnect; the card itself is
            // reset below.
            cardReaderHandler.setService(null);
            cardReaderHandler.setServiceFactory(null);
        }

        // Disconnect card
        Card card = cardReaderHandler.getCard();
        if (card != null) {
            try {
                // Disconnects with reset and ignores errors, so cleanup never hides the exception
                // connect is already throwing.
                card.disconnect(true);
            } catch (CardException e) {
            }
            cardReaderHandler.setCard(null);
        }
    }

    /**
     * This method checks whether the specified exception is caused by trouble in hardware.
     *
     * @param cause     the cause of exception to check
     * @return  true if the exception was caused by hardware
     */
    private static boolean isHardwareTrouble(Throwable cause) {
        // Walks the whole cause chain. For example, a SmartCardException caused by an IOException
        // caused by a JNIUSBException returns true, while a chain ending without one returns
        // false.
        while (cause != null) {
            if (cause instanceof JNIUSBException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
