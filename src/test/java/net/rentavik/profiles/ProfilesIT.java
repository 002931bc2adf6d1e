/*
 * Runs the Profiles plug-in end to end against a local MySQL database. Setup runs once: it drops
 * the five tables, builds a plugins folder holding the built jar and a dbconfig.txt, points the
 * face URL setting at the temporary folder, and starts one StandInProxy that every test shares.
 * Each test types console lines through run, which clears the shared output buffer first, then
 * checks the "[NAME] text" lines printed for that batch, mostly with colour codes stripped.
 * Because the database and the online players persist between tests, each test joins players with
 * names and addresses of its own.
 */
package net.rentavik.profiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.api.ChatColor;
import standin.StandInProxy;

/** The jobs, through the plug-in jar loaded by the stand-in proxy, on an emptied profiles database. */
class ProfilesIT {
	/**
	 * Everything the proxy prints lands here; run resets it before each batch, so a returned list
	 * holds only that batch's lines.
	 */
	private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/**
	 * One proxy for the whole class: its plug-ins stay enabled, and players joined in one test are
	 * still online in the next.
	 */
	private static StandInProxy proxy;
	/**
	 * Static, so JUnit makes one folder for the class; it holds the plugins tree and the face PNGs
	 * that the test reads through file URLs.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws IOException, SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/profiles", "profiles", "profiles");
				Statement s = c.createStatement()) {
			// Each run starts with none of these tables, so rows from an earlier run can't satisfy
			// a check.
			s.executeUpdate("DROP TABLE IF EXISTS players, ips, aliases, friends, requests");
		}
		// createDirectories makes dir/plugins/Profiles, and getParent gives dir/plugins, the
		// folder the proxy scans for jars.
		Path plugins = Files.createDirectories(dir.resolve("plugins/Profiles")).getParent();
		// The system property profiles.jar must name the built plug-in jar.
		Files.copy(Paths.get(System.getProperty("profiles.jar")), plugins.resolve("profiles.jar"));
		// One key:value per line, with the same credentials as the setup connection above.
		Files.write(plugins.resolve("Profiles/dbconfig.txt"),
				Arrays.asList("host:127.0.0.1", "port:3306", "dbname:profiles", "username:profiles", "password:profiles"));
		// FaceUtil fills %s with the player name, so Eve's face is read from dir/Eve.png; a name
		// with no file there makes ImageIO throw, and the face is drawn in gray blocks.
		System.setProperty("profiles.faces", dir.toUri() + "%s.png");
		// The constructor loads and enables the jar at once, so the plug-in starts against the
		// tables dropped above.
		proxy = new StandInProxy(plugins.toFile(), new PrintStream(received, true, "UTF-8"));
	}

	/** Types the lines and gives the lines received. */
	private static List<String> run(String... lines) throws IOException {
		received.reset();
		for (String line : lines) {
			proxy.type(line);
		}
		// split drops trailing empty strings, so the final newline adds no empty element; a batch
		// that printed nothing gives a list with one empty string.
		return Arrays.asList(new String(received.toByteArray(), StandardCharsets.UTF_8).split("\n"));
	}

	/** Each expected line, colours left out, is among those received. */
	private static void assertReceived(List<String> out, String... expected) {
		for (String line : expected) {
			// Lines must match whole and exactly once stripped, but order and extra lines don't
			// matter.
			assertTrue(out.stream().map(ChatColor::stripColor).anyMatch(line::equals), line + " not in " + out);
		}
	}

	@Test
	void startsAndEachCommandAnswers() throws IOException {
		// Abe gives each command no argument; friend with no subcommand answers with a command
		// list header, and the others answer with their usage line.
		List<String> out = run("join Abe 127.0.0.2", "as Abe alias", "as Abe ip", "as Abe dump", "as Abe profile",
				"as Abe status", "as Abe friend", "as Abe fm");
		assertReceived(out, "[Abe] Usage: /alias (playername)", "[Abe] Usage: /ip (playername)",
				"[Abe] Usage: /dump (playername)", "[Abe] Usage: /profile (playername)",
				"[Abe] Usage: /status (your status here)", "[Abe] -=< Commands >=-",
				"[Abe] Usage: /fm (friendname) (your message)");
	}

