/*
 * Handles the "ip" command: a sender holding findip.get gets the IP address of the one named
 * player, or their own address otherwise.
 */
package me.lol768.findIP;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{

	  
	public void onEnable() {}
	 
	public void onDisable() {}
	  
	/**
	 * Returns true on every path, so Bukkit never prints the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
	    if(cmd.getName().equalsIgnoreCase("ip")){
	    	if(sender.hasPermission("findip.get")){
	    		// Any argument count other than one falls through to the sender's own address.
	    		if(args.length==1){
	    			//Get the IP of who they've specified
	    			try{
	    			Player p = Bukkit.getPlayer(args[0]);
	    			sender.sendMessage(p.getName()+" has an IP of "+p.getAddress().getAddress().getHostAddress());
	    			} catch (Exception e) {
	    				// A name that matches no online player leaves p null, so the message line
	    				// throws and lands here.
	    				sender.sendMessage("No such user");
	    			}
	    		} else {
	    			//Get their own IP
	    			if(sender instanceof Player){
	    				Player p = (Player) sender;
	    				sender.sendMessage(p.getName()+" has an IP of "+p.getAddress().getAddress().getHostAddress());
	    			} else {
	    				// Senders that are not players, such as the console, have no address to
	    				// report.
	    				sender.sendMessage("Unsupported command sender");
	    			}
	    		}
	    	} else {
	    		sender.sendMessage("You need permission: findip.get");
	    	}
	    }
	    return true; 
	}
}
