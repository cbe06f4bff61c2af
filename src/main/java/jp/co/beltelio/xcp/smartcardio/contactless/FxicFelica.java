/*
 * Specialises FelicaCustom for cards with one fixed system code, reading a user ID block and
 * optionally checking an identifier number stored on the card. Matching uses the system code only
 * and excludes cards that isCECard accepts. When an identifier number was given,
 * createtCardIdentifier and getCardPropertyInfo first read the card's identifier block, refuse the
 * card on mismatch, then build their results. The identifier, user ID and user segment reads used
 * for these checks are cached on the card object under static key names, so repeated checks of one
 * card avoid repeat reads.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

/**
 * FxicFelica
 * <p>
 * FeliCaタイプカードプロパティクラス。<br>
 * カードプロパティ生成用メソッドを持つ。
 */
public class FxicFelica extends FelicaCustom {

    public static final String Param_UserID = "ユーザーID";
    public static final String Param_Identifier = "識別番号";
    public static final String Param_UserSemantics = "ユーザー区分";

	/**
	 * システムコード
	 */
	protected final static byte[] systemCode = new byte[] { (byte) 0x81, (byte) 0xD0 };

    /**
     * 識別番号
     */
    private final byte[] identifierNo;
    /**
     * カード識別子用プロパティ名(識別番号)
     */
    protected final static String fxicfelicaIdentifier = "fxicfelicaIdentifier";
    
    /**
     * The user ID range is also placed in readSettings[0], so the inherited builders read this
     * block and isCECard compares it.
     */
    protected final static int userID_ServiceCode = 0x100B;
    protected final static int userID_StartAddress = 0;
    protected final static int userID_EndAddress = 31;

    /**
     * Identifier block, compared against identifierNo; its bytes are cached under
     * fxicfelicaIdentifier.
     */
    protected final static int identifierNo_ServiceCode = 0x104B;
    protected final static int identifierNo_StartAddress = 18;
    protected final static int identifierNo_EndAddress = 25;

    protected final static int userSegment_ServiceCode = 0x110B;
    protected final static int userSegment_StartAddress = 24;
    protected final static int userSegment_EndAddress = 27;

    /**
     * カード識別子用プロパティ名(ユーザーID)
     */
    protected final static String fxicfelicaUserID = "fxicfelicaUserID";
    protected final static String fxicfelicaUserSegment = "fxicfelicaUserSegment";
    
    /**
     * Compared with Arrays.equals, so card data must match in length and in every byte for
     * isCECard to return true.
     */
    protected static final byte[] ce_userID = { 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    protected static final byte[] ce_userSegment = { 0x30, 0x30, 0x30, 0x30 };
    
    /**
     * コンストラクタ
     * @param priority カード優先順位
     * @param identifierNo 識別番号(8バイト以下、不足分は0で埋める)
     */
    public FxicFelica(final int priority, byte[] identifierNo) {
        // Only slot 0 of the three-slot array is filled, so the two null slots are skipped and the
        // inherited identifier is the user ID block alone.
        super(priority, systemCode, new FelicaUserIDBlock[3]);

		// Filled after super() because the array reference is shared with FelicaCustom.
		super.readSettings[0] = new FelicaUserIDBlock(FxicFelica.userID_ServiceCode, FxicFelica.userID_StartAddress, FxicFelica.userID_EndAddress);

        // Null, empty or over eight bytes is logged and stored as an empty array, not null, so the
        // identifier check still runs and compares against that empty array.
        if (identifierNo == null || identifierNo.length == 0 || identifierNo.length > 8) {
            ICCG2Logger.severe("FXIC(Felica) Identification number is invalid");
            this.identifierNo = new byte[0];
        } else {
            // Shorter input is zero-padded to exactly eight bytes, e.g. {0x12, 0x34} becomes 12 34
            // followed by six zero bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                out.write(identifierNo);
                if (identifierNo.length < 8) {
                    out.write(new byte[8 - identifierNo.length]);
                }
            } catch (IOException e) {
                ICCG2Logger.severe(e);
                this.identifierNo = new byte[0];
                return;
            }
            this.identifierNo = out.toByteArray();
        }
    }

    /**
     * コンストラクタ
     * @param priority カード優先順位
     */
    public FxicFelica(final int priority) {
    	super(priority, systemCode, new FelicaUserIDBlock[1]);
    	
		super.readSettings[0] = new FelicaUserIDBlock(FxicFelica.userID_ServiceCode, FxicFelica.userID_StartAddress, FxicFelica.userID_EndAddress);
        // With identifierNo null, both builders skip the identifier-number check.
        this.identifierNo = null;
    }
    
