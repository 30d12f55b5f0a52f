package biz.valdelix.blockpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** My profile and the Adv update against the game server stand-in (stubs/gameserver). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	// AsyncTasks wait here until runAll()
	private final PausedExecutorService bg = new PausedExecutorService();
	private final Properties props = (Properties) System.getProperties().clone();
	private HttpServer server;
	private App app;

	@Before
	public void setUp() throws Exception {
		app = App.instance;
		Fresh.process();
		ShadowPausedAsyncTask.overrideExecutor(bg);
		server = GameServer.start(0);
		System.setProperty("blockpuzzle.server", url(""));
		System.setProperty("blockpuzzle.adv.server", url(""));
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.setProperties(props);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the queued AsyncTasks and their onPostExecute; gives how many ran. */
	private int runTasks() {
		int n = bg.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return n;
	}

	/** Opens MyProfile with the intent and lets its sync finish. */
	private MyProfile open(Intent i) {
		MyProfile p = Robolectric.buildActivity(MyProfile.class, i).setup().get();
		runTasks();
		return p;
	}

	private EditText field(MyProfile p, int id) {
		return (EditText) p.findViewById(id);
	}

	@Test
	public void profileSyncsProgressAndSubmitsForm() throws Exception {
		// a new install with 2 novice levels solved: the menu's profile button gets it a uid
		LevelProvider.setProgress(app, 2, 0, 0, 0, 0, 0);
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		m.findViewById(R.id.profile_button).performClick();
		MyProfile p = open(shadowOf(m).getNextStartedActivity());
		String uid = MyProfile.getUID(app);
		assertFalse(uid.isEmpty());
		assertEquals(2, MyProfile.synchronizeProgress(uid, -1, -1, -1, -1, -1, -1).novice);
		assertEquals("", field(p, R.id.nick).getText().toString());
		field(p, R.id.nick).setText("Ann");
		field(p, R.id.comment).setText("hi");
		field(p, R.id.website).setText("ann.example");
		p.findViewById(R.id.saveAndSubmitButton).performClick();
		assertTrue(p.isFinishing());
		// submit sends from its own thread
		for (int i = 0; i < 50 && MyProfile.synchronizeProgress(uid, -1, -1, -1, -1, -1, -1).nickName.isEmpty(); i++)
			Thread.sleep(100);

		// a third novice level solved since: the second tap sends the same uid, keeps and syncs it
		LevelProvider.setProgress(app, 3, 0, 0, 0, 0, 0);
		m.findViewById(R.id.profile_button).performClick();
		Intent again = shadowOf(m).getNextStartedActivity();
		assertEquals(uid, again.getData().getQueryParameter("uid"));
		p = open(again);
		assertEquals(3, LevelProvider.getLocked(app, 0));
		assertEquals("Ann", field(p, R.id.nick).getText().toString());
		assertEquals("hi", field(p, R.id.comment).getText().toString());
		assertEquals("ann.example", field(p, R.id.website).getText().toString());

		// a new install: the link brings the 3 solved novice levels back
		LevelProvider.setProgress(app, 0, 0, 0, 0, 0, 0);
		MyProfile.setUID(app, "");
		LevelProvider.clear();
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("blockpuzzle://profile?action=profile&uid=" + uid)));
		assertTrue(LevelProvider.getInstanceByDiff(app, 0).canPlay(3));
		assertFalse(LevelProvider.getInstanceByDiff(app, 0).canPlay(4));

		// a link without the uid or the action opens no form
		assertNull(open(new Intent(Intent.ACTION_VIEW, Uri.parse("blockpuzzle://profile?action=profile"))).findViewById(R.id.nick));
		assertNull(open(new Intent(Intent.ACTION_VIEW, Uri.parse("blockpuzzle://profile?uid=" + uid))).findViewById(R.id.nick));
	}

	@Test
	public void networkErrorDialogClosesProfile() {
		server.stop(0);
		MyProfile p = open(new Intent(Intent.ACTION_VIEW, Uri.parse("blockpuzzle://profile?action=profile&uid=u2")));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network error", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
	}

	@Test
	public void advFetchedAtMostEveryThreeMinutes() {
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(1, runTasks());
		assertEquals("More games", app.adv.advText);
		assertEquals(url("/more"), App.Adv.load(app).advUrl);
		App.Adv kept = app.adv;

		app.updateAdvConditionaly();
		assertEquals(0, runTasks());

		// 3 minutes later (the stored time moved back) a bad answer (404) keeps the saved Adv
		app.getSharedPreferences("app_adv", 0).edit().putLong("lastUpdateTime", 0).commit();
		System.setProperty("blockpuzzle.adv.server", url("/none"));
		app.updateAdvConditionaly();
		assertEquals(1, runTasks());
		assertSame(kept, app.adv);
		assertEquals("More games", App.Adv.load(app).advText);
	}
}
