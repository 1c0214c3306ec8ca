// Stand-in for the Bukkit API's JavaPlugin: what the console server hands a plug-in, and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private Server server;
	private File dataFolder;
	private Map<String, Command> commands;
	private Logger logger;
	private FileConfiguration config;

	/** Called by the server once, before onEnable. */
	public void init(Server server, String name, File dataFolder, Map<String, Command> commands) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.commands = commands;
		this.logger = Server.logger("[" + name + "] ");
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return server;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration(new File(dataFolder, "config.yml"));
	}

	/** Writes the config.yml bundled with the plug-in to the data folder when none is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists())
			return;
		dataFolder.mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
