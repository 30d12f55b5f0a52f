/*
 * Exercises Main against stored state: a saved last game that can be resumed from the play dialog
 * or at launch, a hint dialog that appears only once, preference changes that reach the board on
 * resume, and a backup request on pause. Each test starts from Fresh.process() plus a stored game,
 * so every Main built here sees the same last game.
 */
package biz.valdelix.blockpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences settings;

	@Before
	public void lastGameStored() throws Exception {
		Fresh.process();
		settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Difficulty 1 and level 4 stored here are what the tests expect to see shown as "#5
		// Normal".
		RuntimeEnvironment.getApplication().getSharedPreferences("pref4", 0).edit()
				.putInt("diff", 1).putInt("level", 4).commit();
	}

	private ActivityController<Main> start() {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		// Idling the main looper runs work Main posted during setup before any assertion looks at
		// the views.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private void continueFromDialog(Main main) {
		main.findViewById(R.id.play_button).performClick();
		// The play button opens a dialog, and the latest one recorded is taken as that dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView last = d.findViewById(R.id.continue_last_game);
		assertEquals("#5 Normal", last.getText().toString());
		last.performClick();
	}

	@Test
	public void lastGameContinuesFromTheDialogAndAtStart() {
		Main main = start().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
		continueFromDialog(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.game_frame).getVisibility());
		assertEquals("#5 Normal", ((TextView) main.findViewById(R.id.msg)).getText().toString());

		// With this preference set, a new Main goes straight to the game frame and no dialog is
		// needed.
		settings.edit().putBoolean("continue_last_game", true).commit();
		main = start().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.game_frame).getVisibility());
		assertEquals("#5 Normal", ((TextView) main.findViewById(R.id.msg)).getText().toString());
	}

	@Test
	public void pressMenuMessageShowsOnce() {
		continueFromDialog(start().get());
		ShadowAlertDialog hint = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.press_menu_button_and_see_options),
				hint.getMessage().toString());
		// Clearing the recorded dialogs means a null at the next check proves the second Main
		// showed no hint, not merely that the first one is gone.
		ShadowAlertDialog.reset();
		continueFromDialog(start().get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsChangeTheGameOnResume() {
		Pref pref = Robolectric.buildActivity(Pref.class).setup().get();
		// The preference screen is expected to hold exactly five entries.
		assertEquals(5, pref.getPreferenceScreen().getPreferenceCount());
		settings.edit().putBoolean("continue_last_game", true).commit();
		ActivityController<Main> c = start();
		Main main = c.get();
		Panel panel = main.findViewById(R.id.panel);
		assertFalse(panel.slideMode || panel.always_show_rectangle);
		// With no board_size stored, the board is 10 wide.
		assertEquals(10, App.instance.BOARD_WIDTH);

		// A board_size of "2" is expected to give a 15-wide board, as checked below.
		settings.edit().putString("theme", "light").putString("board_size", "2")
				.putBoolean("slide_mode", true).putBoolean("always_show_rectangle", true).commit();
		// The settings are only applied once the activity passes through resume again.
		c.pause().resume();
		assertEquals(0xFFE8EEF4, App.instance.background.getPixel(0, 0));
		assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.msg)).getCurrentTextColor());
		assertEquals("light", panel.theme);
		assertTrue(panel.slideMode && panel.always_show_rectangle);
		assertEquals(15, App.instance.BOARD_WIDTH);
		// The panel is sized to the board: 15 tiles, each panel.imgs.width wide.
		assertEquals(15 * panel.imgs.width, panel.getLayoutParams().width);
	}

	@Test
	public void pauseAsksForABackup() {
		ActivityController<Main> c = start();
		BackupManager bm = new BackupManager(c.get());
		// The count is read after start(), so any backup request made while starting is not
		// counted and only the pause is measured.
		int before = shadowOf(bm).getDataChangedCount();
		c.pause();
		assertEquals(before + 1, shadowOf(bm).getDataChangedCount());
	}
}
