package me.firebreath15.xvote;

import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Poll state lives in the plugin config: "active", "vote.name", "vote.desc", and "voters.<sender
 * name>" mapped to each vote.
 */
public class xVote extends JavaPlugin {
	protected Logger log;
	protected UpdaterClass updateChecker;


	@Override
	public void onEnable() {
		// A missing "active" key is written as false, so a fresh install starts with no poll. The
		// first reminder comes 1200 ticks (60 seconds) after enable.
		if (getConfig().contains("active")) {

			if (getConfig().getBoolean("active")) {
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
		// A missing or false "auto-update" key is written back as false, and the update check is
		// skipped.
		if (getConfig().contains("auto-update") && getConfig().getBoolean("auto-update")) {
			this.log = getLogger();
			this.updateChecker = new UpdaterClass(this, "http://dev.bukkit.org/server-mods/xvote/files.rss");
			if (this.updateChecker.updateNeeded()) {
				this.log.info("New version available! " + this.updateChecker.getLink());
				this.log.info("New version available! " + this.updateChecker.getLink());
				this.log.info("New version available! " + this.updateChecker.getLink());
			}
		} else {

			getConfig().set("auto-update", false);
			saveConfig();
			this.log = getLogger();
			this.log.info("Auto-Update in the config is turned off!");
		}
	}


	@Override
	public void onDisable() {
		// This save also keeps edits that were never saved when they were made, such as the
		// togglemsg change.
		saveConfig();
		return;
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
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
			// Everything after "vote" joins into one string with a trailing space. For example,
			// "vote yes please" stores "yes please ". Each sender keeps one entry, and a repeat
			// vote overwrites it.
			if ((args.length >= 2) && (args[0].equalsIgnoreCase("vote"))) {
				if (sender.hasPermission("xvote.vote")) {
					if (getConfig().getBoolean("active")) {
						String name = sender.getName();
						StringBuilder sb = new StringBuilder();
						for (int i = 1; i < args.length; i++) {
							sb.append(args[i]).append(" ");
						}
						String vote = sb.toString();
						if (!getConfig().contains("voters." + name)) {
							getConfig().set("voters." + name, vote);
							saveConfig();
							sender.getServer().broadcastMessage(ChatColor.BLUE + "[xVote] " + ChatColor.GOLD + sender.getName() + " has voted!");
						} else {
							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "You already voted! Your vote has been changed to " + ChatColor.GREEN + vote);
							getConfig().set("voters." + name, vote);
							saveConfig();
						}
					} else {
						sender.sendMessage(ChatColor.RED + "No polls are active at the moment");
					}
				} else {
					sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
				}
			}
			// The name is the single word args[1]. The description is args[2] onward.
			if ((args.length >= 3) && (args[0].equalsIgnoreCase("startvote"))) {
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
						// Clearing "voters" drops the last poll's ballots. The "Votes" placeholder
						// keeps the section present, because peek and endvote read it with
						// getConfigurationSection.
						getConfig().set("voters", null);
						getConfig().set("voters.Votes", ":");
						getConfig().set("active", true);
						saveConfig();
						sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.GREEN + "You started the poll!");
						new VoteTask(this).runTaskLater(this, 1200L);
					}
				} else {
					sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
				}
			}


			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("peek")) {
					if (sender.hasPermission("xvote.peek")) {
						if (getConfig().getBoolean("active")) {
							sender.sendMessage(ChatColor.GOLD + "Votes:");
							// getValues(true) flattens nested keys. Map.toString prints them as
							// {key=value, ...}.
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
							// Setting "active" to false stops the VoteTask chain at its next run.
							getConfig().set("active", false);
							sender.sendMessage(ChatColor.GOLD + "Votes:");


							Map<String, Object> stuff = getConfig().getConfigurationSection("voters").getValues(true);
							String votes = stuff.toString();

							sender.sendMessage(ChatColor.DARK_GREEN + votes);


							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.GREEN + "All polls were closed");
							// Disabling runs onDisable, which saves the config. Re-enabling runs
							// onEnable again, which starts no reminder because "active" is now
							// false.
							setEnabled(false);
							setEnabled(true);
						} else {
							sender.sendMessage(ChatColor.BLUE + "[xVote] " + ChatColor.RED + "There are no active polls");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "No Permission!");
					}
				}
				if (args[0].equalsIgnoreCase("togglemsg")) {
					if (sender.hasPermission("xvote.togglemsg")) {
						if (getConfig().contains("msg-status")) {
							if (getConfig().getBoolean("msg-status")) {
								// This change is not saved here. It is written to disk only by a
								// later saveConfig.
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
