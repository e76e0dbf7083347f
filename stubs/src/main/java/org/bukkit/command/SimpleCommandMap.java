// Stand-in for Bukkit's SimpleCommandMap: not the real Bukkit API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleCommandMap {

	private final HashMap<String, Command> knownCommands = new HashMap<String, Command>();
	
	/**
	 * Registers a command as a server does: its label, prefix:label, each alias and prefix:alias
	 */
	public void register(String prefix, Command command) {
		List<String> labels = new ArrayList<String>(command.aliases);
		labels.add(command.name);
		for (String label : labels) {
			// Keys keep their case here, unlike Bukkit, which lowercases the prefix and label.
			knownCommands.put(label, command);
			knownCommands.put(prefix + ':' + label, command);
		}
	}
	
	public HashMap<String, Command> getKnownCommands() {
		return knownCommands;
	}
}
