// Stand-in for the Bukkit server's API: the console or a player. A message it receives is printed
// as "[to NAME] text", colour codes removed.
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
	private final Server server;
	private final String name;

	public CommandSender(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public boolean hasPermission(String permission) {
		return server.hasPermission(this, permission);
	}

	public void sendMessage(String message) {
		server.print("[to " + name + "] " + message.replaceAll("\u00a7.", ""));
	}
}
