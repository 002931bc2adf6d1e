/*
 * Handles /friend and its subcommands list, requests, add and remove, picked by the first argument
 * ignoring case; with no arguments it shows help. list and requests show the named player, or the
 * sender when no name follows. add works as request-or-accept. If the target already sent the
 * sender a request, the two become friends and that request is cleared. Otherwise a single request
 * from sender to target is stored. remove deletes the friendship in both directions.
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

public class FriendCommand extends Command {

	public FriendCommand() {
		super("friend", "profiles.friend");
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		if (args.length > 0) {
			// These are separate ifs, but each compares against a different word, so at most one
			// branch runs; an unknown word gets no reply at all.
			if (args[0].equalsIgnoreCase("list")) {
				// With a second argument that player is looked up; otherwise it is the sender's
				// own UUID. A console sender with no name gets null and the invalid-arguments
				// message.
				UUID query = getUUID(sender, args, 0);
				if (query != null) {
					Set<UUID> friends = Profiles.getInstance().getDatabase().getFriends(query);
					String queryName = Profiles.getInstance().getDatabase().getPlayer(query).getName();
					sender.sendMessage(new TextComponent(ChatColor.AQUA + "-=< " + queryName + "'s Friends >=-"));
					for (UUID u : friends) {
						String name = Profiles.getInstance().getDatabase().getPlayer(u).getName();
						sender.sendMessage(new TextComponent(ChatColor.GRAY + name));
					}
				} else {
					invalidArgs(sender);
				}
			}
			if (args[0].equalsIgnoreCase("requests")) {
				UUID query = getUUID(sender, args, 0);
				if (query != null) {
					// Entries are UUIDs of the players whose requests show under this heading,
					// each printed by its stored name.
					Set<UUID> requests = Profiles.getInstance().getDatabase().getFriendRequests(query);
					sender.sendMessage(new TextComponent(ChatColor.AQUA + "-=< Pending Requests >=-"));
					for (UUID u : requests) {
						String name = Profiles.getInstance().getDatabase().getPlayer(u).getName();
						sender.sendMessage(new TextComponent(ChatColor.GRAY + name));
					}
				} else {
					invalidArgs(sender);
				}
			}
			// Non-player senders fall through add and remove without any reply.
			if (args[0].equalsIgnoreCase("add") && sender instanceof ProxiedPlayer) {
				Profiles instance = Profiles.getInstance();
				ProxiedPlayer player = (ProxiedPlayer) sender;
				if (args.length >= 2) {
					UUID arguuid = instance.getDatabase().getUUID(args[1]);
					if (arguuid != null) {
						// Both the sender and the target must have stored records before any
						// friend data is written.
						if (instance.getDatabase().hasPlayer(player.getUniqueId())) {
							if (instance.getDatabase().hasPlayer(arguuid)) {
								if (!instance.getDatabase().checkForFriend(player.getUniqueId(), arguuid)) {
									// checkFriendRequest(a, b) checks a request from a to b, as
									// the add on 343 shows. Here it tests whether the target
									// already asked the sender, in which case this add accepts.
									if (instance.getDatabase().checkFriendRequest(arguuid, player.getUniqueId())) {
										instance.getDatabase().addFriend(player.getUniqueId(), arguuid);
										// The accepted request is deleted so it is not listed
										// under requests any more.
										Profiles.getInstance().getDatabase().removeFriendRequests(arguuid, player.getUniqueId());
										player.sendMessage(new TextComponent(ChatColor.AQUA + "You added " + ChatColor.GOLD + args[1] + ChatColor.AQUA + " as a friend."));
										// getPlayer returns null for players who are not online,
										// so only online targets are notified.
										if (ProxyServer.getInstance().getPlayer(arguuid) != null) {
											ProxyServer.getInstance().getPlayer(arguuid).sendMessage(new TextComponent(ChatColor.GOLD + player.getName() + ChatColor.AQUA + " has accepted your friend request!"));
										}
									} else {
									// Stops the same request from being stored twice.
									if (!instance.getDatabase().checkFriendRequest(player.getUniqueId(), arguuid)) {
										instance.getDatabase().addFriendRequest(player.getUniqueId(), arguuid);
										if (ProxyServer.getInstance().getPlayer(arguuid) != null) {
											ProxyServer.getInstance().getPlayer(arguuid).sendMessage(new TextComponent(ChatColor.GOLD + player.getName() + ChatColor.AQUA + " has sent you a friend request!"));
										}
										player.sendMessage(new TextComponent(ChatColor.AQUA + "You sent " + ChatColor.GOLD + args[1] + ChatColor.AQUA + " a friend request!"));
									} else {
										player.sendMessage(new TextComponent(ChatColor.AQUA + "You already sent " + ChatColor.GOLD + args[1] + ChatColor.AQUA + " a friend request!"));
									}
									}
								} else {
									player.sendMessage(new TextComponent(ChatColor.AQUA + "You are already friends with " + ChatColor.GOLD + args[1]));
								}
							} else {
								player.sendMessage(new TextComponent(ChatColor.AQUA + "Could not find " + ChatColor.GOLD + args[1] + ChatColor.AQUA + " in the database!"));
							}
						} else {
							player.sendMessage(new TextComponent(ChatColor.AQUA + "For some reason, you aren't in the database. Contact an admin if this is in error."));
						}
					} else {
						player.sendMessage(new TextComponent(ChatColor.AQUA + "Could not find " + ChatColor.GOLD + args[1] + ChatColor.AQUA + " in the database!"));
					}
				} else {
					player.sendMessage(new TextComponent(ChatColor.RED + "/friend add (playername)"));
				}
			}
			if (args[0].equalsIgnoreCase("remove") && sender instanceof ProxiedPlayer) {
				ProxiedPlayer player = (ProxiedPlayer) sender;
				if (args.length > 1) {
					UUID arguuid = Profiles.getInstance().getDatabase().getUUID(args[1]);
					if (Profiles.getInstance().getDatabase().checkForFriend(player.getUniqueId(), arguuid)) {
						// Removed in both directions so neither player keeps the other listed.
						Profiles.getInstance().getDatabase().removeFriend(player.getUniqueId(), arguuid);
						Profiles.getInstance().getDatabase().removeFriend(arguuid, player.getUniqueId());
						// Also clears a request from the target. Otherwise the sender's next add
						// would hit the accept path on 334 and re-add them at once.
						Profiles.getInstance().getDatabase().removeFriendRequests(arguuid, player.getUniqueId());
						player.sendMessage(new TextComponent(ChatColor.AQUA + "You successfully removed " + ChatColor.GOLD + args[1] + ChatColor.AQUA + " from your friends list"));
					} else {
						player.sendMessage(new TextComponent(ChatColor.AQUA + "You are not friends with " + ChatColor.GOLD + args[1]));
					}
				} else {
					player.sendMessage(new TextComponent(ChatColor.RED + "/friend remove (playername)"));
				}
			}
		} else {
			showHelp(sender);
		}
	}
	
	private void showHelp(CommandSender sender) {
		sender.sendMessage(new TextComponent(ChatColor.AQUA  + "-=< Commands >=-"));
		sender.sendMessage(new TextComponent(ChatColor.GRAY + "/friend list - Shows all your friends"));
		sender.sendMessage(new TextComponent(ChatColor.GRAY + "/friend requests - Shows pending friend requests"));
		sender.sendMessage(new TextComponent(ChatColor.GRAY + "/friend add (name) - Add a player or send them a friend request"));
		sender.sendMessage(new TextComponent(ChatColor.GRAY + "/friend remove (name) - Remove a player from your friends list"));
	}
	
	private void invalidArgs(CommandSender sender) {
		sender.sendMessage(new TextComponent(ChatColor.RED + "Invalid command arguments!"));
	}
	
	/**
	 * lastArgUsed is the index of the subcommand; the argument after it, if present, replaces the
	 * sender's UUID. For "/friend list Steve", args is {"list","Steve"} and 2 > 0+1, so "Steve" is
	 * looked up. A failed lookup returns null even for a player sender.
	 */
	public UUID getUUID(CommandSender sender, String[] args, int lastArgUsed) {
		UUID query = null;
		if (sender instanceof ProxiedPlayer) {
			query = ProxyServer.getInstance().getPlayer(sender.getName()).getUniqueId();
		}
		if (args.length > lastArgUsed + 1) {
			query = Profiles.getInstance().getDatabase().getUUID(args[lastArgUsed + 1]);
		}
		return query;
	}
}
