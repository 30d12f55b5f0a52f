/*
 * Exercises the start menu of the game activity under Robolectric: what it shows at launch, the
 * difficulty dialog and the intents it fires, the help dialog, the share and link buttons, and the
 * ads. Each test builds the activity with setup and idles the main looper so that posted work has
 * run. The before method resets statics, because Robolectric keeps them between tests.
 */
package biz.valdelix.blockpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void freshProgress() throws Exception {
		Fresh.process();
	}

	private Main start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private Dialog click(Main main, int id) {
		main.findViewById(id).performClick();
		// Returns the dialog the click opened, the latest one shown.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void startShowsTheMenuOverTheBackground() {
		Main main = start();
		assertNotNull(App.instance.background);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.game_frame).getVisibility());
		LayerDrawable button = (LayerDrawable) main.findViewById(R.id.play_button).getBackground();
		// The first layer of the play button carries a colour filter.
		assertNotNull(button.getDrawable(0).getColorFilter());
	}

	@Test
	public void difficultyDialogShowsScoresAndOpensTheSelector() {
		Main main = start();
		Dialog d = click(main, R.id.play_button);
		// Fresh progress shows 0 of 500 for novice, and the continue button is hidden.
		assertEquals("0 / 500", ((TextView) d.findViewById(R.id.lp1)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.continue_last_game).getVisibility());
		d.findViewById(R.id.expert_button).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Levels.class.getName(), i.getComponent().getClassName());
		// Expert goes to the selector as diff 2, and the dialog closes when the selector opens.
		assertEquals(2, i.getIntExtra("diff", -1));
		assertFalse(d.isShowing());
	}

	@Test
	public void howToPlayOpensAndCloses() {
		Dialog d = click(start(), R.id.how_to_play);
		assertTrue(d.isShowing());
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void shareOffersTheStoreLink() {
		Main main = start();
		main.findViewById(R.id.tyf).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Try Block Puzzle: http://market.android.com/details?id=biz.valdelix.blockpuzzle \n",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linksOpenTheirPages() {
		Main main = start();
		// Each button pairs by index with the data URI of the intent it starts.
		int[] buttons = { R.id.prm, R.id.button_shot, R.id.button_coloris, R.id.more_games };
		String[] urls = { "market://details?id=biz.valdelix.blockpuzzle",
				"market://details?id=biz.valdelix.shot.sixth", "market://details?id=biz.valdelix.coloris3",
				App.instance.adv.advUrl };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(urls[i], shadowOf(main).getNextStartedActivity().getDataString());
		}
		int[] images = { R.id.fling_img, R.id.pa_img, R.id.hit_ball_img };
		String[] pages = { "market://details?id=biz.valdelix.shot.fourth2",
				"market://details?id=biz.valdelix.coloris3", "http://www.studio.example/bp.jsp" };
		for (int i = 0; i < images.length; i++) {
			long t = SystemClock.uptimeMillis();
			// These images respond to a touch rather than a click, so a raw down event with
			// current times is dispatched at point 1, 1.
			main.findViewById(images[i]).dispatchTouchEvent(
					MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(pages[i], view.getDataString());
		}
	}

	@Test
	public void bannerIsAddedAndInterstitialOnlyPastAScoreOfOne() {
		Main main = start();
		FrameLayout ads = main.findViewById(R.id.linearLayout);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// Makes novice level 0 the last game, which continue then opens.
		main.getSharedPreferences("pref4", 0).edit().putInt("diff", 0).putInt("level", 0).commit();
		click(main, R.id.play_button).findViewById(R.id.continue_last_game).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a total novice count of 0, nothing is stored under this key, so it reads as the
		// default 0.
		assertEquals(0, main.getPreferences(0).getLong("lsi", 0));

		// A novice count of 2 lifts the score past one; clearing makes the next start read it.
		LevelProvider.setProgress(main, 2, 0, 0, 0, 0, 0);
		LevelProvider.clear();
		Main next = start();
		click(next, R.id.play_button).findViewById(R.id.continue_last_game).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Past that score, the same key now holds a positive value.
		assertTrue(next.getPreferences(0).getLong("lsi", 0) > 0);
	}
}
