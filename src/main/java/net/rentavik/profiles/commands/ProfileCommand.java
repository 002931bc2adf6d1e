/*
 * Handles /profile for a named player. It prints the rows FaceUtil returns for that player's name,
 * with the name, quoted status and friend count appended beside rows 1 to 3.
 */
package net.rentavik.profiles.commands;

import java.util.UUID;

import net.rentavik.profiles.FaceUtil;
import net.rentavik.profiles.Profile;
import net.rentavik.profiles.Profiles;
import net.rentavik.profiles.database.ProfileDatabase;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ProfileCommand extends Command {
	
	public ProfileCommand() {
		super("profile", "profiles.profile");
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
			}
			// query is null only for a non-player sender whose name lookup failed; then nothing is
			// displayed.
			if (query != null) displayProfile(query, sender);
		} else {
			sender.sendMessage(new TextComponent(ChatColor.RED + "Usage: /profile (playername)"));
			return;
		}
	}
	
	/**
	 * Expects FaceUtil to return at least four rows, since indices 1 to 3 are written. The extra
	 * text is appended with spacing so it sits to the right of the face.
	 */
	public void displayProfile(UUID profile, CommandSender toDisplayTo) {
		ProfileDatabase db = Profiles.getInstance().getDatabase();
		Profile p = db.getPlayer(profile);
		String[] face = FaceUtil.getPlayerFace(p.getName());
		face[1] = face[1] + "    " + p.getName();
		face[2] = face[2] + "    \"" + p.getStatus() + "\"";
		// The friend count is the size of the set getFriends returns.
		face[3] = face[3] + "    Friends: " + db.getFriends(profile).size();
		/* TODO Add more profile info here!
		 * - Shared social network accounts (Twitter, tumblr, etc...)
		 * - More?
		 */
		for (int i = 0; i < face.length; i++) {
			toDisplayTo.sendMessage(new TextComponent(face[i]));
		}
	}
}
