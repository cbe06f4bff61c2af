/*
 * Role principal whose name is always the fixed string "AA".
 */
package jp.co.beltelio.xcp.security.principal;

/**
 * 課金管理者ロールを表すクラスです。
 */

public class AccountingAdmin implements Role {
	private static final String name = "AA";
	/**
	 * ロール名を返します。 
	 */
	public String getName() {
		return name;
	}
}
