package org.FenriTec.KillsBroadcast.command;

import java.io.File;

import javax.annotation.Nonnull;

import org.FenriTec.KillsBroadcast.KillsBroadcast;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandListener implements CommandExecutor {
	KillsBroadcast plugin;
	public CommandListener(KillsBroadcast ksb) {
		this.plugin = ksb; //Store the KsB plugin
		}
	@Override
	public boolean onCommand(@Nonnull CommandSender sender,@Nonnull Command cmd, @Nonnull String CommandLabel, @Nonnull String[] args) {
		//Check if sender is a player.
		if(sender instanceof Player) {
			if(cmd.getName().equalsIgnoreCase("ksb")) {
					// With no argument, or an empty first argument, returning false makes Bukkit
					// show the command's usage text.
					if(args.length < 1 || args[0].length() < 1) 
						return false;
					if(args[0] == null) {
						sender.sendMessage("/ksb reload - Reload the config.yml");
					}
					// Only senders holding ksb.reload can reload. Any other argument, or a missing
					// permission, does nothing.
					if(args[0].equalsIgnoreCase("reload") && sender.hasPermission("ksb.reload")) {
						//Check if config.yml is missing or not
						File configFile = new File(plugin.getDataFolder() + "/config.yml");
						// If the file is missing, the default file is written and the config in
						// memory is left as it was.
						if(configFile.exists()) {
							plugin.reloadConfig();
							// Vault may have been turned on since the start: hook it now, or disable as onEnable does.
							if(plugin.getConfig().getBoolean("settings.vault.enable") && !plugin.setupEconomy()) {
								plugin.getServer().getLogger().info("+ Vault: not found, disabling the plugin...");
								plugin.getServer().getPluginManager().disablePlugin(plugin);
							}
							sender.sendMessage("Reload Complete!");
							}
							else {
								plugin.getServer().getLogger().info("=--------------=( KsB )=--------------=");
								plugin.getServer().getLogger().info("+ Config: Not found.");
								plugin.getServer().getLogger().info("+ Status: Creating a new config.yml...");
								plugin.saveDefaultConfig();
								plugin.getServer().getLogger().info("+ Status: Done.");
							}
						}
			}
		}
		//if sender isn't a player.
		else {
			plugin.getLogger().info("Sorry, only player can excute this command!");
		
			}
		return true;
	}
 
}
