// Stand-in for Vault's Economy service: the two calls the plug-in makes.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
	void depositPlayer(Player player, double amount);

	void withdrawPlayer(Player player, double amount);
}
