/*
 * Plugin entry point: it loads or creates config.yml, hooks a Vault economy when
 * settings.vault.enable is true, registers the death and quit listener and the ksb command, and
 * starts a countdown that runs every 20 ticks. The three public maps are shared with the listener
 * and keyed by player name. queue holds the ticks of the countdown left in a killer's multi-kill
 * window, kills holds the kills counted in that window, and godlike holds the streak since the
 * player last died or left. When a window runs out, the countdown drops the queue and kills
 * entries together, so the next kill opens a new window.
 */
package org.FenriTec.KillsBroadcast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.milkbowl.vault.economy.Economy;

import org.FenriTec.KillsBroadcast.command.CommandListener;
import org.FenriTec.KillsBroadcast.events.EventListener;
import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.inventivetalent.bossbar.BossBarAPI;

public class KillsBroadcast extends JavaPlugin {
    public HashMap<String, Integer> queue = new HashMap<>();
	public HashMap<String, Integer> kills = new HashMap<>();
	public HashMap<String, Integer> godlike = new HashMap<>();
	/**
	 * Set only by setupEconomy, so it stays null when Vault is never requested.
	 */
	public static Economy econ = null;
	@Override
	public void onEnable() {
		File configFile = new File(getDataFolder() + "/config.yml");
		if (configFile.exists()) {
			getLogger().info("=--------------=( KsB )=--------------=");
			getLogger().info("+ Config: Loaded.");
		} else {
			getLogger().info("=--------------=( KsB )=--------------=");
			getLogger().info("+ Config: Creating a new config.yml");
			saveDefaultConfig();
        }
		
		//warn the user whether Vault is enabled.
		if (getConfig().getBoolean("settings.vault.enable")){
			// If Vault is requested but not available, the plugin disables itself and returns
			// before the listener, the command and the countdown are registered.
			if (!setupEconomy()) {
				getServer().getLogger().info("+ Vault: not found, disabling the plugin...");
				getServer().getLogger().info("+ Status: Disabled.");
				getServer().getPluginManager().disablePlugin(this);
				return;
			}
			else {getServer().getLogger().info("+ Vault: founded, hooked into the plugin!");
			getServer().getLogger().info("+ Status: Enabled.");}
		}
		
		else {getServer().getLogger().info("+ Status: Enabled.");}
		
		//register the listener event
		getServer().getPluginManager().registerEvents(new EventListener(this), this);
		//register the command
		this.getCommand("ksb").setExecutor(new CommandListener(this));
		// Delay 0 and period 20 ticks, about once a second, on the server thread that also fires
		// the events that fill these maps.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
			@Override
			public void run() {
				// iterate over a copy, the map is modified inside the loop
				for (String name: new ArrayList<>(queue.keySet())) {
					//test code
					System.out.println(name + ": " + queue.get(name));
					int queuetime = queue.get(name);
					int newqueuetime = queuetime - 1;
					// With time-limit 3, a window reads 3, 2, 1 on successive runs and is removed
					// on the third run, unless another kill resets it to 3. A start value of 0 or
					// less never equals 1 and keeps decreasing.
					if (queuetime == 1) {
						queue.remove(name);
						kills.remove(name);
						BossBarAPI.removeBar(Bukkit.getPlayer(name));
					}
					else {
						queue.remove(name);
						queue.put(name, newqueuetime);}
				}
			}
		}, 0, 20);
	}
	//vault's economy
	public boolean setupEconomy()
    {
        // Returns false when the Vault plugin is absent or no Economy provider is registered, and
        // true only once a provider is stored in econ.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

	@Override
	public void onDisable() {
		getServer().getLogger().info("=--------------=( KsB )=--------------=");
		getServer().getLogger().info("+ Config: Saved.");
		getServer().getLogger().info("+ Status: Disabled.");
	}
	
}
