/*
 * Keeps the plug-ins of a repository directory in a map from ID to PluginInfo and drives their
 * life cycle. Install and update read a jar's manifest, copy the jar into the repository and
 * register the copy. Activation loads the listed provider classes through a new class loader and
 * inserts them into the java.security provider list; deactivation removes them and closes the
 * loader. Every method that touches the map or the provider list is synchronized on the engine.
 * clear rebuilds the map from the repository alone, so system plug-ins loaded from elsewhere drop
 * out.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.io.File;
import java.io.IOException;
import java.lang.module.ModuleDescriptor.Version;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginEngine;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;

/**
 * プラグインエンジンの実装。
 * <p>
 * プラグインは jar アーカイブで、そのマニフェストの主属性が記述子となる:
 * Plugin-Id (ID。英数字と . _ - のみ)、Plugin-Version (バージョン)、
 * Plugin-Providers (アクティブ化で組み込む java.security.Provider のクラス名。空白区切り)。
 * インストールしたアーカイブはリポジトリディレクトリ (システムプロパティ xcp.plugin.repository、
 * 未設定なら java.io.tmpdir/xpr/plugins) に &lt;ID&gt;.jar としてコピーされ、再起動後も残る。
 * アクティブ化はアーカイブのクラスローダーを作り、そのプロバイダーをプラットフォームのものより前に組み込む。
 */
public class PluginEngineImpl implements PluginEngine {

	/** リポジトリディレクトリを与えるシステムプロパティ */
	public static final String REPOSITORY_PROPERTY = "xcp.plugin.repository";

	/** マニフェストの属性名 */
	public static final String PLUGIN_ID = "Plugin-Id";
	public static final String PLUGIN_VERSION = "Plugin-Version";
	public static final String PLUGIN_PROVIDERS = "Plugin-Providers";

	/** リポジトリディレクトリ */
	private final File repository;

	/** ID から PluginInfo へ */
	private final Map plugins = new LinkedHashMap();

