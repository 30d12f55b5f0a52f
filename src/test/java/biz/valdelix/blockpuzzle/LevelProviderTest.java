/*
 * Checks the level sets, the level selector and stored progress under Robolectric, with fresh
 * statics before each test. The tests use the public paths: paging, locking and the result of the
 * Levels activity; setCompleted followed by continuing the last game; a restart simulated by
 * clearing the cached instances; and a sweep over all 3000 stored levels, each tiled by solve.
 */
package biz.valdelix.blockpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import biz.valdelix.blockpuzzle.model.Block;
import biz.valdelix.blockpuzzle.model.Coordinate;
import biz.valdelix.blockpuzzle.model.Level;

@RunWith(RobolectricTestRunner.class)
public class LevelProviderTest {
	App app;

	@Before
	public void setUp() throws Exception {
		app = App.instance;
		Fresh.process();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void selectorPagesLocksAndPicks() {
		Levels a = Robolectric.buildActivity(Levels.class,
				new Intent(app, Levels.class).putExtra("diff", 0)).setup().get();
		// The first page holds levels 1 to 100, and next and prev move by one page.
		assertEquals("1 - 100", text(a, R.id.TextView01));
		assertEquals(app.getString(R.string.choose_level), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.next).performClick();
		assertEquals("101 - 200", text(a, R.id.TextView01));
		a.findViewById(R.id.prev).performClick();
		assertEquals("1 - 100", text(a, R.id.TextView01));
		GridView g = a.findViewById(R.id.gridview);
		// Position 2 is locked while the novice count is 0, since canPlay needs index <= 0.
		g.performItemClick(null, 2, 0);
		assertEquals(app.getString(R.string.level_locked),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A locked pick only shows the dialog and leaves the selector open.
		assertFalse(a.isFinishing());
		// Index 0 is playable, so the selector finishes and returns levelIndex, diff, pos and
		// page.
		g.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(0, r.getIntExtra("levelIndex", -1));
		assertEquals(0, r.getIntExtra("diff", -1));
		assertEquals(0, r.getIntExtra("pos", -1));
		assertEquals(0, r.getIntExtra("page", -1));
	}

	@Test
	public void solvedLevelOpensSolved() {
		LevelProvider lp = LevelProvider.getInstanceByDiff(app, 0);
		lp.setCompleted(app, 0);
		// Solving 0 and then 1 raises the count to 2; solving 1 first would leave it at 0, because
		// setCompleted counts only the level equal to the count.
		lp.setCompleted(app, 1);
		app.getSharedPreferences("pref4", 0).edit().putInt("diff", 0).putInt("level", 1).commit();
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		m.findViewById(R.id.play_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The novice count over the 500 levels.
		assertEquals("2 / 500", ((TextView) d.findViewById(R.id.lp1)).getText().toString());
		d.findViewById(R.id.continue_last_game).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Level l = ((Panel) m.findViewById(R.id.panel)).model.level;
		assertEquals(1, l.index);
		// A level already solved opens laid out as solved, not at its start.
		assertTrue(l.isCompleteExtreme());
	}

	@Test
	public void progressAndPositionsSurviveRestart() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("continue_last_game", true).commit();
		// With continue at startup on, setup opens Expert (diff 2) level 0 directly.
		app.getSharedPreferences("pref4", 0).edit().putInt("diff", 2).putInt("level", 0).commit();
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		Level l = ((Panel) c.get().findViewById(R.id.panel)).model.level;
		// Moves the block by hand, leaving the board unchanged.
		l.blocks.getLast().x = 9;
		l.blocks.getLast().y = 11;
		LevelProvider.getInstanceByDiff(app, 2).setCompleted(app, 0);
		c.pause();
		// Dropping the instances forces a reread of the preferences and the positions file, as a
		// new process would.
		LevelProvider.clear();
		LevelProvider lp = LevelProvider.getInstanceByDiff(app, 2);
		assertEquals(1, LevelProvider.getScore(2));
		assertEquals(1, LevelProvider.getLocked(app, 2));
		// A count of 1 makes index 1 the next to play and keeps index 2 locked.
		assertTrue(lp.canPlay(1));
		assertFalse(lp.canPlay(2));
		Block b = lp.getLevel(0).blocks.getLast();
		assertEquals(9, b.x);
		assertEquals(11, b.y);
	}

	@Test
	public void everyLevelIsARectangleTiledBySolve() {
		for (int diff = 0; diff < 6; diff++) {
			LevelProvider lp = LevelProvider.getInstanceByDiff(app, diff);
			assertEquals(500, lp.getNumberOfLevels());
			Set<String> levels = new HashSet<String>();
			for (int i = 0; i < 500; i++) {
				Level l = lp.getLevel(i);
				// At most 8 by 6, so the key y * 8 + x below gives each cell of the rectangle its
				// own number.
				assertTrue(l.width <= 8 && l.height <= 6);
				lp.solve(app, l, 0, 0);
				assertTrue(l.isCompleteExtreme());
				Set<Integer> cells = new HashSet<Integer>();
				String shapes = l.width + "x" + l.height;
				for (Block b : l.blocks)
					for (Coordinate co : b.coordinates) {
						// add returns false for a cell already taken, so any overlap fails here.
						assertTrue(cells.add((b.y + co.y) * 8 + b.x + co.x));
						shapes += " " + co.x + "," + co.y;
					}
				assertEquals(l.width * l.height, cells.size());
				// The size plus every offset in order forms the key, so two identical levels in
				// one difficulty fail.
				assertTrue(levels.add(shapes));
			}
		}
	}
}
