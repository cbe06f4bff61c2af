package jp.co.beltelio.xcp.plugin.repository;

import java.security.BasicPermission;

/**
 * A permission that a plug-in's code needs for an act of the platform, by name (e.g.
 * "notifyCeCard": a card service may announce a CE-capable card). It is granted by the policy.
 */
public final class PluginPermission extends BasicPermission {
	private static final long serialVersionUID = -5630488512373867125L;

	/**
	 * BasicPermission throws on a null or empty name and treats a trailing "*" as a wildcard.
	 */
	public PluginPermission(String name) {
		super(name);
	}
}
