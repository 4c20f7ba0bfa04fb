/*
 * Stand-in for the Bukkit API, not the real one: the console or a player that types a command.
 */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
