// Stand-in for Bukkit's BukkitScheduler: not the real Bukkit API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final List<Runnable> tasks = new ArrayList<Runnable>();
	
	public void runTask(Plugin plugin, Runnable task) {
		// The plugin is ignored here, while Bukkit rejects a disabled one.
		tasks.add(task);
	}
	
	/**
	 * Runs a server tick: the tasks given to runTask before it
	 */
	public void tick() {
		List<Runnable> due = new ArrayList<Runnable>(tasks);
		tasks.clear();
		for (Runnable task : due) {
			task.run();
		}
	}
}
