/*
 * Application subclass that publishes itself through the static instance, starts loading level
 * sets on a background thread, and records screen size, density, difficulty labels and the themed
 * background that views and Imgs4 read. A serializable ad record lives in a private file: load
 * falls back to a built-in default, updateAdvConditionaly limits server fetches to one per three
 * minutes, and a fetched record is saved and swapped into adv. It also checks whether two packages
 * are installed and signals the backup manager when that service can be loaded.
 */
package biz.valdelix.blockpuzzle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class App extends Application {
	/**
	 * Assigned first in onCreate; Bg, Imgs4, Adv.save and doBackup read it, so it is null before
	 * the application is created.
	 */
	public static App instance;

	public Imgs4 imgs4;
	public Adv adv;
	public int width, height;
	public float densityFactor;
	public String[] diffText;

	/**
	 * Defaults only; Imgs4.init2 overwrites both.
	 */
	public int BOARD_WIDTH = 8;
	public int BOARD_HEIGHT = 10;
	public Bitmap bricks;
	public Bitmap bricksSmall;
	public static final boolean KOREA = false;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		// Runs the four preloads in order while onCreate continues.
		Thread t = new Thread() {
			public void run() {
				// preload the level sets of the first four difficulties
				LevelProvider.getInstanceByDiff(App.this, 0);

				LevelProvider.getInstanceByDiff(App.this, 1);

				LevelProvider.getInstanceByDiff(App.this, 2);

				LevelProvider.getInstanceByDiff(App.this, 3);
			};
		};
		t.setName("TRHEAD XXXXX");
		t.start();

		diffText = new String[] { getString(R.string.novice),
				getString(R.string.normal), getString(R.string.expert),
				getString(R.string.master), getString(R.string.insane),
				getString(R.string.impossible) };
		adv = Adv.load(this);

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// Portrait dimensions whatever the orientation at startup.
		width = Math.min(d.getWidth(), d.getHeight());
		height = Math.max(d.getWidth(), d.getHeight());

		// Imgs4 only stores the size here; its init2 reads densityFactor, which is set below.
		imgs4 = Imgs4.getInstance2(this, width, height);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		densityFactor = displayMetrics.density;
		initImgs(width, height);
	};

	private String currentTheme;

	public Bitmap background;

	public void initBg() {
		String theme = Pref.getTheme(this);
		// Decodes only when the theme differs from the last one loaded; the first call always
		// does, since currentTheme starts null. "light" picks one drawable, any other value the
		// other, and the unscaled source is recycled after scaling.
		if (currentTheme == null || !theme.equals(currentTheme)) {
			currentTheme = theme;
			Bitmap tmp;
			if (theme.equals("light")) {
				tmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg5);
				background = Bitmap
						.createScaledBitmap(tmp, width, height, true);
				tmp.recycle();
			} else {
				tmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg9);
				background = Bitmap
						.createScaledBitmap(tmp, width, height, true);
				tmp.recycle();
			}
		}
	}

	private void initImgs(int width, int height) {
		initBg();
	}

	/**
	 * rnd is transient, so after deserialization it is rebuilt from adsDiv on first use.
	 */
	public static class Adv implements Serializable {
		public final String advText;
		public final String advUrl;
		public final String keywords;

		private transient ArrayList<Byte> rnd;
		private final byte[] adsDiv;

		public Adv(String advText, String advUrl, byte[] div, String keywords) {
			this.advText = advText;
			this.advUrl = advUrl;
			this.adsDiv = div;
			this.keywords = keywords;
		}

		/**
		 * Weighted pick of an adsDiv index: the list holds index i adsDiv[i] times and is shuffled
		 * on each call. With the default {0, 6, 6} it holds six 1s and six 2s, so 1 and 2 each
		 * come back half the time and 0 never does.
		 */
		public byte rnd() {
			if (rnd == null) {
				rnd = new ArrayList<Byte>(10);
				for (byte i = 0; i < adsDiv.length; i++) {
					byte m = adsDiv[i];
					for (int j = 0; j < m; ++j)
						rnd.add(i);

				}
			}

			Collections.shuffle(rnd);
			return rnd.get(0);
		}

		/**
		 * Any failure, including a missing file, falls through to the default, whose "empty" text
		 * updateAdv reports to the server.
		 */
		public static Adv load(Context c) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = c.openFileInput("adv");
				ois = new ObjectInputStream(fis);
				return ((Adv) ois.readObject());
			} catch (Exception e) {
			} finally {

				if (fis != null)
					try {
						fis.close();
					} catch (Exception e) {
					}
				if (ois != null)
					try {
						ois.close();
					} catch (Exception e) {
					}
			}
			return new Adv("empty", "http://www.puzzlestudio.example/more.jsp",
					new byte[] { 0, 6, 6 },
					"online games gaming");

		}

		/**
		 * Sets the shared field before writing, so the new ad is used even if the file write
		 * fails.
		 */
		public static void save(Context c, Adv n) {
			instance.adv = n;
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = c.openFileOutput("adv", Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(n);
				oos.flush();
			} catch (Exception e) {
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (Exception e) {
					}
				if (oos != null)
					try {
						oos.close();
					} catch (Exception e) {
					}
			}
		}
	};

	/**
	 * The timestamp is stored before the fetch, so a failed fetch also waits 180000 ms; a missing
	 * timestamp reads as 0, so the first call fetches.
	 */
	public void updateAdvConditionaly() {
		SharedPreferences p = getSharedPreferences("app_adv",
				Context.MODE_PRIVATE);
		long lastUpdateTime = p.getLong("lastUpdateTime", 0);
		long timeout = 3 * 60 * 1000;
		if (lastUpdateTime + timeout < System.currentTimeMillis()) {
			lastUpdateTime = System.currentTimeMillis();
			p.edit().putLong("lastUpdateTime", lastUpdateTime).commit();
			updateAdv();
		}
	}

	/**
	 * Sends the version code (0 if lookup fails), whether the ad is the default, and the country
	 * or "NULL"; a system property can replace the base address.
	 */
	private void updateAdv() {
		new AsyncTask<Void, Void, Adv>() {

			protected Adv doInBackground(Void... params) {
				int curVersion = 0;
				try {
					curVersion = getPackageManager().getPackageInfo(
							"biz.valdelix.blockpuzzle", 0).versionCode;
				} catch (Exception e) {
				}
				HttpURLConnection conn = null;
				InputStream is = null;
				DataInputStream dis = null;
				try {
					boolean isEmpty = adv.advText.equals("empty");
					String c = getResources().getConfiguration().locale
							.getCountry();
					if (c == null || c.length() == 0)
						c = "NULL";
					URL updateURL = new URL(
							System.getProperty("blockpuzzle.adv.server", "http://www.puzzlestudio.example")
									+ "/adv?app=biz.valdelix.blockpuzzle&v="
									+ curVersion + "&e=" + isEmpty + "&c=" + c);
					conn = (HttpURLConnection) updateURL.openConnection();
					conn.addRequestProperty("Cache-Control", "no-cache");
					int code = conn.getResponseCode();
					if (code != 200)
						return null;
					is = conn.getInputStream();
					// Expected body: text and URL as writeUTF strings, a count byte, that many
					// weight bytes, then keywords; a non-200 status or read error yields null,
					// leaving adv unchanged.
					dis = new DataInputStream(is);
					String advText = dis.readUTF();
					String advURL = dis.readUTF();
					byte len = dis.readByte();
					byte[] adsDiv = new byte[len];
					for (int i = 0; i < len; i++) {
						adsDiv[i] = dis.readByte();
					}
					String keywords = dis.readUTF();

					return new Adv(advText, advURL, adsDiv, keywords);
				} catch (Exception e) {
					Log.e("EE", "e", e);
				} finally {
					if (conn != null)
						conn.disconnect();
					if (is != null)
						try {
							is.close();
						} catch (Exception e) {
						}
					if (dis != null)
						try {
							dis.close();
						} catch (Exception e) {
						}
				}
				return null;
			}

			protected void onPostExecute(Adv result) {
				if (result != null)
					Adv.save(App.this, result);
			};

		}.execute();
	}

	/**
	 * The lookup throws when the package is absent, which returns false.
	 */
	public boolean isGoodbyeBrickInstalled() {
		try {
			ApplicationInfo pi = getPackageManager().getApplicationInfo(
					"biz.valdelix.goodbyebrick", PackageManager.GET_META_DATA);
			if (pi != null)
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public boolean isFlingInstalled() {
		try {
			ApplicationInfo pi = getPackageManager().getApplicationInfo(
					"biz.valdelix.shot.third", PackageManager.GET_META_DATA);
			if (pi != null)
				return true;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Probed on the first doBackup call and reused afterwards; catching Throwable lets
	 * class-loading errors, not only exceptions, mark it false.
	 */
	private static Boolean backupManagerAvailable = null;

	public static void doBackup() {

		if (backupManagerAvailable == null) {
			try {
				WrapBackupManager.checkAvailable();
				backupManagerAvailable = true;
			} catch (Throwable t) {
				backupManagerAvailable = false;
			}
		}

		if (backupManagerAvailable) {
			Log.d("", "Backup Manager available");
			WrapBackupManager bm = new WrapBackupManager(instance);
			bm.dataChanged();
		} else {
			Log.d("", "Backup Manager not available");
		}

	}
}
