/*
 * Stores and reads player profile data in SQL tables through a MineSQL handle, building each
 * statement as a string and sending writes through updateSQL and reads through querySQL. The
 * constructor creates the eight tables first, so later methods can assume they exist. Text values
 * pass through escape, and the column name in updatePlayers passes through quoteIdentifier, before
 * being joined into the SQL. Friendships are stored as two mirrored rows, one per direction, while
 * pending requests are one directed row. Each SQLException is printed and swallowed, and most
 * methods then return an empty set, null or false.
 */
package net.rentavik.profiles.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.rentavik.minesql.MineSQL;
import net.rentavik.profiles.Profile;

public class ProfileDatabase {
    /**
     * Connection handle set once in the constructor and used by every statement.
     */
    private MineSQL minesql;
    public ProfileDatabase(MineSQL minesql) {
        this.minesql = minesql;
        // Runs before any other method can be called, so inserts and queries find their tables; IF
        // NOT EXISTS keeps existing data when the class is constructed again.
        initializeTables();
    }

    private void initializeTables() {
        try {
            // players holds the current username and the other column written by setStatus, while
            // aliases and ips accumulate each recorded name and address.
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `players` (rowId int PRIMARY KEY AUTO_INCREMENT, uuid text, username text, other text);");
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `ips` (rowId int PRIMARY KEY AUTO_INCREMENT, uuid text, ip text);");
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `aliases` (rowId int PRIMARY KEY AUTO_INCREMENT, uuid text, username text);");
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `friends` (rowId int PRIMARY KEY AUTO_INCREMENT, p1uuid text, p2uuid text);");
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `requests` (rowId int PRIMARY KEY AUTO_INCREMENT, requester text, requested text);");
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `timecards` (rowId int PRIMARY KEY AUTO_INCREMENT, uuid text, type text, stamp int);");
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `augmentations` (rowId int PRIMARY KEY AUTO_INCREMENT, uuid text, traitName text);");
            minesql.updateSQL("CREATE TABLE IF NOT EXISTS `realism` (rowId int PRIMARY KEY AUTO_INCREMENT, uuid text, sleep int, thirst int);");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Doubles backslashes and single quotes so a value like O'Neil becomes O''Neil and stays
     * inside its quoted literal; a null input returns null, which the concatenation then writes as
     * the text null.
     */
    private static String escape(String value) {
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Wraps a column name in backticks and doubles any backtick inside it, so a`b becomes `a``b`
     * and is read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Sets any single column of the player's row, with the column quoted as an identifier and the
     * value as a string literal; no row changes if the uuid is not yet in players.
     */
    public void updatePlayers(UUID uuid, String column, String value) {
        try {
            minesql.updateSQL("UPDATE players SET " + quoteIdentifier(column) + " = '" + escape(value) + "' WHERE uuid = '" + uuid.toString() + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes three rows for a new player: the current username, the same name as the first alias,
     * and the first IP. Each statement is sent separately, so a failure in a later insert leaves
     * the earlier rows in place.
     */
    public void addPlayer(UUID uuid, String name, String ip) {
        try {
            minesql.updateSQL("INSERT INTO players (uuid, username) VALUES ('" + uuid.toString() +
                    "', '" + escape(name) + "');");
            minesql.updateSQL("INSERT INTO aliases (uuid, username) VALUES ('" + uuid.toString() +
                    "', '" + escape(name) + "');");
            minesql.updateSQL("INSERT INTO ips (uuid, ip) VALUES ('" + uuid.toString() +
                    "', '" + escape(ip) + "');");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addAugmentation(UUID uuid, String traitName) {
        try {
            minesql.updateSQL("INSERT INTO augmentations (uuid, traitName) VALUES ('" + uuid.toString() +
                    "', '" + escape(traitName) + "');");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row matching this uuid and trait, so duplicates left by repeated
     * addAugmentation calls all go at once.
     */
    public void removeAugmentation(UUID uuid, String traitName) {
        try {
            minesql.updateSQL("DELETE FROM augmentations WHERE uuid = '" + uuid.toString() + "' AND traitName = '" + escape(traitName) + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collecting into a set collapses duplicate trait rows; an unknown uuid or a query error gives
     * an empty set.
     */
    public Set<String> getAugmentations(UUID uuid) {
        Set<String> returnSet = new HashSet<>();
        try {
            ResultSet res = minesql.querySQL("SELECT * FROM augmentations WHERE uuid = '" + uuid.toString() + "';");
            while (res.next()) {
                returnSet.add(res.getString("traitName"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnSet;
    }

    /**
     * Records the name in the alias history and also makes it the current username in players, so
     * getUUID finds the player by this name afterwards.
     */
    public void addAlias(UUID uuid, String name) {
        try {
            minesql.updateSQL("INSERT INTO aliases (uuid, username) VALUES ('" + uuid.toString() +
                    "', '" + escape(name) + "');");
            minesql.updateSQL("UPDATE players SET username = '" + escape(name) + "' WHERE uuid = '" + uuid.toString() + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addIp(UUID uuid, String ip) {
        try {
            minesql.updateSQL("INSERT INTO ips (uuid, ip) VALUES ('" + uuid.toString() +
                    "', '" + escape(ip) + "');");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the status in the other column, which getPlayer passes to Profile as its third
     * argument.
     */
    public void setStatus(UUID uuid, String status) {
        try {
            minesql.updateSQL("UPDATE players SET other = '" + escape(status) + "' WHERE uuid = '" + uuid.toString() + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row exists and when the query fails; hasPlayer treats that null as
     * an unknown player.
     */
    public Profile getPlayer(UUID uuid) {
        ResultSet res;
        try {
            res = minesql.querySQL("SELECT * FROM players WHERE uuid = '" + uuid.toString() + "' LIMIT 1;");
            if (!res.next()) return null;
            return new Profile(UUID.fromString(res.getString("uuid")), res.getString("username"), res.getString("other"));
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Searches only the current username in players, not the alias history; LIMIT 1 means the loop
     * runs at most once, and an unknown name leaves uuid null.
     */
    public UUID getUUID(String name) {
        UUID uuid = null;
        try {
            ResultSet res = minesql.querySQL("SELECT * FROM players WHERE username = '" + escape(name) + "' LIMIT 1");
            while (res.next()) {
                uuid = UUID.fromString(res.getString("uuid"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public boolean hasPlayer(UUID uuid) {
        return getPlayer(uuid) != null;
    }

    /**
     * The SQL already filters on the exact ip and the loop compares again ignoring case; a match
     * returns true, and no match or a query error returns false.
     */
    public boolean hasIP(UUID uuid, String ip) {
        ResultSet res;
        try {
            res = minesql.querySQL("SELECT * FROM ips WHERE uuid = '" + uuid.toString() + "' AND ip ='" + escape(ip) + "';");
            while (res.next()){
                if(res.getString("ip").equalsIgnoreCase(ip)){
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern as hasIP, applied to the alias history.
     */
    public boolean hasAlias(UUID uuid, String alias) {
		ResultSet res;
		try {
			res = minesql.querySQL("SELECT * FROM aliases WHERE uuid = '" + uuid.toString() + "' AND username = '" + escape(alias) + "';");
			while (res.next()){
				if(res.getString("username").equalsIgnoreCase(alias)){
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

    public Set<String> getAliases(UUID uuid) {
        ResultSet res;
        Set<String> returnSet = new HashSet<>();
        try {
            res = minesql.querySQL("SELECT * FROM aliases WHERE uuid = '" + uuid.toString() + "';");
            while (res.next()) {
                returnSet.add(res.getString("username"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnSet;
    }

    public Set<String> getIPs(UUID uuid) {
        ResultSet res;
        Set<String> returnSet = new HashSet<>();
        try {
            res = minesql.querySQL("SELECT * FROM ips WHERE uuid = '" + uuid.toString() + "';");
            while (res.next()) {
                returnSet.add(res.getString("ip"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnSet;
    }

    /**
     * Checks only the p1-to-p2 direction before inserting both mirrored rows; since both rows are
     * always written together, calling again or with the arguments swapped adds nothing.
     */
    public void addFriend(UUID p1uuid, UUID p2uuid) {
        if (!checkForFriend(p1uuid, p2uuid)) {
            try {
                minesql.updateSQL("INSERT INTO friends (p1uuid, p2uuid) VALUES ('" + p1uuid.toString() +
                        "', '" + p2uuid.toString() + "');");
                minesql.updateSQL("INSERT INTO friends (p1uuid, p2uuid) VALUES ('" + p2uuid.toString() +
                        "', '" + p1uuid.toString() + "');");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes both directions so checkForFriend and getFriends stop reporting the friendship from
     * either side.
     */
    public void removeFriend(UUID p1uuid, UUID p2uuid) {
        try {
            minesql.updateSQL("DELETE FROM friends WHERE p1uuid = '" + p1uuid.toString() + "' and p2uuid = '" + p2uuid.toString() + "';");
            minesql.updateSQL("DELETE FROM friends WHERE p1uuid = '" + p2uuid.toString() + "' and p2uuid = '" + p1uuid.toString() + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one directed request with no duplicate check, so repeated calls add repeated rows,
     * which removeFriendRequests deletes together.
     */
    public void addFriendRequest(UUID requester, UUID requested) {
        try {
            minesql.updateSQL("INSERT INTO requests (requester, requested) VALUES ('" + requester.toString() +
                    "', '" + requested.toString() + "');");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears pending requests in both directions between the two players, whichever one sent them.
     */
    public void removeFriendRequests(UUID p1uuid, UUID p2uuid) {
        try {
            minesql.updateSQL("DELETE FROM requests where requester = '" + p1uuid.toString() +
                    "' and requested = '" + p2uuid.toString() + "';");
            minesql.updateSQL("DELETE FROM requests where requester = '" + p2uuid.toString() +
                    "' and requested = '" + p1uuid.toString() + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when p1 has a pending request to p2; a request from p2 to p1 is not seen here.
     */
    public boolean checkFriendRequest(UUID p1uuid, UUID p2uuid) {
        ResultSet friends = null;
        try {
            friends = minesql.querySQL("SELECT * FROM requests WHERE requester = '" + p1uuid.toString() +
                    "' AND requested = '" + p2uuid.toString() + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            while (friends.next()) {
                if(friends.getString("requested").equalsIgnoreCase(p2uuid.toString())) return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns the senders of requests addressed to uuid; duplicate requests from one sender
     * collapse into one entry.
     */
    public Set<UUID> getFriendRequests(UUID uuid) {
        Set<UUID> returnSet = new HashSet<>();
        ResultSet res;
        try {
            res = minesql.querySQL("SELECT * FROM requests WHERE requested = '" + uuid.toString() + "';");
            while (res.next()) {
                returnSet.add(UUID.fromString(res.getString("requester")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnSet;
    }

    /**
     * Reads all friend rows for p1 and scans their p2uuid values for p2; because addFriend writes
     * mirrored rows, asking from either side gives the same answer.
     */
    public boolean checkForFriend(UUID p1uuid, UUID p2uuid) {
        ResultSet friends = null;
        try {
            friends = minesql.querySQL("SELECT * FROM friends WHERE p1uuid = '" + p1uuid.toString() + "';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            while (friends.next()) {
                if(friends.getString("p2uuid").equalsIgnoreCase(p2uuid.toString())) return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Reading only the p1uuid side is enough because each friendship added here has a row with
     * each player as p1.
     */
    public Set<UUID> getFriends(UUID uuid) {
        Set<UUID> returnSet = new HashSet<>();
        ResultSet res;
        try {
            res = minesql.querySQL("SELECT * FROM friends WHERE p1uuid = '" + uuid.toString() + "';");
            while (res.next()) {
                returnSet.add(UUID.fromString(res.getString("p2uuid")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnSet;
    }
}
