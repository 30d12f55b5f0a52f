/*
 * Models one puzzle level: its board size and a list of blocks decoded from a compact byte
 * encoding, plus two checks that measure how far the placed blocks reach. read takes one row of a
 * level table, sets width and height from its first two bytes and turns each later byte into a
 * Block by looking up a shape in piece_data and expanding its offsets into Coordinates with a
 * bounding box. Once each block's x and y are set elsewhere, isCompleteExtreme and
 * isCompleteExtreme2 add block position to cell offsets and compare the overall extent with width
 * and height. The blocks list is shared state: read appends to it and both checks walk it.
 */
package biz.valdelix.blockpuzzle.model;

import java.util.LinkedList;

public class Level {
    /**
     * Filled by read, which appends without clearing, so calling read a second time on the same
     * Level keeps the earlier blocks as well.
     */
    public LinkedList<Block> blocks = new LinkedList<Block>();
    
    /**
     * Board size in cells, copied from bytes 0 and 1 of the level row; the checks multiply them as
     * ints, so the product cannot overflow a byte.
     */
    public byte width, height;
    
    /**
     * Row number of the level most recently passed to read.
     */
    public int index; 
    
    // Each entry: color/type, then (y, x) offsets of the cells besides the origin cell
    public static final byte[][] piece_data = new byte[][]{
        new byte[]{1,0,1,0,2,0,3,0,4},
        new byte[]{1,1,0,2,0,3,0,4,0},
        new byte[]{2,1,-1,1,0,1,1,2,0},
        new byte[]{3,0,1,1,0,2,-1,2,0},
        new byte[]{3,1,0,1,1,1,2,2,2},
        new byte[]{3,0,1,1,1,2,1,2,2},
        new byte[]{3,1,-2,1,-1,1,0,2,-2},
        new byte[]{4,1,0,2,0,2,1,2,2},
        new byte[]{4,0,1,0,2,1,0,2,0},
        new byte[]{4,1,0,2,-2,2,-1,2,0},
        new byte[]{4,0,1,0,2,1,2,2,2},
        new byte[]{5,0,1,0,2,1,1,2,1},
        new byte[]{5,1,-2,1,-1,1,0,2,0},
        new byte[]{5,1,0,2,-1,2,0,2,1},
        new byte[]{5,1,0,1,1,1,2,2,0},
        new byte[]{6,1,0,1,1,2,1,2,2},
        new byte[]{6,1,-1,1,0,2,-2,2,-1},
        new byte[]{6,0,1,1,1,1,2,2,2},
        new byte[]{6,0,1,1,-1,1,0,2,-1},
        new byte[]{7,0,1,0,2,1,0,1,2},
        new byte[]{7,0,1,1,1,2,0,2,1},
        new byte[]{7,0,2,1,0,1,1,1,2},
        new byte[]{7,0,1,1,0,2,0,2,1},
        new byte[]{8,1,0,1,1,1,2,1,3},
        new byte[]{8,1,0,2,0,3,-1,3,0},
        new byte[]{8,0,1,0,2,0,3,1,3},
        new byte[]{8,0,1,1,0,2,0,3,0},
        new byte[]{8,0,1,1,1,2,1,3,1},
        new byte[]{8,0,1,0,2,0,3,1,0},
        new byte[]{8,1,0,2,0,3,0,3,1},
        new byte[]{8,1,-3,1,-2,1,-1,1,0},
        new byte[]{9,0,1,1,-2,1,-1,1,0},
        new byte[]{9,1,0,1,1,2,1,3,1},
        new byte[]{9,0,1,0,2,1,-1,1,0},
        new byte[]{9,1,0,2,0,2,1,3,1},
        new byte[]{9,0,1,1,1,1,2,1,3},
        new byte[]{9,1,0,2,-1,2,0,3,-1},
        new byte[]{9,0,1,0,2,1,2,1,3},
        new byte[]{9,1,-1,1,0,2,-1,3,-1},
        new byte[]{10,1,-2,1,-1,1,0,1,1},
        new byte[]{10,1,-1,1,0,2,0,3,0},
        new byte[]{10,0,1,0,2,0,3,1,1},
        new byte[]{10,1,0,2,0,2,1,3,0},
        new byte[]{10,0,1,0,2,0,3,1,2},
        new byte[]{10,1,0,1,1,2,0,3,0},
        new byte[]{10,1,-1,1,0,1,1,1,2},
        new byte[]{10,1,0,2,-1,2,0,3,0},
        new byte[]{11,1,-1,1,0,1,1,2,1},
        new byte[]{11,0,1,1,-1,1,0,2,0},
        new byte[]{11,1,0,1,1,1,2,2,1},
        new byte[]{11,1,0,1,1,2,-1,2,0},
        new byte[]{11,1,-2,1,-1,1,0,2,-1},
        new byte[]{11,0,1,1,1,1,2,2,1},
        new byte[]{11,1,-1,1,0,1,1,2,-1},
        new byte[]{11,1,-1,1,0,2,0,2,1},
        new byte[]{12,0,1,1,0,1,1,2,1},
        new byte[]{12,0,1,0,2,1,0,1,1},
        new byte[]{12,1,0,1,1,2,0,2,1},
        new byte[]{12,0,1,1,-1,1,0,1,1},
        new byte[]{12,0,1,1,0,1,1,1,2},
        new byte[]{12,1,-1,1,0,2,-1,2,0},
        new byte[]{12,0,1,0,2,1,1,1,2},
        new byte[]{12,0,1,1,0,1,1,2,0},
        new byte[]{13,0,1},
        new byte[]{13,1,0},
        new byte[]{14,0,1,0,2},
        new byte[]{14,1,0,2,0},
        new byte[]{15,0,1,1,0},
        new byte[]{15,1,-1,1,0},
        new byte[]{15,0,1,1,1},
        new byte[]{15,1,0,1,1},
        new byte[]{16,1,0,2,0,3,0},
        new byte[]{16,0,1,0,2,0,3},
        new byte[]{17,0,1,1,0,1,1},
        new byte[]{18,1,0,2,0,2,1},
        new byte[]{18,1,-2,1,-1,1,0},
        new byte[]{18,0,1,1,1,2,1},
        new byte[]{18,0,1,0,2,1,0},
        new byte[]{18,0,1,1,0,2,0},
        new byte[]{18,1,0,1,1,1,2},
        new byte[]{18,1,0,2,-1,2,0},
        new byte[]{18,0,1,0,2,1,2},
        new byte[]{19,1,-1,1,0,2,-1},
        new byte[]{19,0,1,1,1,1,2},
        new byte[]{19,1,0,1,1,2,1},
        new byte[]{19,1,-1,1,0,2,-1},
        new byte[]{20,1,0,1,1,2,0},
        new byte[]{20,1,-1,1,0,1,1},
        new byte[]{20,1,-1,1,0,2,0},
        new byte[]{20,0,1,0,2,1,1},
        
        new byte[]{1,0,1,0,2,0,3,0,4},
        new byte[]{1,1,0,2,0,3,0,4,0},
        new byte[]{2,1,-1,1,0,1,1,2,0},
        new byte[]{3,0,1,1,0,2,-1,2,0},
        new byte[]{3,1,0,1,1,1,2,2,2},
        new byte[]{3,0,1,1,1,2,1,2,2},
        new byte[]{3,1,-2,1,-1,1,0,2,-2},
        new byte[]{4,1,0,2,0,2,1,2,2},
        new byte[]{4,0,1,0,2,1,0,2,0},
        new byte[]{4,1,0,2,-2,2,-1,2,0},
        new byte[]{4,0,1,0,2,1,2,2,2},
        new byte[]{5,0,1,0,2,1,1,2,1},
        new byte[]{5,1,-2,1,-1,1,0,2,0},
        new byte[]{5,1,0,2,-1,2,0,2,1},
        new byte[]{5,1,0,1,1,1,2,2,0},
        new byte[]{6,1,0,1,1,2,1,2,2},
        new byte[]{6,1,-1,1,0,2,-2,2,-1},
        new byte[]{6,0,1,1,1,1,2,2,2},
        new byte[]{6,0,1,1,-1,1,0,2,-1},
        new byte[]{7,0,1,0,2,1,0,1,2},
        new byte[]{7,0,1,1,1,2,0,2,1},
        new byte[]{7,0,2,1,0,1,1,1,2},
        new byte[]{7,0,1,1,0,2,0,2,1},
        new byte[]{8,1,0,1,1,1,2,1,3},
        new byte[]{8,1,0,2,0,3,-1,3,0},
        new byte[]{8,0,1,0,2,0,3,1,3},
        new byte[]{8,0,1,1,0,2,0,3,0},
        new byte[]{8,0,1,1,1,2,1,3,1},
        new byte[]{8,0,1,0,2,0,3,1,0},
        new byte[]{8,1,0,2,0,3,0,3,1},
        new byte[]{8,1,-3,1,-2,1,-1,1,0},
        new byte[]{9,0,1,1,-2,1,-1,1,0},
        new byte[]{9,1,0,1,1,2,1,3,1},
        new byte[]{9,0,1,0,2,1,-1,1,0},
        new byte[]{9,1,0,2,0,2,1,3,1},
        new byte[]{9,0,1,1,1,1,2,1,3},
        new byte[]{9,1,0,2,-1,2,0,3,-1},
        new byte[]{9,0,1,0,2,1,2,1,3},
        new byte[]{9,1,-1,1,0,2,-1,3,-1},
        new byte[]{10,1,-2,1,-1,1,0,1,1},
        new byte[]{10,1,-1,1,0,2,0,3,0},
        new byte[]{10,0,1,0,2,0,3,1,1},
        new byte[]{10,1,0,2,0,2,1,3,0},
        new byte[]{10,0,1,0,2,0,3,1,2},
        new byte[]{10,1,0,1,1,2,0,3,0},
        new byte[]{10,1,-1,1,0,1,1,1,2},
        new byte[]{10,1,0,2,-1,2,0,3,0},
        new byte[]{11,1,-1,1,0,1,1,2,1},
        new byte[]{11,0,1,1,-1,1,0,2,0},
        new byte[]{11,1,0,1,1,1,2,2,1},
        new byte[]{11,1,0,1,1,2,-1,2,0},
        new byte[]{11,1,-2,1,-1,1,0,2,-1},
        new byte[]{11,0,1,1,1,1,2,2,1},
        new byte[]{11,1,-1,1,0,1,1,2,-1},
        new byte[]{11,1,-1,1,0,2,0,2,1},
        new byte[]{12,0,1,1,0,1,1,2,1},
        new byte[]{12,0,1,0,2,1,0,1,1},
        new byte[]{12,1,0,1,1,2,0,2,1},
        new byte[]{12,0,1,1,-1,1,0,1,1},
        new byte[]{12,0,1,1,0,1,1,1,2},
        new byte[]{12,1,-1,1,0,2,-1,2,0},
        new byte[]{12,0,1,0,2,1,1,1,2},
        new byte[]{12,0,1,1,0,1,1,2,0},
        new byte[]{13,0,1},
        new byte[]{13,1,0},
        new byte[]{14,0,1,0,2},
        new byte[]{14,1,0,2,0},
        new byte[]{15,0,1,1,0},
        new byte[]{15,1,-1,1,0},
        new byte[]{15,0,1,1,1},
        new byte[]{15,1,0,1,1},
        new byte[]{16,1,0,2,0,3,0},
        new byte[]{16,0,1,0,2,0,3},
        new byte[]{17,0,1,1,0,1,1},
        new byte[]{18,1,0,2,0,2,1},
        new byte[]{18,1,-2,1,-1,1,0},
        new byte[]{18,0,1,1,1,2,1},
        new byte[]{18,0,1,0,2,1,0},
        new byte[]{18,0,1,1,0,2,0},
        new byte[]{18,1,0,1,1,1,2},
        new byte[]{18,1,0,2,-1,2,0},
        new byte[]{18,0,1,0,2,1,2},
        new byte[]{19,1,-1,1,0,2,-1},
        new byte[]{19,0,1,1,1,1,2},
        new byte[]{19,1,0,1,1,2,1},
        new byte[]{19,1,-1,1,0,2,-1},
        new byte[]{20,1,0,1,1,2,0},
        new byte[]{20,1,-1,1,0,1,1},
        new byte[]{20,1,-1,1,0,2,0},
        new byte[]{20,0,1,0,2,1,1},
    };
    
    
    // Level row layout: width, height, then one piece_data index per block
    public void read(byte[][]data, int index, int diff) {
        // Decodes row data[index] into width, height and one Block per remaining byte; diff
        // selects a switch case, and the row must have at least two bytes or the size reads throw.
        this.index = index;
        byte[] tmp;

        // Every case reads width from byte 0 and height from byte 1 of the same row and points tmp
        // at it, so the result is the same for any diff.
        switch (diff) {
        case 0:
            width = data[index][0];
            height = data[index][1];
            tmp = data[index];
            break;
        case 1:
            width = data[index][0];
            height = data[index][1];
            tmp = data[index];
            break;
        case 3:
            width = data[index][0];
            height = data[index][1];
            tmp = data[index];
            break;
        case 4:
            width = data[index][0];
            height = data[index][1];
            tmp = data[index];
            break;
        default:
            width = data[index][0];
            height = data[index][1];
            tmp = data[index];
            break;
        }

        // Running counter, so the blocks of a row get colors 1, 2, 3 and so on in the order their
        // bytes appear.
        byte color = 1;
        // Starts at 2 to skip width and height; each later byte indexes piece_data, and since a
        // byte is signed, a negative or too large value throws ArrayIndexOutOfBoundsException.
        for (int pos = 2; pos < data[index].length; pos++) {
            Block block = new Block();
            // Min starts at the largest byte and max at the smallest, so the first cell examined
            // replaces all four; that first cell is always the origin, so min stays at most 0 and
            // max at least 0.
            block.minx = Byte.MAX_VALUE;
            block.miny = Byte.MAX_VALUE;
            block.maxx = Byte.MIN_VALUE;
            block.maxy = Byte.MIN_VALUE;

            // The list keeps a reference to the block, so the fields and coordinates set below are
            // visible through blocks.
            blocks.add(block);            
            block.sx = 5;
            block.sy = 5;
            block.color = piece_data[tmp[pos]][0];
            block.color = color++;
            
            // Counts the origin cell plus one cell per (y, x) pair after the type byte, e.g. a
            // 9-byte entry gives 4 + 1 = 5 cells and a 3-byte entry gives 2.
            int size = (piece_data[tmp[pos]].length-1)/2 + 1;

            for (int i = 0; i < size; i ++) {
                byte x=0, y=0;
                // Cell 0 is the origin (0,0) and is not stored; cell i reads y from byte 2i-1 and
                // x from byte 2i. For {15,0,1,1,0} this yields (0,0), (1,0) and (0,1), giving
                // bounds 0..1 on both axes.
                if (i > 0) {
                    x = piece_data[tmp[pos]][i*2];
                    y = piece_data[tmp[pos]][i*2-1];
                }

                if (x < block.minx) block.minx = x;
                if (y < block.miny) block.miny = y;
                if (x > block.maxx) block.maxx = x;
                if (y > block.maxy) block.maxy = y;
                // Coordinates are relative to the block's origin; the block's own x and y are
                // added only when the checks run.
                Coordinate c = new Coordinate(x, y);
                
                block.coordinates.add(c);
            }
        }
    }

