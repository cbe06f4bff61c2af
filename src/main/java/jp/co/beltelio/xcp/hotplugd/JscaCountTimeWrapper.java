/*
 * Offers the same card reader operations as JscaEntranceWrapper, but times each one. Every method
 * starts a named Timer, calls the matching JscaEntrance static method, stops the timer and returns
 * the result. The start line and the end line go to standard output, and the end line includes the
 * elapsed milliseconds. If the call throws, stop is skipped, so only the start line appears.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

public class JscaCountTimeWrapper implements JscaEntranceInterface {

	public String getCardID(CardReaderHandler handler) throws JscAPIException {
        Timer timer = new Timer("getCardID").start();
        String cardID = JscaEntrance.getCardID(handler);
        timer.stop();
        return cardID;
	}

	public CardReaderHandler connect(String readerName) throws JscAPIException {
        Timer timer = new Timer("connect").start();
		CardReaderHandler handler = JscaEntrance.connect(readerName);
        timer.stop();
		return handler;
	}

	public String[] listReaders() throws JscAPIException {
        Timer timer = new Timer("listReaders").start();
		String[] readerList = JscaEntrance.listReaders();
        timer.stop();
		return readerList;
	}

	public void disconnect(CardReaderHandler handler, int disposition) throws JscAPIException {
        Timer timer = new Timer("disconnect").start();
		JscaEntrance.disconnect(handler, disposition);
        timer.stop();
	}

	public int getStatus(CardReaderHandler handler) throws JscAPIException {
        Timer timer = new Timer("getStatus").start();
		int status = JscaEntrance.getStatus(handler);
        timer.stop();
		return status;
	}

    public CardTerminals getTerminals() throws CardException {
        Timer timer = new Timer("getTerminals").start();
		CardTerminals terminals = JscaEntrance.getTerminals();
        timer.stop();
		return terminals;
    }
    
    /**
     * Holds one measurement. start returns this, so creating and starting a timer fit in one
     * expression, and stop must follow start for getTime to mean elapsed time.
     */
    private static class Timer {
        private long start = 0;
        private long end = 0;
        private String name;
        
        public Timer(String name) {
            this.name = name;
        }
        
        public Timer start() {
            System.out.println("[JscaEntrance]"+name+":Start");
            start = System.currentTimeMillis();
            return this;
        }
        
        public void stop() {
            end = System.currentTimeMillis();
            System.out.println("[JscaEntrance]"+name+":End("+getTime()+"msec)");
        }
        
        /**
         * Uses wall clock time from currentTimeMillis, so a start at 1000 and an end at 1250 give
         * 250.
         */
        public long getTime() {
            return end-start;
        }
        
        /**
         * After reset, getTime gives 0 until the next start and stop.
         */
        public void reset() {
            start = 0;
            end = 0;
        }
    }
}
