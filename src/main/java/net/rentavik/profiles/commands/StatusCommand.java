/*
 * Handles /status, which lets a player set their profile status. Arguments are joined with spaces
 * and cut to 32 characters. Single and double quotes are stripped before the status is stored.
 */
package net.rentavik.profiles.commands;

import net.rentavik.profiles.Profiles;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StatusCommand extends Command {

	public StatusCommand() {
		super("status", "profiles.status");
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof ProxiedPlayer) {
			if (args.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (String s : args) {
					sb.append(s + " ");
				}
				String status = sb.toString().trim();
				// Limit the status to 32 characters
				if (status.length() > 32) {
					// substring(0, 32) keeps characters 0 through 31.
					status = status.substring(0, 32);
				}
				// Quotes are removed after truncation, so the stored text can be shorter than 32.
				// The confirmation below echoes the unstripped text.
				Profiles.getInstance().getDatabase().setStatus(((ProxiedPlayer) sender).getUniqueId(), status.replace("'", "").replace("\"", ""));
				sender.sendMessage(new TextComponent(ChatColor.AQUA + "Your status is now: " + ChatColor.WHITE + status));
			} else {
				sender.sendMessage(new TextComponent(ChatColor.RED + "Usage: /status (your status here)"));
			}
		} else {
			sender.sendMessage(new TextComponent(ChatColor.RED + "You must be a player to run this command!"));
		}
	}
}
