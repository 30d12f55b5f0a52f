package biz.valdelix.blockpuzzle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import biz.valdelix.blockpuzzle.model.Block;
import biz.valdelix.blockpuzzle.model.Coordinate;
import biz.valdelix.blockpuzzle.model.Model;

/**
 * The game board: draws the model's cells, the level's rectangle and the blocks, and lets the
 * player drag the blocks cell by cell.
 */
public class Panel extends View {
	public Imgs4 imgs;
	public Main game;
	public Model model;
	public boolean slideMode, always_show_rectangle;
	public String theme;

	private Paint paint = new Paint();

	// The dragged block, where it was taken and which of its cells the finger holds.
	private Block block;
	private int takenX, takenY, holdX, holdY;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = imgs.width;
		boolean light = "light".equals(theme);
		paint.setColor(light ? 0x30000000 : 0x30FFFFFF);
		for (int x = 0; x < model.board.length; x++)
			for (int y = 0; y < model.board[0].length; y++)
				canvas.drawRect(x * w + 1, y * w + 1, (x + 1) * w - 1, (y + 1) * w - 1, paint);
		if (always_show_rectangle || block != null || model.showRectangle) {
			paint.setColor(light ? Color.DKGRAY : Color.LTGRAY);
			for (int x = 0; x < model.level.width; x++)
				for (int y = 0; y < model.level.height; y++)
					for (float[] p : imgs.crossPoints)
						canvas.drawPoint((Model.shiftLeft + x + 0.5f) * w + p[0],
								(Model.shiftDown + y + 0.5f) * w + p[1], paint);
		}
		for (Block b : model.level.blocks)
			for (Coordinate c : b.coordinates)
				canvas.drawBitmap(imgs.imgs[b.color], (b.x + c.x) * w, (b.y + c.y) * w, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int x = (int) Math.floor(e.getX() / imgs.width);
		int y = (int) Math.floor(e.getY() / imgs.width);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			block = model.blockAt(x, y);
			if (block == null)
				return false;
			takenX = block.x;
			takenY = block.y;
			holdX = x - block.x;
			holdY = y - block.y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (slideMode)
				slide(x - holdX, y - holdY);
			else {
				block.x = x - holdX;
				block.y = y - holdY;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A free drop that does not fit goes back to where the block was taken.
			if (!model.fits(block, block.x, block.y)) {
				block.x = takenX;
				block.y = takenY;
			}
			model.refresh();
			boolean moved = block.x != takenX || block.y != takenY;
			block = null;
			if (moved && model.level.isCompleteExtreme())
				solved();
			break;
		}
		invalidate();
		return true;
	}

	// Moves the block one cell at a time toward x, y until it is there or stopped.
	private void slide(int x, int y) {
		boolean moved = true;
		while (moved) {
			moved = false;
			int dx = Integer.signum(x - block.x), dy = Integer.signum(y - block.y);
			if (dx != 0 && model.fits(block, block.x + dx, block.y)) {
				block.x += dx;
				moved = true;
			}
			if (dy != 0 && model.fits(block, block.x, block.y + dy)) {
				block.y += dy;
				moved = true;
			}
		}
	}

	private void solved() {
		LevelProvider.getInstanceByDiff(getContext(), game.diff).setCompleted(getContext(),
				model.level.index);
		game.refreshMSG();
		new AlertDialog.Builder(getContext()).setTitle(R.string.solved).setIcon(R.drawable.icon)
				.setPositiveButton(R.string.next_level, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						game.nextLevel();
					}
				}).setNegativeButton(R.string.ok, null).show();
	}
}
