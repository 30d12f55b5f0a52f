package biz.valdelix.blockpuzzle;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests, where Android would start a new process: drops
 * the kept level sets and makes the kept Imgs4 size the board again for the new App.
 */
class Fresh {
	static void process() throws Exception {
		LevelProvider.clear();
		Field size = Imgs4.class.getDeclaredField("currentBoardSize");
		size.setAccessible(true);
		size.setInt(App.instance.imgs4, -1);
	}
}
