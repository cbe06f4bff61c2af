/*
 * Immutable pair of a card's user ID and card type, with the user ID serving as the authentication
 * name.
 */
package jp.co.beltelio.xcp.smartcardservice.contactless;

import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

/**
 * カードのUserIDとカードタイプを保持するUserIdAuthInfoの実装クラス
 */
public class ContactlessCardIdAuthInfo implements UserIdAuthInfo {
	private final String userID;
	private final String type;

	public ContactlessCardIdAuthInfo(String userID, String type){
		this.userID = userID;
		this.type = type;
	}

	public String getName(){
		return this.userID;
	}

	public String getType(){
		return this.type;
	}
	/**
	 * Puts type and user ID on tab-indented lines; a null value prints as "null".
	 */
	public String toString(){
		String result = "ContactlessCardIdAuthInfo";
		result += "\n\ttype:"+type;
		result += "\n\tuserID:"+userID;
		return result;
	}
}
