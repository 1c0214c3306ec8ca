// Stand-in for the Bukkit API's FileConfiguration: a YAML file read with SnakeYAML, looked up by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private Map<?, ?> root = Map.of();

	/** Reads the file; a missing or empty file gives an empty configuration. */
	public FileConfiguration(File file) {
		if (file.exists()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				Map<?, ?> map = new Yaml().load(reader);
				if (map != null)
					root = map;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** A key written as a number (1:) answers the path part "1". */
	private Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map<?, ?> map))
				return null;
			node = null;
			for (Map.Entry<?, ?> entry : map.entrySet())
				if (String.valueOf(entry.getKey()).equals(key))
					node = entry.getValue();
		}
		return node;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
	}
}
