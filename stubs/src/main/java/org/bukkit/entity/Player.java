/*
 * Stand-in for the Bukkit API, not the real one: a player online in the stand-in server.
 */
package org.bukkit.entity;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final InetSocketAddress address;
	private final PrintStream out;
	private final Set<String> ops;

	// ops holds the lower-cased names that the server has made operators; they have every permission.
	public Player(String name, InetSocketAddress address, PrintStream out, Set<String> ops) {
		this.name = name;
		this.address = address;
		this.out = out;
		this.ops = ops;
	}

	public String getName() {
		return name;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public boolean performCommand(String command) {
		return Bukkit.dispatchCommand(this, command);
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only ops pass; Bukkit also honours granted and default permissions.
		return ops.contains(name.toLowerCase());
	}
}
