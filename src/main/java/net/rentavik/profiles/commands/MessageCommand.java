/*
 * Handles /fm, a private message to a friend. Only players can use it, and the command needs a
 * recipient name plus at least one word. The message is delivered only if the database lists the
 * recipient as the sender's friend and the recipient is online. Both sides then see a bracketed
 * line naming the other.
 */
package net.rentavik.profiles.commands;

import java.util.UUID;

import net.rentavik.profiles.Profiles;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MessageCommand extends Command {
	
	public MessageCommand() {
		super("fm", "profiles.message");
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		// Console senders get no reply.
		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer player = (ProxiedPlayer) sender;
			// More than one argument guarantees at least one word of message after the name.
			if (args.length > 1) {
				UUID query = Profiles.getInstance().getDatabase().getUUID(args[0]);
				if (query != null) {
					if (Profiles.getInstance().getDatabase().checkForFriend(player.getUniqueId(), query)) {
						// A null player here means the friend is not connected to the proxy.
						if (ProxyServer.getInstance().getPlayer(query) != null) {
							StringBuilder sb = new StringBuilder();
							// The first argument is the recipient's name
							for (int i = 1; i < args.length; i++) {
								sb.append(args[i] + " ");
							}
							// Words are joined with single spaces and the trailing space trimmed,
							// so {"Steve","hi","there"} becomes "hi there".
							String message = sb.toString().trim();
							ProxyServer.getInstance().getPlayer(query).sendMessage(new TextComponent("[" + sender.getName() + " >> you] " + message));
							sender.sendMessage(new TextComponent("[you >> " + args[0] + "] " + message));
						} else {
							sender.sendMessage(new TextComponent(ChatColor.RED + "This player is not online."));
						}
					} else {
						sender.sendMessage(new TextComponent(ChatColor.RED + "You are not friends with that player!"));
					}
				} else {
					sender.sendMessage(new TextComponent(ChatColor.RED + "Could not find a player by that name in the database!"));
				}
			} else {
				sender.sendMessage(new TextComponent(ChatColor.RED + "Usage: /fm (friendname) (your message)"));
			}
		}
	}
}
