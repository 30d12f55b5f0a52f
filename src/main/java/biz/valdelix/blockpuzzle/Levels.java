/*
 * Shows the levels of one difficulty as a paged grid of small numbered cells, taking the
 * difficulty, scroll position and page from the launching intent's extras. setCurrentPage clamps
 * the page, sets firstItem and lastItem, and LevelsAdapter uses that range both for its count and
 * to map grid positions to level indexes. Tapping an unlocked level hands its index, the
 * difficulty, the scroll position and the page back through setResult and finishes; tapping a
 * locked one opens a dialog. Each LevelView draws its one-based number and shades itself by
 * completion state and theme.
 */
package biz.valdelix.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import biz.valdelix.blockpuzzle.model.Level;

public class Levels extends Activity {

	private GridView gridview;
	private Paint paint = new Paint();
	private boolean light;
	/**
	 * Static and overwritten in onCreate; grid columns and item views are 12 cells wide and tall.
	 */
	private static int cellW = 8;
	private static int cellH = 8;
	private LevelProvider levelProvider;
	private int itemsPerPage = 100;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private int currentPage;
	private TextView text;
	private int diff;
	private int firstItem;
	private int lastItem;
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Starting at -1 makes the first setCurrentPage call always differ from currentPage,
    	// because the page is clamped to at least 0, so firstItem and lastItem get set.
    	currentPage = -1;
        diff = getIntent().getExtras().getInt("diff");
        pos = getIntent().getExtras().getInt("pos");
		// cell size grows on wider screens
		cellW = (int) (5.0f * App.instance.densityFactor);
		if (App.instance.width >= 468.0f * App.instance.densityFactor)
			cellW = (int) (7.5f * App.instance.densityFactor);
		if (App.instance.width >= 728.0f * App.instance.densityFactor)
			cellW = (int) (10.0f * App.instance.densityFactor);
		cellH = cellW;
		Imgs4 imgs = App.instance.imgs4;
		imgs.init2(diff);
        levelProvider = LevelProvider.getInstanceByDiff(getApplicationContext(), diff);
        setContentView(R.layout.levels4);            
		text = (TextView) findViewById(R.id.TextView01);           
        Button prev = (Button)findViewById(R.id.prev);
        Button next = (Button)findViewById(R.id.next);
        View.OnClickListener ocl = new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				if(v==next)
					setCurrentPage(currentPage + 1);
				else if (v==prev)
					setCurrentPage(currentPage - 1);
			}
		};
		prev.setOnClickListener(ocl);
		next.setOnClickListener(ocl);
        
       	gridview = (GridView) findViewById(R.id.gridview);
    	gridview.setColumnWidth(12 * cellW);
        gridview.setAdapter(new LevelsAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Grid positions count from the start of the current page, so firstItem is added
            	// to get the level index.
            	if (levelProvider.canPlay(firstItem + position))
            		play(firstItem + position);
            	else {
	            	AlertDialog.Builder b = new AlertDialog.Builder(Levels.this);
	            	b.setTitle(getString(R.string.level_locked));
	            	// The number passed is the tapped level's zero-based index, which equals the
	            	// displayed number of the level before it.
	            	b.setMessage(String.format(getString(R.string.complete_level_first), firstItem + position));
	            	b.setIcon(R.drawable.icon);
	            	b.setPositiveButton(getString(R.string.ok), null);
	            	b.show();            		
            	}
            }
        });           
        
        // The page is set before setSelection so that the adapter already covers that page when
        // the saved position is applied.
        setCurrentPage(getIntent().getExtras().getInt("page"));
		gridview.setSelection(pos);
        
        if (!levelProvider.canPlay(4)) {
        	Toast t = Toast.makeText(this, getString(R.string.choose_level), Toast.LENGTH_SHORT);
        	t.show();
        }
	}
	
	private void setCurrentPage(int page) {
		LevelProvider levelProvider = LevelProvider.getInstanceByDiff(getApplicationContext(), diff);
		page = Math.max(0, page);
		// With 250 levels the last page is 249 / 100 = 2; with none, -1 / 100 truncates to 0 in
		// Java, so page 0 is used.
		page = Math.min(page, (levelProvider.getNumberOfLevels() - 1) / itemsPerPage);
		if (page != currentPage) {
			currentPage = page;
			firstItem = currentPage * itemsPerPage;
			lastItem = firstItem + itemsPerPage - 1;
			// Clips the last page: page 2 of 250 levels gives 200 to 249 and the label "201 -
			// 250"; with no levels lastItem is -1 and the adapter count is 0.
			lastItem = Math.min(lastItem, levelProvider.getNumberOfLevels() - 1);
			gridview.invalidateViews();

			text.setText("" + (firstItem + 1) + " - " + (lastItem + 1));
			
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
     	gridview.invalidateViews();
     	levelProvider = LevelProvider.getInstanceByDiff(getApplicationContext(), diff);
    	// Read on every resume, after onCreate, so onDraw follows the current theme setting.
    	light = Pref.getTheme(this).equals("light");
    }
	
    private void play(int levelIndex) {
    	Intent data = new Intent();
    	data.putExtra("levelIndex", levelIndex);
    	data.putExtra("diff", diff);
    	// These go back under the same extra names that onCreate reads.
    	data.putExtra("pos", gridview.getFirstVisiblePosition());
    	data.putExtra("page", currentPage);
    	setResult(RESULT_OK, data);
    	finish();
    }	
	
    private class LevelsAdapter extends BaseAdapter {
        public LevelsAdapter(Context c) {
            context = c;
        }

        public int getCount() {
        	// Inclusive range, so a full page yields 100 cells.
        	return lastItem - firstItem + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LevelView levelView;
        	if (convertView == null) { 
        		levelView = new LevelView(context);
        		levelView.setLayoutParams(new GridView.LayoutParams(12 * cellW, 12 * cellH));
        	} else {
        		// Recycled views get their level reassigned below, so a reused cell never keeps an
        		// old level.
        		levelView = (LevelView) convertView;
        	}
        	levelView.level = levelProvider.getLevel(firstItem + position);
        	return levelView;
        }

        private Context context;
    }    
   
    private class LevelView extends View {
    	public Level level;
		public LevelView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Completed levels get a green tint; otherwise only the dark theme adds a faint white
			// background.
			if (levelProvider.isCompleted(level.index)) {
				canvas.drawARGB(96, 0, 255, 0);
			} else {				
				if (!light)
					canvas.drawARGB(48, 255, 255, 255);
			}
			
			if (light)
				paint.setColor(Color.BLACK);
			else
				paint.setColor(Color.LTGRAY);
			paint.setTextSize(14 * App.instance.densityFactor);
			paint.setTextScaleX(2);
			
			// The Paint is shared by every cell, so antialiasing is turned off again after the
			// text is drawn.
			paint.setAntiAlias(true);
			canvas.drawText(Integer.toString(level.index + 1), 6 * App.instance.densityFactor, 18 * App.instance.densityFactor, paint);
			paint.setAntiAlias(false);
		}
    }
    
}
