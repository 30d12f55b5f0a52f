/*
 * View that paints the shared themed background from App at the origin, or, while none is loaded,
 * fills the canvas with the RGB channels of fill.
 */
package biz.valdelix.blockpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Bg extends View {
	public Integer fill;
	public Bitmap background;

	public Bg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Bg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Bg(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		// For fill 0xFF336699 the fill is red 51, green 102, blue 153; the alpha byte is dropped.
		if (App.instance == null || App.instance.background == null) {
			canvas.drawRGB((fill & 0x00FF0000) >> 16, (fill & 0x0000FF00) >> 8,
					fill & 0x000000FF);
		} else {
			canvas.drawBitmap(App.instance.background, 0, 0, null);
		}
	};
}
