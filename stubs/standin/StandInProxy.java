/*
 * A stand-in for the BungeeCord proxy program, which no registry serves. It loads the plug-in jars
 * of a folder through the API's own PluginManager and types its console: players join and leave,
 * and players or the console type commands. Every message that a player or the console gets is
 * printed as "[NAME] text". Only the members that the plug-in and the API call work.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
	private final File pluginsFolder;
	private final PrintStream out;
	private final CommandSender console;
	private final PluginManager pluginManager;

	/** Loads and enables the plug-ins in the folder; messages are printed to out. */
	public StandInProxy(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		this.console = sender(CommandSender.class, "CONSOLE", null, null);
		ProxyServer.setInstance(this);
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public static void main(String[] args) throws IOException {
		StandInProxy proxy = new StandInProxy(new File(args[0]), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			proxy.type(line);
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
		System.exit(0);
	}

	/** One console line: join NAME IP [UUID], leave NAME, as NAME LINE, or a console command. */
	public void type(String line) throws IOException {
		String[] words = line.trim().split(" ", 3);
		if (words[0].equals("join")) {
			String[] ipAndId = words[2].split(" ");
			UUID uuid = ipAndId.length > 1 ? UUID.fromString(ipAndId[1])
					: UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
			players.values().removeIf(p -> p.getUniqueId().equals(uuid));
			ProxiedPlayer player = sender(ProxiedPlayer.class, words[1], uuid, new InetSocketAddress(InetAddress.getByName(ipAndId[0]), 25565));
			players.put(words[1], player);
			// Only ServerConnectedEvent is fired, with a null server; BungeeCord also fires login
			// events on join and passes the server connected to.
			pluginManager.callEvent(new ServerConnectedEvent(player, null));
		} else if (words[0].equals("leave")) {
			// The player is dropped without firing PlayerDisconnectEvent, which BungeeCord fires
			// when a player leaves.
			players.remove(words[1]);
		} else if (words[0].equals("as")) {
			dispatch(players.get(words[1]), words[2]);
		} else {
			dispatch(console, line.trim());
		}
	}

	private void dispatch(CommandSender sender, String command) {
		if (!pluginManager.dispatchCommand(sender, command)) {
			logger.warning("Unknown command: " + command);
		}
	}

	/** A player, the console or the config: answers the members that are called, throws for the rest. */
	private <T> T sender(Class<T> type, String name, UUID uuid, InetSocketAddress address) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
			case "toString":
				return name;
			case "getUniqueId":
				return uuid;
			case "getAddress":
				return address;
			// Every permission check passes here, unlike BungeeCord, which checks the permissions
			// granted to the sender.
			case "hasPermission":
				return true;
			case "isLogCommands":
				return false;
			case "equals":
				return self == args[0];
			case "hashCode":
				return System.identityHashCode(self);
			case "sendMessage":
				Object text = args[args.length - 1];
				if (text instanceof BaseComponent) {
					text = new BaseComponent[] {(BaseComponent) text};
				}
				out.println("[" + name + "] " + (text instanceof String ? text : BaseComponent.toLegacyText((BaseComponent[]) text)));
				return null;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) {
		for (ProxiedPlayer player : players.values()) {
			if (player.getUniqueId().equals(uuid)) return player;
		}
		return null;
	}
	@Override public Collection<ProxiedPlayer> getPlayers() { return Collections.unmodifiableCollection(players.values()); }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public Logger getLogger() { return logger; }
	@Override public CommandSender getConsole() { return console; }
	@Override public File getPluginsFolder() { return pluginsFolder; }
	@Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	@Override public ProxyConfig getConfig() { return sender(ProxyConfig.class, "config", null, null); }
	/**
	 * The key itself is returned, unlike BungeeCord, which looks up the message for the key and
	 * formats it with the arguments.
	 */
	@Override public String getTranslation(String name, Object... args) { return name; }

	@Override public String getName() { throw new UnsupportedOperationException(); }
	@Override public String getVersion() { throw new UnsupportedOperationException(); }
	@Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	@Override public void stop() { throw new UnsupportedOperationException(); }
	@Override public void stop(String reason) { throw new UnsupportedOperationException(); }
	@Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	@Override public String getGameVersion() { throw new UnsupportedOperationException(); }
	@Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
	@Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
	@Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
	@Override public Title createTitle() { throw new UnsupportedOperationException(); }
}
