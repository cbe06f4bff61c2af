/*
 * Decides whether a FeliCa card fits a configured system code and list of read blocks, then builds
 * the card's identifier string and property record from those blocks. isMatched checks the system
 * code and asks the card for key versions of the service codes it still needs. Service codes
 * already found present are cached on the card under felicaCustomIdentifier, so later checks skip
 * them. createtCardIdentifier and getCardPropertyInfo work on the card in the inherited card field
 * and read each FelicaUserIDBlock, doing plain reads before authenticated ones. Results are joined
 * in readSettings order, skipping null entries and empty slots.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

public class FelicaCustom extends CardPreference {
    
    /**
     * Wildcard system code: when systemCode equals these two bytes, isMatched accepts any system
     * ID the card reports instead of needing an exact match.
     */
    private final byte[] ALL_SYSTEM = { (byte)0xFF,(byte)0xFF };
    
    /**
     * System Code
     */
    protected final byte[] systemCode;

    /**
     * One entry per piece of the identifier, in output order; every method here skips null
     * entries, and a null or empty array makes isMatched return false for a FeliCa card.
     */
    protected final FelicaUserIDBlock[] readSettings;
    
    /**
     * カード識別子用プロパティ名(確認済みサービスコード)
     */
    protected final static String felicaCustomIdentifier = "felicaCustomIdentifier";

    /**
     * コンストラクタ
     * @param priority カード優先順位
     */
    public FelicaCustom(final int priority, final byte[] systemCode, final FelicaUserIDBlock[] userBlocks) {
        super(CardType.cardType_Felica, priority);
        
        this.systemCode = systemCode;
        // Both arrays are stored by reference, which lets FxicFelica fill readSettings slots after
        // this constructor returns.
        this.readSettings = userBlocks;
    }
    
    /**
     * アクセス対象カードかを調べる。
     * @param card FeliCaカード
     * @return アクセス対象: true, 対象外: false
     */
    public boolean isMatched(final ContactlessCard card)
            throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException, JNIUSBException {
        if (card instanceof FelicaCard) {
            // With no read blocks there is nothing to confirm on the card, so such a preference
            // never matches.
            if (this.readSettings == null || this.readSettings.length == 0) {
                return false;
            }
            FelicaCard felicaCard = (FelicaCard) card;
            boolean result = true;
            // IDm entries are left out because they are not checked against the card's services.
            ArrayList<Integer> readServicecodes = new ArrayList<Integer>();
            for (int i = 0; i < this.readSettings.length; i++) {
                if (this.readSettings[i] != null
                        && !this.readSettings[i].useIDm) {
                    readServicecodes.add(new Integer(this.readSettings[i].serviceCode));
                }
            }
            // The cache key is a shared constant, so every FelicaCustom checking the same card
            // object sees the service codes confirmed by earlier calls.
            ArrayList<Integer> confrimServicecode = (ArrayList<Integer>) felicaCard.getIdentifier(FelicaCustom.felicaCustomIdentifier);
            if (confrimServicecode == null) {
                confrimServicecode = new ArrayList<Integer>();
            }
            
            int[] serviceCodes = null;
            if (readServicecodes.size() > 0) {
                // 確認済みのサービスコードは再確認しない
                for (int i = readServicecodes.size() - 1; i >= 0 && confrimServicecode.size() > 0; i--) {
                    if (confrimServicecode.indexOf(readServicecodes.get(i)) != -1) {
                        readServicecodes.remove(i);
                    }
                }
                // If every wanted code is already confirmed, or only IDm entries exist,
                // serviceCodes stays null and a system-code match alone is enough.
                if (readServicecodes.size() > 0) {
                	serviceCodes = new int[readServicecodes.size()];
                    for (int i = 0; i < serviceCodes.length; i++) {
                        serviceCodes[i] = readServicecodes.get(i);
                    }
                }
            }

            Set sysIDs = felicaCard.getSystemIDs();
            for (Iterator it = sysIDs.iterator(); it.hasNext();) {
                byte[] sysCode = (byte[]) it.next();
                // The first system ID that matches decides the result; later IDs are never
                // examined.
                if (Arrays.equals(this.systemCode, sysCode) || Arrays.equals(this.systemCode, ALL_SYSTEM)) {
                    if (serviceCodes == null) {
                    	return true;
                    }
                    int[] versions = null;
                    try {
                        // versions is read with the same index as serviceCodes, so the reply is
                        // taken as one entry per requested code in request order.
                        versions = felicaCard.getKeyVersion(serviceCodes);
                    } catch (ContactlessCardException e) {
                        ICCG2Logger.warning(e);
                        throw e;
                    } catch (JNIUSBException e) {
                        ICCG2Logger.severe(e);
                        throw e;
                    } catch (ContactlessReaderException e) {
                        ICCG2Logger.severe(e);
                        throw e;
                    } catch (ContactlessSecurityException e) {
                        ICCG2Logger.severe(e);
                        throw e;
                    }

                    if (versions != null) {
                        for (int i = 0; i < versions.length; i++) {
                            // 0xffff: サービスが存在しない
                            if (versions[i] == 0xffff) {
                                // A missing service fails the match, but the loop goes on so codes
                                // that do exist are still added to the cache.
                                result = false;
                                // Builds a diagnostic listing the configured service codes, the
                                // missing one and those already confirmed; it is logged only at
                                // finer level.
                                String value = "Matching fail FelicaCustom:" + "\n\tIDm:"
                                        + Utility.toHexString(felicaCard.getIDm()) + "\n\tNeed ServiceCode:";
                                for (int j = 0; j < this.readSettings.length; j++) {
                                    if (this.readSettings[j] != null
                                    && this.readSettings[j].serviceCode != -1) {
                                        value = value + Integer.toHexString(this.readSettings[j].serviceCode) + "h, ";
                                    }
                                }
                                value = value + "\n\tNo ServieCode:" + Integer.toHexString(serviceCodes[i]) + "h";
                                if (serviceCodes[i] == 0xfc0b) {
                                    value = value + "(SSFC)";
                                }
                                value = value + "\n\tConfirmed ServiceCode:";
                                for (int j = 0; j < confrimServicecode.size(); j++) {
                                	Object tmp = confrimServicecode.get(j);
                                	
                                	if (tmp != null) {
                                    	Integer confirm = (Integer) tmp;
                                    	value = value + Integer.toHexString(confirm.intValue()) + "h, ";
                                	}
                                }
                               ICCG2Logger.finer(value);
                            } else {
                                // Present services join the cache list so later calls do not query
                                // them again.
                                confrimServicecode.add(new Integer(serviceCodes[i]));
                            }
                        }
                    } else {
                        // A null key-version reply counts as no match, and the cache is not
                        // updated.
                        return false;
                    }
                    // Stores the updated list on the card so the next call sees the newly
                    // confirmed codes.
                    felicaCard.setIdentifier(FelicaCustom.felicaCustomIdentifier, confrimServicecode);
                    return result;
                }
            }
        }

        return false;
    }

    /**
     * 対象カードであればカード識別用文字列を生成する。
     * @return カード識別用文字列
     */
    public String createtCardIdentifier()
            throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException {
        // Needs this.card to be a FelicaCard and readSettings to be non-null; the cast and the
        // array length are used without checks.
        FelicaCard card = (FelicaCard) this.card;

        try {
            String identifier = "";
            // Pre-filled with nulls so set(i) can place each result at its configuration index
            // even though the two passes fill slots out of order.
            ArrayList<String> value = new ArrayList<String>(Arrays.asList(new String[this.readSettings.length]));

            // First pass handles IDm entries and plain reads; authenticated entries stay null
            // until the second pass.
            for (int i = 0; i < this.readSettings.length; i++) {
                if (this.readSettings[i] != null) {
                    if (this.readSettings[i].useIDm) {
                        value.set(i, this.createIDmString(card.getIDm()));
                    } else if (!this.readSettings[i].authentication) {
                        // A ContactlessCardException from ASCII conversion is not caught here, so
                        // a block that is not text makes the whole identifier fail.
                        value.set(i, this.createASCIIUserIDString(card.readBlockWithoutEncryption(
                                this.readSettings[i].serviceCode, this.readSettings[i].readStart,
                                this.readSettings[i].readEnd)));
                    }
                }
            }

            // Authenticated reads run after all plain reads, yet each result lands at its own
            // index, so the output follows readSettings order, not read order.
            for (int i = 0; i < this.readSettings.length; i++) {
                if (this.readSettings[i] != null && this.readSettings[i].authentication) {
                    value.set(i, this.createASCIIUserIDString(card.readBlock(this.readSettings[i].userServiceKey,
                            this.readSettings[i].groupServiceKey, this.readSettings[i].areaNo,
                            this.readSettings[i].serviceCode, this.readSettings[i].readStart,
                            this.readSettings[i].readEnd)));
                }
            }
            // Joins in configuration order; e.g. an IDm entry followed by a plain block gives the
            // IDm string, then the block's ASCII text.
            for (int i = 0; i < value.size(); i++) {
                if (value.get(i) != null) {
                    identifier = identifier + value.get(i);
                }
            }

            
            return identifier;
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
     * カードプロパティ情報を生成する。
     * @return カードプロパティ情報
     */
    public CardPropertyAuthInfo getCardPropertyInfo()
            throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException {
        // Gathers the IDm plus the joined ASCII and joined binary forms of all configured blocks.
        FelicaCard card = (FelicaCard) this.card;
        
        String binay = "";
        String ascii = "";
        // Set when any block's bytes fail ASCII conversion; the ASCII part is then left empty
        // while the binary part is still built.
        boolean AsciiException = false;
        
        try {
	        String idm = this.createIDmString(card.getIDm());
	        
            // value holds ASCII text and binarys holds binary text, both indexed like
            // readSettings.
            ArrayList<String> value = new ArrayList<String>(Arrays.asList(new String[this.readSettings.length]));
            ArrayList<String> binarys = new ArrayList<String>(Arrays.asList(new String[this.readSettings.length]));
            for (int i = 0; i < this.readSettings.length; i++) {
            	if (this.readSettings[i] != null) {
	                if (this.readSettings[i].useIDm) {
	                	byte[] tmpIDm = card.getIDm();
	                	value.set(i, this.createIDmString(tmpIDm));
	                	// For IDm entries the binary slot reuses the same IDm string as the ASCII
	                	// slot.
	                	binarys.set(i, this.createIDmString(tmpIDm));
	                } else {
	                	if (!this.readSettings[i].authentication) {
	                		byte[] data = card.readBlockWithoutEncryption(this.readSettings[i].serviceCode, this.readSettings[i].readStart, this.readSettings[i].readEnd);
							// An ASCII failure is logged and only loses the ASCII result; the
							// binary form of the same data is still kept.
							try {
								value.set(i, this.createASCIIUserIDString(data));
							} catch (ContactlessCardException e) {
			                	AsciiException = true;
								ICCG2Logger.warning(e);
							}
							binarys.set(i, this.createBinaryUserIDString(data));
	                	}
	                }
            	}
            }
            
            // Authenticated reads come after all plain reads, as in createtCardIdentifier.
            for (int i=0; i<this.readSettings.length; i++) {
            	if (this.readSettings[i] != null) {
		            if (this.readSettings[i].authentication) {
		                byte[] data = card.readBlock(this.readSettings[i].userServiceKey, this.readSettings[i].groupServiceKey,
		                        this.readSettings[i].areaNo, this.readSettings[i].serviceCode, this.readSettings[i].readStart,
		                        this.readSettings[i].readEnd);
		               try {
						value.set(i,this.createASCIIUserIDString(data));
					    } catch (ContactlessCardException e) {
			                AsciiException = true;
						   ICCG2Logger.warning(e);
					    }
		               binarys.add(i, createBinaryUserIDString(data));
		            }
            	}
            }
            
            // All or nothing: one failed conversion drops the ASCII text for every block.
            if (AsciiException == false) {
	            for (int i = 0; i < value.size(); i++) {
	            	if (value.get(i) != null) {
	            		ascii += value.get(i);
	            	}
	            }
            }
            
            for (int i = 0; i < binarys.size(); i++) {
            	if (binarys.get(i) != null) {
            		binay += binarys.get(i);
            	}
            }
	        // The identifier and user-segment arguments are empty here; FxicFelica passes real
	        // values in those positions.
	        return new CardPropertyAuthInfo(idm, "", ascii, binay, "", this.getType());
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
        // areaBlockStrig restarts from result for each entry and is copied back into result, so
        // each entry's text is appended exactly once.
        String result = "FelicaCustom:";
        result += "\n\tPriority:" + this.getPriority();
        result += "\n\tSystemCode:" + Utility.toHexString(this.systemCode);
        String areaBlockStrig = "";
        if (this.readSettings != null) {
            for (int i = 0; i < this.readSettings.length; i++) {
                if (this.readSettings[i] != null) {
                    areaBlockStrig = result + "\n\tUserIDBlock" + (i + 1) + ":";
                    if (this.readSettings[i].useIDm) {
                        result = areaBlockStrig + "\n\t\tType:IDm";
                    } else {
                    	areaBlockStrig += "\n\t\tType:Area";
                    	areaBlockStrig += "\n\t\tServiceCode:" + Integer.toHexString(this.readSettings[i].serviceCode) + "h";
                    	areaBlockStrig += "\n\t\tStart:" + this.readSettings[i].readStart;
                    	areaBlockStrig += "\n\t\tEnd:" + this.readSettings[i].readEnd;
                    	if (this.readSettings[i].authentication) {
                    		areaBlockStrig += "\n\t\tAreaCode:";
                			// Area codes are listed comma-separated in hex, e.g. {0x1, 0x20} gives
                			// "1h, 20h".
                			for (int k=0; k<this.readSettings[i].areaNo.length; k++) {
                				areaBlockStrig += Integer.toHexString(this.readSettings[i].areaNo[k]) + "h";
                				if (k != this.readSettings[i].areaNo.length - 1) {
                					areaBlockStrig += ", ";
                				}
                			}
                			areaBlockStrig += "\n\t\tUserServicekey:" + Utility.toHexString(this.readSettings[i].userServiceKey);
                			areaBlockStrig += "\n\t\tGroupServicekey:" + Utility.toHexString(this.readSettings[i].groupServiceKey);
                    	}
                    	result = areaBlockStrig;
                    }
                }
            }
        }

        return result;
    }

}
