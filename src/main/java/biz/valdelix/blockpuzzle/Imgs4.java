/*
 * Process-wide cache of brick images sized to the board cell, created once with the screen size
 * from the first getInstance2 call. init2(int) rebuilds only when the board size differs from the
 * last one: it sets App's board dimensions, derives the square cell width, stretches the board
 * height to fill the screen above the ad strip, and slices a twelve-cell drawable into imgs[1] to
 * imgs[12], leaving imgs[0] null.
 */
package biz.valdelix.blockpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Imgs4 {
	private static Imgs4 instance;
	public Bitmap[] imgs = new Bitmap[13];

	public final static int[] colors = new int[] {
			0xFF444444,
					0xFF4D0000,
					0xFF4D2E00,
					0xFF3D4D00,
					0xFF0F4D00,
					0xFF004D1F,
					0xFF004D4D,
					0xFF001F4D,
					0xFF0F004D,
					0xFF3D004D,
					0xFF4D002E,

	};
	public final static int[] colors2 = new int[] {
			0xFF444444,
					0xFFFF0000,
					0xFFFF9900,
					0xFFCCFF00,
					0xFF33FF00,
					0xFF00FF66,
					0xFF00FFFF,
					0xFF0066FF,
					0xFF3300FF,
					0xFFCC00FF,
					0xFFFF0099,

	};

	private boolean isScreenLargeOrXLarge = false;

	public boolean isLargeORXLarge() {
		return isScreenLargeOrXLarge;
	}

	private Imgs4(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	};

	public static synchronized Imgs4 getInstance2(Context c, int screenWidth,
			int screenHeight) {
		if (instance == null) {
			instance = new Imgs4(screenWidth, screenHeight);
		}
		return instance;
	}

	public int screenWidth, screenHeight;
	public int width;
	public float[][] crossPoints;

	private void init2() {
		switch (Pref.getBoardSize(App.instance)) {
		case 1:
			App.instance.BOARD_WIDTH = 12;
			App.instance.BOARD_HEIGHT = 12;
			break;
		case 2:
			App.instance.BOARD_WIDTH = 15;
			App.instance.BOARD_HEIGHT = 12;
			break;
		default:
			App.instance.BOARD_WIDTH = 10;
			App.instance.BOARD_HEIGHT = 12;
			break;
		}
		// Example with the default size on a 480x800 screen at density 1.5: 480/10 = 48 and (800 -
		// 114)/12 ≈ 57, so width is 48.
		width = (int) Math.min(screenWidth / App.instance.BOARD_WIDTH,
				(screenHeight - (App.instance.densityFactor * 76))
						/ App.instance.BOARD_HEIGHT);
		int adHeight = 50;
		// Once set, the large flag is not cleared by a later rebuild.
		if (App.instance.width >= App.instance.densityFactor * 468) {
			adHeight = 60;
			isScreenLargeOrXLarge = true;
		}
		if (App.instance.width >= App.instance.densityFactor * 728) {
			adHeight = 90;
			isScreenLargeOrXLarge = true;
		}
		// Continuing the example, 480 is below 1.5*468, so adHeight stays 50 and (800 - 1.5*76)/48
		// ≈ 14.3 makes BOARD_HEIGHT 14.
		App.instance.BOARD_HEIGHT = (int) ((screenHeight - App.instance.densityFactor
				* (adHeight + 26)) / width);
		crossPoints = Utillll
				.calculateCrossPoints(width / 2.0f, 16);

		Drawable d = App.instance.getResources().getDrawable(R.drawable.imgs5);
		d.setBounds(0, 0, width * 12, width);
		Bitmap b = Bitmap.createBitmap(width * 12, width,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.draw(c);

		// maps the position of a brick in the strip to its image index
		byte[] order = new byte[] { 0, 6, 3, 8, 1, 9, 4, 7, 2, 10, 5, 11 };
		for (int i = 0; i < imgs.length - 1; i++) {
			imgs[order[i] + 1] = Bitmap.createBitmap(width, width,
					Bitmap.Config.ARGB_8888);
			c = new Canvas(imgs[order[i] + 1]);
			c.drawBitmap(b, new Rect(width * i, 0, width * (i + 1), width),
					new Rect(0, 0, width, width), null);
		}
	}

	/**
	 * -1 matches no board size, so the first init2(int) call always builds the images.
	 */
	private int currentBoardSize = -1;

	public void init2(int boardSize) {
		if (boardSize != currentBoardSize) {
			currentBoardSize = boardSize;
			init2();
		}
	}
}
