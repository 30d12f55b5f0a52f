package biz.valdelix.blockpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen over res/xml/settings.xml. The getters read what it stores in the default
 * preferences, with the defaults of that file.
 */
public class Pref extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	/** "dark" or "light". */
	public static String getTheme(Context c) {
		return prefs(c).getString("theme", "dark");
	}

	/** 0, 1 or 2: boards of 10, 12 or 15 columns. */
	public static int getBoardSize(Context c) {
		return Integer.parseInt(prefs(c).getString("board_size", "0"));
	}

	public static boolean isContinueLastGameAtStartup(Context c) {
		return prefs(c).getBoolean("continue_last_game", false);
	}

	public static boolean getSlideMode(Context c) {
		return prefs(c).getBoolean("slide_mode", false);
	}

	public static boolean alwaysShowRectangle(Context c) {
		return prefs(c).getBoolean("always_show_rectangle", false);
	}
}