	@Test
	void connectRecordsNamesAndAddresses() throws IOException {
		// The same UUID the proxy derives for a join without an explicit UUID, so Cody below joins
		// as the same player as Cal.
		UUID cal = UUID.nameUUIDFromBytes("OfflinePlayer:Cal".getBytes(StandardCharsets.UTF_8));
		assertReceived(run("join Cal 127.0.0.2", "alias Cal", "ip Cal"), "[CONSOLE] Cal", "[CONSOLE] 127.0.0.2");
		// Cody reuses Cal's UUID, so alias and ip for Cody report both names and both addresses.
		List<String> out = run("join Cody 127.0.0.3 " + cal, "alias Cody", "ip Cody");
		assertReceived(out, "[CONSOLE] Cal", "[CONSOLE] Cody", "[CONSOLE] 127.0.0.2", "[CONSOLE] 127.0.0.3");
		// The IPv6 address is expected uncompressed, with its zero groups written out.
		assertReceived(run("join Vee 2001:db8::5", "ip Vee"), "[CONSOLE] 2001:db8:0:0:0:0:0:5");
	}

	@Test
	void aliasIpAndDump() throws IOException {
		List<String> out = run("join Dan 127.0.0.4", "dump Dan");
		assertReceived(out, "[CONSOLE] Known ips for Dan", "[CONSOLE] 127.0.0.4", "[CONSOLE] Known aliases for Dan", "[CONSOLE] Dan");
		// An unknown name gets a different message from alias than from ip and dump.
		assertReceived(run("as Dan alias Nobody"), "[Dan] No username data for that player found!");
		// assertEquals on the joined output proves these two messages are the only lines printed.
		assertEquals("[Dan] Could not find a player by that name in the database!\n[Dan] Could not find a player by that name in the database!",
				ChatColor.stripColor(String.join("\n", run("as Dan ip Nobody", "as Dan dump Nobody"))));
		assertReceived(run("alias", "ip", "dump"), "[CONSOLE] Usage: /alias (playername)",
				"[CONSOLE] Usage: /ip (playername)", "[CONSOLE] Usage: /dump (playername)");
	}

