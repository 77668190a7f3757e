package me.firebreath15.xvote;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LoginListener implements Listener {
	xVote plugin;
	LoginListener(xVote plugin) {
		this.plugin = plugin;
	}
	@EventHandler
	public void onLogin(PlayerJoinEvent event) {
		// All three must hold: a poll is active, login messages are on, and the player has
		// xvote.seemsg.
		if(plugin.getConfig().getBoolean("active") && plugin.getConfig().getBoolean("msg-status") && event.getPlayer().hasPermission("xvote.seemsg")) {
			new LoginTask(plugin, event.getPlayer().getName()).runTaskLater(plugin, 60l);
			// LoginTask is handed this name now and runs 60 ticks later (3 seconds at 20 ticks per
			// second).
			plugin.getConfig().set("latest-player", event.getPlayer().getName());
			plugin.saveConfig();
		}
	}
}
