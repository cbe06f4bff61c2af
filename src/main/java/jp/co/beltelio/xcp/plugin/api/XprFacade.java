/*
 * Static entry point that holds the one plugin engine shared by every call and passes plugin
 * install, update, activation, deactivation, uninstall and lookup requests to it. launch must run
 * first. Until it has created the engine, the plugin operations throw XprFacadeException with code
 * -2, except listPlugin, which returns an empty array. Engine failures are rethrown with the
 * engine's own status code, and launch does nothing once an engine exists. The security providers
 * present when the class loads are kept so that restart can put them back before it relaunches.
 */
package jp.co.beltelio.xcp.plugin.api;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.beltelio.xcp.hotplugd.Hotplug;
import jp.co.beltelio.xcp.hotplugd.JscNotifier;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImpl;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginInfo;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginEngine;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;

/**
 * XPR 実行時に使用する統合API。XPR インスタンスに対してプラグインの管理操作などを行う場合は <b>原則として</b>
 * このクラス ({@link XprFacade}) を用いて行う。
 * 
 */
public final class XprFacade {

	/** プラグインエンジン */
	private static PluginEngine engine = null;

	/** デフォルトでセットされているSecurity Provider */
	private static final Provider[] defaultProvider;
	static {
		// Taken once, when the class initializes. restoreProviders reinstalls exactly these, which
		// drops any provider added since then.
		defaultProvider = Security.getProviders();
	}

	/** initialize済みか */
	private static boolean launchExecuted = false;

	/**
	 * エンジンを破棄し、XPR を再度起動する。
	 * 
	 * @throws XprFacadeException
	 *             XPR の起動に失敗した場合
	 */
	public static void softReset() throws XprFacadeException {
		// Dropping the reference is what makes launch build a fresh engine. Unlike restart, this
		// neither calls clear on the old engine nor resets the security providers.
		engine = null;
		launchExecuted = false;
		launch();
	}

	/**
	 * Java HotPlug サービス起動
	 */
	private static void startHotPlug(long usbBase) {
		Hotplug hotplug = new Hotplug(usbBase);
		hotplug.addEventListener(new JscNotifier());
		Thread th = new Thread(hotplug, "TXcpCard");
		th.setDaemon(true);
		th.start();
	}

	/**
	 * XPR の起動処理を実行する。
	 * 
	 * @throws XprFacadeException
	 *             XPR の起動に失敗した場合
	 */
	public static void launch() throws XprFacadeException {
		// XPR初期化
		if (engine == null) {
			// The finally block runs whether or not construction succeeds, so launchExecuted is
			// set and INITIALIZED is fired in both cases. On failure the caller also gets code -2
			// with the engine's exception as the cause.
			try {
				// create
				engine = new PluginEngineImpl();

			} catch (PluginEngineException pe) {
				// エラー
				throw new XprFacadeException(-2, pe);
			} finally {
				launchExecuted = true;

				// XPR初期化完了
				new XprEventJniNotifier().fireEvent(XprEvent.INITIALIZED);
			}

		}
	}

	/**
	 * XPRが初期化済みかを取得する.
	 * 
	 * @return 初期化済みの場合はTrue
	 */
	public static boolean isInitialized() {
		// Reports whether launch has run, not whether an engine exists. It stays true after a
		// launch that failed, and only softReset sets it back to false, just before it relaunches.
		return launchExecuted;
	}

	/**
	 * プラグインを更新する.
	 * 
	 * @param pluginId
	 *            更新するプラグインの名称
	 * @param pluginFile
	 *            プラグインのファイルパス
	 * @throws XprFacadeException
	 *             更新に失敗した場合
	 */
	public static void updatePlugin(String pluginId, String pluginFile)
			throws XprFacadeException {
		// Delegates with override set to false, so the engine is not asked to force the install.
		updatePlugin(pluginId, pluginFile, false);
	}

