// Stand-in for Bukkit's SimplePluginManager: not the real Bukkit API.
package org.bukkit.plugin;

import java.util.LinkedHashMap;

import org.bukkit.command.SimpleCommandMap;

public class SimplePluginManager {

	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	
	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}
	
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}
	
	public void addPlugin(Plugin plugin) {
		// A second plugin of the same name replaces the first here, while Bukkit rejects it as
		// ambiguous.
		plugins.put(plugin.getName(), plugin);
	}
	
	public SimpleCommandMap getCommandMap() {
		return commandMap;
	}
}
