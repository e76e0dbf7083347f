// Stand-in for Bukkit's PluginDescriptionFile, a plug-in's plugin.yml: not the real Bukkit API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> yaml;
	
	/**
	 * Nothing is checked here, unlike Bukkit, which rejects a plugin.yml that lacks name, main or
	 * version.
	 */
	public PluginDescriptionFile(InputStream in) {
		yaml = new Yaml().load(in);
	}
	
	public String getName() {
		return (String) yaml.get("name");
	}
	
	public String getMain() {
		return (String) yaml.get("main");
	}
	
	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getAuthors() {
		return (List<String>) yaml.get("authors");
	}
	
	public String getWebsite() {
		return (String) yaml.get("website");
	}
}
