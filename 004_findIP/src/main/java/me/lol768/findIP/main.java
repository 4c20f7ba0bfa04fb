/*
 * Tracks the IP addresses each player logs in from and answers /ip and /compare lookups for staff.
 * Logins add the player's current address to a per-name history in the shared map. That map is
 * read back from IPhistory.bin in the data folder on enable and written there again on disable
 * using Java object serialization. Every message shown to users goes through translatePreferred,
 * so missing config entries are filled with defaults as they are first used.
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
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener {
	/**
	 * Player name to address history; starts empty, is replaced by the loaded file on enable, and
	 * is only written back to disk in onDisable.
	 */
	HashMap<String, playerIpList> map = new HashMap<String, playerIpList>();

	// Returns the configured message for the id, storing the default when none is set
	public String translatePreferred(int id, String defaultMessage) {
		String done = null;
		// A key that exists but holds no string also ends with done null, so it gets the default
		// written over it too. For example, if messages.7 is missing, the default is stored under
		// messages.7, the config is saved, and the default is returned.
		if (this.getConfig().contains("messages." + id)) {
			done = this.getConfig().getString("messages." + id);
		}
		if (done == null) {
			this.getConfig().set("messages." + id, defaultMessage);
			this.saveConfig();
			return defaultMessage;
		}
		return done;
	}

	@Override
	public void onEnable() {
		Logger log = Bukkit.getLogger();
		log.info(translatePreferred(1, "[FindIP] Enabled"));
		// Registering this plugin as a listener is what lets onJoin receive login events.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		if (!this.getDataFolder().exists()) {
			this.getDataFolder().mkdir();
			log.info(translatePreferred(2, "Created data folder"));
		}
		try {
		// A missing file on first run, an unreadable file or a failed cast all land in the catch
		// and leave the empty map in place.
		map = (HashMap<String, playerIpList>) load(this.getDataFolder() + "/IPhistory.bin");
		} catch ( Exception e ) {
			log.severe(translatePreferred(3, "Couldn't load IP list. First use?"));
		}
	}
	
	@Override
	public void onDisable() {
		this.saveConfig();
		Logger log = Bukkit.getLogger();
		log.info(translatePreferred(4, "[FindIP] Disabled"));
		
		

		// The folder is created again here because save writes its file inside it.
		if (!this.getDataFolder().exists()) {
			this.getDataFolder().mkdir();
			log.info(translatePreferred(5, "Created data folder"));
		}
		try {
		save( map, this.getDataFolder() + "/IPhistory.bin");
		} catch ( Exception e ) {
			log.severe(translatePreferred(6, "Couldn't save IP list. Permissions issue?"));
		}
	}

	/**
	 * Both streams are closed by try-with-resources; the map and its values must be serializable
	 * or writeObject throws and the caller logs the failure.
	 */
	public static void save( final Object obj, final String path ) throws Exception
	{
	    try ( final FileOutputStream fos = new FileOutputStream( path );
	          final ObjectOutputStream oos = new ObjectOutputStream( fos ) ) {
	        oos.writeObject( obj );
	        oos.flush();
	    }
	}

	/**
	 * Returns whatever object graph is in the file; the caller must cast it to the expected type.
	 */
	public static Object load( final String path ) throws Exception
	{
	    try ( final FileInputStream fis = new FileInputStream( path );
	          final ObjectInputStream ois = new ObjectInputStream( fis ) ) {
	        return ois.readObject();
	    }
	}
	
	
	/**
	 * Runs at login, so the address recorded is the one this connection uses.
	 */
	@EventHandler
	public void onJoin(PlayerLoginEvent e) {
		if (!Bukkit.getServer().getOnlineMode()) {
			Logger l = Bukkit.getLogger();
			l.warning("[FindIP] We will not support offline mode servers. There is no guarantee this plugin will work.");
		}
		Logger l = Bukkit.getLogger();
		l.info("Got " + e.getPlayer().getName());
		// The existing history object is changed in place, so the put stores the same reference
		// again.
		if (map.containsKey(e.getPlayer().getName())) {
			playerIpList i = map.get(e.getPlayer().getName());
			i.addIP(e.getAddress().getHostAddress());
			map.put(e.getPlayer().getName(), i);
		} else {
			// A new history starts with only this login's address.
			playerIpList il = new playerIpList(e.getAddress().getHostAddress());
		map.put(e.getPlayer().getName(), il );
		}
	}


	/**
	 * Every path returns true, so the server never shows the command's usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		if (commandLabel.equalsIgnoreCase("compare") && sender.hasPermission("findip.compare")) {
			try {
			if (args.length != 2) {
				sender.sendMessage(ChatColor.RED + translatePreferred(12, "You need to specify two players"));
			} else {
				Player one = Bukkit.getPlayer(args[0]);
				Player two = Bukkit.getPlayer(args[1]);
				// Only the current connection addresses are compared, as host address strings.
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
				// An offline player yields null above; fall back to the stored history via /ip
				sender.sendMessage( ChatColor.RED + translatePreferred(11, "Those players aren't online. Doing offline comparing..."));
				// A player sender goes through performCommand, so the /ip permission check applies
				// to them; other senders use dispatchCommand. Both come back into onCommand under
				// the "ip" label.
				if (sender instanceof Player) {
					Player p = (Player) sender;
					p.performCommand("ip " + args[0] );
					p.performCommand("ip " + args[1] );
				} else {
					Bukkit.dispatchCommand(sender, "ip " + args[0]);
					Bukkit.dispatchCommand(sender, "ip " + args[1]);
				}
			}
			}
		
		if (commandLabel.equalsIgnoreCase("ip")) {
			if (sender.hasPermission("findip.get")) {
			if (args.length == 1) {
				try {
					// An offline or unknown name gives null here, so p.getName() below throws and the catch
					// answers from the stored history instead.
					Player p = Bukkit.getPlayer(args[0]);
					String message = translatePreferred(7, "player's #6current IP is: ipAddress");
					message = message.replaceAll("player", p.getName());
					// '#' in the message stands for the colour code prefix
					String chara = "§";
					message = message.replaceAll("#", chara );
					message = message.replaceAll("ipAddress", p.getAddress().getAddress().getHostAddress());
					sender.sendMessage(message);
					if (map.containsKey(p.getName())) {
						sender.sendMessage( ChatColor.GOLD + translatePreferred(8, "Past IP addresses:"));
						// The first entry is added without a separator and each later one after a
						// comma, giving a,b,c; an empty history gives an empty line.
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
					// With no stored history the method only shows the current IP and then returns
					// true at the end.
					return true;
					}	
				}
				catch ( Exception e ) {
					// The history is looked up by the raw argument, so it must match the stored
					// name exactly, including case.
					if (map.containsKey(args[0])) {
						Iterator li = map.get(args[0]).returnIterator();	
						StringBuilder build = new StringBuilder(1000);
						if (li.hasNext()) {
							build = build.append(li.next());
						}
						while (li.hasNext()) {
							build = build.append(",");
							build = build.append(li.next());
						}
						sender.sendMessage( ChatColor.GOLD + translatePreferred(8, "Past IP addresses:") + build.toString());
						return true;
					}
					sender.sendMessage( ChatColor.RED + translatePreferred(9, "Player isn't currently online, we have no past records"));
				}
			} else {	
			// With no name given, a player sender gets their own current and past addresses.
			if (sender instanceof Player) {
				Player p = (Player) sender;
				String message = translatePreferred(7, "player's #6current IP is: ipAddress");
				message = message.replaceAll("player", p.getName());
				String chara = "§";
				message = message.replaceAll("#", chara );
				message = message.replaceAll("ipAddress", p.getAddress().getAddress().getHostAddress());
				sender.sendMessage(message);
				if (map.containsKey(p.getName())) {
					Iterator li = map.get(p.getName()).returnIterator();	
					StringBuilder build = new StringBuilder(1000);
					if (li.hasNext()) {
						build = build.append(li.next());
					}
					while (li.hasNext()) {
						build = build.append(",");
						build = build.append(li.next());
					}
					sender.sendMessage( ChatColor.GOLD + translatePreferred(8, "Past IP addresses:") + build.toString());
					return true;
				}
				sender.sendMessage( ChatColor.RED + translatePreferred(9, "Player isn't currently online, we have no past records"));
				} else {
					sender.sendMessage( ChatColor.RED + translatePreferred(16, "Unsupported Command Sender! Use /ip <player>"));
					// The console sender also gets the whole map printed through its toString.
					sender.sendMessage(map.toString());
				}
			}
		} else {
			// Reached only for the ip label when the sender lacks findip.get.
			sender.sendMessage( ChatColor.RED + translatePreferred(10 , "You don't have permission!"));
		}
		}
		return true;
	}
}
