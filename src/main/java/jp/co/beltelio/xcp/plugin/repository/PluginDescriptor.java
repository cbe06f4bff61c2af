package jp.co.beltelio.xcp.plugin.repository;

/**
 * プラグインの記述子。プラグインアーカイブ (jar) のマニフェストから読み取られる。
 */
public interface PluginDescriptor {

	/**
	 * プラグインIDを取得する。
	 * 
	 * @return プラグインID (マニフェストの Plugin-Id)
	 */
	public String getId();

	/**
	 * プラグインのバージョンを取得する。
	 * 
	 * @return バージョン (マニフェストの Plugin-Version。無い場合は "0")
	 */
	public String getVersion();
}
