/*
 * Runs the built plug-in on the stub server against a fixed set of other plugins' and server
 * commands, then checks which command labels survive, what config.yml holds afterwards and whether
 * the plug-in stayed enabled. Each start builds a new server, and the plug-in's static isBadAlias
 * and getAllBadPrefixes reflect the last start.
 */
package dk.Evteria.vAliasFilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class vAliasFilterTest {

	/**
	 * A new folder for each test; starts within one test share it, so a later start finds the
	 * config an earlier one left.
	 */
	@TempDir
	File plugins;
	
	/**
	 * Writes the settings into config.yml, then starts the stand-in with the built plug-in and three
	 * plugins' commands and the server's own
	 */
	private TreeSet<String> start(String settings) throws Exception {
		File config = new File(plugins, "vAliasFilter/config.yml");
		if (settings != null) {
			config.getParentFile().mkdirs();
			Files.write(config.toPath(), settings.getBytes(StandardCharsets.UTF_8));
		}
		// Each line is a plugin, a command and its aliases; target/classes means the main classes
		// must be compiled before the tests run.
		return Bukkit.start(new File[]{new File("target/classes")}, plugins, Arrays.asList("Essentials home h", "WorldEdit wand w", "Towny town", "bukkit help ?", "minecraft tp", "spigot restart"));
	}
	
	private String config() throws Exception {
		return new String(Files.readAllBytes(new File(plugins, "vAliasFilter/config.yml").toPath()), StandardCharsets.UTF_8);
	}
	
	private boolean enabled() {
		return ((JavaPlugin) Bukkit.getPluginManager().getPlugin("vAliasFilter")).isEnabled();
	}
	
	@Test
	void firstStartWritesTheBundledConfigAndFiltersByIt() throws Exception {
		// Under the bundled rules every prefix:label key goes, and the bare labels, ? included,
		// stay.
		assertEquals("[?, h, help, home, restart, town, tp, w, wand]", start(null).toString());
		assertTrue(enabled());
		assertTrue(config().startsWith("# vAliasFilter by Evteria\n# Build #1.0.0\n# l.plugin-links.example/VAF\n# \n# Bug report: l.plugin-links.example/VAF-Bugs\n# Spigot-Page: l.plugin-links.example/VAF-SPIGOT\nconfig-version: 3\n"));
		assertTrue(vAliasFilter.isBadAlias("WorldEdit:wand", null));
		assertFalse(vAliasFilter.isBadAlias("wand", null));
		assertEquals(new HashSet<String>(Arrays.asList("valiasfilter:", "essentials:", "worldedit:", "towny:", "Minecraft:", "Bukkit:", "Spigot:")), vAliasFilter.getAllBadPrefixes());
	}
	
	@Test
	void eachRuleRemovesItsAliases() throws Exception {
		String version = "config-version: 3\n";
		// Traced: prefix TO drops town and Towny:town but not tp; Home drops home and
		// Essentials:home; removeQuestionmarkHelp drops ? and bukkit:?; the prefixed forms of the
		// rest stay because removePluginAliasPrefix is false.
		assertEquals("[Essentials:h, WorldEdit:w, WorldEdit:wand, bukkit:help, h, help, minecraft:tp, restart, spigot:restart, tp, w, wand]",
				start(version + "customBadPrefixes: [TO]\ncustomBadAliases: [Home]\nremoveBadAliasPluginPrefix: true\nremovePluginAliasPrefix: false\nremoveQuestionmarkHelp: true").toString());
		assertTrue(start(version + "customBadAliases: [home]\nremovePluginAliasPrefix: false").containsAll(Arrays.asList("Essentials:home", "bukkit:?", "?", "minecraft:tp")));
		// Essentials:home stays but home is gone, so without removeBadAliasPluginPrefix a bad
		// alias loses only its bare label.
		assertFalse(Bukkit.getPluginManager().getCommandMap().getKnownCommands().containsKey("home"));
		assertEquals("[?, h, help, home, restart, town, tp, w, wand]", start(version + "customBadPrefixes: []").toString());
	}
	
	@Test
	void versionCheckRebuildsOnlyAnOlderOrUselessConfig() throws Exception {
		String settings = "customBadPrefixes: ['Foo:']\ncustomBadAliases: [x]\nremoveBadAliasPluginPrefix: true\nremovePluginAliasPrefix: false\nremoveQuestionmarkHelp: true\ndisablePluginAfterCleanup: true\n";
		for (String version : new String[]{"config-version: 2\n", "config-version: '2'\n", "", "config-version: 0\n", "config-version: '3'\n", "config-version: 4\n"}) {
			start(version + settings);
			// Only '3' and 4 match and must stay as written; the empty version lacks the newline,
			// so it, 2, '2' and 0 expect a version 3 rebuild that keeps the other settings.
			String expected = version.matches(".*[34].*\n") ? new Yaml().load(version + settings).toString()
					: "{config-version=3, customBadPrefixes=[Foo:], customBadAliases=[x], removeBadAliasPluginPrefix=true, removePluginAliasPrefix=false, removeQuestionmarkHelp=true, disablePluginAfterCleanup=true}";
			assertEquals(expected, new Yaml().load(config()).toString(), version);
			assertTrue(config().startsWith("# vAliasFilter by Evteria\n"));
			assertFalse(enabled());
		}
	}
}
