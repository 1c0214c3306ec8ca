// Stand-in for the game server: a plain console server that loads the plug-in named by plugin.yml on the
// classpath, runs 20 ticks a second on one main thread, and turns console lines into deaths, quits, moves
// between its worlds (world, world_nether, world_the_end) and commands. It also stands in for the plug-in
// manager, the services manager, the scheduler and, with --vault, a plug-in named Vault that registers an
// in-memory economy. No game is simulated.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final Map<String, Player> players = new HashMap<>();
	private final Map<String, JavaPlugin> plugins = new HashMap<>();
	private final List<JavaPlugin> enabled = new ArrayList<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
	private final Map<String, Double> balances = new HashMap<>();
	private final Logger logger = logger("");
	private final JavaPlugin plugin;
	private long ticks;

	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	private final Economy economy = new Economy() {
		@Override
		public void depositPlayer(Player player, double amount) {
			pay(player, amount);
		}

		@Override
		public void withdrawPlayer(Player player, double amount) {
			pay(player, -amount);
		}
	};

	/** Starts a server in folder and enables the plug-in; with vault, Vault and its economy come first. */
	public Server(File folder, boolean vault) throws Exception {
		Bukkit.server = this;
		if (vault) {
			plugins.put("Vault", new JavaPlugin());
			services.put(Economy.class, new RegisteredServiceProvider<>(economy));
		}
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
		for (Map.Entry<?, ?> entry : declared.entrySet())
			commands.put((String) entry.getKey(), new Command((String) entry.getKey(), (String) ((Map<?, ?>) entry.getValue()).get("usage")));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name), commands);
		plugins.put(name, plugin);
		logger.info("Enabling " + name + " v" + description.get("version"));
		enabled.add(plugin);
		plugin.onEnable();
	}

	/** A logger that prints each line with its level and the prefix. */
	public static Logger logger(String prefix) {
		return new Logger(null, null) {
			@Override
			public void log(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + prefix + record.getMessage());
			}
		};
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getPluginManager() {
		return this;
	}

	public Server getServicesManager() {
		return this;
	}

	public Server getScheduler() {
		return this;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public void broadcastMessage(String message) {
		System.out.println("[Broadcast] " + message);
	}

	/** Calls each @EventHandler method of the listener, private ones included, for events of its parameter type. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				method.setAccessible(true);
				handlers.put(method, listener);
			}
		}
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (enabled.remove(plugin)) {
			plugin.onDisable();
			// Only the loaded plug-in registers listeners and tasks, so all of them go.
			handlers.clear();
			tasks.clear();
		}
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	/** Runs the task on the main thread after delay ticks, then every period ticks. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(task, new long[] { ticks + delay, period });
		return tasks.size();
	}

	/** One tick: runs the repeating tasks that are due. */
	public void tick() {
		for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
			if (task.getValue()[0] <= ticks) {
				task.getValue()[0] += task.getValue()[1];
				task.getKey().run();
			}
		}
		ticks++;
	}

	private void pay(Player player, double amount) {
		double balance = balances.merge(player.getName(), amount, Double::sum);
		System.out.println("[Economy] " + player.getName() + (amount < 0 ? " " : " +") + amount + ", balance " + balance);
	}

	/** The online player of that name; a new name joins the server in its first world. */
	private Player player(String name) {
		return players.computeIfAbsent(name, key -> {
			Player player = new Player(key);
			player.world = worlds.get(0);
			return player;
		});
	}

	private void call(Object event) throws Exception {
		for (Map.Entry<Method, Listener> handler : handlers.entrySet())
			if (handler.getKey().getParameterTypes()[0].isInstance(event))
				handler.getKey().invoke(handler.getValue(), event);
	}

	private void dispatch(CommandSender sender, String[] words) {
		Command command = commands.get(words[0].toLowerCase());
		if (command == null)
			sender.sendMessage("Unknown command.");
		else
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** Runs one console line on the main thread; false once the line was stop. */
	public boolean command(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "kill", "die" -> {
				Player victim = player(words[words.length - 1]);
				victim.killer = words[0].equals("kill") ? player(words[1]) : null;
				call(new PlayerDeathEvent(victim));
			}
			case "quit" -> {
				call(new PlayerQuitEvent(player(words[1])));
				players.remove(words[1]);
			}
			case "op" -> player(words[1]).op = true;
			case "tp" -> player(words[1]).world = worlds.stream().filter(world -> world.getName().equals(words[2])).findFirst().orElseThrow();
			case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
			case "stop" -> {
				disablePlugin(plugin);
				return false;
			}
			case "" -> {
			}
			default -> dispatch(console, words);
			}
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			logger.severe("Error running '" + line + "': " + cause);
		}
		return true;
	}

	/** Starts the server in the folder server/; --vault registers Vault and its economy first. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("server"), Arrays.asList(args).contains("--vault"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line; (line = lines.poll()) != null;)
				if (!server.command(line))
					return;
			server.tick();
			Thread.sleep(50);
		}
	}
}
