// Stand-in for Bukkit's Plugin: not the real Bukkit API.
package org.bukkit.plugin;

/**
 * Only getName, unlike Bukkit's much larger Plugin.
 */
public interface Plugin {

	String getName();
}
