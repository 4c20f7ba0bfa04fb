/*
 * Holds one player's distinct IP address strings in first-seen order, and is serializable so the
 * whole name-to-list map can be written to disk.
 */
package me.lol768.findIP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class playerIpList implements Serializable {
	
	List<String> ip = new ArrayList<String>();
	//Constructor
	public playerIpList(String hostAddress) {
		ip.add(hostAddress);
	}
	//Readable list
	@Override
	public String toString() {
		return ip.toString();
	}
	
	//List operations
	public boolean addIP(String p) {
		// Duplicates are refused and reported by returning false.
		if (ip.contains(p)) {
			return false;
		}
		ip.add(p);
		return true;
	}
	//Return this list's iterator
	public Iterator returnIterator() {
		return ip.iterator();
	}
}
