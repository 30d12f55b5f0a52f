/*
 * Drives the game screen under Robolectric. Each test starts from fresh statics, reaches a novice
 * level through the play button, the difficulty dialog and a faked selector result, then plays it
 * with touches on the panel. It then checks the blocks, the saved progress and the dialogs that
 * follow. Touches are aimed at cell centres, so the panel's floor division maps each one back to
 * the intended cell. The last test builds a Model for every stored level and checks its start
 * layout on the smallest board.
 */
package biz.valdelix.blockpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import biz.valdelix.blockpuzzle.model.Block;
import biz.valdelix.blockpuzzle.model.Coordinate;
import biz.valdelix.blockpuzzle.model.Level;
import biz.valdelix.blockpuzzle.model.Model;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Before
	public void setUp() throws Exception {
		// Without this, counts and kept positions cached by an earlier test's LevelProvider
		// instances would leak into this one.
		Fresh.process();
	}

	private static void idle() {
		// Runs everything queued on the main looper, so work posted by clicks or results has taken
		// effect before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Main: play, novice, then the selector answers with the given level.
	private static Main pick(int level) {
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		m.findViewById(R.id.play_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.novice_button).performClick();
		ShadowActivity s = shadowOf(m);
		// Answers the selector intent that the novice button started, as if the player had picked
		// this level.
		s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("levelIndex", level).putExtra("diff", 0));
		idle();
		return m;
	}

	private static Panel panel(Activity m) {
		return m.findViewById(R.id.panel);
	}

	private static void touch(Panel p, int action, int x, int y) {
		int w = p.imgs.width;
		// Aims at the centre of cell x, y: with w = 40, cell 2 becomes 100, and the panel's
		// floor(100 / 40) gives 2 again.
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * w + w / 2f, y * w + w / 2f, 0));
	}

	// Takes the block on cell fx, fy and lets it go on cell tx, ty.
	private static void drag(Panel p, int fx, int fy, int tx, int ty) {
		touch(p, MotionEvent.ACTION_DOWN, fx, fy);
		// The move must come before the up, because the panel changes the block's position only on
		// ACTION_MOVE; the up then keeps or undoes it and checks completion.
		touch(p, MotionEvent.ACTION_MOVE, tx, ty);
		touch(p, MotionEvent.ACTION_UP, tx, ty);
		idle();
	}

	private static void back(Main m) {
		// Calls the activity's handler directly, so no key-up half is needed.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void dragsSolveNoviceLevelOne() {
		// Replays the placement rule of LevelProvider.solve with real drags: each block in turn
		// goes to the first empty cell of the rectangle in reading order.
		Main m = pick(0);
		Panel p = panel(m);
		Level l = p.model.level;
		// each block in turn: its origin on the rectangle's first free cell in reading order
		boolean[] full = new boolean[l.width * l.height];
		int cell = 0;
		for (Block b : l.blocks) {
			while (full[cell])
				cell++;
			for (Coordinate c : b.coordinates)
				full[cell + c.y * l.width + c.x] = true;
			// With width 4, cell 5 is column 1, row 1, so the target is (shiftLeft + 1, shiftDown
			// + 1).
			drag(p, b.x, b.y, Model.shiftLeft + cell % l.width, Model.shiftDown + cell / l.width);
		}
		// The last drop completes the level, and setCompleted raises the novice count from 0 to 1,
		// which unlocks index 1.
		assertEquals(1, LevelProvider.getScore(0));
		assertTrue(LevelProvider.getInstanceByDiff(m, 0).canPlay(1));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.solved), shadowOf(d).getTitle());
		// The positive button moves to index 1, which the message shows one-based as #2.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, p.model.level.index);
		assertEquals("#2 Novice", text(m, R.id.msg));
	}

	@Test
	public void nextLevelGoesOnToNormalThenIsLocked() {
		// Index 499 is the last of the 500 novice levels, so next must cross into the first Normal
		// level.
		Main m = pick(499);
		Block b = panel(m).model.level.blocks.getFirst();
		drag(panel(m), b.x, b.y, b.x, b.y + 1);
		// Read after the drag, so the check below holds whether the drop was kept or refused.
		int y = b.y;
		m.findViewById(R.id.next_img).performClick();
		assertEquals("#1 Normal", text(m, R.id.msg));
		assertEquals(0, panel(m).model.level.index);
		// the novice level keeps its blocks, after a restart too
		LevelProvider.clear();
		assertEquals(y, LevelProvider.getInstanceByDiff(m, 0).getLevel(499).blocks.getFirst().y);
		m.findViewById(R.id.next_img).performClick();
		// The Normal count is still 0, so index 1 is locked (1 <= 0 fails) and the message stays
		// on #1 Normal.
		assertEquals(m.getString(R.string.level_locked),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("#1 Normal", text(m, R.id.msg));
	}

	@Test
	public void resetPutsTheBlocksBack() {
		Main m = pick(0);
		Panel p = panel(m);
		Block b = p.model.level.blocks.getFirst();
		int x = b.x, y = b.y;
		drag(p, x, y, x, y + 6);
		assertEquals(y + 6, b.y);
		// Menu item 1 is expected to put the block back at its start; blockAt then shows the board
		// was rebuilt as well.
		shadowOf(m).clickMenuItem(1);
		assertEquals(x, b.x);
		assertEquals(y, b.y);
		assertSame(b, p.model.blockAt(x, y));
	}

	@Test
	public void backKeyToSelectorOrMenu() {
		Main s = pick(3);
		back(s);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Levels.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("pos", -1));
		// Unlocks novice index 1 and stores novice level 0 as the last game, so continue opens it
		// and next can reach index 1.
		LevelProvider.getInstanceByDiff(App.instance, 0).setCompleted(App.instance, 0);
		App.instance.getSharedPreferences("pref4", 0).edit().putInt("diff", 0).putInt("level", 0).commit();
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		m.findViewById(R.id.play_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.continue_last_game).performClick();
		m.findViewById(R.id.next_img).performClick();
		back(m);
		// Back from a game reached through continue returns to the menu, and the continue button
		// then names the last level played.
		assertEquals(View.VISIBLE, m.findViewById(R.id.menu_frame).getVisibility());
		m.findViewById(R.id.play_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("#2 Novice", ((TextView) d.findViewById(R.id.continue_last_game)).getText().toString());
	}

	@Test
	public void freeDropOnABlockOrOffTheBoardIsRefused() {
		Panel p = panel(pick(0));
		Block a = p.model.level.blocks.get(0), b = p.model.level.blocks.get(1);
		int x = a.x, y = a.y;
		// A drop onto another block, then one with the origin on the last column; fits fails on
		// ACTION_UP each time and the block returns to where it was taken.
		drag(p, x, y, b.x, b.y);
		assertEquals(x, a.x);
		assertEquals(y, a.y);
		drag(p, x, y, App.instance.BOARD_WIDTH - 1, 5);
		assertEquals(x, a.x);
		assertEquals(y, a.y);
	}

	@Test
	public void slideStopsAtTheEdgeAndAtABlock() {
		// Set before pick builds the activity, so the panel slides for these drags.
		PreferenceManager.getDefaultSharedPreferences(App.instance).edit().putBoolean("slide_mode", true).commit();
		Panel p = panel(pick(0));
		// level 1 starts as the L (0,0), a bar (3,0) and a bar (5,0) in the top row
		Block l = p.model.level.blocks.get(0), bar = p.model.level.blocks.get(1);
		int h = App.instance.BOARD_HEIGHT;
		drag(p, 0, 0, 0, h);
		// Slide moves one cell at a time until fits fails at the bottom edge.
		assertEquals(h - 2, l.y);
		drag(p, 3, 0, 3, h);
		assertEquals(h - 1, bar.y);
		// Sliding right along row h - 2 stops at x = 2, where the next step would overlap the bar
		// that now stands in column 3.
		drag(p, 0, h - 2, 9, h - 2);
		assertEquals(2, l.x);
		assertEquals(h - 2, l.y);
	}

	@Test
	public void everyLevelStartsOnTheSmallestBoardWithoutOverlap() {
		// Model takes the board's size from App, so the smallest board is chosen before any Model
		// is built.
		App.instance.imgs4.init2(0);
		for (int diff = 0; diff < 6; diff++)
			for (int i = 0; i < 500; i++) {
				Model model = new Model(LevelProvider.getInstanceByDiff(App.instance, diff).getLevel(i));
				int cells = 0;
				for (byte[] column : model.board)
					for (byte cell : column)
						cells += cell == 0 ? 0 : 1;
				// Overlapping blocks would write the same cell twice and bring this count below
				// width * height.
				assertEquals(model.level.width * model.level.height, cells);
				for (Block b : model.level.blocks)
					assertTrue(model.fits(b, b.x, b.y));
			}
	}
}
