// Stand-in for the Bukkit API's Player: a name, the world it is in, an operator flag and the last killer.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	/** Set by the server: the world the player is in. */
	public World world;
	/** Set by the server when the player dies: the player who dealt the blow, or null. */
	public Player killer;
	/** An operator holds every permission. */
	public boolean op;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public Player getKiller() {
		return killer;
	}

	public Player getPlayer() {
		return this;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return op;
	}
}
