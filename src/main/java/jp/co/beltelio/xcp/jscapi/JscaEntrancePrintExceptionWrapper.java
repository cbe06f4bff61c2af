/*
 * Each static method here forwards to the JscaEntrance method of the same name and returns its
 * result unchanged. When that call throws, the wrapper records an error code in one static field
 * shared by every caller, prints the stack trace, and rethrows the same Throwable. The caller
 * therefore still gets the original exception, and can also read a numeric code afterwards.
 */
package jp.co.beltelio.xcp.jscapi;

import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;

public class JscaEntrancePrintExceptionWrapper {

	/**
	 * Zero means no failure has been recorded since class load or since the last reset. Each
	 * failing wrapper call overwrites the previous value, so only the most recent failure is kept.
	 */
	private static int lastErrorCode = 0;

	/**
	 * Call this before a sequence of calls, because a successful call leaves the field untouched.
	 */
	public static void resetLastErrorCode() {
		lastErrorCode = 0;
	}

	/**
	 * Returns the code of the latest failure, not of the latest call. After a success that follows
	 * a failure, it still reports the old failure until it is reset.
	 */
	public static int getLastErrorCode() {
		return lastErrorCode;
	}

	/**
	 * A JscAPIException contributes its own return code. Any other Throwable, such as a
	 * NullPointerException from the callee, is recorded as -15. The code is stored before the
	 * trace is printed.
	 */
	private static void setLastErrorCode(Throwable t) {
		if (t instanceof JscAPIException) {
			lastErrorCode = ((JscAPIException)t).getReturnCode();

		} else {
			lastErrorCode = -15;
		}

		t.printStackTrace();
	}

	public static void testSetTerminals(CardTerminals terminals)
			throws Throwable {
		try {
			JscaEntrance.testSetTerminals(terminals);

		} catch (Throwable t) {
			setLastErrorCode(t);
			// Rethrowing the caught Throwable itself keeps its type and stack trace intact for the
			// caller. The recorded code stays set after the throw.
			throw t;
		}
	}

	public static CardTerminals getTerminals() throws Throwable {
		try {
			return JscaEntrance.getTerminals();

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static void testInitialize(boolean enableMock) throws Throwable {
		try {
			JscaEntrance.testInitialize(enableMock);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static void finish() throws Throwable {
		try {
			JscaEntrance.finish();

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static void installCardModule(String fullPathName)
			throws Throwable {
		try {
			JscaEntrance.installCardModule(fullPathName);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static void uninstallCardModule(java.lang.String moduleName,
			java.lang.String versionString, double version) throws Throwable {
		try {
			JscaEntrance.uninstallCardModule(moduleName, versionString, version);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo[]
			listCardModule() throws Throwable {
		try {
			return JscaEntrance.listCardModule();

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static java.lang.String[] listReaders() throws Throwable {
		try {
			return JscaEntrance.listReaders();

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static CardReaderHandler connect(String readerName)
			throws Throwable {
		try {
			return JscaEntrance.connect(readerName);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static void disconnect(CardReaderHandler reader, int disposition) throws Throwable {
		try {
			JscaEntrance.disconnect(reader, disposition);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static java.lang.String getCardName(CardReaderHandler reader)
			throws Throwable {
		try {
			return JscaEntrance.getCardName(reader);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static int getStatus(CardReaderHandler reader) throws Throwable {
		try {
			return JscaEntrance.getStatus(reader);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static byte[] readObject(CardReaderHandler reader, java.lang.String objName)
			throws Throwable {
		try {
			return JscaEntrance.readObject(reader, objName);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static ObjectHandle[] listObjects(CardReaderHandler reader)
			throws Throwable {
		try {
			return JscaEntrance.listObjects(reader);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static void verifyPIN(
			CardReaderHandler reader, int pinId, byte[] pin) throws Throwable {
		try {
			JscaEntrance.verifyPIN(reader, pinId, pin);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static byte[] crypt(CardReaderHandler reader,
			java.lang.String objName, int padding, byte[] data) throws Throwable {
		try {
			return JscaEntrance.crypt(reader, objName, padding, data);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static byte[] decrypt(CardReaderHandler reader,
			java.lang.String objName, int padding, byte[] data) throws Throwable {
		try {
			return JscaEntrance.decrypt(reader, objName, padding, data);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}

	public static java.lang.String getCardID(CardReaderHandler reader)
			throws Throwable {
		try {
			return JscaEntrance.getCardID(reader);

		} catch (Throwable t) {
			setLastErrorCode(t);
			throw t;
		}
	}
}
