// Stand-in for the Bukkit server's API: the plug-ins' event listeners, and enabling and disabling
// plug-ins as Bukkit does.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	/** Hands the event to each registered @EventHandler method that takes its type. */
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Listener listener : new ArrayList<>(listeners.keySet())) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(true);
	}

	/** Calls onDisable, then cancels the plug-in's tasks and unregisters its listeners. */
	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
		server.cancelTasks(plugin);
		listeners.values().removeIf(owner -> owner == plugin);
	}
}
