/*
 * Loads a YAML file into a map of its top-level keys, serves typed reads that fall back to a
 * default when a key is absent or of another type, and writes the map back as block YAML under a
 * header of comment lines. set changes only the map until saveConfig, and reloadConfig drops any
 * unsaved sets.
 */
package dk.Evteria.vAliasFilter.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class SimpleConfig {

	private final File file;
	/**
	 * Paths are whole top-level keys, so "a.b" is not read as a nested key.
	 */
	private Map<String, Object> values;
	private String[] header = new String[0];
	
	public SimpleConfig(File file) {
		this.file = file;
		// Reads at once, so a missing or unreadable file makes construction throw
		// UncheckedIOException.
		reloadConfig();
	}
	
	public boolean getBoolean(String path, boolean def) {
		Object value = values.get(path);
		// Only a YAML boolean counts: a quoted "true" gives def.
		return value instanceof Boolean ? (Boolean) value : def;
	}
	
	public int getInt(String path) {
		return getInt(path, 0);
	}
	
	/**
	 * Get a number; a value that is not a number, such as a quoted "3", gives def
	 */
	public int getInt(String path, int def) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}
	
	public String getString(String path) {
		Object value = values.get(path);
		// An absent key or a null value gives null; any other value gives its toString, so 3 gives
		// "3".
		return value == null ? null : value.toString();
	}
	
	public List<String> getStringList(String path) {
		return getStringList(path, new ArrayList<String>());
	}
	
	public List<String> getStringList(String path, List<String> def) {
		Object value = values.get(path);
		if (!(value instanceof List)) {
			return def;
		}
		List<String> list = new ArrayList<String>();
		for (Object item : (List<?>) value) {
			list.add(String.valueOf(item));
		}
		return list;
	}
	
	public void set(String path, Object value) {
		values.put(path, value);
	}
	
	/**
	 * Read the file again
	 */
	public void reloadConfig() {
		try {
			Map<String, Object> read = new Yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			// An empty file loads as null and becomes an empty map.
			values = read == null ? new LinkedHashMap<String, Object>() : read;
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	
	/**
	 * Write the header and the values to the file
	 */
	public void saveConfig() {
		StringBuilder text = new StringBuilder();
		for (String line : header) {
			text.append("# ").append(line).append('\n');
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Comments the file had are lost; only the header lines are written, each after "# ".
		text.append(new Yaml(options).dump(values));
		try {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	
	/**
	 * Set the header's lines, written as comments at the top of the file on each save
	 */
	public void setHeader(String[] lines) {
		header = lines;
	}
}
