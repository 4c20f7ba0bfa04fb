/*
 * Bukkit plugin that logs its enable and disable, and answers the ip command by sending the sender
 * a player's IP address, gated by the findip.get permission.
 */
package me.lol768.findIP;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{

	@Override
	public void onEnable() {
		Logger log = Bukkit.getLogger();
		log.info("[FindIP] Enabled");
	}

	@Override
	public void onDisable() {
		Logger log = Bukkit.getLogger();
		log.info("[FindIP] Disabled");
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Only the ip label is handled; any other label skips everything and still returns true.
		if (commandLabel.equalsIgnoreCase("ip")) {
			if (sender.hasPermission("findip.get")) {
				// Exactly one argument looks up that named player; otherwise a player sender gets
				// its own address.
				if (args.length == 1) {try {
					// An unknown or offline player comes back as null and fails here
					Player p = Bukkit.getPlayer(args[0]);
					sender.sendMessage(p.getName() + "'s" + ChatColor.GOLD + " IP is: " + p.getAddress().getAddress().getHostAddress());
				} catch (Exception e) {
					sender.sendMessage(ChatColor.RED + "Player does not exist!");
				}
				} else if (sender instanceof Player){
					Player p = (Player)sender;
					sender.sendMessage(p.getName() + "'s" + ChatColor.GOLD + " IP is: " + p.getAddress().getAddress().getHostAddress());
				} else {
					sender.sendMessage(ChatColor.RED + "Unsupported Command Sender! Use /ip <player>");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You don't have permission!");
			}
		}
		// Returning true on every path keeps Bukkit from showing the command's usage message.
		return true;
	}
}
