// Stand-in for the Bukkit server's API: the base class of a plug-in, with its config.yml in its
// data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private ConfigurationSection config;
	/**
	 * Bukkit gives each plug-in a PluginLogger; this one prints every record through the server as
	 * "[LEVEL] [name] message".
	 */
	private final Logger logger = Logger.getAnonymousLogger();
	private boolean enabled;

	/** Called by the server once, after it has loaded the plug-in. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				server.print("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Unlike Bukkit, this stub reads no config.yml packed with the plug-in as defaults; a missing
	 * file gives an empty section.
	 */
	public ConfigurationSection getConfig() {
		if (config == null) {
			try {
				config = ConfigurationSection.load(configFile);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not load " + configFile, e);
				config = new ConfigurationSection();
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Sets the state and calls onEnable or onDisable when it changes, nothing more. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}
}
