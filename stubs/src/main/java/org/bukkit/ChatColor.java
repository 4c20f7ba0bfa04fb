/*
 * Stand-in for the Bukkit API, not the real one: only the colours that FindIP uses.
 */
package org.bukkit;

public enum ChatColor {
	RED('c'), GREEN('a'), BLUE('9'), GOLD('6');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
