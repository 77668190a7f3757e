/*
 * Drives the xVote plug-in through the console Server the way its console would. Each test calls
 * start to load the compiled classes against a fresh folder, then run feeds console lines; both
 * reset out first, so each returns only what those steps printed. The temp folder persists between
 * a stop and a later start in the same test, which is how restarts are checked. The tick lines
 * move the stub clock, so each timing is checked one tick short and then exactly on time. The
 * update tests point the JVM's HTTP proxy at a loopback port, so the plug-in's fixed feed URL is
 * answered by FeedServer or by nothing.
 */
package me.firebreath15.xvote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

/**
 * Runs the plug-in in the stand-in server as its console does.
 */
class xVoteTest {
	static final String REMINDER = "This server is taking a poll and wants your vote!";
	/**
	 * The second line of LoginTask's notice; reminders use REMINDER, so counts of the two never
	 * mix.
	 */
	static final String NOTICE = "Theres a vote going on, and we need you!";

	/**
	 * Each test gets a new empty folder, so config.yml is absent at the first start.
	 */
	@TempDir
	Path folder;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;


	/** Starts a server in the folder with the plug-in's classes, as a start with its jar in plugins/. */
	String start() throws Exception {
		out.reset();
		server = new Server(folder.toFile(), new PrintStream(out, true));
		// The path is relative to the working directory, and load reads plugin.yml from it, so
		// target/classes must hold the built classes and plugin.yml.
		server.load(new File("target/classes"));
		return out.toString();
	}


