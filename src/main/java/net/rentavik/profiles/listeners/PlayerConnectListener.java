/*
 * Records each player's name and address in the profile database whenever they connect to a server
 * through the proxy. The database handle is read from the Profiles instance when the listener is
 * built, so it must exist by then.
 */
package net.rentavik.profiles.listeners;

import java.util.UUID;

import net.rentavik.profiles.Profiles;
import net.rentavik.profiles.database.ProfileDatabase;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerConnectListener implements Listener {
    private ProfileDatabase db = Profiles.getInstance().getDatabase();

    public PlayerConnectListener(Profiles instance) {
        ProxyServer.getInstance().getPluginManager().registerListener(instance, this);
    }
    @EventHandler
    public void onPlayerConnect(ServerConnectedEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // addPlayer already stores this name and IP, so for a first-time player the two checks
        // below find them and skip inserting again.
        if (!db.hasPlayer(uuid)) db.addPlayer(uuid, e.getPlayer().getName(), e.getPlayer().getAddress().getAddress().getHostAddress());
        if (!db.hasAlias(uuid, e.getPlayer().getName())) db.addAlias(uuid, e.getPlayer().getName());
        if (!db.hasIP(uuid, e.getPlayer().getAddress().getAddress().getHostAddress())) db.addIp(uuid, e.getPlayer().getAddress().getAddress().getHostAddress());
    }
}
