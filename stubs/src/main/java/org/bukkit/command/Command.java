// Stand-in for the Bukkit API's plug-in command: a name and usage from plugin.yml, and its executor.
package org.bukkit.command;

public class Command {
	private final String name;
	private final String usage;
	private CommandExecutor executor;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Calls the executor, and sends the usage text when it returns false. */
	public void execute(CommandSender sender, String label, String[] args) {
		if (executor == null)
			sender.sendMessage("Command '" + label + "' has no executor: its plug-in did not set one.");
		else if (!executor.onCommand(sender, this, label, args))
			sender.sendMessage(usage);
	}
}
