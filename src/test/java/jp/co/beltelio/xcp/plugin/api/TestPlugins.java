/*
 * Builds plug-in jars at test time and drives the plug-in engine through XprFacade. build fills
 * the source template by text replacement, compiles it with the JDK compiler and hands the class
 * directory to archive. archive writes a jar whose manifest carries the plug-in ID, version and
 * provider class. launch points the repository property at a directory under the test's folder and
 * soft-resets XprFacade, and activate and uninstallAll install, activate or remove plug-ins there;
 * tests call launch first and uninstallAll afterwards to clear the repository.
 */
package jp.co.beltelio.xcp.plugin.api;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImpl;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.security.auth.login.ConfigurationSpi;

/**
 * Builds plug-in archives from source at test time. A plug-in "ID" brings the provider ID.Plugin
 * with the services Configuration.ID (a login module whose password is the user name reversed;
 * "admin" is a SystemAdmin), ActionFactory.ID (the action "greet") and, if asked, AuthzPolicy.ID
 * (copy in monochrome for all; MFAdminPermission "config" for a SystemAdmin).
 */
public final class TestPlugins {

	/**
	 * ID, VERSION, GREETING and POLICY are plain substrings that build replaces everywhere in the
	 * text, ID first, so an id that itself contains one of the later tokens would be rewritten
	 * too. For example, build(dir, "sample", "1.0", "Hello", true) gives package sample and a
	 * provider named sample, registers the policy service, and makes greet return "Hello " plus
	 * the context's name. The login accepts a user whose password is the name reversed, so "admin"
	 * must send "nimda".
	 */
	private static final String SOURCE = String.join("\n",
		"package ID;",
		"import java.util.*; import java.security.*; import javax.security.auth.Subject;",
		"import javax.security.auth.callback.*; import javax.security.auth.login.*; import javax.security.auth.spi.LoginModule;",
		"import jp.co.beltelio.xcp.java.security.auth.login.Configuration.Parameters;",
		"import jp.co.beltelio.xcp.security.action.*; import jp.co.beltelio.xcp.security.authz.*; import jp.co.beltelio.xcp.security.principal.*;",
		"public class Plugin extends Provider {",
		"  public Plugin() { super(\"ID\", \"VERSION\", \"test plug-in\");",
		"    put(\"Configuration.ID\", Conf.class.getName()); put(\"ActionFactory.ID\", Actions.class.getName());",
		"    if (POLICY) put(\"AuthzPolicy.ID\", Policy.class.getName()); }",
		"  public static class Conf extends jp.co.beltelio.xcp.security.auth.login.ConfigurationSpi {",
		"    public Conf(Parameters p) {}",
		"    protected AppConfigurationEntry[] engineGetAppConfigurationEntry(String name) {",
		"      return new AppConfigurationEntry[] { new AppConfigurationEntry(Login.class.getName(),",
		"        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap()) }; } }",
		"  public static class Login implements LoginModule {",
		"    Subject subject; CallbackHandler handler; List principals = new ArrayList();",
		"    public void initialize(Subject s, CallbackHandler h, Map state, Map options) { subject = s; handler = h; }",
		"    public boolean login() throws LoginException {",
		"      NameCallback n = new NameCallback(\"user\"); PasswordCallback p = new PasswordCallback(\"password\", false);",
		"      try { handler.handle(new Callback[] { n, p }); } catch (Exception e) { throw new LoginException(e.toString()); }",
		"      if (p.getPassword() == null || !new StringBuilder(n.getName()).reverse().toString().equals(new String(p.getPassword())))",
		"        throw new FailedLoginException(\"wrong password\");",
		"      principals.add(new BaseAttributePrincipal(n.getName(), Map.of(AttributePrincipal.USERNAME, n.getName())));",
		"      if (n.getName().equals(\"admin\")) principals.add(new SystemAdmin());",
		"      return true; }",
		"    public boolean commit() { subject.getPrincipals().addAll(principals); return true; }",
		"    public boolean abort() { principals.clear(); return true; }",
		"    public boolean logout() { subject.getPrincipals().removeAll(principals); return true; } }",
		"  public static class Policy extends AuthzPolicySpi {",
		"    public Policy(Object params) {}",
		"    protected PermissionCollection getPermissions(Collection principals) {",
		"      Permissions p = new Permissions(); p.add(new MFServicePermission(\"copy\", \"monochrome\"));",
		"      for (Object o : principals) if (o instanceof SystemAdmin) p.add(new MFAdminPermission(\"config\"));",
		"      return p; }",
		"    protected boolean implies(Collection principals, Permission permission) {",
		"      return getPermissions(principals).implies(permission); } }",
		"  public static class Actions implements ActionFactorySpi {",
		"    public Actions(Object params) {}",
		"    public Action getAction(String name, Map context) throws ActionException {",
		"      if (!name.equals(\"greet\")) throw new ActionException(\"no action \" + name, 404);",
		"      return () -> Map.of(\"greeting\", \"GREETING \" + context.get(\"name\")); } }",
		"}");

