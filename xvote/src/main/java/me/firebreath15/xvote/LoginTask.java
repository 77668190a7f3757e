package me.firebreath15.xvote;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Login notice showing the current vote's name and description to the player whose name is in
 * its player field, given when the task is created.
 */
public class LoginTask extends BukkitRunnable {
	xVote plugin;
	String player;
	LoginTask(xVote plugin, String player) {
		this.plugin = plugin;
		this.player = player;
	}
	@Override
	public void run() {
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
