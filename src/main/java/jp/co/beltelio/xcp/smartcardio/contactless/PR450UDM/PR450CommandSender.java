/*
 * Carries reader and card commands over the USB interface. It offers control transfers through the
 * device, a 10-byte interrupt read, and a bulk write followed by a bulk read whose response is
 * checked for status, length and BCC. The interface's endpoints 0, 1 and 2 are used as interrupt,
 * bulk-out and bulk-in. The public transfer methods are synchronized on the sender, so one
 * exchange finishes before the next starts and responses cannot interleave on the bulk-in
 * endpoint.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBDevice;
import jp.co.beltelio.xcp.jniusb.USBDeviceRequest;
import jp.co.beltelio.xcp.jniusb.USBEndpoint;
import jp.co.beltelio.xcp.jniusb.USBInterface;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.Utility;

public class PR450CommandSender {
    //USBコマンド、USBバルク転送読み書きの処理クラス

    //Readerに対するコマンド
    private static final int Command_Reader = 0;
    //Cardに対するコマンド
    private static final int Command_Card = 1;
    //予期せぬコマンド
    private static final int Command_Unknown = -1;

    protected final USBDevice device;

    protected final USBInterface usbif;

    private final USBEndpoint interruputEndpoint;

    private final USBEndpoint writeEndpoint;

    private final USBEndpoint readEndpoint;
    
    /**
     * Endpoint roles are fixed by index, so this relies on the interface listing its interrupt,
     * write and read endpoints in that order.
     */
    PR450CommandSender(USBDevice device, USBInterface usbif) {
        this.device = device;
        this.usbif = usbif;
        this.interruputEndpoint = usbif.getEndpoint(0);
        this.writeEndpoint = usbif.getEndpoint(1);
        this.readEndpoint = usbif.getEndpoint(2);
    }

    /**
     * Decodes an 8-byte setup packet: byte 0 is the request type, byte 1 the request, then value,
     * index and length each as two little-endian bytes. The & 255 stops sign extension, so 0x80
     * becomes 128, not -128; setup[6]=0x40 with setup[7]=0x01 gives a length of 64 + 256 = 320. A
     * null array or one shorter than 8 bytes is rejected before any transfer.
     */
    public synchronized byte[] controlMessage(byte[] setup) throws JNIUSBException {
        if (setup == null || setup.length < 8) {
            throw new JNIUSBException("Invalid parameter");
        }

        int requestType = setup[0] & 255;

        int request = setup[1] & 255;

        int value = (setup[2] & 255) + (setup[3] & 255) * 256;

        int index = (setup[4] & 255) + (setup[5] & 255) * 256;

        int readLength = (setup[6] & 255) + (setup[7] & 255) * 256;

        USBDeviceRequest dr = new USBDeviceRequest(requestType, request, value, index, readLength);

        byte[] result = this.device.controlMessage(dr);

        return result;
    }

    /**
     * Uses the same decoding but also sends data; the length passed on comes from setup bytes 6
     * and 7, not from data.length.
     */
    public synchronized void controlMessage(byte[] setup, byte[] data) throws JNIUSBException {
        if (setup == null || setup.length < 8) {
            throw new JNIUSBException("Invalid parameter");
        }

        int reqType = setup[0] & 255;

        int request = setup[1] & 255;

        int value = (setup[2] & 255) + (setup[3] & 255) * 256;

        int index = (setup[4] & 255) + (setup[5] & 255) * 256;

        int readLength = (setup[6] & 255) + (setup[7] & 255) * 256;

        USBDeviceRequest dr = new USBDeviceRequest(reqType, request, value, index, readLength, data);

        this.device.controlMessage(dr);
    }

    //USBインタラプト転送でデータ受信
    public synchronized byte[] interruputRead(int timeout) throws JNIUSBException {
        // The buffer caps the read at 10 bytes and the whole array is returned; any position the
        // read does not fill stays zero.
        byte[] byteCommand = new byte[10];

        this.interruputEndpoint.interruptRead(byteCommand, timeout);

        return byteCommand;
    }

    //Reader及びCardのコマンドを送信し、受信する
    protected synchronized byte[] bulkMessage(byte[] commandData, int timeout, int writeTimeout, int readTimeout) throws JNIUSBException,
            ContactlessReaderException, ContactlessCardException {
        byte[] result = null;

        // Classifying first means an unrecognized opcode fails before anything is written to the
        // device.
        int commandType = getCommandType(commandData);
        if (commandType == Command_Unknown) {
            throw new ContactlessReaderException("Invalid Command Type");
        }

        bulkWrite(commandData, writeTimeout);
        try {
            // Gives the device time to process before the first read; here timeout is a fixed
            // delay, not a transfer timeout.
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            throw new ContactlessReaderException(e);
        }

        // The first packet is always read as 64 bytes, with the status at index 0 and a big-endian
        // data length at indexes 1 and 2.
        byte[] temp = bulkRead(64, readTimeout);

        if (commandType == Command_Reader) {
            // Status is checked before the length is used, so an error status throws without
            // reading any further packets.
            checkReaderCommandResponse(temp);
        } else if (commandType == Command_Card) {
            checkCardCommandResponse(temp);
        }

        // The frame is a status byte, two length bytes, the data bytes and a trailing BCC, i.e.
        // length + 4 bytes. With length 10, only the first 14 bytes of the packet are kept. With
        // length 60 or more, the whole packet is kept and length - 60 bytes remain; for example,
        // length 130 gives 134 bytes in total with 70 still to read.
        int length = (temp[1] & 255) * 256 + (temp[2] & 255);
        int readSize = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if(length + 4 < 64 ) {
                baos.write(temp, 0, length + 4);
            }else {
                baos.write(temp);
            }
        } catch (IOException e) {
            throw new ContactlessReaderException(e);
        }
        readSize =  length - 60;

        try {
            // Waits before the continuation reads, and runs even when no continuation packet
            // follows.
            Thread.sleep(readTimeout);
        } catch (InterruptedException e) {
            throw new ContactlessReaderException(e);
        }

        // Reads full 64-byte packets first, then the remainder: with 70 left it reads 64 and then
        // 6, ending at readSize 0. For short frames readSize starts negative, so the loop is
        // skipped.
        while (readSize > 0) {
            int size = 0;
            if (((readSize) / 64) > 0) {
                size = 64;
            } else {
                size = (readSize) % 64 ;
            }
            temp = bulkRead(size, readTimeout);
            try {
                baos.write(temp);
                readSize -= size;                
            } catch (IOException e) {
                throw new ContactlessReaderException(e);
            }
        }

        result = baos.toByteArray();

        // XOR of the last byte with Utility.getBCC(result) is zero only when the two are equal;
        // any difference counts as a corrupt frame.
        if ((result[result.length - 1] ^ Utility.getBCC(result)) != 0) {
            //Bcc Check
            int cleanReadSize = readSize > 0 ? readSize : 64;
            int counter = 0;
            if (commandType == Command_Reader) {
                // Drains leftover data from the reader with 40 ms reads. Draining stops when a
                // read throws JNIUSBException, or after 11 successful reads (counter > 10).
                while(true) {
                    try {
                        ICCG2Logger.finer("Reader's buffer cleaning read start");
                        bulkRead(cleanReadSize, 40);
                        counter++;
                        ICCG2Logger.finer("Reader's buffer cleaning read end");
                    } catch (JNIUSBException e) {
                        ICCG2Logger.finer("Finish cleaning data on reader's buffer");
                        break;
                    }
                    if (counter > 10) {
                        ICCG2Logger.finer("Finish cleaning data on reader's buffer, over counting");
                        break;
                    }
                }
                // Thrown only after the drain has finished.
                throw new ContactlessReaderException("Invalid BCC");
            } else if (commandType == Command_Card) {
                ICCG2Logger.finer("Invlid BCC");
                // Same drain, but any other exception also ends it, so only the BCC error reaches
                // the caller.
                while(true) {
                    try {
                        ICCG2Logger.finer("Reader's buffer cleaning read start");
                        bulkRead(cleanReadSize, 40);
                        counter++;
                        ICCG2Logger.finer("Reader's buffer cleaning read end");
                    } catch (JNIUSBException e) {
                        ICCG2Logger.finer("Finish cleaning data on reader's buffer");
                        break;
                    } catch (Exception e) {
                        ICCG2Logger.finer(e);
                        break;
                    }
                    if (counter > 10) {
                        ICCG2Logger.finer("Finish cleaning data on reader's buffer, over counting");
                        break;
                    }
                }
                ContactlessCardException ex = new ContactlessCardException("Invalid BCC");
                // The card path flags its exception with setRecovery(true); the reader path throws
                // a plain ContactlessReaderException.
                ex.setRecovery(true);
                throw ex;
            }
        }
        
        return result;
    }
    
    //BulkTransfer
    private void bulkWrite(byte[] commandData, int writeTimeout) throws JNIUSBException {
        this.writeEndpoint.bulkWrite(commandData, writeTimeout);
    }

    private byte[] bulkRead(int readCount, int timeout) throws JNIUSBException {
        // The buffer length equals readCount, so the returned array always has the requested size.
        byte[] result = new byte[readCount];
        this.readEndpoint.bulkRead(result, timeout);
        return result;
    }

    /**
     * Only the first byte decides: 0x2A, 0x28, 0x23 and 0x2C are card commands and 0x08 is a
     * reader command. Null, empty or any other first byte gives Command_Unknown.
     */
    private int getCommandType(byte[] command) {
        int result = Command_Unknown;
        if (command != null && command.length > 0) {
            switch (command[0]) {
            case (byte) 0x2A:
            case (byte) 0x28:
            case (byte) 0x23:
            case (byte) 0x2C:
                result = Command_Card;
                break;

            case (byte) 0x08:
                result = Command_Reader;
                break;
            }
        }
        return result;
    }
    
    /**
     * 0x00 means success. The listed codes map to messages, and any other byte gives "Unknown
     * Error", just as an empty response does.
     */
    private void checkReaderCommandResponse(byte[] responseByte) throws ContactlessReaderException {

        if (responseByte == null || responseByte.length == 0) {
            throw new ContactlessReaderException("Unknown Error");
        } else if (responseByte[0] == (byte) 0x00) {
            // 正常応答
        } else {
            String ErrorText = null;
            switch (responseByte[0]) {
            case (byte) 0x80:
                ErrorText = "Receive Character Error";
                break;
            case (byte) 0x81:
                ErrorText = "CWT Error";
                break;
            case (byte) 0x82:
                ErrorText = "Buffer Over";
                break;
            case (byte) 0x83:
                ErrorText = "BCC Error";
                break;
            case (byte) 0x84:
                ErrorText = "BWT Error";
                break;
            case (byte) 0x87:
                ErrorText = "Non Support Command";
                break;
            default:
                ErrorText = "Unknown Error";
                break;
            }

            throw new ContactlessReaderException(ErrorText);
        }
    }

    /**
     * Card success is 0x20, and each card error code is its reader counterpart plus 0x20; for
     * example, 0x83 and 0xA3 both mean BCC Error.
     */
    private void checkCardCommandResponse(byte[] responseByte) throws ContactlessCardException {

        if (responseByte == null || responseByte.length == 0) {
            throw new ContactlessCardException("Unknown Error");
        } else if (responseByte[0] == (byte) 0x20) {
            // 正常応答
        } else {
            String ErrorText = null;
            switch (responseByte[0]) {
            case (byte) 0xA0:
                ErrorText = "Receive Character Error";
                break;
            case (byte) 0xA1:
                ErrorText = "CWT Error";
                break;
            case (byte) 0xA2:
                ErrorText = "Buffer Over";
                break;
            case (byte) 0xA3:
                ErrorText = "BCC Error";
                break;
            case (byte) 0xA4:
                ErrorText = "BWT Error";
                break;
            case (byte) 0xA7:
                ErrorText = "Non Support Command";
                break;
            default:
                ErrorText = "Unknown Error";
                break;
            }
            throw new ContactlessCardException(ErrorText);
        }
    }
}
