package net.rentavik.profiles;

import java.util.UUID;

/**
 * A player's name, UUID and status. Fields are set only in the constructor.
 */
public class Profile {
	private String currentName;
	private UUID uuid;
	private String status;
	
	// Load an existing profile
	public static Profile loadProfile(UUID uuid) {
		// Needs the plugin enabled, because getInstance returns null before onEnable and after
		// onDisable.
		return Profiles.getInstance().getDatabase().getPlayer(uuid);
	}
	
	// Create a new profile - to be used for new players
	public Profile(UUID uuid, String currentName, String status) {
		this.uuid = uuid;
		this.currentName = currentName;
		this.status = status;
	}
	
	public String getName() {
		return currentName;
	}
	
	public UUID getUUID() {
		return uuid;
	}
	
	public String getStatus() {
		return status;
	}
}
