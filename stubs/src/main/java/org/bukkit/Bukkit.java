// Stand-in for the Bukkit API's static entry point, backed by the console server of this folder.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	/** The online player of that name, or null. */
	public static Player getPlayer(String name) {
		return server.players.get(name);
	}
}
