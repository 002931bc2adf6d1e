/*
 * Calls ProfileDatabase directly over a MineSQL connection, using a random UUID and a name built
 * from its first eight characters so repeated runs don't collide. It checks augmentations as a
 * set, a status update read back through getPlayer, and lookup from name to UUID.
 */
package net.rentavik.profiles.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.rentavik.minesql.MineSQL;

/** The database API that other plug-ins call, against the profiles database that .ci/run creates. */
class ProfileDatabaseTest {

	@Test
	void augmentationsPlayersAndNames() throws Exception {
		ProfileDatabase db = new ProfileDatabase(new MineSQL("127.0.0.1", "3306", "profiles", "profiles", "profiles"));
		UUID uuid = UUID.randomUUID();
		String name = "Api" + uuid.toString().substring(0, 8);
		db.addPlayer(uuid, name, "127.0.0.9");

		// The apostrophe checks that a quote character in the value survives storage and reading.
		db.addAugmentation(uuid, "night's eye");
		db.addAugmentation(uuid, "gills");
		assertEquals(new HashSet<>(Arrays.asList("night's eye", "gills")), db.getAugmentations(uuid));
		db.removeAugmentation(uuid, "night's eye");
		assertEquals(Collections.singleton("gills"), db.getAugmentations(uuid));

		db.updatePlayers(uuid, "other", "Busy");
		assertEquals("Busy", db.getPlayer(uuid).getStatus());

		assertEquals(uuid, db.getUUID(name));
		// A name that was never added gives null.
		assertNull(db.getUUID("NobodyByThisName"));
	}
}
