package net.rentavik.profiles.commands;

import java.util.UUID;

import net.rentavik.profiles.Profiles;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Combined report for one player. Requires profiles.dump.
 */
public class DumpCommand extends Command {

	public DumpCommand() {
		super("dump", "profiles.dump");
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		UUID query = null;
		if (sender instanceof ProxiedPlayer) {
			query = ProxyServer.getInstance().getPlayer(sender.getName()).getUniqueId();
		}
		if (args.length > 0) {
			UUID testUUID = Profiles.getInstance().getDatabase().getUUID(args[0]);
			if (testUUID != null) {
				query = testUUID;
			} else {
				sender.sendMessage(new TextComponent(ChatColor.RED + "Could not find a player by that name in the database!"));
				return;
			}
		} else {
			sender.sendMessage(new TextComponent(ChatColor.RED + "Usage: /dump (playername)"));
			return;
		}
		//TODO Make the Dump command show every piece of information that the database has about a player
		new IpCommand().execute(sender, args);
		// Output order is IPs first, then aliases. Each sub-command receives the same args and
		// repeats the name lookup itself.
		new AliasCommand().execute(sender, args);
		// TODO Add other commands that use database queries
	}
}
