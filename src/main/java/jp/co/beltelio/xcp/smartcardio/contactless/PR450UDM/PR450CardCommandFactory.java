/*
 * Builds the card-specific command object for a CardType, and counts how many types in an array
 * have a command class. Types are matched by reference (==) against the four CardType constants,
 * so only those exact String instances select a class. Each command gets a map holding only the
 * PR450UDMTerminal.Options keys that the card type sets, and its constructor reads its timing
 * values from that map.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.xcp.smartcardio.contactless.CardType;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardCommand;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardType;

public class PR450CardCommandFactory {
    /**
     * Returns null when cardType is not a ContactlessCardType, or when its type matches none of
     * the four constants.
     */
    public static ContactlessCardCommand getCardCommand(CardType cardType,
            PR450ReaderCommand readerCommand) {
        ContactlessCardCommand result = null;
        if (cardType instanceof ContactlessCardType) {
            String type = cardType.getType();
            if (type == CardType.cardType_Felica) {
                result = new PR450FelicaCommand(readerCommand,
                        getAllParam(cardType));
            } else if (type == CardType.cardType_Mifare) {
                result = new PR450MifareCommand(readerCommand,
                        getAllParam(cardType));
            } else if (type == CardType.cardType_eLWISE_S) {
                result = new PR450SeLWISECommand(readerCommand,
                        getAllParam(cardType));
            } else if (type == CardType.cardType_ELWISE) {
                result = new PR450ELWISECommand(readerCommand,
                        getAllParam(cardType));
            }
        }
        return result;
    }

    /**
     * Uses the same four constants but skips the ContactlessCardType check that getCardCommand
     * makes, so the count can be higher than the number of non-null commands getCardCommand would
     * build for the same array. A null array gives 0.
     */
    public static int getCardCommandSize(CardType[] cardTypes) {
        if (cardTypes == null) {
            return 0;
        }

        int result = 0;
        for (int i = 0; i < cardTypes.length; i++) {
            String type = cardTypes[i].getType();
        	if (type == CardType.cardType_Felica) {
                result++;
            } else if (type == CardType.cardType_Mifare) {
                result++;
            } else if (type == CardType.cardType_eLWISE_S) {
                result++;
            } else if (type == CardType.cardType_ELWISE) {
                result++;
            }
        }
        return result;
    }

    /**
     * Keys with no value on cardType are left out rather than stored as null, so the command
     * constructors keep their defaults for them.
     */
    private static Map getAllParam(CardType cardType) {
        Map result = new HashMap();
        Object o = null;

        for (int i = 0; i < PR450UDMTerminal.Options.length; i++) {
            o = cardType.getParam(PR450UDMTerminal.Options[i]);
            if (o != null) {
                result.put(PR450UDMTerminal.Options[i], o);
            }
        }

        return result;
    }
}
