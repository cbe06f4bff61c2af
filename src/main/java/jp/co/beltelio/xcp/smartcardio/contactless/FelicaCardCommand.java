/*
 * Declares the FeliCa operations that a reader command object supplies to FelicaCard, which casts
 * its command to this type. For encrypted reads, Authentication must run for the same IDm, areas
 * and services before read. RequestResponse serves as a presence check when data comes from the
 * card's buffer.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

/**
 * [interface 説明] 処理概要<br>FelicaCardCommandは、Felica通信に関するコマンドを纏めたものです　Commandインポートが出来ます<br>
 */

public interface FelicaCardCommand extends ContactlessCardCommand {

    public void Authentication(byte[] cardkey, byte[] ref, byte[] idm , int[] area, int[] service) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException;
    public byte[] read(byte[] idm, int blockNumberList[]) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException;    
    public byte[] readWithoutEncryption(byte[] idm, int[] areaCodeList, int[] block) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException;

    /**
     * FelicaCard's getKeyVersion returns this result directly.
     */
    public int[] RequestService(byte[] idm, int[] areaCodeList) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException;
    public int RequestResponse(byte[] idm) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException; 
}
