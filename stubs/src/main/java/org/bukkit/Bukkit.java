/*
 * Stand-in for the Bukkit API, not the real one: only the members that FindIP calls.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
	// Held here so that the logging system never drops it, and with it the server's handler.
	private static final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Replaced by each new Server, unlike Bukkit.
	 */
	static Server server;

	public static Logger getLogger() {
		return logger;
	}

	public static Server getServer() {
		return server;
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		return server.dispatchCommand(sender, commandLine);
	}
}