	/**
	 * リポジトリを開き、インストール済みのプラグインを読み込む。
	 * 
	 * @throws PluginEngineException リポジトリディレクトリを作れない場合
	 */
	public PluginEngineImpl() throws PluginEngineException {
		// The property wins when set; otherwise the path is java.io.tmpdir plus xpr/plugins, e.g.
		// /tmp/xpr/plugins.
		repository = new File(System.getProperty(REPOSITORY_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "xpr/plugins").getPath()));
		// An existing directory is used as is; mkdirs also creates missing parents.
		if (!repository.isDirectory() && !repository.mkdirs()) {
			throw new PluginEngineException(PluginEngineException.IO_ERROR,
					"cannot create the repository " + repository);
		}
		load();
	}

	/**
	 * リポジトリにあるプラグインを読み込む。読めないアーカイブは飛ばす。
	 */
	private void load() {
		// Clearing forgets every entry, active ones included, which is why clear deactivates all
		// plug-ins before calling this.
		plugins.clear();
		File[] files = repository.listFiles();
		// Name order decides duplicates: if a.jar and b.jar both declare ID X, b.jar's info wins,
		// but LinkedHashMap keeps X at a.jar's position.
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			// The suffix check is case-sensitive, so X.JAR is ignored.
			if (!files[i].getName().endsWith(".jar")) {
				continue;
			}
			try {
				PluginInfo info = read(files[i], false);
				plugins.put(info.getId(), info);
			} catch (PluginEngineException pe) {
				// A bad archive stays in the directory and is skipped again on every load.
				System.out.println("[XPR] skipped " + files[i] + ": " + pe.getMessage());
			}
		}
	}

	/**
	 * アーカイブのマニフェストから記述子を読む。
	 */
	private static PluginInfo read(File archive, boolean system) throws PluginEngineException {
		Attributes attributes;
		try (JarFile jar = new JarFile(archive)) {
			Manifest manifest = jar.getManifest();
			// A jar without a manifest gets empty attributes, so it then fails the ID check below.
			attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();
		} catch (IOException e) {
			throw new PluginEngineException(PluginEngineException.INVALID_ARCHIVE,
					archive + " is not a plug-in archive: " + e, e);
		}
		String id = attributes.getValue(PLUGIN_ID);
		String version = attributes.getValue(PLUGIN_VERSION);
		String providers = attributes.getValue(PLUGIN_PROVIDERS);
		// \w allows ASCII letters, digits and underscore, plus . and -; e.g. "com.example_card-1"
		// passes, while "a b" or an empty value fails. The ID later becomes the repository file
		// name, so no slash or space reaches it.
		if (id == null || !id.matches("[\\w.-]+")) {
			throw new PluginEngineException(PluginEngineException.INVALID_ARCHIVE,
					archive + " has no valid " + PLUGIN_ID + ": " + id);
		}
		if (version == null) {
			// A missing version counts as "0".
			version = "0";
		}
		try {
			// Only validated here; the string is stored and parsed again when versions are
			// compared. An empty value fails.
			Version.parse(version);
		} catch (IllegalArgumentException e) {
			throw new PluginEngineException(PluginEngineException.INVALID_ARCHIVE,
					archive + " has no valid " + PLUGIN_VERSION + ": " + version, e);
		}
		// Blank or missing providers give an empty array; otherwise the list splits on whitespace
		// runs, e.g. " a.P  b.Q " gives [a.P, b.Q].
		return new PluginInfo(id, version,
				providers == null || providers.trim().length() == 0 ? new String[0] : providers.trim().split("\\s+"),
				archive, system);
	}

	public synchronized PluginDescriptor getPlugin(String id) {
		return (PluginInfo) plugins.get(id);
	}

	public synchronized Collection listPlugins() {
		// A copy in map order, so callers can iterate it while the engine changes.
		return new ArrayList(plugins.values());
	}

	public synchronized PluginDescriptor installPlugin(String pluginFile, boolean override)
			throws PluginEngineException {
		PluginInfo info = read(new File(pluginFile), false);
		PluginInfo old = (PluginInfo) plugins.get(info.getId());
		// With override, an existing plug-in of the same ID is replaced whatever its version, and
		// replace carries its active state over.
		if (old != null && !override) {
			throw new PluginEngineException(PluginEngineException.ALREADY_INSTALLED,
					info.getId() + " is already installed");
		}
		return replace(old, info);
	}

	public synchronized void updatePlugin(PluginDescriptor pd, String pluginFile, boolean override)
			throws PluginEngineException {
		PluginInfo old = (PluginInfo) pd;
		PluginInfo info = read(new File(pluginFile), false);
		if (!info.getId().equals(old.getId())) {
			throw new PluginEngineException(PluginEngineException.ID_MISMATCH,
					pluginFile + " is " + info.getId() + ", not " + old.getId());
		}
		// Without override the new version must be strictly higher; Version compares numerically,
		// so 1.2 over 1.10 fails, as does an equal version.
		if (!override && Version.parse(info.getVersion()).compareTo(Version.parse(old.getVersion())) <= 0) {
			throw new PluginEngineException(PluginEngineException.NOT_NEWER,
					info.getId() + " " + info.getVersion() + " is not newer than " + old.getVersion());
		}
		replace(old, info);
	}

	/**
	 * old を (あれば停止して) 取り除き、info のアーカイブをリポジトリへコピーして登録する。
	 * old がアクティブだった場合は新しいプラグインをアクティブ化する。
	 */
	private PluginInfo replace(PluginInfo old, PluginInfo info) throws PluginEngineException {
		// Taken before deactivation, since deactivatePlugin clears the flag this depends on.
		boolean active = old != null && old.isActive();
		if (old != null) {
			// The old providers are removed and the old loader closed before the copy below
			// overwrites the jar that loader reads.
			deactivatePlugin(old);
			plugins.remove(old.getId());
		}
		// Named by ID, so the repository keeps one jar per ID; REPLACE_EXISTING overwrites the
		// previous copy.
		File archive = new File(repository, info.getId() + ".jar");
		try {
			Files.copy(info.getArchive().toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new PluginEngineException(PluginEngineException.IO_ERROR,
					"cannot copy " + info.getArchive() + " to " + archive + ": " + e, e);
		}
		// Reading the copy makes the registered info point at the repository jar, not the caller's
		// file, and marks it non-system.
		PluginInfo installed = read(archive, false);
		plugins.put(installed.getId(), installed);
		if (active) {
			// A fresh install stays inactive; if reactivation throws, the new plug-in stays
			// registered but inactive.
			activatePlugin(installed);
		}
		return installed;
	}

	public synchronized void activatePlugin(PluginDescriptor pd) throws PluginEngineException {
		PluginInfo info = (PluginInfo) pd;
		if (info.isActive()) {
			return;
		}
		URLClassLoader loader;
		try {
			// The parent is this class's loader, so plug-in classes resolve the engine's classes
			// through it; each activation makes a new loader.
			loader = new URLClassLoader(new URL[] { info.getArchive().toURI().toURL() },
					PluginEngineImpl.class.getClassLoader());
		} catch (IOException e) {
			// A malformed URL is an IOException and maps to INVALID_ARCHIVE.
			throw new PluginEngineException(PluginEngineException.INVALID_ARCHIVE, e.toString(), e);
		}
		String[] names = info.getProviders();
		List added = new ArrayList();
		try {
			for (int i = 0; i < names.length; i++) {
				// getConstructor finds only public constructors, so each provider needs a public
				// no-argument one.
				Provider provider = (Provider) loader.loadClass(names[i]).getConstructor().newInstance();
				// プラットフォームのプロバイダーより前に、記述子の順に並べる
				if (Security.insertProviderAt(provider, added.size() + 1) == -1) {
					throw new IllegalStateException("a provider named " + provider.getName() + " is already installed");
				}
				added.add(provider);
			}
		} catch (Exception | LinkageError e) {
			// Rollback removes only this call's providers and closes the loader, leaving the
			// provider list as before and the info inactive.
			removeProviders((Provider[]) added.toArray(new Provider[0]));
			close(loader);
			throw new PluginEngineException(PluginEngineException.ACTIVATION_FAILED,
					"cannot activate " + info.getId() + ": " + e, e);
		}
		// Stored only after every provider is in; deactivation removes exactly this array.
		info.setActive(loader, (Provider[]) added.toArray(new Provider[0]));
	}

	public synchronized void deactivatePlugin(PluginDescriptor pd) throws PluginEngineException {
		PluginInfo info = (PluginInfo) pd;
		if (!info.isActive()) {
			return;
		}
		// Providers go before the loader closes, so none stays installed backed by a closed
		// loader.
		removeProviders(info.getInstalledProviders());
		URLClassLoader loader = info.getLoader();
		// The info is marked inactive before closing; a close failure is only logged.
		info.setActive(null, new Provider[0]);
		close(loader);
	}

	public synchronized void uninstallPlugin(PluginDescriptor pd) throws PluginEngineException {
		PluginInfo info = (PluginInfo) pd;
		// Deactivating first takes the plug-in's providers out of the security list.
		deactivatePlugin(info);
		// The entry goes before the delete, so if the delete fails the plug-in is still
		// unregistered, though its jar returns on the next load.
		plugins.remove(info.getId());
		// システムプラグインのアーカイブはリポジトリの外にあるため残す
		if (!info.isSystem()) {
			try {
				Files.deleteIfExists(info.getArchive().toPath());
			} catch (IOException e) {
				throw new PluginEngineException(PluginEngineException.IO_ERROR,
						"cannot delete " + info.getArchive() + ": " + e, e);
			}
		}
	}

	/**
	 * プラグインアーカイブのパスを取得する。
	 * 
	 * @param pd プラグイン
	 * @return アーカイブの絶対パス
	 */
	public String getPluginArchivePath(PluginDescriptor pd) {
		return ((PluginInfo) pd).getArchive().getAbsolutePath();
	}

	/**
	 * エンジンを起動時の状態に戻す。すべてのプラグインを停止し、システムプラグインを外して、
	 * インストール済みのプラグインをリポジトリから読み直す。
	 */
	public synchronized void clear() {
		// deactivatePlugin leaves the map unchanged, so iterating its values works; a failure is
		// logged and the loop goes on to the rest.
		for (Iterator it = plugins.values().iterator(); it.hasNext();) {
			try {
				deactivatePlugin((PluginInfo) it.next());
			} catch (PluginEngineException pe) {
				System.out.println("[XPR] " + pe.getMessage());
			}
		}
		// Also picks up any jars placed in the directory since the last load.
		load();
	}

	/**
	 * システムプラグインをその場所からロードし、アクティブ化する。リポジトリへはコピーしない。
	 * 
	 * @param location プラグインアーカイブの場所
	 * @return ロードしたプラグイン
	 * @throws PluginEngineException 同じIDのプラグインがある場合、またはロードに失敗した場合
	 */
	public synchronized PluginInfo loadPlugin(String location) throws PluginEngineException {
		// Marked system, so uninstall leaves this jar where it is; it is never copied into the
		// repository.
		PluginInfo info = read(new File(location), true);
		if (plugins.containsKey(info.getId())) {
			throw new PluginEngineException(PluginEngineException.ALREADY_INSTALLED,
					info.getId() + " is already installed");
		}
		// Activated before it is registered, so an activation failure leaves nothing in the map.
		activatePlugin(info);
		plugins.put(info.getId(), info);
		return info;
	}

	private static void removeProviders(Provider[] providers) {
		for (int i = 0; i < providers.length; i++) {
			// Removal is by name; an absent name is ignored by Security.removeProvider.
			Security.removeProvider(providers[i].getName());
		}
	}

	private static void close(URLClassLoader loader) {
		try {
			// Closing releases the jar file the loader holds open.
			loader.close();
		} catch (IOException e) {
			System.out.println("[XPR] " + e);
		}
	}
}
