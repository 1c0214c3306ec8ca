/*
 * Turns deaths where one player kills another into streak announcements, multi-kill boss bars and
 * chat messages, and optional Vault transfers, all driven by the maps held on the plugin. On each
 * such death outside the worlds listed under disabledWorlds, the victim's streak is cleared. The
 * killer's godlike streak and kills count are then raised, and their queue timer is reset to
 * time-limit so the plugin's countdown keeps their window open. The handler then reads and colours
 * the config messages, runs the streak checks and then the multi-kill checks. On quit, the
 * player's streak entry is dropped.
 */
package org.FenriTec.KillsBroadcast.events;

import java.util.List;

import org.FenriTec.KillsBroadcast.KillsBroadcast;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.inventivetalent.bossbar.BossBarAPI;

public class EventListener implements Listener {
	/**
	 * Gives access to the shared maps and to the current config, which is read again on every
	 * event so that a reload takes effect at once.
	 */
	KillsBroadcast plugin;
	public EventListener(KillsBroadcast ksb) {
		this.plugin = ksb;
	}
	
	@EventHandler
	private void onDeathEvent(PlayerDeathEvent event) {
		// The event is skipped when the world where the victim died has its name in
		// disabledWorlds. Each loaded world is checked against both the list and the event's
		// world.
		List<String> disabledWorlds = plugin.getConfig().getStringList("disabledWorlds");
        for(World disabledWorld : plugin.getServer().getWorlds())
            if(disabledWorlds.contains(disabledWorld.getName()) && disabledWorld.equals(event.getEntity().getWorld())) return;
		Player victim = event.getEntity();
		// getKiller gives null when no player made the kill, and instanceof is false for null, so
		// those deaths skip all the work below.
		Player killer = victim.getKiller();
		//if the victim was killed by a player.
		if((victim instanceof Player) && (killer instanceof Player)) {
			//when players are dead, remove their godlike from hashmap.
			if(plugin.godlike.containsKey(victim.getName())) {
				// Dying ends the victim's streak, even if the victim had a multi-kill window still
				// running.
				plugin.godlike.remove(victim.getName());
			}
			//record the killer name and count
			if(!plugin.queue.containsKey(killer.getName())){
				// A missing queue entry means this is the killer's first kill or their last window
				// has expired. The kills count is reset to 0 alongside it, so both maps always
				// hold this killer when they are read below.
				plugin.queue.put(killer.getName(), plugin.getConfig().getInt("time-limit"));
				//reset their kills count
				plugin.kills.put(killer.getName(), 0);
			}
			if(!plugin.godlike.containsKey(killer.getName()))
			{
				// A first streak entry starts at 0, so the increment below makes the first kill
				// count as 1.
				plugin.godlike.put(killer.getName(), 0);
			}
			// Example: a stored streak of 3 becomes 4 here, which triggers the first milestone
			// below.
			int godlikecount = plugin.godlike.get(killer.getName());
			//remove the old killer
			plugin.godlike.remove(killer.getName());
			//update the killer with new killer
			plugin.godlike.put(killer.getName(), ++godlikecount);
			//using hash and queue method to record the times player kills others.
			int killcount = plugin.kills.get(killer.getName());
			// Every kill raises the window count and resets the timer to the full time-limit. With
			// time-limit 10 and 2 runs left, a new kill sets the timer back to 10.
			plugin.queue.remove(killer.getName());
			plugin.kills.remove(killer.getName());
			plugin.kills.put(killer.getName(), ++killcount);
			plugin.queue.put(killer.getName(), plugin.getConfig().getInt("time-limit"));
			//Read rewards for each event
			double rewardForStatUp = plugin.getConfig().getDouble("settings.vault.rewardforeverystatup");
			double rewardForMultiKills = plugin.getConfig().getDouble("settings.vault.rewardformultikills");
			//Read boss bars for each event
			String b1kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"bossbar.1"));
			// Each key is passed through translateAlternateColorCodes, but none of these keys
			// contain &, so the lookup path is unchanged. The colour codes inside the stored
			// values are translated separately below.
			String b2kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"bossbar.2"));
			String b3kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"bossbar.3"));
			String b4kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"bossbar.4"));
			String b5kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"bossbar.5"));
			String bMkill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"bossbar.M"));
			//Read chat messages for each event
			String c2kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"chat.2"));
			String c3kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"chat.3"));
			String c4kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"chat.4"));
			String c5kill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
					('&',"chat.5"));
          	String cMkill = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
          			('&',"chat.M"));
          //Read streaks for each event
          	String ks4 = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
          			('&',"killstreaks.4"));
          	String ks8 = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
          			('&',"killstreaks.8"));
          	String ks12 = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
          			('&',"killstreaks.12"));
          	String ks18 = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
          			('&',"killstreaks.18"));
          	String ks24 = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
          			('&',"killstreaks.24"));
          //Read  Vault translation
          	String gotmoney = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
        			('&',"settings.vault.gotmoney"));
          	String lostmoney = plugin.getConfig().getString(ChatColor.translateAlternateColorCodes
        			('&',"settings.vault.lostmoney"));
			//Translate the colour codes of each message
			b1kill = ChatColor.translateAlternateColorCodes('&', b1kill);
			// This turns & codes in the fetched text into section-sign colour codes before the
			// text is sent to players.
			b2kill = ChatColor.translateAlternateColorCodes('&', b2kill);
			b3kill = ChatColor.translateAlternateColorCodes('&', b3kill);
			b4kill = ChatColor.translateAlternateColorCodes('&', b4kill);
			b5kill = ChatColor.translateAlternateColorCodes('&', b5kill);
			bMkill = ChatColor.translateAlternateColorCodes('&', bMkill);
			c2kill = ChatColor.translateAlternateColorCodes('&', c2kill);
			c3kill = ChatColor.translateAlternateColorCodes('&', c3kill);
			c4kill = ChatColor.translateAlternateColorCodes('&', c4kill);
			c5kill = ChatColor.translateAlternateColorCodes('&', c5kill);
			cMkill = ChatColor.translateAlternateColorCodes('&', cMkill);
			ks4 = ChatColor.translateAlternateColorCodes('&', ks4);
			ks8 = ChatColor.translateAlternateColorCodes('&', ks8);
			ks12 = ChatColor.translateAlternateColorCodes('&', ks12);
			ks18 = ChatColor.translateAlternateColorCodes('&', ks18);
			ks24 = ChatColor.translateAlternateColorCodes('&', ks24);
			gotmoney = ChatColor.translateAlternateColorCodes('&', gotmoney);
			lostmoney = ChatColor.translateAlternateColorCodes('&', lostmoney);
            //Fill in the placeholders
            ks4 = ks4.replaceAll("%killer%", killer.getName());
            // replaceAll treats its first argument as a regex, and %killer% and %victim% hold no
            // special characters, so they match literally. Only the streak and money texts get
            // names filled in; the boss bar and chat texts are sent as stored.
            ks4 = ks4.replaceAll("%victim%", victim.getName());
            ks8 = ks8.replaceAll("%killer%", killer.getName());
            ks8 = ks8.replaceAll("%victim%", victim.getName());
            ks12 = ks12.replaceAll("%killer%", killer.getName());
            ks12 = ks12.replaceAll("%victim%", victim.getName());
            ks18 = ks18.replaceAll("%killer%", killer.getName());
            ks18 = ks18.replaceAll("%victim%", victim.getName());
            ks24 = ks24.replaceAll("%killer%", killer.getName());
            ks24 = ks24.replaceAll("%victim%", victim.getName());
            gotmoney = gotmoney.replaceAll("%killer%", killer.getName());
            gotmoney = gotmoney.replaceAll("%victim%", victim.getName());
            lostmoney = lostmoney.replaceAll("%killer%", killer.getName());
            lostmoney = lostmoney.replaceAll("%victim%", victim.getName());
			//KillStreak system
			if(plugin.godlike.get(killer.getName()) == 4) {
				plugin.getServer().broadcastMessage(ks4);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					// The killer gets twice rewardForStatUp and the victim loses it once. With 10,
					// the killer gains 20 and the victim loses 10. econ is only set in onEnable or
					// on reload when this same setting was true.
					KillsBroadcast.econ.depositPlayer(killer, rewardForStatUp*2);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForStatUp);
					//Summary of each transaction.
					victim.getPlayer().sendMessage(lostmoney + " " + rewardForStatUp);
					killer.getPlayer().sendMessage(gotmoney + " " + rewardForStatUp*2);
				}
			}
			// Streaks of 8, 12, 18 and 24 work like the streak of 4: a broadcast, then a double
			// reward to the killer and a single loss for the victim. Here the amount follows the
			// message text with no space between them.
			if(plugin.godlike.get(killer.getName()) == 8) {
				plugin.getServer().broadcastMessage(ks8);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForStatUp*2);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForStatUp);
					victim.getPlayer().sendMessage(lostmoney + rewardForStatUp);
					killer.getPlayer().sendMessage(gotmoney + rewardForStatUp*2);
				}
			}
			if(plugin.godlike.get(killer.getName()) == 12) {
				plugin.getServer().broadcastMessage(ks12);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForStatUp*2);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForStatUp);
					victim.getPlayer().sendMessage(lostmoney + rewardForStatUp);
					killer.getPlayer().sendMessage(gotmoney + rewardForStatUp*2);
				}
			}
			if(plugin.godlike.get(killer.getName()) == 18) {
				plugin.getServer().broadcastMessage(ks18);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForStatUp*2);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForStatUp);
					victim.getPlayer().sendMessage(lostmoney + rewardForStatUp);
					killer.getPlayer().sendMessage(gotmoney + rewardForStatUp*2);
				}
			}
			if(plugin.godlike.get(killer.getName()) == 24) {
				plugin.getServer().broadcastMessage(ks24);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForStatUp*2);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForStatUp);
					victim.getPlayer().sendMessage(lostmoney + rewardForStatUp);
					killer.getPlayer().sendMessage(gotmoney + rewardForStatUp*2);
				}
			}
			// Past 24, every further kill broadcasts the same streak-of-24 text and moves a single
			// amount. With a reward of 10, a streak of 25 gives the killer 10 and takes 10 from
			// the victim.
			if(plugin.godlike.get(killer.getName()) > 24) {
				plugin.getServer().broadcastMessage(ks24);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForStatUp);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForStatUp);
					victim.getPlayer().sendMessage(lostmoney + rewardForStatUp);
					killer.getPlayer().sendMessage(gotmoney + rewardForStatUp);
				}
			}
			//Multi Kills system
			//If the player has a bossbar already, remove it!
			if(BossBarAPI.hasBar(killer.getPlayer())) {
				// The old bar is removed even when bossbar.enable is false, so the previous
				// window's bar never stays shown after a new kill.
				BossBarAPI.removeBar(killer.getPlayer());
			}
			//After removed the bossbar, send a new one to the player
			if(plugin.kills.get(killer.getName()) == 1) {
				if(plugin.getConfig().getBoolean("bossbar.enable"))
					BossBarAPI.setMessage(killer.getPlayer(),b1kill,plugin.getConfig().getInt("time-limit"));
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForMultiKills);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForMultiKills);
					victim.getPlayer().sendMessage(lostmoney + rewardForMultiKills);
					killer.getPlayer().sendMessage(gotmoney + rewardForMultiKills);
				}
			}
			if(plugin.kills.get(killer.getName()) == 2) {
				if(plugin.getConfig().getBoolean("bossbar.enable"))
				BossBarAPI.setMessage(killer.getPlayer(),b2kill,plugin.getConfig().getInt("time-limit"));
				plugin.getServer().broadcastMessage(c2kill);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForMultiKills);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForMultiKills);
					victim.getPlayer().sendMessage(lostmoney + rewardForMultiKills);
					killer.getPlayer().sendMessage(gotmoney + rewardForMultiKills);
				}
			}
			if(plugin.kills.get(killer.getName()) == 3) {
				if(plugin.getConfig().getBoolean("bossbar.enable"))
					BossBarAPI.setMessage(killer.getPlayer(),b3kill,plugin.getConfig().getInt("time-limit"));
				plugin.getServer().broadcastMessage(c3kill);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForMultiKills);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForMultiKills);
					victim.getPlayer().sendMessage(lostmoney + rewardForMultiKills);
					killer.getPlayer().sendMessage(gotmoney + rewardForMultiKills);
				}
			}
			if(plugin.kills.get(killer.getName()) == 4) {
				if(plugin.getConfig().getBoolean("bossbar.enable"))
					BossBarAPI.setMessage(killer.getPlayer(),b4kill,plugin.getConfig().getInt("time-limit"));
				plugin.getServer().broadcastMessage(c4kill);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForMultiKills);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForMultiKills);
					victim.getPlayer().sendMessage(lostmoney + rewardForMultiKills);
					killer.getPlayer().sendMessage(gotmoney + rewardForMultiKills);
				}
			}
			if(plugin.kills.get(killer.getName()) == 5) {
				if(plugin.getConfig().getBoolean("bossbar.enable"))
					BossBarAPI.setMessage(killer.getPlayer(),b5kill,plugin.getConfig().getInt("time-limit"));
				plugin.getServer().broadcastMessage(c5kill);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForMultiKills);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForMultiKills);
					victim.getPlayer().sendMessage(lostmoney + rewardForMultiKills);
					killer.getPlayer().sendMessage(gotmoney + rewardForMultiKills);
				}
			}
			// From the sixth kill in a window onward, each kill reuses the M boss bar and chat
			// texts and pays the same multi-kill amount again.
			if(plugin.kills.get(killer.getName()) > 5) {
				if(plugin.getConfig().getBoolean("bossbar.enable"))
					BossBarAPI.setMessage(killer.getPlayer(),bMkill,plugin.getConfig().getInt("time-limit"));
				plugin.getServer().broadcastMessage(cMkill);
				if(plugin.getConfig().getBoolean("settings.vault.enable")) {
					KillsBroadcast.econ.depositPlayer(killer, rewardForMultiKills);
					KillsBroadcast.econ.withdrawPlayer(victim, rewardForMultiKills);
					victim.getPlayer().sendMessage(lostmoney + rewardForMultiKills);
					killer.getPlayer().sendMessage(gotmoney + rewardForMultiKills);
				}
			}
		}
	}
	//Remove player from godlike while he leaves the server
	@EventHandler 
	public void onQuitEvent(PlayerQuitEvent event) {
		List<String> disabledWorlds = plugin.getConfig().getStringList("disabledWorlds");
        for(World disabledWorld : plugin.getServer().getWorlds())
            if(disabledWorlds.contains(disabledWorld.getName()));
		// Leaving ends the player's streak. The queue and kills entries are left for the plugin's
		// countdown to expire.
		if(plugin.godlike.containsKey(event.getPlayer().getName())) {
			plugin.godlike.remove(event.getPlayer().getName());
		}
	}
	}
