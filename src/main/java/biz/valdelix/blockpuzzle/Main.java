/*
 * Runs a single-screen puzzle game whose layout holds a menu frame and a game frame, and switches
 * between them through the state field and refreshFrameState. From the menu, play opens a
 * difficulty dialog that either resumes the stored last game or starts Levels for a result;
 * onActivityResult and the resume path both call setStateGame, which loads a Level from
 * LevelProvider, wraps it in a Model and hands that model to the Panel view. nextLevel, the back
 * key and onPause save the level through LevelProvider and store the level and difficulty in the
 * "pref4" preferences, which onCreate and the dialog read back. A banner ad is retried through a
 * Handler runnable until one loads, and an interstitial is requested when a game starts, at most
 * once per twenty minutes.
 */
package biz.valdelix.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

import biz.valdelix.blockpuzzle.model.Level;
import biz.valdelix.blockpuzzle.model.Model;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements AdListener so that both the banner and the interstitial report to the same callbacks,
 * which tell them apart by comparing the Ad argument with adView and interstitialAd.
 */
public class Main extends Activity implements AdListener {
    
	private Button prm;

	/**
	 * Filled from the "pos" and "page" extras of a level-list result; the back key does not reuse
	 * them and recomputes both from levelIndex.
	 */
	int posBack, pageBack;

	/**
	 * Zero-based index within the current difficulty; the user sees it as levelIndex + 1.
	 */
	private int levelIndex;

	private Bg bg;

	private FrameLayout gameFrame;
	
	private FrameLayout menuFrame;
	
	private Display d;
	
 private Level l;
	
	private Panel panel;
	
	private TextView msg;
	
	Button play;

	Button settings;
 
	Button myProfile;

	Button howToPlay;

	private Button moreGames;
	
	private static final int STATE_MENU = 1, STATE_GAME = 2;

	/**
	 * Decides which frame is visible, whether the options menu items show, and whether the back
	 * key and onPause save the current level.
	 */
	private int state;

	private static final String CLIENT_ID = "YOUR_CLIENT_ID",
			CHANNEL_ID = "YOUR_CHANNEL_ID";

	private static final String COMPANY_NAME = "Acme Games";

	/**
	 * Difficulty index: the dialog buttons set 0 to 5, scores are shown for 0 to 3, and nextLevel
	 * rolls over to the next difficulty only while diff is below 3.
	 */
	public int diff;

	private static final int REQUEST_SELECT_LEVEL = 1;

	private Imgs4 imgs;

	private AdView adView;

	private Handler handler = new Handler();

	/**
	 * Once true, requestForAd stops asking for banners; it is set by the first received banner or
	 * by a NO_FILL failure.
	 */
	private boolean wasFirstAdLoaded;

	private static final String APP_NAME = "Phit Droid 2";
	
    /**
     * True only when the game was entered through the level list, so that the back key reopens
     * that list instead of returning to the menu.
     */
    boolean backToLevelsSelector;
	
	private InterstitialAd interstitialAd;

	private ImageView fling, nextLevel, pa, hit_ball;

	private Model model;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	this.state = STATE_MENU;
		this.d = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // admob calls setContentView, so it must run before any findViewById below, which would
	    // otherwise find no views.
	    admob();
		this.gameFrame = (FrameLayout) findViewById(R.id.game_frame);
		this.menuFrame = (FrameLayout) findViewById(R.id.menu_frame);
		
		

		this.imgs = App.instance.imgs4;
		// The image set is shared through App and sized from the board-size preference; onResume
		// repeats this so a change made in settings takes effect.
		imgs.init2(Pref.getBoardSize(this));

		this.msg = (TextView) findViewById(R.id.msg);
		this.bg = (Bg) findViewById(R.id.bg);
		this.panel = (Panel) findViewById(R.id.panel);

		this.panel.setKeepScreenOn(true);
		// The panel draws with these images and calls back into this activity through the game
		// field.
		this.panel.imgs = this.imgs;
		this.panel.game = this;
		App.instance.updateAdvConditionaly();

		this.play = (Button) findViewById(R.id.play_button);
		howToPlay = (Button) findViewById(R.id.how_to_play);
		moreGames = (Button) findViewById(R.id.more_games);
		