	/**
	 * Exceptions from a line reach the test here, whereas Server.main prints them and goes on.
	 */
	String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString();
	}


	String config() throws Exception {
		// The data folder that Server.load gives is plugins/<name> under folder; the file exists
		// only after the plug-in has saved its config.
		return Files.readString(folder.resolve("plugins/xVote/config.yml"));
	}


	static int count(String text, String part) {
		// A limit of -1 keeps trailing empty pieces, so "ab ab" split on "ab" gives "", " ", ""
		// and a count of 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}


	/**
	 * startWithFeed sets these JVM-wide properties, so they are cleared to keep later tests off
	 * the proxy.
	 */
	@AfterEach
	void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}


	@Test
	void firstStartWritesDefaultsAndHelpIsShown() throws Exception {
		// With no config file, onEnable writes all three defaults and logs that auto-update is
		// off.
		assertTrue(start().contains("[INFO] [xVote] Auto-Update in the config is turned off!"));
		assertTrue(config().contains("active: false"));
		assertTrue(config().contains("msg-status: true"));
		assertTrue(config().contains("auto-update: false"));
		assertTrue(run("xvote").contains("[to console] /xVote Startvote <name> <desc>- Starts a vote"));
	}


	@Test
	void pollIsStartedVotedPeekedAndEnded() throws Exception {
		start();
		assertTrue(run("xvote startvote Map new spawn").contains("[to console] [xVote] You started the poll!"));
		assertTrue(config().contains("active: true"));
		// The leading slash is stripped by the server, and the first vote is broadcast to Steve
		// and to the console.
		String voted = run("join Steve", "Steve: /xvote vote yes please");
		assertTrue(voted.contains("[to Steve] [xVote] Steve has voted!"));
		assertTrue(voted.contains("[to console] [xVote] Steve has voted!"));
		// The vote keeps the trailing space that the argument join adds.
		assertTrue(run("Steve: xvote vote no").contains("[to Steve] [xVote] You already voted! Your vote has been changed to no "));
		run("Steve: xvote vote yes please");
		// The Votes placeholder comes first because Startvote sets it before any vote, and the
		// section keeps insertion order.
		assertTrue(run("xvote peek").contains("[to console] {Votes=:, Steve=yes please }"));
		String ended = run("xvote endvote");
		assertTrue(ended.contains("[to console] {Votes=:, Steve=yes please }"));
		assertTrue(ended.contains("[to console] [xVote] All polls were closed"));
		// Endvote's disable runs onDisable, which writes active false to the file.
		assertTrue(config().contains("active: false"));
	}


	@Test
	void refusals() throws Exception {
		start();
		assertTrue(run("xvote peek").contains("There aren't any polls open right now!"));
		assertTrue(run("xvote endvote").contains("There are no active polls"));
		assertTrue(run("join Steve", "Steve: xvote vote yes").contains("[to Steve] No polls are active at the moment"));
		for (String command : new String[] {"startvote Map new spawn", "peek", "endvote", "togglemsg"}) {
			// vote is left out of this loop because the earlier line passed its permission check
			// and got the no-poll reply.
			assertEquals("[to Steve] No Permission!\n", run("Steve: xvote " + command));
		}
		// Operators hold every permission in the stub server, so Steve can now start the poll.
		run("op Steve", "Steve: xvote startvote Map new spawn");
		assertTrue(run("xvote startvote Other poll").contains("There's a poll already active!"));
	}


	@Test
	void togglemsgFlipsAndStopWritesIt() throws Exception {
		start();
		assertTrue(run("xvote togglemsg").contains("Login message toggled!"));
		// Togglemsg does not save, so the file still says true until stop runs onDisable.
		assertTrue(config().contains("msg-status: true"));
		server.stop();
		assertTrue(config().contains("msg-status: false"));
		// The second start reads false from the file, and the toggle turns it back to true.
		start();
		run("xvote togglemsg");
		server.stop();
		assertTrue(config().contains("msg-status: true"));
	}


	@Test
	void reminderGoesToEveryPlayerWhilePollRuns() throws Exception {
		start();
		run("xvote startvote Map new spawn", "join Steve", "join Alex");
		// Startvote at tick 0 schedules the first reminder for tick 1200, so 1199 ticks give
		// nothing and one more tick delivers it.
		assertFalse(run("tick 1199").contains(REMINDER));
		String first = run("tick 1");
		assertTrue(first.contains("[to Steve] [xVote] " + REMINDER));
		assertTrue(first.contains("[to Alex] [xVote] " + REMINDER));
		// The next reminder is due at 1200 + 8400 = 9600, so 8399 ticks give none and the next
		// tick gives one per player.
		assertEquals(0, count(run("tick 8399"), REMINDER));
		assertEquals(2, count(run("tick 1"), REMINDER));
		run("xvote endvote");
		// Endvote's restart cancels the pending reminder, and onEnable sees active false, so
		// nothing is rescheduled.
		assertFalse(run("tick 20000").contains(REMINDER));
	}


	@Test
	void loginNoticeGoesToJoiningPlayerWhilePollRuns() throws Exception {
		start();
		run("join Steve");
		// No poll was active at enable, so no listener exists yet and Steve's join gives no
		// notice.
		assertFalse(run("tick 60").contains(NOTICE));
		run("xvote startvote Map new spawn", "join Alex");
		// The notice arrives 60 ticks after the join and goes only to the player who joined during
		// the poll.
		assertFalse(run("tick 59").contains(NOTICE));
		String notice = run("tick 1");
		assertTrue(notice.contains("[to Alex] [xVote] " + NOTICE));
		assertTrue(notice.contains("[to Alex] [xVote] Vote Name: Map"));
		assertFalse(notice.contains("[to Steve]"));
		run("join Eve", "tick 20", "join Sam");
		// Eve's notice falls due 40 ticks from here and Sam's 60, so each of the two steps
		// delivers exactly one.
		assertEquals(1, count(run("tick 40"), "[to Eve] [xVote] " + NOTICE));
		assertEquals(1, count(run("tick 20"), "[to Sam] [xVote] " + NOTICE));
		// With msg-status now off, a join gives no notice.
		run("xvote togglemsg", "join Bob");
		assertFalse(run("tick 60").contains(NOTICE));
	}


	@Test
	void pollSurvivesRestart() throws Exception {
		start();
		run("xvote startvote Map new spawn", "join Steve", "Steve: xvote vote yes", "xvote togglemsg");
		server.stop();
		start();
		// Votes and msg-status false were saved by stop's onDisable and are read back at the new
		// start.
		assertTrue(run("xvote peek").contains("{Votes=:, Steve=yes }"));
		assertTrue(config().contains("msg-status: false"));
		run("join Alex");
		assertFalse(run("tick 1199").contains(NOTICE));
		// The new start sees active true and schedules the first reminder 1200 ticks after enable.
		assertTrue(run("tick 1").contains("[to Alex] [xVote] " + REMINDER));
	}


	@Test
	void secondPollSendsEachNoticeOnce() throws Exception {
		start();
		// Endvote's restart unregisters the first poll's listener and cancels its task, so only
		// the second poll's listener and reminder remain.
		run("xvote startvote A one", "xvote endvote", "xvote startvote B two", "join Alex");
		assertEquals(1, count(run("tick 60"), NOTICE));
		assertEquals(1, count(run("tick 1200"), REMINDER));
	}


	/** Starts with auto-update on and the JVM's proxy at the port, where a feed may answer. */
	String startWithFeed(int port) throws Exception {
		Files.createDirectories(folder.resolve("plugins/xVote"));
		// Presetting auto-update true makes onEnable run the feed check during start.
		Files.writeString(folder.resolve("plugins/xVote/config.yml"), "auto-update: true\n");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return start();
	}


	String startWithFeedOf(String newest) throws Exception {
		Path rss = folder.resolve("feed.rss");
		// The newest item comes first because UpdaterClass reads only the first item.
		Files.writeString(rss, "<rss><channel><item><title>xVote v" + newest + "</title><link>http://localhost/" + newest + "</link></item>"
				+ "<item><title>xVote v0.9</title><link>http://localhost/0.9</link></item></channel></rss>");
		// Port 0 lets the system pick a free port.
		HttpServer feed = FeedServer.start(0, rss);
		try {
			return startWithFeed(feed.getAddress().getPort());
		} finally {
			// The check runs inside start, so the feed can be stopped as soon as start returns.
			feed.stop(0);
		}
	}


	@Test
	void updateCheckLogsNewerVersionOnly() throws Exception {
		// The second assertion shows the running version is 1.0, and onEnable logs a newer version
		// three times.
		assertEquals(3, count(startWithFeedOf("1.1"), "[INFO] [xVote] New version available! http://localhost/1.1\n"));
		assertFalse(startWithFeedOf("1.0").contains("New version available!"));
	}


	@Test
	void unreachableFeedStillEnables() throws Exception {
		int port;
		// The socket only finds a free port and is closed at once, so nothing answers there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertTrue(startWithFeed(port).contains("[WARNING] [xVote] Could not read the update feed"));
		// A failed feed read only logs a warning, and the plug-in still handles commands.
		assertTrue(run("xvote startvote Map new spawn").contains("You started the poll!"));
	}
}
