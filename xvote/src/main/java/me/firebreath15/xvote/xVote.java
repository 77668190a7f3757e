/*
 * Runs one server poll at a time and keeps all of its state in the plug-in configuration: the
 * active flag, vote.name and vote.desc, and voters, which maps each sender name to their ballot
 * text. onCommand picks a /xVote subcommand by argument count and first word, and each branch
 * checks a permission before it reads or changes that state. Starting a poll registers the login
 * listener and schedules the reminder task. Ending one disables and re-enables the plug-in;
 * onDisable saves the configuration, and onEnable then finds active false and registers nothing.
 */
package me.firebreath15.xvote;

import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class xVote extends JavaPlugin {
	/**
	 * Assigned in onEnable on both branches, so it stays null only until the plug-in is enabled.
	 */
	protected Logger log;
	protected UpdaterClass updateChecker;
	
	@Override
	public void onEnable() {
		// The listener is registered only if a poll is active at enable; Startvote registers it
		// otherwise.
		// A missing "active" key is written as false, so a fresh install starts with no poll. The
		// first reminder comes 1200 ticks (60 seconds) after enable.
		if (getConfig().contains("active")) {
			if(getConfig().getBoolean("active")) {
				getServer().getPluginManager().registerEvents(new LoginListener(this), this);
				new VoteTask(this).runTaskLater(this, 1200L);
			}
		} else {
			getConfig().set("active", false);
			saveConfig();
		}
		if (!getConfig().contains("msg-status")) {
			getConfig().set("msg-status", true);
			saveConfig();
		}
		// getBoolean is true only for a stored Boolean true, so a missing key or any other value
		// is rewritten as false and saved; only true runs the feed check.
		if (!getConfig().contains("auto-update") || !getConfig().getBoolean("auto-update")) {
			getConfig().set("auto-update", false);
			saveConfig();
			log = getLogger();
			log.info("Auto-Update in the config is turned off!");
		} else {
			log = getLogger();
			// getLink is filled only by updateNeeded, so the link is read only after that call has
			// returned true.
			updateChecker = new UpdaterClass(this, "http://dev.bukkit.org/server-mods/xvote/files.rss");
			if (updateChecker.updateNeeded()) {
				log.info("New version available! " + updateChecker.getLink());
				log.info("New version available! " + updateChecker.getLink());
				log.info("New version available! " + updateChecker.getLink());
			}
		}
	}
	@Override
	public void onDisable() {
		saveConfig();
		
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Any other command name returns false and is left to Bukkit; every xVote call returns
		// true, even an unknown subcommand or a wrong argument count.
		if (cmd.getName().equalsIgnoreCase("xVote")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.YELLOW + "==========[ xVote Help ]==========");
				sender.sendMessage(ChatColor.BLUE + "/xVote Startvote <name> <desc>" + ChatColor.GREEN + "- Starts a vote with name <name> and description <desc>");
				sender.sendMessage(ChatColor.BLUE + "/xVote Endvote" + ChatColor.GREEN + "- Ends the current vote, showing the results");
				sender.sendMessage(ChatColor.BLUE + "/xVote Peek" + ChatColor.GREEN + "- Peek at the results so far");
				sender.sendMessage(ChatColor.BLUE + "/xVote Vote <vote>" + ChatColor.GREEN + "- Sends in your vote");
				sender.sendMessage(ChatColor.BLUE + "/xVote Togglemsg" + ChatColor.GREEN + "- Turns on or off the vote message upon login");
				sender.sendMessage(ChatColor.YELLOW + "==========[ xVote Help ]==========");
			}
			// The vote and startvote checks are separate ifs, and startvote also needs a
			// description word, so "/xVote Startvote name" alone does nothing.
			if (args.length >= 2) {
				if (args[0].equalsIgnoreCase("vote")) {
					if (sender.hasPermission("xvote.vote")) {
						if (getConfig().getBoolean("active")) {
							String name = sender.getName();
							String vote;
							StringBuilder sb = new StringBuilder();
							// Each word after the subcommand gets a trailing space, so "/xVote
							// Vote yes please" stores "yes please " with that final space kept.
							for (int i = 1; i < args.length; i++) {
								sb.append(args[i]).append(" ");	
							}
							vote = sb.toString();
							// contains only tells a first ballot, which is broadcast, from a
							// changed one, which only the sender is told about; both overwrite
							// voters.<name> and save.
							if (!getConfig().contains("voters." + name)) {
								getConfig().set("voters." + name, vote);
								this.saveConfig();
								sender.getServer().broadcastMessage(ChatColor.BLUE + "[xVote] " + ChatColor.GOLD + sender.getName() + " has voted!");
							} else {
								sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "You already voted! Your vote has been changed to " + ChatColor.GREEN + vote);
								getConfig().set("voters." + name, vote);
								this.saveConfig();
							}
						} else {
							sender.sendMessage(ChatColor.RED + "No polls are active at the moment");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
					}
				}
				if (args.length >= 3 && args[0].equalsIgnoreCase("startvote")) {
					if (sender.hasPermission("xvote.startvote")) {
						StringBuilder sb = new StringBuilder();
						for (int i = 2; i < args.length; i++) {
							sb.append(args[i]).append(" ");
						}
						String vdesc = sb.toString();
						String vname = args[1];
						if (getConfig().getBoolean("active")) {
							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "There's a poll already active! Close it first before you make a new one");
						} else {
							getConfig().set("vote.name", vname);
							getConfig().set("vote.desc", vdesc);
							// Clearing voters drops the previous poll's ballots. Writing the Votes
							// placeholder then recreates the section, so
							// getConfigurationSection("voters") in Peek and Endvote finds it.
							getConfig().set("voters", null);
							getConfig().set("voters.Votes", ":");
							getConfig().set("active", true);
							this.saveConfig();
							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.GREEN + "You started the poll!");
							this.getServer().getPluginManager().registerEvents(new LoginListener(this), this);
							new VoteTask(this).runTaskLater(this, 1200L);
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
					}
				}
			}
			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("peek")) {
					if (sender.hasPermission("xvote.peek")) {
						if (getConfig().getBoolean("active")) {
							sender.sendMessage(ChatColor.GOLD + "Votes:");
							// getValues(true) keeps insertion order with the Votes placeholder
							// first, and Map.toString prints it, e.g. {Votes=:, Steve=yes }.
							Map<String, Object> stuff = getConfig().getConfigurationSection("voters").getValues(true);
							String votes = stuff.toString();
							sender.sendMessage(ChatColor.DARK_GREEN + votes);
						} else {
							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "There aren't any polls open right now!");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
					}
				}
				if (args[0].equalsIgnoreCase("endvote")) {
					if (sender.hasPermission("xvote.endvote")) {
						if (getConfig().getBoolean("active")) {
							// active is not saved here; disablePlugin below runs onDisable, which
							// writes it, and the onEnable that follows reads false.
							getConfig().set("active", false);
							sender.sendMessage(ChatColor.GOLD + "Votes:");
							Map<String, Object> stuff = getConfig().getConfigurationSection("voters").getValues(true);
							String votes = stuff.toString();
							sender.sendMessage(ChatColor.DARK_GREEN + votes);
							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.GREEN + "All polls were closed");
							// Restart the plugin so the login listener is unregistered
							// and its pending tasks are cancelled
							getServer().getPluginManager().disablePlugin(this);
							getServer().getPluginManager().enablePlugin(this);
						} else {
							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "There are no active polls");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
					}
				}
				if (args[0].equalsIgnoreCase("togglemsg")) {
					if (sender.hasPermission("xvote.togglemsg")) {
						// A missing key counts as on, so the first toggle turns it off. The change
						// stays in memory until a later saveConfig, such as the one in onDisable.
						if (getConfig().contains("msg-status")) {
							if(getConfig().getBoolean("msg-status")) {
								getConfig().set("msg-status", false);
							} else {
								getConfig().set("msg-status", true);
							}
						} else {
							getConfig().set("msg-status", false);
						}
						sender.sendMessage(ChatColor.BLUE + "Login message toggled!");
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
					}
				}
			}
			return true;
		}
		return false;
	}
}