    /**
     * Returns true when the bounding box of all placed cells has exactly width*height cells,
     * comparing area alone rather than the box's width and height separately.
     */
    public boolean isCompleteExtreme2() {
        boolean result = false;
        int minX, minY, maxX, maxY, size;
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        // Target cell count, e.g. a 4 by 5 board gives 20.
        size = width * height;
        for (Block b : blocks) {
            for (Coordinate c : b.coordinates) {
                // Absolute cell position is the block's position plus the cell's offset.
                int cx = c.x + b.x;
                int cy = c.y + b.y;
                if (cx < minX)  minX = cx; 
                if (cx > maxX)  maxX = cx; 
                if (cy < minY)  minY = cy; 
                if (cy > maxY)  maxY = cy; 
            }
            // The box only grows as more blocks are added, so once its area exceeds the board it
            // can never match, and false is returned without looking at the remaining blocks.
            if ((maxX - minX + 1) * (maxY - minY + 1) > size) return result;
        }
        
        // Only the area is compared: on a 3 wide, 2 tall board a box 2 wide and 3 tall also gives
        // 6 and passes here; whether the cells actually fill the box is not examined.
        if ((maxX - minX + 1) *(maxY - minY + 1) == size) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Same scan as isCompleteExtreme2, but true only when the bounding box is exactly width cells
     * wide and height cells tall.
     */
    public boolean isCompleteExtreme() {
        boolean result = false;
        int minX, minY, maxX, maxY, size;
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        size = width * height;
        for (Block b : blocks) {
            for (Coordinate c : b.coordinates) {
                int cx = c.x + b.x;
                int cy = c.y + b.y;
                if (cx < minX)  minX = cx; 
                if (cx > maxX)  maxX = cx; 
                if (cy < minY)  minY = cy; 
                if (cy > maxY)  maxY = cy; 
            }
            // An area above width*height already rules out an exact width by height match, and
            // further blocks can only enlarge the box, so stopping early does not change the
            // answer.
            if ((maxX - minX + 1) * (maxY - minY + 1) > size) return result;
        }
        
        // Both sides are checked separately, so the 2 wide, 3 tall box that passes the area test
        // on a 3 by 2 board fails here.
        if ((maxX - minX + 1 == width) && (maxY - minY + 1 == height)) {
            result = true;
        }
        
        return result;
    }
}
