package biz.valdelix.blockpuzzle;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import biz.valdelix.blockpuzzle.model.Block;
import biz.valdelix.blockpuzzle.model.Coordinate;
import biz.valdelix.blockpuzzle.model.Level;

/**
 * The levels of one difficulty (res/raw/levelsN), its progress (the count of levels solved in
 * order, in the "progress" preferences) and the block positions kept for levels played
 * (file "positionsN").
 */
public class LevelProvider {
	private static final int[] RAW = { R.raw.levels0, R.raw.levels1, R.raw.levels2,
			R.raw.levels3, R.raw.levels4, R.raw.levels5 };
	private static final LevelProvider[] instances = new LevelProvider[6];

	private final int diff;
	private final byte[][] rows;
	private int count;
	// level index -> x, y of each block in turn
	private HashMap<Integer, int[]> kept = new HashMap<Integer, int[]>();

	@SuppressWarnings("unchecked")
	private LevelProvider(Context c, int diff) {
		this.diff = diff;
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		try (DataInputStream in = new DataInputStream(c.getResources().openRawResource(RAW[diff]))) {
			// each row: a length byte, then that many bytes
			int n;
			while ((n = in.read()) > 0) {
				byte[] row = new byte[n];
				in.readFully(row);
				list.add(row);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		rows = list.toArray(new byte[0][]);
		count = getLocked(c, diff);
		// a new install has no file yet: nothing kept
		try (ObjectInputStream in = new ObjectInputStream(c.openFileInput("positions" + diff))) {
			kept = (HashMap<Integer, int[]>) in.readObject();
		} catch (Exception e) {
		}
	}

	public static synchronized LevelProvider getInstanceByDiff(Context c, int diff) {
		if (instances[diff] == null)
			instances[diff] = new LevelProvider(c, diff);
		return instances[diff];
	}

	public int getNumberOfLevels() {
		return rows.length;
	}

	public Level getLevel(int index) {
		Level l = new Level();
		l.read(rows, index, diff);
		int[] pos = kept.get(index);
		if (pos != null) {
			int i = 0;
			for (Block b : l.blocks) {
				b.x = pos[i++];
				b.y = pos[i++];
			}
		}
		return l;
	}

	public boolean canPlay(int index) {
		return index <= count;
	}

	public boolean isCompleted(int index) {
		return index < count;
	}

	public void saveLevel(Level l) {
		int[] pos = new int[l.blocks.size() * 2];
		int i = 0;
		for (Block b : l.blocks) {
			pos[i++] = b.x;
			pos[i++] = b.y;
		}
		kept.put(l.index, pos);
	}

	public static void save(Context c, LevelProvider lp) {
		prefs(c).edit().putInt("diff" + lp.diff, lp.count).commit();
		try (ObjectOutputStream out = new ObjectOutputStream(c.openFileOutput("positions" + lp.diff, Context.MODE_PRIVATE))) {
			out.writeObject(lp.kept);
		} catch (IOException e) {
		}
	}

	/**
	 * Lays the blocks out as the level's rectangle: each block in turn gets its origin on the
	 * first empty cell in reading order. The rectangle's corner goes to (shiftLeft, shiftDown).
	 */
	public void solve(Context c, Level l, int shiftLeft, int shiftDown) {
		boolean[] full = new boolean[l.width * l.height];
		int cell = 0;
		for (Block b : l.blocks) {
			while (full[cell])
				cell++;
			int x = cell % l.width, y = cell / l.width;
			for (Coordinate co : b.coordinates)
				full[(y + co.y) * l.width + x + co.x] = true;
			b.x = x + shiftLeft;
			b.y = y + shiftDown;
		}
	}

	/** Called when the level is solved: solving the first unsolved one raises the count. */
	public void setCompleted(Context c, int index) {
		if (index == count)
			count++;
		save(c, this);
	}

	public static int getScore(int diff) {
		return getInstanceByDiff(App.instance, diff).count;
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("progress", Context.MODE_PRIVATE);
	}

	public static int getLocked(Context c, int diff) {
		return prefs(c).getInt("diff" + diff, 0);
	}

	public static void setProgress(Context c, int novice, int normal, int expert, int master, int insane, int impossible) {
		prefs(c).edit().putInt("diff0", novice).putInt("diff1", normal).putInt("diff2", expert)
				.putInt("diff3", master).putInt("diff4", insane).putInt("diff5", impossible).commit();
	}

	/** Drops the kept instances; the next getInstanceByDiff reads the stored state. */
	public static synchronized void clear() {
		for (int i = 0; i < instances.length; i++)
			instances[i] = null;
	}
}
