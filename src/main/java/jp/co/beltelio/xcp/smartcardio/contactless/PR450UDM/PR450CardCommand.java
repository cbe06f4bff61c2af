/*
 * Base for card-specific command classes. It holds the wait times, read retry count and bulk
 * timeouts that a card command uses, and passes bulk exchanges and carrier resets to the shared
 * PR450ReaderCommand. Defaults come from the abstract getters, which the field initializers call
 * during the superclass part of construction, before any subclass field initializer or constructor
 * body runs. A subclass getter therefore must not depend on its own instance fields. The
 * constructor then replaces defaults with values from the params map.
 */
package jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM;

import java.util.Map;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessReaderException;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessSecurityException;

public abstract class PR450CardCommand {
    //Card固有のCommand処理を行うクラス群の親クラス

    //コマンド受け渡しのインターフェースのみpackage内開放
    private final PR450ReaderCommand localPr450RaderCommand;

    //ポーリング前の待ち時間[ms]
    protected int pollingWaitTime = getDefaultPollingWaitTime();
    //コマンド送信後の応答待ち時間[ms]
    protected int readWaitTime = getDefaultReadWaitTime();
    //認証時の待ち時間[ms]
    protected int authenticationWaitTime = getDefaultAuthenticationWaitTime();
    //一般コマンドの間の待ち時間[ms]
    protected int commandWaitTime = getDefaultCommandWaitTime();
    //返り値読み込みリトライ回数
    protected int readCount = getDefaultReadCount();
    //Bulk転送に対するreadTimeoutを定義[ms]
    private int bulkReadTimeout = 40;
    //Bulk転送に対するwriteTimeoutを定義[ms]
    private int bulkWriteTimeout = 40;
    
    
    /**
     * Each of the five keys is read with toString() and Integer.valueOf, so either a numeric
     * String or an Integer works, and a non-numeric value throws NumberFormatException. Only
     * positive values replace the default: "0" or "-5" keeps it, while "50" sets 50. A null map
     * keeps all defaults, and the two bulk timeouts are never read from params.
     */
    PR450CardCommand(PR450ReaderCommand pr450ReaderCommand, Map params) {
        this.localPr450RaderCommand = pr450ReaderCommand;
        if (params != null) {
            Object o = params.get("pollingWaitTime");
            if (o != null) {
                int iValue = Integer.valueOf(o.toString());
                if (iValue > 0) {
                    pollingWaitTime = iValue;
                }
            }
            o = params.get("readWaitTime");
            if (o != null) {
                int iValue = Integer.valueOf(o.toString());
                if (iValue > 0) {
                    readWaitTime = iValue;
                }
            }
            o = params.get("authenticationWaitTime");
            if (o != null) {
                int iValue = Integer.valueOf(o.toString());
                if (iValue > 0) {
                    authenticationWaitTime = iValue;
                }
            }
            o = params.get("commandWaitTime");
            if (o != null) {
                int iValue = Integer.valueOf(o.toString());
                if (iValue > 0) {
                    commandWaitTime = iValue;
                }
            }
            o = params.get("readCount");
            if (o != null) {
                int iValue = Integer.valueOf(o.toString());
                if (iValue > 0) {
                    readCount = iValue;
                }
            }
        }
    }

    /**
     * Unlike the constructor, these setters store any value, including zero or a negative number.
     */
    public void setCommandWaitTime(int time) {
        commandWaitTime = time;
    }
    
    public void setPollingWaitTime(int time) {
        pollingWaitTime = time;
    }
    
    public void setBulkReadTimeout(int timeout) {
        bulkReadTimeout = timeout;
    }

    public void setBulkWriteTimeout(int timeout) {
        bulkWriteTimeout = timeout;
    }
    
    /**
     * Sends the caller's wait time together with this object's own bulk write and read timeouts,
     * which are 40 ms each unless set. This lets each card type keep its own timeouts over one
     * shared reader command.
     */
    public byte[] bulkCommand(byte[] commandByte, int Commandwaittime)
            throws JNIUSBException, ContactlessCardException,
            ContactlessReaderException, ContactlessSecurityException {
        return localPr450RaderCommand.bulkCommand(commandByte, Commandwaittime, bulkWriteTimeout, bulkReadTimeout);
    }

    /**
     * Synchronized on this card command, not on the reader command, so it serializes only the
     * calls made through this object.
     */
    public synchronized void carrierReset() throws JNIUSBException,
            ContactlessCardException, ContactlessReaderException,
            ContactlessSecurityException {
        localPr450RaderCommand.carrierReset();
    }

    /**
     * Does nothing here; a subclass that keeps cached state can override it.
     */
    public void clearCache() {
    }
    
    /**
     * Builds one tab-indented name:value line per setting, joined by newlines with none at the
     * end; the class name is not included.
     */
    public String toString() {
        String result = "";
        result += "\tpollingWaitTime:" + pollingWaitTime;
        result += "\n\treadWaitTime:" + readWaitTime;
        result += "\n\tauthenticationWaitTime:" + authenticationWaitTime;
        result += "\n\tcommandWaitTime:" + commandWaitTime;
        result += "\n\treadCount:" + readCount;
        result += "\n\tbulkReadTimeout:" + bulkReadTimeout;
        result += "\n\tbulkWriteTimeout:" + bulkWriteTimeout;
        return result;
    }

    //各CardCommand毎にDefaltのPollingWaitTimeを設定
    protected abstract int getDefaultPollingWaitTime();

    //各CardCommand毎にDefaltのReadWaitTimeを設定
    protected abstract int getDefaultReadWaitTime();

    //各CardCommand毎にDefaltのAuthenticationWaitTimeを設定
    protected abstract int getDefaultAuthenticationWaitTime();

    //各CardCommand毎にDefaltのCommandWaitTimeを設定
    protected abstract int getDefaultCommandWaitTime();

    //各CardCommand毎にDefaltのReadCountを設定
    protected abstract int getDefaultReadCount();
}
