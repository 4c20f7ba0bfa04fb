/*
 * Runs the FindIP plug-in through whole server sessions and checks the exact text, colour codes
 * included, that each session prints. Each test hands console lines to run, which starts a server
 * on the test's temporary folder, loads the built classes, replays the lines and stops. Where a
 * test calls run twice, the second session starts from what the first one left in that folder,
 * such as config.yml, server.properties or the stored address list.
 */
package me.lol768.findIP;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of FindIP 004, typed at the console of the stand-in server that loads this plug-in as built.
 */
class mainTest {
	@TempDir
	File folder;

	// Starts a server on folder with this plug-in, types the lines, stops, and gives all that it printed.
	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Joining the lines with newlines gives the reader one command per line. When it runs out,
		// the server stops and calls onDisable.
		Server.run(folder, new PrintStream(out, true, "UTF-8"), new BufferedReader(new StringReader(String.join("\n", lines))), "target/classes");
		return out.toString("UTF-8");
	}

	@Test
	void loadLogsEnabledAndDisabled() throws Exception {
		String out = run();
		assertTrue(out.startsWith("[INFO] [FindIP] Enabled\n"));
		assertTrue(out.endsWith("[INFO] [FindIP] Disabled\n"));
	}

	@Test
	void ipOfOnlinePlayerGivesCurrentAndPastAddresses() throws Exception {
		// The lower-case name finds Alice because online players are looked up by lower-cased
		// name.
		assertTrue(run("join Alice 10.0.0.1", "ip alice").contains("Alice's §6current IP is: 10.0.0.1\n§6Past IP addresses:\n10.0.0.1\n"));
	}

	@Test
	void ipOfOfflinePlayerGivesPastAddressesOrNoRecords() throws Exception {
		String out = run("join Alice 10.0.0.1", "quit Alice", "ip Alice", "ip Nobody");
		// Alice's history follows its heading with no line break. Nobody never joined, so that
		// lookup gets the no-records message.
		assertTrue(out.contains("\n§6Past IP addresses:10.0.0.1\n§cPlayer isn't currently online, we have no past records\n"));
	}

	@Test
	void ipAloneGivesOwnAddressOrEveryStoredPlayer() throws Exception {
		// op Alice gives her every permission. Her replies are prefixed with [Alice], and the
		// console's are not.
		String out = run("join Alice 10.0.0.1", "op Alice", "as Alice ip", "ip Nobody", "ip");
		assertTrue(out.contains("[Alice] Alice's §6current IP is: 10.0.0.1\n[Alice] §6Past IP addresses:10.0.0.1\n"));
		// The offline lookup's message is not printed in place of the console's
		assertTrue(out.contains("§cPlayer isn't currently online, we have no past records\n§cUnsupported Command Sender! Use /ip <player>\n{Alice=[10.0.0.1]}\n"));
	}

	/**
	 * Bob is never made an operator, so Player.hasPermission is false for him.
	 */
	@Test
	void ipAndCompareNeedPermission() throws Exception {
		// /compare without findip.compare says nothing
		assertTrue(run("join Bob 10.0.0.2", "as Bob ip", "as Bob compare Bob Bob").endsWith("[Bob] §cYou don't have permission!\n[INFO] [FindIP] Disabled\n"));
	}

	@Test
	void loginAddressesAreKeptOnceInFirstSeenOrder() throws Exception {
		String out = run("join Alice 10.0.0.1", "quit Alice", "join Alice 10.0.0.3", "quit Alice", "join Alice 10.0.0.1", "ip Alice");
		assertTrue(out.contains("[INFO] Got Alice\n"));
		assertTrue(out.contains("§6Past IP addresses:\n10.0.0.1,10.0.0.3\n"));
	}

	@Test
	void offlineModeServerIsWarnedAtEachLogin() throws Exception {
		assertFalse(run("join Alice 10.0.0.1").contains("[WARNING]"));
		// Writing online-mode=false makes getOnlineMode return false. With no file it defaults to
		// true, which is why the first session shows no warning.
		Files.writeString(new File(folder, "server.properties").toPath(), "online-mode=false\n");
		String warning = "[WARNING] [FindIP] We will not support offline mode servers. There is no guarantee this plugin will work.\n";
		String out = run("join Alice 10.0.0.1", "join Bob 10.0.0.2");
		// The warning comes before each Got line, so it is given once per login rather than once
		// per session.
		assertTrue(out.contains(warning + "[INFO] Got Alice\n" + warning + "[INFO] Got Bob\n"));
	}

	@Test
	void compareOnlinePlayers() throws Exception {
		String out = run("join Alice 10.0.0.1", "join Bob 10.0.0.1", "join Carol 10.0.0.3", "compare Alice Bob", "compare Alice Carol");
		assertTrue(out.contains("§aThose players currently have the same IP address\n10.0.0.1\n§cThose players do not currently have the same IP\n10.0.0.1\n10.0.0.3\n§9You may want to use /ip to manually compare past IP addresses\n"));
	}

	@Test
	void compareFallsBackToIpOfBothOrAsksForTwoNames() throws Exception {
		// Neither name is online, so the fallback prints Alice's history and then the no-records
		// message for Nobody. A single name gets the request for two.
		String out = run("join Alice 10.0.0.1", "quit Alice", "compare Alice Nobody", "compare Alice");
		assertTrue(out.contains("§cThose players aren't online. Doing offline comparing...\n§6Past IP addresses:10.0.0.1\n§cPlayer isn't currently online, we have no past records\n"));
		assertTrue(out.contains("\n§cYou need to specify two players\n"));
	}

	@Test
	void messageEditedInConfigIsPrinted() throws Exception {
		run("ip Nobody");
		Path config = new File(folder, "plugins/FindIP/config.yml").toPath();
		String text = Files.readString(config);
		assertTrue(text.contains("'9': Player isn't currently online, we have no past records\n"));
		// The saved key '9' is quoted because it is a string that looks like a number. Written
		// unquoted, it is read back as a number and turned into text again.
		Files.writeString(config, text.replace("'9': Player isn't currently online, we have no past records", "9: Gone"));
		assertTrue(run("ip Nobody").contains("\n§cGone\n"));
	}

	@Test
	void historySurvivesRestart() throws Exception {
		// No list exists on the first start, so SEVERE is logged. The second start loads the list
		// without that error.
		assertTrue(run("join Alice 10.0.0.1").contains("[SEVERE] Couldn't load IP list. First use?\n"));
		String out = run("ip Alice");
		assertFalse(out.contains("[SEVERE]"));
		assertTrue(out.contains("\n§6Past IP addresses:10.0.0.1\n"));
	}
}
