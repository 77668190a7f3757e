// Stand-in for the Bukkit server's API: a plug-in's configuration, read from and written to YAML
// by SnakeYAML. A dotted path names nested sections.
package org.bukkit.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
	private final Map<String, Object> map = new LinkedHashMap<>();

	/** The file's settings, or none when there is no file. */
	public static ConfigurationSection load(File file) throws IOException {
		ConfigurationSection section = new ConfigurationSection();
		if (file.exists()) {
			try (Reader in = new FileReader(file)) {
				Map<?, ?> values = new Yaml().load(in);
				if (values != null) {
					section.fill(values);
				}
			}
		}
		return section;
	}

	private ConfigurationSection fill(Map<?, ?> values) {
		values.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map<?, ?> child ? new ConfigurationSection().fill(child) : value));
		return this;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(plain(), out);
		}
	}

	private Map<String, Object> plain() {
		Map<String, Object> values = new LinkedHashMap<>();
		map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection child ? child.plain() : value));
		return values;
	}

	/** Sets the value at the path, making the sections on the way; null removes it. */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) {
				map.remove(path);
			} else {
				map.put(path, value);
			}
			return;
		}
		String key = path.substring(0, dot);
		if (!(map.get(key) instanceof ConfigurationSection)) {
			if (value == null) {
				return;
			}
			map.put(key, new ConfigurationSection());
		}
		((ConfigurationSection) map.get(key)).set(path.substring(dot + 1), value);
	}

	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return map.get(path);
		}
		return map.get(path.substring(0, dot)) instanceof ConfigurationSection child ? child.get(path.substring(dot + 1)) : null;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection section ? section : null;
	}

	/** The keys below this section with their values, in order; deep adds the keys of nested sections as dotted paths. */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<>();
		map.forEach((key, value) -> {
			values.put(key, value);
			if (deep && value instanceof ConfigurationSection child) {
				child.getValues(true).forEach((childKey, childValue) -> values.put(key + "." + childKey, childValue));
			}
		});
		return values;
	}
}
