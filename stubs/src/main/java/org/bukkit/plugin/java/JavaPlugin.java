// Stand-in for Bukkit's JavaPlugin and its loading: not the real Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private static PluginDescriptionFile loading;
	private static File loadingFolder;
	
	// Set before the subclass's field initialisers run.
	private final PluginDescriptionFile description = loading;
	private final File dataFolder = loadingFolder;
	private boolean enabled;
	
	/**
	 * Loads a plug-in through its plugin.yml, with its classes from its jar or class folder
	 */
	public static JavaPlugin load(File file, File folder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			loading = new PluginDescriptionFile(in);
		}
		loadingFolder = new File(folder, loading.getName());
		return (JavaPlugin) loader.loadClass(loading.getMain()).newInstance();
	}
	
	@Override
	public String getName() {
		return description.getName();
	}
	
	public PluginDescriptionFile getDescription() {
		return description;
	}
	
	public File getDataFolder() {
		return dataFolder;
	}
	
	public Logger getLogger() {
		// A plain named logger, unlike Bukkit's PluginLogger, which prefixes each message with the
		// plugin name.
		return Logger.getLogger(getName());
	}
	
	/**
	 * Copies a resource out of the plug-in's jar into its data folder
	 */
	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		// An existing file is skipped silently here, where Bukkit logs a warning.
		if (out.exists() && !replace) {
			return;
		}
		out.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Disabling calls no onDisable here, unlike Bukkit.
		if (enabled) {
			onEnable();
		}
	}
	
	public void onEnable() {
	}
}
