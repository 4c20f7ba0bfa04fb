/*
 * Records each player name's distinct IP addresses as they log in, keeps that record in a
 * name-keyed map, and answers /ip and /compare lookups from it and from online players. The map is
 * read from IPhistory.bin in the data folder on enable and written back whole by Java
 * serialization on disable, so addresses seen since enable exist only in memory until then. Every
 * user-facing string passes through translatePreferred, which reads it from config under
 * messages.<id> or stores the default there on first use.
 */
package me.lol768.findIP;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener {
	
	
	
	/*******************	FIELDS	***************/
	
	HashMap<String, playerIpList> map = new HashMap<String,playerIpList>(); 
	
	//A function to get a message from config if it exists, or write a new property to config and use it.
	public String translatePreferred(int id, String defaultMessage) {
		// With no messages.<id> entry, done stays null, so the default is written to config and
		// saved; for example, with no messages.9 entry, id 9 stores and returns the given default,
		// and later calls return whatever is saved there, including edits.
		String done = null;
		if (this.getConfig().contains("messages." + id)) {
			 done = getConfig().getString("messages." + id);
		}
		if (done == null) {
			this.getConfig().set("messages." + id, defaultMessage);
			this.saveConfig();
			return defaultMessage;
		} else {
			return done;
		}
	}
	
	public void onEnable() {
		Logger log = Bukkit.getLogger();
		log.info(this.translatePreferred(1,"[FindIP] Enabled"));
		// Registering this instance is what lets onJoin receive pre-login events.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		// Creating the folder here lets the later save in onDisable write IPhistory.bin into it.
		if (!getDataFolder().exists()) {
			getDataFolder().mkdir();
			log.info(this.translatePreferred(2,"Created data folder"));
		}
		try {
		 // The cast is unchecked; a missing or unreadable file throws, which leaves map as the
		 // empty map from the field initializer.
		 this.map = (HashMap<String, playerIpList>) load(this.getDataFolder() + "/IPhistory.bin");
		} catch (Exception e) {
			log.severe(this.translatePreferred(3, "Couldn't load IP list. First use?"));
		}
	}
	
	public void onDisable() {
		this.saveConfig();
		Logger log = Bukkit.getLogger();
		log.info(this.translatePreferred(4,"[FindIP] Disabled"));
		if (!getDataFolder().exists()) {
			getDataFolder().mkdir();
			log.info(this.translatePreferred(5,"Created data folder"));
		}
		try {
			// Writes the whole map in one object stream, replacing the previous file; a failure is
			// only logged, so that session's history is not kept on disk.
			save(this.map, this.getDataFolder() + "/IPhistory.bin");
		} catch (Exception e) {
			log.severe(this.translatePreferred(6,"Couldn't save IP list. Permissions issue?"));
		}
	}
	
	
	public static void save (Object obj, String path) throws Exception  {
		// Both streams are closed by try-with-resources even when writeObject throws, and the
		// exception then reaches the caller.
		try (FileOutputStream fos = new FileOutputStream(path);
		ObjectOutputStream oos = new ObjectOutputStream(fos)) {
		oos.writeObject(obj);
		oos.flush();
		}
		}

		public static Object load (String path) throws Exception {
		try (FileInputStream fis = new FileInputStream(path);
		ObjectInputStream ois = new ObjectInputStream(fis)) {
		// Returns whatever object graph the file holds; callers must cast it.
		return ois.readObject();
		}
		} 

		
		
	
	/*******************	EVENT HANDLER	***************/
	
	@EventHandler
	public void onJoin(PlayerPreLoginEvent e) {
		Logger l = Bukkit.getLogger();
		l.info("Got " + e.getName());
		// Keys are the name as given at pre-login, so the same name arriving from different
		// addresses builds one list.
		if (map.containsKey(e.getName())) { //If the player is already registered in the data file
			playerIpList i = map.get(e.getName());
			i.addIP(e.getAddress().getHostAddress()); //Attempt to add IP to list, will only be added if not already there.
			map.put(e.getName(), i);
		} else { //Player not previously known.
			// A new list starts with this connection's address as its only entry.
			playerIpList i = new playerIpList(e.getAddress().getHostAddress());
			map.put(e.getName(), i);
		}
	}
	
	
	
	
	
	/*******************	COMMAND HANDLER	***************/
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Without the findip.compare permission this block is skipped silently and the method
		// still returns true.
		if (commandLabel.equalsIgnoreCase("compare") && sender.hasPermission("findip.compare")) {
			try {
				// A wrong argument count only prints the hint; it does not reach the offline
				// fallback below.
				if (!(args.length == 2)) {
					sender.sendMessage(ChatColor.RED + translatePreferred(12, "You need to specify two players"));
				} else {
					// getPlayer returns null for a name with no online match, so the address
					// lookup below throws and control jumps to the catch.
					Player one = Bukkit.getPlayer(args[0]);
					Player two = Bukkit.getPlayer(args[1]);
					if (one.getAddress().getAddress().getHostAddress().equals(two.getAddress().getAddress().getHostAddress())) {
						sender.sendMessage(ChatColor.GREEN + translatePreferred(13, "Those players currently have the same IP address"));
						sender.sendMessage(one.getAddress().getAddress().getHostAddress());
					} else {
						sender.sendMessage(ChatColor.RED + translatePreferred(14, "Those players do not currently have the same IP"));
						sender.sendMessage(one.getAddress().getAddress().getHostAddress());
						sender.sendMessage(two.getAddress().getAddress().getHostAddress());
						sender.sendMessage(ChatColor.BLUE + translatePreferred(15, "You may want to use /ip to manually compare past IP addresses"));
					}
				}
			} catch (Exception e) {
				sender.sendMessage(ChatColor.RED + translatePreferred(11, "Those players aren't online. Doing offline comparing..."));
				// The fallback runs /ip for each name so the stored histories are shown; players
				// go through performCommand, other senders such as the console through
				// dispatchCommand.
				if (sender instanceof Player) {
					Player p = (Player) sender;
					p.performCommand("ip " + args[0]);
					p.performCommand("ip " + args [1]);
				} else {
					Bukkit.dispatchCommand(sender, "ip " + args[0]);
					Bukkit.dispatchCommand(sender, "ip " + args[1]);
				}
			}
		}
		if (commandLabel.equalsIgnoreCase("ip")) {
			if (sender.hasPermission("findip.get")) { //If the sender has permission. This is the main command.
				if (args.length == 1) { //If we're searching for a specified player, not ourself!
					try {
						// An offline name makes p null, so the first use of it throws and the
						// catch reports from stored history instead.
						Player p = Bukkit.getPlayer(args[0]); //Get the player
						String message = translatePreferred(7,"player's #6current IP is: ipAddress");
						message = message.replaceAll("player", p.getName());
						// The section sign is Minecraft's colour-code prefix, so '#6' in the
						// template becomes a gold colour code.
						String chara = String.valueOf('\u00A7');
						message = message.replaceAll("#", chara);
						message = message.replaceAll("ipAddress", p.getAddress().getAddress().getHostAddress());
						sender.sendMessage(message); //Print their IP
						if (map.containsKey(p.getName())) { //Player is in datastore
							sender.sendMessage(ChatColor.GOLD + translatePreferred(8,"Past IP addresses have included:"));
							Iterator li = map.get(p.getName()).returnIterator(); //Get list of past IPs of this player
							StringBuilder build = new StringBuilder(1000);
							// Appending the first entry before the loop puts commas only between
							// entries, so a history of a, b, c prints as a,b,c.
							if (li.hasNext()) {
								build = build.append(li.next());
							}
							while (li.hasNext()) { //Loop through the list appending IPs to the stringbuilder.
								build = build.append(",");
								build = build.append(li.next());
							}
							sender.sendMessage(build.toString()); //Print the generated list.
							return true;
						}
					} catch (Exception e) { //If an error is thrown, the player isn't online.
						sender.sendMessage(ChatColor.RED + translatePreferred(9,"Player isn't currently online")); //Simple message to tell player isn't online
						// The lookup uses args[0] exactly as typed, so it matches only a stored
						// name with the same spelling and case.
						if (map.containsKey(args[0])) {
							sender.sendMessage(ChatColor.GOLD + translatePreferred(8,"Past IP addresses have included:"));
							Iterator li = map.get(args[0]).returnIterator();
							StringBuilder build = new StringBuilder(1000);
							if (li.hasNext()) {
								build = build.append(li.next());
							}
							while (li.hasNext()) {
								build = build.append(",");
								build = build.append(li.next());
							}
							sender.sendMessage(build.toString());
							return true;
						}
					}
				} else { //Searching for the sender's ownIP
					if (sender instanceof Player) { //If it IS a player
						Player p = (Player) sender;
						String message = translatePreferred(7,"player's #6current IP is: ipAddress");
						message = message.replaceAll("player", p.getName());
						String chara = String.valueOf('\u00A7');
						message = message.replaceAll("#", chara);
						message = message.replaceAll("ipAddress", p.getAddress().getAddress().getHostAddress());
						sender.sendMessage(message);
						if (map.containsKey(p.getName())) {
							sender.sendMessage(ChatColor.GOLD + translatePreferred(8,"Past IP addresses have included:"));
							Iterator li = map.get(p.getName()).returnIterator();
							StringBuilder build = new StringBuilder(1000);
							if (li.hasNext()) {
								build = build.append(li.next());
							}
							while (li.hasNext()) {
								build = build.append(",");
								build = build.append(li.next());
							}
							sender.sendMessage(build.toString());
							return true;

						}
					} else { //If it ISN'T a player, give some helpful instructions and print the stored IP lists.
						// Console and other non-player senders have no address of their own, so
						// the whole map is printed, each name followed by its list.
						sender.sendMessage(ChatColor.RED + translatePreferred(16,"Unsupported Command Sender! Use /ip <player>"));
						sender.sendMessage(map.toString());
					}
				}
			} else {
				sender.sendMessage(ChatColor.RED + translatePreferred(10,"You don't have permission!"));
			}

		}
		// Returning true on every path means Bukkit never shows the command's usage text.
		return true;
	}
}
