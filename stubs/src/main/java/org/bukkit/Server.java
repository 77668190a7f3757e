// Stand-in for the Bukkit server: the members that plug-ins call, and a console server that loads
// the plug-in jars in plugins/ and reads the lines that README lists from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private record Task(long due, JavaPlugin plugin, Runnable task) {
	}

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager(this);
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final List<Task> tasks = new ArrayList<>();
	private final CommandSender console = new CommandSender(this, "console");
	private long now;

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		File[] jars = Objects.requireNonNullElse(new File("plugins").listFiles((dir, name) -> name.endsWith(".jar")), new File[0]);
		Arrays.sort(jars);
		for (File jar : jars) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			try {
				server.line(line);
			} catch (Exception e) {
				e.printStackTrace(server.out);
			}
		}
		server.stop();
	}

	/** Loads the plug-in in a jar, or a folder of classes, by its plugin.yml, and enables it. */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugins.add(plugin);
		// Unlike Bukkit, which loads every plug-in before enabling any and calls onLoad, this stub
		// enables each plug-in as soon as it is loaded.
		pluginManager.enablePlugin(plugin);
	}

	/** One console line: join, quit, op, tick, "NAME: command", or a console command. */
	public void line(String line) throws ReflectiveOperationException {
		String[] words = line.split(" ", 2);
		int colon = line.indexOf(": ");
		switch (words[0]) {
		case "join" -> {
			Player player = new Player(this, words[1]);
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		case "quit" -> players.remove(words[1]);
		case "op" -> ops.add(words[1]);
		case "tick" -> tick(Long.parseLong(words[1]));
		default -> {
			if (colon > 0 && !line.substring(0, colon).contains(" ")) {
				Player player = players.get(line.substring(0, colon));
				if (player == null) {
					print(line.substring(0, colon) + " is not online");
				} else {
					dispatch(player, line.substring(colon + 2));
				}
			} else {
				dispatch(console, line);
			}
		}
		}
	}

	/** Disables every plug-in, as the server does when it stops. */
	public void stop() {
		for (JavaPlugin plugin : plugins) {
			pluginManager.disablePlugin(plugin);
		}
	}

	private void dispatch(CommandSender sender, String text) {
		String[] words = text.replaceFirst("^/", "").split(" ");
		for (JavaPlugin plugin : plugins) {
			for (String name : plugin.getDescription().getCommands().keySet()) {
				if (name.equalsIgnoreCase(words[0])) {
					// The result of onCommand is dropped here, while Bukkit sends the command's
					// usage text when it is false; this stub also does not match aliases.
					plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
					return;
				}
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	/** Moves the clock on, running each task that falls due, in order. */
	private void tick(long ticks) {
		long end = now + ticks;
		for (Task task; (task = next(end)) != null;) {
			tasks.remove(task);
			now = task.due();
			task.task().run();
		}
		now = end;
	}

	private Task next(long end) {
		return tasks.stream().filter(task -> task.due() <= end).min(Comparator.comparingLong(Task::due)).orElse(null);
	}

	public void schedule(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(now + delay, plugin, task));
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin() == plugin);
	}

	/** The console and operators hold every permission; other players those declared "default: true". */
	public boolean hasPermission(CommandSender sender, String permission) {
		// Only a Boolean true default grants a permission to non-operators here; Bukkit also
		// accepts the strings "op", "not op" and "false", so "not op" grants nothing in this stub.
		return sender == console || ops.contains(sender.getName()) || plugins.stream().anyMatch(plugin -> Boolean.TRUE.equals(plugin.getDescription().getPermissions().getOrDefault(permission, Map.of()).get("default")));
	}

	public void print(String line) {
		out.println(line);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}
}