		myProfile = (Button) findViewById(R.id.profile_button);
		tyf = (Button) findViewById(R.id.tyf);
		this.button_shot = (Button) findViewById(R.id.button_shot);
		this.button_coloris = (Button) findViewById(R.id.button_coloris);

 	this.settings = (Button) findViewById(R.id.settings);
		this.prm = (Button) findViewById(R.id.prm);
		this.textView = (TextView) findViewById(R.id.TextView01);
		this.fling = (ImageView) findViewById(R.id.fling_img);
		this.pa = (ImageView) findViewById(R.id.pa_img);
		this.nextLevel = (ImageView) findViewById(R.id.next_img);
		this.hit_ball = (ImageView) findViewById(R.id.hit_ball_img);

		// Acts only on ACTION_DOWN: it opens a store or web page for whichever image was touched
		// and consumes the event; every other action returns false so the event is not consumed.
		OnTouchListener otl = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v == fling) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=biz.valdelix.shot.fourth2"));
						startActivity(myIntent);
					} else if(v == pa){
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=biz.valdelix.coloris3"));
						startActivity(myIntent);						
					} else if(v == hit_ball){
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.studio.example/bp.jsp"));
						startActivity(myIntent);						
					}
					return true;
				}
				return false;
			}
		};
		fling.setOnTouchListener(otl);
		pa.setOnTouchListener(otl);
		hit_ball.setOnTouchListener(otl);
		
		
		moreGames.setText(App.instance.adv.advText);
		
		// One listener serves every menu button and tells them apart by identity; the next-level
		// image only works while a game is showing.
		OnClickListener ocl = new OnClickListener() {
			public void onClick(View v) {
				if (v == play) {
					play();
				} else if (v == howToPlay) {
					howToPlay();
				} else if (v == moreGames) {
					moreGames();
				} else if (v == myProfile) {
					profile();
				} else if (v == settings) {
					settings();
				} else if (v == prm) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=biz.valdelix.blockpuzzle"));
					startActivity(myIntent);
				}

				else if (v == nextLevel) {
					if (state == STATE_GAME)
						nextLevel();
				} else if (v == tyf) {
					share();
				} else if (v == button_shot) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=biz.valdelix.shot.sixth"));
					startActivity(myIntent);
				} else if (v == button_coloris) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=biz.valdelix.coloris3"));
					startActivity(myIntent);
				} 
			}
			
		};
		
		

		this.play.setOnClickListener(ocl);
		howToPlay.setOnClickListener(ocl);
		moreGames.setOnClickListener(ocl);
		myProfile.setOnClickListener(ocl);
  this.settings.setOnClickListener(ocl);
  this.prm.setOnClickListener(ocl);
		this.nextLevel.setOnClickListener(ocl);	
		this.button_shot.setOnClickListener(ocl);	
		this.button_coloris.setOnClickListener(ocl);	
		// The share button may be missing from the layout, so it is null-checked here and when
		// tinted.
		if(tyf != null)
			tyf.setOnClickListener(ocl);
		
		// Both stored values read -1 when nothing was saved, so the game opens directly at startup
		// only when the continue preference is on and a level and difficulty were stored.
		int lastPlayedDiff = getSharedPreferences("pref4", MODE_PRIVATE).getInt("diff", -1);
		int lastPlayedLevel = getSharedPreferences("pref4", MODE_PRIVATE)
 				.getInt("level", -1);
		if (Pref.isContinueLastGameAtStartup(this) && lastPlayedDiff >= 0 && lastPlayedLevel >= 0) {
			this.levelIndex = lastPlayedLevel;
			this.diff = lastPlayedDiff;
			// diff2 is a static copy of diff and is set each time diff is taken from a stored or
			// chosen game.
			diff2 = diff;
			setStateGame();
		}
			
		// tint applied to all menu buttons
		int i = 0x9977DDDD;
			
		play.getBackground().setColorFilter( i, Mode.MULTIPLY );
 		howToPlay.getBackground().setColorFilter( i,
				Mode.MULTIPLY );
		moreGames.getBackground().setColorFilter( i,
				Mode.MULTIPLY );
		myProfile.getBackground().setColorFilter( i,
				Mode.MULTIPLY );
 		settings.getBackground().setColorFilter( i,
				Mode.MULTIPLY );
		button_shot.getBackground().setColorFilter( i,
				Mode.MULTIPLY );
		button_coloris.getBackground().setColorFilter( i,
				Mode.MULTIPLY );
		prm.getBackground().setColorFilter( i,
				Mode.MULTIPLY );
		if(tyf != null)
			tyf.getBackground().setColorFilter( i,
					Mode.MULTIPLY );
		
	}

	/**
	 * Sends the stored UID, or a random UUID when the stored one is empty, as the uid query
	 * parameter of a custom-scheme URI whose intent is addressed explicitly to MyProfile.
	 */
	private void profile() {
		String uid = MyProfile.getUID(this);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("blockpuzzle://profile?action=profile&uid=" + (uid.equals("") ? UUID.randomUUID() : uid)),
				this, MyProfile.class));
	}
	
	/**
	 * Builds a plain-text send intent from a localized prefix plus the store link and lets the
	 * system chooser pick the app that sends it.
	 */
	private void share() {
		 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		 sharingIntent.setType("text/plain");
		 String shareBody = getString(R.string.try_bp)
		                       +"http://market.android.com/details?id=biz.valdelix.blockpuzzle"+" \n";
		                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString( R.string.try_out));
		                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
		
	}

	/**
	 * curVersion stays 0 when getPackageInfo throws because the package is absent; with version 2
	 * or later installed the package is launched, otherwise its store page opens.
	 */
	private void backup() {
		int curVersion = 0;
		try {
			curVersion = getPackageManager().getPackageInfo("biz.valdelix.bpb", 0).versionCode;
		} catch (Exception e) {
		}
		if(curVersion >= 2){
			Intent intent = 	getPackageManager().getLaunchIntentForPackage("biz.valdelix.bpb");
			startActivity(intent);

		} else
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.bpb"));
			startActivity(myIntent);
		}
		
	}

	/**
	 * Requests an interstitial only when the total score is above 1 and more than 20 × 60000 =
	 * 1,200,000 ms have passed since the "lsi" time; "lsi" defaults to 0, so a first request
	 * always passes, and it is written only in onReceiveAd, so a failed load does not restart the
	 * wait.
	 */
	private void admobInterstitial() {
		if(getTotalScore() > 1)
		{
			long now = System.currentTimeMillis();
			long lsi = getPreferences(MODE_PRIVATE).getLong("lsi", 0);
			if(now-lsi > 20 * 60000)
			{
				interstitialAd = new InterstitialAd(this,
						"YOUR_INTERSTITIAL_AD_ID");
				AdRequest adRequest = new com.google.ads.AdRequest();
				interstitialAd.setAdListener(this);
				interstitialAd.loadAd(adRequest);
				Log.e("", "TRIED TO DOWL");			
				}
		}
	}	

	/**
	 * Only toggles visibility; a state other than menu or game leaves both frames as they are.
	 */
	private void refreshFrameState() {
		switch (state) {
		case STATE_MENU:
			gameFrame.setVisibility(View.GONE);
			menuFrame.setVisibility(View.VISIBLE);
			
			break;
		case STATE_GAME:
			gameFrame.setVisibility(View.VISIBLE);
			menuFrame.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the level list for difficulty 0 without the difficulty dialog.
	 */
	private void play2() {
		Intent i = new Intent(this, Levels.class);
		
		i.putExtra("diff", 0);
 		startActivityForResult(i, REQUEST_SELECT_LEVEL);
	}
	
	private void play() {
		showDiffSelectDialog();
			
	}

	private Button button_shot;

	private Button button_coloris;

	private Button tyf;

	private TextView textView;
	
	/**
	 * The continue button is labelled with the stored level and difficulty only when both were
	 * saved, otherwise hidden; for example, a stored level 4 and difficulty 1 read "#5 " followed
	 * by diffText[1].
	 */
	private void showDiffSelectDialog() {

		final Dialog d = new Dialog(this);
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.diffnew4);
		final Button noviceButton = (Button) d.findViewById(R.id.novice_button);
		final Button normalButton = (Button) d.findViewById(R.id.normal_button);
		final Button expertButton = (Button) d.findViewById(R.id.expert_button);
		final Button masterButton = (Button) d.findViewById(R.id.master_button);
		final Button insaneButton = (Button) d.findViewById(R.id.insane_button);
		final Button impossibleButton = (Button) d
				.findViewById(R.id.impossible_button);
		final Button lastGame = (Button) d.findViewById(R.id.continue_last_game);
		final int lastPlayedDiff = getSharedPreferences("pref4", MODE_PRIVATE).getInt(
				"diff", -1);
		final int lastPlayedLevel = getSharedPreferences("pref4", MODE_PRIVATE).getInt(
				"level", -1);
		if (lastPlayedDiff >= 0 && lastPlayedLevel >= 0) {
			lastGame.setText("#" + (lastPlayedLevel + 1) + " "
					+ App.instance.diffText[lastPlayedDiff]);
		} else {
			lastGame.setVisibility(View.GONE);
		}

		TextView lp1 = (TextView) d.findViewById(R.id.lp1);

		TextView lp2 = (TextView) d.findViewById(R.id.lp2);

		TextView lp3 = (TextView) d.findViewById(R.id.lp3);

		TextView lp4 = (TextView) d.findViewById(R.id.lp4);

		// Progress labels for difficulties 0 to 3, each the summed score from LevelProvider
		// against a fixed 500.
		lp1.setText(LevelProvider.getScore(0) + " / " + 500);
		lp2.setText(LevelProvider.getScore(1) + " / " + 500);
		lp3.setText(LevelProvider.getScore(2) + " / " + 500);
		lp4.setText(LevelProvider.getScore(3) + " / " + 500);

		// A difficulty button sets diff, closes the dialog and opens the level list for a result;
		// the continue button instead restores the stored difficulty and level, enters the game
		// and returns before the list is opened.
		OnClickListener ocl = new OnClickListener() {
			public void onClick(View v) {
				if (v == noviceButton)
					diff = 0;
				else if (v == normalButton)
					diff = 1;
				else if (v == expertButton)
					diff = 2;
				else if (v == masterButton)
					diff = 3;
				else if (v == insaneButton)
					diff = 4;
				else if (v == impossibleButton)
					diff = 5;
				else if (v == lastGame) {
					diff = lastPlayedDiff;
					diff2 =  diff;
					levelIndex = lastPlayedLevel;

					Utillll.showMsg(Main.this, getString(R.string.press_menu_button_and_see_options),  "mgm_new");
					setStateGame();
					d.dismiss();
					return;
				}
				d.dismiss();
				Intent i = new Intent(Main.this, Levels.class);
				i.putExtra("diff", diff);
				startActivityForResult(i, REQUEST_SELECT_LEVEL);
			}
		};
		noviceButton.setOnClickListener(ocl);
		normalButton.setOnClickListener(ocl);
		expertButton.setOnClickListener(ocl);
		masterButton.setOnClickListener(ocl);
		insaneButton.setOnClickListener(ocl);
		impossibleButton.setOnClickListener(ocl);
		lastGame.setOnClickListener(ocl);

		d.show();

	}

	/**
	 * Static mirror of diff, readable without a reference to this activity.
	 */
	public static  int diff2 = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		backToLevelsSelector = false;
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_SELECT_LEVEL:
				diff = data.getIntExtra("diff", 0);
				posBack = data.getIntExtra("pos", 0);
				pageBack = data.getIntExtra("page", 0);
				diff2 =  diff;
				backToLevelsSelector = true;
				levelIndex = data.getIntExtra("levelIndex", 0);
				Utillll.showMsg(Main.this, getString(R.string.press_menu_button_and_see_options), "mgm_new");
				setStateGame();
				refreshFrameState();
				return;
			default:
				refreshFrameState();
				return;
			}
		default:
			break;
		}
		// The back key in a game entered from the list opens the list again, so leaving the list
		// without a choice lands in the menu rather than in the game.
		if (requestCode == REQUEST_SELECT_LEVEL) { // Just come back, don't load
			// anything
			state = STATE_MENU;
		}
		refreshFrameState();
	}

	/**
	 * Loads the level for diff and levelIndex, shows the game frame and builds a new Model; for a
	 * level the provider marks as completed, solve is applied with the Model shift values and the
	 * model refreshed before the panel receives it, and the interstitial check runs last.
	 */
	private void setStateGame() {
		LevelProvider lp = LevelProvider.getInstanceByDiff(
				this.getApplicationContext(), this.diff);
		this.l = lp.getLevel(this.levelIndex);

		this.state = STATE_GAME;
		refreshFrameState();

		try {
			this.model = new Model(this.l);
		} catch (ArrayIndexOutOfBoundsException e) {
			this.model = new Model(this.l);
		}
		if (lp.isCompleted(this.levelIndex)) {
			lp.solve(this, l, Model.shiftLeft, Model.shiftDown);
			this.model.refresh();
		}
		refreshMSG();

		this.panel = (Panel) findViewById(R.id.panel);
		this.panel.model = this.model;
		admobInterstitial();
	}

	/**
	 * Sets the content view and adds the banner at the bottom centre of the linearLayout frame;
	 * the size follows the screen width against density-scaled thresholds, so with density 2 and
	 * width 1080, 1080 ≥ 936 picks IAB_BANNER while 1080 < 1456 keeps it from the leaderboard.
	 */
	private void admob() {
		setContentView(R.layout.gamenew_admob);
		AdSize adSize = AdSize.BANNER;
		String appId = "YOUR_BANNER_AD_ID";
		if (App.instance.width >= 468.f * App.instance.densityFactor) {
			adSize = AdSize.IAB_BANNER;
			appId = "YOUR_BANNER_468_AD_ID";
		}
		if (App.instance.width >= 728.f * App.instance.densityFactor) {
			adSize = AdSize.IAB_LEADERBOARD;
			appId = "YOUR_BANNER_728_AD_ID";
		}
		adView = new AdView(this, adSize, appId);

		FrameLayout fl = (FrameLayout) findViewById(R.id.linearLayout);
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		fl.addView(adView, fllp);

		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		adView.setAdListener(this);
	}

	private void settings() {
		Intent i = new Intent(this, Pref.class);
		startActivity(i);
	}

	/**
	 * Builds the "#n name" label, with a name for difficulties 0 to 3 and none for higher ones;
	 * for levelIndex 9 and diff 2 it reads "#10 " plus the expert string. The next arrow is hidden
	 * only on the last level of difficulty 3, because nextLevel rolls lower difficulties over to
	 * the next one.
	 */
	public void refreshMSG() {
		String d = "";
		if (diff == 0)
			d = getString(R.string.novice);
		if (diff == 1)
			d =  getString(R.string.normal);
		if (diff == 2)
			d =  getString(R.string.expert );
		if (diff == 3)
			d =  getString(R.string.master);

		String s = "#" + (levelIndex + 1) + " " + d;
 		msg.setText(s);
		LevelProvider lp = LevelProvider.getInstanceByDiff(this, diff);
		if(levelIndex == lp.getNumberOfLevels() - 1 && diff == 3)
		{
			nextLevel.setVisibility(View.GONE);
		} else
		{
			nextLevel.setVisibility(View.VISIBLE);			
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 5 match the reset and settings cases in onOptionsItemSelected.
		menu.add(0, 1, 0, getString(R.string.reset)).setIcon(
				R.drawable.ic_menu_delete);
		menu.add(0, 5, 0, getString(R.string.settings)).setIcon(R.drawable.ic_menu_preferences);
		return true;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int size = menu.size();
		switch (state) {
		case STATE_MENU:
			for (int i = 0; i < size; i++) {
				menu.getItem(i).setVisible(false);
			}
			break;
		case STATE_GAME:
			for (int i = 0; i < size; i++) {
				menu.getItem(i).setVisible(true);
			}

			LevelProvider lp = LevelProvider.getInstanceByDiff(this,
					this.diff);
			if (size >= 4) {
				if (levelIndex < lp.getNumberOfLevels() - 1)
					menu.getItem(3).setVisible(true);
				else
					menu.getItem(3).setVisible(false);
			}

			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Saves the current level, may roll over to the next difficulty, then loads the following
	 * level if it exists and canPlay allows it; otherwise a dialog explains why, and the label is
	 * refreshed in both cases. For example, on the last level of difficulty 1 the provider is
	 * saved, diff becomes 2 and index 0 of difficulty 2 is checked.
	 */
	public void nextLevel() {

		LevelProvider lp = LevelProvider.getInstanceByDiff(this,
				this.diff);

		// The current level is saved in its own difficulty before the index moves on.
		lp.saveLevel(l);
		// On the last level of a difficulty below 3, its difficulty is stored and play moves to
		// the next difficulty at index -1 so the increment below lands on its level 0.
		if (levelIndex == lp.getNumberOfLevels() - 1 && diff < 3) {
			LevelProvider.save(this.getApplicationContext(), lp);
			levelIndex = -1;
			diff++;
			lp = LevelProvider.getInstanceByDiff(this,
					this.diff);
		}
		if (levelIndex + 1 < lp.getNumberOfLevels()
				&& lp.canPlay(levelIndex + 1)) {
			levelIndex++;
			l = lp.getLevel(levelIndex);
			try {
				model = new Model(l);
			} catch (ArrayIndexOutOfBoundsException e) {
				model = new Model(l);
			}
			if (lp.isCompleted(levelIndex)) {
				lp.solve(this, l, Model.shiftLeft, Model.shiftDown);
				this.model.refresh();
			}
			this.panel.model = model;
			this.panel.invalidate();

		} else {
			String s1 = getString(R.string.level_locked);
			// The number is the 1-based number of the current level, which must be completed
			// first; at levelIndex 4 the message names level 5.
			String s2 = String.format(getString(R.string.complete_level_first), levelIndex + 1);
			 // When no higher index exists, the title and the message both become the
			 // no-more-levels text.
			 if (levelIndex + 1 >= lp.getNumberOfLevels())
			{
				 s1 = 
					getString(R.string.no_more_levels) ;
				 s2 = s1;
			 }
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(s1)
 					.setMessage(s2);
			b.setIcon(R.drawable.icon);
			b.setPositiveButton(getString(R.string.ok),
					null);
			b.show();
		}
		refreshMSG();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			this.model.reset();
			this.model.refresh();
			this.panel.invalidate();
			break;

		case 2:
			state = STATE_MENU;
			refreshFrameState();
			break;

		case 3:
			nextLevel();
			break;
		
		case 4:
			hint();
			break;

		case 5:
		    Intent i = new Intent(this, Pref.class);
			startActivity(i);
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Switches the model to its hint display and redraws the board.
	 */
	private void hint() {
		model.refreshAsHint();
		panel.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (state == STATE_GAME) {
				if (backToLevelsSelector) {
					Intent i = new Intent(this, Levels.class);
					i.putExtra("diff", diff);
					i.putExtra("pos", levelIndex % 100);
					i.putExtra("page", levelIndex / 100);
					startActivityForResult(i, REQUEST_SELECT_LEVEL);
				} else {
					LevelProvider lp = LevelProvider.getInstanceByDiff(
							this.getApplicationContext(), this.diff);
					lp.saveLevel(l);
					LevelProvider.save(this.getApplicationContext(), lp);
					storeLastGame();
					state = STATE_MENU;
					refreshFrameState();
				}
				break;
			}
			// in the menu the back key is handled by the default behaviour
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public void onDestroy() {
		// Stops the interstitial and destroys the banner before the activity is torn down.
		if (interstitialAd != null)
			interstitialAd.stopLoading();
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// In a game the level, the provider and the last game are saved here, so the continue
		// option and startup resume find them even if the process ends; pause and the removed
		// callback stop banner retries while the activity is in the background.
		App.doBackup();
		if (this.state == STATE_GAME) {
			LevelProvider lp = LevelProvider.getInstanceByDiff(
					this.getApplicationContext(), this.diff);
			lp.saveLevel(l);
			LevelProvider.save(this.getApplicationContext(), lp);
			storeLastGame();
		}
		pause = true;
		handler.removeCallbacks(requestForAd);

		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshFrameState();
		this.panel = (Panel) findViewById(R.id.panel);
		this.panel.slideMode = Pref.getSlideMode(this);
		this.panel.always_show_rectangle = Pref.alwaysShowRectangle(this);
		imgs.init2(Pref.getBoardSize(this));
		if (this.state == STATE_GAME) {
			try {
				this.model = new Model(l);
			} catch (ArrayIndexOutOfBoundsException e) {
				this.model = new Model(l);
			}
			LevelProvider lp = LevelProvider.getInstanceByDiff(
					this.getApplicationContext(), this.diff);
			if (lp.isCompleted(this.levelIndex)) {
				lp.solve(this, this.l, Model.shiftLeft, Model.shiftDown);
				this.model.refresh();
			}
			this.panel.model = this.model;
			this.panel.invalidate();
			refreshMSG();
		}
		FrameLayout.LayoutParams panelLayout = (FrameLayout.LayoutParams) this.panel
				.getLayoutParams();
		this.panel.setKeepScreenOn(true);
		this.panel.imgs = this.imgs;
		this.panel.game = this;		
		panelLayout.height = this.imgs.width * App.instance.BOARD_HEIGHT;
		panelLayout.width = this.imgs.width * App.instance.BOARD_WIDTH;
		this.panel.theme = Pref.getTheme(this);
		App.instance.initBg();
		if (Pref.getTheme(this).equals("light"))
			msg.setTextColor(Color.BLACK);
		else
			msg.setTextColor(Color.LTGRAY);
   

		pause = false;
		// Runs the banner request at once after the pause flag is cleared, restarting attempts
		// stopped in onPause.
		requestForAd.run();

		if(prm != null)
		{
			if(getTotalScore()>= 40)
				prm.setVisibility(View.GONE);
			else
				prm.setVisibility(View.GONE);
		}		
		if(tyf != null)
		{
			if(getTotalScore()>= 40)
				tyf.setVisibility(View.VISIBLE);
			else
				tyf.setVisibility(View.VISIBLE);
		}
		if(moreGames != null)
		{
			
			moreGames.setText(App.instance.adv.advText);
			
			if(App.instance.adv.advText == null || App.instance.adv.advText.contains("empty"))
			{
				moreGames.setVisibility(View.GONE);
			}						
			else
			{
				moreGames.setVisibility(View.GONE);
			}
		}		
		App.instance.initBg();
		if(Pref.getTheme(this).equals("dark"))
		{
			textView.setTextColor(Color.LTGRAY);
		}
		else
		{
			textView.setTextColor(0x88000000);
		}
		refreshFrameState();

		this.bg.invalidate();
	}

	/**
	 * Writes level and difficulty together in one commit; these are the values onCreate and the
	 * difficulty dialog read back.
	 */
	private void storeLastGame() {
		SharedPreferences.Editor e = getSharedPreferences("pref4", MODE_PRIVATE).edit();
		e.putInt("level", levelIndex);
		e.putInt("diff", diff).commit();
	}

	/**
	 * Static so that other classes can clear the saved game; afterwards both reads return -1 and
	 * the continue option is hidden.
	 */
	public static void removeLastGame(Context c) {
		SharedPreferences.Editor e = c.getSharedPreferences("pref4", Context.MODE_PRIVATE).edit();
		e.remove("level");
		e.remove("diff").commit();
	}

	private void howToPlay() {
		final Dialog d = new Dialog(this);
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.help24);
		final Button closeButton = (Button) d.findViewById(R.id.close);
		OnClickListener ocl = new OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		};
		closeButton.setOnClickListener(ocl);
		d.show();
	}

	/**
	 * Opens the URL that App holds in adv.advUrl.
	 */
	private void moreGames() {
		
 		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( App.instance.adv.advUrl));
		startActivity(myIntent);
	}

	private boolean pause;

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		if(ad == adView)
			if (errorCode.equals(ErrorCode.NO_FILL)) {
				this.wasFirstAdLoaded = true;
			} else if (ad ==adView&& !wasFirstAdLoaded)
				handler.postDelayed(requestForAd, 20000);
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if(ad == adView)
			this.wasFirstAdLoaded = true;
		if(ad == interstitialAd)
		{
			getPreferences(MODE_PRIVATE).edit().putLong("lsi", System.currentTimeMillis()).commit();
			interstitialAd.show();
		}
	}

	/**
	 * Loads a new banner with an empty extras map only while none has loaded, adView exists and
	 * the activity is not paused; it is scheduled again only by the failure callback.
	 */
	private Runnable requestForAd = new Runnable() {
		public void run() {
			if (!wasFirstAdLoaded && adView != null && !pause) {
				AdRequest adRequest = new AdRequest();
				Map<String, Object> extras = new HashMap<String, Object>();
				adRequest.setExtras(extras);
				adView.loadAd(adRequest);
			}
		}
	};

	/**
	 * Sums the LevelProvider scores of difficulties 0 to 3; admobInterstitial requires more than
	 * 1.
	 */
	private int getTotalScore() {
		int totalScore = 0;
		totalScore += LevelProvider.getScore(0);
		totalScore += LevelProvider.getScore(1);
		totalScore += LevelProvider.getScore(2);
		totalScore += LevelProvider.getScore(3);
		return totalScore;
	}
 
 }
