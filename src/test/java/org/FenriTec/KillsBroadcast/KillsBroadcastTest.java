/*
 * Tests that drive the plug-in through the console Server by typing console lines and reading what
 * they print. Each test starts a Server on a fresh temporary folder, optionally after writing an
 * edited config.yml, and then calls run, which returns only the output printed since the previous
 * call. Time passes only through seconds, which ticks the server. Output capture begins before any
 * server starts, so the plug-in's enabling messages are returned by the first run().
 */
package org.FenriTec.KillsBroadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server on a temporary folder and drives the plug-in as the console does. */
class KillsBroadcastTest {
	@TempDir
	File folder;
	/**
	 * The config.yml that the plug-in reads and writes inside its data folder under the temporary
	 * folder.
	 */
	Path config;
	Server server;
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Kept so that restore can put the real console back after each test.
	 */
	final PrintStream stdout = System.out;

	@BeforeEach
	void capture() {
		config = folder.toPath().resolve("plugins/KillsBroadcast/config.yml");
		// Autoflush makes each println reach printed at once.
		System.setOut(new PrintStream(printed, true));
	}

	@AfterEach
	void restore() {
		System.setOut(stdout);
	}

	/** Starts the server; with edits, config.yml is first written as the default with each pair replaced. */
	void start(boolean vault, String... edits) throws Exception {
		// With no edits, no file is written, so the plug-in has to create its own default
		// config.yml.
		if (edits.length > 0) {
			String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
			// Edits come as old and new pairs and replace every occurrence of the old text, so an
			// odd count fails with an index error.
			for (int i = 0; i < edits.length; i += 2)
				text = text.replace(edits[i], edits[i + 1]);
			Files.createDirectories(config.getParent());
			Files.writeString(config, text);
		}
		// A second start replaces the server that Bukkit.getPlayer uses without stopping the
		// earlier one.
		server = new Server(folder, vault);
	}

	/** Runs the console lines and returns what was printed since the last call. */
	String run(String... lines) {
		for (String line : lines)
			server.command(line);
		// With no lines, this returns what was printed since the last call, such as the startup
		// messages.
		String out = printed.toString();
		printed.reset();
		return out;
	}

	void seconds(int seconds) {
		// At 20 ticks a second, seconds(8) runs 160 ticks.
		for (int i = 0; i < seconds * 20; i++)
			server.tick();
	}

	@Test
	void startWritesOrLoadsConfigAndStopDisables() throws Exception {
		start(false);
		assertTrue(run().contains("+ Config: Creating a new config.yml"));
		assertTrue(Files.readString(config).contains("time-limit: 10"));
		assertTrue(run("stop").contains("+ Status: Disabled."));
		Files.writeString(config, Files.readString(config).replace("Double Kill!", "Twice!"));
		start(false);
		assertTrue(run().contains("+ Config: Loaded."));
		assertTrue(run("kill alice bob", "kill alice carol").contains("[Broadcast] Someone got a Twice!"));
	}

	@Test
	void multiKillsShowBarsAndBroadcasts() throws Exception {
		start(false);
		run();
		assertFalse(run("kill alice bob").contains("[Broadcast]"));
		// Kills 2 to 7 in one streak, with every count above five shown as Multi Kill.
		String[] bars = { "Double Kill", "Triple Kill", "Quadra Kill", "Penta Kill", "Multi Kill", "Multi Kill" };
		for (String bar : bars) {
			String out = run("kill alice bob");
			assertTrue(out.contains("[BossBar] alice: " + bar + " (10 s)"), out);
			assertTrue(out.contains("[Broadcast] Someone got a " + bar + "!"), out);
		}
		// A death with no killer prints nothing.
		assertEquals("", run("die alice"));
		assertTrue(run("kill alice bob").contains("[BossBar] alice: Multi Kill"));
		start(false, "enable: true", "enable: false");
		assertFalse(run("kill dave bob", "kill dave bob").contains("[BossBar]"));
		start(false, "disabledWorlds: []", "disabledWorlds: [world_nether]", "2: Double Kill", "2: '&6Double Kill'");
		run();
		// In a disabled world the kills print nothing at all.
		assertEquals("", run("tp erin world_nether", "tp bob world_nether", "kill erin bob", "kill erin bob"));
		// The &6 written in the config arrives as the section-sign colour code.
		assertTrue(run("tp erin world", "tp bob world", "kill erin bob", "kill erin bob").contains("[BossBar] erin: \u00A76Double Kill"));
	}

