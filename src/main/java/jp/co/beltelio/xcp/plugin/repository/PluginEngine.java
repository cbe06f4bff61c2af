package jp.co.beltelio.xcp.plugin.repository;

import java.util.Collection;

/**
 * プラグインエンジン。プラグインのインストール、更新、アクティブ化、停止、アンインストールを行う。
 */
public interface PluginEngine {

	/**
	 * IDにひもづくプラグインを取得する。
	 * 
	 * @param id プラグインID
	 * @return プラグイン。存在しない場合はnull
	 */
	public PluginDescriptor getPlugin(String id);

	/**
	 * 登録済みのプラグインを取得する。
	 * 
	 * @return {@link PluginDescriptor} のコレクション
	 */
	public Collection listPlugins();

	/**
	 * プラグインをインストールする。
	 * 
	 * @param pluginFile プラグインアーカイブのファイルパス
	 * @param override 同じIDのインストール済みプラグインを置き換えるか
	 * @return インストールしたプラグイン
	 * @throws PluginEngineException インストールに失敗した場合
	 */
	public PluginDescriptor installPlugin(String pluginFile, boolean override)
			throws PluginEngineException;

	/**
	 * プラグインを更新する。
	 * 
	 * @param pd 更新するプラグイン
	 * @param pluginFile 新しいプラグインアーカイブのファイルパス
	 * @param override バージョンが新しくなくても置き換えるか
	 * @throws PluginEngineException 更新に失敗した場合
	 */
	public void updatePlugin(PluginDescriptor pd, String pluginFile, boolean override)
			throws PluginEngineException;

	/**
	 * プラグインをアクティブ化する。
	 * 
	 * @param pd プラグイン
	 * @throws PluginEngineException アクティブ化に失敗した場合
	 */
	public void activatePlugin(PluginDescriptor pd) throws PluginEngineException;

	/**
	 * プラグインを停止する。
	 * 
	 * @param pd プラグイン
	 * @throws PluginEngineException 停止に失敗した場合
	 */
	public void deactivatePlugin(PluginDescriptor pd) throws PluginEngineException;

	/**
	 * プラグインをアンインストールする。
	 * 
	 * @param pd プラグイン
	 * @throws PluginEngineException アンインストールに失敗した場合
	 */
	public void uninstallPlugin(PluginDescriptor pd) throws PluginEngineException;
}
