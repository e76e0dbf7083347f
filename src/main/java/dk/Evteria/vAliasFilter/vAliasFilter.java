/*
 * Loads this plugin's config.yml on enable and migrates it when its version is older or
 * unreadable. On the next server tick it reaches the server's command table through reflection and
 * deletes every alias that isBadAlias rejects. isBadAlias tests, in order: the "?" help alias, the
 * custom alias and prefix lists, plugin-name prefixes, and the spigot, bukkit and minecraft
 * namespaces. The config lives in a static field that the static helpers read, so they depend on
 * onEnable having assigned it.
 */
package dk.Evteria.vAliasFilter;

import dk.Evteria.vAliasFilter.config.SimpleConfig;
import dk.Evteria.vAliasFilter.config.SimpleConfigManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class vAliasFilter extends JavaPlugin{

	private final String issue_url				= "l.plugin-links.example/VAF-Bugs";
	private final String spigot_url				= "l.plugin-links.example/VAF-SPIGOT";
	private File conffile						= new File(getDataFolder(), "config.yml");
	/**
	 * Version the bundled config.yml is expected to carry; checkConfig compares the stored
	 * config-version against it.
	 */
	private final int config_version			= 3;
	
	private SimpleConfigManager confmanager;
	/**
	 * Null until onEnable assigns it, and every static helper below reads it.
	 */
	private static SimpleConfig config;
	
	/**
	 * Header lines handed to the config manager for config.yml.
	 */
	String[] headder;
	
	@Override
	public void onEnable() {
		
		confmanager = new SimpleConfigManager(this);
		
		// Copies the bundled config only when none exists yet, since saveDefaultConfig replaces an
		// existing file.
		if (!conffile.exists()) {
			saveDefaultConfig();
		}
		
		headder = new String[]{getVAF().getName() + " by " + getVAF().getAuthor(), "Build #" + getVAF().getBuild(), getWebsite(), "", "Bug report: " + issue_url, "Spigot-Page: " + spigot_url};
		
		config = confmanager.getNewConfig("config.yml", headder);
		
		checkConfig();
		
		// Deferred to the scheduler's next tick, so commands of plugins enabled after this one are
		// already in the map when it is filtered.
		Bukkit.getScheduler().runTask(this, new Runnable() {
			
			@Override
			public void run() {
				CleanUpCommands();
			}
		});
		
	}
	
	private void CleanUpCommands() {
		SimplePluginManager spm = null;
		HashMap<String, Command> knownCommands = null;
		SimpleCommandMap commandMap = null;
		Field knownCommandsField = null;
		Field commandMapField = null;
		
		// Assumes the server uses the default plugin manager implementation, whose private
		// commandMap field is read below.
		spm = (SimplePluginManager) Bukkit.getPluginManager();
		
		if (spm == null) {
			return;
		}
		try {
			// Reach the server's registered commands through reflection
			commandMapField = spm.getClass().getDeclaredField("commandMap");
			commandMapField.setAccessible(true);
			commandMap = (SimpleCommandMap) commandMapField.get(spm);
			
			// knownCommands maps every registered label, including "plugin:label" fallback forms,
			// to its Command, so removing a key unregisters that alias only.
			knownCommandsField = commandMap.getClass().getDeclaredField("knownCommands");
			
			knownCommandsField.setAccessible(true);
			knownCommands = (HashMap) knownCommandsField.get(commandMap);
			
			
			int sizeBefore = knownCommands.size();
			
			// Get BadPrefixes -- (list is used 2 times)
			Set<String> badlist = getBadPluginAlias();
			debug("Found " + badlist.size() + " bad prefixes to check with!");
			
			if (commandMap != null) {
				// Iterates a sorted copy of the keys because entries are removed from
				// knownCommands inside the loop.
				for (String alias : new TreeSet<String>(knownCommands.keySet())) {
					if (isBadAlias(alias, badlist)){
						knownCommands.remove(alias);
					}
				}
				// Reports the size difference, e.g. 120 entries before and 95 after logs 25.
				getLogger().log(Level.INFO, "Removed {0} bad aliases!", sizeBefore - knownCommands.size());
			}
		} catch (Exception ex) {
			if (isDebug()) {
				ex.printStackTrace();
			} else {
				getLogger().log(Level.WARNING, "{0}: Could not filter Commands! ({1})", new Object[]{ex.getClass().getSimpleName(), ex.getLocalizedMessage()});
			}
		} finally {
			// Restores the reflective accessibility whether or not filtering succeeded.
			if (knownCommandsField != null) {
				knownCommandsField.setAccessible(false);
			}
			if (commandMapField != null) {
				commandMapField.setAccessible(false);
			}
		}
		if (config.getBoolean("disablePluginAfterCleanup", false)){
			this.setEnabled(false);
		}
	}
	
	/**
	 * A null list is replaced by a fresh set of lowercase "pluginname:" prefixes; the first
	 * matching rule returns true.
	 */
	public static boolean isBadAlias(String alias, Set<String> badAliasList){
		if (badAliasList == null) {
			badAliasList = getBadPluginAlias();
		}
		
		// Lowercased so it compares with the lowercase plugin prefixes; custom entries are
		// lowercased at each comparison instead.
		alias = alias.toLowerCase();
		
		// Matches the help alias "?" and "bukkit:?" alone.
		if (alias.matches("(bukkit:|)\\?") && config.getBoolean("removeQuestionmarkHelp", false)) {
			return true;
		}
		
		for (String badAlias:getcustomBadAliases()) {
			if (alias.equalsIgnoreCase(badAlias)){
				return true;
			} else if (isRemoveBadAliasPluginPrefix() && alias.endsWith(":" + badAlias.toLowerCase())) {
				return true;
			}
		}
		
		for (String badPrefix: getcustomBadPrefixes()) {
			if (alias.startsWith(badPrefix.toLowerCase())){
				return true;
			}
		}
		// When removePluginAliasPrefix is false the method returns false at once, so the
		// spigot/bukkit/minecraft namespace check below is skipped too.
		if (config.getBoolean("removePluginAliasPrefix", true)) {
			for(String pluginAlias:badAliasList) {
				if (alias.startsWith(pluginAlias)){
					return true;
				}
			}
		} else {
			return false;
		}
		// Reached only when removePluginAliasPrefix is true and no plugin prefix matched.
		return alias.matches("(spigot|bukkit|minecraft):.*");
	}

	/**
	 * A plugin named "WorldEdit" yields "worldedit:".
	 */
	public static Set<String> getBadPluginAlias() {
		Set<String> bad = new HashSet<String>();
		for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
			bad.add(pl.getName().toLowerCase() + ':');
		}
		
		return bad;
	}

	public static List<String> getcustomBadPrefixes() {
		return config.getStringList("customBadPrefixes");
	}

	public static List<String> getcustomBadAliases() {
		return config.getStringList("customBadAliases");		
	}

	public static boolean isRemoveBadAliasPluginPrefix() {
		return config.getBoolean("removeBadAliasPluginPrefix", false);
	}

	
	/**
	 * Custom prefixes are added as written, without lowercasing.
	 */
	public static Set<String> getAllBadPrefixes() {
		Set<String> out = vAliasFilter.getBadPluginAlias();
		
		out.addAll(vAliasFilter.getcustomBadPrefixes());
		
		return out;
	}
	
	private void checkConfig(){
		// -1 when the key is missing, which sends control into the string fallback.
		int version = config.getInt("config-version", -1);
		
		debug("Config-version: " + config.getInt("config-version") + " - " + config.getString("config-version"));
		
		// Handles a version stored as a quoted string; if that cannot be parsed either, the config
		// is rebuilt and checking stops.
		if (version <= 0) {
			debug("Can't get Config-Version trying to get version via String");
			try {
				version = Integer.parseInt(config.getString("config-version"));
			} catch (NumberFormatException ex) {
				debug("Could not get config version via string or int!", ex);
				updateConfig();
				return;
			}
		} 
		if (version <= 0) {
			getLogger().log(Level.WARNING, "No useful Config-version in config Fixing config...");
			updateConfig();
			return;
		} else if (version < config_version) {
			getLogger().log(Level.INFO, "Detected older Config version! Updating your config.yml for you...");
			updateConfig();
		} else if (version > config_version) {
			getLogger().log(Level.WARNING, "Detected newer config version({0}) then the plugins implemented config version({1})", new Object[]{version, config_version});
			getLogger().log(Level.WARNING, "This means that you have touched config-version or downgraded.");
			getLogger().log(Level.WARNING, "if you have downgraded please set config-version to \"{0}\"", config_version);
		}
	}
	
	private void updateConfig() {
		getLogger().log(Level.INFO, "Updating of config to new version started...");
		getLogger().log(Level.INFO, "Your old settings will be saved nothing to worry about ;)");
		
		// User values are read before saveDefaultConfig overwrites the file, then written back
		// over the fresh defaults, which carry the current config-version.
		List<String> customBadPrefixes = config.getStringList("customBadPrefixes", Arrays.asList("Minecraft:", "Bukkit:", "Spigot:"));
		List<String> customBadAliases = config.getStringList("customBadAliases");
		boolean removeBadAliasPluginPrefix = config.getBoolean("removeBadAliasPluginPrefix", false);
		boolean disablepluginaftercleanup = config.getBoolean("disablePluginAfterCleanup", false);
		boolean removePluginAliasPrefix = config.getBoolean("removePluginAliasPrefix", true);
		boolean removeQuestionmarkHelp = config.getBoolean("removeQuestionmarkHelp", false);
		
		saveDefaultConfig();
		config.reloadConfig();
		
		config.set("customBadPrefixes", customBadPrefixes);
		config.set("customBadAliases", customBadAliases);
		config.set("removeBadAliasPluginPrefix", removeBadAliasPluginPrefix);
		config.set("disablePluginAfterCleanup", disablepluginaftercleanup);
		config.set("removePluginAliasPrefix", removePluginAliasPrefix);
		config.set("removeQuestionmarkHelp", removeQuestionmarkHelp);
		saveConfig();
		
		getLogger().log(Level.INFO, "Your config should be updated now, Enjoy it ;)");
		getLogger().log(Level.INFO, "If you have issue please report them to me.");
	}
	
	public void saveDefaultConfig() {
		// Passing true replaces any existing config.yml with the bundled one.
		saveResource("config.yml", true);
	}

	public void saveConfig(){
		config.saveConfig();
		config.setHeader(headder);
	}
	
	public String getAuthor() {
		// plugin.yml must list at least one author, since get(0) throws on an empty list.
		return this.getDescription().getAuthors().get(0);
	}

	public String getBuild() {
		return getDescription().getVersion();
	}

	public String getWebsite() {
		return this.getDescription().getWebsite();
	}
	
	private static vAliasFilter getVAF() {
		return (vAliasFilter) Bukkit.getPluginManager().getPlugin("vAliasFilter");
	}
	
	
	/**
	 * Check whether debugging is enabled
	 * @return true if debuging is enabled
	 */
	public static boolean isDebug() {
		// Any value of the "debug" system property, even an empty one, turns debugging on.
		return System.getProperty("debug")!=null;
	}
	
	/**
	 * Log a message to the servers terminal
	 * @param message The message that should be logged
	 */
	private static void log(String message, Object...params) {
		log(Level.INFO, message, params);
	}
	
	/**
	 * Log a message to the servers terminal
	 * @param level You can specify the log level
	 * @param message The message that should be logged
	 */
	private static void log(Level level, String message, Object...params) {
		Bukkit.getLogger().log(level, getLogPrefix() + message, params);
	}
	
	/**
	 * Get the Plugins log prefix
	 * @return The prefix
	 */
	private static String getLogPrefix() {
		return '['+getVAF().getName()+"] ";
	}
	
	/**
	 * Debug a message if debug is enabled
	 * @param message The message that should be logged
	 */
	private static void debug(String message, Object...params) {
		// Goes to the server logger, with the params used as message format arguments.
		if (isDebug()) {
			Bukkit.getLogger().log(Level.INFO, "[Debug] " + message, params);
		}
	}
	
}
