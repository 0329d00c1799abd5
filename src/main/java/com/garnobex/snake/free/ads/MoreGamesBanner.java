/*
 * Reads a pipe-separated list of game entries from the app's assets once, at construction, and
 * then shows them two at a time. Each call to pickNext frees the bitmaps of the previous pair,
 * moves both indices past the entries shown last, wrapping to the start, and decodes the new
 * pair's pictures from assets. Callers read games, firstImage, secondImage, firstIndex and
 * secondIndex directly, and call recycle when the pictures are no longer needed.
 */
package com.garnobex.snake.free.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

// The game's catalog of other games to recommend, read from assets/moregames/games.txt: one
// entry a line, "url|image|title|titleLine1|titleLine2". The banner picture of an entry is
// moregames/flat_<sizePrefix><image>, the picture on the recommend screens moregames/<image>.
public class MoreGamesBanner {
	public static String[] sizePrefixes = { "320x50_" };

	public static class Game {
		public String url, image, title, titleLine1, titleLine2;
	}

	public static class Games extends ArrayList<Game> {
		public int count() {
			return size();
		}

		public Game getGame(int index) {
			return get(index);
		}
	}

	public Games games = new Games();
	public int orientation = 0;
	public boolean isShown;
	public Bitmap firstImage, secondImage;
	/**
	 * Both start at -1, so the first pickNext starts the rotation at entry 0: max(-1, -1) + 1 = 0.
	 */
	public int firstIndex = -1, secondIndex = -1;
	private Context context;

	public MoreGamesBanner(Context context, String gameName, String store, int a, int b, int c, int d) {
		this.context = context;
		try {
			// If the file is missing or a read fails, the exception is swallowed and the list
			// keeps the entries added before the failure, possibly none.
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("moregames/games.txt"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\\|");
				// String.split drops trailing empty fields, so a line ending in "||" yields fewer
				// than five fields and is skipped along with short lines.
				if (f.length < 5) continue;
				Game game = new Game();
				game.url = f[0];
				game.image = f[1];
				game.title = f[2];
				game.titleLine1 = f[3];
				game.titleLine2 = f[4];
				games.add(game);
			}
			in.close();
		} catch (Exception e) {
		}
	}

	// Shows the two entries after the ones shown last; -1 marks an empty slot.
	public void pickNext() {
		// The old pair's bitmaps are recycled before the new ones are decoded, so both pairs are
		// never held at once.
		recycle();
		int count = games.count();
		// Traced with five entries after showing 3 and 4: (4 + 1) % 5 = 0, so 0 and 1 come next.
		// With one entry the second slot stays -1, and with none both do.
		firstIndex = count > 0 ? (Math.max(firstIndex, secondIndex) + 1) % count : -1;
		secondIndex = count > 1 ? (firstIndex + 1) % count : -1;
		firstImage = loadImage(firstIndex);
		secondImage = loadImage(secondIndex);
	}

	private Bitmap loadImage(int index) {
		if (index < 0) return null;
		try {
			// This decodes the recommend-screen picture, moregames/<image>, not the flat_ banner
			// variant.
			InputStream in = context.getAssets().open("moregames/" + games.getGame(index).image);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// A missing or undecodable picture leaves its slot null, the same value an empty slot
			// gets.
			return null;
		}
	}

	public void recycle() {
		if (firstImage != null) firstImage.recycle();
		if (secondImage != null) secondImage.recycle();
		firstImage = null;
		secondImage = null;
	}
}
