package biz.valdelix.blockpuzzle.model;

import biz.valdelix.blockpuzzle.App;

/**
 * The board of a level in play: the colour of the block on each cell (0 = empty) and where the
 * level's rectangle lies on it (shiftLeft, shiftDown).
 */
public class Model {
    public static int shiftLeft, shiftDown;
    public Level level;
    public byte[][] board;
    public boolean showRectangle;

    public Model(Level l) {
        level = l;
        board = new byte[App.instance.BOARD_WIDTH][App.instance.BOARD_HEIGHT];
        // The rectangle is centred near the top; the blocks start around it.
        shiftLeft = (board.length - l.width) / 2;
        shiftDown = 1;
        // Start layout: each block on the first free place in reading order, outside the
        // rectangle when there is room.
        for (Block b : l.blocks) {
            if (start(b, true) || start(b, false))
                put(b, b.sx, b.sy);
        }
        // Kept positions stay when they are a valid layout; new blocks all sit at 0,0.
        board = new byte[board.length][board[0].length];
        boolean valid = true;
        for (Block b : l.blocks) {
            valid = valid && fits(b, b.x, b.y);
            if (valid)
                put(b, b.x, b.y);
        }
        if (!valid)
            reset();
        refresh();
    }

    private boolean start(Block b, boolean outside) {
        for (int y = 0; y < board[0].length; y++)
            for (int x = 0; x < board.length; x++)
                if (fits(b, x, y) && !(outside && inRectangle(b, x, y))) {
                    b.sx = (byte) x;
                    b.sy = (byte) y;
                    return true;
                }
        return false;
    }

    private boolean inRectangle(Block b, int x, int y) {
        for (Coordinate c : b.coordinates) {
            int cx = x + c.x - shiftLeft, cy = y + c.y - shiftDown;
            if (cx >= 0 && cx < level.width && cy >= 0 && cy < level.height)
                return true;
        }
        return false;
    }

    private void put(Block b, int x, int y) {
        for (Coordinate c : b.coordinates)
            board[x + c.x][y + c.y] = b.color;
    }

    /** True when block b with its origin at x, y is all on the board and on no other block. */
    public boolean fits(Block b, int x, int y) {
        for (Coordinate c : b.coordinates) {
            int cx = x + c.x, cy = y + c.y;
            if (cx < 0 || cy < 0 || cx >= board.length || cy >= board[0].length)
                return false;
            if (board[cx][cy] != 0 && board[cx][cy] != b.color)
                return false;
        }
        return true;
    }

    /** The block on cell x, y, or null. */
    public Block blockAt(int x, int y) {
        if (x < 0 || y < 0 || x >= board.length || y >= board[0].length || board[x][y] == 0)
            return null;
        for (Block b : level.blocks)
            if (b.color == board[x][y])
                return b;
        return null;
    }

    /** Rebuilds the board from the blocks' positions. */
    public void refresh() {
        board = new byte[board.length][board[0].length];
        for (Block b : level.blocks)
            put(b, b.x, b.y);
    }

    /** Puts every block back to its start position; refresh must follow. */
    public void reset() {
        for (Block b : level.blocks) {
            b.x = b.sx;
            b.y = b.sy;
        }
    }

    public void refreshAsHint() {
        refresh();
        showRectangle = true;
    }
}
