/*
 * Immutable holder of a card's properties: all six values are fixed in the constructor and
 * returned unchanged by the getters.
 */
package jp.co.beltelio.xcp.smartcardservice.contactless;

import jp.co.beltelio.xcp.smartcardservice.ContactlessCardInfo;

/**
 * 対応カードの各プロパティを保持するUserIdAuthInfoの実装クラス
 */
public class CardPropertyAuthInfo implements ContactlessCardInfo {
	private final String idm;		//IDm
	private final String idNo;		//法人識別番号
	private final String userID;	//ユーザID(テキスト)
	private final String byteID;	//ユーザID(バイナリ)
	private final String segment;	//ユーザセグメント
	private final String type;		//カードタイプ

	/**
	 * No value is checked, so any property may be null and its getter then returns null.
	 */
	public CardPropertyAuthInfo(String idm, String idNo, String userID, String byteID, String segment, String type){
		this.idm = idm;
		this.idNo = idNo;
		this.userID = userID;
		this.byteID = byteID;
		this.segment = segment;
		this.type = type;
	}

	public String getIDm(){
		return this.idm;
	}

	public String getIdentificationNo(){
		return this.idNo;
	}

	public String getUserID(){
		return this.userID;
	}
	public String getByteID(){
		return this.byteID;
	}
	public String getUserSegment(){
		return this.segment;
	}
	public String getType(){
		return this.type;
	}
	/**
	 * The authentication name is the text user ID, the same value getUserID returns.
	 */
	public String getName(){
		return this.userID;
	}
	/**
	 * Puts each property on its own tab-indented line; a null property prints as "null".
	 */
	public String toString(){
		String result = "CardPropertyAuthInfo";
		result += "\n\ttype:"+type;
		result += "\n\tIDm:"+idm;
		result += "\n\tuserID(text):"+userID;
		result += "\n\tuserID(binary):"+byteID;
		result += "\n\tIdentifierNo:"+idNo;
		result += "\n\tUserSegment:"+segment;
		return result;
	}

}
