/*
 * Supplies the terminal list for a factory: a CardTerminals parameter is used as is, and anything
 * else, null included, builds a ContactlessCardTerminals from it.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardio.TerminalFactorySpi;

public class ContactlessCardTerminalFactorySpi extends TerminalFactorySpi{

    private final CardTerminals terminals;

    public ContactlessCardTerminalFactorySpi(Object parameter) {
        terminals = parameter instanceof CardTerminals?
            (CardTerminals)parameter :
            new ContactlessCardTerminals(parameter);
    }

    protected CardTerminals engineTerminals() {
        return terminals;
    }
}