    /**
     * アクセス対象カードかを調べる。
     * システムコードで判断し、FXIC CEカードは除外する。
     * @param card FeliCaカード
     * @return アクセス対象: true, 対象外: false
     * @see FxicFelica#systemCode
     * @see FxicFelica#isCECard(FelicaCard)
     */
	public boolean isMatched(ContactlessCard card) throws ContactlessCardException, ContactlessReaderException,
			ContactlessSecurityException, JNIUSBException {
        if (card instanceof FelicaCard) {
            FelicaCard felicaCard = (FelicaCard) card;
            // Only the system code is checked; the readSettings and key-version checks of
            // FelicaCustom's isMatched play no part.
            Iterator it = felicaCard.getSystemIDs().iterator();
            while (it.hasNext()) {
                byte[] sysCode = (byte[]) it.next();
                if (Arrays.equals(super.systemCode, sysCode)) {
                	// The first matching system ID decides: CE cards are refused, all others
                	// accepted.
                	if (isCECard(felicaCard)) {
                		return false;
                	}
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * 対象カードであればカード識別用文字列を生成する。
     * 識別番号が異なる場合、そのカードは扱わない。
     * @return カード識別用文字列
     */
	public String createtCardIdentifier() throws JNIUSBException, ContactlessReaderException,
			ContactlessSecurityException, ContactlessCardException {
        FelicaCard card = (FelicaCard) this.card;

		try {
	        if (this.identifierNo != null) {
	            // Reads the identifier block once per card object and caches it, so later calls
	            // reuse the bytes.
	            byte[] data =  (byte[]) card.getIdentifier(FxicFelica.fxicfelicaIdentifier);
	            if (data == null) {
						data = card.readBlockWithoutEncryption(FxicFelica.identifierNo_ServiceCode,
								FxicFelica.identifierNo_StartAddress, FxicFelica.identifierNo_EndAddress);
	                card.setIdentifier(FxicFelica.fxicfelicaIdentifier, data);
	            }
	
	            // A mismatch throws rather than returning, so the card is rejected with an error
	            // instead of an empty identifier.
	            if (!Arrays.equals(this.identifierNo, data)) {
	            	throw new ContactlessCardException("Identification number does not match");
	            }
	        }
	        
            // After the check, the identifier is the inherited build from readSettings, which here
            // is the user ID block.
            return super.createtCardIdentifier();
        } catch (ContactlessCardException e) {
        	throw e;
		} catch (JNIUSBException e) {
			throw e;
		} catch (ContactlessReaderException e) {
			throw e;
		} catch (ContactlessSecurityException e) {
			throw e;
		}
    }
	
    /**
     * カードプロパティ情報を生成する。<br>
     * 以下の情報を生成する。<br>
     *  IDm(認証無しで常に取得可能な16桁のIDm)、<br>
     *  識別番号(カードに書き込まれている番号)、<br>
     *  ユーザーID、<br>
     *  ユーザー区分<br>
     *  <br>
     * @return カードプロパティ情報
     * @see FxicFelica#createBinaryUserIDString(byte[])
     * @see FxicFelica#createIDmString(byte[])
     * @see FxicFelica#createASCIIUserIDString(byte[])
     */
	public CardPropertyAuthInfo getCardPropertyInfo() throws ContactlessCardException, JNIUSBException,
			ContactlessReaderException, ContactlessSecurityException {

      FelicaCard card = (FelicaCard) this.card;
      try {
	        if (this.identifierNo != null) {
	            byte[] data = (byte[]) card.getIdentifier(FxicFelica.fxicfelicaIdentifier);
	            if (data == null) {
	            	try {
						data = card.readBlockWithoutEncryption(FxicFelica.identifierNo_ServiceCode,
							    FxicFelica.identifierNo_StartAddress, FxicFelica.identifierNo_EndAddress);
	            		card.setIdentifier(FxicFelica.fxicfelicaIdentifier, data);
					} catch (ContactlessCardException e) {
						throw e;
					} catch (JNIUSBException e) {
						// Only here is a JNIUSBException wrapped into ContactlessReaderException;
						// elsewhere it passes through unchanged.
						throw new ContactlessReaderException(e);
					} catch (ContactlessReaderException e) {
						throw e;
					} catch (ContactlessSecurityException e) {
						throw e;
					}
	            }
	
	            if (!Arrays.equals(this.identifierNo, data)) {
	            	throw new ContactlessCardException("Identification number does not match");	
	            }
	        }
	        
			String idm = this.createIDmString(card.getIDm());
			// Reads the user ID block directly rather than through the inherited loop, producing
			// both ASCII and binary forms.
			FelicaUserIDBlock readsetting = super.readSettings[0];
			byte[] userData = card.readBlockWithoutEncryption(readsetting.serviceCode, readsetting.readStart,
					readsetting.readEnd);
			// ASCII conversion failure here is not caught, so a non-text user ID fails the whole
			// call.
			String ascii = this.createASCIIUserIDString(userData);
			String binarys = this.createBinaryUserIDString(userData);
	
			FelicaUserIDBlock readsetting2 = new FelicaUserIDBlock(FxicFelica.identifierNo_ServiceCode,
					FxicFelica.identifierNo_StartAddress, FxicFelica.identifierNo_EndAddress);
			// The identifier block is read again even when it was cached above.
			byte fxicIDNo[] = card.readBlockWithoutEncryption(readsetting2.serviceCode, readsetting2.readStart,
					readsetting2.readEnd);
			String identifier = "";
			try {
				identifier = this.createASCIIUserIDString(fxicIDNo);//16進数の場合もあるのでASCIIとして例外の場合は残りのデータを生成
			} catch (ContactlessCardException e) {
				ICCG2Logger.warning(e);
			}
	
			FelicaUserIDBlock readsetting3 = new FelicaUserIDBlock(FxicFelica.userSegment_ServiceCode,
					FxicFelica.userSegment_StartAddress, FxicFelica.userSegment_EndAddress);
			// Unlike the identifier, a user segment that fails ASCII conversion throws out of the
			// method.
			byte fxicUserSegment[] = card.readBlockWithoutEncryption(readsetting3.serviceCode, readsetting3.readStart,
					readsetting3.readEnd);
			String userSegment = this.createASCIIUserIDString(fxicUserSegment);//ASCIIデータなのでASCIIとして生成
	
			return new CardPropertyAuthInfo(idm, identifier, ascii, binarys, userSegment, this.getType());
		} catch (JNIUSBException e) {
			throw e;
		} catch (ContactlessReaderException e) {
			throw e;
		} catch (ContactlessSecurityException e) {
			throw e;
		} catch (ContactlessCardException e) {
			throw e;
		}
    }

    /**
     * 文字列出力
     * @return 文字列
     */
    public String toString() {
        // Shows only the priority and, when set, the identifier number; the inherited read
        // settings are not listed.
        String result = "Fxic(Felica):";
        result += "\n\tPriority:" + this.getPriority();
        if (this.identifierNo != null) {
            result += "\n\tIdentifierNo:" + Utility.toHexString(this.identifierNo);
        }

        return result;
    }

	/**
	 * FxicCEカードを判定する。
	 * @param card FeliciaCard
	 * @return true:FXIC CE
	 * @see FxicFelica#ce_userID
	 * @see FxicFelica#ce_userSegment
	 * @see FxicFelica#userID_ServiceCode
	 * @see FxicFelica#userID_StartAddress
	 * @see FxicFelica#userID_EndAddress
	 */
	protected boolean isCECard(FelicaCard card) throws ContactlessCardException, ContactlessReaderException,
			ContactlessSecurityException, JNIUSBException {

		// Both values are taken from the card's cache first; on a miss the block is read and
		// stored for later calls.
		byte[] userID = (byte[]) card.getIdentifier(FxicFelica.fxicfelicaUserID);
		byte[] UserSegment = (byte[]) card.getIdentifier(FxicFelica.fxicfelicaUserSegment);

		if (userID == null) {
			try {
				userID = card.readBlockWithoutEncryption(FxicFelica.userID_ServiceCode, FxicFelica.userID_StartAddress,
						FxicFelica.userID_EndAddress);
				card.setIdentifier(FxicFelica.fxicfelicaUserID, userID);
			} catch (ContactlessCardException e) {
				throw e;
			} catch (JNIUSBException e) {
				throw e;
			} catch (ContactlessReaderException e) {
				throw e;
			} catch (ContactlessSecurityException e) {
				throw e;
			}
		}
		// The user ID is checked first, so the user segment block is read only for cards whose
		// user ID already matches.
		if (!Arrays.equals(FxicFelica.ce_userID, userID)) {
			return false;
		}

		if (UserSegment == null) {
			try {
				UserSegment = card.readBlockWithoutEncryption(FxicFelica.userSegment_ServiceCode,
						FxicFelica.userSegment_StartAddress, FxicFelica.userSegment_EndAddress);
				card.setIdentifier(FxicFelica.fxicfelicaUserSegment, UserSegment);
			} catch (ContactlessCardException e) {
				throw e;
			} catch (JNIUSBException e) {
				throw e;
			} catch (ContactlessReaderException e) {
				throw e;
			} catch (ContactlessSecurityException e) {
				throw e;
			}
		}
		// Both must match for a CE card; e.g. a matching user ID with any other segment returns
		// false.
		if (!Arrays.equals(FxicFelica.ce_userSegment, UserSegment)) {
			return false;
		}
		return true;
	}
}
