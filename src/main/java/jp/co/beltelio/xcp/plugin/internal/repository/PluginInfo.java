/*
 * Holds one plug-in's manifest data (ID, version, provider class names), its archive file, whether
 * it is a system plug-in, and its activation state. The activation state is a class loader plus
 * the providers installed with it. setActive replaces both together, and isActive reports only
 * whether the loader is non-null. toString joins all of these into one line.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.io.File;
import java.net.URLClassLoader;
import java.security.Provider;

import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;

/**
 * プラグインエンジンが保持するプラグインの情報。記述子、アーカイブ、アクティブ化の状態を持つ。
 */
public class PluginInfo implements PluginDescriptor {

	/** プラグインID */
	private final String id;

	/** バージョン */
	private final String version;

	/** プラグインが提供するセキュリティプロバイダーのクラス名 */
	private final String[] providers;

	/** プラグインアーカイブ */
	private final File archive;

	/** システムプラグインか (リポジトリの外にある場所からロードされたもの) */
	private final boolean system;

	/** アクティブ化されている間のクラスローダー。停止中はnull */
	private URLClassLoader loader = null;

	/** アクティブ化で組み込んだセキュリティプロバイダー */
	private Provider[] installedProviders = new Provider[0];

	/**
	 * The provider array and the file are stored as given, so getProviders and getArchive return
	 * these same objects.
	 */
	PluginInfo(String id, String version, String[] providers, File archive, boolean system) {
		this.id = id;
		this.version = version;
		this.providers = providers;
		this.archive = archive;
		this.system = system;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	String[] getProviders() {
		return providers;
	}

	File getArchive() {
		return archive;
	}

	/**
	 * システムプラグインかを取得する。
	 * 
	 * @return システムプラグインの場合はtrue
	 */
	public boolean isSystem() {
		return system;
	}

	/**
	 * アクティブ化されているかを取得する。
	 * 
	 * @return アクティブ化されている場合はtrue
	 */
	public boolean isActive() {
		// Only the loader decides this, so a non-empty installedProviders array does not make the
		// plug-in active.
		return loader != null;
	}

	URLClassLoader getLoader() {
		return loader;
	}

	Provider[] getInstalledProviders() {
		return installedProviders;
	}

	/**
	 * Passing a null loader marks the plug-in inactive whatever array comes with it.
	 */
	void setActive(URLClassLoader loader, Provider[] installedProviders) {
		this.loader = loader;
		this.installedProviders = installedProviders;
	}

	public String toString() {
		// For example, ID "a", version "1.0", not a system plug-in, with no loader gives "a 1.0
		// inactive " followed by the archive path.
		return id + " " + version + (system ? " system" : "") + (isActive() ? " active" : " inactive")
				+ " " + archive;
	}
}
