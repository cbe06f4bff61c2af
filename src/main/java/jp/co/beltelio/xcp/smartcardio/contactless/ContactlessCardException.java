package jp.co.beltelio.xcp.smartcardio.contactless;

import jp.co.beltelio.xcp.smartcardio.CardException;

/**
 * 
 * CardExceptionのラッパー
 * 	リカバリ処理の要／不要のフラグを持つ
 *
 */
public class ContactlessCardException extends CardException {
	private static final long serialVersionUID = -7742420066793900275L;

	/**
	 * Defaults to false until setRecovery is called.
	 */
	private boolean recovery;

	public ContactlessCardException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public ContactlessCardException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ContactlessCardException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * リカバリ処理の要／不要のフラグをセットする
	 * 
	 * @param recovery
	 *            リカバリ処理は不要のときに false
	 */
	public void setRecovery(boolean recovery) {
		this.recovery = recovery;
	}

	/**
	 * リカバリ処理の要／不要を判断する
	 * 
	 * @return 指定がない場合は false
	 */
	public boolean isRecovery() {
		return recovery;
	}

}
