/*
 * Stand-in for the Bukkit API, not the real one: fired when a player name connects, before it is online.
 */
package org.bukkit.event.player;

import java.net.InetAddress;

public class PlayerPreLoginEvent {
	private final String name;
	private final InetAddress address;

	public PlayerPreLoginEvent(String name, InetAddress address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public InetAddress getAddress() {
		return address;
	}
}
