/*
 * Stand-in for the Minecraft server and for the Bukkit API's Server, not the real ones: it loads plug-in
 * jars (or classes folders) through their plugin.yml and is driven from a console, one line at a time:
 *   join NAME ADDRESS   a player connects from ADDRESS and is online
 *   quit NAME           the player goes offline
 *   op NAME             that player has every permission from now on
 *   as NAME LINE        the online player NAME types the command LINE
 *   stop                onDisable for each plug-in, then exit
 * Any other line is a command typed at the console, which has every permission.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	// Declared command name, lower-cased, to the plug-in that answers it
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	// Online players by lower-cased name
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	// folder is the server's folder; all that the server and its plug-ins print goes to out.
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
		Logger log = Bukkit.getLogger();
		log.setUseParentHandlers(false);
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
				out.flush();
			}

			public void close() {
			}
		});
	}

	// Loads the plug-in in a jar or classes folder through its own plugin.yml, and enables it.
	@SuppressWarnings("unchecked")
	public void load(File plugin) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { plugin.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin main = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		main.setDataFolder(new File(folder, "plugins/" + description.get("name")));
		// Only command names are kept; plugin.yml aliases and permission are ignored here, unlike
		// Bukkit.
		Map<String, Object> declared = (Map<String, Object>) description.get("commands");
		if (declared != null) {
			for (String name : declared.keySet()) {
				commands.put(name.toLowerCase(), main);
			}
		}
		plugins.add(main);
		main.onEnable();
	}

	// Takes one console line other than stop.
	public void command(String line) throws Exception {
		String[] words = line.trim().split(" +", 3);
		if (words[0].equals("join")) {
			InetAddress address = InetAddress.getByName(words[2]);
			Player player = new Player(words[1], new InetSocketAddress(address, 25565), out, ops);
			pluginManager.callEvent(new PlayerPreLoginEvent(words[1], address));
			pluginManager.callEvent(new PlayerLoginEvent(player, address));
			players.put(words[1].toLowerCase(), player);
		} else if (words[0].equals("quit")) {
			players.remove(words[1].toLowerCase());
		} else if (words[0].equals("op")) {
			ops.add(words[1].toLowerCase());
		} else if (words[0].equals("as")) {
			getPlayer(words[1]).performCommand(words[2]);
		} else if (!words[0].isEmpty()) {
			dispatchCommand(console, line);
		}
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// online-mode from server.properties in the server's folder; true when the file or key is absent.
	public boolean getOnlineMode() {
		// Read at each call; Bukkit gives the value loaded at startup.
		Properties properties = new Properties();
		try (Reader in = Files.newBufferedReader(new File(folder, "server.properties").toPath())) {
			properties.load(in);
		} catch (IOException e) {
			// No file: the default stands.
		}
		return Boolean.parseBoolean(properties.getProperty("online-mode", "true").trim());
	}

	public Player getPlayer(String name) {
		// Exact name ignoring case; Bukkit's getPlayer also matches a name prefix.
		return players.get(name.toLowerCase());
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		// A false return goes back unseen; Bukkit would send the plugin.yml usage, if any.
		return plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	// Starts a server on folder with the given plug-ins, takes the lines of in until stop or their end, then stops.
	public static void run(File folder, PrintStream out, BufferedReader in, String... plugins) throws Exception {
		Server server = new Server(folder, out);
		for (String plugin : plugins) {
			server.load(new File(plugin));
		}
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				server.command(line);
			} catch (Exception e) {
				out.println(e);
			}
		}
		server.stop();
	}

	// java -jar server.jar PLUGIN.jar ...: the working directory is the server's folder.
	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		run(new File("."), out, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), args);
	}
}
