/*
 * Handles /ip, which needs a player name. It resolves that name to a stored UUID and lists every
 * IP address the database holds for it, one gray line each under an aqua heading.
 */
package net.rentavik.profiles.commands;

import java.util.Set;
import java.util.UUID;

import net.rentavik.profiles.Profiles;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class IpCommand extends Command {
	
	public IpCommand() {
		super("ip", "profiles.ip");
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
				// TODO Search offline DB for different ip addresses
				sender.sendMessage(new TextComponent(ChatColor.RED + "Could not find a player by that name in the database!"));
				// Stops here so no listing is attempted for an unknown name.
				return;
			}
		} else {
			sender.sendMessage(new TextComponent(ChatColor.RED + "Usage: /ip (playername)"));
			// Without a name there is nothing to look up, so the method ends after the usage line.
			return;
		}
		// Both other branches return, so query is always the looked-up UUID at this point.
		Set<String> ips = Profiles.getInstance().getDatabase().getIPs(query);
		// The heading uses the name as typed, not the stored one.
		TextComponent txt = new TextComponent("Known ips for " + args[0]);
		txt.setColor(ChatColor.AQUA);
		sender.sendMessage(txt);
		for (String s : ips) {
			TextComponent c = new TextComponent(s);
			c.setColor(ChatColor.GRAY);
			sender.sendMessage(c);
		}
	}
}