	/**
	 * プラグインを更新する.
	 * 
	 * @param pluginId
	 *            更新するプラグインの名称
	 * @param pluginFile
	 *            プラグインのファイルパス
	 * @param override
	 *            forceinstallするか否かを設定するフラグ
	 * @throws XprFacadeException
	 *             更新に失敗した場合
	 */
	public static void updatePlugin(String pluginId, String pluginFile,
			boolean override) throws XprFacadeException {
		if (engine == null) {
			throw new XprFacadeException(-2, null);
		}

		// The id must already be registered. update reports -1 when the plugin is absent, whereas
		// activate, deactivate and uninstall report -3 for the same case.
		PluginDescriptor pd = engine.getPlugin(pluginId);
		if (pd == null) {
			// 対象が存在しない
			throw new XprFacadeException(-1, null);
		}
		try {
			engine.updatePlugin(pd, pluginFile, override);
		} catch (PluginEngineException pe) {
			// Engine failures keep the engine's status code, with the original exception attached
			// as the cause.
			throw new XprFacadeException(pe.getStatusCode(), pe);
		}
	}

	/**
	 * プラグインをインストールする。
	 * 
	 * @param pluginFile
	 *            インストールするプラグイン
	 * @return インストールしたプラグイン
	 * @throws XprFacadeException
	 *             インストールに失敗した場合
	 */
	public static PluginDescriptor installPlugin(String pluginFile)
			throws XprFacadeException {
		return installPlugin(pluginFile, false);
	}

	/**
	 * プラグインをインストールする。
	 * 
	 * @param pluginFile
	 *            インストールするプラグイン
	 * @param override
	 *            forceinstallするか否かを設定するフラグ
	 * @return インストールしたプラグイン
	 * @throws XprFacadeException
	 *             インストールに失敗した場合
	 */
	public static PluginDescriptor installPlugin(String pluginFile,
			boolean override) throws XprFacadeException {
		if (engine == null) {
			throw new XprFacadeException(-2, null);
		}
		try {
			// Unlike the id-based calls, install needs no existing descriptor; it returns whatever
			// descriptor the engine gives back.
			return engine.installPlugin(pluginFile, override);
		} catch (PluginEngineException pe) {
			throw new XprFacadeException(pe.getStatusCode(), pe);
		}
	}

	/**
	 * アクティブ化する。
	 * 
	 * @param id
	 *            プラグインID
	 * @throws XprFacadeException
	 *             アクティブ化に失敗した場合
	 */
	public static void activatePlugin(String id) throws XprFacadeException {
		if (engine == null) {
			throw new XprFacadeException(-2, null);
		}

		PluginDescriptor pd = engine.getPlugin(id);
		if (pd == null) {
			throw new XprFacadeException(-3, null);
		}

		try {
			engine.activatePlugin(pd);
		} catch (PluginEngineException pe) {
			throw new XprFacadeException(pe.getStatusCode(), pe);
		}
	}

	/**
	 * 停止する。
	 * 
	 * @param id
	 *            プラグインID
	 * @throws XprFacadeException
	 *             停止に失敗した場合
	 */
	public static void deactivatePlugin(String id) throws XprFacadeException {
		if (engine == null) {
			throw new XprFacadeException(-2, null);
		}
		PluginDescriptor pd = engine.getPlugin(id);
		if (pd == null) {
			throw new XprFacadeException(-3, null);
		}
		try {
			engine.deactivatePlugin(pd);
		} catch (PluginEngineException pe) {
			throw new XprFacadeException(pe.getStatusCode(), pe);
		}
	}

	/**
	 * プラグインをアンインストールする。
	 * 
	 * @param id
	 *            プラグインID
	 * @throws XprFacadeException
	 *             アンインストールに失敗した場合
	 */
	public static void uninstallPlugin(String id) throws XprFacadeException {
		if (engine == null) {
			throw new XprFacadeException(-2, null);
		}
		PluginDescriptor pd = engine.getPlugin(id);
		if (pd == null) {
			throw new XprFacadeException(-3, null);
		}
		try {
			engine.uninstallPlugin(pd);
		} catch (PluginEngineException pe) {
			throw new XprFacadeException(pe.getStatusCode(), pe);
		}
	}

	/**
	 * プラグインアーカイブパスを取得する。
	 * 
	 * @param id
	 *            プラグインID
	 * @return プラグインアーカイブパス
	 * @throws XprFacadeException
	 *             XPR が未初期化、またはプラグインが存在しない場合
	 */
	public static String getPluginArchivePath(String id)
			throws XprFacadeException {
		if (engine == null) {
			throw new XprFacadeException(-2, null);
		}
		PluginDescriptor pd = engine.getPlugin(id);
		if (pd == null) {
			throw new XprFacadeException(-3, null);
		}
		// The cast relies on launch, the only place the engine is assigned, creating a
		// PluginEngineImpl.
		return ((PluginEngineImpl) engine).getPluginArchivePath(pd);
	}

