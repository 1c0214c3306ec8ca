// Stand-in for BossBarAPI: keeps the boss bar each player sees and prints every change.
package org.inventivetalent.bossbar;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public final class BossBarAPI {
	private static final Map<Player, String> bars = new HashMap<>();

	public static boolean hasBar(Player player) {
		return bars.containsKey(player);
	}

	/** Removes the player's bar; a player who has left (null) has none. */
	public static void removeBar(Player player) {
		if (bars.remove(player) != null)
			System.out.println("[BossBar] " + player.getName() + ": removed");
	}

	public static void setMessage(Player player, String message, int seconds) {
		bars.put(player, message);
		System.out.println("[BossBar] " + player.getName() + ": " + message + " (" + seconds + " s)");
	}
}
