package me.firebreath15.xvote;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Login notice showing the current vote's name and description to the player whose name is in
 * latest-player when the task runs.
 */
public class LoginTask extends BukkitRunnable {
	xVote plugin;
	LoginTask(xVote plugin) {
		this.plugin = plugin;
	}
	@Override
	public void run() {
		// The name is read at run time, not captured when the task was created.
		String player = plugin.getConfig().getString("latest-player");
		Player playa = plugin.getServer().getPlayer(player);
		// The player may have left before the delayed task ran
		if (playa == null) {
			return;
		}
		playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.YELLOW + "==========[ xVote ]==========" );
		playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "Theres a vote going on, and we need you!");
		playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "Vote Name: " + ChatColor.GREEN + plugin.getConfig().get("vote.name"));
		playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "Vote Description: " + ChatColor.GREEN + plugin.getConfig().get("vote.desc"));
		playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "Use command " + ChatColor.GOLD + "/xVote Vote <vote>");
		playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.YELLOW + "==========[ xVote ]==========" );
	}
}