	private TestPlugins() {
	}

	/**
	 * Compiles plug-in ID (greeting GREETING) and packs it as dir/ID-VERSION.jar.
	 */
	public static String build(Path dir, String id, String version, String greeting, boolean policy)
			throws Exception {
		// The class directory is per id and version, so building 1.0 and 2.0 of one id in the same
		// dir keeps their classes apart; the jar itself becomes dir/sample-1.0.jar.
		Path classes = dir.resolve("classes-" + id + "-" + version);
		Path source = classes.resolve(id + "/Plugin.java");
		Files.createDirectories(source.getParent());
		Files.writeString(source, SOURCE.replace("ID", id).replace("VERSION", version)
				.replace("GREETING", greeting).replace("POLICY", String.valueOf(policy)));
		// The compile classpath is the file or directory from which ConfigurationSpi was loaded,
		// so every platform type the template imports must be found at that same location.
		String classpath = Paths.get(ConfigurationSpi.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.toString();
		// getSystemJavaCompiler returns null on a runtime that has no compiler, so these tests
		// need a full JDK. With null streams run uses the standard ones, -proc:none skips
		// annotation processing, and a non-zero result means the compile failed.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac.run(null, null, null, "-nowarn", "-XDsuppressNotes", "-proc:none", "-cp", classpath, source.toString()) != 0) {
			throw new IllegalStateException("the test plug-in does not compile");
		}
		// archive packs every regular file under classes, so the source is deleted first to keep
		// it out of the jar.
		Files.delete(source);
		// The providers attribute names id + ".Plugin", the template's Provider subclass.
		return archive(dir.resolve(id + "-" + version + ".jar"), id, version, id + ".Plugin", classes);
	}

	/**
	 * Packs the classes under a directory (may be null) into a jar whose manifest has the given
	 * plug-in attributes (null ones are left out).
	 */
	public static String archive(Path jar, String id, String version, String providers, Path classes)
			throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// A null id, version or providers value leaves that attribute out, which is how tests
		// build archives with no ID or with no provider class.
		if (id != null) {
			main.putValue(PluginEngineImpl.PLUGIN_ID, id);
		}
		if (version != null) {
			main.putValue(PluginEngineImpl.PLUGIN_VERSION, version);
		}
		if (providers != null) {
			main.putValue(PluginEngineImpl.PLUGIN_PROVIDERS, providers);
		}
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jout = new JarOutputStream(out, manifest)) {
			if (classes != null) {
				// The stream from Files.walk holds directory handles open, hence its own try
				// block.
				try (Stream files = Files.walk(classes)) {
					// Files.walk also yields directories, and only regular files become entries.
					// Names are relative to classes with backslashes turned into slashes, so
					// classes/sample/Plugin$Conf.class becomes the entry sample/Plugin$Conf.class
					// on any platform.
					for (Iterator it = files.filter(p -> Files.isRegularFile((Path) p)).iterator(); it.hasNext();) {
						Path file = (Path) it.next();
						jout.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
						jout.write(Files.readAllBytes(file));
						jout.closeEntry();
					}
				}
			}
		}
		return jar.toString();
	}

	/**
	 * Starts XPR afresh over an empty repository in dir.
	 */
	public static void launch(Path dir) throws Exception {
		// The property is set before softReset runs. createDirectories returns the path and leaves
		// an existing directory as it is, so repeated launch calls over the same dir reuse it.
		System.setProperty(PluginEngineImpl.REPOSITORY_PROPERTY, Files.createDirectories(dir.resolve("repository")).toString());
		XprFacade.softReset();
	}

	/**
	 * Installs and activates a plug-in archive.
	 */
	public static PluginDescriptor activate(String archive) throws Exception {
		// The true flag lets the install go through when the id is already in the repository,
		// where the plain call fails with ALREADY_INSTALLED.
		PluginDescriptor pd = XprFacade.installPlugin(archive, true);
		XprFacade.activatePlugin(pd.getId());
		return pd;
	}

	/**
	 * Uninstalls every plug-in, which takes their providers away.
	 */
	public static void uninstallAll() throws Exception {
		// All ids are collected before the first uninstall, so each call works from the list as it
		// stood at the start.
		List ids = Stream.of(XprFacade.listPlugin()).map(PluginDescriptor::getId).toList();
		for (int i = 0; i < ids.size(); i++) {
			XprFacade.uninstallPlugin((String) ids.get(i));
		}
	}
}
