/*
 * Broadcasts the current poll's name and description to every online player, then reschedules
 * itself to repeat for as long as the config's active flag stays true.
 */
package me.firebreath15.xvote;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class VoteTask extends BukkitRunnable {
	xVote plugin;


	VoteTask(xVote plugin) {
		this.plugin = plugin;
	}


	public void run() {
		// When active is false, nothing is sent and nothing is rescheduled, so the repeating cycle
		// ends here.
		if (plugin.getConfig().getBoolean("active") == true) {
			for (Player playa : plugin.getServer().getOnlinePlayers()) {
				playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.YELLOW + "==========[ xVote ]==========");
				playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "This server is taking a poll and wants your vote!");
				playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "Vote Name: " + ChatColor.GREEN + plugin.getConfig().get("vote.name"));
				playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "Vote Description: " + ChatColor.GREEN + plugin.getConfig().get("vote.desc"));
				playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "Use command " + ChatColor.GOLD + "/xVote Vote <vote>" + ChatColor.RED + " to vote!");
				playa.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.YELLOW + "==========[ xVote ]==========");
			}
			// A new instance is scheduled because a BukkitRunnable can only be scheduled once. At
			// 20 ticks per second, 8400 ticks is 420 seconds, or 7 minutes.
			new VoteTask(this.plugin).runTaskLater(this.plugin, 8400L);
		}
	}
}
