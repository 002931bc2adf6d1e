/*
 * Entry point of the plugin on the BungeeCord proxy. On enable it reads five connection settings
 * from dbconfig.txt in the plugin's data folder. If that file is absent, it first writes a default
 * one. It then opens a MineSQL connection, wraps it in a ProfileDatabase, and registers the
 * connect listener and seven commands. Commands and Profile reach that shared ProfileDatabase
 * through the static instance. The instance is set first in onEnable and cleared in onDisable, so
 * getInstance returns null outside that window. onDisable also closes the SQL connection when one
 * was opened.
 */
package net.rentavik.profiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.rentavik.minesql.MineSQL;
import net.rentavik.profiles.commands.AliasCommand;
import net.rentavik.profiles.commands.DumpCommand;
import net.rentavik.profiles.commands.FriendCommand;
import net.rentavik.profiles.commands.IpCommand;
import net.rentavik.profiles.commands.MessageCommand;
import net.rentavik.profiles.commands.ProfileCommand;
import net.rentavik.profiles.commands.StatusCommand;
import net.rentavik.profiles.database.ProfileDatabase;
import net.rentavik.profiles.listeners.PlayerConnectListener;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Profiles extends Plugin {
	public static Profiles instance;
	private ProfileDatabase database;
	private MineSQL minesql;
	
	@Override
	public void onEnable() {
		// Assigned before anything else so code that later goes through getInstance finds this
		// plugin.
		instance = this;
		// Entries come back in file order: host, port, dbname, username, password.
		String[] split = readDatabaseConfig();
		String host = split[0];
		String port = split[1];
		String database = split[2];
		String user = split[3];
		String pass = split[4];
		// On SQLException the stack trace is printed and minesql stays null, which onDisable
		// checks for.
		minesql = null;
		try {
			minesql = new MineSQL(host, port, database, user, pass);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		this.database = new ProfileDatabase(minesql);
		new PlayerConnectListener(this); // Event listeners
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new DumpCommand());
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new AliasCommand());
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new FriendCommand());
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new IpCommand());
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new ProfileCommand());
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new StatusCommand());
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new MessageCommand());
	}
	
	@Override
	public void onDisable() {
		instance = null;
		// The null check covers a connection that failed at startup.
		if (minesql != null) minesql.closeConnection();
	}
	
	public static Profiles getInstance() {
		return instance;
	}
	
	public ProfileDatabase getDatabase() {
		return this.database;
	}
	
	/**
	 * Reads the first five lines and keeps, for each, the text after its first colon. A missing
	 * file is created with a default template and then read.
	 */
	private String[] readDatabaseConfig() {
		String[] config = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(this.getDataFolder() + File.separator + "dbconfig.txt"));
		} catch (FileNotFoundException e) {
			try {
				// Creates the data folder so the PrintWriter below can create the file inside it.
				this.getDataFolder().mkdir();
				PrintWriter writer = new PrintWriter(this.getDataFolder() + File.separator + "dbconfig.txt", "UTF-8");
				writer.println("host:127.0.0.1");
				writer.println("port:3306");
				writer.println("dbname:my_database");
				writer.println("username:root");
				writer.println("password:sneakypassword");
				writer.close();
				br = new BufferedReader(new FileReader(this.getDataFolder() + File.separator + "dbconfig.txt"));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		try {
			config = new String[5];
			String line = br.readLine();
			for (int i = 0; i < 5; i++) {
				// The limit of 2 keeps colons inside the value, so "password:a:b" yields "a:b".
				config[i] = line.split(":", 2)[1];
				line = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
