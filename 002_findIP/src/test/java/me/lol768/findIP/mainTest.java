package me.lol768.findIP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of FindIP 002, typed at the console of the stand-in server that loads this plug-in as built.
 */
class mainTest {
	@TempDir
	File folder;

	// Starts a server on folder with this plug-in, types the lines, stops, and gives all that it printed.
	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Server.run(folder, new PrintStream(out, true, "UTF-8"), new BufferedReader(new StringReader(String.join("\n", lines))), "target/classes");
		return out.toString("UTF-8");
	}

	@Test
	void loadAnswersIpButNotCompare() throws Exception {
		// Exact output: this build logs nothing at load or stop and declares no compare command.
		assertEquals("No such user\nUnknown command\n", run("ip Nobody", "compare Alice Bob"));
	}

	@Test
	void ipOfOnlinePlayer() throws Exception {
		assertTrue(run("join Alice 10.0.0.1", "ip alice").contains("Alice has an IP of 10.0.0.1\n"));
	}

	@Test
	void ipOfPlayerNotOnline() throws Exception {
		// A player gone offline is answered as if unknown, with no past addresses.
		assertEquals("No such user\n", run("join Alice 10.0.0.1", "quit Alice", "ip Alice"));
	}

	@Test
	void ipAloneGivesOwnAddressOrRefusesConsole() throws Exception {
		// Lines to the console carry no name prefix, unlike those to Alice.
		assertEquals("[Alice] Alice has an IP of 10.0.0.1\nUnsupported command sender\n", run("join Alice 10.0.0.1", "op Alice", "as Alice ip", "ip"));
	}

	@Test
	void ipNeedsPermission() throws Exception {
		assertEquals("[Bob] You need permission: findip.get\n", run("join Bob 10.0.0.2", "as Bob ip Bob"));
	}
}
