/*
 * Turns each hotplug event into a SmartCardInformation record, hands it to
 * SmartCardInformationNotifier together with the card's handler, and then updates the ICCGViewMode
 * state. toSmartCardInformation copies the reader and card fields into the record, and uses
 * getAuthInfo to flatten the card's AuthInfo into bytes. The notification always comes before the
 * view mode update, and the view mode step reads the card status already stored in the record.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.iccgrsc.ICCGViewMode;
import jp.co.beltelio.xcp.jsca.SmartCardInformation;
import jp.co.beltelio.xcp.jsca.SmartCardInformationNotifier;
import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.BiometricsAuthInfo;
import jp.co.beltelio.xcp.smartcardservice.ContactlessCardInfo;
import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

public class JscNotifier implements HotplugEventListener {
    /**
     * Flattens an AuthInfo into bytes. A user ID's name becomes its bytes in the platform default
     * charset, and biometric data gives its encoded form. Any other type, including null, gives an
     * empty array rather than null.
     */
    private byte[] getAuthInfo(AuthInfo authInfo) {
        if (authInfo instanceof UserIdAuthInfo) {
            return ((UserIdAuthInfo) authInfo).getName().getBytes();
        } else if (authInfo instanceof BiometricsAuthInfo) {
            return ((BiometricsAuthInfo) authInfo).getEncoded();
        }

        byte[] bytes = new byte[0];
        return bytes;

    }

    private SmartCardInformation toSmartCardInformation(HotplugEvent hotplugEvent) {
        ReaderInformation readerInformation = hotplugEvent.getReaderInformation();
        CardInformation cardInformation = hotplugEvent.getCardInformation();
        AuthInfo authInfo = cardInformation.getAuthInfo();

        SmartCardInformation smartCardInformation = new SmartCardInformation();
        byte[] authInfoBytes = getAuthInfo(authInfo);
        smartCardInformation.setCardAuthInfo(authInfoBytes);
        // The size follows the byte array, so the user name "abc" in a single-byte charset gives
        // 3, and the empty fallback gives 0.
        smartCardInformation.setCardAuthInfoSize(authInfoBytes.length);
        smartCardInformation.setCardAuthType(AuthInfoType.create(authInfo).getCode());
        smartCardInformation.setCardAuthFormatType(FormatType.create(authInfo).getCode());
        smartCardInformation.setCardCapability((short) cardInformation.getCardCapability());
        smartCardInformation.setCardSerialNumber(cardInformation.getCardSerialNumber());
        // The length is the serial number's char count, narrowed to short.
        smartCardInformation.setCardSerialNumberLength((short) cardInformation.getCardSerialNumber().length());
        smartCardInformation.setCardStatus((short) cardInformation.getStatus().getStatusCode());
        smartCardInformation.setReaderDeviceName(readerInformation.getDeviceName());
        smartCardInformation.setReaderProductID((int) readerInformation.getIdProduct());
        smartCardInformation.setReaderStatus((readerInformation.getStatus().getCode()));
        smartCardInformation.setReaderType(readerInformation.getReaderType().getCode());
        smartCardInformation.setReaderVendorID((int) readerInformation.getIdVendor());
        return smartCardInformation;

    }

    public void fireEvent(HotplugEvent hotplugEvent) {
        SmartCardInformation smartCardInformation = toSmartCardInformation(hotplugEvent);
        SmartCardInformationNotifier.notifyStatus(smartCardInformation, hotplugEvent.getCardInformation().getHandler());

        //for ICCGViewMode
        AuthInfo authInfo = hotplugEvent.getCardInformation().getAuthInfo();
        // Status 2 with contactless data fills the view mode from the card's fields. Any other
        // status clears it with empty strings. Status 2 with any other kind of auth data leaves it
        // unchanged.
        if(smartCardInformation.getCardStatus() == 2){
            if(authInfo instanceof ContactlessCardInfo){
                ContactlessCardInfo card =  (ContactlessCardInfo)authInfo;
                ICCGViewMode.setIccgViewModeInfo(card.getIDm(),card.getIdentificationNo(),card.getUserID(),card.getByteID(),card.getUserSegment(),card.getType());
            }
        }else{
            ICCGViewMode.setIccgViewModeInfo("","", "", "", "", "");
        }
    }
}
