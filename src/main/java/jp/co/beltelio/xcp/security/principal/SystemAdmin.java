/*
 * Role principal whose name is always the fixed string "SA".
 */
package jp.co.beltelio.xcp.security.principal;

/**
 * システム管理者を示します。
 */
public class SystemAdmin implements Role {
	private static final String name = "SA";
	/**
	 * ロール名を返します。 
	 */
	public String getName() {
		return name;
	}
}
