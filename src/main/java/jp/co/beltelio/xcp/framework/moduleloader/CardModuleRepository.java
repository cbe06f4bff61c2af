/*
 * Manages a directory of card module jars. Each operation lists the directory's .jar files and
 * reads each manifest into a CardModuleInfo, so a module's identity comes from its manifest, not
 * its file name. Install checks that identity against the installed ones before copying, and
 * uninstall deletes the first file whose identity matches. Nothing is cached between calls.
 */
package jp.co.beltelio.xcp.framework.moduleloader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The directory of installed card modules. A card module is a jar archive that brings
 * SmartCardServiceProviders; its manifest names it (Implementation-Title), its vendor
 * (Implementation-Vendor) and its version (Implementation-Version, a number). The directory also
 * holds jsca.properties. Its path is the system property
 * jp.co.beltelio.xcp.framework.moduleloader.repository (default "cardmodules").
 */
public class CardModuleRepository {

	private final File directory;

	public static File getPathOfRepository() {
		return new File(System.getProperty("jp.co.beltelio.xcp.framework.moduleloader.repository", "cardmodules"));
	}

	/**
	 * Makes the directory if it is not there yet.
	 */
	public CardModuleRepository() throws CardModuleRepositoryException {
		directory = getPathOfRepository();
		// Fails only when the path is not a directory and cannot be made, e.g. because a plain
		// file of that name exists.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new CardModuleRepositoryException("Cannot make the repository " + directory);
		}
	}

	/**
	 * Copies the module archive into the repository, under its own file name.
	 */
	public void installModule(File file) throws CardModuleRepositoryException {
		CardModuleInfo info = readInfo(file);
		// Reads every installed jar, so one unreadable jar in the directory makes installation
		// fail too.
		if (Arrays.asList(listModules()).contains(info)) {
			throw new CardModuleRepositoryException(info + " is already installed");
		}
		try {
			// The copy fails with an IOException when a file of the same name is already there,
			// even if its manifest names another module.
			Files.copy(file.toPath(), new File(directory, file.getName()).toPath());
		} catch (IOException e) {
			throw new CardModuleRepositoryException("Cannot install " + file, e);
		}
	}

	public void uninstallModule(CardModuleInfo info) throws CardModuleRepositoryException {
		File[] files = listFiles();
		for (int i = 0; i < files.length; i++) {
			if (readInfo(files[i]).equals(info)) {
				if (!files[i].delete()) {
					throw new CardModuleRepositoryException("Cannot delete " + files[i]);
				}
				return;
			}
		}
		throw new CardModuleRepositoryException(info + " is not installed");
	}

	public CardModuleInfo[] listModules() throws CardModuleRepositoryException {
		File[] files = listFiles();
		List modules = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			modules.add(readInfo(files[i]));
		}
		return (CardModuleInfo[])modules.toArray(new CardModuleInfo[modules.size()]);
	}

	private File[] listFiles() {
		File[] files = directory.listFiles((dir, name) -> name.endsWith(".jar"));
		// listFiles gives null when the directory is gone or unreadable; that is treated as no
		// modules.
		if (files == null) {
			return new File[0];
		}
		// Sorted by path so that listing and uninstall see a stable order.
		Arrays.sort(files);
		return files;
	}

	private static CardModuleInfo readInfo(File file) throws CardModuleRepositoryException {
		try {
			JarFile jar = new JarFile(file);
			try {
				Manifest manifest = jar.getManifest();
				if (manifest == null) {
					throw new CardModuleRepositoryException(file + " has no manifest");
				}
				Attributes attributes = manifest.getMainAttributes();
				String name = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
				String vendor = attributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
				String version = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
				if (name == null || vendor == null || version == null) {
					throw new CardModuleRepositoryException(file + " does not name its module, vendor and version");
				}
				// Versions become doubles, so "1.10" and "1.1" count as the same version.
				return new CardModuleInfo(name, vendor, Double.parseDouble(version));
			} finally {
				// Closes the jar on every path, including the throws for a missing manifest or
				// attribute.
				jar.close();
			}
		} catch (IOException e) {
			throw new CardModuleRepositoryException(file + " is not a card module", e);
		} catch (NumberFormatException e) {
			throw new CardModuleRepositoryException(file + " has no number as its version", e);
		}
	}
}
