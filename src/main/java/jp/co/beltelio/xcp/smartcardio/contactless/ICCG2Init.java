/*
 * Registers the contactless terminal factory with the USB driver repository and installs it and
 * the smart card service as security providers, each only when Security has no provider under the
 * name checked.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.security.Security;

import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoException;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBRegistrationException;
import jp.co.beltelio.xcp.smartcardservice.contactless.ContactlessSmartCardServiceProvider;

public class ICCG2Init {
    public static void addProvider() throws Throwable {
        System.out.println("ICCG2Init.addProvider");
        if (Security.getProvider("ContacltlessCardTerminal") == null) {
            USBDriverInfoRepository usbMgr = USBDriverInfoRepository.getInstance();
            ContactlessCardTerminalFactoryProvider provider = new ContactlessCardTerminalFactoryProvider();
            try {
                usbMgr.register(provider);
            } catch (USBRegistrationException ure) {
                ure.printStackTrace();
            } catch (USBDriverInfoException uie) {
                uie.printStackTrace();
            }
            System.out.println("ICCG2Init.addProvider: ContacltlessCardTerminal");
            Security.addProvider(provider);
        }
        if (Security.getProvider("ContactlessCardService") == null) {
            System.out.println("ICCG2Init.addProvider: ContactlessCardService");
            Security.addProvider(new ContactlessSmartCardServiceProvider());
        }
    }
}
