// Stand-in for Bukkit's Command: a name and aliases, not the real Bukkit API.
package org.bukkit.command;

import java.util.List;

/**
 * Concrete and without execute, unlike Bukkit's abstract Command.
 */
public class Command {

	final String name;
	final List<String> aliases;
	
	public Command(String name, List<String> aliases) {
		this.name = name;
		this.aliases = aliases;
	}
}
