/*
 * Stand-in for the Bukkit API, not the real one: the base class of a plug-in's main class.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	private File dataFolder;
	private FileConfiguration config;

	// Called by the server that loads the plug-in, before onEnable.
	public final void setDataFolder(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	// Read from config.yml in the data folder on first use, if that file exists.
	public FileConfiguration getConfig() {
		// Unlike Bukkit, defaults from the plug-in's own config.yml are not applied.
		if (config == null) {
			config = new FileConfiguration();
			File file = new File(dataFolder, "config.yml");
			try {
				if (file.exists()) {
					config.load(file);
				}
			} catch (IOException e) {
				Bukkit.getLogger().severe("Could not load " + file + ": " + e);
			}
		}
		return config;
	}

	public void saveConfig() {
		File file = new File(dataFolder, "config.yml");
		try {
			getConfig().save(file);
		} catch (IOException e) {
			Bukkit.getLogger().severe("Could not save " + file + ": " + e);
		}
	}
}
