package net.rentavik.profiles;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import net.md_5.bungee.api.ChatColor;

public class FaceUtil {
	private static final String BLOCK = "\u2588";
	
	/**
	 * Reads the player's 8x8 avatar from the URL template in the setting profiles.faces, and gives
	 * 8 rows of 8 coloured blocks; gray blocks when the image can't be read.
	 */
	public static String[] getPlayerFace(String name) {
		String[] rows = new String[8];
		BufferedImage image = null;
		try {
			image = ImageIO.read(new URL(String.format(System.getProperty("profiles.faces", "https://minotar.net/avatar/%s/8.png"), name)));
		} catch (IOException e) {
			// The failure is not rethrown, so the caller still gets 8 rows, all gray.
			e.printStackTrace();
		}
		for (int y = 0; y < 8; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < 8; x++) {
				// Only the top-left 8x8 pixels are read. A smaller image makes getRGB throw.
				row.append(image == null ? ChatColor.GRAY : ChatColor.of(new Color(image.getRGB(x, y)))).append(BLOCK);
			}
			rows[y] = row.toString();
		}
		return rows;
	}
}