	@Test
	void windowRestartsOnEachKillAndCloses() throws Exception {
		start(false);
		assertTrue(run("kill alice bob").contains("alice: Kill "));
		// Each kill restarts the 10 s window: 8 s and 7 s gaps keep the chain going. The bar is
		// removed only once 10 s have passed since the last kill, at 25 s.
		seconds(8);
		assertTrue(run("kill alice bob").contains("alice: Double Kill"));
		seconds(7);
		assertTrue(run("kill alice bob").contains("alice: Triple Kill"));
		seconds(9);
		assertFalse(run().contains("alice: removed"));
		seconds(1);
		assertTrue(run().contains("[BossBar] alice: removed"));
		assertTrue(run("kill alice bob").contains("alice: Kill "));
	}

	@Test
	void streakBroadcastsAtFourAndEndsOnDeathOrQuit() throws Exception {
		start(false);
		String spree = "[Broadcast] alice is on a killing spree after killing bob!";
		assertFalse(run("kill alice bob", "kill alice bob", "kill alice bob").contains(spree));
		assertTrue(run("kill alice bob").contains(spree));
		// Being killed by dave ends alice's streak, so only her fourth kill after that broadcasts
		// again.
		assertFalse(run("kill dave alice", "kill alice bob", "kill alice bob", "kill alice bob").contains(spree));
		assertTrue(run("kill alice bob").contains(spree));
		// quit drops erin from the server, so her next kill comes from a new Player whose streak
		// starts again.
		assertFalse(run("kill erin bob", "kill erin bob", "kill erin bob", "quit erin", "kill erin bob").contains("erin is on"));
	}

	@Test
	void vaultPaysRewardsOrDisablesThePlugin() throws Exception {
		start(true, "enable: false", "enable: true");
		assertTrue(run().contains("+ Vault: founded, hooked into the plugin!"));
		// Balances are running totals, so bob goes from -1.0 after one kill to -13.0 after four.
		assertTrue(run("kill alice bob").contains("[Economy] bob -1.0, balance -1.0"));
		String out = run("kill alice bob", "kill alice bob", "kill alice bob");
		assertTrue(out.contains("[Economy] alice +20.0, balance 23.0"), out);
		assertTrue(out.contains("[Economy] bob -10.0, balance -13.0"), out);
		assertTrue(out.contains("[alice] You got money from bob:  20.0"), out);
		assertTrue(out.contains("[bob] You lost money to alice:  10.0"), out);
		assertTrue(out.contains("[alice] You got money from bob: 1.0"), out);
		// Without Vault the plug-in disables itself, and later kills reach no listener.
		start(false, "enable: false", "enable: true");
		assertTrue(run().contains("+ Vault: not found, disabling the plugin..."));
		assertEquals("", run("kill alice bob"));
	}

	@Test
	void reloadCommand() throws Exception {
		start(false);
		// An operator passes every permission check, while bob does not.
		run("op alice");
		Files.writeString(config, Files.readString(config).replace("Double Kill!", "Twice!"));
		assertEquals("[alice] Reload Complete!\n", run("as alice ksb reload"));
		assertTrue(run("kill alice bob", "kill alice bob").contains("Someone got a Twice!"));
		assertEquals("", run("as bob ksb reload"));
		// With no arguments the executor returns false, so the usage from plugin.yml is sent.
		assertEquals("[bob] /ksb reload\n", run("as bob ksb"));
		assertTrue(run("ksb reload").contains("[KillsBroadcast] Sorry, only player can excute this command!"));
		// Reloading with the file gone recreates the default file, yet broadcasts keep the earlier
		// Twice! text.
		Files.delete(config);
		assertTrue(run("as alice ksb reload").contains("+ Status: Creating a new config.yml..."));
		assertTrue(Files.readString(config).contains("Double Kill!"));
		assertTrue(run("kill dave bob", "kill dave bob").contains("Someone got a Twice!"));
	}
}
