/*
 * Opens a config in the plugin's data folder and writes the given header onto it straight away.
 */
package dk.Evteria.vAliasFilter.config;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class SimpleConfigManager {

	private final JavaPlugin plugin;
	
	public SimpleConfigManager(JavaPlugin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Get a config file in the plugin's data folder, with the header written at its top
	 * @param path The file's path in the data folder
	 * @param header The header's lines
	 * @return The config
	 */
	public SimpleConfig getNewConfig(String path, String[] header) {
		SimpleConfig config = new SimpleConfig(new File(plugin.getDataFolder(), path));
		config.setHeader(header);
		// Saving at once swaps the file's comments for the header; a missing file has already
		// failed in the constructor.
		config.saveConfig();
		return config;
	}
}