	/**
	 * 登録済みのプラグインを取得します。
	 * 
	 * @return 登録されているすべてのプラグイン
	 */
	public static PluginDescriptor[] listPlugin() {

		if (engine == null) {
			// With no engine this returns an empty array instead of throwing, so an uninitialized
			// XPR looks the same as one with no plugins.
			return new PluginDescriptor[0];
		}
		// 取得
		PluginDescriptor[] pds = (PluginDescriptor[]) engine.listPlugins().toArray(
				new PluginDescriptor[] {});

		// DEBUG
		for (int i = 0; i < pds.length; i++) {
			// Each descriptor is also printed to standard output, tagged with its index.
			System.out.println("[LIST@API" + i + "]" + pds[i]);
		}
		return pds;
	}

	/**
	 * IDにひもづく、プラグインを取得する。
	 * 
	 * @param id
	 *            ID
	 * @return プラグイン。存在しない場合はnull
	 * @throws XprFacadeException
	 *             XPR が未初期化の場合
	 */
	public static PluginDescriptor getPlugin(String id)
			throws XprFacadeException {
		if (engine == null) {
			throw new XprFacadeException(-2, null);
		}
		// Returns null for an unknown id instead of throwing, unlike the other id-based calls.
		return engine.getPlugin(id);
	}

	/**
	 * ServiceTypeの一覧をServiceName単位で取得する。
	 * 
	 * @param serviceName
	 *            ServiceName
	 * @return ServiceType
	 */
	public static String[] getServiceTypes(String serviceName) {
		// 戻り用全件リスト
		List result = new ArrayList();

		// Scans the property keys of every installed provider. Everything after the first dot is
		// kept. With serviceName "ActionFactory", the key "ActionFactory.Foo" gives "Foo" and
		// "ActionFactory.Foo KeySize" gives "Foo KeySize". A key ending in the dot leaves an empty
		// remainder and is skipped. A name registered by two providers appears twice.
		Provider[] pds = Security.getProviders();
		for (int i = 0; i < pds.length; i++) {
			Set keyset = pds[i].keySet();
			for (Iterator it = keyset.iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (key.startsWith(serviceName + ".")) {
					String service = key.substring(key.indexOf(".") + 1);
					if (service.length() > 0) {

						result.add(service);

					}
				}
			}
		}

		return (String[]) result.toArray(new String[] {});
	}

	/**
	 * 現在のプラグイン環境を使用して、XPRを再起動する。
	 * 
	 */
	static void restart() {
		// Engineを一度クリアする
		if (engine != null) {
			((PluginEngineImpl) engine).clear();
			// clear is called on the old engine before the reference is dropped, so the launch
			// below always creates a new engine instead of returning early.
			engine = null;
		}

		// Providerの復元
		restoreProviders();

		try {
			// 再初期化
			launch();
		} catch (XprFacadeException e) {
			// A failed relaunch is only printed. restart still returns normally and may leave the
			// engine null.
			e.printStackTrace();
		}
	}

	/**
	 * デフォルトのセキュリティプロバイダーに戻す。
	 */
	static void restoreProviders() {
		// デフォルトのセキュリティプロバイダーに戻す
		Provider[] currProviders = Security.getProviders();
		// Every current provider is removed by name, and then the snapshot is added back.
		// addProvider appends, so the final order matches the snapshot.
		for (int i = 0; i < currProviders.length; i++) {
			// 取り除く
			Security.removeProvider(currProviders[i].getName());
		}
		for (int i = 0; i < defaultProvider.length; i++) {
			// 付け加える
			Security.addProvider(defaultProvider[i]);
		}
	}

	/**
	 * システムプラグインをロードする。
	 * 
	 * @param pluginLocation
	 *            プラグインの場所
	 */
	public static PluginInfo loadPlugin(String pluginLocation)
			throws XprFacadeException {
		// loadPlugin is reached through PluginEngineImpl, so an engine of any other type is
		// reported as -2, the same as a missing engine.
		if (engine == null || !(engine instanceof PluginEngineImpl)) {
			throw new XprFacadeException(-2, null);
		}
		PluginInfo result = null;

		try {
			result = ((PluginEngineImpl) engine).loadPlugin(pluginLocation);
		} catch (PluginEngineException pe) {
			throw new XprFacadeException(pe.getStatusCode(), pe);
		}

		return result;
	}
}
