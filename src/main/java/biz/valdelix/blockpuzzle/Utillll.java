package biz.valdelix.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Utillll {
	/**
	 * Shows text in a dialog the first time only for each key; the keys already shown are kept in
	 * the "utillll" preferences.
	 */
	public static void showMsg(Activity a, String text, String key) {
		SharedPreferences p = a.getSharedPreferences("utillll", Context.MODE_PRIVATE);
		if (p.getBoolean(key, false))
			return;
		p.edit().putBoolean(key, true).commit();
		new AlertDialog.Builder(a).setMessage(text)
				.setPositiveButton(a.getString(R.string.ok), null).show();
	}

	/**
	 * The n points {x, y} where n equally spaced rays from (0, 0) cross the circle of radius r,
	 * the first at angle 0.
	 */
	public static float[][] calculateCrossPoints(float r, int n) {
		float[][] points = new float[n][2];
		for (int i = 0; i < n; i++) {
			double angle = 2 * Math.PI * i / n;
			points[i][0] = (float) (r * Math.cos(angle));
			points[i][1] = (float) (r * Math.sin(angle));
		}
		return points;
	}
}
