// Stand-in for Bukkit's static server access, and the start of a stand-in server: not the real Bukkit API.
package org.bukkit;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static SimplePluginManager pluginManager;
	private static BukkitScheduler scheduler;
	
	public static SimplePluginManager getPluginManager() {
		return pluginManager;
	}
	
	public static BukkitScheduler getScheduler() {
		return scheduler;
	}
	
	public static Logger getLogger() {
		return Logger.getLogger("Server");
	}
	
	/**
	 * Starts a server in the current folder with the jars in plugins/ and the input file's commands
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		File folder = new File("plugins");
		File[] jars = folder.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				return file.getName().endsWith(".jar");
			}
		});
		System.out.println("Commands left: " + start(jars, folder, Files.readAllLines(Paths.get(args[0]))));
		for (Plugin plugin : pluginManager.getPlugins()) {
			if (plugin instanceof JavaPlugin) {
				System.out.println(plugin.getName() + " enabled: " + ((JavaPlugin) plugin).isEnabled());
			}
		}
	}
	
	/**
	 * Loads the plug-ins' jars or class folders, registers the input's plugins and commands, enables
	 * the plug-ins and runs the first tick
	 * @return The command labels left, sorted
	 */
	public static TreeSet<String> start(File[] plugins, File folder, List<String> input) throws Exception {
		pluginManager = new SimplePluginManager();
		scheduler = new BukkitScheduler();
		for (File file : plugins) {
			pluginManager.addPlugin(JavaPlugin.load(file, folder));
		}
		for (String line : input) {
			final List<String> words = Arrays.asList(line.trim().split("\\s+"));
			if (words.size() < 2) {
				continue;
			}
			// The server's own commands are registered under bukkit, minecraft or spigot, which are not plugins.
			if (!words.get(0).matches("bukkit|minecraft|spigot") && pluginManager.getPlugin(words.get(0)) == null) {
				pluginManager.addPlugin(new Plugin() {
					
					@Override
					public String getName() {
						return words.get(0);
					}
				});
			}
			pluginManager.getCommandMap().register(words.get(0), new Command(words.get(1), words.subList(2, words.size())));
		}
		for (Plugin plugin : pluginManager.getPlugins()) {
			if (plugin instanceof JavaPlugin) {
				((JavaPlugin) plugin).setEnabled(true);
			}
		}
		// Only one tick runs here, so a task scheduled during it never runs, unlike a live server,
		// which keeps ticking.
		scheduler.tick();
		return new TreeSet<String>(pluginManager.getCommandMap().getKnownCommands().keySet());
	}
}