	@Test
	void profileShowsFaceNameStatusAndFriends() throws IOException {
		// Every pixel differs: red rises by 4 and green falls by 4 per pixel in reading order,
		// with blue fixed; pixel 9, at x 1 and y 1, is (36, 219, 100).
		BufferedImage face = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) {
			face.setRGB(i % 8, i / 8, new Color(i * 4, 255 - i * 4, 100).getRGB());
		}
		ImageIO.write(face, "png", dir.resolve("Eve.png").toFile());
		List<String> out = run("join Eve 127.0.0.5", "as Eve status Coding", "profile Eve");
		for (int y = 0; y < 8; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < 8; x++) {
				row.append(ChatColor.of(new Color(face.getRGB(x, y)))).append('\u2588');
			}
			// Face row y is expected at index 1 + y and must hold exactly the colour codes and
			// blocks built from the same pixels.
			assertTrue(out.get(1 + y).contains(row), out.get(1 + y));
		}
		// Face rows also carry the name, the quoted status and the friend count, each after four
		// spaces.
		assertTrue(out.get(2).endsWith("    Eve") && out.get(3).endsWith("    \"Coding\"") && out.get(4).endsWith("    Friends: 0"), out::toString);
		// No PNG for Fay exists under dir, so her face falls back to gray blocks.
		out = run("join Fay 127.0.0.6", "as Fay profile Nobody", "profile");
		assertReceived(out, "[Fay] Could not find a player by that name in the database!", "[CONSOLE] Usage: /profile (playername)");
		assertTrue(out.get(2).contains(ChatColor.GRAY + "\u2588") && out.get(2).endsWith("    Fay"), out::toString);
		// For an unknown name the console gets this one line and nothing else.
		assertEquals("[CONSOLE] Could not find a player by that name in the database!", ChatColor.stripColor(String.join("\n", run("profile Nobody"))));
	}

	@Test
	void statusIsCutAndUnquoted() throws IOException {
		// The confirmation echoes the status as typed, quotes and apostrophe included.
		assertReceived(run("join Gus 127.0.0.7", "as Gus status Hello \"there\" it's me"), "[Gus] Your status is now: Hello \"there\" it's me");
		// In the profile, double quotes and apostrophes are removed and the status is wrapped in
		// quotes; with no PNG for Gus, the stripped face row is eight plain blocks.
		assertReceived(run("profile Gus"), "[CONSOLE] " + "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588" + "    \"Hello there its me\"");
		// 40 characters are typed and the first 32 are kept: "01234567890123456789012345678901".
		assertReceived(run("as Gus status 0123456789012345678901234567890123456789"), "[Gus] Your status is now: 01234567890123456789012345678901");
		// Only players can set a status.
		assertReceived(run("status Hi"), "[CONSOLE] You must be a player to run this command!");
	}

	@Test
	void friendRequestsAcceptListAndRemove() throws IOException {
		run("join Hal 127.0.0.8", "join Ivy 127.0.0.9");
		assertReceived(run("as Hal friend add Ivy"), "[Ivy] Hal has sent you a friend request!", "[Hal] You sent Ivy a friend request!");
		// A second request while the first is pending is refused.
		assertReceived(run("as Hal friend add Ivy"), "[Hal] You already sent Ivy a friend request!");
		assertReceived(run("as Ivy friend requests"), "[Ivy] -=< Pending Requests >=-", "[Ivy] Hal");
		// Adding the requester back accepts the pending request rather than sending a new one.
		assertReceived(run("as Ivy friend add Hal"), "[Ivy] You added Hal as a friend.", "[Hal] Ivy has accepted your friend request!");
		// After acceptance the pending list prints only its header.
		assertEquals("[Ivy] -=< Pending Requests >=-", ChatColor.stripColor(String.join("\n", run("as Ivy friend requests"))));
		assertReceived(run("as Hal friend list"), "[Hal] -=< Hal's Friends >=-", "[Hal] Ivy");
		assertReceived(run("as Hal friend add Ivy"), "[Hal] You are already friends with Ivy");
		assertReceived(run("as Hal friend remove Ivy"), "[Hal] You successfully removed Ivy from your friends list");
		// Removing from Hal's side empties Ivy's list too.
		assertEquals("[Ivy] -=< Ivy's Friends >=-", ChatColor.stripColor(String.join("\n", run("as Ivy friend list"))));
		assertReceived(run("as Hal friend remove Ivy"), "[Hal] You are not friends with Ivy");
		// An unknown name has its own message, which names the player typed.
		assertReceived(run("as Hal friend add Nobody"), "[Hal] Could not find Nobody in the database!");
	}

	@Test
	void messageReachesAnOnlineFriend() throws IOException {
		// Jo and Kim become friends through a request and an accept; Lee stays a stranger.
		run("join Jo 127.0.1.1", "join Kim 127.0.1.2", "join Lee 127.0.1.3", "as Jo friend add Kim", "as Kim friend add Jo");
		assertReceived(run("as Jo fm Kim hi there"), "[Kim] [Jo >> you] hi there", "[Jo] [you >> Kim] hi there");
		// Lee is in the database but not a friend, so this message differs from the unknown-name
		// case below.
		assertReceived(run("as Jo fm Lee hi"), "[Jo] You are not friends with that player!");
		assertReceived(run("as Jo fm Nobody hi"), "[Jo] Could not find a player by that name in the database!");
		// leave takes Kim off the proxy's online players but keeps the friendship, so only the
		// online check fails.
		assertReceived(run("leave Kim", "as Jo fm Kim hi"), "[Jo] This player is not online.");
	}
}
