// Stand-in for the Bukkit server's API: a task for the server's clock.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/** Runs this task once, delay ticks from now. */
	public void runTaskLater(JavaPlugin plugin, long delay) {
		plugin.getServer().schedule(plugin, this, delay);
	}
}
